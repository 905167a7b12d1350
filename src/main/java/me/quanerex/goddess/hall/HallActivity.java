/*
 * Hosts a GoddessFragment web page and serves its voice-recording requests. startRecord stores the
 * request and shows a shared RecordDialog. sendVoiceToServer, run when recording ends, closes the
 * dialog and uploads the file with the request's type; on success it runs the request's JavaScript
 * callback in the fragment with the returned path and duration. startRecord has to come first,
 * because sendVoiceToServer reads both the dialog and the stored request.
 */
package me.quanerex.goddess.hall;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.UploadVoiceToServerResponse;
import me.quanerex.goddess.javatojs.LocalPhotoBean;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.RecordDialog;

/**
 * 大厅页：用 GoddessFragment 打开调用方在 "url" 里传来的网页（没有时打开个人主页）。
 * 网页要求录音（HELP_UP_VOICE）时弹出录音框，录好的声音上传后把地址交回网页。
 */
public class HallActivity extends BaseActivity {

	private RecordDialog mRecordDialog;
	/** 网页录音请求：type 为上传类型，fn 为接收结果的 js 方法 */
	private LocalPhotoBean mVoiceBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hall);
		// After recreation the fragment manager restores the fragment itself, so adding only on a
		// fresh start avoids a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.hall_fragment_layout,
							GoddessFragment.newInstance(getIntent().getStringExtra("url")))
					.commit();
		}
	}

	@Override
	public void startRecord(LocalPhotoBean bean) {
		mVoiceBean = bean;
		// One dialog is created on first use and reused for later recordings; mVoiceBean is
		// replaced each time, so the latest request receives the result.
		if (mRecordDialog == null) {
			mRecordDialog = new RecordDialog(this, this);
		}
		mRecordDialog.show();
	}

	/**
	 * 录音框录完后调用：上传声音文件，成功后调用网页的 fn(地址, 秒数)
	 */
	public void sendVoiceToServer(String path, final String time) {
		mRecordDialog.dismiss();
		RequestParams params = new RequestParams(getPublicParams());
		params.put("type", mVoiceBean.getType());
		try {
			params.put("file", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Read now, so the callback uses this request's function even if another recording starts
		// before the upload returns.
		final String fn = mVoiceBean.getFn();
		showProgress();
		KXShowRestClient.post(Consts.UPLOAD_VOICE_TO_SERVER, params,
				new JSONHttpResponseHandler(UploadVoiceToServerResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissProgress();
						if (response.getRet() == 1) {
							String voicePath = ((UploadVoiceToServerResponse) response).getData().getPath();
							GoddessFragment fragment = (GoddessFragment) getSupportFragmentManager()
									.findFragmentById(R.id.hall_fragment_layout);
							// Example: fn onVoice, path a.amr and time 5 give
							// onVoice('a.amr','5').
							fragment.refreshWebView(fn + "('" + voicePath + "','" + time + "')");
						} else if (response.getRet() == 1002) {
							// Code 1002 is handed to Util's login/token handling; any other code
							// shows the server's message.
							Util.exitCurrentLoginOrUpdateUserToken(HallActivity.this, false);
						} else {
							Util.ShowTips(HallActivity.this, response.getMsg());
						}
					}

					@Override
					public void onFailure(String error) {
						dismissProgress();
						Util.ShowTips(HallActivity.this, getString(R.string.failde_to_network));
					}
				});
	}
}
