/*
 * Records voice to an AAC file for up to 60 seconds and passes the path and the length in seconds
 * to HallActivity.sendVoiceToServer. startRecord starts the Recorder and posts a VOLUME_TAG
 * message; the handler then re-posts it every 100 ms, updating the seconds label and a volume bar,
 * until 60 seconds pass and it stops and sends on its own. The record button starts or sends
 * depending on mVoiceTime, while the close button and the back key stop the recorder and hide the
 * dialog. The close button also deletes the file. recorder, mVoiceTime and voiceFilePath are
 * shared between the handler and the click handlers.
 */
package me.quanerex.goddess.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kuxing.aacrecorder.Recorder;

import java.io.File;

import me.quanerex.goddess.R;
import me.quanerex.goddess.hall.HallActivity;

public class RecordDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private ProgressBar progressBar;
	private TextView txtPrepare;
	private Recorder recorder;
	private Button btnSend;
	private ImageView imgCloseRecord; // 关闭
	private long startTime = 0;
	private String voiceFilePath; // 音频路径
	/**
	 * Whole seconds since startTime, recomputed on each tick; it is reset to 0 after every send,
	 * close or back press.
	 */
	private int mVoiceTime; // 音频时长 
	private String type;
	public static final String TYPE = "type";
	public static final String BACKINFO = "backinfo";
	View view;
	/**
	 * VOLUME_TAG is the message code for the periodic volume and time tick; the two factors scale
	 * the volume reading into a 0–100 progress value.
	 */
	private static final int VOLUME_TAG = 2014;
	private static final double MAX_VOLUMN_FACTOR = 4.81;
	private static final int MIN_VOLUMN_FACTOR = 200;
	private HallActivity activity;
	
	public RecordDialog(Context context, HallActivity activity) {
		super(context, R.style.HKDialogLoading);
		this.context = context;
		this.activity = activity;
	}
	
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * dialog, so the ticks run on that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int volume;
			int mTempProgress;
			double db = 1;
			switch (msg.what) {
			case VOLUME_TAG:
				volume = recorder.getVolumn();
				if(volume<MIN_VOLUMN_FACTOR) volume = 200; // 过滤屏蔽掉静态值
				// For example, a reading of 1200 gives log10(1000) = 3, and 3 / 4.81 ≈ 0.62, which
				// becomes progress 62; a reading of about 64765 (10^4.81 + 200) maps to 100.
				db = Math.log10(volume - MIN_VOLUMN_FACTOR)/MAX_VOLUMN_FACTOR;
				// Integer division drops the fraction, so 2.9 seconds shows as 2.
				mVoiceTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
				// At 60 seconds the recording stops, any queued ticks are dropped and the file is
				// sent without a button press.
				if(mVoiceTime >= 60){
					recorder.stop();
					recorder.release();
					recorder = null;
					handler.removeMessages(VOLUME_TAG);
					activity.sendVoiceToServer(voiceFilePath, String.valueOf(mVoiceTime));
					mVoiceTime = 0;
					
				}else{
					txtPrepare.setText(mVoiceTime + "''");
					
					mTempProgress = (int) (100*db);
					
					progressBar.setProgress(mTempProgress);
					// The handler re-posts the tick to itself, so the loop continues until
					// removeMessages clears it.
					sendEmptyMessageDelayed(VOLUME_TAG, 100);
				}
				
				break;

			default:
				break;
			}
		};
	};
	
	public View initVoiceView(){
		View view = LayoutInflater.from(context).inflate(R.layout.item_record_new, null);
		progressBar = (ProgressBar) view.findViewById(R.id.mypb);
		progressBar.setProgress(0);
		txtPrepare = (TextView) view.findViewById(R.id.recoredtext);
		btnSend = (Button) view.findViewById(R.id.startrecord);
		imgCloseRecord = (ImageView) view.findViewById(R.id.recordclose);
		
		btnSend.setOnClickListener(this);
		imgCloseRecord.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(8);
		requestWindowFeature(-3);
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		view = initVoiceView();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels,RelativeLayout.LayoutParams.WRAP_CONTENT);
		addContentView(view, lp);
		setCanceledOnTouchOutside(false);  // 不能取消
	}
	
	/**
	 * Stops and releases the recorder, then nulls it so the next startRecord builds a new one; it
	 * does nothing when no recorder exists.
	 */
	public void recoverVoiceState(){
		if(recorder!=null){
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.removeMessages(VOLUME_TAG);
			
			recoverVoiceState();
			mVoiceTime = 0;
		    hide();
		    return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View vClick) {
			switch (vClick.getId()) {
			
			case R.id.startrecord:
			
				// A value below 1 means no whole second has been recorded, so the press starts
				// recording; otherwise it stops and sends the current file with its length.
				if(mVoiceTime < 1){
					startRecord();
				}else{
					recoverVoiceState();
					handler.removeMessages(VOLUME_TAG);
					activity.sendVoiceToServer(voiceFilePath, String.valueOf(mVoiceTime));
					mVoiceTime = 0;
				}
				break;
				
			case R.id.recordclose: // 关闭录音
				
				recoverVoiceState();
				// Only the file from the latest startRecord is deleted, and the path is cleared
				// only when that file existed.
				if(voiceFilePath != null && !"".equals(voiceFilePath)){ // 删除音频文件
					File voiceFile = new File(voiceFilePath);
					if(voiceFile.exists()){
						voiceFile.delete();
						voiceFilePath = null;
					}
					
				}
				handler.removeMessages(VOLUME_TAG);
				mVoiceTime = 0;
			    hide();
				
				break;

			}
		}
	
	
	public void startRecord(){
		if(progressBar == null){
			progressBar = (ProgressBar) view.findViewById(R.id.mypb); // 进度条
			progressBar.setProgress(0);
		}
		if(recorder == null){
			recorder = new Recorder();
		}
		
		startTime = System.currentTimeMillis(); // 录音开始 时间
		// Each recording gets a new file in the voice folder under the external cache directory,
		// named by the current milliseconds, for example voice/<millis>.aac.
		voiceFilePath = context.getExternalCacheDir().getAbsolutePath() + "/" + "voice" + File.separator + System.currentTimeMillis() + ".aac";
		mVoiceTime = 0;
		// The first tick fires 100 ms from now, and each tick schedules the next.
		handler.sendEmptyMessageDelayed(VOLUME_TAG, 100);
		recorder.start(voiceFilePath);
		
		if(btnSend == null)
			btnSend = (Button) view.findViewById(R.id.startrecord);
		// The button switches to its stop label and background, so the next press sends the
		// recording once it has reached a whole second.
		btnSend.setText("点击结束");
		btnSend.setBackgroundResource(R.drawable.btn_recordend);
		
	}
	
}
