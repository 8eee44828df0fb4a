/*
 * Immutable record: the constructor fixes all four strings and they are only read afterwards, so
 * changing an article means building a new News.
 */
package com.normerix.pregnant.domain;

/**
 * One news article; NewsPage groups them five to a page.
 */
public class News {
	private String id;
	private String title;
	private String imgurl;
	private String content;

	public News(String id, String title, String imgurl, String content) {
		this.id = id;
		this.title = title;
		this.imgurl = imgurl;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getContent() {
		return content;
	}
}
