/*
 * Shows a set of user pictures, each row built from item_img, with a Holder kept in the view tag
 * for the photo and a tag overlay. A real picture is loaded at 160x160 with rounded corners
 * through Universal Image Loader. The overlay appears when the adapter's flag is on and the
 * picture's order is positive. Items whose own flag is set skip loading and show a fixed drawable
 * instead.
 */
package me.quanerex.goddess.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.DynamicUserPics;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Util;

public class GalleryAdapter extends BaseAdapter {
	private BaseActivity context;
	private ArrayList<DynamicUserPics> userPics = null;
	/**
	 * Adapter-wide switch; getView combines it with each picture's order to decide whether the
	 * overlay shows.
	 */
	private boolean flag ;//是否显示指定

	public GalleryAdapter(BaseActivity context, boolean flag, ArrayList<DynamicUserPics> userPics) {
		this.context = context;
		this.userPics = userPics;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return userPics.size();
	}

	@Override
	public Object getItem(int position) {
		return userPics.get(position);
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
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.itemimg);
			holder.imgTag = (ImageView) convertView.findViewById(R.id.dingzhi);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The picture's own flag marks a non-photo entry: its overlay is hidden and the photo_tm
		// drawable is set directly.
		if (!userPics.get(position).flag) {
			ImageLoader.getInstance().displayImage(
					Util.getUserFaceImageUrl(userPics.get(position).getImg_url(), "@!160x160"),
					holder.imgPhoto, BitmapTools.getRoundImgOpt(R.drawable.my_profile_photo_loading, 12));
			// For example, adapter flag true and order 2 shows the overlay; order 0, or adapter
			// flag false, hides it. The overlay is hidden explicitly because a recycled row may
			// have shown it.
			if (flag && userPics.get(position).getOrder() > 0) {
				// 显示指定
				holder.imgTag.setVisibility(View.VISIBLE);
			} else {
				holder.imgTag.setVisibility(View.GONE);
			}
		} else {
			holder.imgTag.setVisibility(View.GONE);
			holder.imgPhoto.setImageResource(R.drawable.photo_tm);
		}
		return convertView;
	}

	/**
	 * Caches the row's two image views so rebinding a recycled row skips findViewById.
	 */
	class Holder {
		ImageView imgPhoto, imgTag;
	}

}
