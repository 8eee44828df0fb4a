/*
 * Mutable holder whose fields mirror one saved favourite, each read and written through its own
 * getter and setter, with id write-only. It keeps a numeric image reference next to string fields
 * for a local address, text, a remote image URL and an image name.
 */
package com.normerix.pregnant.domain;

/**
 * One row of the favourites table collectll, as DBOperate reads it.
 */
public class DetailBean {
	private int id;
	private int leibie;
	private String title;
	private int resouse_img;
	private String local_url;
	private String content;
	private String url_img;
	private String name_img;

	public void setId(int id) {
		this.id = id;
	}

	public int getLeibie() {
		return leibie;
	}

	public void setLeibie(int leibie) {
		this.leibie = leibie;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getResouse_img() {
		return resouse_img;
	}

	public void setResouse_img(int resouse_img) {
		this.resouse_img = resouse_img;
	}

	public String getLocal_url() {
		return local_url;
	}

	public void setLocal_url(String local_url) {
		this.local_url = local_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl_img() {
		return url_img;
	}

	public void setUrl_img(String url_img) {
		this.url_img = url_img;
	}

	public String getName_img() {
		return name_img;
	}

	public void setName_img(String name_img) {
		this.name_img = name_img;
	}
}
