/*
 * Appends event lines to a local statistics log file and uploads that file to a URL supplied by
 * the server, deleting the file once the server accepts it. init must run first. It picks the file
 * path and records a creation time in UserPreferences when the file does not exist yet. write
 * appends one line per event. uploadFileLog runs checkIsCanUploadLog first, which weighs file
 * size, age, failure count and time since the last upload, and only then posts the file. Both
 * write and uploadFileLog do nothing while the application's error_url is null or empty. The
 * creation time, retry count and last upload time are kept in UserPreferences, so that singleton
 * must be initialised as well.
 */
package me.quanerex.goddess.util;

import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;

public class StatisticsLog {
	
	/**
	 * Created eagerly as a singleton; context and mPathName stay null until init is called.
	 */
	private static StatisticsLog ourInstance = new StatisticsLog();
	
	public final static String DROP_LOG = "drop_log";

	public final static String SEND_OK = "send_ok";
	public final static String SEND_FAILD = "send_faild";
	
	public final static String CONN_OK = "conn_ok";
	public final static String CONN_ERR = "conn_err";
	public final static String DISCONN = "disconn";
	
	private Context context;
	
	private static final String FILE_NAME = "statistics.log";
	
	// 统计日志文件创建时间戳
	private static final String STATISTICS_LOG_FILE_CREATE_TIME_KEY = "statistics_log_file_create_time_key";
	// 统计日志上传失败次数
	private static final String STATISTICS_RETRY_UPLOAD_KEY = "statistics_retry_upload_key";
	// 统计日志上一次上传的时间戳
	private static final String STATISTICS_LAST_UPLOAD_TIME_KEY = "statistics_last_upload_time_key";
	
	private String mPathName;
	
	public static StatisticsLog getInstance(){
		return ourInstance;
	}
	
	private StatisticsLog() {
	}
	
