/*
 * Shows an error page whose back image closes the activity and whose download button passes the
 * stored system version, as a string, and the flag true to checkUp from the base activity. Resume
 * and pause are reported to the Umeng analytics agent. loadDownloadInfo separately posts the
 * shared public parameters plus the current user's uid to the user information endpoint and reads
 * the reply as a registration response.
 */
package me.quanerex.goddess.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.RegisterRespnse;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;

public class PublicErrorActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mTitleBackImg;
	private TextView mNoUpdateTv = null;
	private Button mDownloadBtn;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_page_layout);
		mTitleBackImg = (ImageView)findViewById(R.id.public_left_cancel_img);
		mTitleBackImg.setOnClickListener(this);
		mDownloadBtn = (Button)findViewById(R.id.public_error_download_btn);
		mDownloadBtn.setOnClickListener(this);
		mNoUpdateTv = (TextView) findViewById(R.id.public_error_spec_tv);
		
		
	}

	/**
	 * Dispatches on the clicked view's id; only the two listeners set in onCreate lead here, and
	 * any other id falls through to the empty default.
	 */
	@Override
	public void onClick(View v) {
		
			switch (v.getId()) {

			case R.id.public_left_cancel_img:

				finish();
				break;
			case R.id.public_error_download_btn:
				checkUp(urPreferences.getSysVersion() + "", true);
				break;
			default:
				break;
			}
		
	}

	public void loadDownloadInfo() {
		HashMap<String, String> requestMap = getPublicParams();
		requestMap.put("other_uid", GoddessPlanApplication.getApplication()
				.getUserInformation().getUid() + "");
		// The handler is given RegisterRespnse.class so the reply is parsed into that type, which
		// lets the cast below hold when ret is 1; onFailure leaves failures silent.
		KXShowRestClient.post(PublicErrorActivity.this,
				Consts.API_USER_INFORMATION, new RequestParams(requestMap),
				new JSONHttpResponseHandler(RegisterRespnse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getRet() == 1) {
							final RegisterRespnse userinfo = (RegisterRespnse) response;
							if (userinfo.getData() != null ) {
								userinfo.getData();
							}
						}
					}

					@Override
					public void onFailure(String error_msg) {
					}
				});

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
