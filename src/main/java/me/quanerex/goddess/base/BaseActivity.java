/*
 * Base activity that every screen extends; it holds the shared behaviour around login, location,
 * configuration, upgrades and dialogs. onCreate adds the activity to the application's activity
 * stack and reads the shared preferences, and onResume may call checkUp. checkUp's server reply
 * then reaches upGrade, getStartImage, downFace and downGift, and each of these compares a server
 * version with a cached one before acting. Work on background threads (the APK download, location
 * callbacks) posts messages to the single Handler field, so dialogs and installs run on the thread
 * that created the activity. Many public methods are empty hooks that subclasses override.
 */
package me.quanerex.goddess.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.MyInformation;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.MyInformationResponse;
import me.quanerex.goddess.bean.http.UpdateResponse;
import me.quanerex.goddess.bean.http.UpdateResponse.AppData;
import me.quanerex.goddess.bean.http.UpdateResponse.FaceIcon;
import me.quanerex.goddess.bean.http.UpdateResponse.SysData;
import me.quanerex.goddess.bean.http.UpdateResponse.Update;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.download.Downloader;
import me.quanerex.goddess.download.Downloader.DownloadListener;
import me.quanerex.goddess.download.Downloader.ExpressionType;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.gps.GPS;
import me.quanerex.goddess.gps.SimpleCoodinates;
import me.quanerex.goddess.gps.WgsGcjConverter;
import me.quanerex.goddess.handmark.pulltorefresh.library.internal.GoddessImageLoadDrawable;
import me.quanerex.goddess.javatojs.LocalPhotoBean;
import me.quanerex.goddess.javatojs.ShowImgBean;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.net.tcp.ChatTCPSocket;
import me.quanerex.goddess.net.tcp.TcpSendQueue;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.Observer;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.person.JuBaoActivity;
import me.quanerex.goddess.picture.BrowserPictureActivity;
import me.quanerex.goddess.push.PushService;
import me.quanerex.goddess.push.SoftwareService;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.DebugLog;
import me.quanerex.goddess.util.Logger;
import me.quanerex.goddess.util.Qos;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.UserPreferences;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.ButtomMenuDialog;
import me.quanerex.goddess.view.dialog.KXDialog;
import me.quanerex.goddess.view.dialog.LoadingDialog;
import me.quanerex.goddess.view.dialog.PageLoadingDialog;
import me.quanerex.goddess.view.dialog.UpGgradedialog;

