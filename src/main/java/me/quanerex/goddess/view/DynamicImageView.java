/*
 * Compound view that inflates item_img into itself to show one user picture with a tag icon.
 * setData loads the picture through ImageLoader at its "@!160x160" URL variant with a rounded
 * placeholder, and shows the tag only for some pictures. setImageEditClicklistener puts the
 * listener on the picture and returns this for chaining.
 */
package me.quanerex.goddess.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.DynamicUserPics;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Util;

public class DynamicImageView extends LinearLayout {
	private ImageView portraittag;
	private ImageView potraitimg;

	public DynamicImageView(Context context) {
		this(context, null);
	}

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater infalter = LayoutInflater.from(context);
		// With attachToRoot true the layout is added to this view and the returned view is this,
		// so both lookups search the children just inflated.
		View view = infalter.inflate(R.layout.item_img, this, true);
		portraittag = (ImageView) view.findViewById(R.id.dingzhi);
		potraitimg = (ImageView) view.findViewById(R.id.itemimg);
	}

	public void setData(Context context, DynamicUserPics bean, boolean isSave) {
		ImageLoader.getInstance().displayImage(
				Util.getUserFaceImageUrl(bean.getImg_url(),
						"@!160x160"), potraitimg,
				BitmapTools.getRoundImgOpt(R.drawable.photo_list_bg, 22));
		// The tag shows only when both conditions hold; for example, order 0 hides it even with
		// isSave true, and order 2 hides it when isSave is false.
		if (bean.getOrder() > 0 && isSave) {
			portraittag.setVisibility(View.VISIBLE);
		} else {
			portraittag.setVisibility(View.GONE);
		}
	}

	public DynamicImageView setImageEditClicklistener(View.OnClickListener ocl){
		potraitimg.setOnClickListener(ocl);
		return this;
	}

}
