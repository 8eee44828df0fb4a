/*
 * Maps a finger lift on a picture of two stacked full-width panels to 1 for the upper and 2 for
 * the lower, and passes it to the listener. Bounds are in a 640 by 545 reference space and
 * rescaled to the view's current size on every touch.
 */
package com.normerix.pregnant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MaMaFoodImageView extends ImageView {
	final float WIDTH = 640;
	
	final float HEIGHT = 545;
	

	final float LEFT = 20;
	
	final float RIGHT = 620;
	
	final float TOP1 = 26;
	
	final float BOTTOM1 = 176;
	

	final float TOP2 = 203;
	
	final float BOTTOM2 = 353;
	

	
	private OnItemClickListener listener;

	public MaMaFoodImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float width = getWidth();
		float height = getHeight();
		
		float left,right,top1,bottom1;
		float top2,bottom2;
		// Example: a 1280 by 1090 view doubles every bound, so x runs from 40 to 1240 and row 1
		// from 52 to 352, and a lift at (600, 200) reports 1.
		left = LEFT*width/WIDTH;
		
		right = RIGHT*width/WIDTH;
		
		top1 = TOP1*height/HEIGHT;
		bottom1 = BOTTOM1*height/HEIGHT;
		
		top2 = TOP2*height/HEIGHT;
		bottom2 = BOTTOM2*height/HEIGHT;
		
		float x,y;
		if(event.getAction() == MotionEvent.ACTION_UP) {
			int block = -1;
			x = event.getX();
			y = event.getY();
			if(x > left && x < right) {
				if(y > top1 && y<bottom1) {
					block = 1;
				}
				
				if(y > top2 && y<bottom2) {
					block = 2;
				}
			}
			
			if(block != -1 && listener != null) {
				listener.onItemClick(block);
			}
		}
	
		return true;
	}
	
	public void setonItemClickListener(OnItemClickListener newListener){
		listener = newListener;
	} 
	
	public interface OnItemClickListener{
		void onItemClick(int block);
	}

}
