/*
 * Renders recharge price rows from Price objects, reading isChoose on every bind, so a
 * notifyDataSetChanged after the page changes the selection redraws the check marks.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.PayPriceResponse;

/**
 * 充值价格列表：每行显示女神币数量和价格，选中的一行打勾（isChoose 由页面维护）
 */
public class PriceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PayPriceResponse.Price> prices;

	public PriceAdapter(Context context, ArrayList<PayPriceResponse.Price> prices) {
		this.context = context;
		this.prices = prices;
	}

	@Override
	public int getCount() {
		return prices.size();
	}

	@Override
	public Object getItem(int position) {
		return prices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pay, null);
			holder = new Holder();
			holder.coin = (TextView) convertView.findViewById(R.id.pay_coin_tv);
			holder.rmb = (TextView) convertView.findViewById(R.id.pay_rmb_tv);
			holder.choose = (ImageView) convertView.findViewById(R.id.pay_choose_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PayPriceResponse.Price price = prices.get(position);
		// Example: coin 100 and rmb 10 show "100女神币" and "￥10".
		holder.coin.setText(price.getCoin() + "女神币");
		holder.rmb.setText("￥" + price.getRmb());
		// One of the two images is always set, so a recycled row never keeps another row's check
		// mark.
		holder.choose.setImageResource(price.isChoose ? R.drawable.gou : R.drawable.weixuan);
		return convertView;
	}

	class Holder {
		TextView coin, rmb;
		ImageView choose;
	}
}
