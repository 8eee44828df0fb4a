/*
 * Personal center screen that shows and edits profile settings held by SettingUtils: nickname, a
 * mother or baby mode, due date, baby birthday, baby name and sex. findView reads the saved values
 * once to fill the views and check radio buttons. It then attaches listeners that write each
 * change back at once, so there is no save step. The mode group also swaps which of two sections
 * is visible. Date fields open a picker preset to today, and a clear button empties the image
 * loader's memory cache.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.SettingUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;

public class CenterActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private TextView nickNameView, dateView, birthdayView, babyNameView;
	private RadioGroup typeGroup, sexGroup;
	private View yunView, babyView;
	private SettingUtils settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center);
		// Must be assigned before findView, which reads every saved value through it.
		settings = SettingUtils.getInstance(this);
		findView();
	}

	private void findView() {
		((TextView) findViewById(R.id.title)).setText("个人中心");
		findViewById(R.id.back).setVisibility(View.INVISIBLE);
		nickNameView = (TextView) findViewById(R.id.nickname);
		typeGroup = (RadioGroup) findViewById(R.id.type);
		sexGroup = (RadioGroup) findViewById(R.id.sex);
		dateView = (TextView) findViewById(R.id.date);
		birthdayView = (TextView) findViewById(R.id.birthday);
		babyNameView = (TextView) findViewById(R.id.baby_nickname);
		yunView = findViewById(R.id.center_yun);
		babyView = findViewById(R.id.center_baby);

		findViewById(R.id.clear_cache).setOnClickListener(this);
		dateView.setOnClickListener(this);
		birthdayView.setOnClickListener(this);

		// The check listeners are attached before the saved mode's radio button is checked below.
		// Calling setChecked therefore fires onCheckedChanged, which re-saves the same mode and
		// sex.
		typeGroup.setOnCheckedChangeListener(this);
		sexGroup.setOnCheckedChangeListener(this);
		nickNameView.setText(settings.getNickName());

		// Only "mama" and "baby" are handled. Any other stored type leaves both sections at their
		// layout defaults and no mode checked.
		if (settings.getUserType().equals("mama")) {
			yunView.setVisibility(View.VISIBLE);
			// Mother mode hides the baby section with INVISIBLE, which keeps its space. Baby mode
			// hides the other section with GONE, which collapses it.
			babyView.setVisibility(View.INVISIBLE);
			((RadioButton) findViewById(R.id.radio_yun)).setChecked(true);
			if (TextUtils.isEmpty(settings.getPreDate())) {
				dateView.setHint("点击设置预产期");
			} else {
				dateView.setText(settings.getPreDate());
			}
		} else if (settings.getUserType().equals("baby")) {
			yunView.setVisibility(View.GONE);
			babyView.setVisibility(View.VISIBLE);
			((RadioButton) findViewById(R.id.radio_baby)).setChecked(true);

			if (TextUtils.isEmpty(settings.getBirthDay())) {
				birthdayView.setHint("点击设置宝宝生日");
			} else {
				birthdayView.setText(settings.getBirthDay());
			}
			babyNameView.setText(settings.getBabyName());

			// A stored sex other than "boy" or "girl" leaves both buttons unchecked.
			if (settings.getSex().equals("boy")) {
				((RadioButton) findViewById(R.id.boy)).setChecked(true);
			} else if (settings.getSex().equals("girl")) {
				((RadioButton) findViewById(R.id.girl)).setChecked(true);
			}
		}

		// The watchers are added after the saved names are set above, so loading them does not
		// write back. From then on, every edit saves the whole current text.
		nickNameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				settings.saveNickName(s.toString());
			}
		});

		babyNameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				settings.saveBabyName(s.toString());
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both radio groups share this listener, so the group id decides which setting is written.
		if (group.getId() == R.id.type) {
			if (checkedId == R.id.radio_yun) {
				yunView.setVisibility(View.VISIBLE);
				babyView.setVisibility(View.INVISIBLE);
				settings.saveUserType("mama");
			} else if (checkedId == R.id.radio_baby) {
				yunView.setVisibility(View.GONE);
				babyView.setVisibility(View.VISIBLE);
				settings.saveUserType("baby");
			}
		} else if (group.getId() == R.id.sex) {
			if (checkedId == R.id.boy) {
				settings.saveSex("boy");
			} else if (checkedId == R.id.girl) {
				settings.saveSex("girl");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.date:
			showDatePicker(view.getId());
			break;
		case R.id.birthday:
			showDatePicker(view.getId());
			break;
		case R.id.clear_cache:
			// Only the loader's in-memory cache is cleared here; nothing on disk is touched.
			ImageLoader.getInstance().clearMemoryCache();
			Toast.makeText(this, "成功清除缓存", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * The id tells the shared callback which field and setting receive the picked date.
	 */
	private void showDatePicker(final int id) {
		Calendar c = Calendar.getInstance();
		Date now = new Date();
		c.setTime(now);
		// The picker opens on the current day taken from the calendar.
		DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				if (id == R.id.date) {
					// DatePicker months run from 0 to 11, so m+1 stores month index 0 as 1. Month
					// and day are not zero-padded, so the saved string's length varies.
					dateView.setText(String.valueOf(y) + "-" + String.valueOf((m+1)) + "-" + String.valueOf(d));
					settings.savePreDate(dateView.getText().toString());
				} else if (id == R.id.birthday) {
					// Same format as the due date, saved under the birthday setting from the text
					// just shown.
					birthdayView.setText(String.valueOf(y) + "-" + String.valueOf((m+1)) + "-" + String.valueOf(d));
					settings.saveBirthDay(birthdayView.getText().toString());
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		datePicker.show();
	}
}
