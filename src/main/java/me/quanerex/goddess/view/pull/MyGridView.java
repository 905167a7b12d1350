/*
 * A GridView that takes the height of all its rows when measured, so a scrolling parent scrolls it
 * as one block.
 */
package me.quanerex.goddess.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在可滚动的父控件里的 GridView：高度撑开到显示全部内容，自己不再滚动
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加一个足够大的高度，GridView 就按全部行的高度量出自己
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The width spec is kept as given. Integer.MAX_VALUE >> 2 stays within the 30 size bits of
		// a MeasureSpec, leaving the top two bits for the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
