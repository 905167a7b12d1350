/*
 * Shows a WebView page under a native header bar and lets base-fragment hooks, which take JSON or
 * bean arguments, restyle that header, switch pull-to-refresh on or off, and start WeChat pay or
 * share. The page URL is read from UtilPreferences when the fragment is constructed, and it is
 * loaded through activity.getRequestParams on first view, on result 101, on refresh and on
 * restore. Hooks read optional keys with defaults and call back into the page by loading
 * "javascript:" URLs built from the function names they receive. Pay and share both register
 * shareObserver and store a callback name in tempfn, and the observer later hands that name and
 * the delivered data to refreshWebView. The activity field is set in onCreate, so the view setup
 * and the hooks rely on onCreate having run first.
 */
package me.quanerex.goddess.hall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.AbstractFragment;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.WeixinShare;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.WXPayResponse;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshWebView;
import me.quanerex.goddess.javatojs.HeaderStyleBean;
import me.quanerex.goddess.javatojs.JSCallBean;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.Observer;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Qos;
import me.quanerex.goddess.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GoddessIndexFragment extends AbstractFragment {
    public static final int MSG_FROM_JS = 10001;

    /**
     * Host activity, cast in onCreate; it supplies the request-parameter wrapping for every URL
     * load, the public HTTP params, resources and the address name.
     */
    private BaseActivity activity;

    /**
     * Only setViewImg changes its background.
     */
    private RelativeLayout indexGoal;
    /**
     * Header bar that the hide, show, alpha and style hooks act on.
     */
    private RelativeLayout indexTop;

    private ImageView imgLeft;
    private ImageView imgRight;
    private TextView tvLeft;
    private TextView tvRight;
    private FrameLayout leftLayout, rightlayout;

    /**
     * Wraps mWebView; mWebView is its refreshable view, so both stay null until initView runs.
     */
    private PullToRefreshWebView mPullToRefreshWebView;
    private WebView mWebView = null;
    private TextView tvTitle;
    /**
     * Builds the fragment with an empty arguments bundle; all of its state comes from preferences
     * and the host activity instead.
     */
    public static GoddessIndexFragment newInstance() {
        GoddessIndexFragment g = new GoddessIndexFragment();
        Bundle args = new Bundle();
        g.setArguments(args);
        return g;
    }

    /**
     * Read once when the instance is constructed, so a later change to the stored URL is not seen
     * until a new fragment is made or saved state brings a different value back.
     */
    private String url = UtilPreferences.getInstance().getActUrl();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 101 reloads the page, whatever resultCode is, so the page
        // can pick up changes made in the launched screen.
        if (requestCode == 101) {
            mWebView.loadUrl(activity.getRequestParams(url));
        }
    }

    /**
     * Reloads the stored URL; it needs mWebView, so it only works after onCreateView and before
     * onDestroy.
     */
    public void notidatachanged() {
        mWebView.loadUrl(activity.getRequestParams(url));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is not a BaseActivity.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Inflating with a null parent means the layout root's XML layout params are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_hall, null);
        initView(view);
        // The loading indicator stays up until onPageFinished or onReceivedError calls
        // dismissLoading.
        showLoading();
        return view;
    }

    private void initView(View view) {
        indexGoal = (RelativeLayout) view.findViewById(R.id.indexgoal);
        indexTop = (RelativeLayout) view.findViewById(R.id.indextop);
        imgLeft = (ImageView) view.findViewById(R.id.imgback);
        tvTitle = (TextView) view.findViewById(R.id.pagetitle);
        tvTitle.setText("梦想计划");
        imgRight = (ImageView) view.findViewById(R.id.imgright);
        tvLeft = (TextView) view.findViewById(R.id.leftv);
        leftLayout = (FrameLayout) view.findViewById(R.id.backlayout);
        rightlayout = (FrameLayout) view.findViewById(R.id.rightlayout);
        tvRight = (TextView) view.findViewById(R.id.righttv);
        mPullToRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.indexloading);
        mWebView = mPullToRefreshWebView.getRefreshableView();
        // Pull-to-refresh starts disabled; only setWVRefresh with type 1 or 2 turns it on.
        mPullToRefreshWebView.setPullToRefreshEnabled(false);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // With LOAD_NO_CACHE every load, reloads included, goes to the network instead of the HTTP
        // cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The bridge object is added before the first load so page scripts can reach it as WVJSB
        // from the start.
        mWebView.addJavascriptInterface(wvjsb, "WVJSB");
        mWebView.loadUrl(activity.getRequestParams(url));
        mWebView.setWebViewClient(new SampleWebViewClient());
        mWebView.setVisibility(View.VISIBLE);

        mPageLoadingParentRl = (RelativeLayout) view.findViewById(R.id.page_loading_parent_rl);
        mPageLoadingImg = (ImageView) view.findViewById(R.id.page_loading_img);
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "url" so onViewStateRestored can load the same page after recreation.
        outState.putString("url", url);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a recreated fragment gets a non-null bundle; initView has already started a load,
        // and this one replaces it with the saved URL and attaches the bridge and client again.
        if (savedInstanceState != null) {
            String urlString = savedInstanceState.getString("url");
            mWebView.addJavascriptInterface(wvjsb, "WVJSB");
            mWebView.loadUrl(activity.getRequestParams(urlString));
            mWebView.setWebViewClient(new SampleWebViewClient());
        }
    }


    @Override
    public void helpRefresh() {
        mWebView.loadUrl(activity.getRequestParams(url));
    }

    @Override
    public void getLocation(JSONObject object) {
        if (object.has("fn")) {
            try {
                String fn = object.getString("fn");
                fn = fn + "('" + activity.addressname + "')";
                mWebView.loadUrl("javascript:" + fn);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void setViewImg(JSONObject object) {
        try {
            int style = 0;
            if (object.has("style")) {
                style = object.getInt("style");
            }
            if (style != 0) {
                String value = "";
                if (object.has("value")) {
                    value = object.getString("value");
                }
                if (value != null && !"".equals(value)) {
                    switch (style) {
                        case 1:

                            break;
                        case 2:
                            indexGoal.setBackgroundResource(R.drawable.ic_launcher);
                            break;
                        case 3:
                            indexGoal.setBackgroundColor(Color.parseColor(value));
                            break;
                    }
                    indexGoal.invalidate();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setWVFullscrean(JSONObject object) {
        if (object.has("type")) {
            try {
                int type = object.getInt("type");
                switch (type) {
                    case 0:
                        break;
                    case 1:

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void setHeaderHide(JSONObject object) {
        int trans = 0;
        try {
            if (object.has("trans")) {
                trans = object.getInt("trans");
            }
            switch (trans) {
                case 0:
                    indexTop.setVisibility(View.GONE);
                    break;
                case 1:
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_top);
                    indexTop.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // GONE is applied only when the slide ends, so the bar stays visible
                            // while it moves out.
                            indexTop.setVisibility(View.GONE);
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHeaderShow(JSONObject object) {
        int trans = 0;
        try {
            if (object.has("trans")) {
                trans = object.getInt("trans");
            }
            switch (trans) {
                case 0:
                    indexTop.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                    indexTop.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            indexTop.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHeaderTitle(JSONObject object) {
        String title = "";
        if (object.has("title")) {
            try {
                title = object.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
                title = "";
            }
        }
        tvTitle.setText(title);
        tvTitle.invalidate();

    }

    @Override
    public void setHeaderAlpha(int alpha) {
        indexTop.getBackground().setAlpha(alpha);
        indexTop.invalidate();
    }

    @Override
    public void setHeaderStyle(final HeaderStyleBean bean) {
        if (bean.bgcolor != null && !"".equals(bean.bgcolor))
            indexTop.setBackgroundColor(Color.parseColor(bean.bgcolor));
        tvTitle.setTextColor(Color.parseColor(bean.color));
        indexTop.invalidate();
    }

    @Override
    public void setHeaderLeft(final JSCallBean bean) {
        imgLeft.setVisibility(View.GONE);
        tvLeft.setText("");
        if (bean.style == 0) {
            //不显示左侧图标
            imgLeft.setVisibility(View.INVISIBLE);
        } else if (bean.style == 1) {//value 为图标名称
            imgLeft.setVisibility(View.VISIBLE);
            String imgurl = bean.value;
            if (Util.hasImage(imgurl)) {
                String packageName = activity.getPackageName();
                // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
                // throws Resources.NotFoundException.
                int resId = activity.getResources().getIdentifier(imgurl, "drawable", packageName);
                Drawable drawable = activity.getResources().getDrawable(resId);
                imgLeft.setImageDrawable(drawable);
            } else {
                imgLeft.setImageResource(R.drawable.chat_title_back_selector);
            }

        } else if (bean.style == 2) {
            imgLeft.setVisibility(View.VISIBLE);
            String value = bean.value;
            imgLeft.setImageResource(R.drawable.chat_title_back_select);
        } else if (bean.style == 3) {//文字左侧按钮
            tvLeft.setText(bean.value);
        }
        if (bean.type == 1) {
            leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (bean.type == 2) {
            rightlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.loadUrl("javascript:" + bean.fn);
                }
            });
        }
    }

    @Override
    public void setHeaderRight(final JSCallBean bean) {
        imgRight.setVisibility(View.GONE);
        tvRight.setText("");
        if (bean.style == 0) {
            //不显示右侧图标
            imgRight.setVisibility(View.INVISIBLE);
        } else if (bean.style == 1) {//value 为图标名称
            String value = bean.value;
            imgRight.setVisibility(View.VISIBLE);
            if (Util.hasImage(value)) {
                String packageName = activity.getPackageName();
                int resId = activity.getResources().getIdentifier(value, "drawable", packageName);
                Drawable drawable = activity.getResources().getDrawable(resId);
                imgRight.setImageDrawable(drawable);
            }
        } else if (bean.style == 2) {
            String value = bean.value;
            imgRight.setVisibility(View.VISIBLE);
        } else if (bean.style == 3) {// 右侧文字按钮
            tvRight.setText(bean.value);
        }
        if (bean.type == 1) { //添加返回H5代码事件
            imgRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks connectivity on each tap, so an offline tap shows a tip instead of
                    // running the page function.
                    if (!Util.isNetworkAvailable(activity)) {
                        Util.ShowTips(activity, "网络连接错误，请检测网络是否可用");
                    } else {
                        mWebView.loadUrl("javascript:" + bean.fn);
                    }
                }
            });
        }
    }

    @Override
    public void setWvRefreshfinish(JSONObject object) {
        super.setWvRefreshfinish(object);
        try {
            if (object.has("error")) {
                int error = object.getInt("error");
            }
            mPullToRefreshWebView.onRefreshComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            mPullToRefreshWebView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void setWVRefresh(JSONObject object) {
        final JSCallBean bean = new JSCallBean();
        try {
            if (object.has("type")) {
                bean.type = object.getInt("type");
            }
            if (bean.type == 0)// 取消刷新
            {
                mPullToRefreshWebView.setPullToRefreshEnabled(false);
            } else if (bean.type == 1) {
                mPullToRefreshWebView.setPullToRefreshEnabled(true);
                mPullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                        mWebView.loadUrl(activity.getRequestParams(url));
                    }
                });
            } else if (bean.type == 2) {
                if (object.has("fn")) {
                    bean.fn = object.getString("fn");
                }
                if (bean.fn != null && !"".equals(bean.fn)) {
                    final String fn = bean.fn;
                    mPullToRefreshWebView.setPullToRefreshEnabled(true);
                    mPullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                            mWebView.loadUrl("javascript:" + fn);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Page callback name shared by the pay and share paths and read by shareObserver; each new
     * request overwrites it, so only the latest request's callback is used.
     */
    private String tempfn;
    @Override
    public void weixinpay(JSONObject paramObject) {
        String total_fee = "";
        String goods_id = "";
        String send_uid = "";
        String receive_uid = "";
        String num = "";
        String pay_url = "";
        // Used as the callback name when the page passes no "fn".
        String fn = "fn";
        try {
            if (paramObject.has("total_fee")) {
                total_fee = paramObject.getString("total_fee");
            }
            if (paramObject.has("goods_id")) {
                goods_id = paramObject.getString("goods_id");
            }
            if (paramObject.has("receive_uid")) {
                receive_uid = paramObject.getString("receive_uid");
            }
            if (paramObject.has("send_uid")) {
                send_uid = paramObject.getString("send_uid");
            }
            if (paramObject.has("num")) {
                num = paramObject.getString("num");
            }
            if (paramObject.has("pay_url")) {
                pay_url = paramObject.getString("pay_url");
            }
            if(paramObject.has("fn")){
                fn = paramObject.getString("fn");
            }
            tempfn = fn;
            loadWXPayParams(total_fee, goods_id, send_uid, receive_uid, num, pay_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the order fields into the activity's public params and posts them to pay_url. On ret
     * 1 it turns the server's prepay data into a WeChat PayReq. A pay_url that fails the bridge
     * check returns early, before even the send event is recorded.
     */
    public void loadWXPayParams(String total_fee, String goods_id, String send_uid, String receive_uid,
                                String num, String pay_url) {
        // The public params carry the session, so they go to the API server's own host alone.
        if (!NVGoddessWebFragment.isBridgeUrl(pay_url)) {
            return;
        }
        // put overwrites, so an order field with the same key as a public param replaces it.
        HashMap<String, String> params = activity.getPublicParams();
        params.put("total_fee", total_fee);
        params.put("goods_id", goods_id);
        params.put("send_uid", send_uid);
        params.put("receive_uid", receive_uid);
        params.put("num", num);
        KXShowRestClient.post(pay_url, new RequestParams(params),
                new JSONHttpResponseHandler(WXPayResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse entity) {
                        // ret 1 means the server created the order; any other ret shows the server
                        // message and logs the full response as a pay-receive event.
                        if (entity.getRet() == 1) {
                            WXPayResponse wxData = (WXPayResponse) entity;
                            if (wxData != null) {
                                WXPayResponse.WXPayParamData paramData = wxData.getData();
                                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                                // 将该app注册到微信
                                api.registerApp("YOUR_WECHAT_APP_ID");
                                // The request needs WeChat both installed and supporting the API;
                                // the two tips tell the user which of these is missing.
                                if (api.isWXAppInstalled()
                                        && api.isWXAppSupportAPI()) {
                                    PayReq req = new PayReq();
                                    req.appId = paramData.getAppid();
                                    req.partnerId = paramData.getPartnerid();
                                    req.prepayId = paramData.getPrepayid();
                                    req.nonceStr = paramData.getNoncestr();
                                    req.timeStamp = paramData.getTimestamp();
                                    req.packageValue = paramData.getPackagevalue();
                                    req.sign = paramData.getSign();
                                    // The observer is registered under the pay action before
                                    // sendReq, so the pay result reaches shareObserver and then
                                    // the page callback in tempfn.
                                    MessageObserver.getInstance().registerObserver(shareObserver,
                                            new ObserverFilter(GoddessFragment.ACTION_WEIXIN_PAY));
                                    try {
                                        api.sendReq(req);
                                    }catch (Exception e){

                                    }
                                } else if (!api.isWXAppInstalled()) {
                                    Util.ShowTips(activity, getString(R.string.noweixin));
                                } else {
                                    Util.ShowTips(activity, getString(R.string.suportweixin));
                                }
                            }
                        } else {
                            Util.ShowTips(activity, entity.getMsg());
                            Qos.getInstance().set_pay_state("weixinpay",
                                    Qos.QoSEvent.EVENT_PAY_RECEIVE, entity.toString());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Util.ShowTips(activity, msg);
                        Qos.getInstance().set_pay_state("weixinpay",
                                Qos.QoSEvent.EVENT_PAY_RECEIVE, msg);
                    }
                });
        // Recorded as soon as post returns, whatever the response turns out to be.
        Qos.getInstance().set_pay_state("weixinpay",
                Qos.QoSEvent.EVENT_PAY_SEND, "");
    }

    /**
     * Serves both pay and share. It passes the saved callback name and the delivered data's string
     * form to refreshWebView, so data must not be null.
     */
    private Observer shareObserver = new Observer() {

        @Override
        public void notifyChanged(Object data) {
            refreshWebView(tempfn,data.toString());
        }

    };
    @Override
    public void weixinShare(final WeixinShare mShare,Bitmap bitmap) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mShare.link;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mShare.title;
            msg.description = mShare.desc;
            // 更换默认图片
            msg.thumbData = Util.getBitmapBytes(bitmap, false);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, serves as the transaction id, so two
            // shares in the same millisecond would get the same id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (mShare.type == 0) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            MessageObserver.getInstance().registerObserver(shareObserver,
                    new ObserverFilter(GoddessFragment.ACTION_WEIXIN_SHARE));
            try {
                api.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the pay path, the callback name is saved only after sendReq and only when
            // WeChat is usable.
            tempfn = mShare.fn;
        } else if (!api.isWXAppInstalled()) {
            Util.ShowTips(activity, getString(R.string.noweixin));
        } else {
            Util.ShowTips(activity, getString(R.string.suportweixin));
        }
    }

    private class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-bridge URLs are sent to an external ACTION_VIEW handler; startActivity throws
            // ActivityNotFoundException if no app can open the URL.
            if (!NVGoddessWebFragment.isBridgeUrl(url)) {
                // Other sites open in the browser, away from the WVJSB bridge.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Bridge URLs load in this WebView, and returning true tells the WebView this code has
            // already handled the navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Swaps the failed page for the bundled networkerror.html asset and drops the loading
            // indicator.
            mWebView.loadUrl("file:///android_asset/networkerror.html");
            dismissLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // While isFirst is false a finished page only sets it to true; once it is true, every
            // later finished page, the error page included, plays the pull ring.
            if (isFirst) {
                Util.playPullRing(activity.getApplicationContext());
            } else {
                isFirst = true;
            }
            dismissLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load, so a page with a certificate
            // error does not load.
            super.onReceivedSslError(view, handler, error);
        }
    }
}