import org.json.JSONObject;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Application singleton, set in onCreate; its activity stack is shared by every BaseActivity
     * instance.
     */
    public GoddessPlanApplication mApplication;
    private UserPreferences preferences;
    public final static String GO_MAIN = "gomain";
    /**
     * Instance constant, unlike the static request codes below, so it can only be read through an
     * activity reference.
     */
    public final int GUIDE_REQUEST_CODE = 1010;
    public static final int LOGIN_REQUEST_CODE = 101;
    /**
     * Request codes passed to startActivityForResult. LOCATION_REQUEST and SHOW_INDEX also serve
     * as Handler message what values, so they must stay distinct from the download message codes
     * 123 to 125.
     */
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 102; // 拍照
    public static final int REQUEST_CODE_CAMEIA_BACK = 103;
    public static final int REQUEST_CODE_PICK_IMAGE = 104; // 相册选取
    public static final int LOCATION_REQUEST = 105; // 获取用户地址
    public static final int REQUEST_COMPLETE_INFO = 106; // 完善资料返回
    public static final int REQUEST_DATA_UPDATE = 107; // 其他页面返回触发数据刷新
    public static final int SHOW_INDEX = 108;
    public static final int PAY_REQUEST = 109; // 支付回调

    protected Logger log = Logger.getLogger();
    /**
     * Target file of the in-app APK download, written by the download thread and sent to the
     * Handler with GAMEOVER.
     */
    private File tempFile = null;
    public Uri tempUri;
    /**
     * Handler what codes used only inside this class, between downFile's worker thread and the
     * Handler.
     */
    private final static int GAMEOVER = 124;// 发送下载成功消息
    private final static int UPDATEPROGRESS = 123;// 发送下载进度消息
    private final static int DOWNFAIL = 125;// 发送下载失败消息
    /**
     * Last progress percentage reported to the UI. The download thread writes it, and the Handler
     * reads it on UPDATEPROGRESS and resets it to 0 when the download finishes or fails.
     */
    private int download_precent = 0; // 下载apk百份比
    public UtilPreferences urPreferences;
    public ProgressDialog m_pDialog;
    public LoadingDialog progressDialog;
    public PageLoadingDialog pageLoadingDialog;

    public FrameLayout frameLayout;
    public String addressname = "";

    // activity在activity栈的位置，false不是根activity,true是根activity
    public boolean mIsRootActivity = false;
    /**
     * Optional in-page loading overlay. Subclasses assign these views; while they stay null,
     * showLoading and dismissLoading skip them.
     */
    protected RelativeLayout mPageLoadingParentRl = null; // 页面加载布局
    protected ImageView mPageLoadingImg = null; // 页面加载ImageView
    protected GoddessImageLoadDrawable mGoddessImageLoadDrawable;
    /**
     * Minimum gap in milliseconds between two location requests made through getCurrentCity.
     */
    public final int GET_LOCATION_TIME = 60 * 1000;
    /**
     * Time of the last location request, read from preferences in onCreate; curTime is the time of
     * the current getCurrentCity call.
     */
    private long mSaveTime = 0;
    private long curTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before content is added, so subclasses must
        // call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mApplication = GoddessPlanApplication.getApplication();
        // Every BaseActivity joins the shared stack here and leaves it in onDestroy.
        // clearUnnecessaryActivites and clearAllActivityies walk this stack.
        mApplication.mActivityStack.add(this);
        // Turns incoming user-message events that match this filter into system notifications
        // through notifyObserver.
        MessageObserver.getInstance().registerSingleObserver(notifyObserver,
                new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.UserMsgResponse_Notify"));
        preferences = UserPreferences.getInstance();
        // UserPreferences is a singleton, so init runs again for each new activity with that
        // activity as context.
        preferences.init(this);
        mSaveTime = preferences.getLongKeyValue("save_time");
        urPreferences = UtilPreferences.getInstance();

        Logger.getLogger().i("onCreate " + this.toString());
    }

    /**
     * 显示进度框
     */
    public void showProgressDown() {
        // 初始化进度条
        m_pDialog = new ProgressDialog(BaseActivity.this);
        // 设置风格为水平进度条
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置标题
        m_pDialog.setTitle("温馨提示");
        // 设置提示信息
        m_pDialog.setMessage("当前下载进度");
        // 设置进度
        m_pDialog.setProgress(100);
        // 设置进度条是否为不明确
        m_pDialog.setIndeterminate(false);
        // 设置进度条是否可以按退回键取消
        m_pDialog.setCancelable(false);
        // show can throw, for example when the activity's window is no longer valid; the exception
        // is only printed, and m_pDialog keeps the unshown dialog.
        try {
            // 显示
            m_pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示进度框
     */
    public void showProgress() {
        // Dismisses the previous LoadingDialog first, so the field only ever points at the dialog
        // currently on screen.
        if (progressDialog != null) {
            dismissProgress();
        }
        try {
            // If construction or show throws, the exception is only printed, and progressDialog
            // may keep a dialog that never appeared.
            progressDialog = new LoadingDialog(this);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示进度框
     */
    public void showProgress(String msg) {
        if (progressDialog != null) {
            dismissProgress();
        }
        try {
            progressDialog = new LoadingDialog(this, msg);
            // Unlike the no-argument overload, this dialog cannot be closed by touching outside
            // it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏进度框
     */
    public void dismissProgress() {

        // Nulling the field after dismiss lets a second call do nothing, and lets showProgress
        // tell whether a dialog is open.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示
     */
    public void showPageLoading() {
        if (pageLoadingDialog != null) {
            dismissPageLoading();
        }
        try {
            pageLoadingDialog = new PageLoadingDialog(this);
            pageLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏
     */
    public void dismissPageLoading() {
        // This method has no try block, unlike dismissProgress, so an exception from dismiss
        // reaches the caller.
        if (pageLoadingDialog != null) {
            pageLoadingDialog.dismiss();
            pageLoadingDialog = null;
        }
    }

    /**
     * 每个activity 懒加载显示页面等待框
     */
    protected void showLoading() {
        if (mPageLoadingParentRl != null) {
            mPageLoadingParentRl.setVisibility(View.VISIBLE);
        }
        // The drawable is created lazily, only when the image view exists. Later calls restart the
        // same drawable, and dismissLoading stops it without discarding it.
        if (mGoddessImageLoadDrawable == null && mPageLoadingImg != null) {
            mGoddessImageLoadDrawable = new GoddessImageLoadDrawable(
                    this.getResources());
            mPageLoadingImg.setImageDrawable(mGoddessImageLoadDrawable);
            mGoddessImageLoadDrawable.start();
        } else if (mGoddessImageLoadDrawable != null) {
            mGoddessImageLoadDrawable.start();
        }
    }

    /**
     * 隐藏页面进度框
     */
    protected void dismissLoading() {
        if (mPageLoadingParentRl != null) {
            mPageLoadingParentRl.setVisibility(View.GONE);
        }
        if (mGoddessImageLoadDrawable != null) {
            mGoddessImageLoadDrawable.stop();
        }
    }

    /**
     * 是否显示底部按码按钮
     * 
     * @param flag
     */
    public void setButomVisible(boolean flag) {

    }

    /**
     * 启动检测
     */
    public void startDetect() {

    }

    /**
     * Builds a new mutable map on every call, so callers can add their own keys. When nobody is
     * logged in, the map is empty and requests go out without uid and token.
     */
    public HashMap<String, String> getPublicParams() {
        HashMap<String, String> params = new HashMap<String, String>(); // 封装http请求参数
        UserInformation userInfo = GoddessPlanApplication.getApplication()
                .getUserInformation();
        if (userInfo != null) {
            params.put("uid", String.valueOf(userInfo.getUid()));
            params.put("token", userInfo.getToken());
        }
        return params;

    }

    /**
     * Saves the cached big-table data to the database, marks the current user as exited and stops
     * the chat socket. It does not finish any activity; callers handle that.
     */
    public void exitApp() {
        DBHelper.getInstance().updateDataFlashToDatabase(
                GoddessPlanApplication.getApplication()
                        .getBigTableInformations());
        UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
        if(userInformation != null){
            DBHelper.getInstance().updateExitStateByUid(userInformation.getUid(),true);
        }     
        ChatTCPSocket chat_tcp_socket = GoddessPlanApplication.getApplication()
                .getChat_tcp_client();
        if (chat_tcp_socket != null) {
            chat_tcp_socket.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes repeatLoginObserver to the forced-close event each time the activity becomes
        // visible.
        MessageObserver.getInstance().registerSingleObserver(repeatLoginObserver,
                new ObserverFilter("me.quanerex.goddess.net.tcp.FORCE_CLOSE"));
        Logger.getLogger().i("onStart " + this.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.getLogger().i("onStop " + this.toString());
    }

    /**
     * Adds fixed query parameters to a URL. The separator is "?" when the URL has none and "&"
     * otherwise, so "a/b" becomes "a/b?device_system_name=android&app_name=…&version=N" and
     * "a/b?x=1" becomes "a/b?x=1&device_system_name=…". uid and token are appended only when a
     * user is logged in. name must not be null.
     */
    public String getRequestParams(String name) {
        String params = "";
        if (!name.contains("?")) {
            params = name + "?";
        } else {
            params = name + "&";
        }
        StringBuilder sb = new StringBuilder();
        // 封装shapeinfo接口固定参数
        sb.append(params).append("device_system_name=").append("android")
                .append("&app_name=")
                .append(UserPreferences.getInstance().getStringKeyValue("login_type"))
                .append("&version=").append(Tools.getVersionCode(this));

        UserInformation userInfo = GoddessPlanApplication.getApplication()
                .getUserInformation();
        if (userInfo != null) {

            sb.append("&uid=").append(userInfo.getUid()).append("&token=")
                    .append(userInfo.getToken());
        }

        String url = sb.toString();
        return url;
    }

    /**
     * 读取本地图片
     */
    public void startRecord(LocalPhotoBean bean) {

    }

    /**
     * Returns null when the location has no address, so callers must check for null. Otherwise it
     * also sets addressname to "lat:lon|city|district" using the raw coordinates, with no
     * conversion.
     */
    public HashMap<String, String> getLocationMap(BDLocation location) {
        HashMap<String, String> map = null;
        if (location.hasAddr()) {
            addressname = location.getLatitude() + ":" + location.getLongitude()
                    + "|" + location.getCity() + "|" + location.getDistrict();
            map = new HashMap<String, String>();

            map.put("addrStr", location.getAddrStr());
            map.put("city", location.getCity());
            map.put("citycode", location.getCityCode());
            map.put("coortype", location.getCoorType());
            map.put("district", location.getDistrict());
            map.put("floor", location.getFloor());
            // poi is always sent as an empty string.
            map.put("poi", "");
            map.put("province", location.getProvince());
            map.put("street", location.getStreet());
            map.put("streetnumber", location.getStreetNumber());
            map.put("time", location.getTime());
            map.put("altitude", location.getAltitude() + "");
            map.put("derect", location.getDirection() + "");
            map.put("latitude", location.getLatitude() + "");
            map.put("longitude", location.getLongitude() + "");
            map.put("loctype", location.getLocType() + "");
            map.put("radius", location.getRadius() + "");
            map.put("satellitenumber", location.getSatelliteNumber() + "");
            map.put("speed", location.getSpeed() + "");
        }
        return map;
    }

    /**
     * 获取定位信息
     */
    public void getCurrentCity() {
        // 获取经纬度隔60秒执行一次
        curTime = System.currentTimeMillis();

        // Throttles location requests. For example, with a saved time of 0, the first call passes,
        // and the new time is stored so that activities created later read it in onCreate. A
        // request also needs a logged-in user with a non-zero uid.
        if ((curTime - mSaveTime) > GET_LOCATION_TIME
                && GoddessPlanApplication.getApplication().getUserInformation() != null
                && GoddessPlanApplication.getApplication()
                        .getUserInformation().getUid() != 0) {
            // The result comes back asynchronously in locationListenner, which posts it to the
            // Handler for upload.
            GPS.getInstance().requestLocation(locationListenner);
            // 保存记录
            preferences.saveLongKeyValue("save_time",
                    curTime);
        }

    }

    /**
     * 更新系统配置中的服务器地址
     */

    public void getStartImage(SysData update) {

        // A null argument means no new system configuration, so the host constants are loaded from
        // the values cached earlier.
        if (null != update) {
            // 缓存系统参数，并更新用户的推送、聊天地址
            if (update.getVersion() > urPreferences.getSysVersion()) {
                urPreferences.setSysParams(update);
                UserInformation information = GoddessPlanApplication
                        .getApplication().getUserInformation();
                if (information != null) {
                    UserInformation.PushTcpParams params = information.getPushParams();
                    if(params !=null){
                        String[] strs =update.getPush_host().split(":");
                        params.setHost(strs[0]);
                        params.setPort(Integer.parseInt(strs[1]));
                        information.setPushParams(params);
                        
                    }
                    UserInformation.LoginTcpParams tcpParams = information.getLoginParams();
                    if(tcpParams !=null){
                        String[] strs =update.getChat_host().split(":");
                        tcpParams.setHost(strs[0]);
                        tcpParams.setPort(Integer.valueOf(strs[1]));
                        information.setLoginParams(tcpParams);
                    }
                    // The updated endpoints are saved to the database before listeners are told
                    // that the check-up succeeded.
                    DBHelper.getInstance().updateUserInformation(information);
                    MessageObserver.getInstance().notifyDataChanged(UserInformation.EVENT_CHECKUP_SUCC,
                            new ObserverFilter(UserInformation.EVENT_CHECKUP_SUCC));
                }

            }
            // The global host constants are refreshed from the server data whenever data is
            // present, whether or not the version was newer.
            Consts.API_IMAGE_HOST = update.getImg_host();
            Consts.API_VOICE_HOST = update.getFile_host();
            Consts.API_CHAT_HOST = update.getChat_host();
            Consts.API_PUSH_HOST= update.getPush_host();
            Consts.API_ERROR_URL = update.getError_url();
            Consts.API_ACT_URL  = update.getAct_url();
        } else {
            Consts.API_IMAGE_HOST =urPreferences.getSysImgHost() ;
            Consts.API_VOICE_HOST =urPreferences.getSysFileHost() ;
            Consts.API_CHAT_HOST =urPreferences.getSysChatHost() ;
            Consts.API_PUSH_HOST =urPreferences.getSysPushHost() ;
            Consts.API_ERROR_URL =urPreferences.getSysErrorUrl()  ;
            Consts.API_ACT_URL = urPreferences.getActUrl();
        }
    }

    /**
     * Handles an app update. A non-null response is cached first and compared with the installed
     * version code. A null response makes the method use the cached app data, and it always shows
     * the non-forced dialog when the cached version is newer; isHandOperator is then not read.
     */
    public void upGrade(final AppData response, final boolean isHandOperator) {
        if (null != response) {

            urPreferences.setAppParams(response);

            int version = Tools.getVersionCode(this);
            if (response.getVersion() > version) {
                // force 1 gives a dialog with no cancel and no "later" button. The APK is
                // downloaded in-process by downFile, and after installing, the process is killed.
                if (1 == response.getForce()) {// 强制更新对话框，不能取消该页面
                    final UpGgradedialog dialog = new UpGgradedialog(this);
                    dialog.show();
                    dialog.setTitle(response.getTitle());
                    dialog.setVersionTxt(response.getVersion_txt());
                    dialog.setMessage(response.getTxt());
                    dialog.setCancelable(false);
                    dialog.setPositonCliklistener("立即更新",
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The in-app download only starts when Util.isSDState reports
                                    // usable external storage; otherwise only a tip is shown, and
                                    // the dialog stays open for another try.
                                    if (Util.isSDState()) {
                                        showProgressDown();
                                        downFile(Util
                                                .getUrlByDomain(response.getUrl()));
                                        dialog.dismiss();
                                    } else {
                                        Util.ShowTips(
                                                getApplicationContext(),
                                                "请插入sd卡");
                                    }
                                }
                            });

                } else {
                    // force 0 shows the optional dialog only when the "later" preference check
                    // allows it or the user asked by hand. Any other force value shows nothing.
                    if (response.getForce() == 0) {
                        if (urPreferences.getIsUpdateLater()||isHandOperator) {// 表示是否选择以后再说
                            downloadApk(response, isHandOperator);
                        }
                    }
                }

            } else {
                // The "already up to date" tip appears only for a manual check, so automatic
                // checks stay silent.
                if (isHandOperator) {
                    Util.ShowTips(this, "您已经是最新的版本了");
                }
            }

        } else {
            
            if(urPreferences.getAppVersion() >Tools.getVersionCode(this)){
                final UpGgradedialog dialog = new UpGgradedialog(this);
                dialog.show();
                dialog.setTitle(urPreferences.getAppTitle());
                dialog.setVersionTxt(urPreferences.getAppVersiontxt());
                dialog.setCancelable(false);
                dialog.setMessage(urPreferences.getAppTxt());
                dialog.setPositonCliklistener("立即更新",
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Unlike the forced path, the non-forced path hands the download
                                // to SoftwareService with the app name and the cached URL.
                                Intent intent = new Intent();
                                intent.setClass(BaseActivity.this,
                                        SoftwareService.class);
                                intent.putExtra("name",
                                        getString(R.string.app_name));
                                intent.putExtra("url",
                                        urPreferences.getAppUrl());
                                startService(intent);
                                dialog.dismiss();
                            }
                        });
                dialog.setNegativeonClicklistener("以后再说", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Records the "later" choice, which upGrade reads through getIsUpdateLater
                        // on later checks.
                        urPreferences.setUpdatelater();

                        dialog.dismiss();
                    }
                });
            }else{
                Util.ShowTips(this,"您已经是最新的版本了");
            }
            
        }

    }

    /**
     * Non-forced update dialog. "立即更新" starts SoftwareService with the server URL, and "以后再说"
     * records the later choice. Both buttons close the dialog.
     */
    public void downloadApk(final AppData update, boolean isHandOpearator) {
        final UpGgradedialog dialog = new UpGgradedialog(this);
        dialog.show();
        dialog.setTitle(update.getTitle());
        dialog.setVersionTxt(update.getVersion_txt());
        dialog.setCancelable(false);
        dialog.setMessage(update.getTxt());
        dialog.setPositonCliklistener("立即更新", new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, SoftwareService.class);
                intent.putExtra("name", getString(R.string.app_name));
                intent.putExtra("url", update.getUrl());
                startService(intent);
                dialog.dismiss();
            }
        });
        dialog.setNegativeonClicklistener("以后再说", new OnClickListener() {

            @Override
            public void onClick(View v) {
                urPreferences.setUpdatelater();

                dialog.dismiss();
            }
        });

    }

    /**
     * 下载软件
     * 
     * @param url
     */

    public void downFile(final String url) {

        // Runs on a new thread because network and file I/O cannot run on the UI thread. Progress,
        // completion and failure each go to the Handler as a message.
        new Thread() {
            public void run() {
                URL mUrl;
                try {
                    mUrl = new URL(url);

                    HttpURLConnection conn = (HttpURLConnection) mUrl
                            .openConnection();

                    // The total size is needed to turn the byte count into a percentage.
                    long length = conn.getContentLength();

                    InputStream is = conn.getInputStream();
                    if (is != null) {
                        // 在sd卡上创建文件
                        tempFile = Util.createDownFile(url);
                        BufferedInputStream bis = new BufferedInputStream(is);

                        FileOutputStream fos = new FileOutputStream(tempFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);

                        long count = 0;
                        int read = 0;
                        byte[] buffer = new byte[1024];
                        while ((read = bis.read(buffer)) != -1) {
                            bos.write(buffer, 0, read);
                            count = count + read;
                            // Sends progress only when the percentage has risen by at least one
                            // point. For example, with length 2,048,000, after 20,480 bytes
                            // precent is 1, which is 1 point above 0, so one message goes out.
                            // This caps the updates at about 100.
                            int precent = (int) ((double) count / length * 100);
                            if (precent - download_precent >= 1) {

                                download_precent = precent;
                                Message message = handler.obtainMessage(
                                        UPDATEPROGRESS, precent);
                                handler.sendMessage(message);

                            }
                        }
                        // Closes the streams and the connection only on the normal path; an
                        // exception thrown in the loop skips this call.
                        Util.closeDataStream(bos, fos, is, bis, conn);
                    }
                    // GAMEOVER is sent even when getInputStream returned null; tempFile then holds
                    // whatever value it had before.
                    Message message = handler.obtainMessage(GAMEOVER, tempFile);
                    handler.sendMessage(message);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DOWNFAIL);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DOWNFAIL);
                }
            }
        }.start();
    }

    /**
     * Created on the thread that constructs the activity, normally the main thread, so each case
     * may touch views and dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case UPDATEPROGRESS:
                    // 设置进度条
                    m_pDialog.setProgress(download_precent);
                    break;
                case GAMEOVER:
                    m_pDialog.dismiss();
                    download_precent = 0;
                    // Starts the package installer for the downloaded file, then kills this app's
                    // own process.
                    Util.instanll((File) msg.obj, BaseActivity.this);
                    android.os.Process.killProcess(android.os.Process.myPid());

                    break;
                case DOWNFAIL:
                    m_pDialog.dismiss();
                    download_precent = 0;
                    Util.ShowTips(BaseActivity.this, "下载失败");
                    break;
                case SHOW_INDEX:
                    startDetect();
                    break;
                case LOCATION_REQUEST:
                    // 上传地址信息
                    String param = (String) msg.obj;
                    GPS.getInstance().stopLocation(locationListenner);
                    getLocation(param);
                    break;
                default:
                    break;
            }
        };
    };

    // 收到用户消息时发送通知
    private Observer notifyObserver = new Observer() {
        @Override
        public void notifyChanged(Object object) {
            // The observed object must be a MsgBean; a different type throws ClassCastException
            // here.
            Util.sendNotify(BaseActivity.this, (MsgBean) object);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only PAY_REQUEST is handled. paySuccess runs only on RESULT_OK, with the "fn" extra, or
        // null when no Intent came back.
        switch (requestCode) {
            case PAY_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        paySuccess(data.getStringExtra("fn"));
                    } else {
                        paySuccess(null);
                    }
                }
                break;
        }
    }

    /**
     * 支付回调
     * 
     * @param result
     */
    public void paySuccess(String result) {

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Keeps the shared stack free of destroyed activities. After clearAllActivityies has
        // emptied the stack, this remove finds nothing and changes nothing.
        mApplication.mActivityStack.remove(this);

        Logger.getLogger().i("onDestroy " + this.toString());

    }

    public void setPhotoVisible(LocalPhotoBean bean) {

    }

    /**
     * 清除所有非根Activity
     */
    public void clearUnnecessaryActivites() {
        // Walks from the top of the stack down, so removing the current element does not move
        // elements that have not been visited yet. Activities marked mIsRootActivity are kept.
        for (int i = mApplication.mActivityStack.size() - 1; i >= 0; i--) {
            BaseActivity mActivity = mApplication.mActivityStack
                    .elementAt(i);
            if (!mActivity.mIsRootActivity) {
                mActivity.finish();
                mApplication.mActivityStack.remove(mActivity);
            }
        }
    }

    protected void clearAllActivityies() {
        // Finishes every activity first and only then empties the stack. Removing inside the loop
        // would shift indices and skip entries.
        for (int i = 0; i < mApplication.mActivityStack.size(); i++) {
            BaseActivity activity = mApplication.mActivityStack
                    .elementAt(i);
            activity.finish();
        }
        mApplication.mActivityStack.removeAllElements();
    }

    public void showPhoto(ShowImgBean bean) {

        // Copies the image list into a String array; each element must be a String or the cast
        // throws.
        String[] urls = new String[bean.getImg().size()];
        for (int i = 0; i < bean.getImg().size(); i++) {
            urls[i] = (String) bean.getImg().get(i);
        }
        Intent in = new Intent(this, BrowserPictureActivity.class);
        in.putExtra("extra_urls", urls);
        in.putExtra("extra_name", bean.getTitle());
        in.putExtra("extra_pos", bean.getPage());
        startActivity(in);
    }

    public void loadMoreImg(String fn) {

    }

    public void setDateTime(String fn, int time) {

    }

    public void setLocation(String fn) {

    }

    /**
     * 裁剪图片，结果写回原uri
     */
    public void startPhotoZoom(Uri uri, int outputX, int outputY, int requestCode) {
        // Image crop Intent that writes the result back over the source uri in JPEG, with a 1:1
        // aspect ratio and the given output size. Because return-data is false, the cropped image
        // is read from the file, not from the result Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("output", uri);
        intent.putExtra("return-data", false);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Launches only when some app can handle the crop action; otherwise nothing starts and no
        // result for requestCode arrives.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    public void closeGuide() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the logged-in user so that, after the system recreates the process,
        // onRestoreInstanceState can put it back into the application singleton. putSerializable
        // requires UserInformation to be Serializable.
        outState.putSerializable("userinfo", GoddessPlanApplication.getApplication().getUserInformation());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            UserInformation information = (UserInformation) savedInstanceState.get("userinfo");
            GoddessPlanApplication.getApplication().setUserInformation(information);
        }
    }

    /**
     * Location callback. Null results and results without an address are ignored, so in those
     * cases nothing reaches the Handler and location updates keep running.
     */
    GPS.MyLocationListener locationListenner = new GPS.MyLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }

            Message msg = new Message();
            msg.what = LOCATION_REQUEST;
            if (location.hasAddr()) {
                double lat_dou = location.getLatitude();
                double long_dou = location.getLongitude();
                // Offsets the received point by fixed amounts, rebuilds it in polar form with a
                // small scale and angle correction, and passes the result to
                // WgsGcjConverter.gcj02ToWgs84. The values stored and uploaded are that
                // converter's output.
                double x = long_dou - 0.0065;
                double y = lat_dou - 0.006;
                double z = Math.sqrt(x * x + y * y) - 0.00002
                        * Math.sin(y * Math.PI);
                double theta = Math.atan2(y, x) - 0.000003
                        * Math.cos(x * Math.PI);
                long_dou = z * Math.cos(theta);
                lat_dou = z * Math.sin(theta);

                SimpleCoodinates w_self = WgsGcjConverter.gcj02ToWgs84(
                        lat_dou, long_dou);
                lat_dou = w_self.getLat();
                long_dou = w_self.getLon();
                // Stored on the user as "longitude:latitude", while addressname below uses
                // "latitude:longitude|city|district"; the two orders differ.
                String x_y_Str = long_dou + ":" + lat_dou;
                if (GoddessPlanApplication.getApplication().getUserInformation() != null) {
                    GoddessPlanApplication.getApplication().getUserInformation()
                            .setX_y(x_y_Str);
                    DBHelper.getInstance().updateUserInformation(
                            GoddessPlanApplication.getApplication()
                                    .getUserInformation());
                }
                addressname = lat_dou + ":" + long_dou + "|"
                        + location.getCity() + "|" + location.getDistrict();
                HashMap<String, String> map = null;
                map = new HashMap<String, String>();

                map.put("addrStr", location.getAddrStr());
                map.put("city", location.getCity());
                map.put("citycode", location.getCityCode());
                map.put("coortype", location.getCoorType());
                map.put("district", location.getDistrict());
                map.put("floor", location.getFloor());
                map.put("poi", "");
                map.put("province", location.getProvince());
                map.put("street", location.getStreet());
                map.put("streetnumber", location.getStreetNumber());
                map.put("time", location.getTime());
                map.put("altitude", location.getAltitude() + "");
                map.put("derect", location.getDirection() + "");
                map.put("latitude", lat_dou + "");
                map.put("longitude", long_dou + "");
                map.put("loctype", location.getLocType() + "");
                map.put("radius", location.getRadius() + "");
                map.put("satellitenumber", location.getSatelliteNumber() + "");
                map.put("speed", location.getSpeed() + "");
                // The map is sent to the Handler as a JSON string, and the upload runs there
                // through getLocation.
                JSONObject object = new JSONObject(map);
                msg.obj = object.toString();
                handler.sendMessage(msg);
            }
        }

    };

    /**
     * 上传地址信息至服务器
     */
    public void getLocation(String param) {
        // Uses the public uid and token parameters plus the location JSON. The server's reply is
        // ignored on success, and failures go only to the base handler.
        HashMap<String, String> params = getPublicParams();
        params.put("location", param);
        KXShowRestClient.post(this, Consts.API_GET_LOCATION,
                new RequestParams(params),
                new JSONHttpResponseHandler(HttpBaseResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                    }
                });
    }

    public void share(JSONObject object) {

    }

    public void goSinaPerCenter(final String url) {
        // Bottom menu with a single entry; any item click opens the URL in an external viewer
        // through ACTION_VIEW.
        final ButtomMenuDialog dialog = new ButtomMenuDialog(this,
                new String[] { "使用浏览器打开" });
        dialog.show();
        dialog.setOnItemClikListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                dialog.dismiss();

            }
        });

    }

    public void setReport2(JuBaoActivity.ReportObjectType jubao_src,
            long jubao_src_id, long detail_id) {
        Intent i = new Intent(this, JuBaoActivity.class);
        // NO_HISTORY keeps the report screen out of the back stack, and CLEAR_TOP reuses an
        // existing instance by removing the activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The report source travels as its enum ordinal, so reordering ReportObjectType changes
        // the meaning of values that are read back.
        i.putExtra("jubao_src", jubao_src.ordinal());
        i.putExtra("jubao_src_id", jubao_src_id);
        i.putExtra("detail_id", detail_id);
        startActivity(i);
    }

    public void setReport2(JuBaoActivity.ReportObjectType jubao_src,
            long jubao_src_id) {
        Intent i = new Intent(this, JuBaoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("jubao_src", jubao_src.ordinal());
        i.putExtra("jubao_src_id", jubao_src_id);
        // This overload passes -1 as detail_id when there is no detail.
        i.putExtra("detail_id", -1);
        startActivity(i);
    }

    /**
     * Forced-logout handler. Before any dialog appears, it saves cached data, stops the push
     * service, the send queue and the chat socket, clears preferences and the in-memory user, and
     * closes the database.
     */
    private Observer repeatLoginObserver = new Observer() {
        @Override
        public void notifyChanged(final Object object) {
            DBHelper.getInstance().updateDataFlashToDatabase(
                    GoddessPlanApplication.getApplication()
                            .getBigTableInformations());
            PushService.actionStop(BaseActivity.this);
            TcpSendQueue tcp_send_que = GoddessPlanApplication.getApplication()
                    .getTcp_send_queue();
            if (tcp_send_que != null) {
                tcp_send_que.stop();
                tcp_send_que.clear();
            }
            ChatTCPSocket chat_tcp_socket = GoddessPlanApplication
                    .getApplication().getChat_tcp_client();
            if (chat_tcp_socket != null) {
                chat_tcp_socket.stop();
            }
            UserPreferences.getInstance().clear();
            GoddessPlanApplication.getApplication().setUserInformation(null);
            GoddessPlanApplication.getApplication().setBigTableInformations(
                    null);
            DBHelper.getInstance().close();
            try {

                final KXDialog kxDialog = new KXDialog(BaseActivity.this);
                // The event object must be an Integer. The codes 497, 499, 401 and 402 each select
                // a different string resource; any other code leaves the dialog message unset.
                int result = (Integer) object;
                if (result == 497) {
                    kxDialog.setMessage(getString(R.string.dialog_kicked_tips));
                } else if (result == 499) {
                    kxDialog.setMessage(getString(R.string.dialog_repeat_login_tips));
                } else if (result == 401) {
                    kxDialog.setMessage(getString(R.string.dialog_chat_sign_error));
                } else if (result == 402) {
                    kxDialog.setMessage(getString(R.string.dialog_relogin_for_db_update));
                }
                kxDialog.setCanceledOnTouchOutside(false);
                kxDialog.setCancelable(false);
                kxDialog.setPositiveButton(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        kxDialog.dismiss();
                        // Finishes every stacked activity before opening the login screen with
                        // loginCount 3.
                        clearAllActivityies();
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, LoginActivity.class);
                        intent.putExtra("loginCount", 3);
                        startActivity(intent);
                    }
                });
                // Shows the dialog only while this activity is not finishing, so a dialog is never
                // attached to a closing window.
                if (!isFinishing()) {
                    kxDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * 异常处理，让用户重新登录
     * 
     * @param msg
     */
    public void showExitDialog(String msg) {
        KXDialog dialog = new KXDialog(this);
        // A null or empty message is replaced by a default re-login text.
        dialog.setMessage((msg == null || "".equals(msg)) ? "登录异常，请重新登录" : msg);
        dialog.setNegativeButton("确定", new OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.exitCurrentLoginOrUpdateUserToken(BaseActivity.this, true);
            }
        });
        dialog.show();
    }

    /**
     * 进入用户中心
     * 
     * @param uid
     */
    public void setGoDynamicPage(String uid) {
        Intent intent = new Intent();
        intent.setClass(this, DynamicPersonActivity.class);
        // The uid is sent as a String extra under "otheruid", and persontag is false.
        intent.putExtra("otheruid", String.valueOf(uid));
        intent.putExtra("persontag", false);
        startActivity(intent);
    }

    /**
     * 获取带参数的缓存地址
     * 
     * @param url
     * @param map
     */

    public String getCacheParams(String url, HashMap<String, String> map) {
        // Lets RequestParams encode the map as a query string and appends it after "?". The
        // caller's URL must not already contain a query.
        RequestParams params = new RequestParams(map); // 封装http请求参数

        return url + "?" + params.toString();

    }

    /**
     * 更新表情文件
     * 
     * @param filepath
     */
    public void updateFace(String filepath) {

    }

    /**
     * 获取差分信息，页面恢复时或者手动更新
     * @param config_version 配置版本号
     */
    public void checkUp(String config_version, final boolean handOperator) {
        // Starts from an empty map and takes uid and token only when a user is logged in, then
        // always adds the version, device, channel and IMEI fields.
        HashMap<String, String> map = new HashMap<String, String>();
        if (GoddessPlanApplication.getApplication().getUserInformation() != null) {
            map = getPublicParams();
        }
        map.put("version", String.valueOf(Tools.getVersionCode(this)));
        map.put("DeviceType", Tools.readTelephoneSerialNum(this));
        map.put("DeviceSystemVersion", Tools.getSysRelease());
        map.put("config_version", config_version);
        map.put("channel", Tools.getChannelInfo(this));
        map.put("imei", Tools.getImeinum(this));

        KXShowRestClient.post(this, Consts.API_CHECK_UP,
                new RequestParams(map), new JSONHttpResponseHandler(
                        UpdateResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Saves the time of every successful reply; onResume uses it through
                        // getTimeStamp to decide whether to check again.
                        urPreferences
                                .setTimeStamp(System.currentTimeMillis());
                        // ret 0 means nothing changed. A manual check goes to upGrade with null,
                        // which uses the cached app data; an automatic check only reloads the
                        // cached hosts. Any other ret besides 1 only updates the timestamp and QoS
                        // state.
                        if (0 == response.getRet()) {

                            if (handOperator) {
                                upGrade(null, handOperator);
                            } else {
                                getStartImage(null);
                            }

                        } else if (1 == response.getRet()) {

                            UpdateResponse response2 = (UpdateResponse) response;
                            if (null != response2) {
                                Update data = response2.getData();
                                if (null != data) {
                                    int appVersion = urPreferences
                                            .getAppVersion();
                                    int faceVersion = urPreferences
                                            .getFaceVersion();

                                    // 根据返回的data与本地进行对比，哪个需要更新进行更新操作
                                    // 如果版本号相同，没有必要实例对应的变量
                                    if (appVersion == data.getApp()
                                            .getVersion()
                                            && faceVersion == data
                                                    .getFace_icon()
                                                    .getVersion()
                                            && data.getSys().getVersion() == urPreferences
                                                    .getSysVersion()
                                            && data.getGift().getVersion() == urPreferences
                                                    .getGiftVersion()) {

                                        // 不去更新
                                        //将老的版本号去掉，更新最新的版本号
                                        urPreferences.setConfigVersion(data
                                                .getVersion());
                                        if (data.getApp().getVersion() > Tools
                                                .getVersionCode(getApplicationContext())) {
                                            upGrade(data.getApp(),
                                                    handOperator);// 检查app是否可升级

                                        } else {

                                            if (handOperator) {
                                                Util.ShowTips(
                                                        getApplicationContext(),
                                                        response.getMsg());
                                            }
                                        }

                                    } else {
                                        // If any version differs, all four handlers run; each
                                        // compares its own version, so only the outdated parts do
                                        // work.
                                        upGrade(data.getApp(), handOperator);
                                        getStartImage(data.getSys());
                                        FaceIcon face_icon = data.getFace_icon();
                                        downFace(face_icon);// 下载表情
                                        FaceIcon gift = data.getGift();
                                        downGift(gift);// 礼包下载
                                    }
                                }
                            }
                        }
                        Qos.getInstance().set_http_state(Qos.QoSEvent.EVENT_CONNECTED,Consts.API_CHECK_UP);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        // On failure, falls back to the cached hosts so that Consts is still
                        // filled.
                        getStartImage(null);
                        Qos.getInstance().set_http_state(Qos.QoSEvent.EVENT_UNKNOWN,Consts.API_CHECK_UP);
                    }
                });
        // Runs right after the asynchronous post is queued, so CONNECTING is recorded before the
        // CONNECTED or UNKNOWN state set in the callbacks.
        Qos.getInstance().set_http_state(Qos.QoSEvent.EVENT_CONNECTING,Consts.API_CHECK_UP);
    }

    public void downGift(FaceIcon gift) {
        // Downloads only when the server's gift version is newer than the cached one. The unzip
        // flag is set before the download starts, and on completion the path goes to the
        // updateFace hook.
        if (gift.getVersion() > urPreferences.getGiftVersion()) {
            urPreferences.setUnzcipGift();
            new Downloader(this, gift.getVersion(), new DownloadListener() {

                @Override
                public void unzip(ExpressionType type) {
                }

                @Override
                public void start(ExpressionType type) {
                }

                @Override
                public void progress(int progress, ExpressionType type) {
                }

                @Override
                public void fail(int errorcode, ExpressionType type) {
                }

                @Override
                public void complete(String filepath, ExpressionType type) {
                    updateFace(filepath);
                }

                @Override
                public void cancel(ExpressionType type) {
                }
            }, ExpressionType.GIFT, gift.getUrl()).start();
        }
    }

    public void downFace(FaceIcon face_icon) {
        // Same version check as downGift, but the download uses the shared pitchLoadListener
        // field. That field is initialized when the activity is constructed, so it is set before
        // any call.
        if (face_icon.getVersion() > urPreferences.getFaceVersion()) {
            urPreferences.setUnzipFace();
            new Downloader(this, face_icon.getVersion(), pitchLoadListener,
                    ExpressionType.FACE, face_icon.getUrl()).start();
        }
    }

    Downloader.DownloadListener pitchLoadListener = new Downloader.DownloadListener() {

        @Override
        public void unzip(ExpressionType type) {
        }

        @Override
        public void start(ExpressionType type) {
        }

        @Override
        public void progress(int progress, ExpressionType type) {
        }

        @Override
        public void fail(int errorcode, ExpressionType type) {
        }

        @Override
        public void complete(String path, ExpressionType type) {
            updateFace(path);
        }

        @Override
        public void cancel(ExpressionType type) {
        }
    };

    /**
     * 获取用户个人信息
     */
    public void registerlogin() {

        HashMap<String, String> params = getPublicParams();
        // other_uid is set to the caller's own uid, so this request fetches the logged-in user's
        // profile. If nobody is logged in, both values are absent from the map.
        params.put("other_uid", params.get("uid"));

        KXShowRestClient.post(Consts.API_USER_INFORMATION,
                new RequestParams(params), new JSONHttpResponseHandler(
                        MyInformationResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {

                        if (1 == response.getRet()) {

                            MyInformationResponse registerRespnse = (MyInformationResponse) response;

                            UserInformation information = GoddessPlanApplication
                                    .getApplication().getUserInformation();
                            MyInformation user = registerRespnse.getData();
                            // The profile is applied only when a user is still logged in locally
                            // and the reply carries data.
                            if (null != information && null != user) {
                                    Util.updateUserinfo(user);
                            }

                        } else {
                            response.getRet();
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs a background configuration check and a log upload only when the stored-timestamp
        // test passes, so not every resume triggers network calls.
        if (urPreferences.getTimeStamp()) {
            checkUp(String.valueOf(urPreferences.getConfigVersion()), false);
            DebugLog.getInstance().uploadFileLog();
        }
        Logger.getLogger().i("onResume " + this.toString());
    }
}
