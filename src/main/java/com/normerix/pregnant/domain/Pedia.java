/*
 * Mutable holder for one entry's week, image URL and text; week can be set but is not read back
 * here.
 */
package com.normerix.pregnant.domain;

/**
 * One encyclopedia entry (a week of one topic) read from the pregnant table.
 */
public class Pedia {
	private int week;
	private String imgUrl;
	private String content;

	public void setWeek(int week) {
		this.week = week;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
