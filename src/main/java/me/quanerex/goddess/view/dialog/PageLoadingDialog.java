/*
 * Shows a full-window page-change loading overlay using the PageLoading style. onCreate inflates
 * page_change_loading through initVoiceView and stretches it to match the parent in both
 * directions. show starts the frame animation held as the image background, a touch outside never
 * cancels the overlay, and the back key hides it.
 */
package me.quanerex.goddess.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.quanerex.goddess.R;

public class PageLoadingDialog extends Dialog {

	private Context context;
	private ImageView imageView;
	private View view;
	
	public PageLoadingDialog(Context context) {
			super(context, R.style.PageLoading);
			this.context = context;
		}
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			requestWindowFeature(8);
			super.onCreate(savedInstanceState);
			DisplayMetrics dm = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
			view = initVoiceView();
			// MATCH_PARENT in both directions makes the overlay cover the whole window, unlike
			// LoadingDialog, which wraps its content.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			addContentView(view, lp);
			setCanceledOnTouchOutside(false);  // 不能取消
		}
		
		private View initVoiceView(){
			View temp = LayoutInflater.from(context).inflate(R.layout.page_change_loading, null);
			imageView = (ImageView) temp.findViewById(R.id.page_loading_img);
			return temp;
		}

		@Override
		public void show() {
			// super.show runs first so that onCreate has already set imageView before its
			// animation is started.
			super.show();
			if(imageView == null)
				imageView =  (ImageView) view.findViewById(R.id.loadingimg);
			
			// The image background must be an AnimationDrawable, or the cast throws.
			AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
			drawable.start();
			
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			    hide();
			    return true;
			}
			return false;
		}
	}
