/*
 * Binds chat-list rows. Each entry is either one BigTableInformation or an ArrayList of them shown
 * as a single stranger row. getView reuses rows through ViewHolder and fills the name and avatar
 * by entry type. It then shows the chosen room's latest message, its time and an unread badge.
 * notifyDataChanged replaces the backing list reference and redraws.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Util;

/**
 * 聊天列表：每项是一个聊天室（BigTableInformation），或者归在一起的陌生人私聊（它们的列表，
 * 和 ChatListFragment 排序时一样以第一个为准）。
 */
public class ChatListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Object> list;

	public ChatListAdapter(Context context, ArrayList<Object> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 换成新的列表后刷新
	 */
	public void notifyDataChanged(ArrayList<Object> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null; it is only set by the constructor and notifyDataChanged.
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_item, null);
			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.chat_list_item_head_img);
			holder.unreadTv = (TextView) convertView.findViewById(R.id.chat_list_item_unread_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.chat_list_item_name_tv);
			holder.msgTv = (TextView) convertView.findViewById(R.id.chat_list_item_msg_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.chat_list_item_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object item = list.get(position);
		BigTableInformation latest;
		int unread;
		// Anything that is not a BigTableInformation is cast to an ArrayList of them, so any other
		// item type throws ClassCastException here.
		if (item instanceof BigTableInformation) {
			latest = (BigTableInformation) item;
			unread = latest.getUnReadCount();
			holder.nameTv.setText(latest.getGroupName());
			// Private chats fall back to the person avatar and rooms to the room avatar; both use
			// round options with size 160.
			int defaultImg = latest.isPrivate() ? R.drawable.head_default : R.drawable.chatroom_head_default;
			ImageLoader.getInstance().displayImage(latest.getGroupImg(), holder.headImg,
					BitmapTools.getCyleImgOpt(defaultImg, 160));
		} else {
			// 陌生人：显示第一个的最新消息，未读数为全部陌生人私聊之和
			ArrayList<BigTableInformation> strangers = (ArrayList<BigTableInformation>) item;
			// The grouped list must hold at least one room, since get(0) on an empty list throws;
			// its first entry supplies the message and time shown.
			latest = strangers.get(0);
			unread = 0;
			for (BigTableInformation info : strangers) {
				unread += info.getUnReadCount();
			}
			holder.nameTv.setText(R.string.stranger_name);
			// Set directly from a local resource, so the stranger row never loads a network
			// avatar.
			holder.headImg.setImageResource(R.drawable.head_default);
		}

		MsgBean msg = latest.getLatestMsgBean();
		holder.msgTv.setText(Util.getMsgText(msg));
		holder.timeTv.setText(getTimeText(msg.getTimeStamp()));
		if (unread > 0) {
			holder.unreadTv.setVisibility(View.VISIBLE);
			// Example: 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
			holder.unreadTv.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			holder.unreadTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 时间戳以秒计：今天的消息显示时分，更早的显示月日
	 */
	private String getTimeText(int timeStamp) {
		// Multiplying by 1000L widens the int seconds to long before multiplying, avoiding int
		// overflow. Both dates are formatted as yyyyMMdd in the default time zone and compared as
		// strings, so any earlier day, even one from a previous year, shows only month and day.
		Date date = new Date(timeStamp * 1000L);
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		if (day.format(date).equals(day.format(new Date()))) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		return new SimpleDateFormat("MM-dd").format(date);
	}

	static class ViewHolder {
		ImageView headImg;
		TextView unreadTv;
		TextView nameTv;
		TextView msgTv;
		TextView timeTv;
	}
}
