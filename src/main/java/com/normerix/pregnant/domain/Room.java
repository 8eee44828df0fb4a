/*
 * A lesson fixed at construction; as in Product, imgurl is stored without a getter, leaving id,
 * title and content readable.
 */
package com.normerix.pregnant.domain;

/**
 * One learning-room lesson (category 50 or 43).
 */
public class Room {
	private String id;
	private String title;
	private String imgurl;
	private String content;

	public Room(String id, String title, String imgurl, String content) {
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

	public String getContent() {
		return content;
	}
}
