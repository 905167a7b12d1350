/*
 * Shows a list picker at full display width whose content is built in the constructor, so
 * setAdapter can be called right after construction and before show. setAdapter fills the list
 * from a string array using the caller's row layout and text view id, sets the click listener and
 * can preselect a row. The back key hides the dialog, and a touch outside cancels it.
 */
package me.quanerex.goddess.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import me.quanerex.goddess.R;

public class CopyDialog extends Dialog {

	private Context context;
	private ListView listView;
	
	public CopyDialog(Context context) {
		super(context,R.style.HKDialogLoading);
		this.context = context;

		initView();
	}
	
	private void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.listview_copy, null);
		listView = (ListView) view.findViewById(R.id.mylistview);
		
		// Because the content is added in the constructor, the window features are requested here,
		// before addContentView.
		requestWindowFeature(8);
		requestWindowFeature(-3);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels,RelativeLayout.LayoutParams.WRAP_CONTENT);
		addContentView(view, lp);
		
		setCanceledOnTouchOutside(true);
	}
	
	
	public CopyDialog setAdapter(int layoutId, int textviewId, String[] datas, AdapterView.OnItemClickListener listener, int selectIndex){
		
		listView.setAdapter(new ArrayAdapter<String>(context, layoutId, textviewId,datas));
		listView.setOnItemClickListener(listener);
		
		// -1 means no preselection; for example, a selectIndex of 3 makes row 3 the selected row,
		// which the list scrolls to show.
		if(selectIndex != -1)
				listView.setSelection(selectIndex);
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
}
