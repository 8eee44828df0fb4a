/*
 * Favourites list for the type_yunyuxinwen category. Opening an entry starts FavNewsDetail with
 * its title, image URL, content, and local URL as share content.
 */
package com.normerix.pregnant.fragment;

import android.content.Intent;

import com.normerix.pregnant.activity.FavNewsDetail;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.utils.PublicType;

public class NewsFragment extends BaseFragment {

	@Override
	protected void initData() {
		dataList = db.getDataFromCollect(PublicType.type_yunyuxinwen);
	}

	@Override
	protected void goDetail(DetailBean bean) {
		Intent intent = new Intent(getActivity(), FavNewsDetail.class);
		intent.putExtra("news_title", bean.getTitle());
		intent.putExtra("imgurl", bean.getUrl_img());
		intent.putExtra("content", bean.getContent());
		intent.putExtra("shareContent", bean.getLocal_url());
		startActivity(intent);
	}

}
