/*
 * Shows a compact loading dialog with an animated image and optional text; one constructor takes
 * only the context and the other also takes the text. onCreate inflates item_loading through
 * initVoiceView, sizes it to wrap its content and prevents a touch outside from cancelling it.
 * show starts the frame animation held as the image's background, and the back key hides the
 * dialog.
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
import android.widget.TextView;

import me.quanerex.goddess.R;

public class LoadingDialog extends Dialog {
	private Context context;
	private ImageView imageView;
	private View view;
	private TextView textView;
	private String text;
	public LoadingDialog(Context context) {
		super(context, R.style.HKDialogLoading);
		this.context = context;
	}
	
	public LoadingDialog(Context context,String text) {
		super(context, R.style.HKDialogLoading);
		this.context = context;
		this.text = text;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(8);
		requestWindowFeature(-3);
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		view = initVoiceView();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		addContentView(view, lp);
		setCanceledOnTouchOutside(false);  // 不能取消
	}
	
	private View initVoiceView(){
		View temp = LayoutInflater.from(context).inflate(R.layout.item_loading, null);
		imageView = (ImageView) temp.findViewById(R.id.loadingimg);
		textView = (TextView) temp.findViewById(R.id.load_text_textview);
		// With null or empty text, the text view keeps whatever text the layout defines.
		if(text!=null&&!text.equals("")){
			textView.setText(text);
		}
		return temp;
	}

	@Override
	public void show() {
		super.show();
		// The fallback lookup relies on view, which is already set by this point because
		// super.show runs onCreate on first display.
		if(imageView == null)
			imageView =  (ImageView) view.findViewById(R.id.loadingimg);
		
		// The image's background in the layout must be an AnimationDrawable, otherwise this cast
		// throws ClassCastException.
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
