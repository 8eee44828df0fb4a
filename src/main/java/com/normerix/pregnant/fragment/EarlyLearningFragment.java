/*
 * Favourites list for the type_zaojiaoketang category. Opening an entry starts FavRoomDetail with
 * a fixed screen title, the entry's title and content, its local URL as share content, the
 * category, and its getName_img value as "id".
 */
package com.normerix.pregnant.fragment;

import android.content.Intent;

import com.normerix.pregnant.activity.FavRoomDetail;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.utils.PublicType;

public class EarlyLearningFragment extends BaseFragment {

	@Override
	protected void initData() {
		dataList = db.getDataFromCollect(PublicType.type_zaojiaoketang);
	}

	@Override
	protected void goDetail(DetailBean bean) {
		Intent intent = new Intent(getActivity(), FavRoomDetail.class);
		intent.putExtra("title", "早教课堂");
		intent.putExtra("class_title", bean.getTitle());
		intent.putExtra("content", bean.getContent());
		intent.putExtra("shareContent", bean.getLocal_url());
		intent.putExtra("leibie", PublicType.type_zaojiaoketang);
		intent.putExtra("id", bean.getName_img());
		startActivity(intent);
	}

}
