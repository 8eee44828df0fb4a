/*
 * Grid of saved images in the type_mengtujijin category, following the same pattern as the list
 * fragments. It registers with its FavoriteActivity host in onCreate so the host's edit toggle
 * flips isEdit. The grid reloads from the database on each resume. In edit mode each cell shows a
 * delete icon and a tap removes the image; otherwise a tap opens ImageShower. Cell size is worked
 * out once in onCreate as half the screen width less a margin, at a 3:4 width-to-height ratio.
 */
package com.normerix.pregnant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.activity.FavoriteActivity;
import com.normerix.pregnant.activity.ImageShower;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.utils.DBOperate;
import com.normerix.pregnant.utils.DataUtils;
import com.normerix.pregnant.utils.PublicType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MengFragment extends Fragment implements FavoriteActivity.EditListener,
		AdapterView.OnItemClickListener {

	private boolean isEdit;// 是否是编辑模式
	/**
	 * Replaced whole on resume and after each delete. The adapter reads this field on every call.
	 */
	List<DetailBean> dataList = new ArrayList<DetailBean>();
	MengAdapter adapter = new MengAdapter();
	private DBOperate db;
	private int width;

	/**
	 * The host must already be a FavoriteActivity here, or the cast throws ClassCastException.
	 */
	public void onCreate(Bundle savedInstanceState) {
		FavoriteActivity activity = (FavoriteActivity)getActivity();
		activity.setOnEditListener(this);
		db = new DBOperate(getActivity());
		int screenWidth = DataUtils.getScreenWidth(getActivity());
		// Screen width minus DataUtils.dip2px(10), halved. For example, a width of 1080 and a
		// margin of 30 give (1080 - 30) / 2 = 525.
		width = (screenWidth - DataUtils.dip2px(getActivity(), 10)) / 2;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fav_meng, null);
		GridView gridView = (GridView) view.findViewById(R.id.fav_meng_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		return view;
	}

	private class MengAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetailBean bean = dataList.get(position);
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fav_meng_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.fav_meng_item_img);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.fav_meng_item_delete);
				// Sizing is done only when a cell is first inflated. Recycled cells keep it,
				// because width does not change after onCreate.
				ViewGroup.LayoutParams params = holder.img.getLayoutParams();
				params.width = width;
				// Integer math: a width of 525 gives a height of 525 * 4 / 3 = 700.
				params.height = width * 4 / 3;
				holder.img.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (isEdit) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so cells don't change layout
				// when edit mode toggles.
				holder.delete.setVisibility(View.INVISIBLE);
			}
			// Set on every bind, so a recycled cell shows the image for its new position.
			ImageLoader.getInstance().displayImage(bean.getUrl_img(),
					holder.img);// 小图
			return convertView;
		}
	}

	static class Holder {
		ImageView img;
		ImageView delete;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
	}

	@Override
	public void onResume() {
		// Reloads on every resume, so images saved or removed elsewhere show when the screen
		// returns.
		dataList = db.getDataFromCollect(PublicType.type_mengtujijin);
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onEditListener(boolean isEdit) {
		this.isEdit = isEdit;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DetailBean bean = dataList.get(position);
		if (isEdit) {
			// The image is deleted by category and image URL. The grid is then rebuilt from the
			// database rather than edited in place.
			db.deleteCollectByImage(bean.getLeibie(), bean.getUrl_img());
			dataList = db.getDataFromCollect(PublicType.type_mengtujijin);
			adapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(getActivity(), ImageShower.class);
			intent.putExtra("imgurl", bean.getUrl_img());
			startActivity(intent);
		}
	}
}
