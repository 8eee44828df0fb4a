/*
 * Favourites list for the type_mamahipu category. Opening an entry starts ShowDetail with the
 * local URL, title, image resource and a share link built from the URL's file name.
 */
package com.normerix.pregnant.fragment;

import android.content.Intent;

import com.normerix.pregnant.activity.ShowDetail;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.utils.Constants;
import com.normerix.pregnant.utils.PublicType;

public class MamaFoodFragment extends BaseFragment {

	@Override
	protected void initData() {
		dataList = db.getDataFromCollect(PublicType.type_mamahipu);
	}

	@Override
	protected void goDetail(DetailBean bean) {
		Intent intent = new Intent(getActivity(), ShowDetail.class);
		String loadUrl = bean.getLocal_url();
		intent.putExtra("url", loadUrl);
		intent.putExtra("title", bean.getTitle());
		intent.putExtra("img_resouse", bean.getResouse_img());
		// The local URL must contain '/'. The substring keeps the slash, so ".../b.html" gives
		// "/b.html" and the link BASEURL + "/baike//b.html?share".
		int index = loadUrl.lastIndexOf("/");
		String filename = loadUrl.substring(index);
		String shareContent = Constants.BASEURL + "/baike/" + filename + "?share";
		intent.putExtra("shareContent", shareContent);
		intent.putExtra("type", PublicType.type_mamahipu);
		startActivity(intent);
	}

}