	public void init(Context context){
		this.context = context;
		// Uses the external cache directory when external storage is mounted, otherwise the
		// internal files directory; either way the file sits in a "statisticslog" subfolder.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mPathName = context.getExternalCacheDir().getAbsolutePath() + File.separator + "statisticslog/" + FILE_NAME;
        } else {
            mPathName = context.getFilesDir().getAbsolutePath() + File.separator + "statisticslog/" + FILE_NAME;
        }
		File file = new File(mPathName);
		// The creation time is stamped only when the file is absent, so calling init again on an
		// existing file keeps its original age for the 30-day check.
		if(!file.exists()){
			UserPreferences.getInstance().saveLongKeyValue(STATISTICS_LOG_FILE_CREATE_TIME_KEY, System.currentTimeMillis());
			file.getParentFile().mkdirs();
		}
	}
	
	public void write(String log, String eventType) {
		// 后台返回的，如果为空就不写日志
		String errUrl = GoddessPlanApplication.getApplication().error_url;
		
		if(errUrl == null || errUrl.equals("")) {
			return ;
		}
		
		FileOutputStream fos;
		try {
			// Opens the file in append mode for each call and closes it after a single line, so
			// earlier events are kept.
			fos = new FileOutputStream(new File(mPathName), true);
			StringBuilder sbd = new StringBuilder();
			// Each line has the form "<millis>|<eventType>|<log>"; for example, eventType
			// "conn_ok" and log "x" give "<millis>|conn_ok|x" followed by a newline.
			sbd.append(System.currentTimeMillis()).append("|").append(eventType).append("|").append(log).append("\n");
			fos.write(sbd.toString().getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传统计日志
	 */
	public void uploadFileLog(){
		
		String errUrl = GoddessPlanApplication.getApplication().error_url;
		
		if(errUrl == null || errUrl.equals("")) {
			return ;
		}
		
		if(checkIsCanUploadLog()){
			// 记录上传时间戳
			UserPreferences.getInstance().saveLongKeyValue(STATISTICS_LAST_UPLOAD_TIME_KEY, System.currentTimeMillis());
			doUploadLogFile();
		}
	}
	
	/**
	 * 检查是否可以上传日志
	 * 
	 * 统计日志不大于1M上传
	 * 统计日志创建超过30天就删掉
	 * 上传失败尝试使用不超过5次
	 * 统计日志上传上一次后达到1小时才能进行上传
	 * 
	 * @return
	 */
	private boolean checkIsCanUploadLog(){
		if(mPathName == null || mPathName.equals("")){
			return false;
		}

		File file = new File(mPathName);								// 检查文件是否存在
		if(!file.exists()){
			return false;
		}

		int fileSize = (int) file.length();								// 检查文件大小
		if(fileSize <= 0){
			return false;
		}else if(fileSize > (1 * 1024 * 1024)){
			file.delete();		// 文件最大不能超过1M，如果不幸超过就直接删掉，从头开始记录日志。
			return false;
		}
		
		long fileCreateTime = UserPreferences.getInstance().getLongKeyValue(STATISTICS_LOG_FILE_CREATE_TIME_KEY);
		long distanceBetween = System.currentTimeMillis() - fileCreateTime;
		// 30 days is 2,592,000,000 ms, which is larger than the int maximum of 2,147,483,647; the
		// 30L literal keeps the product in long.
		if(distanceBetween > (30L * 24 * 60 * 60 * 1000)){  				// 文件创建超过30天就要被删掉，避免堆积。
			file.delete();
			UserPreferences.getInstance().saveLongKeyValue(STATISTICS_LOG_FILE_CREATE_TIME_KEY, System.currentTimeMillis());
			return false;
		}
		int uploadFailCount = UserPreferences.getInstance().getIntKeyValue(STATISTICS_RETRY_UPLOAD_KEY);
		// The check is strictly greater than 5, so six failures in a row are allowed before the
		// file is deleted. The counter is reset on this deletion.
		if(uploadFailCount > 5){										// 上传连续失败超过5次就删掉文件
			file.delete();
			UserPreferences.getInstance().saveIntKeyValue(STATISTICS_RETRY_UPLOAD_KEY, 0);
			return false;
		}
		
		long lastUploadTime = UserPreferences.getInstance().getLongKeyValue(STATISTICS_LAST_UPLOAD_TIME_KEY);
		long betweenMillis = System.currentTimeMillis() - lastUploadTime;
		// Requires 3,600,000 ms since the last upload. A successful upload resets the stored time
		// to 0, so the next non-empty file passes this check at once.
		if(betweenMillis >= 60 * 60 * 1000L){						// 上一次上传已经过去1小时了才会继续上传
			return true;
		}
		return false;
	}
	
	/**
	 * 开始执行上传
	 */
	private void doUploadLogFile(){
		RequestParams params = new RequestParams();
		UserInformation ui = GoddessPlanApplication.getApplication().getUserInformation();
		
		// 如果已经登录，将账号存入请求字段
		if(ui != null) {
			params.put("uid", String.valueOf(ui.getUid()));
			params.put("token", ui.getToken());
		}
		
		params.put("device_model", Tools.getModel());
		params.put("device_sdk", String.valueOf(Tools.getAndroidSdk()));
		params.put("app_version", String.valueOf(Tools.getVersionCode(context)));
		params.put("device_id", Tools.getImeinum(context));
		
		try {
			params.put("file", new File(mPathName));
			KXShowRestClient.post(GoddessPlanApplication.getApplication().error_url, params, new JSONHttpResponseHandler(HttpBaseResponse.class) {
				@Override
				public void onSuccess(HttpBaseResponse response) {
					if(response.getRet() == 1){
						UserPreferences.getInstance().saveIntKeyValue(STATISTICS_RETRY_UPLOAD_KEY, 0);  	     // 上传成功，上传失败次数计数器清零
						UserPreferences.getInstance().saveLongKeyValue(STATISTICS_LAST_UPLOAD_TIME_KEY, 0); 	 // 上传成功，上传时间戳清零
						File file = new File(mPathName);
						file.delete();
						// The file was just deleted, so init stamps a new creation time and
						// recreates the folder.
						init(context);
					}else{
						int count = UserPreferences.getInstance().getIntKeyValue(STATISTICS_RETRY_UPLOAD_KEY) + 1;
						UserPreferences.getInstance().saveIntKeyValue(STATISTICS_RETRY_UPLOAD_KEY, count);
					}
				}
				@Override
				public void onFailure(String errorMsg) {
					super.onFailure(errorMsg);
					int count = UserPreferences.getInstance().getIntKeyValue(STATISTICS_RETRY_UPLOAD_KEY) + 1;
					UserPreferences.getInstance().saveIntKeyValue(STATISTICS_RETRY_UPLOAD_KEY, count);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			int count = UserPreferences.getInstance().getIntKeyValue(STATISTICS_RETRY_UPLOAD_KEY) + 1;
			UserPreferences.getInstance().saveIntKeyValue(STATISTICS_RETRY_UPLOAD_KEY, count);
		}
	}
	
}
