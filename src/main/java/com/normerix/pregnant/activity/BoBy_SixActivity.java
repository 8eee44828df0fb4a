/*
 * Shows a grid of five baby recipes, each with a title and a picture, and opens a detail screen
 * for the tapped one. initdata fills three static parallel arrays (icons, titles, asset page
 * paths). The adapter, the background image task and the click listener all read them by the same
 * position, so the arrays must be filled before the grid gets its adapter. Each bind in getView
 * starts a MyTask that decodes the picture off the UI thread and then sizes and fills that cell's
 * image view. A search button in the title bar opens a separate search screen.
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

public class BoBy_SixActivity extends Activity {
    /**
     * The three arrays are parallel: entry i of each describes the same recipe, so they must keep
     * the same length and order. getCount reads only the icon array's length.
     */
    static int[] boby_img_icon;
    static String[] boby_title;
    static String[] boby_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yunfus_main);
        ((TextView) findViewById(R.id.title)).setText("宝宝食谱");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoBy_SixActivity.this.finish();
            }
        });
        ImageView img_btn = (ImageView) findViewById(R.id.more);
        img_btn.setVisibility(View.VISIBLE);
        img_btn.setImageResource(R.drawable.search_normal);
        img_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent is = new Intent(BoBy_SixActivity.this, Search_boby.class);
                startActivity(is);

            }
        });
        // Must run before the adapter is set, because getCount and getView read the static arrays.
        initdata();

        GridView grid_view = (GridView) findViewById(R.id.yunfu_gridview);
        DemandGridAdapter adapter = new DemandGridAdapter();

        grid_view.setAdapter(adapter);
        grid_view.setOnItemClickListener(itemlistener);

    }

    /**
     * Rebuilds the arrays on every call. Being static, they are shared by every instance of this
     * screen.
     */
    static void initdata() {
        boby_img_icon = new int[] { R.drawable.doufudangeng,
                R.drawable.hetaorenzhimageng, R.drawable.yenaimiguayin,
                R.drawable.xiangjiaoruluohu, R.drawable.guoshuofensuannaigeng };
        boby_title = new String[] { "豆腐蛋羹", "核桃仁芝麻羹", "椰奶蜜瓜饮", "香蕉乳酪糊",
                "果蔬藕粉酸奶羹" };
        boby_url = new String[] {
                "file:///android_asset/baike/babyCookDetail1.html",
                "file:///android_asset/baike/babyCookDetail2.html",
                "file:///android_asset/baike/babyCookDetail3.html",
                "file:///android_asset/baike/babyCookDetail4.html",
                "file:///android_asset/baike/babyCookDetail5.html", };
    }
  //传递指定的值到AsyncTask中
    private class MyTask extends AsyncTask<Object, Void, Void> {

        /**
         * Filled in doInBackground and read later in onPostExecute, so one task instance carries
         * its position, view and bitmap across both steps.
         */
        private int position;
        private Bitmap bitmap;
        private ImageView imageview;

        @Override
        protected Void doInBackground(Object... params) {

            // Params arrive untyped. Index 0 must be the Integer position and index 1 the target
            // ImageView, matching the execute call in getView.
            this.position = (Integer) params[0];
            this.imageview = (ImageView) params[1];

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes at half width and half height, a quarter of the pixels,
            // to keep memory use down.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeResource(getResources(),
                    boby_img_icon[position], options);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Each cell is two fifths of the screen width and one sixth of its height. For
            // example, a 1080x1920 screen gives 1080/2.5 = 432 by 1920/6 = 320 pixels.
            int cellWidth = (int)(dm.widthPixels/2.5);
            int cellHeight = dm.heightPixels/6;
            
            // Runs on the UI thread, so it may touch the view. It reuses the view's existing
            // layout params object and overwrites both sizes.
            ViewGroup.LayoutParams layoutParams = imageview.getLayoutParams();
            layoutParams.width = cellWidth;
            layoutParams.height = cellHeight;
            imageview.setLayoutParams(layoutParams);
            imageview.setImageBitmap(bitmap);
        }
    }

    /**
     * Caches the two child views of a grid cell so a recycled cell does not need findViewById
     * again.
     */
    public class ViewHolder {
        public TextView name;
        public ImageView bgImg;

    }

    public class DemandGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return boby_img_icon.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a recipe object. Callers look up the arrays
            // with it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater mInflater = LayoutInflater.from(BoBy_SixActivity.this);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.gridview_list, null);
                holder.name = (TextView) convertView
                        .findViewById(R.id.tv_gridview_list);
                holder.bgImg = (ImageView) convertView
                        .findViewById(R.id.iv_gridview_list);
                // The tag carries the holder, so the else branch can recover it when the grid
                // hands back a recycled view.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(boby_title[position]);

            // A new task starts on every bind, recycled cells included, so a picture is decoded
            // again each time its cell is shown.
            new MyTask().execute(position, holder.bgImg);

            return convertView;
        }

    }

    private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent itendetail = new Intent(BoBy_SixActivity.this,ShowDetail.class);
            // The detail screen receives the page path, title, icon resource and a type constant
            // under these string keys. The receiving screen must read the same keys.
            itendetail.putExtra("url", boby_url[position]);
            itendetail.putExtra("title", boby_title[position]);
            itendetail.putExtra("img_resouse", boby_img_icon[position]);
            itendetail.putExtra("type", PublicType.type_baobaoshipu);
            startActivity(itendetail);
        }
    };
}
