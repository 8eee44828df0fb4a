/*
 * Home screen that sizes a cover image to the screen width, shows a main image picked by the
 * stored user type, and opens other screens when numbered regions of that image are tapped.
 * onCreate gets the SettingUtils instance and registers this activity as the MainImageView's
 * listener. onResume reads the user type again each time the screen comes back, so a changed
 * setting swaps the image. onItemClick maps positions 1 to 6 to screens, and position 3 also
 * depends on the user type.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.SettingUtils;
import com.normerix.pregnant.widget.MainImageView;

public class HomeActivity extends Activity implements MainImageView.OnItemClickListener {
	private MainImageView mainImg;
	private SettingUtils settings;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		settings=SettingUtils.getInstance(this);
		ImageView cover=(ImageView)findViewById(R.id.home_cover);
		ViewGroup.LayoutParams params=cover.getLayoutParams();
		int sw=DataUtils.getScreenWidth(this);
		params.width=sw;
		// The cover keeps a 180:113 width-to-height ratio, so a 1080-pixel-wide screen gives a
		// height of 1080*113/180 = 678.
		params.height=sw*113/180;
		cover.setLayoutParams(params);
		mainImg=(MainImageView)findViewById(R.id.main_img);
		mainImg.setonItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// Any type other than "mama" or "baby" keeps whatever image is already set.
		if(settings.getUserType().equals("mama")){
			mainImg.setImageResource(R.drawable.mama_main);
		}else if(settings.getUserType().equals("baby")){
			mainImg.setImageResource(R.drawable.baby_main);
		}
		super.onResume();
	}

	@Override
	public void onItemClick(int position) {
		// Positions outside 1 to 6 start nothing.
		switch (position) {
		case 1:
			Intent pediaIntent=new Intent(this, PediaActivity.class);
			startActivity(pediaIntent);
			break;
		case 2:
			Intent picsIntent=new Intent(this, PicsActivity.class);
			startActivity(picsIntent);
			break;
		case 3:
			//判断是婴儿还是孕妈
			
			if(settings.getUserType().equals("baby")){
				Intent is=new Intent(this,BobyActivity.class);
				startActivity(is);
			}else{
				Intent is=new Intent(this,PregnantCookbookActivity.class);
				startActivity(is);
			}
			break;
		case 4:
			Intent classIntent=new Intent(this, ClassRoomActivity.class);
			startActivity(classIntent);
			break;
		case 5:
			Intent productIntent=new Intent(this, ProductActivity.class);
			startActivity(productIntent);
			break;
		case 6:
			Intent newsIntent=new Intent(this, NewsActivity.class);
			startActivity(newsIntent);
			break;
		}
	}
}
