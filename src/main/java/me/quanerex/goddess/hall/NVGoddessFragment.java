/*
 * Shows a paged list of goddess entries from the Consts.API_GOD_LIST_V2 endpoint, two entries per
 * row, with pull-down refresh, automatic paging when scrolled to the end, and a popup menu for
 * searching users, searching groups or opening a create-group page. At start, initView reads a
 * cached JSON copy from DBHelper under cacheUrl, shows it through setData, and then requests page
 * 0 with loadInfo. Scrolling to the last row while hasmore is 1 increments page and posts a
 * delayed message that calls loadInfo again. setData appends every loaded page into tempdata and
 * list, and onPause writes the accumulated group back to the cache. resetLoadMore rolls back a
 * failed page load, and onStop cancels requests and pending page loads.
 */
package me.quanerex.goddess.hall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.NVGoddessAdapter;
import me.quanerex.goddess.base.AbstractFragment;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.HttpCache;
import me.quanerex.goddess.bean.http.AddGroupResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.NVGoddessHttpResponse;
import me.quanerex.goddess.bean.http.NVGoddessHttpResponse.GoddessBean;
import me.quanerex.goddess.bean.http.NVGoddessHttpResponse.NVGoddess;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshListView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;

@SuppressLint("HandlerLeak")
public class NVGoddessFragment extends AbstractFragment implements OnClickListener {
	private MainActivity mActivity;
	private TextView titleView;
	private PullToRefreshListView mPullToRefresh;
	/**
	 * Zero-based page index sent as the "page" parameter; page 0 makes setData replace the rows
	 * instead of appending.
	 */
	private int page;
	private ListView mlistView;
	private TextView searchUser;
	/**
	 * Server's has_more flag; 1 lets the next scroll-to-end start a load, and onScroll sets it to
	 * 0 while a load is pending so further scroll callbacks do not start another.
	 */
	private int hasmore;
	private DBHelper helper;
	/**
	 * Shared request map; loadInfo puts the current page into it before each request.
	 */
	HashMap<String, String> params;
	private GoddessBean group;
	/**
	 * Rows of at most two entries built by spitUserpics; the adapter is bound to this same list,
	 * so later pages are added in place and then notifyDataSetChanged is called.
	 */
	private ArrayList<ArrayList<NVGoddess>> list = new ArrayList<ArrayList<NVGoddess>>();
	private NVGoddessAdapter adapter;

	private ImageView addGroupimg;
	private TextView joinGroup;
	private TextView createGroup;

	PopupWindow popupWindow;
	private int distance;
	private TextView search;
	private EditText searchinput;
	/**
	 * Create-group link taken from the latest successful response; the creategroup menu item does
	 * nothing while this is null.
	 */
	String url;
	/**
	 * Chooses what the groupsearch button searches: user IDs when true, group IDs when false; the
	 * delayed menu runnables set it before showGroupSearch builds its hint.
	 */
	private boolean isSearchUser = true;

	public final static int DATABASE_DATA = 1;
	public final static int NETWORKDATA = 2;
	/**
	 * Cache key built from the list endpoint plus the current uid; initView reads with it and
	 * onPause writes with it.
	 */
	private String cacheUrl;
	/**
	 * JSON read from the cache at start; whether it is non-empty picks the first argument onPause
	 * passes to saveCacheData.
	 */
	private String tempjson;

	// 加载更多
	private ProgressBar mLoadingAnimImg;
	private RelativeLayout mLoadingMoreRl;
	private TextView mLoadingMoreTxt;
	private AnimationDrawable mLoadingAnimDraw;
	/**
	 * Footer view, inflated the first time paging starts and reused afterwards; while it is null
	 * the footer text and progress updates are skipped.
	 */
	private View tempview;
	/**
	 * Flat list of every entry loaded across pages; setData stores it back into group so onPause
	 * caches the whole list rather than only the last page.
	 */
	private ArrayList<NVGoddess> tempdata = new ArrayList<NVGoddess>();

	/**
	 * Row position that last triggered the end-of-list check, or -1 for none; it stops repeated
	 * onScroll callbacks at the same bottom position from loading twice. Pull-down and
	 * resetLoadMore reset it so the same position can trigger again.
	 */
	private int mLastVisibleItemPosition = -1;
	/**
	 * True from scheduling a page load until its response; resetLoadMore rolls back paging state
	 * only while this is set.
	 */
	private boolean mLoadingMore;

	/**
	 * 加载更多前的延时（毫秒）
	 */
	public static final int NVHSEN_LOAD_TIME = 300;
	/**
	 * 加载更多时，handler延时处理的标志
	 */
	public final static int NVHSEN_LOAD_FLAG = 1001;

