/*
 * Shows a grid of recipe entries and opens the chosen one in ShowDetail. Three static arrays
 * filled by initdata, 31 entries each, are index-aligned: the icon, title and bundled page at one
 * position belong together. The adapter takes its count from the icon array and labels each cell
 * from the title array, while MyTask decodes each icon off the UI thread and then sizes and sets
 * the image. A tap passes that position's URL, title and icon to ShowDetail with a fixed type, and
 * the header button opens Search_mum.
 */
package com.normerix.pregnant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.PublicType;

public class YunFuActivity extends Activity {
	/**
	 * Static, so all instances share them; initdata replaces them on every onCreate.
	 */
	static String[] yun_title;
	static int[] yun_img_icon;
	static String[] yun_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yunfus_main);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("孕妇食谱");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				YunFuActivity.this.finish();
			}
		});
		ImageView img_btn = (ImageView) findViewById(R.id.more);
		img_btn.setVisibility(View.VISIBLE);
		img_btn.setImageResource(R.drawable.search_normal);
		img_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {		
				Intent searchIntent = new Intent(YunFuActivity.this,Search_mum.class);
				startActivity(searchIntent);	
			}
		});
		// Must run before the adapter is attached, because getCount reads yun_img_icon.length.
		initdata();
		GridView grid_view =(GridView) findViewById(R.id.yunfu_gridview);
		DemandGridAdapter adapter = new DemandGridAdapter();
		grid_view.setAdapter(adapter);
		grid_view.setOnItemClickListener(itemlistener);
	}
	static void initdata(){
		// The order here must match yun_title and yun_url, since one position indexes all three
		// arrays.
		yun_img_icon = new int[]{
				R.drawable.tiebutang,R.drawable.wucaibinfeng,R.drawable.tietuodoufu,R.drawable.jilidoufu,
				R.drawable.jiancaozhugan,R.drawable.ningmengcaomian,R.drawable.yudoufuwanzi,R.drawable.zaliangfan,
				R.drawable.heiyudunliangbai,R.drawable.yaxueqingcaitang,R.drawable.qienijijinibang,R.drawable.bugaiyingyangbao,
				R.drawable.huluobuhaidaitang,R.drawable.ganjiancaogu,R.drawable.xiangsuxiaohexia,R.drawable.mayouji,
				R.drawable.jiroushucaipai,R.drawable.wucaiyusi,R.drawable.shenjindanjuan,R.drawable.wusejuan,
				R.drawable.sushijin,R.drawable.shucainiurou,R.drawable.xiangjianbaicaibao,R.drawable.huluobushasitoudujuan,
				R.drawable.yudingyumi,R.drawable.qiancengyujuan,R.drawable.hongshusanheizhou,R.drawable.hongshushucaibing,
				R.drawable.huanghuacaishayaohua,R.drawable.fanqieniunan,R.drawable.mizhengpaigu
		};
		yun_title = new String[]{
				"补铁汤","五彩缤纷","锅拓豆腐","鸡粒豆腐","煎炒猪肝","柠檬炒面","汆豆腐丸子","杂粮饭",
				"黑鱼炖二白","鸭血青菜汤","茄泥鸡茸芋泥棒",
				"补钙营养包","排骨萝卜海带汤","肝尖草菇","香酥小河虾",
				"麻油鸡","鸡肉蔬菜派","五彩鱼丝","什锦蛋卷","五色卷","素食锦","蔬菜牛肉",
				"香煎白菜包","胡萝卜沙司豆腐卷","鱼丁玉米","千层鱼卷","红薯三黑粥加奶酪包",
				"红薯蔬菜饼","黄花菜炒腰花","番茄牛腩","米蒸排骨"
		};
		// Every entry is a bundled asset page, so ShowDetail attaches its demo interface when it
		// shows one.
		yun_url = new String[]{
				"file:///android_asset/baike/pregnantCookDetail1.html",
				"file:///android_asset/baike/pregnantCookDetail2.html",
				"file:///android_asset/baike/pregnantCookDetail3.html",
				"file:///android_asset/baike/pregnantCookDetail4.html",
				"file:///android_asset/baike/pregnantCookDetail5.html",
				"file:///android_asset/baike/pregnantCookDetail6.html",
				"file:///android_asset/baike/pregnantCookDetail7.html",
				"file:///android_asset/baike/pregnantCookDetail8.html",
				"file:///android_asset/baike/pregnantCookDetail9.html",
				"file:///android_asset/baike/pregnantCookDetail10.html",
				"file:///android_asset/baike/pregnantCookDetail11.html",
				"file:///android_asset/baike/pregnantCookDetail12.html",
				"file:///android_asset/baike/pregnantCookDetail13.html",
				"file:///android_asset/baike/pregnantCookDetail14.html",
				"file:///android_asset/baike/pregnantCookDetail15.html",
				"file:///android_asset/baike/pregnantCookDetail16.html",
				"file:///android_asset/baike/pregnantCookDetail17.html",
				"file:///android_asset/baike/pregnantCookDetail18.html",
				"file:///android_asset/baike/pregnantCookDetail19.html",
				"file:///android_asset/baike/pregnantCookDetail20.html",
				"file:///android_asset/baike/pregnantCookDetail21.html",
				"file:///android_asset/baike/pregnantCookDetail22.html",
				"file:///android_asset/baike/pregnantCookDetail23.html",
				"file:///android_asset/baike/pregnantCookDetail24.html",
				"file:///android_asset/baike/pregnantCookDetail25.html",
				"file:///android_asset/baike/pregnantCookDetail26.html",
				"file:///android_asset/baike/pregnantCookDetail27.html",
				"file:///android_asset/baike/pregnantCookDetail28.html",
				"file:///android_asset/baike/pregnantCookDetail29.html",
				"file:///android_asset/baike/pregnantCookDetail30.html",
				"file:///android_asset/baike/pregnantCookDetail31.html"
				
		};
	}
	public class DemandGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The icon array sets the count, so the title and URL arrays must be at least this
			// long.
			return yun_img_icon.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a data object; the click listener indexes
			// the arrays with it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell gets its holder back from the tag, so the child views are looked up
			// only when a cell is first inflated.
			LayoutInflater mInflater =  LayoutInflater.from(YunFuActivity.this);
			if (convertView == null) {
				holder=new ViewHolder();  
	            convertView = mInflater.inflate(R.layout.gridview_list, null);
	            holder.name=(TextView)convertView.findViewById(R.id.tv_gridview_list);
	            holder.bgImg = (ImageView) convertView.findViewById(R.id.iv_gridview_list);
	            convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			 holder.name.setText(yun_title[position]);
			 // Passes the position and the target ImageView as Object parameters, which
			 // doInBackground casts back; a new task starts on every call, recycled cells
			 // included.
			 new MyTask().execute(position,holder.bgImg);
			return convertView;
		}
	}
	public class ViewHolder {
		public ImageView bgImg;
		public TextView name;

	}
	private OnItemClickListener itemlistener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent itendetail = new Intent(YunFuActivity.this,ShowDetail.class);
			itendetail.putExtra("url", yun_url[position]);
			itendetail.putExtra("title", yun_title[position]);
			itendetail.putExtra("img_resouse", yun_img_icon[position]);
			// ShowDetail uses this type constant together with the title as the favorite key.
			itendetail.putExtra("type", PublicType.type_mamahipu);
			startActivity(itendetail);
		}
	};
	/**
	 * Decodes one icon in doInBackground and applies it in onPostExecute on the UI thread; the
	 * fields carry the values between the two steps.
	 */
	private class MyTask extends AsyncTask<Object, Void, Void>{
		private ImageView imageview;
		private int position;
		private Bitmap bitmap;
		@Override
		protected Void doInBackground(Object... params) {
			position = (Integer)params[0];
			imageview = (ImageView)params[1];
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each decoded dimension, for example 200 by 150 instead of
			// 400 by 300, which is a quarter of the pixels.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeResource(getResources(), yun_img_icon[position],options);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reads the screen size when the task finishes, so each cell follows the current
			// display.
			DisplayMetrics dm = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(dm);
        	// Example: on a 1080 by 1920 screen, width is (int)(1080/2.5) = 432 and height is
        	// 1920/6 = 320 by integer division.
        	int cellWidth = (int) (dm.widthPixels/2.5);
        	int cellHeight = dm.heightPixels/6;
        	ViewGroup.LayoutParams layoutParams = imageview.getLayoutParams();
        	layoutParams.width = cellWidth;
        	layoutParams.height = cellHeight;
        	imageview.setLayoutParams(layoutParams);
	       imageview.setImageBitmap(bitmap);
		}	
	}
}
