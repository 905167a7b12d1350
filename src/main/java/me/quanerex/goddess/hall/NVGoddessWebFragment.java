/*
 * Shows a web-based comment list in a pull-to-refresh WebView, plus a menu for creating or joining
 * a group or searching for a user. initView sets up the WebView and loads the list URL, which
 * getRequestParams builds from the API domain. SampleWebViewClient keeps navigation inside the
 * WebView, and bindBridgeFor exposes the WVJSB JavaScript object only to pages that isBridgeUrl
 * accepts. The add image opens a menu popup whose items either start the group-creation page or
 * open a search popup; the search button posts an existence check, then starts the matching
 * activity. The single popupWindow field holds whichever popup is showing, and setPopDismiss
 * closes it and re-enables the add image.
 */
package me.quanerex.goddess.hall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.AbstractFragment;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.http.AddGroupResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshWebView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;

public class NVGoddessWebFragment extends AbstractFragment implements View.OnClickListener {
    private WebView mWebView = null;
    private PullToRefreshWebView mPullToRefreshWebView;
    private MainActivity mActivity;
    public static final int DATABASE_DATA = 1;
    public static final int NETWORKDATA = 2;
    private TextView titleView;
    /**
     * Relative path appended to the API domain; both initView and helpRefresh build the list URL
     * from it.
     */
    String url = "/anchor/comment_list_web";
    /**
     * Starts as a relative path; initView replaces it with the full URL returned by
     * getRequestParams.
     */
    String groupcreate = "/group/add_group";
    PopupWindow popupWindow;
    private int distance;
    private TextView search;
    private EditText searchinput;
    private ImageView addGroupimg;
    private TextView createGroup, joinGroup, searchUser;
    /**
     * Chooses the lookup the search popup performs: true checks a user ID, false a group ID. The
     * delayed runnables set it before the popup is built.
     */
    private boolean isSearchUser = true;

    public static NVGoddessWebFragment newInstance() {
        NVGoddessWebFragment g = new NVGoddessWebFragment();
        Bundle args = new Bundle();
        g.setArguments(args);
        return g;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a MainActivity, whose request-parameter and
        // progress helpers are used throughout.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent; initView finds views through the activity, not through this
        // returned view.
        View view = inflater
                .inflate(R.layout.fragment_group_web_v3, null);
        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here because it looks views up with mActivity.findViewById, which needs
        // this fragment's layout already attached.
        initView();
        showLoading();
    }

