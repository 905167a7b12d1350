/*
 * Adapter for payment order history: each row shows order number, paid amount with its coin count,
 * order time and a status text chosen from a numeric code. parseTime turns the server's seconds
 * timestamp into a short month-day, hour-minute string.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.PayResultResponse;

public class PayResultAdapter extends BaseAdapter {
	private ArrayList<PayResultResponse.PayResultdata> list;
	private Context context;

	public PayResultAdapter(ArrayList<PayResultResponse.PayResultdata> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_payresult, null);
			holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
			holder.orderMoney = (TextView) convertView
					.findViewById(R.id.ordermoney);
			holder.orderStatus = (TextView) convertView
					.findViewById(R.id.orderstate);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.ordertime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.orderid.setText("订单号:" + list.get(position).getBillno());
		holder.orderMoney.setText("金额：￥" + list.get(position).getPaycoin() + "("
				+ list.get(position).getCoin() + "女神币)");
		// The timeline field is a string of seconds, converted by parseTime.
		holder.orderTime.setText(parseTime(list.get(position).getTimeline()));
		String str = "";
		// Codes 0, 1 and 2 map to fixed texts; any other code leaves the status text empty.
		int status = list.get(position).getStatus();
		if (status == 0) {
			str = "未付款";
		} else if (status == 1) {
			str = "已经完成";
		} else if (status == 2) {
			str = "未发货";
			holder.orderStatus.setTextColor(Color.parseColor("#0971b2"));
		}
		holder.orderStatus.setText(str);

		return convertView;
	}

	/**
	 * Seconds times 1000 gives milliseconds, formatted in the device's default time zone; e.g.
	 * "90" becomes 90000 ms, shown as "01-01 00:01" under UTC. Non-numeric input throws
	 * NumberFormatException.
	 */
	public String parseTime(String str) {
		long t = Long.parseLong(str) * 1000L;
		Date date = new Date(t);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String string = sdf.format(date);
		return string;
	}

	public class Holder {
		TextView orderid, orderMoney, orderStatus, orderTime;
	}

}
