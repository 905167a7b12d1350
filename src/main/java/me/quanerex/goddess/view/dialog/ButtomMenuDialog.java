/*
 * Shows a menu panel as wide as the display, with an optional title, a list of string items and a
 * cancel view. onCreate builds the view through initView, which wires the cancel view and fills
 * the list through MenuAdapter, then adds the view at the display width. setOnItemClikListener and
 * setMenuTitle fall back to looking views up in the view field, which is only assigned in
 * onCreate, so callers must use them after the dialog has been created. The back key, the cancel
 * view and any touch that reaches the dialog call hide instead of dismiss, so the same instance
 * can be shown again.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.quanerex.goddess.R;
import me.quanerex.goddess.util.Tools;

public class ButtomMenuDialog extends Dialog {

	private ListView listView;
	private Context context;
	private String[] strs;
	private View view;
	private TextView title;
	private TextView button;
	
	
	public ButtomMenuDialog(Context context, String[] strs) {
		super(context, R.style.HKDialogLoading);
		this.context = context;
		this.strs = strs;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, so these calls come
		// ahead of addContentView.
		requestWindowFeature(8);
		requestWindowFeature(-3);
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		getWindow().setWindowAnimations(R.style.HKDialogLoading);
		view = initView();
		// The width is the display width in pixels and the height wraps the content, so the panel
		// spans the screen edge to edge.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels,RelativeLayout.LayoutParams.WRAP_CONTENT);
		addContentView(view, lp);
		setCanceledOnTouchOutside(true);
	}
	
	private View initView(){
		View myView = LayoutInflater.from(context).inflate(R.layout.menu_button, null);
		
		listView = (ListView) myView.findViewById(R.id.menulist);
		title = (TextView) myView.findViewById(R.id.menutitle);
		button = (TextView) myView.findViewById(R.id.cancel);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide keeps the created views and listeners, so a later show reuses them without
				// rebuilding.
				hide();
			}
		});
		
		listView.setAdapter(new MenuAdapter(strs, context));
		
		Tools.setListViewHeightBasedOnChildren(listView);
			    
		return myView;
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
		// Any touch that reaches the dialog's own onTouchEvent hides it, and the default handling
		// still runs afterwards.
		hide();
		return super.onTouchEvent(event);
	}
	
	
	/**
	 * Returns this so calls can be chained; the fallback lookup needs view, which only exists
	 * after onCreate.
	 */
	public ButtomMenuDialog setOnItemClikListener(AdapterView.OnItemClickListener clickListener){
		if(listView == null)
			listView =  (ListView) view.findViewById(R.id.menulist);
		listView.setOnItemClickListener(clickListener);
			
		return this;
	}
	
	public void setMenuTitle(String str){
		if(title == null)
			title = (TextView) view.findViewById(R.id.menutitle);
		// A null or empty string hides the title; the menuline separator is only ever made visible
		// here, never hidden again.
		if(str == null || "".equals(str)){
			title.setVisibility(View.GONE);
			
		}else{
			title.setVisibility(View.VISIBLE);
			view.findViewById(R.id.menuline).setVisibility(View.VISIBLE);
			title.setText(str);
		}
	}
	
	/**
	 * Each row is a TextView showing one string from the array, and the item id is simply the row
	 * position.
	 */
	public class MenuAdapter extends BaseAdapter{

		private String[] strs;
		private Context context;
		
		
		public MenuAdapter(String[] strs, Context context) {
			super();
			this.strs = strs;
			this.context = context;
		}

		@Override
		public int getCount() {
			return strs.length;
		}

		@Override
		public Object getItem(int position) {
			return strs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView button;
			
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_buttom_menu, null);
				button = (TextView) convertView.findViewById(R.id.item_btn);
				
				// The row's TextView is stored as the tag, so recycled rows skip findViewById and
				// only get new text.
				convertView.setTag(button);
				
			}else{
				button = (TextView) convertView.getTag();
			}
			
			button.setText(strs[position]);
			return convertView;
		}
		
	}
}
