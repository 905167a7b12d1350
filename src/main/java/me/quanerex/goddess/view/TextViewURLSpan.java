/*
 * ClickableSpan that draws its text in the replyname colour without an underline. On a click it
 * passes the view and the string it was built with to an optional OnClickListener; with no
 * listener set, clicks do nothing.
 */
package me.quanerex.goddess.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.quanerex.goddess.R;

public class TextViewURLSpan extends ClickableSpan {
	private String clickString;
	private Context cxt;
	private OnClickListener listener = null;

	public TextViewURLSpan(String pString, Context cxt) {
		clickString = pString;
		this.cxt = cxt;
	}

	public void setListener(OnClickListener tempListener) {
		listener = tempListener;
	}

	public void updateDrawState(TextPaint ds) {

		// Replaces the default link colour and underline that ClickableSpan would otherwise apply.
		ds.setColor(cxt.getResources().getColor(R.color.replyname));
		ds.setUnderlineText(false);
	}

	public void onClick(View widget) {
		if (listener != null)
			listener.onClick(widget, clickString);

	}

	// 当用户点击后，调用此接口方法
	public interface OnClickListener {
		void onClick(View widget, String text);
	}

}
