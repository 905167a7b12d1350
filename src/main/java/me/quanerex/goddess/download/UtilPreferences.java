/*
 * Keeps app settings in one private SharedPreferences file named "expression" through a
 * process-wide singleton. init(Context) must run once before any getter or setter, since every
 * method reads mSpf. Setters store update-dialog data, server hosts, check timestamps and unpacked
 * face/gift state. Each setter uses commit(), which writes synchronously before returning. Getters
 * return fixed defaults for keys never written. The update-later and timestamp checks compare
 * stored epoch milliseconds with the current clock.
 */
package me.quanerex.goddess.download;

import android.content.Context;
import android.content.SharedPreferences;

import me.quanerex.goddess.bean.http.UpdateResponse;
import me.quanerex.goddess.util.Consts;

public class UtilPreferences {
    /**
     * 配置
     */
    private static UtilPreferences ourInstance = new UtilPreferences();
    /**
     * Null until init is called; calling any other method before that throws NullPointerException.
     */
    private SharedPreferences mSpf;
    public static final String NAME = "expression", UPDATE_LATER_TIMESTAMP = "update_later";

    public static UtilPreferences getInstance() {
        return ourInstance;
    }

    private UtilPreferences() {
    }

    public void init(Context cxt) {
        mSpf = cxt.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void setUpdatelater() {
        // Records the moment an update was postponed; getIsUpdateLater measures from it.
        mSpf.edit().putLong(UPDATE_LATER_TIMESTAMP, System.currentTimeMillis()).commit();
    }

    public boolean getIsUpdateLater() {
        // Elapsed milliseconds divided by 86400000 gives whole days, truncated. For example, 2.9
        // days yields 2 and returns false, while 3.0 days returns true. With nothing stored the
        // base is 0, so the result is true.
        long between = (System.currentTimeMillis() - mSpf.getLong(UPDATE_LATER_TIMESTAMP, 0)) / (1000 * 24 * 60 * 60);
        if (between >= 3) {
            return true;
        } else {
            return false;
        }
    }

    /*
    * 更新程序配置
    * */
    public static final String
            APP = "app",
            APP_FORCE = "app_force",
            APP_VERSION = "app_version",
            APP_TXT = "app_txt",
            APP_TITLE = "app_title",
            APP_URL = "app_url",
            APP_VERSION_TXT = "app_version_txt";


    /**
     * All update fields go into one editor and are saved together in a single commit.
     */
    public void setAppParams(UpdateResponse.AppData app) {
        mSpf.edit()
                .putInt(APP_FORCE, app.getForce())
                .putInt(APP_VERSION, app.getVersion())
                .putString(APP_TITLE, app.getTitle())
                .putString(APP_TXT, app.getTxt())
                .putString(APP_URL, app.getUrl())
                .putString(APP_VERSION_TXT, app.getVersion_txt())
                .commit();
    }

    public static final String
            SYS = "sys",
            SYS_VERSION = "sys_version",
            SYS_CHAT_HOST = "sys_chat_host",
            SYS_PUSH_HOST = "sys_push_host",
            SYS_IMG_HOST = "sys_img_host",
            SYS_FILE_HOST = "sys_file_host",
            SYS_ERROR_URL = "sys_error_url",
            SYS_ACT_URL = "act_url",
            SYS_CHECKUP_DELAY = "checkup_delay";

    public void setSysParams(UpdateResponse.SysData sys) {
        mSpf.edit().
                putInt(SYS_CHECKUP_DELAY, sys.getCheckup_delay())
                .putString(SYS_CHAT_HOST, sys.getChat_host())
                .putString(SYS_ERROR_URL, sys.getError_url())
                .putString(SYS_FILE_HOST, sys.getFile_host())
                .putString(SYS_IMG_HOST, sys.getImg_host())
                .putString(SYS_PUSH_HOST, sys.getPush_host())
                .putString(SYS_ACT_URL, sys.getAct_url())
                .commit();
    }

    public int getAppVersion() {
        return mSpf.getInt(APP_VERSION, 0);
    }

    /**
     * The key includes the version, so version 12 reads "UPDATE_VERSION_12" and each new version
     * starts unread. The MoreActivity pair below uses its own prefix and is tracked separately.
     */
    public boolean getIsVersionUpdateRead(int version) {
        return mSpf.getBoolean("UPDATE_VERSION_" + version, false);
    }

    public void setIsVersionUpdateRead(int version) {
        mSpf.edit().putBoolean("UPDATE_VERSION_" + version, true).commit();
    }

    public boolean getIsVersionUpdateReadInMoreActivity(int version) {
        return mSpf.getBoolean("UPDATE_VERSION_MOREACTIVITY_" + version, false);
    }

    public void setIsVersionUpdateReadInMoreActivity(int version){
        mSpf.edit().putBoolean("UPDATE_VERSION_MOREACTIVITY_" + version, true).commit();
    }
    /**
     * 更新程序
     */
    public int getAppforce() {
        return mSpf.getInt(APP_FORCE, 0);
    }

    public String getAppTitle() {
        return mSpf.getString(APP_TITLE, "");
    }

    public String getAppTxt() {
        return mSpf.getString(APP_TXT, "");
    }

    public String getAppUrl() {
        return mSpf.getString(APP_URL, "");
    }

    public String getAppVersiontxt() {
        return mSpf.getString(APP_VERSION_TXT, "");
    }

    /**
     * system
     */
    public int getSysVersion() {
        return mSpf.getInt(SYS_VERSION, 0);
    }

    public String getSysChatHost() {
        return mSpf.getString(SYS_CHAT_HOST, "");
    }

    public void setSysChatHost(String chathost) {
        mSpf.edit().putString(SYS_CHAT_HOST, chathost).commit();
    }

    public String getSysPushHost() {
        return mSpf.getString(SYS_PUSH_HOST, "");
    }

    public void setSysPushHost(String pushhost) {
        mSpf.edit().putString(SYS_PUSH_HOST, pushhost).commit();
    }

    public String getSysImgHost() {
        // With no stored host, the default is the API domain plus "/img/"; the file host below
        // does the same with "/file/".
        return mSpf.getString(SYS_IMG_HOST, Consts.API_SERVER_DOMIN + "/img/");
    }

    public String getSysFileHost() {
        return mSpf.getString(SYS_FILE_HOST, Consts.API_SERVER_DOMIN + "/file/");
    }

    public String getSysErrorUrl() {
        return mSpf.getString(SYS_ERROR_URL, "");
    }

    public String getActUrl() {
        return mSpf.getString(SYS_ACT_URL, "");
    }

    /**
     * Returns the key name itself, not the stored URL; getActUrl reads the value.
     */
    public static String getSysActUrl() {
        return SYS_ACT_URL;
    }

    public static final String TIMESTAMP = "timestamp";

    /**
     * The stored delay is in seconds, with a default of 600, and is multiplied by 1000 to compare
     * with milliseconds. With the default, this returns true once more than ten minutes have
     * passed since setTimeStamp. With no stored timestamp it returns true.
     */
    public boolean getTimeStamp() {
        // 当前时间 - 存储时间 > 检查间隔
        return (System.currentTimeMillis() - mSpf.getLong(TIMESTAMP, 0)) > (mSpf.getInt(SYS_CHECKUP_DELAY, 600) * 1000);
    }

    public void setTimeStamp(long time) {
        mSpf.edit().putLong(TIMESTAMP, time).commit();
    }

    public static final String CONFIG_VERSION = "config_version";

    public int getConfigVersion() {
        return mSpf.getInt(CONFIG_VERSION, 0);
    }

    public void setConfigVersion(int version) {
        mSpf.edit().putInt(CONFIG_VERSION, version).commit();
    }

    public static final String FACE_KEY = "face", FACE_VERSION_KEY = "face_version", FACE_PATH_KEY = "face_path";

    /**
     * Clears only the unpacked flag. The stored version and path stay, so getFaceVersion and
     * getFacePath still return the old values.
     */
    public void setUnzipFace() {
        mSpf.edit().putBoolean(FACE_KEY, false).commit();
    }

    public boolean isUnzipFace() {
        return mSpf.getBoolean(FACE_KEY, false);
    }

    public String getFacePath() {
        return mSpf.getString(FACE_PATH_KEY, null);
    }

    public int getFaceVersion() {
        return mSpf.getInt(FACE_VERSION_KEY, 0);
    }

    /**
     * Flag, version and path are written in one commit, so the three are saved together.
     */
    public void setUnzipFace(boolean isUnzip, int faceVersion, String path) {
        mSpf.edit().putBoolean(FACE_KEY, isUnzip).putInt(FACE_VERSION_KEY, faceVersion).putString(FACE_PATH_KEY, path).commit();
    }

    /**
     * 礼物
     */
    public static final String GIFT_KEY = "gift", GIFT_VERSION_KEY = "gift_version", GIFT_PATH_KEY = "gift_path";

    public boolean isUnzipGift() {
        return mSpf.getBoolean(GIFT_KEY, false);
    }

    public String getGiftPath() {
        return mSpf.getString(GIFT_PATH_KEY, null);
    }

    public int getGiftVersion() {
        return mSpf.getInt(GIFT_VERSION_KEY, 0);
    }

    /**
     * Like setUnzipFace(), this clears only the gift flag and leaves the stored version and path.
     */
    public void setUnzcipGift() {
        mSpf.edit().putBoolean(GIFT_KEY, false).commit();
    }

    public void setUnzipGift(boolean isUnzip, int giftVersion, String path) {
        mSpf.edit().putBoolean(GIFT_KEY, isUnzip).putInt(GIFT_VERSION_KEY, giftVersion).putString(GIFT_PATH_KEY, path).commit();
    }
}
