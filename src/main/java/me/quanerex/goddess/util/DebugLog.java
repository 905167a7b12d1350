/*
 * Appends timestamped debug lines to two files, `debug.0` and `debug.1`, used in turn. `init` must
 * run first: it picks the external-storage or app-private folder, reads `UtilPreferences` and
 * chooses which file to continue. `write` switches to the other file once the current one passes 5
 * MB. When a file grows past that size, `write` calls `uploadFileLog`, which posts the file
 * through `KXShowRestClient` to the error-report URL from preferences, together with user and
 * device fields.
 */
package me.quanerex.goddess.util;

import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;

/**
 * 程序调试日志文件。
 */
public class DebugLog {

    /**
     * Files are kept to 5 × 1024 × 1024 = 5,242,880 bytes before the next file is used.
     */
    private static final int MAX_SIZE = 1024 * 1024 * 5; // 5M
    /**
     * 调试日志保存文件夹路径名。
     */
    private static String mPathName;
    /**
     * `fileidx` selects the file in `filelist` that receives writes. It is static, so every caller
     * shares it.
     */
    private static String[] filelist = {"debug.0", "debug.1"};
    private static int fileidx = 0;

    private static DebugLog ourInstance = new DebugLog();

    public static DebugLog getInstance() {
        return ourInstance;
    }

    private static SimpleDateFormat dfromat   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static String FIELE_SEPERATOR = "|";
    private Context context;
    private UtilPreferences utilPreferences;

    private DebugLog() {

    }

    public void init(Context context) {

        this.context = context;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mPathName = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + "debuglog/";
        } else {
            mPathName = context.getFilesDir().getAbsolutePath() + File.separator + "debuglog/";
        }

        this.utilPreferences = UtilPreferences.getInstance();

        File file0 = new File(mPathName + filelist[0]);
        File file1 = new File(mPathName + filelist[1]);
        // Resumes whichever file still has room. If `debug.0` exists at 6 MB, index 1 is chosen.
        // If only `debug.1` exists at 3 MB, index 1 is kept. If `debug.1` is oversized, index 0 is
        // chosen.
        if (!file0.exists() && !file1.exists()) {
            fileidx = 0;
        } else if (file0.exists()) {
            if (file0.length() <= MAX_SIZE) {
                fileidx = 0;
            } else {
                fileidx = 1;
            }
        } else {
            if (file1.length() <= MAX_SIZE) {
                fileidx = 1;
            } else {
                fileidx = 0;
            }
        }
    }

    /**
     * 写入调试日志
     *
     * @param log 需输出的信息字符串
     */
    public synchronized void write(String log) {
        FileWriter out = null;
        try {
            File f = new File(mPathName + filelist[fileidx]);
            // On overflow the index moves to the other file with (idx + 1) % 2, and that file is
            // deleted, so at most one full older file is kept beside the new one.
            if (f.length() > MAX_SIZE) {
                fileidx = (fileidx+1) % filelist.length;
                f = new File(mPathName + filelist[fileidx]);
                if (f.exists()) {
                    f.delete();
                }
            }
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            // Opens the writer in append mode. Each line is "yyyy-MM-dd HH:mm:ss|message".
            out = new FileWriter(f, true);
            out.write(dfromat.format(new Date()) + "|" + log + "\n");
            out.close();
            // Re-checks the size after writing, so the line that pushes a file past 5 MB triggers
            // the upload attempt.
            if (f.length() > MAX_SIZE) {
                uploadFileLog();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传当前日志文件：错误上报地址非空且当前日志文件足够大时才上传。
     */
    public void uploadFileLog() {
        // An empty or null report URL makes this call a no-op.
        String sys_error_url = utilPreferences.getSysErrorUrl();
        //检查错误上报地址
        if (sys_error_url == null || sys_error_url.equals("")) {
            return;
        }
        if (checkIsCanUploadLog()) {
            int temp = fileidx;
            doUploadLogFile(temp);
        }
    }

    /**
     * 上传指定序号的日志文件
     */
    public void uploadFileLog(int temp) {
        // Same checks as the no-argument form, but it uploads the file at the given index instead
        // of the current one.
        String sys_error_url = utilPreferences.getSysErrorUrl();
        //检查错误上报地址
        if (sys_error_url == null || sys_error_url.equals("")) {
            return;
        }
        if (checkIsCanUploadLog()) {
            doUploadLogFile(temp);
        }
    }

    /**
     * Requires the log folder path to be set, the folder to exist with a nonzero `length()`, and
     * the current file to be at least 1024 × 200 = 204,800 bytes. A smaller file is not uploaded.
     */
    private boolean checkIsCanUploadLog() {
        if (mPathName == null || mPathName.equals("")) {
            return false;
        }
        File file = new File(mPathName);
        if (!file.exists()) {
            return false;
        }
        int qosFileSize = (int) file.length();
        if (qosFileSize <= 0) {
            return false;
        }
        //检查文件够不够大
        File temp = new File(mPathName + filelist[fileidx]);
        if (!temp.exists() || temp.length() < 1024 * 200) {
            return false;
        }

        return true;
    }

    /**
     * `uid` and `token` are sent only when the application has user information. Device model, SDK
     * level, app version code and device id are always added.
     */
    private void doUploadLogFile(final int id) {

        RequestParams requestParams = new RequestParams();
        UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
        if (null != userInformation) {
            requestParams.put("uid",String.valueOf(userInformation.getUid()));
            requestParams.put("token", userInformation.getToken());
        }
        //设备型号
        requestParams.put("device_model", Tools.getModel());
        //设备sdk
        requestParams.put("device_sdk", String.valueOf(Tools.getAndroidSdk()));
        //客户端版本号
        requestParams.put("app_version", String.valueOf(Tools.getVersionCode(context)));
        //设备id
        requestParams.put("device_id",Tools.getImeinum(context));
        try {
            requestParams.put("file", new File(mPathName + filelist[id]));
            KXShowRestClient.post(utilPreferences.getSysErrorUrl(), requestParams, new JSONHttpResponseHandler(HttpBaseResponse.class) {
                @Override
                public void onFailure(String response) {
                    // When the request fails, the uploaded log file is deleted.
                    File file = new File(mPathName + filelist[id]);
                    file.delete();
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }
}
