/*
 * Favourites list for the type_chanpinzhuanqu category. Opening an entry starts FavProduct with
 * its title, content, and local URL as share content.
 */
package com.normerix.pregnant.fragment;

import android.content.Intent;

import com.normerix.pregnant.activity.FavProduct;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.utils.PublicType;

public class ProductFragment extends BaseFragment {

	@Override
	protected void initData() {
		dataList = db.getDataFromCollect(PublicType.type_chanpinzhuanqu);
	}

	@Override
	protected void goDetail(DetailBean bean) {
		String title = bean.getTitle();
		String content = bean.getContent();
		Intent intent = new Intent(getActivity(), FavProduct.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("shareContent", bean.getLocal_url());
		startActivity(intent);
	}

}
