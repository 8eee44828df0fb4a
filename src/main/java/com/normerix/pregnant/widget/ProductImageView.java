/*
 * Maps a finger lift on a tall picture of seven stacked full-width panels to 1 to 7 from the top
 * and passes it to the listener. Bounds are in a 640 by 1248 reference space and rescaled to the
 * view's current size on every touch.
 */
package com.normerix.pregnant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ProductImageView extends ImageView {
	final float WIDTH = 640;
	
	final float HEIGHT = 1248;
	

	final float LEFT = 20;
	
	final float RIGHT = 620;
	
	final float TOP1 = 0;
	
	final float BOTTOM1 = 150;

	final float TOP2 = 180;
	
	final float BOTTOM2 = 333;
	

	final float TOP3 = 365;
	
	final float BOTTOM3 = 516;

	final float TOP4 = 548;
	
	final float BOTTOM4 = 698;
	
	final float TOP5 = 732;
	
	final float BOTTOM5 = 881;
	
	final float TOP6 = 912;
	
	final float BOTTOM6 = 1067;
	
	final float TOP7 = 1098;
	
	/**
	 * Equal to the reference height, so once scaled the last panel reaches the bottom edge of the
	 * view.
	 */
	final float BOTTOM7 = HEIGHT;
	
	private OnItemClickListener listener;

	public ProductImageView(Context context, AttributeSet attrs) {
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
		float top6,bottom6,top7,bottom7;
		
		left = LEFT*width/WIDTH;
		
		right = RIGHT*width/WIDTH;
		
		// Example: a 320 by 624 view halves every bound, so row 4 runs from 274 to 349 and a lift
		// at (100, 300) reports 4, while y = 80 falls between rows 1 and 2 and reports nothing.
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
		
		top6 = TOP6*height/HEIGHT;
		bottom6 = BOTTOM6*height/HEIGHT;
		
		top7 = TOP7*height/HEIGHT;
		bottom7 = BOTTOM7*height/HEIGHT;
		
		float x,y;
		if(event.getAction() == MotionEvent.ACTION_UP) {
			int block = -1;
			x = event.getX();
			y = event.getY();
			// The row ranges do not overlap, so at most one test below sets block; since top1 is
			// 0, a lift at exactly y = 0 fails the strict test.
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
				
				if(y > top6 && y<bottom6) {
					block = 6;
				}
				
				if(y > top7 && y<bottom7) {
					block = 7;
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
