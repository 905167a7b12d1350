/*
 * Pages gift groups in a ViewPager, one GridView page per GiftListResponse.Group. All page views
 * are inflated up front in the constructor and kept in views. instantiateItem gives the page at
 * that position a fresh GiftItemPageAdapter and the shared item-click listener, then attaches it;
 * destroyItem detaches the same cached view. The page count is fixed when the adapter is built, so
 * changing mGroups afterwards adds or removes no pages.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.GiftListResponse;

public class GiftPagerAdapter extends PagerAdapter{
	private Context cxt;
	
	/**
	 * Stays zero when mGroups is null, so no pages are inflated and getCount returns 0.
	 */
	private int pages = 0;
	private ArrayList<View> views = new ArrayList<View> ();
	private AdapterView.OnItemClickListener giftOnItemListener;
	private ArrayList<GiftListResponse.Group> mGroups;
	private DisplayImageOptions options;
	public GiftPagerAdapter(Context cxt,ArrayList<GiftListResponse.Group> mGroups
			,AdapterView.OnItemClickListener giftOnItemListener  ) {
		this.cxt = cxt;
		this.mGroups = mGroups;
		this.giftOnItemListener = giftOnItemListener;
		if(mGroups != null){
			pages = mGroups.size();
		}
		createViewList(pages);
		
		options = getDisplayImageOptions(R.drawable.gift_default);
	}
	
	/**
	 * Uses the same drawable while loading and for an empty URI, caching both in memory and on
	 * disc; static, so it needs no adapter instance.
	 */
	public static DisplayImageOptions getDisplayImageOptions(int id) {
		
		 DisplayImageOptions options= new DisplayImageOptions.Builder()
		 		.showStubImage(id)
		 		.showImageForEmptyUri(id)
		 		.cacheInMemory()
		 		.cacheOnDisc()
				.build();
		 
		 return options;
	}
	
	/**
	 * instantiateItem casts each inflated root to GridView, so gift_page_layout must have a
	 * GridView as its root.
	 */
	private void createViewList(int pages){
		LayoutInflater inflater = LayoutInflater.from(this.cxt);
		for(int i = 0 ; i < pages ; i++){
			views.add(inflater.inflate(R.layout.gift_page_layout, null));
		}
	}
	

	@Override
	public int getCount() {
		// Counts the inflated page views, not mGroups.
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the cached view rather than the passed object; they are the same view, because
		// instantiateItem returns the cached one.
		container.removeView(views.get(position));
	}
	@Override
	public int getItemPosition(Object object) {
		// The default PagerAdapter result is POSITION_UNCHANGED, so a data-set change does not
		// rebuild existing pages.
		return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gridView = (GridView)views.get(position);
		gridView.setOnItemClickListener(giftOnItemListener);
		// A new GiftItemPageAdapter is built each time a page is attached, so its grid is rebound
		// from mGroups on every instantiation.
		gridView.setAdapter(new GiftItemPageAdapter(this.cxt,mGroups.get(position).getGroup(),options));
		container.addView(gridView);
            return views.get(position);
	}

}
