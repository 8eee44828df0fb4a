/*
 * Acts as a two-tab header: a finger lift on the left or right half of the picture swaps in that
 * tab's drawable, then passes the same drawable id to the listener. Bounds are in a 720 by 113
 * reference space and rescaled to the view's current size on every touch.
 */
package com.normerix.pregnant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.normerix.pregnant.R;

public class ProductTitleView extends ImageView {

	private final float WIDTH = 720;
	private final float HEIGHT = 113;

	private final float LEFT = 21;
	private final float MIDDLE = 359;
	private final float RIGHT = 695;
	
	
	private final float TOP = 12;
	private final float BOTTOM = 87;
	

	

	OnTitleChanged listener = null;
	
	
	public ProductTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnTitleChangedListener(OnTitleChanged l) {
		listener = l;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float width = getWidth();
		float height = getHeight();
		
		
		float left,middle,right,top,bottom;
		// Example: at 360 by 56.5, middle = 179.5, top = 6 and bottom = 43.5, so a lift at (200,
		// 20) shows product_product_store.
		left = LEFT*width/WIDTH;
		middle = MIDDLE*width/WIDTH;
		right = RIGHT*width/WIDTH;
		
		top = TOP*height/HEIGHT;
		bottom = BOTTOM*height/HEIGHT;
		
		
		float x,y;
		if(event.getAction() == MotionEvent.ACTION_UP) {
			x = event.getX();
			y = event.getY();
			if(y > top && y < bottom) {
				if(x > left && x<middle) {
					setImageResource(R.drawable.product_all_know);
					// Fires even when the tapped tab is already shown.
					if(listener != null) {
						listener.OnTitleChange(R.drawable.product_all_know);
					}
				}
				
				else if(x > middle && x < right) {
					setImageResource(R.drawable.product_product_store);
					if(listener != null) {
						listener.OnTitleChange(R.drawable.product_product_store);
					}
				}
			}
		}
		
		return true;
	}
	
	public interface OnTitleChanged{
		void OnTitleChange(int resource);
	}

}
