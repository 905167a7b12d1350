package me.quanerex.goddess.javatojs;

import java.util.ArrayList;

/**
 * Request from the page to show pictures (HELP_SHOW_IMG): the urls with their titles, the one to
 * open first (page), and paging values for loading more through fn.
 */
public class ShowImgBean {
	private ArrayList<String> img;
	/**
	 * Titles pair with img by index; nothing here checks that both lists have the same length.
	 */
	private ArrayList<String> title;
	/**
	 * Index into img of the picture shown first; it is not range-checked here.
	 */
	private int page;
	private int count;
	private int has_more;
	private String fn;

	public ArrayList<String> getImg() {
		return img;
	}

	public void setImg(ArrayList<String> img) {
		this.img = img;
	}

	public ArrayList<String> getTitle() {
		return title;
	}

	public void setTitle(ArrayList<String> title) {
		this.title = title;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setHas_more(int has_more) {
		this.has_more = has_more;
	}

	public void setFn(String fn) {
		this.fn = fn;
	}
}
