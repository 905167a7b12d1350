/*
 * Supplies exactly one disabled row, a centered grey TextView built in code, shown in place of a
 * real list when there is nothing to display.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 个人主页没有动态时显示的一行提示
 */
public class DynamicNodataAdapter extends BaseAdapter {
	private Context context;

	public DynamicNodataAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// The single row cannot be clicked or selected.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The text never changes, so a recycled view is returned as it is.
		if (convertView == null) {
			TextView tv = new TextView(context);
			// A 40dp vertical padding converted to pixels; for example, density 2.0 gives 80px.
			int padding = (int) (40 * context.getResources().getDisplayMetrics().density);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setPadding(0, padding, 0, padding);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.parseColor("#999999"));
			tv.setTextSize(15);
			tv.setText("还没有发布动态");
			convertView = tv;
		}
		return convertView;
	}
}
