/*
 * Hosts an H5 page in a pull-to-refresh WebView, registers the inherited wvjsb object as the WVJSB
 * JavaScript interface, and implements the page-facing overrides for header buttons, title, style,
 * fullscreen, background, pull-to-refresh, audio, location, and WeChat share and pay. Most of
 * these read optional keys from a JSONObject, fall back to defaults, and change a view. Many then
 * answer the page by loading a "javascript:" URL built from a callback name the page supplied.
 * Share and pay store that callback name in tempfn and register shareObserver, so a later
 * notification is passed back through refreshWebView(tempfn, result). The WebView is built in
 * initView from onCreateView, so every method that touches webView assumes the view already
 * exists; onDestroy frees the player and destroys the WebView.
 */
package me.quanerex.goddess.hall;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.MenuAdapter;
import me.quanerex.goddess.base.AbstractFragment;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.WeixinShare;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.WXPayResponse;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshWebView;
import me.quanerex.goddess.javatojs.GoBean;
import me.quanerex.goddess.javatojs.HeaderStyleBean;
import me.quanerex.goddess.javatojs.JSCallBean;
import me.quanerex.goddess.javatojs.MenuBean;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.Observer;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Qos;
import me.quanerex.goddess.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoddessFragment extends AbstractFragment {
	/**
	 * Host activity, cached in onCreate; it supplies public and request params and the address
	 * name, and is the Context for WeChat, tips and resources.
	 */
	private BaseActivity activity;

	// 左，右按钮
	private ImageView imgLeft, imgRight;
	private TextView tvLeft, tvRight;
	private FrameLayout leftLayout, rightlayout;
	/**
	 * Callback name from the most recent share or pay request; shareObserver reads it when a
	 * result arrives, so a newer request replaces the target of an older pending one.
	 */
	private String tempfn;
	// 替换右上角齿轮的菜单
	private ListView mListView;
	private PopupWindow mPopupWindow;
	// 整个控件
	private RelativeLayout relToplayout, relControlfull;
	// 标题
	private TextView txtTitle;
	// 整个webview布局
	private RelativeLayout relGloal;
	/** 自定义pullrefreshwebview */
	private PullToRefreshWebView mPullToRefreshWebView;
	private WebView webView = null;
	/**
	 * Keys used in the ObserverFilter that shareObserver is registered under, one for share
	 * results and one for pay results.
	 */
	public static String ACTION_WEIXIN_SHARE = "weixin_share",
			ACTION_WEIXIN_PAY = "weixin_pay";
	/**
	 * Current page address, reloaded by helpRefresh, refreshWebView() and type-1 pull-to-refresh,
	 * and saved in onSaveInstanceState; initView replaces this default with
	 * activity.getRequestParams of the argument URL or of this default.
	 */
	private String url = Consts.API_USER_SELF;
	// btn list
	private ArrayList<MenuBean> list = new ArrayList<MenuBean>();
	/**
	 * True while the right popup menu is open; it blocks a second popup and is cleared by
	 * dismissPop and by setHeaderRight.
	 */
	private boolean isshow = false;
	/**
	 * Created on first use by playVoice, then released and set to null by stop and onDestroy, so
	 * the next playVoice builds a fresh player.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * The URL goes into the "url" argument and may be null; initView then loads the default
	 * address, and onReceivedError chooses the main error page.
	 */
	public static GoddessFragment newInstance(String bean) {
		GoddessFragment fragment = new GoddessFragment();
		Bundle args = new Bundle();
		args.putSerializable("url", bean);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_webview, null);
		initView(view);
		// The loading indicator stays up until SampleWebViewClient reaches onPageFinished or
		// onReceivedError.
		showLoading();
		return view;
	}

	@Override
	public void weixinpay(JSONObject obj) {
		// Each absent key leaves its value as "", except fn, which falls back to the literal "fn".
		String total_fee = "", goods_id = "", send_uid = "", receive_uid = "", num = "", pay_url = "", fn = "fn";
		try {
			if (obj.has("total_fee")) {
				total_fee = obj.getString("total_fee");
			}
			if (obj.has("goods_id")) {
				goods_id = obj.getString("goods_id");
			}
			if (obj.has("send_uid")) {
				send_uid = obj.getString("send_uid");
			}
			if (obj.has("receive_uid")) {
				receive_uid = obj.getString("receive_uid");
			}
			if (obj.has("send_uid")) {
				send_uid = obj.getString("send_uid");
			}
			if (obj.has("num")) {
				num = obj.getString("num");
			}
			if (obj.has("pay_url")) {
				pay_url = obj.getString("pay_url");
			}
			if (obj.has("fn")) {
				fn = obj.getString("fn");
			}
			// The callback name is stored before the request, so shareObserver can address it once
			// the pay result is posted.
			tempfn = fn;

			loadWXPayParams(total_fee, goods_id, send_uid, receive_uid, num,
					pay_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the order fields together with the activity's public params to pay_url. On ret 1, it
	 * turns the server's prepay data into a WeChat PayReq and sends it. Otherwise it shows the
	 * server or failure message and records a pay-receive event.
	 */
	public void loadWXPayParams(String total_fee, String goods_id,
			String send_uid, String receive_uid, String num, String pay_url) {
		// The public params carry the session, so they go to the API server's own host alone.
		if (!NVGoddessWebFragment.isBridgeUrl(pay_url)) {
			// Returning here skips both the request and the pay-send QoS event.
			return;
		}
		// Order fields are added on top of the public params, so any key they share with the
		// public params is overwritten.
		HashMap<String, String> params = activity.getPublicParams();
		params.put("total_fee", total_fee);
		params.put("goods_id", goods_id);
		params.put("send_uid", send_uid);
		params.put("receive_uid", receive_uid);
		params.put("num", num);
		KXShowRestClient.post(pay_url, new RequestParams(params),
				new JSONHttpResponseHandler(WXPayResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse responseObj) {
						// Only ret 1 counts as success; any other value is treated as a
						// server-side refusal in the else branch.
						if (responseObj.getRet() == 1) {
							// The handler was built with WXPayResponse.class, which is why this
							// cast to the subtype is expected to hold.
							WXPayResponse wxData = (WXPayResponse) responseObj;
							if (wxData != null) {
								WXPayResponse.WXPayParamData paramData = wxData.getData();
								final IWXAPI wxapi = WXAPIFactory
										.createWXAPI(activity, "YOUR_WEIXIN_APP_ID");
								wxapi.registerApp("YOUR_WEIXIN_APP_ID");
								// Payment needs the WeChat app to be installed and to support the
								// API; otherwise the tip names which of the two checks failed.
								if (wxapi.isWXAppInstalled()
										&& wxapi.isWXAppSupportAPI()) {
									// Every PayReq field is copied from the server's signed
									// response, none from the page.
									PayReq req = new PayReq();
									req.appId = paramData.getAppid();
									req.partnerId = paramData.getPartnerid();
									req.prepayId = paramData.getPrepayid();
									req.nonceStr = paramData.getNoncestr();
									req.timeStamp = paramData.getTimestamp();
									req.packageValue = paramData
											.getPackagevalue();
									req.sign = paramData.getSign();
									// The observer is registered before sendReq, so the posted pay
									// result reaches the page callback through tempfn.
									MessageObserver
											.getInstance()
											.registerObserver(
													shareObserver,
													new ObserverFilter(
															ACTION_WEIXIN_PAY));
									try {
										wxapi.sendReq(req);
									} catch (Exception e) {

									}
								} else {
									if (!wxapi.isWXAppInstalled()) {
										Util.ShowTips(activity,
												getString(R.string.noweixin));
									} else {
										Util.ShowTips(
												activity,
												getString(R.string.suportweixin));
									}
								}
							}
						} else {
							// The raw response text is recorded with the receive event so a
							// rejected order can be traced.
							Util.ShowTips(activity, responseObj.getMsg());
							Qos.getInstance().set_pay_state(
									"weixinpay",
									Qos.QoSEvent.EVENT_PAY_RECEIVE,
									responseObj.toString());

						}
					}

					@Override
					public void onFailure(String msg) {
						Util.ShowTips(activity, msg);
						Qos.getInstance().set_pay_state("weixinpay",
								Qos.QoSEvent.EVENT_PAY_RECEIVE, msg);
					}
				});
		// Recorded after the post call returns, independent of which callback later records the
		// receive event.
		Qos.getInstance().set_pay_state("weixinpay",
				Qos.QoSEvent.EVENT_PAY_SEND, "");
	}

	/**
	 * 微信分享
	 * 
	 */
	@Override
	public void weixinShare(WeixinShare share, Bitmap bitmap) {
		// Same install and API-support checks as payment. Register the observer, send the webpage
		// message, and keep share.fn for the reply.
		final IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID");
		wxapi.registerApp("YOUR_WEIXIN_APP_ID");
		if (wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI()) {
			WXWebpageObject localWXWebPage = new WXWebpageObject();
			localWXWebPage.webpageUrl = share.link;
			final WXMediaMessage msg = new WXMediaMessage(localWXWebPage);
			msg.title = share.title;
			msg.description = share.desc;

			// The bitmap is converted to thumbnail bytes for the message.
			msg.thumbData = Util.getBitmapBytes(bitmap, false);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// 构造一个Req
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Type 0 posts to the timeline; any other value, not just 1, goes to a chat session.
			if (share.type == 0) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			MessageObserver.getInstance().registerObserver(shareObserver,
					new ObserverFilter(ACTION_WEIXIN_SHARE));
			try {
				wxapi.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tempfn = share.fn;
		} else {
			if (!wxapi.isWXAppInstalled()) {
				Util.ShowTips(activity, getString(R.string.noweixin));
			} else {
				Util.ShowTips(activity, getString(R.string.suportweixin));
			}
		}
	}

	/**
	 * Forwards a share or pay result to the page; for example, with tempfn "onPay" and a result
	 * whose toString is "0", it loads javascript:onPay('0').
	 */
	private Observer shareObserver = new Observer() {
		@Override
		public void notifyChanged(Object object) {
			refreshWebView(tempfn, object.toString());
		};
	};

	@Override
	public void onPause() {
		super.onPause();
		// Stops any in-flight page load while the fragment is not in the foreground.
		webView.stopLoading();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Child views are removed before destroy, and webView must not be used after this point.
		webView.removeAllViews();
		webView.destroy();
	}

	/**
	 * 加载前的准备工作
	 */
	private void initView(View view) {
		relGloal = (RelativeLayout) view.findViewById(R.id.gloal);
		// 标题栏
		relToplayout = (RelativeLayout) view.findViewById(R.id.toplayout);
		relControlfull = (RelativeLayout) view.findViewById(R.id.control);
		// 左，右按钮
		imgLeft = (ImageView) view.findViewById(R.id.imgback);
		imgRight = (ImageView) view.findViewById(R.id.imgright);
		tvLeft = (TextView) view.findViewById(R.id.leftv);
		leftLayout = (FrameLayout) view.findViewById(R.id.backlayout);
		rightlayout = (FrameLayout) view.findViewById(R.id.rightlayout);
		tvRight = (TextView) view.findViewById(R.id.righttv);
		txtTitle = (TextView) view.findViewById(R.id.pagetitle);
		mPullToRefreshWebView = (PullToRefreshWebView) view
				.findViewById(R.id.loading);
		webView = mPullToRefreshWebView.getRefreshableView();
		// Forces the refreshable WebView to fill its pull-to-refresh container in both directions.
		ViewGroup.LayoutParams params = webView.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		webView.setLayoutParams(params);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is required both for the WVJSB bridge and for every "javascript:" callback
		// this class loads.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setDomStorageEnabled(true);
		// With LOAD_NO_CACHE, each load, including pull-to-refresh reloads, goes to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.addJavascriptInterface(wvjsb, "WVJSB");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new SampleWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// getArguments must be non-null here, which newInstance guarantees even when the URL
		// itself is null.
		String tempurl = (String) this.getArguments().getSerializable("url");
		if (tempurl == null) {
			url = activity.getRequestParams(url);
			webView.loadUrl(url);
		} else {
			url = activity.getRequestParams(tempurl);
			webView.loadUrl(url);
		}
		// Assigned before onCreateView calls showLoading, which runs after initView returns.
		mPageLoadingParentRl = (RelativeLayout) view
                .findViewById(R.id.page_loading_parent_rl);
		mPageLoadingImg = (ImageView) view
                .findViewById(R.id.page_loading_img);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the final request URL is saved, so the page itself restarts from that address after
		// restore.
		outState.putString("url", url);

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// With saved state, the saved URL replaces the one initView just started loading, and the
		// bridge and client are set again.
		if (savedInstanceState != null) {
			String urltmp = savedInstanceState.getString("url");
			webView.addJavascriptInterface(wvjsb, "WVJSB");
			webView.loadUrl(urltmp);
			webView.setWebViewClient(new SampleWebViewClient());
		}

	}

	// 重新加载
	@Override
	public void helpRefresh() {
		webView.loadUrl(url);
	}

	/**
	 * 播放声音
	 */
	@Override
	public void playHtmlAudio(JSONObject obj) {
		try {
			String type = obj.getString("type"), url = obj.getString("path"), fn = obj
					.getString("fn"), id = obj.getString("id");
			// "play" with an empty path runs fn directly with no arguments; a non-empty path is
			// played. "pause" stops playback, and any other type is ignored.
			if ("play".equals(type)) {
				if (url == null || url.equals("")) {
					// 没有音频地址时直接调用fn
					if (fn == null || "".equals(fn)) {
						return;
					}
					webView.loadUrl("javascript:" + fn);
				} else {
					playVoice(url, fn, id);
				}
			} else if ("pause".equals(type)) {
				stop(fn, id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshWebView(String fn, String file) {
		// The file string is placed between single quotes as is; for example, fn "cb" and file
		// "ok" load javascript:cb('ok').
		webView.loadUrl("javascript:" + fn + "('" + file + "')");
	}

	@Override
	public void refreshWebView(String fn) {
		webView.loadUrl("javascript:" + fn);
	}

	/**
	 * Re-registers the bridge and clients, switches to software rendering, and reloads the current
	 * url from scratch.
	 */
	@Override
	public void refreshWebView() {
		webView.addJavascriptInterface(wvjsb, "WVJSB");
		webView.setWebViewClient(new SampleWebViewClient());
		// 使用软件渲染
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
	}

	/**
	 * 获取地址位置
	 */
	@Override
	public void getLocation(JSONObject obj) {
		if (obj.has("fn")) {
			try {
				String fn = obj.getString("fn");
				// Calls the page with the activity's current address name; for example, fn "loc"
				// gives javascript:loc('<addressname>'). Without an fn key nothing is sent.
				fn = fn + "('" + activity.addressname + "')";
				webView.loadUrl("javascript:" + fn);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setWVFullscrean(JSONObject obj) {
		if (obj.has("type")) {
			try {
				// Type 0 shows the control bar and type 1 hides it; other values leave it
				// unchanged.
				if (obj.getInt("type") == 0) {
					relControlfull.setVisibility(View.VISIBLE);
				} else if (obj.getInt("type") == 1) {
					relControlfull.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setWvRefreshfinish(JSONObject obj) {
		super.setWvRefreshfinish(obj);
		try {
			if (obj.has("error")) {
				obj.getInt("error");
			}
			// The refresh indicator is completed on both the normal and the exception path, so the
			// pull gesture never stays stuck.
			mPullToRefreshWebView.onRefreshComplete();
		} catch (JSONException e) {
			e.printStackTrace();
			mPullToRefreshWebView.onRefreshComplete();
		}
	}
	/**
	 * Reuses one player: it stops and resets it, loads path synchronously with prepare, and starts
	 * playback. It reports ('id','play') to fn on start and ('id','off') on completion or failure.
	 */
	private void playVoice(String path, final String fn, final String id) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							// Returning true marks the error as handled, so MediaPlayer does not
							// also call the completion listener, and the page gets no 'off' for
							// asynchronous errors.
							return true;
						}
					});
		}
		// Replaced on every call so completion reports the fn and id of the clip currently
		// playing.
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						if (fn == null || "".equals(fn)) {
							return;
						}
						webView.loadUrl("javascript:" + fn + "('" + id
								+ "','off')");
					}
				});
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// reset returns a reused player to the idle state, which setDataSource requires.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			if (fn == null || "".equals(fn)) {
				return;
			}
			// For example, fn "audioCb" and id "7" load javascript:audioCb('7','play').
			webView.loadUrl("javascript:" + fn + "('" + id + "','play')");
		} catch (IOException ex) {
			ex.printStackTrace();
			if (fn == null || "".equals(fn)) {
				return;
			}
			webView.loadUrl("javascript:" + fn + "('" + id + "','off')");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (fn == null || "".equals(fn)) {
				return;
			}
			webView.loadUrl("javascript:" + fn + "('" + id + "','off')");
		}
	}

	/**
	 * Releases the player and nulls the field, so the next playVoice creates a new one. It reports
	 * 'pause' to fn even when nothing was playing.
	 */
	private void stop(String fn, String id) {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
		if (fn == null || "".equals(fn)) {
			return;
		}
		webView.loadUrl("javascript:" + fn + "('" + id + "','pause')");
	}

	/**
	 * 隐藏头部
	 */
	@Override
	public void setHeaderHide(JSONObject obj) {
		// Without a trans key the header is hidden at once.
		int trans = 0;
		try {
			if (obj.has("trans")) {
				trans = obj.getInt("trans");
			}
			// The control bar is hidden immediately in every case; only the header is animated.
			relControlfull.setVisibility(View.GONE);
			// trans 1 slides the header out and sets it GONE when the animation ends; values other
			// than 0 and 1 leave the header as it is.
			switch (trans) {
			case 0:
				relToplayout.setVisibility(View.GONE);
				break;
			case 1:
				Animation hideAnim = AnimationUtils.loadAnimation(activity,
						R.anim.slide_out_to_top);
				relToplayout.startAnimation(hideAnim);
				hideAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						relToplayout.setVisibility(View.GONE);
					}
				});
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示头部
	 */
	@Override
	public void setHeaderShow(JSONObject obj) {
		// trans 0 shows both bars at once; trans 1 runs one shared slide-in Animation on both and
		// marks them VISIBLE when it ends; other values do nothing.
		int trans = 0;
		try {
			if (obj.has("trans")) {
				trans = obj.getInt("trans");
			}
			switch (trans) {
			case 0:
				relToplayout.setVisibility(View.VISIBLE);
				relControlfull.setVisibility(View.VISIBLE);
				break;
			case 1:
				Animation showAnim = AnimationUtils.loadAnimation(activity,
						R.anim.slide_in_from_top);
				relToplayout.startAnimation(showAnim);
				relControlfull.startAnimation(showAnim);
				showAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						relControlfull.setVisibility(View.VISIBLE);
						relToplayout.setVisibility(View.VISIBLE);
					}
				});
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each non-empty GoBean field holds a JSON string that is parsed and dispatched: header keys
	 * lbtn, rbtn, title and style, then refresh, fullscreen and bgimg.
	 */
	public void parseGobean(GoBean bean) {
		try {
			if (bean.header != null && !"".equals(bean.header)) {
				JSONObject obj = new JSONObject(bean.header);
				if (obj.has("lbtn")) {
					// These JSONObject overloads of setHeaderLeft, setHeaderRight and
					// setHeaderStyle come from AbstractFragment, not the JSCallBean and
					// HeaderStyleBean overrides in this class.
					setHeaderLeft(obj.getJSONObject("lbtn"));
				}
				if (obj.has("rbtn")) {
					setHeaderRight(obj.getJSONObject("rbtn"));
				}
				if (obj.has("title")) {
					setHeaderTitle(obj.getJSONObject("title"));
				}
				if (obj.has("style")) {
					setHeaderStyle(obj.getJSONObject("style"));
				}
			}
			if (bean.refresh != null && !"".equals(bean.refresh)) {
				JSONObject obj = new JSONObject(bean.refresh);
				setWVRefresh(obj);
			}
			if (bean.fullscreen != null && !"".equals(bean.fullscreen)) {
				JSONObject obj = new JSONObject(bean.fullscreen);
				setWVFullscrean(obj);
			}
			if (bean.bgimg != null && !"".equals(bean.bgimg)) {
				JSONObject obj = new JSONObject(bean.bgimg);
				setViewImg(obj);
			}
		} catch (Exception e) {
			// One try covers every field, so a malformed header string, for example, also skips
			// refresh, fullscreen and bgimg.
			e.printStackTrace();
		}
	}

	@Override
	public void setWVRefresh(JSONObject obj) {
		// Without a type key, bean.type keeps JSCallBean's default.
		JSCallBean bean = new JSCallBean();
		try {
			if (obj.has("type")) {
				bean.type = obj.getInt("type");
			}
			// Type 0 disables pulling. Type 1 makes a pull reload url, and type 2 makes a pull run
			// the page's fn. Other values change nothing.
			if (bean.type == 0) {
				mPullToRefreshWebView.setPullToRefreshEnabled(false);
			} else if (bean.type == 1) {
				mPullToRefreshWebView.setPullToRefreshEnabled(true);
				mPullToRefreshWebView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
							@Override
							public void onRefresh(
									PullToRefreshBase<WebView> refreshView) {
								webView.loadUrl(url);
							}
						});
			} else if (bean.type == 2) {
				if (obj.has("fn")) {
					bean.fn = obj.getString("fn");
				}
				// Type 2 with no usable fn returns before enabling, so the previous refresh setup
				// stays in place.
				if (bean.fn == null || "".equals(bean.fn)) {
					return;
				}
				final String fn = bean.fn;
				mPullToRefreshWebView.setPullToRefreshEnabled(true);
				mPullToRefreshWebView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
							@Override
							public void onRefresh(
									PullToRefreshBase<WebView> refreshView) {
								webView.loadUrl("javascript:" + fn);
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setViewImg(JSONObject obj) {
		try {
			int style = 0;
			if (obj.has("style")) {
				style = obj.getInt("style");
			}
			// Style 0, or no style key, changes nothing.
			if (style == 0) {
				return;
			}
			String value = "";
			if (obj.has("value")) {
				value = obj.getString("value");
			}
			// An empty value returns even for style 2, which does not use the value.
			if (value == null || "".equals(value)) {
				return;
			}
			// Style 1 only reaches the invalidate below, and style 3 needs a colour string such as
			// "#FF0000". Color.parseColor throws IllegalArgumentException on a bad string, and
			// this catch does not handle that.
			if (style == 1) {
				// 本地url
			} else if (style == 2) {
				// 缺省图片
				relGloal.setBackgroundResource(R.drawable.ic_launcher);
			} else if (style == 3) {
				// 颜色赋值
				relGloal.setBackgroundColor(Color.parseColor(value));
			}

			relGloal.invalidate();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets the right button, then draws it by style: 0 hidden but keeping its space, 1 a
	 * packaged drawable, 2 a remote image, 3 text. It then wires the click by type: 1 runs fn, 2
	 * opens a menu. Other types keep the earlier click listener.
	 */
	@Override
	public void setHeaderRight(final JSCallBean bean) {
		isshow = false;
		imgRight.setVisibility(View.GONE);
		tvRight.setText("");
		// 0 隐藏 1 本地url 2 线上url 3 文案
		if (bean.style == 0) {
			imgRight.setVisibility(View.INVISIBLE);
		} else if (bean.style == 1) {
			String value = bean.value;
			imgRight.setVisibility(View.VISIBLE);
			// A packaged drawable is looked up by resource name through getIdentifier; when
			// Util.hasImage rejects the name, the default gear icon is used.
			if (Util.hasImage(value)) {
				String packageName = activity.getPackageName();
				Drawable drawable = activity.getResources().getDrawable(
						activity.getResources().getIdentifier(value,
								"drawable", packageName));
				imgRight.setImageDrawable(drawable);
			} else {
				imgRight.setImageResource(R.drawable.set);
			}
		} else if (bean.style == 2) {
			String value = bean.value;
			imgRight.setVisibility(View.VISIBLE);
			// The gear icon serves as the display option image while the remote image loads or if
			// it fails.
			com.nostra13.universalimageloader.core.DisplayImageOptions localDisplayImageOptions = Util
					.getDisplayImageOptions(R.drawable.set);
			ImageLoader.getInstance().displayImage(value, imgRight,
					localDisplayImageOptions);
		} else if (bean.style == 3) {
			tvRight.setText(bean.value);
		}
		// 1 fn 2 菜单项
		if (bean.type == 1) {
			rightlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 发送js给h5
					if (!Util.isNetworkAvailable(activity)) {
						Util.ShowTips(activity, "网络连接错误，请检测网络是否可用");
						return;
					}
					webView.loadUrl("javascript:" + bean.fn);
				}
			});
		} else if (bean.type == 2) {
			try {
				list.clear();
				if (bean.fn != null && !"".equals(bean.fn)) {
					// For type 2, fn holds a JSON array of {icon,text,fn} items. For example,
					// [{"text":"Share","fn":"share()"}] gives one menu row whose tap runs
					// javascript:share().
					JSONArray array = new JSONArray(bean.fn);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						MenuBean menuBean = new MenuBean();
						if (object.has("icon")) {
							menuBean.icon = object.getString("icon");
						}
						if (object.has("text")) {
							menuBean.text = object.getString("text");
						}
						if (object.has("fn")) {
							menuBean.fn = object.getString("fn");
						}
						list.add(menuBean);
					}
				}
				rightlayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// An empty list or an open popup makes the tap do nothing.
						if (list.size() > 0 && !isshow) {
							showRightMenu(imgRight, list);
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same style handling as the right button, with the back selector as the fallback image and no
	 * placeholder for remote images. Type 1 leaves the page through backEvent, and type 2 runs the
	 * page's fn.
	 */
	@Override
	public void setHeaderLeft(final JSCallBean bean) {
		imgLeft.setVisibility(View.GONE);
		tvLeft.setText("");
		// 0 隐藏 1 本地url 2 线上url 3 文案
		if (bean.style == 0) {
			imgLeft.setVisibility(View.INVISIBLE);
		} else if (bean.style == 1) {
			// 本地url
			imgLeft.setVisibility(View.VISIBLE);
			String imgurl = bean.value;
			if (Util.hasImage(imgurl)) {
				String packageName = activity.getPackageName();
				Drawable drawable = activity.getResources().getDrawable(
						activity.getResources().getIdentifier(imgurl,
								"drawable", packageName));
				imgLeft.setImageDrawable(drawable);
			} else {
				imgLeft.setImageResource(R.drawable.chat_title_back_selector);
			}
		} else if (bean.style == 2) {
			imgLeft.setVisibility(View.VISIBLE);
			String imgurl = bean.value;
			ImageLoader.getInstance().displayImage(imgurl, imgLeft);
		} else if (bean.style == 3) {
			tvLeft.setText(bean.value);
		}
		// 如果是type为1直接关闭h5
		if (bean.type == 1) {
			leftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 在h5应用退出activity
					backEvent(activity);
				}
			});
		} else if (bean.type == 2) {
			leftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {// 发送给h5
					webView.loadUrl("javascript:" + bean.fn);
				}
			});
		}
	}

	public void backEvent(Activity activity) {
		// Gives the page its init_back() call before the activity finishes.
		webView.loadUrl("javascript:" + "init_back()");
		activity.finish();
	}

	@Override
	public void setHeaderTitle(JSONObject obj) {
		String title = "";
		// Without a title key the title becomes empty rather than keeping its old text.
		if (obj.has("title")) {
			try {
				title = obj.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
				title = "";
			}
		}
		txtTitle.setText(title);
		txtTitle.invalidate();
	}

	@Override
	public void setHeaderAlpha(int number) {
		// mutate gives the header its own copy of the background's state, so the alpha does not
		// reach other users of the same drawable. Drawable alpha runs from 0 to 255, and the
		// header must have a background.
		relToplayout.getBackground().mutate().setAlpha(number);
		relToplayout.invalidate();
	}

	@Override
	public void setHeaderStyle(HeaderStyleBean bean) {
		// The background colour is optional, but bean.color is always parsed, so it must hold a
		// valid colour string.
		if (bean.bgcolor != null && !"".equals(bean.bgcolor)) {
			relToplayout.setBackgroundColor(Color.parseColor(bean.bgcolor));
		}
		txtTitle.setTextColor(Color.parseColor(bean.color));
		relToplayout.invalidate();
	}

	/**
	 * 显示 菜单头部
	 */
	public void showRightMenu(View view, final ArrayList<MenuBean> list) {
		View layout;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.listview, null);
		mPopupWindow = new PopupWindow(layout, 240,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.showAsDropDown(view, 10, 15);
		// 设置focusable responds to the key event. 获得焦点，否则无法响应菜单的点击事件
		mPopupWindow.setFocusable(true);
		// 设置outsidetouchable 响应屏幕触屏事件
		mPopupWindow.setOutsideTouchable(true);
		isshow = true;
		mListView = (ListView) layout.findViewById(R.id.mylistview);
		MenuAdapter adapter = new MenuAdapter(activity, list);
		mListView.setAdapter(adapter);
		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mPopupWindow.update();
		// Any touch on the popup layout dismisses it; returning false lets the event continue on
		// to the list.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPop();
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An item with no fn returns without closing the popup.
				if (list.get(position).fn == null
						|| "".equals(list.get(position).fn)) {
					return;
				}
				webView.loadUrl("javascript:" + list.get(position).fn);
				dismissPop();
			}
		});
	}

	protected void dismissPop() {
		// isshow is cleared only when the popup is actually showing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			isshow = false;
			mPopupWindow.dismiss();
		}
	}

	// ---------------------webview相关---------------------------------------
	private class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Both paths return true, so the WebView never follows a link on its own.
			if (!NVGoddessWebFragment.isBridgeUrl(url)) {
				// Other sites open in the browser, away from the WVJSB bridge.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			// A certificate error always cancels the load.
			handler.cancel();
			handler.handleMessage(null);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			String netUrl;
			// The choice of error page follows the argument: for example, newInstance(null) leads
			// to networkerror.html, and any other URL leads to networkerror_other.html.
			if (GoddessFragment.this.getArguments().getSerializable("url") == null) {
				netUrl = "file:///android_asset/networkerror.html";
			} else {
				netUrl = "file:///android_asset/networkerror_other.html";
			}
			dismissLoading();
			webView.loadUrl(netUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The inherited isFirst flag skips the ring on the first finished load and plays the
			// pull ring on each later one, error pages included.
			if (GoddessFragment.this.isFirst) {
				Util.playPullRing(activity.getApplicationContext());
			} else {
				GoddessFragment.this.isFirst = true;
			}
			dismissLoading();
		}
	}

}
