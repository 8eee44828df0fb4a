/*
 * Keeps the whole search screen of Search_mum and changes only what it searches: the four baby
 * recipe lists, tagged with the baby recipe type so that ShowDetail opens each one as a baby
 * recipe.
 */
package com.normerix.pregnant.activity;

import com.normerix.pregnant.utils.PublicType;

/**
 * Searches the baby recipes by name: the lists of the four BoBy_* grids. Works as Search_mum.
 */
public class Search_boby extends Search_mum {

	@Override
	protected void initdata() {
		type = PublicType.type_baobaoshipu;
		// Each grid's initdata fills its static arrays before add reads them, and the add order is
		// the order of the results.
		BoBy_SixActivity.initdata();
		add(BoBy_SixActivity.boby_title, BoBy_SixActivity.boby_url, BoBy_SixActivity.boby_img_icon);
		BoBy_SevernActivity.initdata();
		add(BoBy_SevernActivity.boby_title, BoBy_SevernActivity.boby_url, BoBy_SevernActivity.boby_img_icon);
		BoBy_EightActivity.initdata();
		add(BoBy_EightActivity.boby_title, BoBy_EightActivity.boby_url, BoBy_EightActivity.boby_img_icon);
		BoBy_NumberActivity.initdata();
		add(BoBy_NumberActivity.boby_title, BoBy_NumberActivity.boby_url, BoBy_NumberActivity.boby_img_icon);
	}
}
