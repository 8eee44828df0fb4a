/*
 * Lets the user type text over the current template, pick a color and a font from two wheels, and
 * return the text as a bitmap. The template index arrives in the "position" extra and selects the
 * background from TemplateActivity.tempPath. A color or font choice takes effect only when its
 * wheel stops scrolling. On confirm, the EditText's drawing cache is copied into a bitmap and
 * stored in DataApplication.mBitmap, and the screen finishes with RESULT_OK and no data intent.
 * The caller reads that field back. A toggled panel holds both wheels, and the soft keyboard is
 * hidden whenever the panel is shown or hidden.
 */
package com.normerix.pregnant.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.ui.TemplateActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 
 * 输入文字并生成文字图片
 * 
 */
@EActivity(R.layout.activity_text)
public class TextActivity extends Activity {

	@ViewById(R.id.texttype)
	WheelView typeWheel;
	@ViewById(R.id.color)
	WheelView colorWheel;
	@ViewById(R.id.iv_bg)
	ImageView bgImage;
	@ViewById(R.id.ll_color_and_typeface)
	LinearLayout llColorAndTypeface;
	@ViewById(R.id.content_tv)
	EditText textView;

	@AfterViews
	public void init() {
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing and indexes tempPath directly.
		int position = intent.getIntExtra("position", 0);
		ImageLoader.getInstance().displayImage(
				TemplateActivity.tempPath[position], bgImage);

		colorWheel.setVisibleItems(5);
		colorWheel.setDrawShadows(false);
		final ColorAdapter colorAdapter = new ColorAdapter(TextActivity.this);
        colorWheel.setViewAdapter(colorAdapter);
        // The wheel starts on index 4, but the text color changes only in onScrollingFinished, so
        // until the user scrolls the text keeps its starting color.
        colorWheel.setCurrentItem(4);
        colorWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Reads the item under the wheel once scrolling stops and maps it to a color
				// through the same adapter.
				int currentItem = wheel.getCurrentItem();
				textView.setTextColor(colorAdapter.getItemColor(currentItem));
			}
		});
        
        typeWheel.setVisibleItems(5);
        typeWheel.setDrawShadows(false);
        final TypeFaceAdapter typeAdapter = new TypeFaceAdapter(getApplicationContext());
        typeWheel.setViewAdapter(typeAdapter);
        // Starts on index 3 ("fonts/DroidSerif-Bold.ttf"); as with color, the font is applied only
        // after a scroll finishes.
        typeWheel.setCurrentItem(3);
        typeWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				int currentItem = wheel.getCurrentItem();
				setTypeFace(typeAdapter.getTypeFace(currentItem));
			}
		});

	}

	@Click(R.id.product_footer)
	public void turnBack() {
		finish();
	}

	@Click(R.id.btn_ok)
	public void addText() {
		// Trimming means input made only of whitespace is rejected along with empty input.
		String text = textView.getText().toString().trim();
		if (text == null || "".equals(text)) {
			Toast.makeText(getApplicationContext(), "您还没有输入文字哦",
					Toast.LENGTH_LONG).show();
		} else {
			// The cache is turned on just before capture, and a transparent background keeps the
			// captured image to the text alone.
			textView.setDrawingCacheEnabled(true);
			textView.setFocusable(false);
			textView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			Bitmap bitmap = textView.getDrawingCache();
			// createBitmap makes a separate bitmap, so the result does not depend on the view's
			// cache after this activity finishes.
			bitmap = Bitmap.createBitmap(bitmap);
			// 通过DataApplication传回文字图片
			DataApplication app = (DataApplication) getApplicationContext();
			// The bitmap is passed back through this shared application field rather than the
			// result intent; PuzzleActivity reads it for request code 1000.
			app.mBitmap = bitmap;
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}
	
	@Click(R.id.ibtn_bg_edit)
	public void editClicked() {
		llColorAndTypeface.setVisibility(View.GONE);
	}
	
	@Click(R.id.ibtn_add_font)
	public void showSelector() {
		// The keyboard is hidden first so it does not cover the wheel panel.
		hideSoftKey(TextActivity.this);
		// Toggles the panel: shown if hidden, hidden if shown.
		if (!llColorAndTypeface.isShown()) {
			llColorAndTypeface.setVisibility(View.VISIBLE);
		} else {
			llColorAndTypeface.setVisibility(View.GONE);
		}
	}

	public void setTypeFace(String pathName) {
		// An empty name restores the default typeface; no adapter entry is empty, so that case is
		// reached only by other callers.
		if ("".equals(pathName)) {
			textView.setTypeface(null);
		} else {
			// pathName is relative to the assets folder, for example "fonts/Roboto-Thin.ttf".
			Typeface fontFace = Typeface.createFromAsset(getAssets(), pathName);
			textView.setTypeface(fontFace);
		}
	}
	
	/**
	 * Hides the keyboard using the focused view's window token; nothing happens when no view has
	 * focus, and any exception is only printed.
	 */
	public static void hideSoftKey(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			try {
				View focused = context.getCurrentFocus();
				if (focused != null) {
					imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each wheel row reuses country_layout: the text is empty and the flag image's background
	 * shows the color at the same index as colors.
	 */
	private class ColorAdapter extends AbstractWheelTextAdapter {
		
		/**
		 * Eight entries; index 0 and index 7 hold the same value.
		 */
		private int colors[] = new int[] {Color.parseColor("#F39E2B"), Color.parseColor("#82D3F8"), Color.parseColor("#E5EEF4"), Color.parseColor("#FFFFFF"), 
				  Color.parseColor("#34414B"), Color.parseColor("#74DB47"), Color.parseColor("#E8E8E8"), Color.parseColor("#F39E2B")};
        
        /**
         * Constructor
         */
        protected ColorAdapter(Context context) {
            super(context, R.layout.country_layout, NO_RESOURCE);
            
            // The text view id is set after construction, in place of NO_RESOURCE.
            setItemTextResource(R.id.country_name);
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            ImageView img = (ImageView) view.findViewById(R.id.flag);
            img.setBackgroundColor(colors[index]);
            return view;
        }
        
        @Override
        public int getItemsCount() {
            return colors.length;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            // Empty text, so each row shows only its color swatch.
            return "";
        }
        
        public int getItemColor(int index) {
        	return colors[index];
        }
    }
	
	/**
	 * Each row hides the flag image and shows a short name taken from the font's asset path.
	 */
	private class TypeFaceAdapter extends AbstractWheelTextAdapter {
		
		private String typeFace[] = new String[] {"fonts/DroidSans-Bold.ttf", 
				"fonts/DroidSans.ttf", 
				"fonts/DroidSansMono.ttf", 
				"fonts/DroidSerif-Bold.ttf", 
				"fonts/DroidSerif-BoldItalic.ttf", 
				"fonts/DroidSerif-Italic.ttf",  
				"fonts/DroidSerif-Regular.ttf",  
				"fonts/Roboto-Condensed.ttf",  
				"fonts/Roboto-CondensedItalic.ttf",  
				"fonts/Roboto-Italic.ttf",  
				"fonts/Roboto-Light.ttf",  
				"fonts/Roboto-LightItalic.ttf",  
				"fonts/Roboto-Medium.ttf",  
				"fonts/Roboto-MediumItalic.ttf",  
				"fonts/Roboto-Regular.ttf",  
				"fonts/Roboto-Thin.ttf",  
				"fonts/Roboto-ThinItalic.ttf"};
	    
	    /**
	     * Constructor
	     */
	    protected TypeFaceAdapter(Context context) {
	        super(context, R.layout.country_layout, NO_RESOURCE);
	        
	        setItemTextResource(R.id.country_name);
	    }
	    
	    @Override
	    public View getItem(int index, View cachedView, ViewGroup parent) {
	        View view = super.getItem(index, cachedView, parent);
	        ImageView img = (ImageView) view.findViewById(R.id.flag);
	        img.setVisibility(View.GONE);
	        TextView tvCountryName = (TextView) view.findViewById(R.id.country_name);
	        tvCountryName.setVisibility(View.VISIBLE);
	        // The label drops the folder and extension: "fonts/Roboto-Thin.ttf" becomes
	        // "Roboto-Thin".
	        tvCountryName.setText(typeFace[index].replace("fonts/", "").replace(".ttf", ""));
	        return view;
	    }
	    
	    @Override
	    public int getItemsCount() {
	        return typeFace.length;
	    }
	    
	    @Override
	    protected CharSequence getItemText(int index) {
	        // The label is set in getItem after super.getItem returns, so the row shows the short
	        // name.
	        return typeFace[index];
	    }
	    
	    public String getTypeFace(int index) {
	    	// Returns the full asset path that setTypeFace expects.
	    	return typeFace[index];
	    }
	}
}
