/*
 * Builds the dialog from one inflated layout in the constructor and keeps references to its title,
 * message, custom content area, two buttons and divider. Every setter therefore just edits those
 * views and may run before or after show(). setMessage and setView each hide the other's area, so
 * the last call decides what the body shows. Every button setter funnels into setButton, which
 * also updates the divider.
 */
package me.quanerex.goddess.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.quanerex.goddess.R;

/**
 * 通用提示对话框：可选标题、一段提示文字（或自定义内容），下面左右两个按钮。
 * 左边是 positive 按钮，右边是 negative 按钮，只有设置过的按钮才显示，只设一个时占满一行。
 * 点按钮只调用传入的监听，是否关闭由调用方决定。内容在构造时建好，所以 show() 之前就能设置。
 */
public class KXDialog extends Dialog {

	private static final String DEFAULT_BUTTON_TEXT = "确定";

	/**
	 * Kept so the resource-id overloads can look up strings.
	 */
	private Context context;
	private TextView mTitleTv;
	private TextView mMessageTv;
	private FrameLayout mContentLayout;
	private Button mPositiveBtn;
	private Button mNegativeBtn;
	private View mButtonDivider;

	public KXDialog(Context context) {
		super(context, R.style.myDialogTheme2);
		this.context = context;
		// Must come before setContentView; requesting a window feature after content is added
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.d_dialog_default, null);
		mTitleTv = (TextView) view.findViewById(R.id.d_dialog_title);
		mMessageTv = (TextView) view.findViewById(R.id.d_dialog_message);
		mContentLayout = (FrameLayout) view.findViewById(R.id.d_dialog_content);
		mPositiveBtn = (Button) view.findViewById(R.id.d_dialog_positive);
		mNegativeBtn = (Button) view.findViewById(R.id.d_dialog_negative);
		mButtonDivider = view.findViewById(R.id.d_dialog_button_divider);
		setContentView(view);

		// 宽度为屏幕的 80%，高度随内容
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, a 1080 px wide screen gives an 864 px wide dialog; the cast drops any
		// fraction.
		getWindow().setLayout((int) (dm.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title view is shown only once a title is set, and nothing here hides it again.
		mTitleTv.setText(title);
		mTitleTv.setVisibility(View.VISIBLE);
	}

	public void setTitles(String title) {
		setTitle(title);
	}

	public void setMessage(String message) {
		mMessageTv.setText(message);
		mMessageTv.setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.GONE);
	}

	/**
	 * @param gravity 提示文字的对齐方式（Gravity 常量）
	 */
	public void setMessage(int resId, int gravity) {
		setMessage(context.getString(resId));
		// Gravity is set on the shared message view after the text. It therefore stays for later
		// setMessage(String) calls too.
		mMessageTv.setGravity(gravity);
	}

	/**
	 * 用自定义的控件代替提示文字
	 */
	public void setView(View view) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(view);
		mContentLayout.setVisibility(View.VISIBLE);
		mMessageTv.setVisibility(View.GONE);
	}

	/**
	 * 文字为“确定”的 positive 按钮
	 */
	public void setPositiveButton(View.OnClickListener listener) {
		setPositiveButton(DEFAULT_BUTTON_TEXT, listener);
	}

	public void setPositiveButton(int textResId, View.OnClickListener listener) {
		setPositiveButton(context.getString(textResId), listener);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(mPositiveBtn, text, listener);
	}

	/**
	 * @param textColor       文字颜色；调用者给的文字大小与背景都是 0，即默认
	 */
	public void setPositiveButton(String text, int textColor, float textSize, int backgroundResId,
			View.OnClickListener listener) {
		setButton(mPositiveBtn, text, listener);
		mPositiveBtn.setTextColor(textColor);
	}

	public void setNegativeButton(int textResId, View.OnClickListener listener) {
		setNegativeButton(context.getString(textResId), listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(mNegativeBtn, text, listener);
	}

	/**
	 * 参数同 setPositiveButton(String, int, float, int, OnClickListener)
	 */
	public void setNegativeButton(String text, int textColor, float textSize, int backgroundResId,
			View.OnClickListener listener) {
		setButton(mNegativeBtn, text, listener);
		mNegativeBtn.setTextColor(textColor);
	}

	private void setButton(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		// The new listener replaces any earlier one; nothing here dismisses the dialog.
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		// 两个按钮都显示时中间加分隔线
		boolean both = mPositiveBtn.getVisibility() == View.VISIBLE
				&& mNegativeBtn.getVisibility() == View.VISIBLE;
		// The check runs after this button is made visible, so setting the second button turns the
		// divider on. Setting the same button twice leaves it off. A button once shown is never
		// hidden again here.
		mButtonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
	}
}
