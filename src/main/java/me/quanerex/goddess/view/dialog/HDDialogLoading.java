/*
 * Shows a rotating loading image anchored to the bottom of the dialog, with no layout file.
 * onCreate creates the ImageView, loads the repeating rotation animation and adds the image at
 * full width. show starts the rotation every time it is called. A touch outside does not cancel
 * the dialog, and the back key hides it.
 */
package me.quanerex.goddess.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import me.quanerex.goddess.R;

public class HDDialogLoading extends Dialog {
	Context context;
	ImageView vLoading;
	Animation animation;
	
	public HDDialogLoading(Context context,boolean isPage) {
		super(context, R.style.HKDialogLoading);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(8);
		requestWindowFeature(-3);
		super.onCreate(savedInstanceState);
		
		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_repeat);
		// A linear interpolator keeps the rotation speed constant instead of easing in and out on
		// each turn.
		animation.setInterpolator(new LinearInterpolator());
		
		vLoading = new ImageView(context);
		vLoading
			.setImageResource(R.drawable.loading_data_anim);
		
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		addContentView(vLoading, lp);
		
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    hide();
		    return true;
		}
		return false;
	}
	
	@Override
	public void show() {
		super.show();
		// The animation starts after super.show, because on the first show onCreate runs inside
		// super.show and only then creates vLoading and animation.
		vLoading.startAnimation(animation);
	}
}
