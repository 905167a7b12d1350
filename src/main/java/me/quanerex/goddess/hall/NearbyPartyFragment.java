/*
 * Shows a paged, pull-to-refresh list of nearby parties, drawing any cached JSON first and then
 * fetching fresh data from the server. initView wires the list and reads the cache on a worker
 * thread, and the handler either parses that cache and then requests the network, or goes straight
 * to the network. loadNearbyParty posts the current page, and setData replaces the list on page 0
 * or appends to it on later pages, keeping party's index data pointing at the combined list. A
 * popup menu leads to starting a party or searching for one by ID, and onPause serializes party
 * back into the cache.
 */
package me.quanerex.goddess.hall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.NearPartyAdapter;
import me.quanerex.goddess.base.AbstractFragment;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.HttpCache;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.NearPartyResponse;
import me.quanerex.goddess.bean.http.NearPartyResponse.NearParty;
import me.quanerex.goddess.bean.http.NearPartyResponse.PartyInfo;
import me.quanerex.goddess.bean.http.SearchPartyResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshListView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.party.StartPartyActivity;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;

/***
 * 
 * @Description:社团附近的聚会
 * 
 */
public class NearbyPartyFragment extends AbstractFragment implements OnClickListener{
	/**
	 * Message codes for the handler: DATABASE_DATA carries cached JSON in msg.obj, and NETWORKDATA
	 * asks for a server load.
	 */
	public static final int DATABASE_DATA = 1;
	public static final int NETWORKDATA = 2;
	
	/**
	 * Set in onCreate by casting getActivity(), so a host that is not a MainActivity throws
	 * ClassCastException there.
	 */
	private MainActivity activity;
	private LinearLayout createGroup,joinGroup;
	private ImageView addGroupimg;
	/**
	 * Shared by the menu and the search popup; setPopDismiss nulls it, and showMenu or showSearch
	 * assigns a new one.
	 */
	PopupWindow popupWindow;
	private ListView listView;
	/**
	 * Public request parameters reused by every loadNearbyParty call, which overwrites only the
	 * "page" entry before posting.
	 */
	HashMap<String, String> params;

	String url;
	/**
	 * 0 means the first page, which setData treats as a full replacement; pull-down resets it to 0
	 * and scrolling to the end increments it.
	 */
	private int page;
	/**
	 * Server flag in which 1 means more pages exist; onScroll clears it before loading so repeated
	 * scroll callbacks start only one request.
	 */
	private int hasmore;

	private EditText searchinput;
	/**
	 * Vertical popup offset read in showMenu; showSearch reuses it, and it is reached only through
	 * that menu.
	 */
	private int distance;
	// 上拉刷新加载更多
	private ArrayList<PartyInfo> partyInfosAll = new ArrayList<NearPartyResponse.PartyInfo>();
	private PullToRefreshListView mPullToRefreshList;
	private DBHelper helper;
	private NearPartyAdapter nearPartyadapter;
	/**
	 * Latest party data, null until the cache parses or the first successful response arrives; it
	 * decides whether the loading view shows and what onPause saves.
	 */
	private NearParty party;
	private RelativeLayout mLoadingMoreRl;
	private ImageView mLoadingAnimImg;
	private AnimationDrawable mLoadingAnimDraw;
	/**
	 * cacheUrl is the cache key for this user's homepage request; tempjson holds the cached JSON
	 * read at startup, if any.
	 */
	private String cacheUrl, tempjson;

