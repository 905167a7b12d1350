/*
 * Runs the register/login request and turns a successful reply into a logged-in session for the
 * screens that extend this class. On ret 1 it builds the chat and push connection parameters from
 * the stored "host:port" strings, saves the uid and login type, and opens the per-user database.
 * It then merges any stored settings, publishes the user to the application, notifies observers,
 * and moves on to profile setup or the main screen. A mobile login sent without a captcha that
 * gets ret 1011 is handed to goRegister, which subclasses override. Any other reply shows the
 * server message.
 */
package me.quanerex.goddess.base;

import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.RegisterRespnse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.dynamic.PersonDataActivity;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.UserPreferences;
import me.quanerex.goddess.util.Util;

public class BaseLoginActivity extends BaseActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
	/**
	 * Empty hook that registerlogin calls when a mobile login without a captcha returns 1011.
	 * Subclasses that don't override it do nothing in that case.
	 */
	public void goRegister(String msg, String openid){
		
	}
	/**
	 * The captcha is optional and is only put into the request when non-null. appname is sent as
	 * app_name and also picks the 1011 branch when it equals "mobile". expersin only overrides the
	 * expiry when non-null.
	 */
	public void registerlogin(final String openid, final String access_token, final String captcha,
	        final String appname, final String expersin) {
        // The progress shown here is dismissed in both callbacks: first thing in onSuccess, and
        // after the tip in onFailure.
        showProgress();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("openid", openid);
        map.put("access_token", access_token);
        if (captcha != null) {
            map.put("captcha", captcha);
        }
        map.put("app_name", appname);
        // Device IMEI and channel come from Tools, so the server can tie the account to this
        // install.
        map.put("imei", Tools.getImeinum(this));
        map.put("channel", Tools.getChannelInfo(this));
        KXShowRestClient.post(Consts.API_REGISTER, new RequestParams(map), new JSONHttpResponseHandler(RegisterRespnse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgress();
                // Only ret 1 counts as success; the cast to RegisterRespnse relies on the handler
                // having been built with that class.
                if (response.getRet() == 1) {
                    // The returned user has no token or openid filled in, so both are copied from
                    // the request arguments.
                    RegisterRespnse registerRespnse = (RegisterRespnse) response;
                    UserInformation register = registerRespnse.getData();
                    register.setAccess_token(access_token);
                    register.setOpenId(openid);
                    // The chat host is stored as "host:port". For example, "h:9000" splits into
                    // host "h" and port 9000.
                    String chatServer = urPreferences.getSysChatHost();
                    UserInformation.LoginTcpParams params = new UserInformation.LoginTcpParams();
                    // With no stored chat host, the params keep their defaults and only the sign
                    // from the reply is set.
                    if (!"".equals(chatServer) && chatServer != null) {
                        String strs[] = chatServer.split(":");
                        String mHost = strs[0];
                        String mPort = strs[1];
                        params.setHost(mHost);
                        params.setPort(Integer.valueOf(mPort));
                    }
                    params.setSign(register.getSign());

                    // Push parameters are only attached when the server returned a non-empty
                    // push_sign. The push host uses the same "host:port" split as the chat host.
                    if (register.getPush_sign() != null && !"".equals(register.getPush_sign())) {
                        UserInformation.PushTcpParams pushParams = new UserInformation.PushTcpParams();
                        pushParams.setSign(register.getPush_sign());
                        String pushServer = urPreferences.getSysPushHost();
                        if (pushServer != null && !"".equals(pushServer)) {
                            String strs[] = pushServer.split(":");
                            pushParams.setHost(strs[0]);
                            pushParams.setPort(Integer.valueOf(strs[1]));
                        }
                        register.setPushParams(pushParams);
                    }

                    register.setLoginParams(params);
                    // A null expersin leaves the user's expiry untouched.
                    if (expersin != null) {
                        register.setExpires_in(expersin);
                    }

                    // 保存登入状态信息
                    UserPreferences.getInstance().saveIntKeyValue("uid", register.getUid()); // 缓存UID
                    // uid and login type are cached in preferences so later starts know who is
                    // logged in and how.
                    UserPreferences.getInstance().saveStringKeyValue("login_type", appname);// 缓存登录类型

                    // The database is opened per uid, so init must run before any select, insert
                    // or update for this user.
                    int myuid = register.getUid();
                    // 初始化数据库
                    DBHelper.getInstance().init(GoddessPlanApplication.getApplication(), myuid);

                    // First time this uid is seen on the device: a fresh Setting is stored.
                    // Otherwise the stored Setting is kept so local preferences survive a
                    // re-login. In both branches the notify flag is refreshed from user_switch,
                    // where any nonzero value means true.
                    if (DBHelper.getInstance().selectUserInformation(myuid) == null) {
                        UserInformation.Setting setting = new UserInformation.Setting();
                        register.setSetting(setting);
                        register.getSetting().setHasInformationNotify(register.getUser_switch() != 0 ? true : false);
                        DBHelper.getInstance().insertUserInformation(register);
                    } else {
                        // 从数据库中取出数据
                        UserInformation dBUserInformation = DBHelper.getInstance().selectUserInformation(myuid);
                        register.setSetting(dBUserInformation.getSetting());
                        register.getSetting().setHasInformationNotify(register.getUser_switch() != 0 ? true : false);
                        DBHelper.getInstance().updateUserInformation(register);
                    }
                    // Runs after the user row is written, once the per-user database exists.
                    GoddessPlanApplication.getApplication().initBigTableData();

                    // 注册成功 设置用户信息
                    GoddessPlanApplication.getApplication().setUserInformation(register);

                    // The user is set on the application before this notification, so listeners
                    // that read it from the application get the new user.
                    MessageObserver.getInstance().notifyDataChanged(UserInformation.EVENT_GET_USERINFORMATION_SUCC,
                            new ObserverFilter(UserInformation.EVENT_GET_USERINFORMATION_SUCC));
                    Intent intent = null;
                    // perfect_info 0 sends the user to PersonDataActivity with the login type. Any
                    // other value clears the activity stack and opens MainActivity, flagged as
                    // coming from login.
                    if (register.getPerfect_info() == 0) {// 是否设置个人资料
                        intent = new Intent();
                        intent.setClass(BaseLoginActivity.this, PersonDataActivity.class);
                        intent.putExtra("login_type", appname);
                        startActivity(intent);
                        
                    } else {
                    	clearAllActivityies();
                        intent = new Intent();
                        intent.putExtra("gomain", true);
                        intent.setClass(BaseLoginActivity.this,MainActivity.class);
                        intent.putExtra("fromLogin", true);
                        startActivity(intent);
                    }
                    
                    // The login screen closes in both branches so Back does not return to it.
                    finish();
                } else if (captcha == null && "mobile".equals(appname) && response.getRet() == 1011) {
                    String message = response.getMsg();
                    goRegister(message, openid);
                } else {
                    Util.ShowTips(getApplicationContext(), response.getMsg());
                }
            }

            @Override
            public void onFailure(String error) {
                // A transport failure shows a fixed network-error tip instead of a server message.
                Util.ShowTips(getApplicationContext(), "网络连接错误，请检测网络是否可用");
                dismissProgress();
            }
        });
    }
}
