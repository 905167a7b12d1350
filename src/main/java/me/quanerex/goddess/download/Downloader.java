/*
 * Downloads one zip of expression or gift resources on a background thread, unpacks it into the
 * app's private "patch" folder and records the result in preferences. start spawns a thread that
 * runs run. run skips the download when preferences say the FACE or GIFT package is already
 * unpacked. Otherwise download streams the file, reports progress, then unzips it and calls
 * saveRecord. Each stage is reported through DownloadListener from the worker thread, so listeners
 * must post to the UI thread themselves. cancel only sets a flag, which the copy loop checks after
 * each read.
 */
package me.quanerex.goddess.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import me.quanerex.goddess.util.Logger;
import me.quanerex.goddess.util.Util;

public class Downloader implements Runnable {

	private Context cxt;
	private UtilPreferences uprf;
	private int unitVersion;
	private Logger log = Logger.getLogger();
	private DownloadListener listener;
	private ExpressionType mExpressionType;
	private String mUrl;
	private String mFileName;
	private int mLength;
	private String mPath;
	private boolean isCancel = false;

	/**
	 * Failure codes passed to DownloadListener.fail: already unpacked, or any other error,
	 * including a bad URL, an I/O error or an unzip failure.
	 */
	public static final int ALREADY_EXISTS = 1;
	public static final int OTHER_CAUSES = 2;

	public enum ExpressionType {
		FACE, GIFT, CHICKEN, GOLDCURATOR, ORACCOONDOG, RABBIT
	}

	public Downloader(Context cxt, int unitVersion, DownloadListener l,
			ExpressionType eType, String url) {
		this.cxt = cxt;
		this.unitVersion = unitVersion;
		this.listener = l;
		this.mExpressionType = eType;
		this.mUrl = url;
		uprf = UtilPreferences.getInstance();
		doFileName();
	}

	public interface DownloadListener {
		public void start(ExpressionType eType);

		public void progress(int percentage, ExpressionType eType);

		public void complete(String path, ExpressionType eType);

		public void cancel(ExpressionType eType);

		public void fail(int code, ExpressionType eType);

		public void unzip(ExpressionType eType);
	}

	public void start() {
		Thread th = new Thread(this);
		th.start();
	}

	public void cancel() {
		isCancel = true;
	}

	/**
	 * The file name is the text after the last "/", e.g. ".../face_v3.zip" gives "face_v3.zip"; a
	 * URL without "/" leaves it null.
	 */
	private void doFileName() {
		if (mUrl == null) {
			log.e("download url is null");
			return;
		}
		int startIndex = mUrl.lastIndexOf("/");
		if (startIndex != -1) {
			mFileName = mUrl.substring(startIndex + 1);
		} else {
			log.e("url is error");
		}
	}

	private boolean download() {
		if (mUrl == null) {
			log.e("download url is null");
			if (listener != null) {
				listener.fail(OTHER_CAUSES, mExpressionType);
			}
			return false;
		}

		URL url = null;
		HttpURLConnection conn = null;
		OutputStream output = null;
		InputStream input = null;
		int lastLength = 0; // 已下载的文件长度
		try {
			// All packages share the "patch" folder under the app's files directory, and any old
			// copy of the same file name is replaced.
			mPath = cxt.getFilesDir().getAbsolutePath() + "/patch";
			File folder = new File(mPath);
			if (!folder.exists()) {
				folder.mkdir();
			}
			File file = new File(mPath + "/" + mFileName);
			url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20 * 1000);
			mLength = conn.getContentLength();
			log.d("the mLength is: " + mLength);
			input = conn.getInputStream();
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			output = new FileOutputStream(file);

			byte buffer[] = new byte[4 * 1024];
			int count;
			while ((count = input.read(buffer)) != -1) {
				if (isCancel) {
					break;
				}
				output.write(buffer, 0, count);
				lastLength += count;
				// Percentage is bytes so far over the reported content length, e.g. 4096 of 8192
				// gives 50; it is capped at 100 in case more bytes arrive than were announced.
				int percentage = lastLength * 100 / mLength;
				if (percentage > 100) {
					percentage = 100;
				}
				log.d("the download percentage is: " + percentage);
				if (listener != null) {
					listener.progress(percentage, mExpressionType);
				}
			}
			output.flush();
			conn.disconnect();

			// A cancelled download deletes the partial file and reports cancel, and it never
			// reaches the unzip step.
			if (isCancel) {
				file.delete();
				if (listener != null) {
					listener.cancel(mExpressionType);
				}
				log.d("user is cancel");
				return false;
			} else {
				log.d("download success");
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.fail(OTHER_CAUSES, mExpressionType);
			}
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.fail(OTHER_CAUSES, mExpressionType);
			}
			return false;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				log.d("download fail");
				e.printStackTrace();
			}
		}
		// Reached only after a finished download; the unzip callback is sent before unpacking, so
		// a listener can change its status text first.
		if (listener != null) {
			listener.unzip(mExpressionType);
		}
		// 解压文件到目标文件夹
		boolean isSucceed = Util.unZip(mFileName, mPath);
		String path = saveRecord(isSucceed, mPath);
		if (listener != null) {
			if (isSucceed) {
				listener.complete(path, mExpressionType);
			} else {
				listener.fail(OTHER_CAUSES, mExpressionType);
			}
		}
		// Returns true once the file was fetched, even if unpacking failed; that case is reported
		// only through the listener.
		return true;
	}

	/**
	 * The output folder is the file name before ".zip", e.g. "face_v3.zip" under the patch path
	 * gives "<patch>/face_v3"; only FACE and GIFT record their state.
	 */
	private String saveRecord(boolean isSucceed, String path) {
		int index = mFileName.indexOf(".zip");
		String folder = mFileName.substring(0, index);
		String returnPath = path + "/" + folder;
		if (mExpressionType == ExpressionType.FACE) {
			uprf.setUnzipFace(isSucceed, unitVersion, returnPath);
		} else if (mExpressionType == ExpressionType.GIFT) {
			uprf.setUnzipGift(isSucceed, unitVersion, returnPath);
		}
		return returnPath;
	}

	@Override
	public void run() {
		boolean isUnzip = false;
		// Only FACE and GIFT have an unpacked flag; the other types always download.
		if (mExpressionType == ExpressionType.FACE) {
			isUnzip = uprf.isUnzipFace();
		} else if (mExpressionType == ExpressionType.GIFT) {
			isUnzip = uprf.isUnzipGift();
		}
		if (!isUnzip) {
			if (listener != null) {
				listener.start(mExpressionType);
			}
			download();
		} else {
			if (listener != null) {
				listener.fail(ALREADY_EXISTS, mExpressionType);
			}
		}
	}

}
