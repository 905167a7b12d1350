/*
 * Base fragment that receives commands from page script through a JavaScript bridge and carries
 * them out natively. Each bridge call posts its JSON string to a Handler, so parseData runs on the
 * thread that built the fragment and dispatches on the _CMD_ field to one handler method. Most
 * handlers read a few fields and then call the hosting BaseActivity, start another activity, or
 * update the user information held by the application and the database; others are empty hooks for
 * subclasses. The activity field is set in onCreate, so commands that use it must arrive after
 * that. A share command downloads its image on a worker thread, keeps it in a shared field and
 * posts back to the same Handler.
 */
package me.quanerex.goddess.base;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.common.WeixinShare;
import me.quanerex.goddess.bean.tcp.receiver.HongbaoMsgResponse;
import me.quanerex.goddess.bean.tcp.receiver.PersonCMDResponse;
import me.quanerex.goddess.chat.AddGroupRemenberActivity;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.cost.CostActivity;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.hall.HallActivity;
import me.quanerex.goddess.handmark.pulltorefresh.library.internal.GoddessImageLoadDrawable;
import me.quanerex.goddess.javatojs.ChatBean;
import me.quanerex.goddess.javatojs.GoBean;
import me.quanerex.goddess.javatojs.HeaderStyleBean;
import me.quanerex.goddess.javatojs.JSCallBean;
import me.quanerex.goddess.javatojs.LocalPhotoBean;
import me.quanerex.goddess.javatojs.ShowImgBean;
import me.quanerex.goddess.javatojs.WebViewJavascriptBridge;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.person.JuBaoActivity;
import me.quanerex.goddess.push.PushService;
import me.quanerex.goddess.release.ReleaseActivity;
import me.quanerex.goddess.util.Logger;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractFragment extends Fragment {

	/**
	 * Message codes for the Handler: one carries a raw bridge string, the other a finished share
	 * whose image has been downloaded.
	 */
	public static final int MSG_JAVA_JS = 10001;
	public static final int WEIXIN_SHARE = 10003;
	public static final String JAVASCRIPT = "javascript:";

	/**
	 * Shared logger; the bridge callback writes each incoming string through it before dispatch.
	 */
	protected Logger log = Logger.getLogger();
	protected GoddessImageLoadDrawable mGoddessImageLoadDrawable;
	protected RelativeLayout mPageLoadingParentRl = null;
	protected ImageView mPageLoadingImg = null;
	/**
	 * Holds the animator from the most recent showLoading call so that dismissLoading can cancel
	 * it.
	 */
	protected ObjectAnimator mAnimatorSetRotateY = null;
	/**
	 * Milliseconds for one full turn of the loading image.
	 */
	private final int ANIM_TIME = 1500;

	/**
	 * Host activity cast once in onCreate; nearly every command handler depends on it, so those
	 * handlers need onCreate to have run first.
	 */
	private BaseActivity activity;
	public PopupWindow popupWindow;
	public ArrayList<String> imageList = new ArrayList<String>();

	/**
	 * Object exposed to page script; its call method is the single entry point for commands coming
	 * from the page.
	 */
	public WebViewJavascriptBridge wvjsb = new WebViewJavascriptBridge() {
		@Override
		@JavascriptInterface
		public void call(String param) {
			// WebView invokes JavascriptInterface methods off the UI thread, so this only logs and
			// hands the string to the Handler instead of touching views here.
			log.d("String:" + param);
			// A null string is dropped before any Message is built, so parseData never receives
			// null from this path.
			if (param != null) {
				Message msg = new Message();
				msg.obj = param;
				msg.what = MSG_JAVA_JS;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Parses one command string and routes it by the value of _CMD_; an unknown command, or an
	 * object without _CMD_, does nothing. Malformed JSON is printed and ignored, so a bad message
	 * never stops later ones. The whole parsed object is passed on, and each handler reads only
	 * the keys it needs.
	 */
	public void parseData(String message) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			if (jsonObject.has("_CMD_")) {
				String cmd = jsonObject.getString("_CMD_");
				if ("SET_HEADER_STYLE".equals(cmd)) {
					setHeaderStyle(jsonObject);
				} else if ("SET_HEADER_TITLE".equals(cmd)) {
					setHeaderTitle(jsonObject);
				} else if ("SET_HEADER_LEFT".equals(cmd)) {
					setHeaderLeft(jsonObject);
				} else if ("SET_HEADER_RIGHT".equals(cmd)) {
					setHeaderRight(jsonObject);
				} else if ("SET_HEADER_SHOW".equals(cmd)) {
					setHeaderShow(jsonObject);
				} else if ("SET_HEADER_HIDE".equals(cmd)) {
					setHeaderHide(jsonObject);
				} else if ("SET_VIEW_BGIMG".equals(cmd)) {
					setViewImg(jsonObject);
				} else if ("SET_WV_FULLSCREEN".equals(cmd)) {
					setWVFullscrean(jsonObject);
				} else if ("SET_WV_REFRESH".equals(cmd)) {
					setWVRefresh(jsonObject);
				} else if ("SET_NAV_BADGE".equals(cmd)) {
					// no action
				} else if ("SET_WV_REFRESH_FINISH".equals(cmd)) {
					// Both calls end up in dismissPageLoading on the activity, so the page loader
					// is hidden whichever path the subclass takes.
					setWvRefreshfinish(jsonObject);
					setLoadinghide();
				} else if ("GO".equals(cmd)) {
					setGo(jsonObject);
				} else if ("SET_LOADER_HIDE".equals(cmd)) {
					setLoadinghide();
				} else if ("BACK_HOME".equals(cmd)) {
					setBackHome(jsonObject);
				} else if ("GO_XHW_CART".equals(cmd)) {
					// The boolean becomes the isPrivate extra in setToChatPage: true for
					// GO_XHW_CART, false for GO_GROUP_CART.
					setToChatPage(jsonObject, true);
				} else if ("GO_GROUP_CART".equals(cmd)) {
					setToChatPage(jsonObject, false);
				} else if ("GO_CART_LIST".equals(cmd)) {
					// no action
				} else if ("SET_PUT_COMMENT".equals(cmd)) {
					setGoComment(jsonObject);
				} else if ("GO_LOGIN".equals(cmd)) {
					setGoLogin(jsonObject);
				} else if ("SET_PLAY_VOICE".equals(cmd)) {
					playHtmlAudio(jsonObject);
				} else if ("HELP_SHOW_IMG".equals(cmd)) {
					setShowPhoto(jsonObject);
				} else if ("HELP_UP_IMG".equals(cmd)) {
					// One handler serves image and voice uploads; the command string passed along
					// decides which activity method it calls.
					setloadLocalePoto(jsonObject, "HELP_UP_IMG");
				} else if ("HELP_UP_VOICE".equals(cmd)) {
					setloadLocalePoto(jsonObject, "HELP_UP_VOICE");
				} else if ("HELP_GET_XYZ".equals(cmd)) {
					getLocation(jsonObject);
				} else if ("HELP_GET_BORN".equals(cmd)) {
					setBirthday(jsonObject);
				} else if ("HELP_JOIN_GROUP".equals(cmd)) {
					setJoinGroup(jsonObject);
				} else if ("HELP_QUIT_GROUP".equals(cmd)) {
					setQuitGroup(jsonObject);
				} else if ("HELP_EXIT".equals(cmd)) {
					setExit(jsonObject);
				} else if ("HELP_BACK_INDEX".equals(cmd)) {
					activity.clearUnnecessaryActivites();
				} else if ("HELP_REFRESH".equals(cmd)) {
					helpRefresh();
				} else if ("GO_INDEX".equals(cmd)) {
					setGoindex();
				} else if ("HELP_BACK_REFRESH".equals(cmd)) {
					// Result code -1 is Activity.RESULT_OK, so the caller that opened this screen
					// for a result sees success before it closes.
					activity.setResult(-1);
					activity.finish();
				} else if ("HELP_SHARE".equals(cmd)) {
					activity.share(jsonObject);
				} else if ("HELP_RECHARGE".equals(cmd)) {
					goRecharge(jsonObject);
				} else if ("HELP_ON_VOICE".equals(cmd)) {
					closeVoice(jsonObject);
				} else if ("HELP_ON_SHAKE".equals(cmd)) {
					closeShake(jsonObject);
				} else if ("HELP_ON_INFORM".equals(cmd)) {
					closeNotifition(jsonObject);
				} else if ("HELP_UP".equals(cmd)) {
					// The installed version code is converted to a string because checkUp takes it
					// in that form; the true argument is passed through as given.
					String currVersionCode = String.valueOf(Tools.getVersionCode(activity));
					activity.checkUp(currVersionCode, true);
				} else if ("HELP_GROUP_SETUP".equals(cmd)) {
					groupSetup(jsonObject);
				} else if ("HELP_GOTO_WEIBO".equals(cmd)) {
					shareGoweibosite(jsonObject);
				} else if ("HELP_INFORM".equals(cmd)) {
					goReport1(jsonObject);
				} else if ("HELP_REPORT".equals(cmd)) {
					goReport2(jsonObject);
				} else if ("HELP_ADD_MSG".equals(cmd)) {
					addMsg(jsonObject);
				} else if ("GO_USER_CENTER".equals(cmd)) {
					goUsercenter(jsonObject);
				} else if ("GO_ATTENTION_MUTUAL".equals(cmd)) {
					goAddGroupRember(jsonObject);
				} else if ("GO_PARTY".equals(cmd)) {
					goParty(jsonObject);
				} else if ("HELP_UP_COIN".equals(cmd)) {
					upCoin(jsonObject);
				} else if ("HELP_WEIXIN_PAY".equals(cmd)) {
					weixinpay(jsonObject);
				} else if ("HELP_PYQ_SHARE".equals(cmd)) {
					pyqShare(jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Handler is built in the constructor with no Looper argument, so it binds to the Looper
	 * of the thread that creates the fragment; bridge calls and the share thread are delivered
	 * back to that thread.
	 */
	public AbstractFragment() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_JAVA_JS:
					parseData((String) msg.obj);
					break;
				case WEIXIN_SHARE:
					WeixinShare share = (WeixinShare) msg.obj;
					// Reads the outer bitmap field that the Share runnable filled just before it
					// posted this message.
					weixinShare(share, bitmap);
					break;
				}
			}
		};
	}

	/**
	 * Assigned in the constructor and used by the bridge callback and Share; both run only after
	 * construction, so it is set by then.
	 */
	public Handler handler;

	/**
	 * Hook called with the share data and its downloaded image; empty here, so a subclass must
	 * override it to share anything.
	 */
	public void weixinShare(WeixinShare share, Bitmap bitmap) {

	}

	/**
	 * Shows the loader only when a subclass has assigned both views. Each call creates a fresh
	 * animator that turns the image about its Y axis from 0 to 360 degrees every 1500 ms, easing
	 * in and out.
	 */
	protected void showLoading() {
		if (mPageLoadingParentRl != null && mPageLoadingImg != null) {
			mPageLoadingParentRl.setVisibility(View.VISIBLE);
			mPageLoadingImg.setBackgroundResource(R.drawable.load_heart);
			mAnimatorSetRotateY = ObjectAnimator.ofFloat(mPageLoadingImg, "rotationY", 0, 360);
			mAnimatorSetRotateY.setDuration(ANIM_TIME);
			mAnimatorSetRotateY.setInterpolator(new AccelerateDecelerateInterpolator());
			// -1 is ObjectAnimator.INFINITE, so the turning lasts until dismissLoading cancels it.
			mAnimatorSetRotateY.setRepeatCount(-1);
			mAnimatorSetRotateY.start();
		}
	}

	/**
	 * Each step is null-checked on its own, so this is harmless if showLoading never ran or the
	 * views were never set.
	 */
	protected void dismissLoading() {
		if (mPageLoadingParentRl != null) {
			mPageLoadingParentRl.setVisibility(View.GONE);
		}
		if (mAnimatorSetRotateY != null) {
			mAnimatorSetRotateY.cancel();
		}
	}

	public void weixinpay(JSONObject jsonObject) {

	}

	/**
	 * Image downloaded by Share on its worker thread and read later by the Handler; it holds only
	 * the most recent download.
	 */
	Bitmap bitmap;

	/**
	 * Copies only the keys present into a WeixinShare, leaving the others at the bean's defaults,
	 * then starts a new thread to fetch the image. A JSONException, for example a non-integer
	 * type, skips the download entirely.
	 */
	public void pyqShare(JSONObject jsonObject) {
		final WeixinShare share = new WeixinShare();
		try {
			if (jsonObject.has("link")) {
				share.link = jsonObject.getString("link");
			}
			if (jsonObject.has("img")) {
				share.img = jsonObject.getString("img");
			}
			if (jsonObject.has("desc")) {
				share.desc = jsonObject.getString("desc");
			}
			if (jsonObject.has("title")) {
				share.title = jsonObject.getString("title");
			}
			if (jsonObject.has("fn")) {
				share.fn = jsonObject.getString("fn");
			}
			if (jsonObject.has("type")) {
				share.type = jsonObject.getInt("type");
			}
			// The network fetch runs on its own thread; the result comes back through the Handler
			// as a WEIXIN_SHARE message.
			new Thread(new Share(share)).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the coin count on the user information held by the application and then writes that
	 * same object to the database, so memory and storage agree; with no coin key nothing changes.
	 */
	public void upCoin(JSONObject jsonObject) {
		if (jsonObject.has("coin")) {
			try {
				int coin = jsonObject.getInt("coin");
				UserInformation userinfo = GoddessPlanApplication.getApplication().getUserInformation();
				userinfo.setCoin(coin);
				DBHelper.getInstance().updateUserInformation(userinfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Missing ids default to 0 and are still sent as int extras, so the party screen always opens
	 * when the values that are present parse.
	 */
	public void goParty(JSONObject jsonObject) {
		int party_id = 0;
		try {
			if (jsonObject.has("party_id")) {
				party_id = jsonObject.getInt("party_id");
			}
			int group_id = 0;
			if (jsonObject.has("group_id")) {
				group_id = jsonObject.getInt("group_id");
			}
			Intent intent = new Intent();
			intent.setClass(activity, PartyConditionActivity.class);
			intent.putExtra("group_id", group_id);
			intent.putExtra("party_id", party_id);
			activity.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires group_id; the member list defaults to an empty string and the counts to 0. The
	 * screen opens for result with code 107, the same code setGoView uses, so the activity result
	 * handler cannot tell the two apart by code.
	 */
	public void goAddGroupRember(JSONObject jsonObject) {
		if (jsonObject.has("group_id")) {
			try {
				String group_id = jsonObject.getString("group_id");
				String userlist = "";
				if (jsonObject.has("group_user_list")) {
					userlist = jsonObject.getString("group_user_list");
				}
				int group_max = 0;
				int group_nums = 0;
				if (jsonObject.has("group_nums")) {
					group_nums = jsonObject.getInt("group_nums");
				}
				if (jsonObject.has("group_max")) {
					group_max = jsonObject.getInt("group_max");
				}
				Intent intent = new Intent();
				intent.setClass(activity, AddGroupRemenberActivity.class);
				intent.putExtra("group_id", group_id);
				intent.putExtra("user_ids", userlist);
				intent.putExtra("group_max", group_max);
				intent.putExtra("group_nums", group_nums);
				activity.startActivityForResult(intent, 107);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the profile screen only for a non-empty other_uid; persontag false is sent along with
	 * the id.
	 */
	public void goUsercenter(JSONObject jsonObject) {
		if (jsonObject.has("other_uid")) {
			try {
				String other_uid = jsonObject.getString("other_uid");
				if (other_uid != null && !"".equals(other_uid)) {
					Intent intent = new Intent();
					intent.setClass(activity, DynamicPersonActivity.class);
					intent.putExtra("otheruid", other_uid);
					intent.putExtra("persontag", false);
					activity.startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The data value is a JSON string nested in the command, so it is parsed a second time and
	 * handed to a HongbaoMsgResponse that runs on this thread. Any failure in parsing or in run is
	 * printed and ignored.
	 */
	public void addMsg(JSONObject jsonObject) {
		if (jsonObject.has("data")) {
			try {
				String data = jsonObject.getString("data");
				JSONObject o = new JSONObject(data);
				HongbaoMsgResponse hongbaoMsgResponse = new HongbaoMsgResponse();
				hongbaoMsgResponse.setCmdInfoJsonObject(o);
				hongbaoMsgResponse.run();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both report commands make the same call, with the Web object type and -1 as the id, and
	 * ignore the command's fields.
	 */
	public void goReport1(JSONObject jsonObject) {
		activity.setReport2(JuBaoActivity.ReportObjectType.Web, -1L);
	}

	public void goReport2(JSONObject jsonObject) {
		activity.setReport2(JuBaoActivity.ReportObjectType.Web, -1L);
	}

	/**
	 * An empty or missing weibo_url leaves nothing to open, so the activity is called only with a
	 * non-empty URL.
	 */
	public void shareGoweibosite(JSONObject jsonObject) {
		String weburl = "";
		try {
			if (jsonObject.has("weibo_url")) {
				weburl = jsonObject.getString("weibo_url");
			}
			if (weburl != null && !"".equals(weburl)) {
				activity.goSinaPerCenter(weburl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults are on = 1 and group_id = 0. The setup flag is set on the in-memory group entry
	 * found for the id and on the stored row, keeping both in step. The on value is read as text
	 * and converted with Integer.valueOf.
	 */
	public void groupSetup(JSONObject jsonObject) {
		int on = 1;
		int group_id = 0;
		try {
			if (jsonObject.has("on")) {
				on = Integer.valueOf(jsonObject.getString("on"));
			}
			if (jsonObject.has("group_id")) {
				group_id = jsonObject.getInt("group_id");
			}
			BigTableInformation bti = GoddessPlanApplication.getApplication().findBigTableInformationByGroupId(false, group_id);
			bti.setSetup(on);
			DBHelper.getInstance().updateGroupSetupByGrouId(on, group_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Two modes: type init only reports the current voice state to the page callback fn; any other
	 * type flips the stored flag and reports the new state. The flag means no voice, so true is
	 * reported as off. For example, a stored true becomes false and the page receives on.
	 */
	public void closeVoice(JSONObject jsonObject) {
		try {
			String fn = "";
			String type = "";
			if (jsonObject.has("fn")) {
				fn = jsonObject.getString("fn");
			}
			if (jsonObject.has("type")) {
				type = jsonObject.getString("type");
			}
			UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
			UserInformation.Setting setting = userInformation.getSetting();
			String on = "on";
			// With no saved settings a new Setting is made and reported as on; in toggle mode that
			// new object is what gets saved.
			if (setting == null) {
				setting = new UserInformation.Setting();
				on = "on";
			} else {
				if (setting.isHasNoVoice()) {
					on = "off";
				} else {
					on = "on";
				}
			}
			if ("init".equals(type)) {
				refreshWebView(fn, on);
			} else {
				if (setting.isHasNoVoice()) {
					setting.setHasNoVoice(false);
					on = "on";
				} else {
					setting.setHasNoVoice(true);
					on = "off";
				}
				refreshWebView(fn, on);
				// The setting is attached to the in-memory user before being written by uid, so
				// both hold the toggled value.
				userInformation.setSetting(setting);
				DBHelper.getInstance().updateUserInformationSetting(userInformation.getUid(), setting);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same init and toggle protocol as closeVoice, for the no-notify flag. Toggling also starts or
	 * stops PushService to match, and here the setting is saved before the page is told the
	 * result.
	 */
	public void closeNotifition(JSONObject jsonObject) {
		try {
			String fn = "";
			String type = "";
			if (jsonObject.has("fn")) {
				fn = jsonObject.getString("fn");
			}
			if (jsonObject.has("type")) {
				type = jsonObject.getString("type");
			}
			UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
			UserInformation.Setting setting = userInformation.getSetting();
			String on = "on";
			if (setting == null) {
				setting = new UserInformation.Setting();
				on = "on";
			} else {
				if (setting.isHasNoNotify()) {
					on = "off";
				} else {
					on = "on";
				}
			}

			if ("init".equals(type)) {
				refreshWebView(fn, on);
			} else {
				if (setting.isHasNoNotify()) {
					setting.setHasNoNotify(false);
					on = "on";
					userInformation.setSetting(setting);
					DBHelper.getInstance().updateUserInformationSetting(userInformation.getUid(), setting);
					PushService.actionStart(activity);
				} else {
					setting.setHasNoNotify(true);
					userInformation.setSetting(setting);
					DBHelper.getInstance().updateUserInformationSetting(userInformation.getUid(), setting);
					on = "off";
					PushService.actionStop(activity);
				}
				refreshWebView(fn, on);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same init and toggle protocol as closeVoice, applied to the no-vibrate flag.
	 */
	public void closeShake(JSONObject jsonObject) {
		try {
			String fn = "";
			String type = "";
			if (jsonObject.has("fn")) {
				fn = jsonObject.getString("fn");
			}
			if (jsonObject.has("type")) {
				type = jsonObject.getString("type");
			}
			UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
			UserInformation.Setting setting = userInformation.getSetting();
			String on = "on";
			if (setting == null) {
				setting = new UserInformation.Setting();
				on = "on";
			} else {
				if (setting.isHasNoVibrate()) {
					on = "off";
				} else {
					on = "on";
				}
			}

			if ("init".equals(type)) {
				refreshWebView(fn, on);
			} else {
				if (setting.isHasNoVibrate()) {
					setting.setHasNoVibrate(false);
					on = "on";
				} else {
					setting.setHasNoVibrate(true);
					on = "off";
				}
				refreshWebView(fn, on);
				userInformation.setSetting(setting);
				DBHelper.getInstance().updateUserInformationSetting(userInformation.getUid(), setting);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs even with a null object: every field then stays an empty string and the charge screen
	 * still opens, for result with code 109. If one read fails, the values read before it are
	 * kept.
	 */
	public void goRecharge(JSONObject jsonObject) {
		String group_id = "";
		String master_id = "";
		String fn = "";
		if (jsonObject != null) {
			try {
				if (jsonObject.has("group_id")) {
					group_id = jsonObject.getString("group_id");
				}
				if (jsonObject.has("master_id")) {
					master_id = jsonObject.getString("master_id");
				}
				if (jsonObject.has("fn")) {
					fn = jsonObject.getString("fn");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent();
		intent.setClass(activity, CostActivity.class);
		intent.putExtra("group_id", group_id);
		intent.putExtra("master_id", master_id);
		intent.putExtra("fn", fn);
		activity.startActivityForResult(intent, 109);
	}

	/**
	 * Marks the profile as complete (perfect_info 1) in memory and in the database, then clears
	 * the activity stack and opens MainActivity with gomain set. With no current user nothing
	 * happens, not even the navigation.
	 */
	public void setGoindex() {
		UserInformation userinfo = GoddessPlanApplication.getApplication().getUserInformation();
		if (userinfo != null) {
			userinfo.setPerfect_info(1);
			GoddessPlanApplication.getApplication().setUserInformation(userinfo);
			DBHelper.getInstance().compelteUserinfo(userinfo.getUid(), 1, userinfo.getSex(), userinfo.getNickname());

			activity.clearAllActivityies();
			Intent intent = new Intent();
			intent.putExtra("gomain", true);
			intent.setClass(activity, MainActivity.class);
			activity.startActivity(intent);
		}

	}

	public void helpRefresh() {
	}


	/**
	 * Needs a uid key to proceed, but the value is only passed to exit, which does not use it in
	 * this class.
	 */
	public void setExit(JSONObject jsonObject) {
		try {
			if (jsonObject.has("uid")) {
				int uid = jsonObject.getInt("uid");
				exit(uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes false to the shared logout routine; setGoLogin passes true for the same routine.
	 */
	public void exit(int uid) {
		Util.exitCurrentLoginOrUpdateUserToken(getActivity(), false);
	}

	/**
	 * Joining and quitting share one routine, which receives the whole command object.
	 */
	public void setJoinGroup(JSONObject jsonObject) {
		PersonCMDResponse.doCmdGroup(jsonObject);
	}

	public void setQuitGroup(JSONObject jsonObject) {
		PersonCMDResponse.doCmdGroup(jsonObject);
	}

	/**
	 * Both fn and time must be present; a missing time throws a JSONException that is printed, so
	 * no picker is shown.
	 */
	public void setBirthday(JSONObject jsonObject) {
		if (jsonObject.has("fn")) {
			try {
				String fn = jsonObject.getString("fn");
				int time = jsonObject.getInt("time");
				activity.setDateTime(fn, time);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void recordVoice() {
	}

	public void getLocation(JSONObject jsonObject) {
		if (jsonObject.has("fn")) {
			try {
				String fn = jsonObject.getString("fn");
				activity.setLocation(fn);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * cmd selects the action: HELP_UP_IMG opens the photo picker, and every other value starts
	 * recording, which is how HELP_UP_VOICE arrives here.
	 */
	public void setloadLocalePoto(JSONObject jsonObject, String cmd) {
		LocalPhotoBean photoBean = new LocalPhotoBean();
		try {
			if (jsonObject.has("type")) {
				photoBean.setType(jsonObject.getString("type"));
			}
			if (jsonObject.has("fn")) {
				photoBean.setFn(jsonObject.getString("fn"));
			}
			if (cmd.equals("HELP_UP_IMG")) {
				activity.setPhotoVisible(photoBean);
			} else {
				activity.startRecord(photoBean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scalar fields are copied when present. The img and title arrays are copied only when
	 * non-empty, so an empty array leaves that bean field as it was when the bean was created.
	 */
	public void setShowPhoto(JSONObject jsonObject) {
		ShowImgBean showBean = new ShowImgBean();
		try {
			if (jsonObject.has("has_more")) {
				showBean.setHas_more(jsonObject.getInt("has_more"));
			}
			if (jsonObject.has("count")) {
				showBean.setCount(jsonObject.getInt("count"));
			}
			if (jsonObject.has("fn")) {
				showBean.setFn(jsonObject.getString("fn"));
			}
			if (jsonObject.has("page")) {
				showBean.setPage(jsonObject.getInt("page"));
			}
			if (jsonObject.has("img")) {
				JSONArray array = jsonObject.getJSONArray("img");
				if (array.length() > 0) {
					ArrayList<String> imgList = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						String img = array.getString(i);
						imgList.add(img);
					}
					showBean.setImg(imgList);
				}
			}
			if (jsonObject.has("title")) {
				JSONArray array = jsonObject.getJSONArray("title");
				if (array.length() > 0) {
					ArrayList<String> titleList = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						String title = array.getString(i);
						titleList.add(title);
					}
					showBean.setTitle(titleList);
				}
			}
			activity.showPhoto(showBean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setWvRefreshfinish(JSONObject jsonObject) {
		activity.dismissPageLoading();
	}


	public void setHeaderHide(JSONObject jsonObject) {
	}


	public void setHeaderShow(JSONObject jsonObject) {
	}


	/**
	 * Converts the command into a JSCallBean, with style and type defaulting to 0 when absent, and
	 * passes it to the overload below, which subclasses override to draw the left header button.
	 */
	public void setHeaderLeft(JSONObject jsonObject) {
		JSCallBean bean = new JSCallBean();
		try {
			if (jsonObject.has("_CALLBACK_"))
				bean._CALLBACK_ = jsonObject.getString("_CALLBACK_");
			if (jsonObject.has("style"))
				bean.style = jsonObject.getInt("style");
			else
				bean.style = 0;
			if (jsonObject.has("value"))
				bean.value = jsonObject.getString("value");
			if (jsonObject.has("type"))
				bean.type = jsonObject.getInt("type");
			else
				bean.type = 0;
			if (jsonObject.has("fn"))
				bean.fn = jsonObject.getString("fn");
			setHeaderLeft(bean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setHeaderLeft(JSCallBean bean) {

	}


	public void setHeaderTitle(JSONObject jsonObject) {

	}

	/**
	 * Fills a ChatBean from the present keys and forwards its fields as extras; tag arrives as
	 * isPrivate. A missing key leaves that bean field at its default, which is still sent.
	 */
	public void setToChatPage(JSONObject jsonObject, Boolean tag) {
		try {
			ChatBean bean = new ChatBean();
			if (jsonObject.has("gpid")) {
				String gpid = jsonObject.getString("gpid");
				bean.gpid = gpid;
			}
			if (jsonObject.has("gpname")) {
				String gpname = jsonObject.getString("gpname");
				bean.gpname = gpname;
			}
			if (jsonObject.has("masterid")) {
				int masterid = jsonObject.getInt("masterid");
				bean.masterid = masterid;
			}

			if (jsonObject.has("gpimg")) {
				String gpimg = jsonObject.getString("gpimg");
				bean.gpimg = gpimg;
			}


			Intent intent = new Intent();
			intent.setClass(activity, ChatActivity.class);
			intent.putExtra("titleStr", bean.gpname);
			intent.putExtra("isPrivate", tag);
			intent.putExtra("masterUid", bean.masterid);
			intent.putExtra("groupId", bean.gpid);
			intent.putExtra("gpimg", bean.gpimg);
			activity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void playHtmlAudio(JSONObject jsonObject) {
	}


	/**
	 * With a notice the user sees a dialog carrying that text; without one the logout routine runs
	 * at once with true.
	 */
	public void setGoLogin(JSONObject jsonObject) {
		try {
			if (jsonObject.has("notice")) {
				String notice = jsonObject.getString("notice");
				activity.showExitDialog(notice);
			} else {
				Util.exitCurrentLoginOrUpdateUserToken(activity, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public void setLoadinghide() {
		activity.dismissPageLoading();
	}

	/**
	 * Reads the comment fields without keeping them; the compose screen opens with no extras.
	 */
	public void setGoComment(JSONObject jsonObject) {
		try {
			if (jsonObject.has("re_com_id")) {
				jsonObject.getString("re_com_id");
			}
			if (jsonObject.has("ma_com_id")) {
				jsonObject.getString("ma_com_id");
			}
			if (jsonObject.has("re_uid")) {
				jsonObject.getString("re_uid");
			}
			if (jsonObject.has("")) {
				jsonObject.getString("main_uid");
			}
			if (jsonObject.has("fn")) {
				jsonObject.getString("fn");
			}
			Intent intent = new Intent();
			intent.setClass(activity, ReleaseActivity.class);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requires tabid. Pops the whole back stack one entry at a time with popBackStackImmediate, so
	 * each pop completes before the next. For example, 3 entries give 3 pops, then the bottom bar
	 * is shown again. Exceptions are swallowed without logging.
	 */
	public void setBackHome(JSONObject jsonObject) {
		try {
			if (jsonObject.has("tabid")) {
				int tabIndex = jsonObject.getInt("tabid");
				FragmentManager fmManager2 = activity.getSupportFragmentManager();
				int count = fmManager2.getBackStackEntryCount();
				for (int index = count; index >= 1; index--) {
					activity.getSupportFragmentManager().popBackStackImmediate();
				}
				activity.setButomVisible(true);
				switch (tabIndex) {
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Copies any present keys into a GoBean; setGoView passes on only its url. Any exception stops
	 * the navigation silently.
	 */
	public void setGo(JSONObject jsonObject) {
		GoBean bean = new GoBean();
		try {
			if (jsonObject.has("url"))
				bean.url = jsonObject.getString("url");
			if (jsonObject.has("loader"))
				bean.loader = jsonObject.getInt("loader");
			if (jsonObject.has("header"))
				bean.header = jsonObject.getString("header");
			if (jsonObject.has("refresh"))
				bean.refresh = jsonObject.getString("refresh");
			if (jsonObject.has("fullscreen"))
				bean.fullscreen = jsonObject.getString("fullscreen");
			if (jsonObject.has("bgimg"))
				bean.bgimg = jsonObject.getString("bgimg");

			if (bean != null) {
				setGoView(bean);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens HallActivity for result with request code 107 and the target URL as the url extra.
	 */
	public void setGoView(GoBean bean) {
		Intent intent = new Intent();
		intent.setClass(activity, HallActivity.class);
		intent.putExtra("url", bean.url);
		activity.startActivityForResult(intent, 107);
	}

	public void setWVRefresh(JSONObject jsonObject) {
	}

	public void setWVFullscrean(JSONObject jsonObject) {
	}

	public void setViewImg(JSONObject jsonObject) {

	}

	public void setHeaderRight(JSONObject jsonObject) {
		JSCallBean bean = new JSCallBean();
		try {
			if (jsonObject.has("_CALLBACK_"))
				bean._CALLBACK_ = jsonObject.getString("_CALLBACK_");
			if (jsonObject.has("style"))
				bean.style = jsonObject.getInt("style");
			else
				bean.style = 0;
			if (jsonObject.has("value"))
				bean.value = jsonObject.getString("value");
			if (jsonObject.has("type"))
				bean.type = jsonObject.getInt("type");
			else
				bean.type = 0;
			if (jsonObject.has("fn"))
				bean.fn = jsonObject.getString("fn");
			setHeaderRight(bean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setHeaderRight(JSCallBean bean) {

	}

	/**
	 * The color defaults to white but the bean is handed to the style hook only when bgcolor is
	 * present. Alpha is scaled from 0 to 1 into 0 to 255 and clamped: 0.5 gives 127.5, truncated
	 * to 127; 1.2 gives 300, capped at 255.
	 */
	public void setHeaderStyle(JSONObject jsonObject) {
		HeaderStyleBean bean = new HeaderStyleBean();
		try {
			if (jsonObject.has("color"))
				bean.color = jsonObject.getString("color");
			else
				bean.color = "#ffffff";
			if (jsonObject.has("bgcolor")) {
				bean.bgcolor = jsonObject.getString("bgcolor");
				setHeaderStyle(bean);
			}
			if (jsonObject.has("alpha")) {
				bean.alpha = (float) jsonObject.getDouble("alpha");
				float value = bean.alpha * 255f;
				if (value > 255f) {
					value = 255f;
				} else if (value < 0f) {
					value = 0f;
				}
				setHeaderAlpha((int) value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setHeaderStyle(HeaderStyleBean bean) {

	}

	public void setHeaderAlpha(int f) {

	}

	public FragmentManager fragmentManager;

	/**
	 * Caching the host as BaseActivity makes any other host type fail here with a
	 * ClassCastException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
		fragmentManager = getFragmentManager();
	}

	public boolean isFirst = false;

	public void refreshWebView() {
	}

	public void refreshWebView(String fn) {

	}

	public void refreshWebView(String fn, String on) {

	}

	/**
	 * Saves the current user information with the fragment state so it can be put back into the
	 * application after the process is recreated; onViewStateRestored reads it back under the same
	 * key.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("userinfo", GoddessPlanApplication.getApplication().getUserInformation());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// support-v4 r7's Fragment has no onViewStateRestored: call it here, as later versions do
		onViewStateRestored(savedInstanceState);
	}

	/**
	 * Only a non-null bundle restores anything; a fresh start leaves the application's user
	 * information untouched.
	 */
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			UserInformation userinfo = (UserInformation) savedInstanceState.get("userinfo");
			GoddessPlanApplication.getApplication().setUserInformation(userinfo);
		}
	}

	/**
	 * Runnable that downloads the share image over HTTP, decodes it and posts the share to the
	 * Handler. If the URL is malformed or the connection fails, nothing is posted, so no share
	 * happens.
	 */
	class Share implements Runnable {

		private WeixinShare share;

		public Share(WeixinShare share) {
			this.share = share;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(share.img);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setDoInput(true);

				conn.connect();


				InputStream inputStream = conn.getInputStream();
				// decodeStream yields null for data it cannot decode; the message is still posted,
				// so weixinShare may receive a null bitmap.
				bitmap = BitmapFactory.decodeStream(inputStream);
				Message msg = new Message();
				msg.what = WEIXIN_SHARE;
				msg.obj = share;
				handler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
