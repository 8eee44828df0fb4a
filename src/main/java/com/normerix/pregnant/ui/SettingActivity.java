/*
 * Lets the signed-in user view and change their profile: nickname, header photo, a
 * pregnancy-status switch with its date, plus share, about, version-check and quit actions.
 * initViews fills the bound views from SystemEngine's current UserModel. Each edit goes through a
 * SystemEngine modify call whose listener redraws from that model only when resCode is "1". A
 * header photo is picked from the camera or the gallery, stored in photoPath by onActivityResult,
 * previewed, then posted as multipart data on a background thread. The result of that post comes
 * back to the UI thread as UploadHandler message 0 or 1, which also closes the progress dialog
 * that initViews created.
 */
package com.normerix.pregnant.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.activity.CameraActivity;
import com.normerix.pregnant.activity.ImageShower;
import com.normerix.pregnant.core.ISessionResultListener;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.model.UserModel;
import com.normerix.pregnant.utils.CheckNet;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.DateUtils;
import com.normerix.pregnant.widget.MyDialog;
import com.normerix.pregnant.widget.MyDialog.OnDialogClick;
import com.normerix.pregnant.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;

import mirko.android.datetimepicker.date.DatePickerDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@EActivity(R.layout.mz_setting)
public class SettingActivity extends MzActivity implements MyDialog.OnDialogClick{
	
	@ViewById(R.id.mz_header_img)
	ImageView imgViewHeader;
	
	@ViewById(R.id.tv_title)
	TextView tvTitle;
	
	@ViewById(R.id.tv_nick_name)
	TextView tvNickName;
	
	@ViewById(R.id.switch_yun)
	ImageView imgViewSwitch;
	
	@ViewById(R.id.baby_birthday)
	TextView tvBirthday;
	
