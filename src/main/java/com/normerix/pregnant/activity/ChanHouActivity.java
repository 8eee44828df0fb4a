/*
 * Shows a grid of fixed entries, each with a picture and a title, and opens a detail screen for
 * the tapped entry. onCreate fills three static parallel arrays through initdata and then binds
 * them to the grid through DemandGridAdapter. The adapter's count comes from the icon array, and
 * the click listener reads the same index from all three arrays, so the arrays must keep equal
 * length and matching order. Pictures are decoded off the UI thread by MyTask, one task per bound
 * cell, and the task then sizes the cell's image from the screen size.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.PublicType;

public class ChanHouActivity extends Activity {

    /**
     * Parallel arrays indexed by grid position: entry i uses chanhou_img_icon[i], chanhou_title[i]
     * and chanhou_url[i]. They are static, so every instance of the activity shares them, and
     * initdata rebuilds them each time onCreate runs.
     */
    static int[] chanhou_img_icon;
    static String[] chanhou_title;
    static String[] chanhou_url;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yunfus_main);
        TextView textview = (TextView)findViewById(R.id.title);
        textview.setText("产后食谱");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title bar's more image is made visible and reused as a search button that opens
        // Search_mum.
        ImageView img_btn = (ImageView) findViewById(R.id.more);
        img_btn.setVisibility(View.VISIBLE);
        img_btn.setImageResource(R.drawable.search_normal);
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent is = new Intent(ChanHouActivity.this, Search_mum.class);
                startActivity(is);
            }

        });
        // initdata must run before the adapter is attached, because getCount and getView read the
        // static arrays as soon as the grid lays out; on a first launch they would otherwise still
        // be null.
        initdata();
        GridView grid_view = (GridView) findViewById(R.id.yunfu_gridview);
        DemandGridAdapter adapter = new DemandGridAdapter();
        grid_view.setAdapter(adapter);
        grid_view.setOnItemClickListener(itemlistener);
    }

    /**
     * Passes the tapped entry's asset URL, title and drawable id to ShowDetail, together with
     * PublicType.type_mamahipu as the type. The position indexes all three arrays, so it is valid
     * only while they have equal length (22 each).
     */
    private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent itendetail = new Intent(ChanHouActivity.this, ShowDetail.class);
            itendetail.putExtra("url", chanhou_url[position]);
            itendetail.putExtra("title", chanhou_title[position]);
            itendetail.putExtra("img_resouse", chanhou_img_icon[position]);
            itendetail.putExtra("type", PublicType.type_mamahipu);
            startActivity(itendetail);
        }
    };

    /**
     * Fills the three arrays with 22 entries each, in matching order. Entry 0 pairs the first
     * drawable and the first title with pregnantCookDetail32.html, and entry 21 pairs the last of
     * each with pregnantCookDetail53.html. Adding or removing an entry means editing all three
     * arrays at the same index.
     */
    static void initdata() {
        chanhou_img_icon = new int[]{
                R.drawable.suizhengdoufu, R.drawable.nailuodantang, R.drawable.huangshiguiyuantongziji,
                R.drawable.sanxianliangtang, R.drawable.muguaxianyutang, R.drawable.chidoujiyutang,
                R.drawable.yujigeng, R.drawable.mizhengpaigu, R.drawable.fanqieniunan,
                R.drawable.huanghuacaichayaohuatwo, R.drawable.yangroucaishutang, R.drawable.naiyouliyu,
                R.drawable.hejiahuan, R.drawable.jiantixianaitang, R.drawable.yujigeng,
                R.drawable.butietang, R.drawable.nimengchamian, R.drawable.jianchazhugan,
                R.drawable.jilidoufu, R.drawable.wucaiyurou, R.drawable.sanwenyusanmingzhi,
                R.drawable.sanwenyugudoufutang
        };

        chanhou_title = new String[]{"碎蒸豆腐", "奶酪蛋汤", "黄芪桂圆童子鸡", "三鲜靓汤",
                "木瓜鲜鱼汤", "赤豆鲫鱼汤", "鱼茸羹", "米蒸排骨", "番茄牛腩",
                "黄花菜炒腰花", "羊肉菜蔬汤", "奶油鲤鱼", "合家欢", "健体下奶汤", "鱼茸羹",
                "补铁汤", "柠檬炒面", "煎炒猪肝", "鸡粒豆腐",
                "五彩鱼肉", "三文鱼三明治", "三文鱼骨豆腐汤"};

        chanhou_url = new String[]{
                "file:///android_asset/baike/pregnantCookDetail32.html", "file:///android_asset/baike/pregnantCookDetail33.html",
                "file:///android_asset/baike/pregnantCookDetail34.html", "file:///android_asset/baike/pregnantCookDetail35.html",
                "file:///android_asset/baike/pregnantCookDetail36.html", "file:///android_asset/baike/pregnantCookDetail37.html",
                "file:///android_asset/baike/pregnantCookDetail38.html", "file:///android_asset/baike/pregnantCookDetail39.html",
                "file:///android_asset/baike/pregnantCookDetail40.html", "file:///android_asset/baike/pregnantCookDetail41.html",
                "file:///android_asset/baike/pregnantCookDetail42.html", "file:///android_asset/baike/pregnantCookDetail43.html",
                "file:///android_asset/baike/pregnantCookDetail44.html", "file:///android_asset/baike/pregnantCookDetail45.html",
                "file:///android_asset/baike/pregnantCookDetail46.html", "file:///android_asset/baike/pregnantCookDetail47.html",
                "file:///android_asset/baike/pregnantCookDetail48.html", "file:///android_asset/baike/pregnantCookDetail49.html",
                "file:///android_asset/baike/pregnantCookDetail50.html", "file:///android_asset/baike/pregnantCookDetail51.html",
                "file:///android_asset/baike/pregnantCookDetail52.html", "file:///android_asset/baike/pregnantCookDetail53.html"

        };
    }

    /**
     * Grid adapter over the static arrays; getItem and getItemId both return the position itself,
     * because the arrays hold all the data and the click listener reads them by position.
     */
    public class DemandGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chanhou_img_icon.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater mInflater = LayoutInflater.from(ChanHouActivity.this);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.gridview_list, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_gridview_list);
                holder.bgImg = (ImageView) convertView.findViewById(R.id.iv_gridview_list);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(chanhou_title[position]);
            new MyTask().execute(position, holder.bgImg);
            return convertView;
        }


    }

    /**
     * Decodes one entry's drawable in the background and applies it on the UI thread. The fields
     * carry the position, image view and bitmap from doInBackground to onPostExecute, so each
     * instance serves a single execute call.
     */
    private class MyTask extends AsyncTask<Object, Void, Void> {
        private int position;
        private Bitmap bitmap;
        private ImageView imageview;

        @Override
        protected Void doInBackground(Object... params) {
            position = (Integer) params[0];
            imageview = (ImageView) params[1];
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 halves both dimensions, so an 800x600 drawable decodes to 400x300, a
            // quarter of the pixels.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeResource(ChanHouActivity.this.getResources(), chanhou_img_icon[position], options);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The cell size comes from the screen, not from the bitmap: on a 1080x1920 display the
            // width is (int)(1080 / 2.5) = 432 and the height is 1920 / 6 = 320 pixels.
            int cellWidth = (int) (dm.widthPixels / 2.5);
            int cellHeight = (dm.heightPixels / 6);
            ViewGroup.LayoutParams layoutParams = imageview.getLayoutParams();
            layoutParams.width = cellWidth;
            layoutParams.height = cellHeight;
            imageview.setLayoutParams(layoutParams);
            imageview.setImageBitmap(bitmap);
        }
    }

    public class ViewHolder {
        public TextView name;
        public ImageView bgImg;
    }
}