	/**
	 * Receives the message onScroll posts NVHSEN_LOAD_TIME ms after reaching the end and runs the
	 * page load; onStop removes any pending message.
	 */
	private Handler mQuanerexLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NVHSEN_LOAD_FLAG:
				loadInfo(true);
				break;
			}
		}
	};

	public static NVGoddessFragment newInstance() {
		NVGoddessFragment g = new NVGoddessFragment();
		Bundle args = new Bundle();
		g.setArguments(args);
		return g;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_v2, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Loading indicator stays up until loadInfo's success or failure callback calls
		// dismissLoading.
		showLoading();
	}

	private void initView() {
		titleView = (TextView) mActivity.findViewById(R.id.title_group);
		titleView.setText("女神");
		addGroupimg = (ImageView) mActivity.findViewById(R.id.set_img);
		addGroupimg.setOnClickListener(this);

		mPullToRefresh = (PullToRefreshListView) mActivity.findViewById(R.id.nearby_refresh_listview);
		mlistView = mPullToRefresh.getRefreshableView();

		mPullToRefresh.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarting at page 0 makes setData replace the rows and lets the bottom row
				// trigger paging again.
				page = 0;
				mLastVisibleItemPosition = -1;
				loadInfo(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		// 监听listview滑动最后位置
		mlistView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
				// Triggers only with at least 4 rows, the last row visible, and a position not
				// already handled. For example, 10 entries make 5 rows, so the check passes when
				// the last visible position is 4 and mLastVisibleItemPosition is not 4.
				if (null != NVGoddessFragment.this.list && NVGoddessFragment.this.list.size() >= 4
						&& NVGoddessFragment.this.mlistView.getLastVisiblePosition() == NVGoddessFragment.this.list.size() - 1
						&& NVGoddessFragment.this.mLastVisibleItemPosition != NVGoddessFragment.this.mlistView.getLastVisiblePosition()) {
					NVGoddessFragment.this.mLastVisibleItemPosition = NVGoddessFragment.this.mlistView.getLastVisiblePosition();
					if (hasmore == 1) {
						if (tempview == null) {
							LayoutInflater lf = LayoutInflater.from(getActivity());
							tempview = lf.inflate(R.layout.item_nvgoddess_list_footer, null);
							mlistView.addFooterView(tempview);
							mPageLoadingParentRl = (RelativeLayout) mActivity.findViewById(R.id.page_loading_parent_rl_g);
							mPageLoadingImg = (ImageView) mActivity.findViewById(R.id.page_loading_img_g);
							mLoadingMoreRl = (RelativeLayout) tempview.findViewById(R.id.quanerex_loadmore_rl);
							mLoadingAnimImg = (ProgressBar) tempview.findViewById(R.id.quanerex_loadmore_img);
							mLoadingAnimImg.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_data_anim));
							mLoadingMoreTxt = (TextView) tempview.findViewById(R.id.quanerex_loadmore_txt);
						}
						// page is incremented before the delayed request so loadInfo sends the
						// next index; hasmore is set to 0 to block further triggers until the
						// response arrives.
						page++;
						mLoadingMore = true;
						hasmore = 0;
						mLoadingMoreTxt.setText("正在加载更多...");
						mLoadingAnimImg.setVisibility(View.VISIBLE);
						mLoadingMoreRl.setVisibility(View.VISIBLE);
						mQuanerexLoadHandler.sendEmptyMessageDelayed(NVHSEN_LOAD_FLAG, NVHSEN_LOAD_TIME);
					} else {
						// With no more pages, the end text is shown only if the footer exists and
						// paging went past the first page.
						if (tempview != null && page != 0) {
							mLoadingMoreTxt.setText("到底了");
							mLoadingAnimImg.setVisibility(View.GONE);
						}
					}

				}
			}

		});
		helper = DBHelper.getInstance();
		params = mActivity.getPublicParams();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(GoddessPlanApplication.getApplication().getUserInformation().getUid()));
		cacheUrl = mActivity.getCacheParams(Consts.API_GOD_LIST_V2, map);

		// Cached content is shown at once and the network is still queried afterwards; page is 0
		// here, so setData replaces rows. If parsing fails, only the network load runs.
		HttpCache cache = helper.selectHttpCacheByHttpParams(cacheUrl);
		if (cache != null && cache.getHttpContent() != null) {
			tempjson = cache.getHttpContent();
			if (tempjson != null && !"".equals(tempjson)) {
				try {
					group = new Gson().fromJson(tempjson, GoddessBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					loadInfo(false);
					return;
				}
				setData(group.getGoddess());
			}
			loadInfo(false);
		} else {
			loadInfo(false);
		}
	}

	public void loadInfo(final boolean isRefresh) {
		// The request is tied to mActivity, the same context onStop passes to cancelRequest.
		params.put("page", String.valueOf(page));
		KXShowRestClient.post(mActivity, Consts.API_GOD_LIST_V2, new RequestParams(params), new JSONHttpResponseHandler(NVGoddessHttpResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissLoading();
				mPullToRefresh.onRefreshComplete();
				// ret 1 is success; 1002 is handed to Util's login/token handling. For 1002 and
				// any other code, the server message is shown only when isRefresh is true, so the
				// silent initial load shows no tip. Network failure always shows a tip.
				if (response.getRet() == 1) {
					mLoadingMore = false;
					NVGoddessHttpResponse nvResponse = ((NVGoddessHttpResponse) response);
					group = nvResponse.getData();
					if (group != null && group.getGoddess() != null) {
						url = group.getAdd_group_link();
						setData(group.getGoddess());
					}

					// A missing data object counts as no more pages.
					hasmore = group != null ? group.getHas_more() : 0;
					// Only pull-down is enabled; loading further pages is handled by the scroll
					// listener instead of pull-up.
					mPullToRefresh.setMode(Mode.PULL_DOWN_TO_REFRESH);
					// If the first page already has everything, any footer left from earlier
					// paging is removed. After the last later page the existing footer shows the
					// end text.
					if (hasmore == 0 && page == 0) {
						if (tempview != null) {
							mlistView.removeFooterView(tempview);
						}
					} else if (hasmore == 0) {
						if (tempview != null) {
							mLoadingMoreTxt.setText("到底了");
							mLoadingAnimImg.setVisibility(View.GONE);
						}
					}
				} else if (response.getRet() == 1002) {
					resetLoadMore();
					Util.exitCurrentLoginOrUpdateUserToken(mActivity, false);
					if (isRefresh) {
						Util.ShowTips(mActivity, response.getMsg());
					}
				} else {
					resetLoadMore();
					if (isRefresh) {
						Util.ShowTips(mActivity, response.getMsg());
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				resetLoadMore();
				Util.ShowTips(mActivity, "网络连接错误，请检测网络是否可用");
				mPullToRefresh.onRefreshComplete();
				dismissLoading();
			}
		});
	}

	/**
	 * Undoes a pending page load: page-- reverses the increment from onScroll, and hasmore = 1
	 * with position -1 lets the next scroll to the bottom retry. For example, a failed page 1
	 * returns page to 0, and the next trigger requests page 1 again. Pull-down failures leave page
	 * alone because mLoadingMore is false then.
	 */
	private void resetLoadMore() {
		if (mLoadingMore) {
			mLoadingMore = false;
			if (page > 0) {
				page--;
			}
			hasmore = 1;
			mLastVisibleItemPosition = -1;
			if (tempview != null) {
				mLoadingMoreRl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * An empty list is ignored and clears nothing, so existing rows stay. Page 0 rebuilds the
	 * adapter with the new rows; later pages are appended. group then holds every loaded entry for
	 * caching.
	 */
	public void setData(ArrayList<NVGoddess> gDatas) {
		if (gDatas.size() != 0) {
			ArrayList<ArrayList<NVGoddess>> partyInfos = spitUserpics(gDatas);
			// 第一页替换之前的数据，避免缓存中重复累积
			if (page == 0) {
				tempdata.clear();
			}
			tempdata.addAll(gDatas);
			if (page == 0) {
				list.clear();
				list.addAll(partyInfos);
				adapter = new NVGoddessAdapter(mActivity, list);
				mlistView.setAdapter(adapter);
			} else {
				list.addAll(partyInfos);
				adapter.notifyDataSetChanged();
			}
			group.setGoddess(tempdata);
			mPullToRefresh.invalidate();
		}

	}

	/**
	 * Splits the entries into rows of two; the inner bound is min(i + 2, size) and the outer loop
	 * continues from j. For example, 5 entries give [0,1], [2,3], [4].
	 */
	private ArrayList<ArrayList<NVGoddess>> spitUserpics(ArrayList<NVGoddess> userPics) {
		ArrayList<ArrayList<NVGoddess>> list = new ArrayList<ArrayList<NVGoddess>>();
		if (null != userPics && 0 != userPics.size()) {
			int size = userPics.size();
			int j;
			for (int i = 0; i < userPics.size(); i = j) {
				ArrayList<NVGoddess> temp = new ArrayList<NVGoddess>();
				for (j = i; j < (i + 2 > size ? size : i + 2); j++) {
					temp.add(userPics.get(j));
				}
				list.add(temp);
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_img:
			showMenu();
			break;
		// The menu popup is dismissed first and the search popup opens 200 ms later; the mode flag
		// is set inside the runnable, just before showGroupSearch reads it.
		case R.id.searchgoddess:
			setPopDismiss();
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
			// The link is passed through getRequestParams and opened in HallActivity with request
			// code 107.
			if (url != null) {
				url = mActivity.getRequestParams(url);
				Intent intent = new Intent();
				intent.setClass(mActivity, HallActivity.class);
				intent.putExtra("url", url);
				mActivity.startActivityForResult(intent, 107);
			}
			break;
		case R.id.groupsearch:
			// Blank or whitespace-only input shows a tip; otherwise the search button is disabled
			// until the request's callback enables it again.
			String id = searchinput.getText().toString();
			if (!isSearchUser) {
				if (id != null && id.trim().length() > 0) {
					judgeIsgroup(id);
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
		}
	}

	private void showMenu() {
		// distance is stored here and reused by showGroupSearch, which is reached only from this
		// menu's items.
		distance = (int) getResources().getDimension(R.dimen.add_group_distance);
		LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View temView = layoutInflater.inflate(R.layout.popuwindow_group_orperator, null);
		popupWindow = new PopupWindow(temView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The menu button stays disabled while a popup is shown; setPopDismiss enables it again.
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

		// A touch anywhere on the full-screen popup background dismisses it; returning false lets
		// the touch continue to other handlers.
		temView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setPopDismiss();
				return false;
			}
		});
	}

	public void setPopDismiss() {

		// popupWindow is nulled after dismissing, so a second call skips this block but still
		// hides the keyboard and re-enables the menu button.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.setFocusable(false);
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (search != null) {
			Util.showKeyBoard(false, mActivity, search);
		}
		addGroupimg.setClickable(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels requests tied to the activity, drops a pending page-load message and rolls back
		// any page in progress, so paging can restart when the user returns.
		KXShowRestClient.cancelRequest(mActivity);
		mQuanerexLoadHandler.removeMessages(NVHSEN_LOAD_FLAG);
		resetLoadMore();
	}

	public void showGroupSearch() {
		LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View temView = layoutInflater.inflate(R.layout.popuwindow_group_search, null);
		// Replaces the popupWindow field, so setPopDismiss afterwards closes this search popup.
		popupWindow = new PopupWindow(temView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addGroupimg.setClickable(false);
		popupWindow.showAsDropDown(addGroupimg, 0, distance);
		search = (TextView) temView.findViewById(R.id.groupsearch);
		searchinput = (EditText) temView.findViewById(R.id.searchinput);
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
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		temView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.showKeyBoard(false, mActivity, searchinput);
				setPopDismiss();
				return false;
			}
		});

	}

	public void judgeIsgroup(final String groupid) {
		// Local map that shadows the shared params field, so the groupid entry is not written into
		// the field.
		HashMap<String, String> params = mActivity.getPublicParams();
		mActivity.showProgress("搜索中...");
		params.put("groupid", groupid);
		KXShowRestClient.post(Consts.API_IS_GROUP, new RequestParams(params), new JSONHttpResponseHandler(AddGroupResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				search.setClickable(true);
				mActivity.dismissProgress();
				if (response.getRet() != 1) {
					Util.ShowTips(mActivity, response.getMsg());
				} else {
					// On success the popup is closed and the group page opens with the ID parsed
					// as an int; a failed request only re-enables the button and closes the popup,
					// without a tip.
					setPopDismiss();
					Intent intent = new Intent();
					intent.setClass(mActivity, PartyConditionActivity.class);
					intent.putExtra("group_id", Integer.parseInt(groupid));
					mActivity.startActivity(intent);
				}
			}

			@Override
			public void onFailure(String msg) {
				search.setClickable(true);
				mActivity.dismissProgress();
				setPopDismiss();
			}
		});
	}

	/**
	 * 判断玩家是否存在
	 * 
	 * @param userid
	 */
	private void judgeIsUser(final String userid) {
		HashMap<String, String> params = mActivity.getPublicParams();
		mActivity.showProgress("搜索中...");
		params.put("search_uid", userid);
		KXShowRestClient.post(Consts.API_SEARCH_USER, new RequestParams(params), new JSONHttpResponseHandler(HttpBaseResponse.class) {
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
					// The user ID is passed as the typed string, not parsed to a number.
					intent.putExtra("otheruid", userid);
					mActivity.startActivity(intent);
				}
			}

			@Override
			public void onFailure(String msg) {
				search.setClickable(true);
				mActivity.dismissProgress();
				setPopDismiss();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves only after group has been set; it then holds the accumulated entries through
		// setData. The first argument is true only when initView found no non-empty cached JSON.
		if (group != null) {
			String temp = new Gson().toJson(group);
			if (tempjson != null && !"".equals(tempjson)) {
				mActivity.saveCacheData(false, cacheUrl, temp);
			} else {
				mActivity.saveCacheData(true, cacheUrl, temp);
			}
		}
	}

}
