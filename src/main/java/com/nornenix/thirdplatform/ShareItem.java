/*
 * Holds one share cell's label and icon resource id; imageRes stays 0 until it is set.
 */
package com.nornenix.thirdplatform;

public class ShareItem {
	private String name;
	private int imageRes;
	public int getImageRes() {
		return imageRes;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}
}
