/*
 * Lists users who can be invited into a group, each row built from item_addgroup with a Holder
 * kept in the view tag. getView shows the name, location, a sex icon, a verification tag for user
 * type 1 and a round avatar. It picks the invite icon from the user's enter state and isAdd flag.
 * getlocation turns a pipe-separated location string into a dot-joined one, dropping the first
 * field.
 */
package me.quanerex.goddess.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.AttentionUser;
import me.quanerex.goddess.chat.AddGroupRemenberActivity;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.util.BitmapTools;

public class GroupRemberAdapter extends BaseAdapter {

	private AddGroupRemenberActivity activity;
	private ArrayList<AttentionUser> list;

	/**
	 * The list is kept by reference; setList swaps it without refreshing the view.
	 */
	public GroupRemberAdapter(AddGroupRemenberActivity activity, ArrayList<AttentionUser> list) {
		this.activity = activity;
		this.list = list;
	}

	public void setList(ArrayList<AttentionUser> list) {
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_addgroup, null);
			holder.addgroup = (TextView) convertView.findViewById(R.id.addgroup);
			holder.age = (ImageView) convertView.findViewById(R.id.age);
			holder.name = (EmojiconTextView) convertView.findViewById(R.id.name);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.choose = (ImageView) convertView.findViewById(R.id.choose);
			holder.headerimg = (ImageView) convertView.findViewById(R.id.headerimg);
			holder.tagimg = (ImageView) convertView.findViewById(R.id.authimg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		AttentionUser friend = list.get(position);
		holder.name.setText(friend.getNickname());
		// 是否是所在群
		if (friend.getEnter_state() == 0) {
			holder.addgroup.setVisibility(View.GONE);
			// 是否有邀请
			if (friend.isAdd) {
				holder.choose.setImageResource(R.drawable.yaoqing);
			} else {
				holder.choose.setImageResource(R.drawable.weiyaoqing);
			}
		} else {
			holder.addgroup.setVisibility(View.VISIBLE);
			holder.choose.setImageResource(R.drawable.yiyaoqing);
		}

		holder.location.setText(getlocation(friend.getNow_xyz()));
		// A user_type other than 0 or 1 leaves the tag's visibility as the recycled row had it.
		if (friend.getUser_type() == 0) {
			holder.tagimg.setVisibility(View.INVISIBLE);
		} else if (friend.getUser_type() == 1) {
			// 是女神
			holder.tagimg.setVisibility(View.VISIBLE);
		}
		// A sex of 1 shows the male icon; any other value shows the female one.
		if (friend.getSex() == 1) {
			holder.age.setImageResource(R.drawable.party_male);
		} else {
			holder.age.setImageResource(R.drawable.party_female);
		}

		// The avatar loads as a circle, using head_default while loading, with 160 passed as the
		// size.
		ImageLoader.getInstance().displayImage(friend.getUserface(), holder.headerimg,
				BitmapTools.getCyleImgOpt(R.drawable.head_default, 160));
		return convertView;
	}

	/**
	 * For example, "a|b|c" splits into three fields, the loop from index 1 builds "b.c.", and the
	 * trailing dot is cut to give "b.c". Null or blank input gives 未知, and a single field "a"
	 * gives an empty string.
	 */
	private String getlocation(String address) {
		if (address == null || "".equals(address.trim())) {
			return "未知";
		}
		String[] temp = address.split("\\|");
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < temp.length; i++) {
			sb.append(temp[i]).append(".");
		}
		String m = sb.toString();
		// A non-empty result always ends with the dot appended last, so removing the final
		// character drops just that dot.
		if (m.trim().length() > 0) {
			m = m.substring(0, m.length() - 1);
		}
		return m;
	}

	class Holder {
		TextView addgroup;
		ImageView age;
		EmojiconTextView name;
		TextView location;
		ImageView choose, headerimg, tagimg;
	}
}
