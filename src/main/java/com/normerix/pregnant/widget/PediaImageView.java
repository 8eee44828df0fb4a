/*
 * Maps a finger lift on a picture of three stacked full-width panels to 1, 2 or 3 from the top and
 * passes it to the listener. Bounds are in a 640 by 545 reference space and rescaled to the view's
 * current size on every touch.
 */
package com.normerix.pregnant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PediaImageView extends ImageView {
	final float WIDTH = 640;
	
	final float HEIGHT = 545;
	

	final float LEFT = 20;
	
	final float RIGHT = 620;
	
	final float TOP1 = 15;
	
	final float BOTTOM1 = 165;
	

	final float TOP2 = 195;
	
	final float BOTTOM2 = 346;
	

	final float TOP3 = 373;
	
	final float BOTTOM3 = 526;
	
	private OnItemClickListener listener;

	public PediaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float width = getWidth();
		float height = getHeight();
		
		float left,right,top1,bottom1;
		float top2,bottom2,top3,bottom3;
		// Example: a 1280 by 1090 view doubles every bound, so x runs from 40 to 1240 and row 2
		// from 390 to 692, and a lift at (600, 500) reports 2.
		left = LEFT*width/WIDTH;
		
		right = RIGHT*width/WIDTH;
		
		top1 = TOP1*height/HEIGHT;
		bottom1 = BOTTOM1*height/HEIGHT;
		
		top2 = TOP2*height/HEIGHT;
		bottom2 = BOTTOM2*height/HEIGHT;
		
		top3 = TOP3*height/HEIGHT;
		bottom3 = BOTTOM3*height/HEIGHT;
		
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
				
				if(y > top3 && y<bottom3) {
					block = 3;
				}	
			}
			
			if(block != -1 && listener != null) {
				listener.onItemClick(block);
			}
		}
	
		// Consuming every event, the first press included, keeps the rest of the gesture coming so
		// the lift is seen.
		return true;
	}
	
	public void setonItemClickListener(OnItemClickListener newListener){
		listener = newListener;
	} 
	
	public interface OnItemClickListener{
		void onItemClick(int block);
	}
}
