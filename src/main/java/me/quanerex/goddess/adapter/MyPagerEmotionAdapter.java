/*
 * Pages emoji grids, one GridView page for each inner list of emotionLists, with all page views
 * inflated in the constructor. When a page is attached, instantiateItem gives its GridView a
 * SimpleAdapter and the shared click listener. The SimpleAdapter binds each map's "emotion_face"
 * value into R.id.emotion_face of emotion_grid. destroyItem detaches the same cached view, so
 * pages are reused as the user scrolls.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.R;

public class MyPagerEmotionAdapter extends PagerAdapter {
	private ArrayList<View> views = new ArrayList<View>();
	private ArrayList<ArrayList<HashMap<String, Object>>> emotionLists;
	private LayoutInflater inflater;
	private Context cxt;
	private AdapterView.OnItemClickListener listener;

	/**
	 * emotionLists must not be null here, because its size sets how many page views are built.
	 */
	public MyPagerEmotionAdapter(ArrayList<ArrayList<HashMap<String, Object>>> emotionLists, Context cxt,
			AdapterView.OnItemClickListener listener) {
		this.emotionLists = emotionLists;
		inflater = LayoutInflater.from(cxt);
		this.cxt = cxt;
		this.listener = listener;
		createViewList(emotionLists.size(), inflater);
	}

	private void createViewList(int pages, LayoutInflater inflater) {
		for (int i = 0; i < pages; i++) {
			View view = inflater.inflate(R.layout.player_emotion_grid, null);
			views.add(view);
		}
	}

	@Override
	public int getCount() {
		// Counts the lists, not the views; the two match unless emotionLists changes after
		// construction.
		return emotionLists != null ? emotionLists.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Any exception is printed and swallowed, for example a page root that is not a GridView,
		// or a view that already has a parent; the cached view is still returned.
		try {
			GridView gridView = (GridView) views.get(position);
			gridView.setOnItemClickListener(listener);
			// Each page gets a new SimpleAdapter over that page's list, so the grid is rebound
			// every time the page is attached.
			SimpleAdapter simpleAdapter = new SimpleAdapter(cxt, emotionLists.get(position), R.layout.emotion_grid,
					new String[] { "emotion_face" }, new int[] { R.id.emotion_face });
			gridView.setAdapter(simpleAdapter);
			((ViewPager) container).addView(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return views.get(position);
	}

	/**
	 * Removes the cached view for this position, which is the object instantiateItem returned.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}
}
