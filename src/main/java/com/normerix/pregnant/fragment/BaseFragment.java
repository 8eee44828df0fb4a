/*
 * Shared list screen for one category of saved favourites. Subclasses supply initData, which
 * replaces dataList from the database, and goDetail, which opens an entry. The fragment registers
 * as edit listener with its FavoriteActivity host, so the host's edit toggle flips isEdit and
 * redraws each row with a delete icon instead of an arrow. A row tap then either deletes the entry
 * and reloads the list, or calls goDetail. onCreate must run first, since onCreateView, onResume
 * and the click handler use the adapter and db it builds.
 */
package com.normerix.pregnant.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normerix.pregnant.R;
import com.normerix.pregnant.activity.FavoriteActivity;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.utils.DBOperate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements
		FavoriteActivity.EditListener, AdapterView.OnItemClickListener {

	private boolean isEdit;// 是否是编辑模式
	private FavAdapter adapter;
	/**
	 * Replaced whole by initData. The adapter reads this field on every call, so it sees the new
	 * list after notifyDataSetChanged.
	 */
	protected List<DetailBean> dataList = new ArrayList<DetailBean>();
	protected DBOperate db;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The host must be a FavoriteActivity, or this cast throws ClassCastException.
		FavoriteActivity activity = (FavoriteActivity) getActivity();
		activity.setOnEditListener(this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		adapter = new FavAdapter();
		db = new DBOperate(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fav_pedia, null);
		ListView listView = (ListView) view.findViewById(R.id.fav_pedia_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
	}

	@Override
	public void onResume() {
		// Reloads on every resume, so entries added or removed while another screen was open show
		// up when this one returns.
		System.out.println("Base onResume...");
		initData();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private class FavAdapter extends BaseAdapter {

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
			// Ids are row positions, so they shift when an earlier row is deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetailBean bean = dataList.get(position);
			Holder holder = null;
			// Rows are recycled. Only when no view is passed in is one inflated and its children
			// cached in a Holder; otherwise the Holder comes from the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fav_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.fav_item_img);// 缩略图
				holder.right = (ImageView) convertView
						.findViewById(R.id.fav_item_right);// 右侧图片，编辑时是删除，非编辑时是箭头
				holder.title = (TextView) convertView
						.findViewById(R.id.fav_item_title);// 标题
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.title.setText(bean.getTitle());// 标题
			// A recycled row may have had its thumbnail hidden, so the image branch must set
			// VISIBLE again.
			if (TextUtils.isEmpty(bean.getUrl_img())) {
				holder.img.setVisibility(View.GONE);
			} else {
				holder.img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(bean.getUrl_img(),
						holder.img);// 图标
			}
			if (isEdit) {
				holder.right.setImageResource(R.drawable.delete);
			} else {
				holder.right.setImageResource(R.drawable.fav_item_arrow_pressed);// 如果是非编辑模式，右侧为箭头，点击是进入详情；如果是编辑模式则图片为删除，点击是取消收藏
			}
			return convertView;
		}
	}

	@Override
	public void onEditListener(boolean isEdit) {
		// Only redraws without reloading, since the right-hand icon is the only part of a row that
		// depends on edit mode.
		this.isEdit = isEdit;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DetailBean bean = dataList.get(position);
		if (isEdit) {
			// The entry is deleted by its category and title, and the list is then reloaded from
			// the database rather than edited in place.
			db.deleteCollect(bean.getLeibie(), bean.getTitle());
			this.initData();
			adapter.notifyDataSetChanged();
		} else {
			goDetail(bean);
		}
	}

	static class Holder {
		ImageView img;// 图片
		TextView title;// 标题
		ImageView right;// 图片右边图片
	}

	/**
	 * Must replace dataList with the current entries of the subclass's category. It is called on
	 * every resume and after each delete.
	 */
	protected abstract void initData();

	/**
	 * Called with the tapped entry when a row is tapped outside edit mode.
	 */
	protected abstract void goDetail(DetailBean bean);
}
