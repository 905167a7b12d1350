/*
 * Shows the photo grid for a new post. The delete and item click listeners are shared by all cells
 * and attached once when a view is inflated. Each bind writes the current position into view tags
 * so those listeners can tell which cell was tapped. An item whose isbShowDel is false is treated
 * as the add cell.
 */
package me.quanerex.goddess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.release.PhotoBean;
import me.quanerex.goddess.release.TagBean;

/**
 * 发布动态页的照片格子。已选照片带删除键（tag 为位置），
 * 照片本身的 tag 为 TagBean（位置、是否带删除键），末尾“添加”格不带删除键。
 */
public class ReleasePhotoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PhotoBean> photos;
	private View.OnClickListener deleteListener;
	private View.OnClickListener itemListener;

	public ReleasePhotoAdapter(Context context, ArrayList<PhotoBean> photos,
			View.OnClickListener deleteListener, View.OnClickListener itemListener) {
		this.context = context;
		this.photos = photos;
		this.deleteListener = deleteListener;
		this.itemListener = itemListener;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.release_photo_grid_item, null);
			holder = new Holder();
			holder.photo = (ImageView) convertView.findViewById(R.id.release_photo_img);
			holder.delete = (ImageView) convertView.findViewById(R.id.release_photo_del_img);
			// Reused views keep these listeners. Since one listener serves every cell, the
			// position must come from the tags set on each bind, not from the listener.
			holder.photo.setOnClickListener(itemListener);
			holder.delete.setOnClickListener(deleteListener);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PhotoBean bean = photos.get(position);
		holder.photo.setImageBitmap(bean.getPhotoSmallBitmap());
		// 末尾的“添加”格写上字，照片不写
		holder.photo.setContentDescription(bean.isbShowDel() ? null : "添加");
		// A fresh TagBean on each bind keeps the tag matched to the current position after the
		// list shifts; for example, after deleting position 1, the former position 2 binds as 1.
		TagBean tag = new TagBean();
		tag.setPos(position);
		tag.setBshowDel(bean.isbShowDel());
		holder.photo.setTag(tag);
		// The delete button's tag is a boxed Integer position, unlike the photo's TagBean.
		holder.delete.setTag(position);
		holder.delete.setVisibility(bean.isbShowDel() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class Holder {
		ImageView photo, delete;
	}
}
