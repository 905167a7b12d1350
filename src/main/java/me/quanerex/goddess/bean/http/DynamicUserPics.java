package me.quanerex.goddess.bean.http;

import java.io.Serializable;

/**
 * 用户照片: one photo on the user's page.
 */
public class DynamicUserPics implements Serializable {
	private int img_id;
	private String img_url;
	/**
	 * Above 0 when the photo is pinned.
	 */
	private int order;
	/**
	 * Local only: true for an empty cell that pads a row of photos.
	 */
	public boolean flag;

	public int getImg_id() {
		return img_id;
	}

	public String getImg_url() {
		return img_url;
	}

	/**
	 * Pinned means order > 0, not order == 1.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
