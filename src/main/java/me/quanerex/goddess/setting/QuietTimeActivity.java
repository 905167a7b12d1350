/*
 * Lets the user switch quiet hours on or off and pick a start and end hour. It edits the Setting
 * held by the application's UserInformation, creating and attaching one if none exists, so
 * NotificationActivity sees the change on resume. The checkbox saves immediately. Picker moves
 * only update the in-memory setting and the label, and are saved to the database in onPause.
 */
package me.quanerex.goddess.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.NumberPicker;

public class QuietTimeActivity extends BaseActivity implements View.OnClickListener , NumberPicker.SetPickerDialogListener{
	private NumberPicker mFromNumberPicker;
	private NumberPicker mToNumberPicker;
	private TextView mQuietTextView;
	private CheckBox quietTimeCheckbox;
	private UserInformation.Setting setting;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiet_time_activity);
		findViewById(R.id.chat_title_back_img).setOnClickListener(this);
		((TextView)findViewById(R.id.chat_title_room)).setText(R.string.quiet_page_title);
		findViewById(R.id.chat_title_set_img).setVisibility(View.GONE);
		mFromNumberPicker = (NumberPicker) findViewById(R.id.from_numberpicker);
		// Both pickers cover whole hours from 0 to 23.
		mFromNumberPicker.setRange(0, 23);
		mFromNumberPicker.setSetPDListener(this);
		mToNumberPicker = (NumberPicker) findViewById(R.id.to_numberpicker);
		mToNumberPicker.setRange(0, 23);
		mToNumberPicker.setSetPDListener(this);
		mQuietTextView = (TextView) findViewById(R.id.quiet_time_textview);
		quietTimeCheckbox = (CheckBox) findViewById(R.id.quiet_time_checkbox);
		// Shows or hides the picker area and saves HasQuietTime to the database right away.
		quietTimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					findViewById(R.id.timepicker_layout).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.timepicker_layout).setVisibility(View.GONE);
				}
				setting
					.setHasQuietTime(isChecked);
				DBHelper.getInstance().updateUserInformationSetting(GoddessPlanApplication.getApplication().getUserInformation().getUid(),setting);
			}
		});
		
		//初始化
		setting = GoddessPlanApplication.getApplication().getUserInformation().getSetting();
		if(setting == null){
			setting = new UserInformation.Setting();
			// Attaching the new object makes later edits land in the shared user information, not
			// in a detached copy.
			GoddessPlanApplication.getApplication().getUserInformation().setSetting(setting);
		}
		if(setting.isHasQuietTime()){
			findViewById(R.id.timepicker_layout).setVisibility(View.VISIBLE);
			quietTimeCheckbox.setChecked(true);
		}else{
			quietTimeCheckbox.setChecked(false);
			findViewById(R.id.timepicker_layout).setVisibility(View.GONE);
		}
		// The pickers and label start from the stored hours even when quiet time is off.
		int fromTime = setting.getFromQuietTime();
		int toTime = setting.getToQuietTime();
		mFromNumberPicker.setCurrent(fromTime);
		mToNumberPicker.setCurrent(toTime);
		setQuietTextView(fromTime, toTime);
	}

	private void setQuietTextView(int from,int to){
		String strFrom = Util.doNumber(from);
		String strTo = Util.doNumber(to);
		mQuietTextView.setText(strFrom + " ~ " + strTo);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.chat_title_back_img:
			finish();
			break;
		}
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
		// Saves the picker values that onPickerChangeListener keeps only in memory.
		DBHelper.getInstance().updateUserInformationSetting(GoddessPlanApplication.getApplication().getUserInformation().getUid(),setting);
	}

	@Override
	public void onPickerChangeListener() {
		setQuietTextView(mFromNumberPicker.getCurrent(), mToNumberPicker.getCurrent());
		setting.setFromQuietTime(mFromNumberPicker.getCurrent());
		setting.setToQuietTime(mToNumberPicker.getCurrent());
	}

	
}
