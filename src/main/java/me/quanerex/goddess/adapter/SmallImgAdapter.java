/*
 * Shows each member's face URL as a round avatar with a default image. It keeps the ImageView
 * itself as the row tag, since that is the only view it updates.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.common.Member;
import me.quanerex.goddess.util.BitmapTools;

/**
 * 附近聚会条目下的成员小头像
 */
public class SmallImgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Member> members;

	public SmallImgAdapter(Context context, ArrayList<Member> members) {
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_small_img, null);
			img = (ImageView) convertView.findViewById(R.id.small_img);
			// The tag is the ImageView directly rather than a holder object; the reuse branch
			// casts it back the same way.
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(members.get(position).getFace(), img,
				BitmapTools.getCyleImgOpt(R.drawable.moren_man, 160));
		return convertView;
	}
}
