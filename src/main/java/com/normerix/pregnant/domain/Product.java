/*
 * Immutable record fixed by its constructor; imgurl is stored but has no getter, so only id, title
 * and content can be read.
 */
package com.normerix.pregnant.domain;

/**
 * One product article (category 47).
 */
public class Product {
	private String id;
	private String title;
	private String imgurl;
	private String content;

	public Product(String id, String title, String imgurl, String content) {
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
