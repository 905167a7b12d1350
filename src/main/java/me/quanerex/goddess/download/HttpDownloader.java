/*
 * Resolves a URI to a local file path and reports the outcome to a FileLoadingListener. run()
 * first sends START. It then confirms an existing local file, reuses a cached copy, or calls
 * download() to fetch the HTTP resource into the cache directory. run() does blocking file and
 * network work. Every report travels as a Message to mHandler, whose handleMessage turns the
 * message code into the matching listener callback. download() streams into a ".tmp" file and
 * renames it to the cache name, so run() can treat any existing cache file as complete.
 */
package me.quanerex.goddess.download;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

class HttpDownloader implements Runnable {

    // 0 文件协议 , 1 http协议
    public static final int SCHEME_FILE = 0, SCHEME_HTTP = 1;
    // 0 下载错误 ， 1 进度条 ， 2 开始下载 ，3 完成下载
    public static final int MSG_WHAT_ERROR = 0, MSG_WHAT_PROGRESS = 1,
            MSG_WHAT_START = 2, MSG_WHAT_FINISH = 3;
    /**
     * Highest whole percentage already reported. A progress message is sent only when a new value
     * exceeds it, and it is not reset between runs.
     */
    private int mDownPersent = 0;
    private String mUri;
    /**
     * Byte count from the response, or -1 when the server gives none; download() fills it in.
     */
    private int mLength;
    private String mCacheDir;
    /**
     * The Handler is created with no Looper argument, so it posts to the Looper of the thread that
     * constructs this object, and that thread must have one. Listener callbacks therefore run
     * there, not on the thread executing run().
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_START:
                    if (listener != null) {
                        listener.onLoadingStarted(mUri);
                    }
                    break;
                case MSG_WHAT_PROGRESS:
                    int precent = msg.arg1;
                    if (listener != null) {
                        listener.onLoadingProgress(mUri, precent);
                    }
                    break;
                // Every failure reaches the listener with code 0; the cause is not passed on.
                case MSG_WHAT_ERROR:
                    if (listener != null) {
                        listener.onLoadingFailed(mUri, 0);
                    }
                    break;
                case MSG_WHAT_FINISH:
                    // Carries the local path: the original URI for a file, the cache path for
                    // HTTP.
                    String filePath = (String) msg.obj;
                    if (listener != null) {
                        listener.onLoadingComplete(mUri, filePath);
                    }
                    break;
            }
        }
    };
    private FileLoadingListener listener;

    public HttpDownloader(FileLoadingListener listener, String uri,
                          String cacheDir) {
        this.listener = listener;
        this.mUri = uri;
        this.mCacheDir = cacheDir;
    }

    private int getUriType(String uri) {
        return uri.startsWith("http://") || uri.startsWith("https://") ? HttpDownloader.SCHEME_HTTP
                : HttpDownloader.SCHEME_FILE;
    }

    @Override
    public void run() {
        // START is sent before any check, so the listener sees it even for a null URI that fails
        // right after.
        mHandler.sendEmptyMessage(MSG_WHAT_START);
        if (mUri != null) {
            int uriType = getUriType(mUri);
            if (uriType == HttpDownloader.SCHEME_FILE) {
                // An existing local file is reported as finished under its own path; nothing is
                // copied.
                File temp = new File(mUri);
                if (temp.exists()) {
                    Message msg = mHandler.obtainMessage(MSG_WHAT_FINISH);
                    msg.obj = mUri;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage(MSG_WHAT_ERROR);
                    mHandler.sendMessage(msg);
                }
            } else if (uriType == HttpDownloader.SCHEME_HTTP) {
                // 获取文件名称
                String fileName;
                try {
                    fileName = URLEncoder.encode(mUri, "utf-8");
                    String filePath = mCacheDir + "/" + fileName;
                    File temp = new File(filePath);
                    // An existing cache file counts as complete; downloads are written to a
                    // separate temporary file and only renamed to this name once finished.
                    if (temp.exists()) {
                        Message msg = mHandler
                                .obtainMessage(MSG_WHAT_FINISH);
                        msg.obj = filePath;
                        mHandler.sendMessage(msg);
                    } else {
                        download(filePath);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {
                Message msg = mHandler.obtainMessage(MSG_WHAT_ERROR);
                mHandler.sendMessage(msg);
            }
        } else {
            Message msg = mHandler.obtainMessage(MSG_WHAT_ERROR);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 下载图片
     */
    public void download(String filePath) {
        // Connection, timeout and stream failures surface as IOException and end in a single ERROR
        // message.
        try {
            URL mURL = new URL(mUri);
            HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
            // A read that stalls for more than 20 seconds throws SocketTimeoutException, an
            // IOException, which is reported as ERROR.
            conn.setReadTimeout(20 * 1000);
            // getContentLength returns -1 when the server sends no length; the percentage then
            // goes negative, so no progress is sent and FINISH follows the end of the stream.
            mLength = conn.getContentLength();
            InputStream is = conn.getInputStream();
            if (is != null) {
                if (mCacheDir != null) {
                    File file = new File(mCacheDir);
                    // mkdirs result is ignored; if it fails, createNewFile below throws
                    // IOException, which is reported as an error.
                    if (!file.exists() && !file.isDirectory()) {
                        file.mkdirs();
                    }
                    // 创建文件
                    File temp = new File(filePath + ".tmp");
                    // A temp file left by an earlier attempt is deleted, so the download starts
                    // from an empty file.
                    if (temp.exists()) {
                        temp.delete();
                    }
                    temp.createNewFile();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    FileOutputStream fos = new FileOutputStream(temp);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    // 把数据存入路径+文件名
                    byte buf[] = new byte[10 * 1024];
                    int c = 0;
                    int downLength = 0;
                    while ((c = bis.read(buf)) != -1) {
                        bos.write(buf, 0, c);
                        downLength += c;
                        // The percentage is truncated to an int. With mLength 50000, a first
                        // 10240-byte read gives 20. Later reads send a message only when the value
                        // passes the last one sent, so each whole percent yields at most one
                        // message.
                        int precent = (int) ((((double) downLength)
                                / ((double) mLength) * 100));
                        if (precent - mDownPersent > 0) {
                            mDownPersent = precent;
                            Message msg = mHandler
                                    .obtainMessage(MSG_WHAT_PROGRESS);
                            msg.arg1 = mDownPersent;
                            mHandler.sendMessage(msg);
                        }
                    }
                    // 将缓存区内容写入文件
                    bos.close();
                    // bos.close() just above flushes the last buffered bytes into the temp file;
                    // all three streams close before the rename below.
                    fos.close();
                    bis.close();
                    // FINISH only once the whole file is written
                    if ((mDownPersent >= 100 || mLength < 0)
                            && temp.renameTo(new File(filePath))) {
                        // Reached, for example, when mLength is 1000 and all 1000 bytes have been
                        // read, leaving the percentage at 100, and renameTo has moved the temp
                        // file to the cache name that run() checks.
                        Message msg = mHandler
                                .obtainMessage(MSG_WHAT_FINISH);
                        msg.obj = filePath;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage(MSG_WHAT_ERROR);
                    msg.arg1 = mDownPersent;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_WHAT_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_WHAT_ERROR);
        }
    }
}
