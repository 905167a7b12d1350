/*
 * Fills one page of the gift grid with each gift's image, name and coin price. The constructor
 * reads the gift package configuration once from the stored gift path. Each cell then looks up its
 * image filename by gift id in that list. Rows are reused through Holder.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.GiftConfigResponse;
import me.quanerex.goddess.bean.http.GiftListResponse;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.util.Tools;

/**
 * 礼物面板一页的格子：礼物图片、名称和价格。
 * 图片取自本地礼物包配置中同 id 礼物的 filename，没有时显示默认图。
 */
public class GiftItemPageAdapter extends BaseAdapter {
	private Context cxt;
	private ArrayList<GiftListResponse.Gift> gifts;
	private DisplayImageOptions options;
	private ArrayList<GiftConfigResponse.GiftConfig> configs;

	public GiftItemPageAdapter(Context cxt, ArrayList<GiftListResponse.Gift> gifts, DisplayImageOptions options) {
		this.cxt = cxt;
		this.gifts = gifts;
		this.options = options;
		UtilPreferences preferences = UtilPreferences.getInstance();
		// Initializes the preference singleton with this context before getGiftPath is read.
		preferences.init(cxt);
		// configs may be null; getGiftImage checks for that before scanning.
		configs = Tools.getGiftConfigs(preferences.getGiftPath());
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the gift id rather than the position, so ids stay tied to gifts when the page's
		// list changes.
		return gifts.get(position).getGiftid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(cxt).inflate(R.layout.player_gift_grid_item, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.gift_img);
			holder.name = (TextView) convertView.findViewById(R.id.gift_name_tv);
			holder.coin = (TextView) convertView.findViewById(R.id.gift_coin_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GiftListResponse.Gift gift = gifts.get(position);
		holder.name.setText(gift.getGift_name());
		// Example: coin 30 shows "30女神币".
		holder.coin.setText(gift.getCoin() + "女神币");
		ImageLoader.getInstance().displayImage(getGiftImage(gift.getGiftid()), holder.img, options);
		return convertView;
	}

	/**
	 * 礼物包配置里同 id 礼物的图片；找不到返回 null（显示默认图）
	 */
	private String getGiftImage(int giftid) {
		// Scanned on every bind; the first config with a matching id wins.
		if (configs != null) {
			for (GiftConfigResponse.GiftConfig c : configs) {
				if (c.getGift_id() == giftid) {
					return c.getFilename();
				}
			}
		}
		return null;
	}

	class Holder {
		ImageView img;
		TextView name, coin;
	}
}
