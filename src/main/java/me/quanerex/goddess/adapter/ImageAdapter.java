/*
 * Fills grid cells for a post's images: each cell loads a 160x160 variant of the image URL into a
 * rounded thumbnail with a placeholder, reusing views through Holder.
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
import me.quanerex.goddess.bean.http.DynamicArticleImg;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Util;

/**
 * 动态中多张图片的九宫格，每格显示一张缩略图
 */
public class ImageAdapter extends BaseAdapter {
	private ArrayList<DynamicArticleImg> imgs;
	private Context context;

	public ImageAdapter(ArrayList<DynamicArticleImg> imgs, Context context) {
		this.imgs = imgs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_img, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
			// 动态图片不显示“指定”标记
			convertView.findViewById(R.id.dingzhi).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The raw URL and the "@!160x160" suffix both go to Util.getUserFaceImageUrl;
		// photo_list_bg is the placeholder and 22 is passed as the rounding value.
		ImageLoader.getInstance().displayImage(
				Util.getUserFaceImageUrl(imgs.get(position).getImg_url(), "@!160x160"),
				holder.img, BitmapTools.getRoundImgOpt(R.drawable.photo_list_bg, 22));
		return convertView;
	}

	class Holder {
		ImageView img;
	}
}