	final Calendar mCalendar = Calendar.getInstance();
    /**
     * Built once when the activity object is constructed, so the picker opens on the date held by
     * mCalendar at that moment, not at the moment it is shown.
     */
    final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
			new mirko.android.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
				public void onDateSet(
						DatePickerDialog datePickerDialog, int year,
						int month, int day) {
					// The picker's month is zero-based, hence month+1; for example year 2015,
					// month 2, day 7 gives "2015-03-07".
					String dateStr = pad(year) + "-" + pad(month+1) + "-" + pad(day);
					StringBuilder datePreStr = new StringBuilder();
					// The label changes at once, before the server answers; a date before now is
					// labelled as the baby's birthday, any other date as the due date.
					if (DateUtils.isBeforeNowDate(dateStr)) {
						tvBirthday.setText(datePreStr.append("宝宝生日：")
								.append(dateStr).toString());
					} else {
						tvBirthday.setText(datePreStr.append("预产期：")
								.append(dateStr).toString());
					}
					// The current yunStatus is sent unchanged, so picking a date never flips the
					// switch; the user model must be non-null here.
					UserModel userModel = SystemEngine.getInstance().getUserModel();
					SettingActivity.this.updateUserBirthday(dateStr, userModel.getYunStatus());
				}
			}, mCalendar.get(Calendar.YEAR),
			mCalendar.get(Calendar.MONTH),
			mCalendar.get(Calendar.DAY_OF_MONTH));
	
	@AfterViews
	void initViews() {
		tvTitle.setText("更多");
		
		// Every refresh method dereferences the user model, so they all run only when one exists.
		if (SystemEngine.getInstance()
				.getUserModel() != null) {
			refreshUserBirthday();
			refreshUserNick();
			refreshUserHeader();
		}
		// Created after the views are bound; uploadFile and UploadHandler both depend on this
		// field being set.
		dialog = new MyProgressDialog(this, 0);
	}
	
	@Click(R.id.layout_baby_birthday)
	void onClickLayoutBirthday() {
		datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
	}
	@Click(R.id.btn_yun_switch)
	void onClickSwitch() {
		UserModel userModel = SystemEngine.getInstance().getUserModel();
		String yunStatus = userModel.getYunStatus();
	
		// Any value other than "1", including null, becomes "1", so the switch always lands on one
		// of the two states; the stored date is sent back unchanged.
		if ("1".equals(yunStatus)) {
			yunStatus = "0";
		} else {
			yunStatus = "1";
		}
		updateUserBirthday(userModel.getBirthdayBaby(), yunStatus);
	}
	@Click(R.id.layout_change_nick)
	void onClickChangeNick() {
		showInputDialog();
	}
	@Click(R.id.layout_change_header)
	void onClickChangeHeader() {
		showCameraDia();
	}
	void refreshUserBirthday() {
		UserModel userModel = SystemEngine.getInstance().getUserModel();
		String yunStatus = userModel.getYunStatus();
		// Status "1" shows slider_1 and hides the date; any other status shows slider_2 and the
		// date, labelled by the same before-now rule as the picker.
		if ("1".equals(yunStatus)) {
			imgViewSwitch.setImageResource(R.drawable.slider_1);
			tvBirthday.setVisibility(View.GONE);
		} else {
			imgViewSwitch.setImageResource(R.drawable.slider_2);
			tvBirthday.setVisibility(View.VISIBLE);
			String dateStr = userModel.getBirthdayBaby();
			StringBuilder datePreStr = new StringBuilder();
			if (DateUtils.isBeforeNowDate(dateStr)) {
				tvBirthday.setText(datePreStr.append("宝宝生日：")
						.append(dateStr).toString());
			} else {
				tvBirthday.setText(datePreStr.append("预产期：")
						.append(dateStr).toString());
			}
		}
		
	}
	void refreshUserHeader() {
		UserModel userModel = SystemEngine.getInstance().getUserModel();
		ImageLoader.getInstance().displayImage(userModel.getHeaderDisImgUrl(), imgViewHeader);
	}
	void refreshUserNick() {
		UserModel userModel = SystemEngine.getInstance().getUserModel();
		tvNickName.setText(userModel.getNickName());
	}
	/**
	 * The screen is redrawn only when resCode is "1"; any other code leaves the old display, even
	 * though the picker label may already show the new date.
	 */
	void updateUserBirthday(String birthday, String yunStatus) {
		SystemEngine.getInstance().modifyUserBirthday(SettingActivity.this, 
				birthday, yunStatus, new ISessionResultListener() {
			public void onResultData(HashMap<String, Object> mapData) {
				String resCode = (String) mapData.get("resCode");
				if ("1".equals(resCode)) {
					refreshUserBirthday();
				}
			}
		});
	}
	void showInputDialog() {
		View dialogView = LayoutInflater.from(
				this.getApplicationContext()).inflate(
						R.layout.mz_dialog_post_text, null);
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.field_post_text);
		// Kept in a field so that the cancel listener, which is built before create() returns, can
		// dismiss this same dialog.
		theDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.title_dialog_nick)
				.setView(dialogView)
				.setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								String text = editText.getText().toString();
								// Empty input sends no request; the AlertDialog button still
								// closes the dialog, so the nickname stays as it was.
								if (text == null || text.length() == 0) {
									return;
								}
								SystemEngine.getInstance().modifyUserNick(SettingActivity.this, 
										text, new ISessionResultListener() {
									public void onResultData(HashMap<String, Object> mapData) {
										String resCode = (String) mapData.get("resCode");
										if ("1".equals(resCode)) {
											refreshUserNick();
										}
									}
								});
							}
						})
				.setNegativeButton(
						R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								theDialog.dismiss();
							}
						}).create();
		theDialog.show();
	}
	/**
	 * Created with the activity, so it runs on the main thread; message 0 and any unknown code
	 * show a failure toast, message 1 shows a success dialog and tells PostMsgActivity to clear
	 * its views. Either way the progress dialog is dismissed afterwards, and both buttons of the
	 * success dialog only close it.
	 */
	private class UploadHandler extends Handler implements OnDialogClick{
		 
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				SettingActivity.this.toast("图片上传失败");
			} else if (msg.what == 1){
				MyDialog dialog = new MyDialog(SettingActivity.this);
				dialog.setTitle("提示");
				dialog.setContent("图片上传成功");
				dialog.setOnDialogClickListener(this, "好的", "");
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
				
				//通知发帖界面刷新
				PostMsgActivity.clearViews();
			} else {
				SettingActivity.this.toast("图片上传失败");
			}
			
			SettingActivity.this.dialog.dismiss();
			
			super.handleMessage(msg);
		}

		@Override
		public void onLeftClick(MyDialog dialog) {
			dialog.dismiss();
		}

		@Override
		public void onRightClick(MyDialog dialog) {
			dialog.dismiss();
		}
    }
	private DataApplication app;
	private UploadHandler handler = new UploadHandler();
	private AlertDialog theDialog;
	/**
	 * Last chosen photo; it persists across picks, so a gallery lookup that yields no path keeps
	 * the earlier photo.
	 */
	private String photoPath;
	private MyProgressDialog dialog;
	public static final String DATEPICKER_TAG = "datepicker";
	
	private void uploadImg() {
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
		} else if (!CheckNet.GetNetStatus(this)) {
			Toast.makeText(this, "请先检查网络连接", Toast.LENGTH_SHORT).show();
		} else if (app.isUploading()) {
			Toast.makeText(this, "正在后台上传", Toast.LENGTH_SHORT).show();
		} else {
			MyDialog dialog = new MyDialog(this);
			dialog.setTitle("是否发送");
			dialog.setContent("我已详细阅读并同意照片上传协议");
			dialog.setOnDialogClickListener(this, "不,我再看看", "发送");
			dialog.show();
		}
    }
	private void showCameraDia() {
		String[] items;
		// The preview choice is offered only once a photo path exists; which is the item index, so
		// 0 (cancel) only dismisses.
		if (TextUtils.isEmpty(photoPath)) {
			items = new String[] { "取消", "拍照", "从相册选择" };
		} else {
			items = new String[] { "取消", "拍照", "从相册选择", "预览大图" };
		}
    	
    	new AlertDialog.Builder(this)
        .setTitle("选择")
        .setItems(items, 
        	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 3) {
					Intent intent = new Intent(SettingActivity.this, ImageShower.class);
					intent.putExtra("photoPath", photoPath);
					startActivity(intent);
				} else if (which == 2) {
					Intent i = new Intent(Intent.ACTION_PICK,
	                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                // Request codes are 1 for gallery and 2 for camera; onActivityResult uses them
	                // to tell the two sources apart.
	                startActivityForResult(i, 1);
				} else if (which == 1) {
					Intent in = new Intent(SettingActivity.this,
							CameraActivity.class);
					startActivityForResult(in, 2);
				}
			}
		}).show();		
    }
	
	private void uploadFile() {
		// The progress dialog is shown on the calling thread before the network work starts on a
		// new thread; every branch below posts a handler message, and that message is what
		// dismisses it.
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				HttpPost httpRequest = new HttpPost(Constants.UPLOAD_HEADER);
				try {
					MultipartEntity entity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					// The appId part is the device id from getIMEI, or an empty string when none
					// is available.
					entity.addPart("appId", new StringBody(getIMEI()));
					UserModel userModel = SystemEngine.getInstance().getUserModel();
					// An empty userID is sent when there is no model or no uid.
					String userID = "";
					if (userModel != null && userModel.getUid() != null) {
						userID = userModel.getUid();
					}
					entity.addPart("userID", new StringBody(userID));
					// The file is always sent under the name photo.jpg, whatever its path on disk.
					entity.addPart("pic", new FileBody(new File(photoPath),"photo.jpg"));
					
					entity.addPart("userID", new StringBody(userID, Charset.forName("UTF-8")));
					httpRequest.setEntity(entity);
					
					
					HttpResponse httpResponse = new DefaultHttpClient() .execute(httpRequest);
					// A body of exactly "0" means failure and any other body means success; a
					// non-200 status or an IOException also counts as failure.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
						Log.i("pregnant upload result:", strResult);

						if (strResult.equals("0")) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (IOException e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();
    }
	
	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, for example on devices without telephony; that is mapped to
		// "" so the StringBody always gets a value.
		String imei = tm.getDeviceId();
		imei = (imei == null) ? "" : imei;
		return imei;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks return here, leaving photoPath and the header image untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			// For the camera, the path is fixed to photo.jpg in Constants.CACHEDIR rather than
			// read from the returned Intent.
			photoPath = Constants.CACHEDIR + "/photo.jpg";
		} else if (requestCode == 1 && resultCode == RESULT_OK && data != null){
			Uri selectedImage = data.getData();
			// For the gallery, the returned content Uri is resolved to a file path through the
			// MediaStore DATA column.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			
			Cursor cursor = getContentResolver().query(selectedImage,
					 filePathColumn, null, null, null);
			// A provider may give no cursor, no row or no data column; the last photo then stays.
			if (cursor != null) {
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						photoPath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
		}
		// Decoding checks that the file is a readable image; if it is not, there is no preview and
		// no upload. A readable image is uploaded at once, with no confirmation step.
		if (!TextUtils.isEmpty(photoPath)) {
			Bitmap b = BitmapFactory.decodeFile(photoPath);
			if (b != null) {
				imgViewHeader.setImageBitmap(b);
				uploadFile();
			}
		}
	}

	@Override
	public void onLeftClick(MyDialog mDialog) {
		mDialog.dismiss();
	}

	@Override
	public void onRightClick(MyDialog mDialog) {
		mDialog.dismiss();
		uploadFile();
	}

	/**
	 * Zero-pads to at least two digits: 7 gives "07", 12 stays "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	/**
	 * Maps a 24-hour hour to 12-hour form: 0 gives 12, 12 stays 12, 13 gives 1, 23 gives 11 and 5
	 * stays 5.
	 */
	private static String pad2(int c) {
		if (c == 12) {
			return String.valueOf(c);
		} else if (c == 0) {
			return String.valueOf(c + 12);
		} else if (c > 12) {
			return String.valueOf(c - 12);
		}
		return String.valueOf(c);
	}
	@Click(R.id.btn_setting_quit)
	void onClickQuit() {
		// Here the confirming button is on the left: "好的" calls removeThirdAccountInfo, and the
		// right button only closes the dialog.
		MyDialog dialog = new MyDialog(this);
		dialog.setTitle("提示");
		dialog.setContent("确定退出吗");
		dialog.setOnDialogClickListener(new OnDialogClick() {
			@Override
			public void onLeftClick(MyDialog mDialog) {
				mDialog.dismiss();
				removeThirdAccountInfo();
			}
			@Override
			public void onRightClick(MyDialog mDialog) {
				mDialog.dismiss();
			}
		}, "好的", "取消");
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	@Click(R.id.btn_setting_sharefri)
	void onClickShareFri() {
		// The link is built from the installed versionName; for example, version 1.2 gives
		// BASE_PIC_URL + "Uploads/YunYuApp1.2.apk". Any exception, such as a missing package
		// entry, is swallowed, and then nothing is shared.
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);

			String versionOld = packInfo.versionName;
			
			DataUtils.shareWithUI(this, 
					"很有趣的app，快来下载吧  " + Constants.BASE_PIC_URL + "Uploads/YunYuApp"+versionOld+".apk", 
					Constants.BASE_PIC_URL + "Uploads/YunYuApp"+versionOld+".apk", "拇指妈咪--分享给好友");
		} catch (Exception e) {
			
		}
	}
	@Click(R.id.btn_setting_about)
	 void onClickAbout() {
		gotoActivity(this, AboutActivity_.class);
	}
	
	@Click(R.id.btn_setting_checkversion)
	 void onClickCheckVersion() {
		// Only resCode "1" continues. The server version and the installed versionName must both
		// be non-empty, or no dialog appears.
		SystemEngine.getInstance()
		.checkVersion(SettingActivity.this, new ISessionResultListener() {
			public void onResultData(HashMap<String, Object> mapData) {
				String resCode = (String) mapData.get("resCode");
				if ("1".equals(resCode)) {
					final String version = (String) mapData.get("version");
					final String url = (String) mapData.get("url");

					try {
						// 获取packagemanager的实例
						PackageManager packageManager = getPackageManager();
						// getPackageName()是你当前类的包名，0代表是获取版本信息
						PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);

						String versionOld = packInfo.versionName;
						
						if (version != null && versionOld != null
								&& version.length() > 0
								&& versionOld.length() > 0) {
							// The versions are compared by exact string equality, so any
							// difference, even an older server version, offers the update.
							if (version.equals(versionOld)) {
								MyDialog adialog = new MyDialog(SettingActivity.this); 
				    			adialog.setTitle("提示");
				    			adialog.setContent("已是最新版本");
				    			adialog.setOnDialogClickListener(new OnDialogClick() {
									@Override
									public void onLeftClick(MyDialog mDialog) {
										mDialog.dismiss();
									}
									@Override
									public void onRightClick(MyDialog mDialog) {
										mDialog.dismiss();
									}
								}, "好的", "");
				    			adialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				    			adialog.show();
							} else {
								MyDialog dialog = new MyDialog(SettingActivity.this); 
								dialog.setTitle("提示");
								dialog.setContent("有新版本更新");
								dialog.setOnDialogClickListener(new OnDialogClick() {
									@Override
									public void onLeftClick(MyDialog mDialog) {
										mDialog.dismiss();
									}
									@Override
									public void onRightClick(MyDialog mDialog) {
										// Confirming opens the server-supplied url with
										// ACTION_VIEW, leaving the download to whichever app
										// handles that link.
										mDialog.dismiss();
										// 去更新
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_url = Uri.parse(url);
										intent.setData(content_url);
										startActivity(intent);
									}
								}, "取消", "更新");
								dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dialog.show();
							}
						}
						
					} catch (Exception e) {
					}
				}
			}
		});
	}
}
