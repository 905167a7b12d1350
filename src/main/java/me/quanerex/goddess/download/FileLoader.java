/*
 * Process-wide singleton that sets up typed cache folders and runs file downloads on a small
 * thread pool. init must be called first: it picks the external cache when storage is available,
 * otherwise the internal cache, and creates the image, voice and gif subfolders. loadFile then
 * trims the internal cache if needed and queues an HttpDownloader for the folder that matches the
 * file type. reNameFile moves a finished file into that same folder under an encoded name.
 */
package me.quanerex.goddess.download;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import me.quanerex.goddess.util.Util;

public class FileLoader {
	private static FileLoader instance = null;
	private ExecutorService mExecutorService;
	private static final int CORE_POOL_SIZE = 3;
	
	private String appCacheFileDir = "";
	private Context cxt;
	
	private String mCacheDirImage;
	private String mCacheDirVoice;
	private String mCacheDirGif;
	/**
	 * Names the pool's threads "KXShow thread #1", "#2" and so on, counting across the whole
	 * process.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "KXShow thread #" + mCount.getAndIncrement());
		}
	};
	
	private FileLoader() {
	}

	/**
	 * Double-checked creation under the class lock, so concurrent first calls share one instance.
	 */
	public static FileLoader getInstance() {
		if (instance == null) {
			synchronized (FileLoader.class) {
				if (instance == null) {
					instance = new FileLoader();
				}
			}
		}
		return instance;
	}
	
	public enum FileType {
		FILE_GIF, FILE_IMAGE, FILE_VOICE;
	}
	
	public void init(Context cxt) {
		this.cxt = cxt;
		if(Util.isSDState()) {
			if(cxt.getExternalCacheDir() != null && cxt.getExternalCacheDir().getAbsolutePath() != null) {
				appCacheFileDir = cxt.getExternalCacheDir().getAbsolutePath();
			}
		} else {
			appCacheFileDir = cxt.getCacheDir().getAbsolutePath();
		}
		
		mCacheDirImage = appCacheFileDir + "/image";
		File imageCacheFileDir = new File(mCacheDirImage);
		if(!imageCacheFileDir.exists()) {
			imageCacheFileDir.mkdirs();
		}
		
		mCacheDirVoice = appCacheFileDir + "/voice";
		File voiceCacheFileDir = new File(mCacheDirVoice);
		if(!voiceCacheFileDir.exists()) {
			voiceCacheFileDir.mkdirs();
		}
		
		mCacheDirGif = appCacheFileDir + "/gif";
		File gifCacheFileDir = new File(mCacheDirGif);
		if(!gifCacheFileDir.exists()) {
			gifCacheFileDir.mkdirs();
		}
	}
	
	public void loadFile(String url, FileType fileType, FileLoadingListener listener) {
		// The size check applies only when the internal cache is in use; the whole internal cache
		// is emptied once it passes 10,000,000 bytes.
		if(cxt.getCacheDir().getAbsolutePath().equals(appCacheFileDir)) {
			// 清除应用的缓存
			File dir = cxt.getCacheDir();
			try {
				if (Util.getDirSize(dir) > 10000000L) {
					Util.emptyDir(dir);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String cacheDir = getCacheDir(fileType);
		// With three fixed threads, a fourth request waits in the executor's queue until one
		// finishes.
		getExecutor().execute(new HttpDownloader(listener, url, cacheDir));
	}
	
	/**
	 * The new name is URL-encoded as UTF-8, so it is always a single path segment; returns the new
	 * path, or null if the old file is missing or the rename fails.
	 */
	public String reNameFile(String newFileName, String oldFileNamePath, FileType fileType) {
		String cacheDir = getCacheDir(fileType);
		try {
			String newFileNamePath = cacheDir + "/" + URLEncoder.encode(newFileName, "utf-8");
			File f = new File(oldFileNamePath);
			if(f.exists()) {
				if(f.renameTo(new File(newFileNamePath))) {
					return newFileNamePath;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Any type other than GIF or VOICE, including null, maps to the image folder.
	 */
	private String getCacheDir(FileType fileType) {
		String cacheDir = "";
		if(fileType == FileType.FILE_GIF) {
			cacheDir = mCacheDirGif;
		} else if(fileType == FileType.FILE_VOICE) {
			cacheDir = mCacheDirVoice;
		} else {
			cacheDir = mCacheDirImage;
		}
		return cacheDir;
	}
	
	public ExecutorService getExecutor() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE, sThreadFactory);
		}
		return mExecutorService;
	}

}
