/*
 * Shows a full-width bottom panel for choosing between the camera and the photo album, with a
 * cancel button. The two listener setters may run before the dialog is created: they inflate
 * item_photo into view if needed, and initPhotoView in onCreate reuses that same view, so
 * listeners set earlier stay on the buttons that get shown. Cancel and the back key hide the
 * dialog, and a touch outside cancels it.
 */
package me.quanerex.goddess.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import me.quanerex.goddess.R;

public class PhotoDialog extends Dialog {

	private Context context;
	private Button btnPhoto; // 拍照
	private Button btnTakePicture; // 从相册获取
	private Button btnCancel; // 取消
	View view;
	
	public PhotoDialog(Context context) {
		super(context,R.style.HKDialogLoading);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow();
		requestWindowFeature(8);
		requestWindowFeature(-3);
		
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		view = initPhotoView();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels,RelativeLayout.LayoutParams.WRAP_CONTENT);
		addContentView(view, lp);
		
		setCanceledOnTouchOutside(true);
	}
	
	private View initPhotoView(){
		// Reuses the view already inflated by a listener setter; it inflates a fresh one only when
		// no setter has run yet.
		View view = this.view != null ? this.view : LayoutInflater.from(context).inflate(R.layout.item_photo, null);
		btnPhoto = (Button) view.findViewById(R.id.photograph);
		btnTakePicture = (Button) view.findViewById(R.id.takepicture);
		btnCancel = (Button) view.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		return view;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    hide();
		    return true;
		}
		return false;
	}
	
	/**
	 * Attaches the listener to the photograph button and returns this for chaining, whether or not
	 * onCreate has run.
	 */
	public PhotoDialog setOnCameraClickListener(View.OnClickListener listerner){
		if(view == null)
			view = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
		btnPhoto = (Button) view.findViewById(R.id.photograph);
		btnPhoto.setOnClickListener(listerner);
		return this;
	}
	
	/**
	 * Same as the camera setter, but for the takepicture (album) button.
	 */
	public PhotoDialog setOnPhotoaClickListener(View.OnClickListener listerner){
		if(view == null)
			view = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
		btnTakePicture = (Button) view.findViewById(R.id.takepicture);
		btnTakePicture.setOnClickListener(listerner);
		return this;
	}
}
