/*
 * Runs an update download as a started service. onStart reads the "url" and "name" extras, posts a
 * download notification with a custom progress layout, and starts a background thread that streams
 * the URL into a file from Util.createDownFile. The thread talks back only through MyHandler
 * messages, which run on the looper onStart was called on: what 3 redraws progress, 2 hands the
 * finished file to Util.instanll, and 4 drops the notification. download_precent, views,
 * notification and nm are shared between the thread and the handler.
 */
package me.quanerex.goddess.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.util.Util;

import org.apache.http.client.ClientProtocolException;

/**
 * [更新服务]
 * 
 */
public class SoftwareService extends Service {

	private NotificationManager nm;
	private Notification notification;
	private File tempFile = null;

	private MyHandler myHandler;
	/** 是否取消更新 */
	private boolean cancelUpdate = false;

	/** 记录进度条数量 */
	private int download_precent = 0;
	/**
	 * 定义通知栏展现的内容信息
	 */
	private RemoteViews views;
	/**
	 * 定义通知栏标志
	 */
	private int notificationId = 1234;

	private String name; // 应用名称
	private Bitmap ivlogo;// 下载图标
	Bitmap bitmap = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int statrId) {
		// Without an intent or a url extra nothing is set up, and no notification or thread is
		// started.
		if (null == intent || null == intent.getStringExtra("url")) {
			return;
		}

		String url = intent.getStringExtra("url"); // 下载地址

		name = intent.getStringExtra("name"); // 应用名称

		// 创建状态栏通知
		nm = (NotificationManager) getSystemService("notification");
		notification = new Notification();
		// 设置图标
		notification.icon = android.R.drawable.stat_sys_download;
		// 设置文本
		notification.tickerText = "";
		// 设置时间
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;

		views = new RemoteViews(getPackageName(), R.layout.download);
		notification.contentView = views;
		Intent intentnull = new Intent(this, BaseActivity.class);

		PendingIntent contentintent = PendingIntent.getActivity(this, 0,
				intentnull, 0);
		notification.setLatestEventInfo(this, "", "", contentintent);
		nm.notify(notificationId, notification);

		// onStart runs on the main thread, so this handler binds to the main looper. Notification
		// updates posted from the download thread are therefore applied there.
		myHandler = new MyHandler(Looper.myLooper(), this);
		// The 0 in obj is not read. Case 3 draws from the download_precent field, so this shows
		// the bar at its current value, 0 on a fresh service.
		Message msg = myHandler.obtainMessage(3, Integer.valueOf(0));
		myHandler.sendMessage(msg);

		ivlogo = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);

		// 下载apk
		downloadFile(url);

	}

	/**
	 * [下载更新文件]
	 */
	private void downloadFile(String url) {

		new Thread() {
			@Override
			public void run() {
				try {
					URL httpurl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
					conn.setReadTimeout(20000);
					// getContentLength returns -1 when the server sends no length. The percentage
					// then comes out negative and the progress check below never fires.
					long length = conn.getContentLength(); // 获取文件大小
					InputStream is = conn.getInputStream();
					if (is != null) {
						tempFile = Util.createDownFile(url);
						BufferedInputStream bis = new BufferedInputStream(is);

						FileOutputStream fos = new FileOutputStream(tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);

						int pushBarNum = 1; // 记录进度条数量

						int read;
						long count = 0;
						int precent = 0;
						byte[] buffer = new byte[1024];
						// cancelUpdate is tested after each read, so when cancelling, the last
						// chunk read is discarded rather than written.
						while ((read = bis.read(buffer)) != -1 && !cancelUpdate) {
							bos.write(buffer, 0, read);
							count += read;
							precent = (int) (((double) count / length) * 100);

							// A message is sent only when the percentage has risen by at least
							// pushBarNum points. For example, with length 200000, after 2048 bytes
							// percent is 1 (1 - 0 >= 1), so a what 3 message is sent and
							// download_precent becomes 1.
							if (precent - download_precent >= pushBarNum) {
								download_precent = precent;
								Message msg = myHandler.obtainMessage(3,
										Integer.valueOf(download_precent));
								myHandler.sendMessage(msg);
							}
						}

						// The streams and connection are closed only on this normal path, not when
						// an exception is thrown.
						Util.closeDataStream(bos, fos, is, bis, conn);
					}

					// On success the file goes to the handler for installation; on cancel the
					// partial file is deleted instead.
					if (!cancelUpdate) {
						Message msg = myHandler.obtainMessage(2, tempFile);
						myHandler.sendMessage(msg);
					} else {
						tempFile.delete();
					}

				} catch (ClientProtocolException e) {
					Message msg = myHandler
							.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = myHandler
							.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = myHandler
							.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * [消息机制]
	 * 
	 */
	class MyHandler extends Handler {

		private Context context;

		public MyHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 提示
				Util.ShowTips(context, msg.obj.toString());
				break;
			case 2:// 安装
				// The percentage is reset so that a later download in the same service starts its
				// bar from 0.
				download_precent = 0;
				nm.cancel(notificationId);
				Util.instanll((File) msg.obj, context);
				break;

			case 3:
				if (ivlogo != null) {
					views.setImageViewBitmap(R.update_id.ivLogo, ivlogo);
				} else {
					views.setImageViewResource(R.update_id.ivLogo,
							R.drawable.ic_launcher);
				}
				views.setTextViewText(R.update_id.softname, name);
				views.setTextViewText(R.update_id.tvProcess, "已下载" + download_precent
						+ "%");
				views.setProgressBar(R.update_id.pbDownload, 100, download_precent,
						false);
				// The views are reassigned before notify so the redrawn layout is the one posted
				// under the same notificationId.
				notification.contentView = views;
				nm.notify(notificationId, notification);
				break;
			case 4:
				nm.cancel(notificationId);
				break;
			}
		}
	}
}
