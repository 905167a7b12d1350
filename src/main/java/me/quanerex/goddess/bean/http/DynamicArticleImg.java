package me.quanerex.goddess.bean.http;

import java.io.Serializable;

/**
 * 动态图片: one picture of a dynamic, with its size in pixels.
 */
public class DynamicArticleImg implements Serializable {
	private String img_url;
	private int img_w;
	private int img_h;

	public String getImg_url() {
		return img_url;
	}

	/**
	 * Width and height give the aspect ratio before the image loads; 600x400 is 1.5. Both are 0 if
	 * the keys are missing, so guard the division.
	 */
	public int getImg_w() {
		return img_w;
	}

	public int getImg_h() {
		return img_h;
	}
}
