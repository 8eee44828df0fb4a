/*
 * Maps a finger lift on a picture of five stacked full-width panels to 1 to 5 from the top and
 * passes it to the listener. Bounds are in a 640 by 922 reference space and rescaled to the view's
 * current size on every touch.
 */
package com.normerix.pregnant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ProductListImageView extends ImageView {
	final float WIDTH = 640;
	
	final float HEIGHT = 922;
	

	final float LEFT = 20;
	
	final float RIGHT = 620;
	
	final float TOP1 = 20;
	
	final float BOTTOM1 = 170;

	final float TOP2 = 204;
	
	final float BOTTOM2 = 353;
	

	final float TOP3 = 386;
	
	final float BOTTOM3 = 537;

	final float TOP4 = 570;
	
	final float BOTTOM4 = 719;
	
	final float TOP5 = 755;
	
	final float BOTTOM5 = 903;
	
	private OnItemClickListener listener;

	public ProductListImageView(Context context, AttributeSet attrs) {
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
		float top4,bottom4,top5,bottom5;
		// At the reference size nothing is scaled: a lift at (300, 400) lies inside x 20 to 620
		// and row 3, 386 to 537, and reports 3, while (300, 180) falls in the gap between rows 1
		// and 2 and reports nothing.
		left = LEFT*width/WIDTH;
		
		right = RIGHT*width/WIDTH;
		
		top1 = TOP1*height/HEIGHT;
		bottom1 = BOTTOM1*height/HEIGHT;
		
		top2 = TOP2*height/HEIGHT;
		bottom2 = BOTTOM2*height/HEIGHT;
		
		top3 = TOP3*height/HEIGHT;
		bottom3 = BOTTOM3*height/HEIGHT;
		
		top4 = TOP4*height/HEIGHT;
		bottom4 = BOTTOM4*height/HEIGHT;
		
		top5 = TOP5*height/HEIGHT;
		bottom5 = BOTTOM5*height/HEIGHT;
		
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
				
				if(y > top4 && y<bottom4) {
					block = 4;
				}
				
				if(y > top5 && y<bottom5) {
					block = 5;
				}
			}
			
			// Without a listener the tap is still consumed but not reported.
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
