/*
 * Screen that edits a party time as Unix seconds and returns it as the "back_time" extra. onCreate
 * turns the "timeStr" extra into date and time labels and seeds the picker fields. The date and
 * time rows open pickers whose listeners rebuild mDateStr plus mTimeStr, parse them with getTime
 * and store the result in mDateTime. dealBackBtn runs for both the back image and the back key. It
 * returns "0" when both labels show the unsure placeholder. Otherwise it requires both labels to
 * be set and mDateTime to fall within the next 30 days.
 */
package me.quanerex.goddess.party;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.util.Util;

/**
 * modify party time activity
 */
public class ModifyTimeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mTitleLeftBackImg = null;

	private RelativeLayout mModifyDateRl = null;
	private RelativeLayout mModifyTimeRl = null;

	private TextView mModifyDateTv = null;
	private TextView mModifyTimeTv = null;

	private long mDateTime = 0; // UNIXTIME;

	/**
	 * Labels from getDateTime: index 0 holds the date text and index 1 the time text.
	 */
	private String[] date_time;

	private int mYear = 0, mMonth = 0, mDay = 0; // date of current frame

	/**
	 * Hour and minute fed to the time picker; createTimeDialog refreshes them from the time label
	 * first.
	 */
	private int mHour = 0, mMin = 0;

	/**
	 * These are concatenated into the full pattern getTime parses, so both must keep these
	 * layouts; getDateTime replaces the initial values in onCreate.
	 */
	private String mDateStr = "0000年00月00日", mTimeStr = "00时00分00秒";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_party_time);
		// 0 means no time is set, and mDateTime keeps it until a picker listener stores a parsed
		// value.
		mDateTime = getIntent().getLongExtra("timeStr", 0);
		date_time = getDateTime(mDateTime);
		mTitleLeftBackImg = (ImageView) findViewById(R.id.modify_party_time_back_img);
		mTitleLeftBackImg.setOnClickListener(this);
		mModifyDateRl = (RelativeLayout) findViewById(R.id.modify_date_rl);
		mModifyDateRl.setOnClickListener(this);
		mModifyTimeRl = (RelativeLayout) findViewById(R.id.modify_time_rl);
		mModifyTimeRl.setOnClickListener(this);
		mModifyDateTv = (TextView) findViewById(R.id.modify_date_content_tv);
		mModifyDateTv.setText(date_time[0]);
		mModifyTimeTv = (TextView) findViewById(R.id.modify_time_content_tv);
		mModifyTimeTv.setText(date_time[1]);
	}

	/**
	 * Returns display labels and also sets mYear, mMonth, mDay, mDateStr and mTimeStr. For 0, both
	 * labels are the unsure placeholder, but the fields take the current date, so the pickers open
	 * on today.
	 */
	private String[] getDateTime(long timeStr) {
		String[] dateTime = new String[2];
		Date d;
		if (timeStr == 0) {
			dateTime[0] = getString(R.string.party_detail_unsure_text);
			dateTime[1] = getString(R.string.party_detail_unsure_text);
			d = new Date();
		} else {
			// seconds are turned into milliseconds
			if ((timeStr + "").length() < 13)
				timeStr = timeStr * 1000;
			d = new Date(timeStr);
		}
		// Date's year is offset from 1900 and its month is zero-based, so both are shifted to
		// calendar values.
		mYear = d.getYear() + 1900;
		mMonth = d.getMonth() + 1;
		mDay = d.getDate();

		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		mDateStr = df.format(d);
		SimpleDateFormat df1 = new SimpleDateFormat("HH时mm分ss秒");
		mTimeStr = df1.format(d);
		if (timeStr > 0) {
			dateTime[0] = mDateStr;
			dateTime[1] = mTimeStr;
		}
		return dateTime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify_party_time_back_img:
				dealBackBtn();
				break;
			case R.id.modify_date_rl:
				createDateDialog();
				break;
			case R.id.modify_time_rl:
				createTimeDialog();
				break;
			default:
				break;
		}
	}

	private void dealBackBtn() {
		Intent intent = new Intent();
		if ((mModifyDateTv.getText().toString()
				.equals(getString(R.string.party_detail_unsure_text)))
				&& (mModifyTimeTv.getText().toString()
						.equals(getString(R.string.party_detail_unsure_text)))) {
			// When both labels are unset, there is no time, and the caller gets "0".
			intent.putExtra("back_time", "0");
		} else if (mModifyDateTv.getText().toString()
				.equals(getString(R.string.party_detail_unsure_text))) {
			Util.ShowTips(this, "日期未设置");
			return;
		} else if (mModifyTimeTv.getText().toString()
				.equals(getString(R.string.party_detail_unsure_text))) {
			Util.ShowTips(this, "时间未设置");
			return;
		} else {
			// This is in seconds to match mDateTime. Accepted values lie in (now, now +
			// 2,592,000], which is 30 × 86400 seconds.
			long curTime = System.currentTimeMillis() / 1000;
			if (mDateTime <= curTime) {
				Util.ShowTips(this, "聚会结束时间不能小于当前时间");
				return;
			} else if (mDateTime > curTime + 30 * 86400) {
				Util.ShowTips(this, "不能发起30天后的聚会哦!");
				return;
			}
			intent.putExtra("back_time", mDateTime + "");
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * DatePicker months are zero-based, hence mMonth - 1. The earliest selectable date is one
	 * second before now, so past days cannot be picked.
	 */
	protected void createDateDialog() {
		DatePickerDialog dialog = new DatePickerDialog(this, mdDateSetListener,
				mYear, mMonth - 1, mDay);
		DatePicker dPicker = dialog.getDatePicker();
		dPicker.setMinDate(System.currentTimeMillis() - 1000);
		dialog.show();
	}

	protected void createTimeDialog() {
		String timeStr = mModifyTimeTv.getText().toString();
		if (timeStr.equals(getString(R.string.party_detail_unsure_text))) {
			mHour = 0;
			mMin = 0;
		} else if (timeStr.length() > 5) {
			String hourStr = timeStr.substring(0, 2);
			String minStr = timeStr.substring(3, 5);
			mHour = Integer.parseInt(hourStr);
			mMin = Integer.parseInt(minStr);
		}

		// The final true selects the 24-hour view.
		TimePickerDialog dialog = new TimePickerDialog(this, mTimeSetListener,
				mHour, mMin, true);
		dialog.show();
	}

	/**
	 * Rebuilds mDateStr with zero-padded month and day, for example month index 2 and day 5 give
	 * "03月05日". It then joins the current mTimeStr to recompute mDateTime.
	 */
	private DatePickerDialog.OnDateSetListener mdDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			mYear = year;
			mMonth = month + 1;
			mDay = dayOfMonth;

			String strMonth = "";
			String strDay = "";
			if (mMonth < 10) {
				strMonth = "0" + mMonth;
			} else {
				strMonth = "" + mMonth;
			}
			if (dayOfMonth < 10) {
				strDay = "0" + dayOfMonth;
			} else {
				strDay = "" + dayOfMonth;
			}
			mDateStr = mYear + "年" + strMonth + "月" + strDay + "日";
			mModifyDateTv.setText(mDateStr);
			String date_time_str = getTime(mDateStr + mTimeStr);
			mDateTime = Long.parseLong(date_time_str);

		}
	};

	/**
	 * Parses the combined text in the default time zone and keeps the first 10 digits of the
	 * millisecond value, which are the seconds while it has 13 digits. On a parse error it returns
	 * null.
	 */
	private String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			String str = String.valueOf(l);

			re_time = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	/**
	 * The label gets hours and minutes only, for example 9 and 5 give "09时05分". "00秒" is appended
	 * afterwards so getTime can parse the full string with mDateStr.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker v, int hourOfDay, int minute) {
			mTimeStr = "";
			if (hourOfDay < 10) {
				mTimeStr += "0" + hourOfDay;
			} else {
				mTimeStr += hourOfDay;
			}
			mTimeStr += "时";
			if (minute < 10) {
				mTimeStr += "0" + minute;
			} else {
				mTimeStr += minute;
			}
			mTimeStr += "分";

			mModifyTimeTv.setText(mTimeStr);
			mTimeStr += "00秒";
			String date_time_str = getTime(mDateStr + mTimeStr);
			mDateTime = Long.parseLong(date_time_str);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, so closing depends on dealBackBtn, which finishes only
		// after its checks pass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dealBackBtn();
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
