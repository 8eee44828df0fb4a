/*
 * Shows a swipeable pager of pictures with collect, like and share buttons for the picture on
 * screen. With no network it copies the bundled asset images into the cache directory and shows
 * nine of them from there; tapping one opens ImageShower with the file path. With a network it
 * posts a JSON request for category 52 and the application's current page, and PicHandler turns
 * each returned item into a Meng in the application's shared list, plus an ImageView loaded
 * through ImageLoader. Selecting the last page requests the next one. onDestroy clears that shared
 * list and resets the page number to 1.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normerix.pregnant.DataApplication;
import com.normerix.pregnant.R;
import com.normerix.pregnant.domain.Meng;
import com.normerix.pregnant.utils.CheckNet;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.PublicType;
import com.normerix.pregnant.utils.SettingUtils;
import com.normerix.pregnant.widget.MyProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示界面,分为供离线阅读的图片和供在线线上的图集锦,可供浏览pic，分享图片给朋友
 */
public class PicsActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private MyPagerAdapter adapter;
	/**
	 * Starts as a local empty list; once a page arrives it becomes the application's shared list,
	 * so the activity and app.getMengs() then point at the same object.
	 */
	private List<Meng> mengs = new ArrayList<Meng>();
	private ImageView collect;
	private TextView likeNum;
	private DataApplication app;
	private DBOperate dbOperate;
	/**
	 * Passed by reference to MyPagerAdapter, so adding to or clearing this list changes the pages
	 * once notifyDataSetChanged is called.
	 */
	private ArrayList<ImageView> viewList = new ArrayList<ImageView>();
	/**
	 * Index into mengs used by collect, like and share; set by onPageSelected and by the result
	 * from PicsDetailActivity.
	 */
	private int currIndex;// 当前的page
	/**
	 * Goes up on each successful page response and down on each failed one; the shown code never
	 * reads it.
	 */
	int reqestCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pics);
		app = (DataApplication) getApplication();
		dbOperate = new DBOperate(this);
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		ImageView more = (ImageView) findViewById(R.id.more);
		collect = (ImageView) findViewById(R.id.pics_collect);
		ImageView like = (ImageView) findViewById(R.id.pics_like);
		likeNum = (TextView) findViewById(R.id.pics_like_num);
		ImageView share = (ImageView) findViewById(R.id.pics_share);
		collect.setOnClickListener(this);
		findViewById(R.id.pics_like_btn).setOnClickListener(this);
		share.setOnClickListener(this);
		back.setOnClickListener(this);
		title.setText("萌图集锦");
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);
		initPagerViewer();
	}

	private void initPagerViewer() {
		viewPager = (ViewPager) this.findViewById(R.id.pics_viewpager);
		boolean isLinked = CheckNet.GetNetStatus(this);
		if (!isLinked) {
			// 离线状态，直接查看本地的
			copyAsset(); // 先复制图片到缓存目录
			// Builds one page per cached file 1.jpg to 9.jpg; loop index i maps to file i + 1.
			for (int i = 0; i < 9; i++) {
				ImageView img = new ImageView(this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				img.setLayoutParams(params);
				img.setOnClickListener(new OfflineClick(i));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewList.add(img);
				showSDImage(img, i);
			}

		} else {
			try {
				JSONObject obj = new JSONObject();
				obj.put("category", 52);
				// The page number lives in the application object, so paging state is shared with
				// PicsDetailActivity through app.getMengs() and the current page.
				obj.put("page", app.getCurrentPage());
				byte[] bytes;
				bytes = obj.toString().getBytes("utf-8");
				ByteArrayEntity entity = new ByteArrayEntity(bytes);
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(PicsActivity.this,
						Constants.PICS, entity,
						"application/json", new PicHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// When online, viewList is still empty here; pages appear only after PicHandler adds views
		// and notifies the adapter.
		adapter = new MyPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// currIndex is still 0 at this point, so this shows the first page.
		viewPager.setCurrentItem(currIndex);
	}

	/**
	 * Opens the full-screen viewer for an offline page, e.g. the page at index 2 opens
	 * CACHEDIR/3.jpg.
	 */
	class OfflineClick implements View.OnClickListener {
		private int i;

		public OfflineClick(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			String path = Constants.CACHEDIR + "/" + (i + 1) + ".jpg";
			Intent intent = new Intent(PicsActivity.this, ImageShower.class);
			intent.putExtra("photoPath", path);
			startActivity(intent);
		}
	}

	private void showSDImage(ImageView img, int i) {
		ImageAsyncTask task = new ImageAsyncTask(img, i);
		task.execute();
	}

	/**
	 * Shows a placeholder on the UI thread, decodes the cached file on a background thread, then
	 * sets the result on the UI thread; if the file is missing or can't be decoded, decodeFile
	 * returns null and the image is cleared.
	 */
	private class ImageAsyncTask extends AsyncTask<Void, Void, Void> {
		private int i;
		private Bitmap bitmap;
		private ImageView img;

		public ImageAsyncTask(ImageView img, int i) {
			this.i = i;
			this.img = img;
		}

		@Override
		protected void onPreExecute() {
			img.setImageResource(R.drawable.dash_bg);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			File file = new File(Constants.CACHEDIR, (i + 1) + ".jpg");
			bitmap = BitmapFactory.decodeFile(file.getPath());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			img.setImageBitmap(bitmap);
		}

	}

	// 复制assets里面的图片到缓存目录中用来加载图片
	private void copyAsset() {
		// 1.jpg works as a marker: if it exists, the whole copy is skipped.
		File file = new File(Constants.CACHEDIR, "1.jpg");
		if (!file.exists()) {
			AssetManager am = this.getAssets();
			try {
				String[] files = am.list("images");
				for (String fileName : files) {
					InputStream in = am.open("images/" + fileName);
					File outFile = new File(Constants.CACHEDIR, fileName);
					// Files already in the cache are not overwritten, so a partly finished earlier
					// copy only fills in the missing files.
					if (!outFile.exists()) {
						outFile.createNewFile();
						FileOutputStream out = new FileOutputStream(outFile);
						int len = -1;
						byte[] buffer = new byte[1024];
						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						in.close();
						out.flush();
						out.close();
						System.out.println("复制成功:" + fileName);
					}
				}
			} catch (IOException e) {
				System.out.println("复制失败" + e);
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pics_collect:
			// Collecting needs both a network and a loaded list; offline pages have no Meng
			// entries, so the button does nothing there.
			boolean isLinked = CheckNet.GetNetStatus(this);
			if (isLinked && mengs.size() > 0) {
				String path = mengs.get(currIndex).getPath();
				// Toggles the saved entry, keyed by category type and image URL, and sets the icon
				// to match the new state.
				if (!dbOperate.isExitsByImage(PublicType.type_mengtujijin, path)) {
					dbOperate.addCollect(PublicType.type_mengtujijin, "", 0,
							"", "", path, "");
					collect.setImageResource(R.drawable.collect_pressed);
				} else {
					dbOperate.deleteCollectByImage(
							PublicType.type_mengtujijin, path);
					collect.setImageResource(R.drawable.collect_normal);
				}
			}
			break;
		case R.id.pics_like_btn:

			boolean isLink = CheckNet.GetNetStatus(this);
			if (isLink) {
				if (mengs.size() == 0) {
					break;
				}
				final String url = mengs.get(currIndex).getPath();
				// Liked URLs are remembered locally through SettingUtils, so the same picture
				// can't be liked twice from this device.
				if (SettingUtils.getInstance(PicsActivity.this).isLiked(url)) {
					Toast.makeText(this, "不能重复点赞哟~", Toast.LENGTH_SHORT).show();
					break;
				}
				int start = url.lastIndexOf("/");
				int end = url.lastIndexOf(".");
				// The server identifies the picture by its file name, e.g. ".../img/abc.jpg" gives
				// "abc.jpg".
				final String picName = url.substring(start + 1);
				try {
					JSONObject obj = new JSONObject();
					obj.put("appId", getIMEI());
					obj.put("picName", picName);
					byte[] bytes;
					bytes = obj.toString().getBytes("utf-8");
					ByteArrayEntity entity = new ByteArrayEntity(bytes);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(PicsActivity.this,
							Constants.LIKE,
							entity, "application/json",
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									String result = new String(responseBody);
									// The server replies with the text "null" when the like is not
									// recorded; in that case nothing is saved and the count is
									// unchanged.
									if (!result.equals("null")) {
										Toast.makeText(PicsActivity.this,
												"点赞成功啦!", Toast.LENGTH_SHORT)
												.show();
										SettingUtils
												.getInstance(PicsActivity.this)
												.saveLike(url);
										// The displayed count is parsed back from the TextView and
										// raised by one, so it has to hold a plain integer such as
										// "12", which becomes "13".
										int num = Integer.valueOf(likeNum
												.getText().toString());
										likeNum.setText((num + 1) + "");
									}
									super.onSuccess(statusCode, headers,
											responseBody);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									Toast.makeText(PicsActivity.this, "点赞失败啦!",
											Toast.LENGTH_SHORT).show();
									super.onFailure(statusCode, headers,
											responseBody, error);
								}

								@Override
								public void onStart() {
									Toast.makeText(PicsActivity.this,
											"点赞正在提交...", Toast.LENGTH_SHORT)
											.show();
									super.onStart();
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "点赞需联网!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.pics_share:
			// Offline, mengs stays empty, so sharing only works on online pictures.
			if (mengs != null && mengs.size() > 0) {
				String path = mengs.get(currIndex).getPath();
				DataUtils.share(this, path);
			}
			break;

		case R.id.more:
			boolean isLink2 = CheckNet.GetNetStatus(this);
			if (isLink2) {
				Intent intent = new Intent(this, PicsDetailActivity.class);
				// Request code 100; the chosen picture comes back through onActivityResult.
				startActivityForResult(intent, 100);
			} else {
				Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent means the detail screen returned without a result, so the pages are left
		// as they were.
		if (data != null) {
			// 更新页面
			mengs = app.getMengs();
			viewList.clear();
			// Rebuilds every page from the shared list, which the detail screen may have grown;
			// these views get their click listener later, in onPageSelected.
			for (int i = 0; i < mengs.size(); i++) {
				ImageView img = new ImageView(this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				img.setLayoutParams(params);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewList.add(img);
				ImageLoader.getInstance().displayImage(mengs.get(i).getPath(),
						img);
			}
			adapter.notifyDataSetChanged();
			// Result code 100 carries the index the user picked under "current", defaulting to 0.
			if (resultCode == 100) {
				currIndex = data.getIntExtra("current", 0);
				viewPager.setCurrentItem(currIndex);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles one page request: shows a progress dialog from onStart until onFinish and appends
	 * the returned pictures to both mengs and viewList.
	 */
	private class PicHandler extends AsyncHttpResponseHandler {
		private MyProgressDialog dialog;

		public PicHandler() {
			dialog = new MyProgressDialog(PicsActivity.this, 0);
		}

		@Override
		public void onStart() {
			// 请求开始的时候显示
			dialog.show();
			super.onStart();
		}

		@Override
		public void onFinish() {
			// 结束的时候消失
			dialog.dismiss();
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			reqestCount++;
			String result = new String(responseBody);
			System.out.println(result);
			// The text "null" marks that there are no more pages; the lists and adapter are left
			// unchanged.
			if (result.equals("null")) {
				Toast.makeText(PicsActivity.this, "这是最后一页", Toast.LENGTH_SHORT)
						.show();
			} else {
				mengs = app.getMengs();
				try {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Meng meng = new Meng();
						meng.setId(obj.optString("id"));
						// Stored paths are full URLs built from BASEURL, which the like and
						// collect actions later use as keys.
						meng.setPath(Constants.BASEURL + obj.optString("path"));
						meng.setImageName(obj.optString("imgName"));
						meng.setJackNum(obj.optString("jackNum"));
						mengs.add(meng);
						ImageView img = new ImageView(PicsActivity.this);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						img.setLayoutParams(params);
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						viewList.add(img);
						ImageLoader.getInstance().displayImage(meng.getPath(), img);
						// Only true for the first item ever added; it also sets the like count and
						// collect icon from mengs.get(0) for that page.
						if (viewList.size() == 1) {
							//手动加载第一张,因为第一次其并不会调用自定义回调监听函数
							String path = meng.getPath();
							img.setOnClickListener(new OnPicClickListener(path));
							String url = mengs.get(0).getPath();
							// 显示收藏状态
							likeNum.setText(mengs.get(0).getJackNum());
							if (dbOperate.isExitsByImage(
									PublicType.type_mengtujijin, url)) {
								collect.setImageResource(R.drawable.collect_pressed);
							} else {
								collect.setImageResource(R.drawable.collect_normal);
							}
						}
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Toast.makeText(PicsActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			// Lowers the shared page number by one, undoing the increment that onPageSelected
			// makes before a request, so reaching the end again asks for the same page.
			app.setCurrentPage(app.getCurrentPage() - 1);
			reqestCount--;
		}

	}

	/**
	 * Opens the full-screen viewer for an online picture by its URL.
	 */
	private class OnPicClickListener implements View.OnClickListener {
		private String path;// 与服务端交互存储的URL

		public OnPicClickListener(String path) {
			super();
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PicsActivity.this, ImageShower.class);
			intent.putExtra("imgurl", path);
			PicsActivity.this.startActivity(intent);
		}

	}

	@Override
	public void onPageSelected(int index) {
		currIndex = index;
		boolean isLinked = CheckNet.GetNetStatus(this);
		// Offline the shared list is empty, so offline pages skip all of this and never trigger
		// paging.
		if (isLinked && app.getMengs().size() != 0) {
			Meng meng = app.getMengs().get(index);
			likeNum.setText(meng.getJackNum());
			// 动态设置监听器
			String path = mengs.get(index).getPath();// 与服务端通信的URL
			// Click listeners for online pages are attached here, on selection, so views rebuilt
			// in onActivityResult become clickable once shown.
			viewList.get(index).setOnClickListener(new OnPicClickListener(path));
			System.out.println("url:" + path);
			boolean isExits = dbOperate.isExitsByImage(
					PublicType.type_mengtujijin, path);
			if (isExits) {
				collect.setImageResource(R.drawable.collect_pressed);
			} else {
				collect.setImageResource(R.drawable.collect_normal);
			}
			// 如果滑动到了最后一个就加载下一页
			if (index == (adapter.getCount() - 1)) {
				try {
					app.setCurrentPage(app.getCurrentPage() + 1);
					JSONObject obj = new JSONObject();
					obj.put("category", 52);
					obj.put("page", app.getCurrentPage());
					byte[] bytes;
					bytes = obj.toString().getBytes("utf-8");
					ByteArrayEntity entity = new ByteArrayEntity(bytes);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(PicsActivity.this,
							Constants.PICS,
							entity, "application/json", new PicHandler());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Serves the ImageView objects themselves as the page keys, so isViewFromObject is an identity
	 * check.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<ImageView> list = new ArrayList<ImageView>();// ViewPager显示的数据

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			// Only detaches the view; it stays in the list and is added back by instantiateItem if
			// the page returns.
			pViewPager.removeView((View) object);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		// 返回页卡的数量
		@Override
		public int getCount() {
			return list.size();
		}

		public MyPagerAdapter(ArrayList<ImageView> list) {
			this.list = list;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so pages are rebuilt rather than restored.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	@Override
	protected void onDestroy() {
		// 清空全局的mengs
		app.getMengs().clear();
		app.setCurrentPage(1);
		super.onDestroy();
	}

	/**
	 * 获取手机IMEI
	 */
	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();
		// A null device id is sent as an empty string, so the like request always includes an
		// appId value.
		if (device_id == null) {
			device_id = "";
		}
		return device_id;
	}
}
