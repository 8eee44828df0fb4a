/*
 * Maps a finger lift on a picture of six panels, two columns by three rows, to a code, logs it and
 * passes it to the listener. Bounds are in a 720 by 588 reference space and rescaled to the view's
 * current size on every touch. Panels run 1 to 6 left to right, top to bottom, but while baby is
 * true panels 1, 3 and 4 report 11, 33 and 44 instead.
 */
package com.normerix.pregnant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MainImageView extends ImageView {
	final float WIDTH = 720;
	
	final float HEIGHT = 588;
	

	final float LEFT1 = 68;
	
	final float RIGHT1 = 314;
	

	final float LEFT2 = 402;
	
	final float RIGHT2 = 651;
	

	
	final float TOP1 = 25;
	
	final float BOTTOM1 = 155;
	

	final float TOP2 = 225;
	
	final float BOTTOM2 = 359;
	
	final float TOP3 = 425;
	
	final float BOTTOM3 = 555;
	
	/**
	 * Read at each lift, so a change takes effect from the next tap on.
	 */
	public boolean baby = false;
	
	private OnItemClickListener listener;

	public MainImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float width = getWidth();
		float height = getHeight();
		
		
		float left1,right1,top1,bottom1;
		float left2,right2,top2,bottom2;
		float top3,bottom3;
		left1 = LEFT1*width/WIDTH;
		right1 = RIGHT1*width/WIDTH;
		

		left2 = LEFT2*width/WIDTH;
		right2 = RIGHT2*width/WIDTH;
		
		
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
			if(x > left1 && x < right1) {
				if(y > top1 && y<bottom1) {
					if(baby) {
						block = 11;
					}
					else {
						block = 1;
					}
					
				}
				
				if(y > top2 && y<bottom2) {
					if(baby) {
						block = 33;
					}
					else {
						block = 3;
					}
					
				}
				
				if(y > top3 && y<bottom3) {
					block = 5;
				}
			}
			
			// This is a separate if rather than an else, but the two column ranges do not overlap,
			// so at most one column matches.
			if(x > left2 && x < right2) {
				if(y > top1 && y<bottom1) {
					block = 2;
				}
				
				if(y > top2 && y<bottom2) {
					if(baby) {
						block = 44;
					}
					else {
						block = 4;
					}
					
				}
				
				if(y > top3 && y<bottom3) {
					block = 6;
				}	
			}
			// Logged also when no panel is hit, as -1.
			Log.i("pregnant block is:",String.valueOf(block));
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
