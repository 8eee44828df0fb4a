/*
 * getNews hands out the page's own list, not a copy, so items added to it belong to the page.
 */
package com.normerix.pregnant.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of news as the pager shows it; callers add the items to the list it returns.
 */
public class NewsPage {
	private List<News> news = new ArrayList<News>();

	public List<News> getNews() {
		return news;
	}
}
