/*
 * Builds each menu row in code: a horizontal LinearLayout with 10dp padding, a 20dp square icon
 * and 15sp text, with its ViewHolder stored as the tag for reuse. When binding, a null or empty
 * icon hides the image. A name that Util.hasImage accepts is resolved as a drawable in this
 * package. Anything else is loaded as a URL.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.javatojs.MenuBean;
import me.quanerex.goddess.util.Util;

/**
 * 网页右上角的下拉菜单：每项一个图标加文字。图标和标题栏按钮一样，
 * 可以是本地图片名，也可以是网络图片地址。
 */
public class MenuAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MenuBean> list;

	public MenuAdapter(Context context, ArrayList<MenuBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			// Converted from dp; for example, density 3.0 gives 30px padding and a 60px icon.
			int padding = (int) (10 * density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(padding, padding, padding, padding);
			holder = new ViewHolder();
			holder.icon = new ImageView(context);
			int size = (int) (20 * density);
			layout.addView(holder.icon, new LinearLayout.LayoutParams(size, size));
			holder.text = new TextView(context);
			holder.text.setPadding(padding, 0, 0, 0);
			holder.text.setTextSize(15);
			layout.addView(holder.text);
			layout.setTag(holder);
			convertView = layout;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MenuBean bean = list.get(position);
		holder.text.setText(bean.text);
		// Visibility is set in both branches on every bind, because a recycled row may come from
		// an item with a different icon state.
		if (bean.icon == null || "".equals(bean.icon)) {
			holder.icon.setVisibility(View.GONE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			if (Util.hasImage(bean.icon)) {
				// getIdentifier returns 0 when no drawable has that name.
				holder.icon.setImageResource(context.getResources().getIdentifier(bean.icon,
						"drawable", context.getPackageName()));
			} else {
				// Network icons load with the image loader's default display options.
				ImageLoader.getInstance().displayImage(bean.icon, holder.icon);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
