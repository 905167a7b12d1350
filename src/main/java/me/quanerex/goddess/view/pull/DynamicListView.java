/*
 * A ListView that takes the height of all its rows when measured, so a scrolling parent scrolls it
 * as one block.
 */
package me.quanerex.goddess.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 动态条目里的评论列表：放在外层列表里，高度撑开到显示全部评论，自己不再滚动
 */
public class DynamicListView extends ListView {

	public DynamicListView(Context context) {
		super(context);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加一个足够大的高度，ListView 就按全部条目的高度量出自己
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The width spec passes through unchanged. Integer.MAX_VALUE >> 2 fits within the 30 bits
		// that MeasureSpec keeps for a size, because its top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
