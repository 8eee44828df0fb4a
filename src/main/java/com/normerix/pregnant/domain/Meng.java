/*
 * Mutable holder with every field kept as a string, even the count, so callers must convert it
 * themselves; id and imageName have setters only.
 */
package com.normerix.pregnant.domain;

/**
 * One shared picture (category 52): its image URL and like count.
 */
public class Meng {
	private String id;
	private String path;
	private String imageName;
	private String jackNum;

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getJackNum() {
		return jackNum;
	}

	public void setJackNum(String jackNum) {
		this.jackNum = jackNum;
	}
}