    private class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Rebinding before each navigation adds or removes the bridge to match the new target.
            bindBridgeFor(view, url);
            view.loadUrl(url);
            // Returning true marks the link as handled; it is loaded in this same WebView instead
            // of being passed to another app.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The local error page lies under android_asset, so isBridgeUrl accepts it and the
            // bridge stays attached.
            bindBridgeFor(mWebView, "file:///android_asset/networkerror.html");
            mWebView.loadUrl("file:///android_asset/networkerror.html");
            dismissLoading();
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // While isFirst is false, a finished page only sets it to true, so the pull ring plays
            // from the next finished page onward.
            if (isFirst) {
                Util.playPullRing(mActivity.getApplicationContext());
            } else {
                isFirst = true;
            }
            dismissLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

        }
    }

    /**
     * Called before each loadUrl so the WVJSB object is present only while an accepted page is
     * loading.
     */
    private void bindBridgeFor(WebView view, String target) {
        if (isBridgeUrl(target)) {
            view.addJavascriptInterface(wvjsb, "WVJSB");
        } else {
            view.removeJavascriptInterface("WVJSB");
        }
    }

    /**
     * Asset URLs return true immediately. Otherwise the target must have http or https as its
     * scheme and a host equal, ignoring case, to the host of API_SERVER_DOMIN. For example, an
     * https target on that host returns true, while the same host under another scheme, a
     * different host, or a domain constant with no parsable host returns false.
     */
    static boolean isBridgeUrl(String target) {
        if (target == null) {
            return false;
        }
        if (target.startsWith("file:///android_asset/")) {
            return true;
        }
        Uri uri = Uri.parse(target);
        String scheme = uri.getScheme();
        String host = Uri.parse(Consts.API_SERVER_DOMIN).getHost();
        return host != null && host.equalsIgnoreCase(uri.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    private void initView() {
        titleView = (TextView) mActivity.findViewById(R.id.title_group);
        titleView.setText("女神");
        addGroupimg = (ImageView) mActivity.findViewById(R.id.set_img);
        addGroupimg.setOnClickListener(this);
        mPullToRefreshWebView = (PullToRefreshWebView) mActivity.findViewById(R.id.grouploading);
        mWebView = mPullToRefreshWebView.getRefreshableView();
        // The create-group URL is built once here; the creategroup click proceeds only when it is
        // non-null.
        groupcreate = mActivity.getRequestParams(Consts.API_SERVER_DOMIN + groupcreate);
        // Pull gesture is off, so reloads come only through helpRefresh.
        mPullToRefreshWebView.setPullToRefreshEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.addJavascriptInterface(wvjsb, "WVJSB");
        mWebView.loadUrl(mActivity.getRequestParams(Consts.API_SERVER_DOMIN + url));
        mWebView.setWebViewClient(new SampleWebViewClient());
        mWebView.setVisibility(View.VISIBLE);
        mPageLoadingParentRl = (RelativeLayout) mActivity.findViewById(R.id.page_loading_parent_rl_g_v3);
        mPageLoadingImg = (ImageView) mActivity.findViewById(R.id.page_loading_img_g_v3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_img:
                showMenu();
                break;
            case R.id.searchgoddess:
                setPopDismiss();
                // The search popup is built 200 ms after the menu closes. Both popups share the
                // popupWindow field, and setPopDismiss has already nulled it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSearchUser = true;
                        showGroupSearch();
                    }
                }, 200);
                break;
            case R.id.joingroup:
                setPopDismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSearchUser = false;
                        showGroupSearch();
                    }
                }, 200);
                break;
            case R.id.creategroup:
                setPopDismiss();
                if (groupcreate != null) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, HallActivity.class);
                    intent.putExtra("url", groupcreate);
                    // Request code 107 lets the activity's result handler recognise the reply from
                    // the creation page.
                    mActivity.startActivityForResult(intent, 107);
                }
                break;
            case R.id.groupsearch:
                String id = searchinput.getText().toString();
                if (!isSearchUser) {
                    // Input that is empty or only whitespace sends nothing and just shows the
                    // prompt tip.
                    if (id != null && id.trim().length() > 0) {
                        judgeIsgroup(id);
                        // The button stays disabled while the request runs. Both callbacks
                        // re-enable it, so repeated taps cannot send duplicate posts.
                        search.setClickable(false);
                    } else {
                        Util.ShowTips(mActivity, "请输入群ID");
                    }
                } else {
                    if (id != null && id.trim().length() > 0) {
                        judgeIsUser(id);
                        search.setClickable(false);
                    } else {
                        Util.ShowTips(mActivity, "请输入用户ID");
                    }
                }

                break;
            default:
                break;
        }
    }


    private void showMenu() {
        // Stored in a field because showGroupSearch places the search popup at the same offset,
        // and it is only reached after this menu has been shown.
        distance = (int) getResources().getDimension(R.dimen.add_group_distance);
        View temView = ((LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuwindow_group_orperator, null);
        // -1 is MATCH_PARENT for width and height, so the popup fills the space below the anchor
        // and receives touches there.
        popupWindow = new PopupWindow(temView, -1, -1);
        // Disabled while a popup is open; setPopDismiss re-enables it.
        addGroupimg.setClickable(false);
        popupWindow.showAsDropDown(addGroupimg, 0, distance);
        createGroup = (TextView) temView.findViewById(R.id.creategroup);
        joinGroup = (TextView) temView.findViewById(R.id.joingroup);
        searchUser = (TextView) temView.findViewById(R.id.searchgoddess);
        searchUser.setOnClickListener(this);
        createGroup.setOnClickListener(this);
        joinGroup.setOnClickListener(this);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // Touches that reach the root view instead of a menu item close the menu. Returning false
        // leaves the event unconsumed.
        temView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setPopDismiss();
                return false;
            }
        });
    }

    /**
     * When no popup is showing it leaves popupWindow untouched. It still hides the keyboard once a
     * search popup has been built, and always re-enables the add image.
     */
    public void setPopDismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.setFocusable(false);
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (search != null)
            Util.showKeyBoard(false, mActivity, search);
        addGroupimg.setClickable(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending HTTP requests that were started with this activity as their context.
        KXShowRestClient.cancelRequest(mActivity);
    }

    public void showGroupSearch() {
        View temView = ((LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuwindow_group_search, null);
        popupWindow = new PopupWindow(temView, -1, -1);
        addGroupimg.setClickable(false);
        popupWindow.showAsDropDown(addGroupimg, 0, distance);
        search = (TextView) temView.findViewById(R.id.groupsearch);
        searchinput = (EditText) temView.findViewById(R.id.searchinput);
        // The hint follows isSearchUser, which the click that scheduled this popup set just
        // before.
        if (isSearchUser) {
            searchinput.setHint("请输入用户ID");
        } else {
            searchinput.setHint("请输入群ID");
        }
        search.setOnClickListener(this);
        searchinput.requestFocus();
        searchinput.setFocusable(true);
        Util.showKeyBoard(true, mActivity, search);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // INPUT_METHOD_NEEDED lets the keyboard appear for the focused popup. ADJUST_RESIZE
        // resizes the popup content around the keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        temView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.showKeyBoard(false, mActivity, searchinput);
                setPopDismiss();
                return false;
            }
        });
    }

    public void judgeIsgroup(final String groupid) {
        // Starts from the activity's shared parameters and adds the entered group ID.
        HashMap<String, String> params = mActivity.getPublicParams();
        mActivity.showProgress("搜索中...");
        params.put("groupid", groupid);
        KXShowRestClient.post(Consts.API_IS_GROUP,
                new RequestParams(params), new JSONHttpResponseHandler(
                AddGroupResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                search.setClickable(true);
                mActivity.dismissProgress();
                // A ret of 1 means the group exists. Any other value shows the server's message
                // and leaves the popup open for another try.
                if (response.getRet() != 1) {
                    Util.ShowTips(mActivity, response.getMsg());
                } else {
                    setPopDismiss();
                    Intent intent = new Intent();
                    intent.setClass(mActivity, PartyConditionActivity.class);
                    // The ID is passed as an int extra, so it is parsed from the entered text
                    // here.
                    intent.putExtra("group_id", Integer.parseInt(groupid));
                    mActivity.startActivity(intent);
                }
            }

            @Override
            public void onFailure(String error) {
                search.setClickable(true);
                mActivity.dismissProgress();
                // On failure the popup closes without showing a tip.
                setPopDismiss();
            }

        });
    }

    /**
     * 判断用户是否存在
     */
    private void judgeIsUser(final String userid) {
        // Same flow as judgeIsgroup, but posts the ID as search_uid to the user-search endpoint.
        HashMap<String, String> params = mActivity.getPublicParams();
        mActivity.showProgress("搜索中...");
        params.put("search_uid", userid);
        KXShowRestClient.post(Consts.API_SEARCH_USER,
                new RequestParams(params), new JSONHttpResponseHandler(
                HttpBaseResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                search.setClickable(true);
                mActivity.dismissProgress();
                if (response.getRet() != 1) {
                    Util.ShowTips(mActivity, response.getMsg());
                } else {
                    setPopDismiss();
                    Intent intent = new Intent();
                    intent.setClass(mActivity, DynamicPersonActivity.class);
                    // Unlike the group flow, the user ID is passed on as the entered string.
                    intent.putExtra("otheruid", userid);
                    mActivity.startActivity(intent);
                }
            }

            @Override
            public void onFailure(String error) {
                search.setClickable(true);
                mActivity.dismissProgress();
                setPopDismiss();
            }

        });
    }

    @Override
    public void helpRefresh() {
        // The URL is rebuilt on every refresh, so getRequestParams supplies fresh parameters each
        // time.
        String target = mActivity.getRequestParams(Consts.API_SERVER_DOMIN + url);
        bindBridgeFor(mWebView, target);
        mWebView.loadUrl(target);
    }
}
