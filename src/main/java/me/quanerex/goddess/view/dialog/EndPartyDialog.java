/*
 * Shows a confirmation panel with a tip text, a cancel button and a register button, laid out at
 * the display width. onCreate builds the view through initView, which puts the tip into the text
 * view and makes cancel hide the dialog. The register action comes from the caller through
 * setRegisterClick, which falls back to the view field assigned in onCreate, so it has to be
 * called after the dialog has been created. The back key and any touch reaching the dialog also
 * hide it.
 */
package me.quanerex.goddess.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.quanerex.goddess.R;

public class EndPartyDialog extends Dialog {

	private Context context;
	private String tip;
	private View view;
	private TextView typetips;
	private Button cancle;
	private Button register;
	
	public EndPartyDialog(Context context,String tip) {
		super(context, R.style.HKDialogLoading);
		this.context = context;
		this.tip = tip;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(8);
		requestWindowFeature(-3);
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		getWindow().setWindowAnimations(R.style.HKDialogLoading);
		view = initView();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels,RelativeLayout.LayoutParams.WRAP_CONTENT);
		addContentView(view, lp);
		setCanceledOnTouchOutside(true);
	}
	
	private View initView(){
		View myview = LayoutInflater.from(context).inflate(R.layout.menu_end_party, null);
		typetips = (TextView) myview.findViewById(R.id.tips);
		cancle = (Button) myview.findViewById(R.id.cancelreg);
		typetips.setText(tip);
		register = (Button) myview.findViewById(R.id.regparty);
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		return myview;
	}
	
	/**
	 * Returns this so calls can be chained; the click listener replaces any earlier one on the
	 * register button.
	 */
	public EndPartyDialog setRegisterClick(View.OnClickListener clickListener){
		if(register == null)
			register = (Button) view.findViewById(R.id.regparty);
		register.setOnClickListener(clickListener);
		return this;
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
	public boolean onTouchEvent(MotionEvent event) {
		
		// Hides the dialog on any touch event delivered to it, then passes the event on to the
		// default handling.
		hide();
		return super.onTouchEvent(event);
	}
}