	/**
	 * The arguments bundle is empty; the fragment takes no parameters.
	 */
	public static NearbyPartyFragment newInstance() {
		NearbyPartyFragment fragment = new NearbyPartyFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nearby_party, null);
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView looks views up through the activity, so it runs once the activity's content
		// view exists.
		initView();
	}

	private TextView titleView;

	private void initView() {
		helper=DBHelper.getInstance();
		titleView = (TextView) activity.findViewById(R.id.title_group);
		titleView.setText("附近的聚会");
		addGroupimg = (ImageView) activity.findViewById(R.id.set_img);
		addGroupimg.setOnClickListener(this);
		mPullToRefreshList = (PullToRefreshListView) activity
				.findViewById(R.id.nearby_refresh_listview);
		listView = mPullToRefreshList.getRefreshableView();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(activity, PartyConditionActivity.class);
				// Row positions are one ahead of partyInfosAll, so row 1 maps to index 0.
				PartyInfo partyInfo = partyInfosAll.get(position - 1);
				// The party ID arrives as a string; a non-numeric value throws
				// NumberFormatException here.
				int party_id = Integer.parseInt(partyInfo.getParty_id());
				intent.putExtra("group_id", partyInfo.getGroup_id());
				intent.putExtra("party_addr", partyInfo.getParty_address());
				intent.putExtra("party_theme", partyInfo.getParty_time());
				intent.putExtra("party_theme", partyInfo.getName());
				intent.putExtra("party_id", party_id);
				intent.putExtra("cost_type", partyInfo.getCost_txt());
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Paging triggers only once more than 8 items are loaded and the last visible row
				// reaches the last data index; page is advanced only with the load it asks for.
				if (partyInfosAll != null && partyInfosAll.size() > 8 && listView.getLastVisiblePosition() == partyInfosAll.size() -1){
					if (hasmore == 1) {
						page++;
						// Without clearing hasmore, each onScroll call before the response returns
						// would increment page again; onSuccess restores it from the server.
						hasmore = 0;
						loadNearbyParty();
						mLoadingMoreRl.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mPullToRefreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting page makes setData replace the list instead of appending the refreshed
				// rows.
				page = 0;
				loadNearbyParty();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mPullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPullToRefreshList.getLoadingLayoutProxy(false,
				true).setLastUpdatedLabel("上拉加载更多聚会");
		mPageLoadingParentRl = (RelativeLayout) activity.findViewById(R.id.page_loading_parent_rl_g);
		mPageLoadingImg = (ImageView) activity.findViewById(R.id.page_loading_img_g);
		mLoadingMoreRl = (RelativeLayout) activity.findViewById(R.id.near_party_loading_parent_rl);
		mLoadingAnimImg = (ImageView) activity.findViewById(R.id.near_party_loading_img);
		// The loading-more view's background must be an AnimationDrawable for this cast; the
		// animation is started once and shown or hidden by visibility.
		mLoadingAnimDraw = (AnimationDrawable) mLoadingAnimImg.getBackground();
		
		mLoadingAnimDraw.start();
	
		params = activity.getPublicParams();
		HashMap<String, String> parames = new HashMap<String, String>();
		parames.put("uid", String.valueOf(GoddessPlanApplication.getApplication().getUserInformation().getUid()));
		
		// The key is built from the homepage API and uid only, not the page, so one cache entry
		// per user holds all pages merged.
		cacheUrl = activity.getCacheParams(Consts.API_PARTY_HOMEPAGE, parames);
		// Read the cached response off the main thread, then hand it to the handler
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the worker thread; both outcomes are passed to the handler so that UI
				// work stays on its thread.
				HttpCache  cache = helper.selectHttpCacheByHttpParams(cacheUrl);
		if(cache != null && cache.getHttpContent() != null){
			String json = cache.getHttpContent();
			Message  msg= new Message();
			msg.obj = json;
			msg.what = DATABASE_DATA;
			handler.sendMessage(msg);
			
		}else{
			handler.sendEmptyMessage(NETWORKDATA);
		}
				
			}
		}).start();
	}

	/**
	 * Built with no looper argument, so it binds to the looper of the thread constructing the
	 * fragment and handles both message codes there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if(msg.what == DATABASE_DATA){
				
				tempjson =(String) msg.obj;
				// An empty cached body returns here, and no network load is requested on this
				// path.
				if(tempjson == null   ||  "".equals(tempjson)){
					return;
				}
				try {
					party = new Gson().fromJson(tempjson, NearParty.class);
				} catch (Exception e) {
					e.printStackTrace();
					// A cache that fails to parse also returns without sending NETWORKDATA.
					return;
				}
				// Cached rows are drawn first, then a network load refreshes them; with page still
				// 0 the response replaces the cached list.
				setData(party);
				handler.sendEmptyMessage(NETWORKDATA);
				
			}else if(msg.what == NETWORKDATA){
				
			// The full-page loading view appears only when nothing is shown yet, i.e. no cache was
			// parsed.
			if(party == null){
				showLoading();
			}
			loadNearbyParty();
			}
				
		};
		
	};
	
	/***
	 * 
	 * @Description:分页加载聚会
	 * 
	 */
	public void loadNearbyParty() {
		
		params.put("page", String.valueOf(page));
		// Posted with the activity as context, which is what onStop passes to cancelRequest.
		KXShowRestClient.post(activity, Consts.API_PARTY_HOMEPAGE,
				new RequestParams(params), new JSONHttpResponseHandler(NearPartyResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissLoading();
						mPullToRefreshList.onRefreshComplete();
						mLoadingMoreRl.setVisibility(View.INVISIBLE);
						// Only ret == 1 updates data; any other code just ends the refresh
						// indicators already cleared above.
						if (response.getRet() == 1) {
							NearPartyResponse nearParty = (NearPartyResponse)response;
							if (nearParty != null && nearParty.getData() != null) {
								// setData writes into party, so the first response becomes party
								// when no cache supplied one.
								if(party == null){
									party = nearParty.getData();
								}
								setData(nearParty.getData());
								// hasmore is read after setData, so the next scroll-triggered page
								// uses the server's latest flag.
								hasmore = nearParty.getData().getHas_more();
							} 

							if (hasmore == 0) {
								mPullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							} else {
								mPullToRefreshList
										.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							}
						}
					}
					@Override
					public void onFailure(String errorMessage) {
						Util.ShowTips(activity, "数据更新失败，请检查您的网络");
						mPullToRefreshList.onRefreshComplete();
						dismissLoading();
						mLoadingMoreRl.setVisibility(View.INVISIBLE);
					}
				});
	}

	/**
	 * 
	 * @Description:设置数据
	 * 
	 * @param nearPartys
	 */
	public void setData(NearParty nearPartys) {
		
		// An empty page leaves the list and party untouched, so a final empty page changes nothing
		// on screen.
		if (nearPartys.getIndex_data().size() != 0) {
			ArrayList<PartyInfo> partyInfos = nearPartys.getIndex_data();
			// Example: page 0 clears the list and sets a new adapter with, say, 10 rows; page 1
			// then appends its rows to those 10 and notifies the existing adapter.
			if (page == 0) {
				partyInfosAll.clear();
				partyInfosAll.addAll(partyInfos);
				nearPartyadapter = new NearPartyAdapter(activity, partyInfosAll);
				listView.setAdapter(nearPartyadapter);
			} else {
				partyInfosAll.addAll(partyInfos);
				nearPartyadapter.notifyDataSetChanged();
			}
			// party then holds every loaded page, which is what onPause serializes; callers ensure
			// party is non-null before this runs.
			party.setIndex_data(partyInfosAll);
			mPullToRefreshList.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_img:
			showMenu();
			break;
		// The current popup is dismissed first, and the search popup opens 200 ms later,
		// reassigning the shared popupWindow field.
		case R.id.joingroup:
			setPopDismiss();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showSearch();
					
				}
			}, 200);
			break;
		case R.id.creategroup:
			setPopDismiss();
			Intent startPartyIntent = new Intent();
			startPartyIntent.setClass(activity, StartPartyActivity.class);
			activity.startActivity(startPartyIntent);
			break;
		case R.id.groupsearch:
			String id = searchinput.getText().toString();
			// Blank or whitespace-only input shows a prompt instead of searching.
			if(id != null  &&  id.trim().length() >0  ){
				loadSearchParty(id);
				// The search button stays disabled until the request succeeds or fails; both
				// callbacks re-enable it.
				search.setClickable(false);
			}else {
				Util.ShowTips(activity, "请输入聚会ID");
			}
			break;
			default:
				break;
		}

	}

	private void showMenu() {
		distance = (int) getResources().getDimension(R.dimen.add_group_distance);
		LayoutInflater mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View temView = mLayoutInflater.inflate(R.layout.popuwindow_nearby_party,
				null);
		popupWindow = new PopupWindow(temView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The menu button is disabled while a popup is open; setPopDismiss re-enables it.
		addGroupimg.setClickable(false);
		popupWindow.showAsDropDown(addGroupimg, 0, distance);
		createGroup = (LinearLayout) temView.findViewById(R.id.creategroup);
		joinGroup = (LinearLayout) temView.findViewById(R.id.joingroup);
		// Each touch highlights the touched row and clears the other; returning false lets the
		// click still reach onClick.
		createGroup.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				createGroup.setBackgroundColor(Color.parseColor("#ededed"));
				joinGroup.setBackgroundColor(Color.parseColor("#ffffff"));
				return false;
			}
		});
		joinGroup.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				joinGroup.setBackgroundColor(Color.parseColor("#ededed"));
				createGroup.setBackgroundColor(Color.parseColor("#ffffff"));
				return false;
			}
		});
		createGroup.setOnClickListener(this);
		joinGroup.setOnClickListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		// Touching the popup's full-screen root view closes it.
		temView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setPopDismiss();
				return false;
			}
		});

	}

	/**
	 * Can be called when nothing is showing; the keyboard is hidden only once the search popup has
	 * been created.
	 */
	public void setPopDismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.setFocusable(false);
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (search != null) {
			Util.showKeyBoard(false, activity, search);

		}
		addGroupimg.setClickable(true);

	}

	
	public void onStop() {
		super.onStop();
		// Cancels requests tied to the activity when the fragment stops.
		KXShowRestClient.cancelRequest(activity);
	}

	private TextView search;

	public void showSearch() {
		LayoutInflater mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View temView = mLayoutInflater.inflate(R.layout.popuwindow_group_search,
				null);
		popupWindow = new PopupWindow(temView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addGroupimg.setClickable(false);
		popupWindow.showAsDropDown(addGroupimg, 0, distance);
		search = (TextView) temView.findViewById(R.id.groupsearch);
		searchinput = (EditText) temView.findViewById(R.id.searchinput);
		search.setOnClickListener(this);
		searchinput.requestFocus();
		searchinput.setFocusable(true);
		// The keyboard opens together with the popup, with focus already on the input field.
		Util.showKeyBoard(true, activity, search);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the popup take keyboard input and resize to
		// keep the field visible.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		temView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.showKeyBoard(false, activity, searchinput);
				setPopDismiss();
				return false;
			}
		});

	}

	
	public void loadSearchParty(final String search_group_id) {
		 // This local map shadows the params field, so the search request is built separately from
		 // the paging requests.
		 HashMap<String, String> params = activity.getPublicParams();
		activity.showProgress();
		 params.put("group_id", search_group_id);
		 KXShowRestClient.post(Consts.API_SEARCH_PARTY, new RequestParams(params), new JSONHttpResponseHandler(SearchPartyResponse.class) {
			
				@Override
				public void onSuccess(HttpBaseResponse response) {
					search.setClickable(true);
					activity.dismissProgress();
					// A non-success ret shows the server's message and keeps the popup open for
					// another attempt.
					if(response.getRet() != 1){
						 Util.ShowTips(activity, response.getMsg());
					}else {
						SearchPartyResponse bean = (SearchPartyResponse)response;
						if(bean.getData() != null){
							setPopDismiss();
							// party_id comes from the server response, while group_id comes from
							// the typed search text below.
							int party_id = bean.getData().getParty_id();
							Intent intent = new Intent();
							intent.setClass(activity, PartyConditionActivity.class);
							// group_id must parse as an integer; a non-numeric search ID shows
							// the prompt instead of opening the party.
							int group_id;
							try {
								group_id = Integer.parseInt(search_group_id.trim());
							} catch (NumberFormatException e) {
								Util.ShowTips(activity, "请输入聚会ID");
								return;
							}
							intent.putExtra("group_id", group_id);
							intent.putExtra("party_id", party_id);
							activity.startActivity(intent);
						}
				   }
				}
		
			@Override
			public void onFailure(String errorMessage) {
			    search.setClickable(true);
			    activity.dismissProgress();
				setPopDismiss();
				}
		 });
	}
	
	public void onPause(){
		super.onPause();
		
		String temp;
		// Nothing is cached until some party data exists.
		if(party  != null){
			temp = new Gson().toJson(party);
		} else {
		   return;
		}
		
		// Passes false when a cached entry was read at startup and true when there was none,
		// storing the serialized merged list either way.
		if(tempjson != null  &&  !"".equals(tempjson)){
           activity.saveCacheData(false, cacheUrl, temp);
		}else{
			activity.saveCacheData(true, cacheUrl, temp);
		}
	}
	
}
