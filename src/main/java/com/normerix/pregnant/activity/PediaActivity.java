/*
 * Shows the encyclopedia landing screen for either an expecting mother or a baby, depending on the
 * stored user type. On creation it sizes the header image to the screen and shows a one-time
 * prompt on the first run. It then computes the current week from stored dates and picks the
 * matching header picture. Tapping one of three areas of the custom image view opens
 * GalleryActivity with a title, type code, entry count, share link and that week. The dialog's
 * right button closes this screen and opens MainActivity.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.SettingUtils;
import com.normerix.pregnant.widget.MyDialog;
import com.normerix.pregnant.widget.PediaImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PediaActivity extends Activity implements PediaImageView.OnItemClickListener,
		MyDialog.OnDialogClick {
	private ImageView top;
	private TextView title;
	private PediaImageView img;
	private SettingUtils settings;
	/**
	 * Week number shared by initData and onItemClick; it stays 1 when the user type matches
	 * neither branch.
	 */
	private int currentWeeks = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedia);
		settings = SettingUtils.getInstance(this);
		init();
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title = (TextView) findViewById(R.id.title);
		top = (ImageView) findViewById(R.id.pedia_top);
		img = (PediaImageView) findViewById(R.id.pedia_img);
		img.setonItemClickListener(this);
		ViewGroup.LayoutParams params = top.getLayoutParams();
		int screenWidth = DataUtils.getScreenWidth(this);
		params.width = screenWidth;
		// keep the 640x462 aspect ratio of the header image
		params.height = screenWidth * 462 / 640;
		// With a 1080-pixel-wide screen the height becomes 1080*462/640 = 779 after integer
		// division.
		top.setLayoutParams(params);

		SettingUtils settings = SettingUtils.getInstance(this);
		// saveFirst marks the prompt as shown, so it appears only on the first run.
		if (settings.isFirstRun()) {
			MyDialog dialog = new MyDialog(this);
			dialog.setTitle("小贴士");
			dialog.setContent("赶紧去设置一下身份吧");
			dialog.setOnDialogClickListener(this, "稍后再去", "现在就去");
			dialog.show();
			settings.saveFirst();
		}
		initData();
	}

	private void initData() {
		if (settings.getUserType().equals("mama")) {
			String currentDate = getCurrentDate();
			String preDate = settings.getPreDate();
			currentWeeks = getPreWeeks(currentDate, preDate);
			// Weeks are clamped to 1..40, the entry count passed for the mother's galleries; the
			// length check also guards the header array lookup.
			if (currentWeeks > 40) {
				currentWeeks = 40;
			}
			if (currentWeeks < 1) {
				currentWeeks = 1;
			}
			System.out.println("当前是第:" + currentWeeks + "周");
			title.setText("孕期百科");
			if (currentWeeks <= Constants.mamaTopIds.length) {
				top.setImageResource(Constants.mamaTopIds[currentWeeks - 1]);
			}
			img.setImageResource(R.drawable.yunqibaike);
		} else if (settings.getUserType().equals("baby")) {
			String date = settings.getBirthDay();
			String currentDate = getCurrentDate();
			currentWeeks = getBodyWeeks(currentDate, date);
			// Baby weeks are clamped to 1..48, matching the count passed for baby galleries.
			if (currentWeeks > 48) {
				currentWeeks = 48;
			}
			if (currentWeeks < 1) {
				currentWeeks = 1;
			}
			title.setText("育儿百科");
			if (currentWeeks <= Constants.babyTopIds.length) {
				top.setImageResource(Constants.babyTopIds[currentWeeks - 1]);
			}
			img.setImageResource(R.drawable.yuerbaike);
		}

	}

	/**
	 * Turns the distance to the stored due date into a pregnancy week. With the due date 100 days
	 * ahead, -100 + 279 = 179 days, 179/7 = 25, plus 1 gives week 26. If either date fails to
	 * parse, the difference stays 0 and week 1 is returned.
	 */
	private int getPreWeeks(String nows, String pre) {
		long quot = 0;
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		try {
			quot = ft.parse(nows).getTime() - ft.parse(pre).getTime();
			// days until the due date, shifted by the 280-day pregnancy length
			quot = quot / 1000 / 60 / 60 / 24 + 279;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (int) (quot / 7 + 1);
	}

	/**
	 * Counts weeks since birth, starting at week 1: a baby 20 days old gives 20/7 + 1 = 3. A parse
	 * failure yields week 1.
	 */
	private int getBodyWeeks(String nows, String birthady) {
		long quot = 0;
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		try {
			quot = ft.parse(nows).getTime() - ft.parse(birthady).getTime();
			quot = quot / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (int) (quot / 7 + 1);
	}

	private String getCurrentDate() {
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return ft.format(date);
	}

	@Override
	public void onItemClick(int index) {
		Intent intent = new Intent(PediaActivity.this, GalleryActivity.class);
		intent.putExtra("currentweek", currentWeeks);
		switch (index) {
		case 1:
			if (settings.getUserType().equals("mama")) {
				intent.putExtra("title", "妈妈身体变化");
				intent.putExtra("type", 54);
				intent.putExtra("count", 40);
				intent.putExtra("shareAddress",
						Constants.BASEURL + "/baike/changeOfPregnantWoman");
			} else if (settings.getUserType().equals("baby")) {
				intent.putExtra("title", "发育指标");
				intent.putExtra("type", 56);
				intent.putExtra("count", 48);
				intent.putExtra("shareAddress",
						Constants.BASEURL + "/baike/developmentIndicators");
			}
			break;
		case 2:
			if (settings.getUserType().equals("mama")) {
				intent.putExtra("title", "宝宝发育情况");
				intent.putExtra("type", 53);
				intent.putExtra("count", 40);
				intent.putExtra("shareAddress",
						Constants.BASEURL + "/baike/growthOfBaby");
			} else if (settings.getUserType().equals("baby")) {
				intent.putExtra("title", "发育特点");
				intent.putExtra("type", 57);
				intent.putExtra("count", 48);
				intent.putExtra("shareAddress",
						Constants.BASEURL + "/baike/developmentCharacteristics");
			}
			break;
		case 3:
			if (settings.getUserType().equals("mama")) {
				intent.putExtra("title", "小贴士");
				intent.putExtra("type", 55);
				intent.putExtra("count", 40);
				intent.putExtra("shareAddress",
						Constants.BASEURL + "/baike/pregnantCommentSense");
			} else if (settings.getUserType().equals("baby")) {
				intent.putExtra("title", "小贴士");
				intent.putExtra("type", 58);
				intent.putExtra("count", 48);
				intent.putExtra("shareAddress",
						Constants.BASEURL + "/baike/parentingKnowledge");
			}
			break;
		}
		startActivity(intent);
	}

	@Override
	public void onLeftClick(MyDialog dialog) {
		dialog.dismiss();
	}

	@Override
	public void onRightClick(MyDialog dialog) {
		// Closes this screen and opens MainActivity in its place.
		dialog.dismiss();
		finish();
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FILL_IN_ACTION);
		startActivity(intent);
	}
}
