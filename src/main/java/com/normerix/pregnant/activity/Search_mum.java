/*
 * Builds an in-memory catalogue of recipes from other screens' static arrays, then filters it as
 * the user types. The overridable initdata fills three parallel lists through add. search rebuilds
 * found and the adapter together, so a row position maps back through found to the catalogue index
 * used for url, title and image. The empty search run at start shows every recipe.
 */
package com.normerix.pregnant.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.utils.PublicType;

/**
 * Searches the mama recipes by name: the lists of YunFuActivity and ChanHouActivity. As the user
 * types, the list shows every recipe whose name holds the text; a tap opens it in ShowDetail the
 * way its grid would.
 */
public class Search_mum extends Activity {
	/**
	 * Parallel lists: one index gives a recipe's title, its detail url and its image resource.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<String> urls = new ArrayList<String>();
	private List<Integer> imgs = new ArrayList<Integer>();
	/** Indices into the lists above of the recipes shown now. */
	private List<Integer> found = new ArrayList<Integer>();
	private ArrayAdapter<String> adapter;
	/**
	 * Sent to ShowDetail as "type"; subclasses replace it inside initdata, which runs before any
	 * tap.
	 */
	protected int type = PublicType.type_mamahipu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		((TextView) findViewById(R.id.title)).setText("搜索食谱");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The catalogue is filled before the adapter exists, and the adapter must exist before
		// search("") below, because search clears and refills it.
		initdata();
		adapter = new ArrayAdapter<String>(this, R.layout.search_list_item, R.id.tv_content_title_list);
		ListView list = (ListView) findViewById(R.id.list_result);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the row in the filtered list back to its catalogue index.
				int i = found.get(position);
				Intent itendetail = new Intent(Search_mum.this, ShowDetail.class);
				itendetail.putExtra("url", urls.get(i));
				itendetail.putExtra("title", titles.get(i));
				itendetail.putExtra("img_resouse", imgs.get(i));
				itendetail.putExtra("type", type);
				startActivity(itendetail);
			}
		});
		EditText edit = (EditText) findViewById(R.id.search_edittext);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});
		search("");
	}

	/** Fills the lists from the grids' own arrays. */
	protected void initdata() {
		YunFuActivity.initdata();
		ChanHouActivity.initdata();
		add(YunFuActivity.yun_title, YunFuActivity.yun_url, YunFuActivity.yun_img_icon);
		add(ChanHouActivity.chanhou_title, ChanHouActivity.chanhou_url, ChanHouActivity.chanhou_img_icon);
	}

	/**
	 * The loop length comes from img, so title and url must hold at least as many entries.
	 */
	protected void add(String[] title, String[] url, int[] img) {
		for (int i = 0; i < img.length; i++) {
			titles.add(title[i]);
			urls.add(url[i]);
			imgs.add(img[i]);
		}
	}

	/**
	 * Case-sensitive substring match, and the empty string matches every title. Example: with
	 * titles 红枣粥, 小米粥, 鸡汤, the text 粥 gives found [0, 1] and shows two rows.
	 */
	private void search(String text) {
		found.clear();
		adapter.clear();
		for (int i = 0; i < titles.size(); i++) {
			if (titles.get(i).contains(text)) {
				found.add(i);
				adapter.add(titles.get(i));
			}
		}
	}
}
