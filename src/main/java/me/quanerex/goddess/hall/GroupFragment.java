/*
 * Shows a pull-to-refresh grid of groups loaded page by page from the group-list API, plus a
 * toolbar button that opens a popup menu for creating or joining a group. initView wires views
 * found on the host MainActivity and calls loadInfo. The response handler stores the add-group
 * link, passes the list to setData and reads has_more to decide whether pulling up is allowed.
 * page and hasmore are shared between the refresh listener and that handler: page 0 makes setData
 * replace the list, and a higher page makes it append. Joining swaps the menu for a search popup
 * whose ID judgeIsgroup checks before PartyConditionActivity opens.
 */
package me.quanerex.goddess.hall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.GroupAdapter;
import me.quanerex.goddess.base.AbstractFragment;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.http.AddGroupResponse;
import me.quanerex.goddess.bean.http.GroupNewResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshGridView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.FlipLayout;

public class GroupFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Created only in setData's page-0 branch; the append branch reuses this instance.
	 */
	private GroupAdapter adapter;
	/**
	 * All view lookups go through the activity rather than the inflated view, so they only work
	 * once the fragment layout is attached, which is why initView runs from onActivityCreated.
	 */
	private MainActivity activity;
	/**
	 * Holds the add-group link from the latest successful list response; while it is null, the
	 * create menu item only closes the menu.
	 */
	String url;// add group link
	private TextView titleView;
	private TextView createGroup, joinGroup;
	PopupWindow popupWindow;
	private TextView search;// search group button
	private EditText searchinput;// search group edittext
	private GridView gridView;
	private PullToRefreshGridView mPullToRefresh;
	/**
	 * Set in showMenu and reused by showSearch as the drop-down offset; showSearch is only reached
	 * from the menu, so showMenu has set it by then.
	 */
	private int distance;
	private ImageView addGroupimg;// add group img button
	/**
	 * Zero-based; 0 means the next response replaces the grid contents, and any other value means
	 * it is appended.
	 */
	private int page;// page for net connection
	/**
	 * 1 means the server reports further pages; it keeps its old value when a response carries no
	 * group object.
	 */
	private int hasmore;// whether has more or not
	/**
	 * After a page-0 load this is the response's own list object, which is shared with the
	 * adapter, so appends show up after notifyDataSetChanged.
	 */
	private ArrayList<GroupNewResponse.Group.GData> list = new ArrayList<GroupNewResponse.Group.GData>();

	public static GroupFragment newInstance() {
		GroupFragment g = new GroupFragment();
		Bundle args = new Bundle();
		g.setArguments(args);
		return g;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// The request in initView is asynchronous, so showLoading still runs before either
		// callback calls dismissLoading.
		showLoading();
	}

	private void initView() {
		titleView = (TextView) activity.findViewById(R.id.title_group);
		titleView.setText("群组");
		addGroupimg = (ImageView) activity.findViewById(R.id.set_img);
		addGroupimg.setOnClickListener(this);
		mPullToRefresh = (PullToRefreshGridView) activity
				.findViewById(R.id.groupgrid);
		gridView = mPullToRefresh.getRefreshableView();
		gridView.setHorizontalSpacing(10);// the space between two groups
		mPullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Resetting page first sends the request for page 0 and makes setData take
						// its replace branch.
						page = 0;
						loadInfo(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// With hasmore 0 no request is sent, so the page stays and the pull ends
						// here.
						if (hasmore == 1) {// if has more
							page++;
							loadInfo(true);
						} else {
							mPullToRefresh.onRefreshComplete();
						}
					}
				});
		// Starts in both directions; each successful response narrows it to pull-down only when
		// hasmore is 0.
		mPullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);// pull down and pull up
		mPullToRefresh.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
				"上拉加载更多群");

		// These loading-indicator fields are not declared here, so they belong to
		// AbstractFragment; they are assigned before showLoading runs.
		mPageLoadingParentRl = (RelativeLayout) activity
				.findViewById(R.id.page_loading_parent_rl_g);
		mPageLoadingImg = (ImageView) activity
				.findViewById(R.id.page_loading_img_g);
		// isRefresh false suppresses the failure tip for a non-success code on this first load; a
		// network failure still shows its own tip.
		loadInfo(false);
	}

	public void loadInfo(final boolean isRefresh) {
		// The activity's common parameters plus the page number form the post body.
		HashMap<String, String> params = activity.getPublicParams();
		params.put("page", String.valueOf(page));
		KXShowRestClient.post(activity, Consts.API_GROUPLIST_NEW,
				new RequestParams(params),
				new JSONHttpResponseHandler(GroupNewResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissLoading();
						// Called on every success whatever the code, so the pull spinner always
						// stops.
						mPullToRefresh.onRefreshComplete();
						// ret 1 is success; 1002 goes to Util.exitCurrentLoginOrUpdateUserToken;
						// any other code only shows a tip when the load came from a pull.
						if (response.getRet() == 1) {
							GroupNewResponse groupResponse = (GroupNewResponse) response;
							GroupNewResponse.Group group = groupResponse.getData();
							if (group != null && group.getList() != null) {
								url = group.getAdd_group_link();
								setData(group.getList());
							}
							if (group != null) {
								hasmore = group.getHas_more();
							}
							// Example: page 2 answers has_more 0, so the mode becomes pull-down
							// only, and pulling up is blocked until a reload returns has_more 1.
							if(hasmore==0){
								mPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							}else{
								mPullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
							}
						} else if (response.getRet() == 1002) {
							Util.exitCurrentLoginOrUpdateUserToken(activity,
									false);
							if (isRefresh) {
								Util.ShowTips(activity, "更新失败");
							}
						} else {
							if (isRefresh) {
								Util.ShowTips(activity, "更新失败");
							}
						}
					}

					public void onFailure(String error) {
						Util.ShowTips(activity, "网络连接错误，请检测网络是否可用");
						mPullToRefresh.onRefreshComplete();
						dismissLoading();
					};

				});

	}

	public void setData(ArrayList<GroupNewResponse.Group.GData> gDatas) {
		// A null or empty list changes nothing, so after a pull-down that returns no items the old
		// items stay visible.
		if (gDatas == null || gDatas.size() == 0) {
			return;
		}
		if (page != 0) {// pull up to refresh
			for (int i = 0; i < gDatas.size(); i++) {
				list.add(gDatas.get(i));
			}
			adapter.notifyDataSetChanged();
			// The cast requires the refresh view's parent to be a LinearLayout, otherwise it
			// throws ClassCastException; the height is reset to wrap content after each change.
			ViewGroup.LayoutParams params1 = (LinearLayout.LayoutParams) mPullToRefresh
					.getLayoutParams();
			params1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			mPullToRefresh.setLayoutParams(params1);
			// Smooth scroll to the last visible item
			int pos = gridView.getLastVisiblePosition();
			// Scrolls the last visible cell to 20 px below the top so the appended cells come into
			// view.
			gridView.smoothScrollToPositionFromTop(pos, 20);
		} else {// pull down to refresh
			// The field now points at the response list, so the new adapter and later appends
			// share one list.
			list = gDatas;
			adapter = new GroupAdapter(list,activity);
			gridView.setAdapter(adapter);
			ViewGroup.LayoutParams params1 = (LinearLayout.LayoutParams) mPullToRefresh
					.getLayoutParams();
			params1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			mPullToRefresh.setLayoutParams(params1);
		}

		mPullToRefresh.invalidate();
		gridView.setOnItemClickListener(this);
	}

	 @Override
		public void onClick(View v) {
		 // One listener serves the toolbar button, both menu items and the search button.
		 switch (v.getId()) {
		case R.id.set_img:
			showMenu();
			break;
		case R.id.joingroup:
			setPopDismiss();
			// The menu is dismissed first and the search popup opens 200 ms later on a Handler
			// created on the calling thread.
			new Handler().postDelayed(new Runnable() {
				public void run() {

					showSearch();
				}
			}, 200);
			break;
		case R.id.creategroup:
			setPopDismiss();
			if(url!=null){
				// The link is passed through getRequestParams and written back to the field before
				// being sent as the url extra with request code 107.
				url = activity.getRequestParams(url);
				Intent intent = new Intent();
				intent.setClass(activity, HallActivity.class);// open the add group link
				intent.putExtra("url", url);
				activity.startActivityForResult(intent, 107);
			}
			break;
		case R.id.groupsearch:// click search button
			String id = searchinput.getText().toString();
			if (id != null && id.trim().length() > 0) {
				judgeIsgroup(id);
				// Disabled until judgeIsgroup's callback re-enables it, so another tap cannot send
				// a second request while one is pending.
				search.setClickable(false);
			} else {
				Util.ShowTips(activity, "请输入群ID");
				return;
			}
			break;
		default:
			break;
		}
		 
		 
	 }

	/**
	 * show create and join group operating menu
	 * */
	private void showMenu() {
		distance = (int) this.getResources().getDimension(R.dimen.add_group_distance);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View temView = inflater.inflate(R.layout.popuwindow_group_orperator, null);
		popupWindow = new PopupWindow(temView, ViewGroup.LayoutParams.MATCH_PARENT,

				ViewGroup.LayoutParams.MATCH_PARENT);

		// Disabled while a popup is open; setPopDismiss enables it again.
		addGroupimg.setClickable(false);
		// show add group button dropdown popuwindow from the addgroup button
		// under
		popupWindow.showAsDropDown(addGroupimg, 0, distance);
		createGroup = (TextView) temView.findViewById(R.id.creategroup);
		joinGroup = (TextView) temView.findViewById(R.id.joingroup);
		createGroup.setOnTouchListener(new View.OnTouchListener() { 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // The touched item is highlighted and the other reset; returning false lets the
				 // click still reach onClick.
				 createGroup.setBackgroundColor(Color.parseColor("#ededed"));//touch to change the color
				 joinGroup.setBackgroundColor(Color.parseColor("#ffffff"));//touch to change the color
				return false;
			}
		});
		joinGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	joinGroup.setBackgroundColor(Color.parseColor("#ededed"));//touch to change the color
            	createGroup.setBackgroundColor(Color.parseColor("#ffffff"));//touch to change the color
                return false;
            }
        });
		createGroup.setOnClickListener(this);// jump to hall activity
		joinGroup.setOnClickListener(this);
		// Focusable plus outside-touchable lets the popup take key and touch events.
		popupWindow.setFocusable(true); // this can get focus
		popupWindow.setOutsideTouchable(true); // get touch event
		popupWindow.update();
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED); // reset
																								// the
																								// windowinputstate
		temView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				setPopDismiss();
				return false;
			}
		});

	}

	/**
	 * dismiss the popup window and hide the keyboard
	 * */
	public void setPopDismiss() {
		// When no popup is showing, this only hides the keyboard (if the search popup was ever
		// built) and re-enables the add button.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.setFocusable(false); // this can not get focus
			popupWindow.dismiss();
			// Nulling the field lets showSearch install a new popup in the same field.
			popupWindow = null;
		}
		if (search != null)
			Util.showKeyBoard(false, activity, search);// hide keyboard

		addGroupimg.setClickable(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending requests tied to the activity context, as loadInfo's is, are cancelled when the
		// fragment stops.
		KXShowRestClient.cancelRequest(activity);
	}

	/**
	 * show search popuwindow
	 * */
	public void showSearch() {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View temView = inflater.inflate(R.layout.popuwindow_group_search, null);
		popupWindow = new PopupWindow(temView, ViewGroup.LayoutParams.MATCH_PARENT,

				ViewGroup.LayoutParams.MATCH_PARENT);

		addGroupimg.setClickable(false);
		// show add gropu button dropdown from the addgroup button under.
		popupWindow.showAsDropDown(addGroupimg, 0, distance);
		search = (TextView) temView.findViewById(R.id.groupsearch);
		searchinput = (EditText) temView.findViewById(R.id.searchinput);
		search.setOnClickListener(this);// search group research
		// Focus goes to the input and the keyboard is shown for it right away.
		searchinput.requestFocus();// the inputbout has focus
		searchinput.setFocusable(true);
		Util.showKeyBoard(true, activity, search);// with the search button,
													// show the keyboard
		popupWindow.setFocusable(true); // this can get focus
		popupWindow.setOutsideTouchable(true); // get touch event
		popupWindow.update();
		// With the input method needed and resize mode, the popup is laid out around the soft
		// keyboard.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // resize
																								// for
																								// the keyboard
		temView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Util.showKeyBoard(false, activity, searchinput);// need
																			// hide
																			// the
																			// keyboard
				setPopDismiss();
				return false;
			}
		});
	}

	/**
	 * judge the textid is group by net
	 * */
	public void judgeIsgroup(final String groupid) {

		HashMap<String, String> params = activity.getPublicParams();
		// The progress dialog opened here is closed in both callbacks.
		activity.showProgress();
		params.put("groupid", groupid);
		KXShowRestClient.post(Consts.API_IS_GROUP, new RequestParams(params),
				new JSONHttpResponseHandler(AddGroupResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						search.setClickable(true);
						activity.dismissProgress();
						// Any code other than 1 shows the server's message and leaves the search
						// popup open for another try.
						if (response.getRet() != 1) {

							// if not group , tips error message
							Util.ShowTips(activity, response.getMsg());
						} else {// can join the group
							setPopDismiss();
							Intent intent = new Intent();
							intent.setClass(activity,PartyConditionActivity.class);
							// Only reached when the server accepted the ID; parseInt needs a
							// decimal integer within int range.
							intent.putExtra("group_id",
									Integer.parseInt(groupid));
							activity.startActivity(intent);
						}
					}

					@Override
					public void onFailure(String error) {
						search.setClickable(true);
						activity.dismissProgress();
						// A network failure re-enables the button and closes the popup without a
						// tip.
						setPopDismiss();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, final View view,int position, long id) {
		GroupNewResponse.Group.GData gData = (GroupNewResponse.Group.GData) ((Adapter) adapterView.getAdapter()).getItem(position);
		// Grid cells must be FlipLayout views, or this cast throws.
		FlipLayout flipLayout = (FlipLayout) view;
		// A new listener bound to this item replaces any earlier one on the cell before the flip
		// starts.
		flipLayout.setOnFlipListener(new FlipEvent(gData));
		flipLayout.flip();
	}
	public class FlipEvent implements FlipLayout.OnFlipListener{
		private GroupNewResponse.Group.GData gData;
		
		public FlipEvent(GroupNewResponse.Group.GData gData) {
			this.gData = gData;
		}

		@Override
		public void onClick(FlipLayout view) {
		}

		@Override
		public void onFlipStart(FlipLayout view) {
		}

		@Override
		public void onFlipEnd(FlipLayout view) {
			// Only a completed flip inverts the flag, so two flips restore its first value.
			gData.choose = !gData.choose;			
		}
	
	}

}
