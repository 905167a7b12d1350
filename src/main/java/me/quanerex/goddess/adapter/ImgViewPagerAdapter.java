/*
 * Pages a list of views supplied by the caller in a ViewPager. Each view must contain content_img
 * and carry its image URL as a String tag. When a page is instantiated, that URL is loaded into
 * the image through Universal Image Loader. It uses the older View-based PagerAdapter callbacks
 * and casts the container to ViewPager. Nothing is saved or restored as state.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.quanerex.goddess.R;

public class ImgViewPagerAdapter extends PagerAdapter {

	// 界面列表
	private List<View> mSubViews;
	private Context mContext;
	private DisplayImageOptions imgOptions;

	public ImgViewPagerAdapter(Context context, List<View> subViews) {
		mContext = context;
		mSubViews = subViews;

		imgOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.head_default).cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mSubViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return mSubViews.size();
	}

	/**
	 * Inserting at index 0 puts the page first among the container's children; the page is
	 * attached before its image starts loading.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mSubViews.get(position), 0);

		View view = mSubViews.get(position);
		ImageView curImageView = (ImageView) view.findViewById(R.id.content_img);
		// 图片地址保存在页面视图的tag中
		String PicUrl = (String) view.getTag();
		ImageLoader.getInstance().displayImage(PicUrl, curImageView);

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no state, which matches the empty restoreState.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
