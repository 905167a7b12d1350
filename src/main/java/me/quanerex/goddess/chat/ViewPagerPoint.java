/*
 * Draws a centred horizontal row of dot images that marks which page of a pager is shown. Either
 * init method rebuilds the row with one ImageView per page, the first drawn selected, and stores
 * the two drawables that setPointSelected later swaps between, so init must run before
 * setPointSelected. oldIndex carries the selected position between calls.
 */
package me.quanerex.goddess.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.quanerex.goddess.R;

public class ViewPagerPoint extends LinearLayout {

	public ViewPagerPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	private Context context;
	private int homepage_point_nomal;
	private int homepage_point_select;
	private int oldIndex;

	public void init(int size) {
		removeAllViews();
		for (int i = 0; i < size; i++) {
			LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ImageView btn = new ImageView(context);
			// Every dot but the first gets the point_gap left margin, so three dots have two gaps
			// and the row has no leading space.
			if (i != 0) {
				btnParams.leftMargin = getResources().getDimensionPixelSize(
						R.dimen.point_gap);
			}
			btn.setLayoutParams(btnParams);
			homepage_point_select = R.drawable.homepage_point_select;
			homepage_point_nomal = R.drawable.homepage_point;
			btn.setImageResource(i == 0 ? homepage_point_select : homepage_point_nomal);
			oldIndex = 0;
			addView(btn);
		}
	}
	
	public void init(int size, int selectid,int normarlid) {
		removeAllViews();
		homepage_point_nomal = normarlid;
		homepage_point_select = selectid;
		for (int i = 0; i < size; i++) {
			LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ImageView btn = new ImageView(context);
			if (i != 0) {
				btnParams.leftMargin = getResources().getDimensionPixelSize(
						R.dimen.point_gap);
			}
			btn.setLayoutParams(btnParams);
			btn.setImageResource(i == 0 ? selectid : normarlid);
			oldIndex = 0;
			addView(btn);
		}
	}

	/**
	 * Moves the selection: an index beyond the children gives a null child and nothing changes;
	 * otherwise the new dot turns selected, the previous one normal, and oldIndex follows.
	 */
	public void setPointSelected(int index) {
		ImageView curImage = (ImageView) getChildAt(index);
		if (curImage != null) {
			curImage.setImageResource(homepage_point_select);
			ImageView oldImage = (ImageView) getChildAt(oldIndex);
			oldImage.setImageResource(homepage_point_nomal);
			oldIndex = index;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
