/*
 * Pages a set of user pictures through a ViewPager, one grid page per inner list of the outer
 * list. The constructor inflates one page layout per inner list up front and keeps them by
 * position. instantiateItem binds that page's grid to a GalleryAdapter over its picture list and
 * to the shared click listener, then adds it to the pager; destroyItem removes the stored view.
 */
package me.quanerex.goddess.adapter;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.DynamicUserPics;
import me.quanerex.goddess.view.pull.MyGridView;

/**
 * 用户图片分页适配器
 */
@SuppressLint("InflateParams") public class UserfaceAdapter extends PagerAdapter {
	private ArrayList<ArrayList<DynamicUserPics>> emotionLists;
	private AdapterView.OnItemClickListener listener;
	private LayoutInflater inflater;
	/**
	 * One inflated page per position, created once in the constructor and reused each time the
	 * pager instantiates that page again.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private BaseActivity cxt;
	/**
	 * Passed unchanged to every page's GalleryAdapter.
	 */
	private boolean flag;
	public UserfaceAdapter(ArrayList<ArrayList<DynamicUserPics>> emotionLists,BaseActivity cxt,
			AdapterView.OnItemClickListener listener,boolean flag) {
		super();
		this.emotionLists = emotionLists;
		inflater = LayoutInflater.from(cxt);
		this.cxt = cxt;
		this.listener = listener;
		this.flag = flag;
		createView(emotionLists.size());
	}

	/**
	 * 创建view集合
	 */
	private void createView(int size) {
		for (int i = 0; i < size; i++) {
			views.add(inflater.inflate(R.layout.item_userface_gridview, null));
		}
	}

	@Override
	public int getCount() {
		return emotionLists != null ? emotionLists.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison, relying on instantiateItem returning the same object stored in
		// views.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		// Any failure while binding is printed and swallowed, and the stored view is still
		// returned to the pager.
		try {
			MyGridView gridView = (MyGridView) views.get(arg1).findViewById(
					R.id.userface);
			gridView.setOnItemClickListener(listener);
			gridView.setAdapter(new GalleryAdapter(cxt,flag,emotionLists
					.get(arg1)));
			((ViewPager) arg0).addView(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return views.get(arg1);
	}

	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(views.get(arg1));
	}
}
