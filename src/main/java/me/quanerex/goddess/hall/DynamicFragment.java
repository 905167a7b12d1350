/*
 * Hosts a pull-to-refresh WebView that loads the group list page and lets that page control the
 * native screen through a JavaScript interface registered as "WVJSB". The overriding handlers take
 * JSON objects whose keys (type, trans, style, value, fn, id) pick an action: show or hide the
 * header and control bar, set up the left and right header buttons and a popup menu, and set the
 * title, background and refresh behaviour. They can also play or stop one audio clip. Results go
 * back to the page by loading "javascript:" URLs that call page-supplied function names, with ids
 * quoted by jsString. The handlers use views and webView set in initView, so they need
 * onCreateView to have run first. onDestroy releases the player and the WebView.
 */
package me.quanerex.goddess.hall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.MenuAdapter;
import me.quanerex.goddess.base.AbstractFragment;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshWebView;
import me.quanerex.goddess.javatojs.GoBean;
import me.quanerex.goddess.javatojs.HeaderStyleBean;
import me.quanerex.goddess.javatojs.JSCallBean;
import me.quanerex.goddess.javatojs.MenuBean;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美女 - 美女主页
 * <p/>
 */
@SuppressWarnings("unused")
public class DynamicFragment extends AbstractFragment {

    /**
     * The inner WebView of the pull-to-refresh wrapper. Every call back into page script is a
     * loadUrl("javascript:...") on this view.
     */
    private WebView webView = null;
    private PullToRefreshWebView mPullToRefreshWebView;
    /**
     * Cached in onCreate. It is used for request URLs, resources and context, so it is null before
     * onCreate runs.
     */
    private BaseActivity activity;
    /**
     * relToplayout is the header and relGloal gets its background from setViewImg. relControlfull
     * is shown or hidden by the header-show, header-hide and fullscreen handlers.
     */
    private RelativeLayout relControlfull, relGloal, relToplayout;
    private ImageView imgLeft, imgRight;
    private TextView txtTitle, tvLeft, tvRight;
    private FrameLayout leftLayout, rightlayout;
    /**
     * Replaced on each showRightMenu. isshow is true while a popup is open and stops the right
     * button from opening a second one.
     */
    private PopupWindow mPopupWindow;
    private ListView mListView;
    /**
     * Right-menu entries parsed by setHeaderRight type 2. The list is cleared and refilled on each
     * such call, and the popup adapter reads this same list.
     */
    private ArrayList<MenuBean> list = new ArrayList<MenuBean>();
    private boolean isshow = false;
    /**
     * Address loaded at start, on helpRefresh and on native pull-to-refresh. It is always passed
     * through activity.getRequestParams first.
     */
    private String url = Consts.API_GROUP_LIST;
    /**
     * Created lazily by playVoice and released and set to null by stop and onDestroy, so null
     * means no player currently exists.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Builds the fragment with an empty arguments bundle. All state comes from fields and from the
     * loaded page.
     */
    public static DynamicFragment newInstance() {
        DynamicFragment fragment = new DynamicFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied here. The
        // framework attaches the returned view.
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_webview, null);
        initView(view);
        // The loading indicator stays up until SampleWebViewClient calls dismissLoading in
        // onPageFinished or onReceivedError.
        showLoading();
        return view;
    }

    private void initView(View view) {
        relGloal = (RelativeLayout) view.findViewById(R.id.gloal);
        relToplayout = (RelativeLayout) view.findViewById(R.id.toplayout);
        relControlfull = (RelativeLayout) view.findViewById(R.id.control);
        imgLeft = (ImageView) view.findViewById(R.id.imgback);
        imgRight = (ImageView) view.findViewById(R.id.imgright);
        txtTitle = (TextView) view.findViewById(R.id.pagetitle);
        tvLeft = (TextView) view.findViewById(R.id.leftv);
        leftLayout = (FrameLayout) view.findViewById(R.id.backlayout);
        rightlayout = (FrameLayout) view.findViewById(R.id.rightlayout);
        tvRight = (TextView) view.findViewById(R.id.righttv);
        mPullToRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.loading);
        webView = mPullToRefreshWebView.getRefreshableView();
        // JavaScript is required because the bridge and every native-to-page callback run script
        // through loadUrl.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        // Registered before the first loadUrl so the initial page can already reach the WVJSB
        // object.
        webView.addJavascriptInterface(wvjsb, "WVJSB");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new SampleWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The first load happens here during view creation, not in onResume, so it runs once per
        // created view.
        webView.loadUrl(activity.getRequestParams(url));
        mPageLoadingParentRl = (RelativeLayout) view.findViewById(R.id.page_loading_parent_rl);
        mPageLoadingImg = (ImageView) view.findViewById(R.id.page_loading_img);
    }

    @Override
    public void helpRefresh() {
        // Same request as the type-1 pull-to-refresh listener set in setWVRefresh.
        webView.loadUrl(activity.getRequestParams(url));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key "url", which onViewStateRestored reads back.
        outState.putString("url", url);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs only when the fragment is recreated from saved state. It binds the interface and
        // client again and loads the saved address through getRequestParams.
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString("url");
            webView.addJavascriptInterface(wvjsb, "WVJSB");
            webView.loadUrl(activity.getRequestParams(url));
            webView.setWebViewClient(new SampleWebViewClient());
        }
    }

    @Override
    public void playHtmlAudio(JSONObject object) {
        try {
            String type = object.getString("type");
            String url = object.getString("path");
            final String fn = object.getString("fn");
            final String id = object.getString("id");
            if ("play".equals(type)) {
                if (url != null && !url.equals("")) {
                    playVoice(url, fn, id);
                } else {
                    if (fn != null && !"".equals(fn)) {
                        // Here fn is run as a complete script, unlike the other paths that call it
                        // with (id, state) arguments.
                        webView.loadUrl("javascript:" + fn);
                    }
                }
            } else if ("pause".equals(type)) {
                stop(fn, id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放语音
     *
     * @param voicePath
     */
    private void playVoice(String voicePath, final String fn, final String id) {
        // One player is built and reused across calls. Returning true from onError marks the error
        // as handled, so MediaPlayer does not go on to call the completion listener after an
        // error.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    return true;
                }
            });
        }
        // The completion listener is replaced on every call so it reports the latest fn and id.
        // For fn "onAudio" and id 7, completion loads javascript:onAudio("7",'off').
        mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                if (fn != null && !"".equals(fn)) {
                    webView.loadUrl("javascript:" + fn + "(" + jsString(id) + ",'off')");
                }
            }
        });
        try {
            // A playing clip is stopped before reset, so a new play request cuts off the current
            // one.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // 重置为空闲状态，才能重新设置播放的文件
            mMediaPlayer.reset();
            // 重新设置要播放的音频地址
            mMediaPlayer.setDataSource(voicePath);
            // 准备、开始
            mMediaPlayer.prepare();
            // prepare() above is synchronous, so start runs only once the source is ready, on the
            // calling thread.
            mMediaPlayer.start();
            // 'play' is reported only after start succeeds. The catch blocks below report 'off'
            // instead.
            if (fn != null && !"".equals(fn)) {
                webView.loadUrl("javascript:" + fn + "(" + jsString(id) + ",'play')");
            }
        } catch (IOException e) {
            // A bad path or unreadable source lands here. Sending 'off' lets the page reset its
            // play control.
            e.printStackTrace();
            if (fn != null && !"".equals(fn)) {
                webView.loadUrl("javascript:" + fn + "(" + jsString(id) + ",'off')");
            }
        } catch (IllegalStateException e) {
            // Thrown when the player is in a state that does not allow the call. It is handled the
            // same way as an IOException.
            e.printStackTrace();
            if (fn != null && !"".equals(fn)) {
                webView.loadUrl("javascript:" + fn + "(" + jsString(id) + ",'off')");
            }
        }
    }

    /**
     * JSON quoting turns any value into a valid JavaScript string literal. For example, id a"b
     * becomes "a\"b", and a null value becomes the text "null" through String.valueOf.
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * 停止播放
     *
     * @param fn
     * @param id
     */
    private void stop(String fn, String id) {
        // The player is released and the field set to null, so the next playVoice builds a fresh
        // one. 'pause' is still reported when no player existed.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        if (fn != null && !"".equals(fn)) {
            webView.loadUrl("javascript:" + fn + "(" + jsString(id) + ",'pause')");
        }
    }

    /**
     * @方法说明：
     * 隐藏头顶区域 trans:过度 有两类（0/1）（0为无过渡效果，隐藏完全；1为有淡出拉升效果
     */
    @Override
    public void setHeaderHide(JSONObject object) {
        // trans defaults to 0 when absent. The control bar is hidden at once for every trans
        // value; only the header's behaviour depends on trans.
        int trans = 0;
        Animation animation;
        try {
            if (object.has("trans")) {
                trans = object.getInt("trans");
            }
            // Hidden before the switch, so even an unknown trans such as 5 hides the bar and
            // leaves the header as it is.
            relControlfull.setVisibility(View.GONE);
            switch (trans) {
                case 0:
                    relToplayout.setVisibility(View.GONE);
                    break;
                case 1:
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_top);
                    relToplayout.startAnimation(animation);
                    // The header is set to GONE only when the slide-out ends, so it stays visible
                    // while it animates. Hiding it earlier would make it vanish without the
                    // animation.
                    animation.setAnimationListener(new AnimationListener() {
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
     * @方法说明：显示头顶区域 trans:过度 有两类（0/1）（0为无过渡效果，出现完全；1为有渐显拉升效果
     */
    @Override
    public void setHeaderShow(JSONObject object) {
        // trans defaults to 0. Values other than 0 and 1 leave both views unchanged.
        int trans = 0;
        Animation animation;
        try {
            if (object.has("trans")) {
                trans = object.getInt("trans");
            }
            switch (trans) {
                case 0:
                    relToplayout.setVisibility(View.VISIBLE);
                    relControlfull.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // One Animation instance is started on both the header and the control bar,
                    // and a single listener makes both VISIBLE when it ends.
                    animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_top);
                    relToplayout.startAnimation(animation);
                    relControlfull.startAnimation(animation);
                    animation.setAnimationListener(new AnimationListener() {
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
     * @param gobean
     * @方法说明：
     * 特殊操作，解析html，并进行相应的操作
     */
    public void parseGobean(GoBean gobean) {
        // Each non-empty string field is parsed as JSON and passed to its handler in a fixed
        // order: header parts, refresh, fullscreen, then background. A single try wraps all steps,
        // so any failure stops the rest. For example, a malformed refresh string skips both
        // fullscreen and bgimg.
        try {
            if (gobean.header != null && !"".equals(gobean.header)) {
                JSONObject headerObject = new JSONObject(gobean.header);
                // Each header part is optional and is applied only when its key exists.
                if (headerObject.has("lbtn")) {
                    setHeaderLeft(headerObject.getJSONObject("lbtn"));
                }
                if (headerObject.has("rbtn")) {
                    setHeaderRight(headerObject.getJSONObject("rbtn"));
                }
                if (headerObject.has("title")) {
                    setHeaderTitle(headerObject.getJSONObject("title"));
                }
                if (headerObject.has("style")) {
                    setHeaderStyle(headerObject.getJSONObject("style"));
                }
            }
            if (gobean.refresh != null && !"".equals(gobean.refresh)) {
                JSONObject fobject = new JSONObject(gobean.refresh);
                setWVRefresh(fobject);
            }
            if (gobean.fullscreen != null && !"".equals(gobean.fullscreen)) {
                JSONObject fobject = new JSONObject(gobean.fullscreen);
                setWVFullscrean(fobject);
            }
            if (gobean.bgimg != null && !"".equals(gobean.bgimg)) {
                JSONObject fobject = new JSONObject(gobean.bgimg);
                setViewImg(fobject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @方法说明：全屏 有两种方式（0/1）（0,底部有栏，1,底部没有栏）
     */
    @Override
    public void setWVFullscrean(JSONObject fobject) {
        // A missing type leaves the control bar as it is. Values other than 0 and 1 are ignored.
        if (fobject.has("type")) {
            try {
                if (fobject.getInt("type") == 0) {
                    relControlfull.setVisibility(View.VISIBLE);
                } else if (fobject.getInt("type") == 1) {
                    relControlfull.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setWvRefreshfinish(JSONObject fobject) {
        // The refresh indicator is completed on both the normal path and the JSON-error path, so
        // this call always ends the pull animation.
        super.setWvRefreshfinish(fobject);
        try {
            if (fobject.has("error")) {
                fobject.getInt("error");
            }
            mPullToRefreshWebView.onRefreshComplete();
        } catch (JSONException e) {
            e.printStackTrace();
            mPullToRefreshWebView.onRefreshComplete();
        }
    }

    /**
     * @方法说明：刷新 0:不可拖动 1:原生默认刷新效果 2:自定义
     */
    @Override
    public void setWVRefresh(JSONObject wvRefresh) {
        // type 0 disables pulling. Type 1 reloads the page URL on pull. Type 2 runs the page's fn
        // on pull, but only when fn is non-empty; otherwise the previous refresh setup stays in
        // place. Each enabling call replaces the earlier refresh listener.
        final JSCallBean jsCallBean = new JSCallBean();
        try {
            if (wvRefresh.has("type")) {
                jsCallBean.type = wvRefresh.getInt("type");
            }
            if (jsCallBean.type == 0) {
                mPullToRefreshWebView.setPullToRefreshEnabled(false);
            } else if (jsCallBean.type == 1) {
                mPullToRefreshWebView.setPullToRefreshEnabled(true);
                mPullToRefreshWebView.setOnRefreshListener(new OnRefreshListener<WebView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                        // Reloads the whole page from the fragment's url, not the WebView's
                        // current address.
                        webView.loadUrl(activity.getRequestParams(url));
                    }
                });
            } else if (jsCallBean.type == 2) {
                if (wvRefresh.has("fn")) {
                    jsCallBean.fn = wvRefresh.getString("fn");
                }
                if (jsCallBean.fn != null && !"".equals(jsCallBean.fn)) {
                    final String fn = jsCallBean.fn;
                    mPullToRefreshWebView.setPullToRefreshEnabled(true);
                    mPullToRefreshWebView.setOnRefreshListener(new OnRefreshListener<WebView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                            // fn is run as a full script, and the page is expected to end the
                            // refresh through setWvRefreshfinish.
                            webView.loadUrl("javascript:" + fn);
                        }
                    });

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @方法说明：
     * 设置背景 style: 0不处理 2默认图片 3颜色值
     */
    @Override
    public void setViewImg(JSONObject fmobject) {
        // style 0 does nothing. Any other style needs a non-empty value. Style 2 sets a fixed
        // drawable and ignores the value's content, style 3 parses it as a color such as
        // "#336699", and style 1 only redraws.
        int style = 0;
        String imgTypeString;
        try {
            if (fmobject.has("style")) {
                style = fmobject.getInt("style");
            }
            if (style == 0) {

            } else {
                imgTypeString = "";
                if (fmobject.has("value")) {
                    imgTypeString = fmobject.getString("value");
                }
                if (imgTypeString != null && !"".equals(imgTypeString)) {

                    if (style == 1) {
                    } else if (style == 2) {
                        relGloal.setBackgroundResource(R.drawable.ic_launcher);
                    } else if (style == 3) {
                        relGloal.setBackgroundColor(Color.parseColor(imgTypeString));
                    }
                    relGloal.invalidate();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @方法说明：右侧二级菜单 设置右上角按钮 style:按钮样式 0不显示 1用默认图片显示 2自定义图片 3用文字显示 type:按钮操作type
     * 0为不可点 1单一操作 2下拉菜单 fn：jQmobi.callback方法
     */
    @Override
    public void setHeaderRight(final JSCallBean jsCallBean) {
        // The previous button state is cleared first (menu flag, icon, text), so nothing left over
        // from an earlier configuration shows with the new one.
        isshow = false;
        imgRight.setVisibility(View.GONE);
        tvRight.setText("");
        if (jsCallBean.style == 0) {
            imgRight.setVisibility(View.INVISIBLE);
        } else if (jsCallBean.style == 1) {
            String url = jsCallBean.value;
            imgRight.setVisibility(View.VISIBLE);
            // For style 1, value is a drawable resource name looked up in the app's own package.
            // When Util.hasImage rejects it, the add_group icon is used instead.
            if (Util.hasImage(url)) {
                String packname = activity.getPackageName();
                Drawable drawable = activity.getResources().getDrawable(
                        activity.getResources().getIdentifier(url, "drawable", packname));
                imgRight.setImageDrawable(drawable);
            } else {
                imgRight.setImageResource(R.drawable.add_group);
            }

        } else if (jsCallBean.style == 2) {
            String url = jsCallBean.value;
            imgRight.setVisibility(View.VISIBLE);
            // For style 2, value is an image address loaded asynchronously by ImageLoader, with
            // add_group as the configured placeholder.
            DisplayImageOptions options = Util.getDisplayCycleImageOptions(R.drawable.add_group);
            ImageLoader.getInstance().displayImage(url, imgRight, options);
        } else if (jsCallBean.style == 3) {
            tvRight.setText(jsCallBean.value);
        }
        // type 1 runs fn as script on click, but only when Util reports a network connection;
        // otherwise it shows a tip.
        if (jsCallBean.type == 1) {
            rightlayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!Util.isNetworkAvailable(activity)) {
                        Util.ShowTips(activity, "网络连接错误，请检测网络是否可用");
                    } else {
                        webView.loadUrl("javascript:" + jsCallBean.fn);
                    }
                }
            });
        } else if (jsCallBean.type == 2) {
            // For type 2, fn holds a JSON array string of menu items. For example,
            // [{"text":"Share","fn":"share()"}] gives one MenuBean with text and fn set and icon
            // left null. An empty fn leaves the list empty, so clicks do nothing.
            try {
                list.clear();
                if (jsCallBean.fn != null && !"".equals(jsCallBean.fn)) {
                    JSONArray array = new JSONArray(jsCallBean.fn);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        MenuBean bean = new MenuBean();
                        if (obj.has("icon")) {
                            bean.icon = obj.getString("icon");
                        }
                        if (obj.has("text")) {
                            bean.text = obj.getString("text");
                        }
                        if (obj.has("fn")) {
                            bean.fn = obj.getString("fn");
                        }
                        list.add(bean);
                    }
                }
                rightlayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Opens the menu only when it has entries and no popup is currently open.
                        // isshow is reset by dismissal.
                        if (list.size() > 0&&!isshow) {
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
     * @方法说明：设置头左侧按钮 type是按钮操作type 0为不可点 1单一操作 2为点击 style为按钮样式 0不显示 1用默认图片显示
     * 2自定义图片 3用文字显示
     */

    @Override
    public void setHeaderLeft(final JSCallBean jsCallBean) {
        // jsCallBean.style 0不显示 1用默认图片显示 2自定义图片 3用文字显示
        imgLeft.setVisibility(View.GONE);
        // The previous icon and text are cleared first. Style meanings match setHeaderRight,
        // except that style 2 has no placeholder image and falls back to chat_title_back_selector
        // only for style 1.
        tvLeft.setText("");
        if (jsCallBean.style == 0) {
            imgLeft.setVisibility(View.INVISIBLE);
        } else if (jsCallBean.style == 1) {
            imgLeft.setVisibility(View.VISIBLE);
            String imgurl = jsCallBean.value;
            if (Util.hasImage(imgurl)) {
                String packname = activity.getPackageName();
                Drawable drawable = activity.getResources().getDrawable(
                        activity.getResources().getIdentifier(imgurl, "drawable", packname));
                imgLeft.setImageDrawable(drawable);
            } else {
                imgLeft.setImageResource(R.drawable.chat_title_back_selector);
            }

        } else if (jsCallBean.style == 2) {
            imgLeft.setVisibility(View.VISIBLE);
            String imgurl = jsCallBean.value;
            ImageLoader.getInstance().displayImage(imgurl, imgLeft);
        } else if (jsCallBean.style == 3) {
            tvLeft.setText(jsCallBean.value);
        }
        // type 1 installs a listener with no action. This still makes the layout clickable and
        // replaces any earlier listener.
        if (jsCallBean.type == 1) {
            leftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        } else if (jsCallBean.type == 2) {
            leftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Runs fn only when the bean's _CALLBACK_ field is non-empty.
                    if (jsCallBean._CALLBACK_ != null && !"".equals(jsCallBean._CALLBACK_)) {
                        webView.loadUrl("javascript:" + jsCallBean.fn);
                    }
                }
            });
        }
    }

    /**
     * @方法说明：设置头标题
     */
    @Override
    public void setHeaderTitle(JSONObject jsobject) {
        // A missing or unreadable title sets the text to an empty string, which clears any earlier
        // title.
        String title = "";
        if (jsobject.has("title")) {
            try {
                title = jsobject.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
                title = "";
            }
        }
        txtTitle.setText(title);
        txtTitle.invalidate();
    }

    @Override
    public void setHeaderAlpha(int value) {
        // mutate() gives this view its own drawable state, so the alpha change does not reach
        // other views that share the same background resource. Drawable alpha runs from 0 (clear)
        // to 255 (opaque).
        relToplayout.getBackground().mutate().setAlpha(value);
        relToplayout.invalidate();
    }

    @Override
    public void setHeaderStyle(HeaderStyleBean headerStyleBean) {
        // The background color is applied only when given. The text color is always parsed from
        // color.
        if (headerStyleBean.bgcolor != null && !"".equals(headerStyleBean.bgcolor)) {
            relToplayout.setBackgroundColor(Color.parseColor(headerStyleBean.bgcolor));
        }
        txtTitle.setTextColor(Color.parseColor(headerStyleBean.color));
        relToplayout.invalidate();
    }

    /**
     * @param drawable 选择的Item布局
     * @param list     数据
     * @方法功能说明：显示右边菜单
     */
    public void showRightMenu(View drawable, ArrayList<MenuBean> list) {

        // The anchor parameter is the view the menu drops down from, here imgRight. The width of
        // 240 is in raw pixels, and the popup is offset 10 px right and 15 px down from the
        // anchor.
        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.listview, null);
        mPopupWindow = new PopupWindow(view, 240, LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAsDropDown(drawable, 10, 15);
        // Focus and outside-touch are set after showAsDropDown, and the update() call below
        // applies them to the window that is already showing.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resetting the flag here covers every way the popup closes, including outside
                // touches and the back key.
                isshow = false;
            }
        });
        isshow = true;
        mListView = (ListView) view.findViewById(R.id.mylistview);
        MenuAdapter adapter = new MenuAdapter(activity, list);
        mListView.setAdapter(adapter);
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mPopupWindow.update();
        // Any touch on the popup's root view closes it. Returning false lets the event carry on to
        // its normal handling.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPop();
                return false;
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Items without fn do nothing and leave the popup open. Items with fn run it as
                // script and then close the menu.
                if (list.get(arg2).fn != null && !"".equals(list.get(arg2).fn)) {
                    webView.loadUrl("javascript:" + list.get(arg2).fn);
                    dismissPop();
                }
            }
        });

    }

    /**
     * @方法说明：隐藏列表
     */
    protected void dismissPop() {
        // Acts only while a popup is showing, so calling it twice or before any menu exists is
        // harmless.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            isshow = false;
            mPopupWindow.dismiss();
        }
    }

    public void notifyDatachange() {
        // Calls the page function backComment() with no arguments.
        webView.loadUrl("javascript:backComment()");
    }

    @Override
    public void getLocation(JSONObject fobject) {
        // Without fn nothing is sent. For fn "setLoc" and an addressname of Shanghai, the page
        // receives javascript:setLoc("Shanghai").
        String backJs = "";
        if (fobject.has("fn")) {
            try {
                backJs = fobject.getString("fn");
                backJs = backJs + "(" + jsString(activity.addressname) + ")";
                webView.loadUrl("javascript:" + backJs);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Keeps bridge pages inside this WebView and sends other addresses elsewhere. It also swaps in
     * a local error page and controls the loading indicator and refresh sound.
     */
    private class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!NVGoddessWebFragment.isBridgeUrl(url)) {
                // Other sites open in the browser, away from the WVJSB bridge.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Bridge addresses load in this same WebView. Returning true means the WebView's
            // default handling is skipped in both branches.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismissLoading();
            // The spinner is dismissed first, then the failed page is replaced by the bundled
            // error page.
            webView.loadUrl("file:///android_asset/networkerror.html");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // When isFirst is false, this call only sets it to true, so the pull sound plays from
            // the next finished page onward.
            if (isFirst) {
                Util.playPullRing(activity.getApplicationContext());
            } else {
                isFirst = true;
            }
            dismissLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before the WebView is torn down. webView must not be used after
        // destroy().
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        webView.removeAllViews();
        webView.destroy();
    }
}
