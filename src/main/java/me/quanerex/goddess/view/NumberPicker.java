/*
 * Shows one integer between two inflated buttons and steps it by one per click, wrapping at the
 * ends of an inclusive range. setRange and setCurrent change mCurrent silently, while onClick
 * changes it and then tells the listener. Each path ends by redrawing through updateView.
 */
package me.quanerex.goddess.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.quanerex.goddess.R;

/**
 * 数字选择器：上面的按钮加一，下面的按钮减一，中间显示当前值（两位数）。
 * 超过范围时从另一端接着转，例如 0~23 时 23 加一得 0。
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	/**
	 * 用户点按钮改了数值后回调
	 */
	public interface SetPickerDialogListener {
		public void onPickerChangeListener();
	}

	private final TextView mText;
	private int mStart = 0;
	private int mEnd = 0;
	private int mCurrent = 0;
	private SetPickerDialogListener mListener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker_view, this, true);
		mText = (TextView) findViewById(R.id.number_picker_text);
		findViewById(R.id.number_picker_increment).setOnClickListener(this);
		findViewById(R.id.number_picker_decrement).setOnClickListener(this);
		updateView();
	}

	/**
	 * 可选的范围，两端都包含；当前值移到范围内
	 */
	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		// Range 1 to 12 with current 0 moves it to 1. Before any setRange the range is 0 to 0, so
		// clicks keep the value at 0.
		mCurrent = Math.min(Math.max(mCurrent, start), end);
		updateView();
	}

	/**
	 * 程序设置当前值，不回调监听
	 */
	public void setCurrent(int current) {
		// There is no range check here. With range 0 to 23, a current of 30 shows as 30; one
		// increment wraps it to 0, and one decrement gives 29.
		mCurrent = current;
		updateView();
	}

	public int getCurrent() {
		return mCurrent;
	}

	public void setSetPDListener(SetPickerDialogListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		int value = mCurrent;
		if (v.getId() == R.id.number_picker_increment) {
			value = (value >= mEnd) ? mStart : value + 1;
		} else {
			value = (value <= mStart) ? mEnd : value - 1;
		}
		mCurrent = value;
		updateView();
		if (mListener != null) {
			mListener.onPickerChangeListener();
		}
	}

	private void updateView() {
		// %02d pads to two digits only: 5 shows as 05, while 123 and -3 show unchanged.
		mText.setText(String.format("%02d", mCurrent));
	}
}
