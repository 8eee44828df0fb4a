/*
 * Maps a finger lift on a two-by-two grid picture to a panel number, 1 and 2 on the top row and 3
 * and 4 below, and passes it to the listener. Bounds are given in a 640 by 545 reference space and
 * rescaled to the view's current size on every touch.
 */
package com.normerix.pregnant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BabyFoodImageView extends ImageView {
	final float WIDTH = 640;
	
	final float HEIGHT = 545;
	

	final float LEFT1 = 16;
	
	final float RIGHT1 = 304;
	

	final float LEFT2 = 336;
	
	final float RIGHT2 = 624;
	

	
	final float TOP1 = 20;
	
	final float BOTTOM1 = 187;
	

	final float TOP2 = 214;
	
	final float BOTTOM2 = 381;
	
	private OnItemClickListener listener;

	public BabyFoodImageView(Context context, AttributeSet attrs) {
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
		// Example: at 320 by 272.5 the view is half the reference, so left1 = 16*320/640 = 8,
		// right1 = 152, top1 = 10 and bottom1 = 93.5, and a lift at (100, 50) gives panel 1.
		left1 = LEFT1*width/WIDTH;
		right1 = RIGHT1*width/WIDTH;
		
		top1 = TOP1*height/HEIGHT;
		bottom1 = BOTTOM1*height/HEIGHT;

		left2 = LEFT2*width/WIDTH;
		right2 = RIGHT2*width/WIDTH;
		
		top2 = TOP2*height/HEIGHT;
		bottom2 = BOTTOM2*height/HEIGHT;
	
		
		float x,y;
		if(event.getAction() == MotionEvent.ACTION_UP) {
			int block = -1;
			x = event.getX();
			y = event.getY();
			if(x > left1 && x < right1) {
				if(y > top1 && y<bottom1) {
					block = 1;
				}
				if(y > top2 && y<bottom2) {
					block = 3;
				}
			}
			else if(x > left2 && x < right2) {
				if(y > top1 && y<bottom1) {
					block = 2;
				}
				if(y > top2 && y<bottom2) {
					block = 4;
				}
			}
			
			// A lift on an edge or in a gap between panels leaves block at -1, and then nothing is
			// reported, as also happens with no listener set.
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
