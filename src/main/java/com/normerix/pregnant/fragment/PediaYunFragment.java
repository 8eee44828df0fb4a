/*
 * Favourites list for the type_yunyubaike category. Opening an entry starts FavPediaDetailActivity
 * with the title split into name and week parts, plus content, image URL, category and share link.
 */
package com.normerix.pregnant.fragment;

import android.content.Intent;

import com.normerix.pregnant.activity.FavPediaDetailActivity;
import com.normerix.pregnant.domain.DetailBean;
import com.normerix.pregnant.utils.PublicType;

public class PediaYunFragment extends BaseFragment {

	@Override
	protected void initData() {
		dataList = db.getDataFromCollect(PublicType.type_yunyubaike);
	}

	@Override
	protected void goDetail(DetailBean bean) {
		Intent intent = new Intent(getActivity(), FavPediaDetailActivity.class);
		// The title is split at the first '第': "abc第2" gives "abc" and "第2". Without '第', indexOf
		// returns -1 and substring throws.
		int midIndex = bean.getTitle().indexOf("第");
		String title = bean.getTitle().substring(0, midIndex);
		String currentWeek = bean.getTitle().substring(midIndex);
		intent.putExtra("title", title);
		intent.putExtra("currentweek", currentWeek);
		intent.putExtra("content", bean.getContent());
		intent.putExtra("imgurl", bean.getUrl_img());
		intent.putExtra("categoryId", PublicType.type_yunyubaike);
		intent.putExtra("shareContent", bean.getLocal_url());
		startActivity(intent);
	}
}
