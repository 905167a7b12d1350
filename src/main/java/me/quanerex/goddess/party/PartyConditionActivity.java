/*
 * Shows a group's profile page: a header, the member list and a bottom action bar whose content
 * depends on whether the current user created the group, belongs to it or has not joined. On
 * creation a background thread reads a cached JSON copy of the group-info response; if one exists
 * it is rendered through the handler and a network refresh follows, otherwise a progress indicator
 * is shown and the network request goes out directly. Each successful load replaces the shared
 * condition object and runs initData, which rebuilds the header, adapter and bottom bar from it.
 * Member and group actions post to the server and then either reload the info or patch condition
 * locally. On destroy, condition is written back to the cache.
 */
package me.quanerex.goddess.party;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.PartyMemberAdapter;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.base.BrowserJumpActivity;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.HttpCache;
import me.quanerex.goddess.bean.common.Member;
import me.quanerex.goddess.bean.common.PartyCondition;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.AlterStarResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.PartyConditionResponse;
import me.quanerex.goddess.bean.http.PartyWholeResponse;
import me.quanerex.goddess.bean.http.PartyWholeResponse.PartyWhole;
import me.quanerex.goddess.chat.AddGroupRemenberActivity;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.cost.CostActivity;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.hall.HallActivity;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.person.JuBaoActivity.ReportObjectType;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.ButtomMenuDialog;
import me.quanerex.goddess.view.dialog.KXDialog;
import me.quanerex.goddess.view.pull.PartyPullListView;

/***
 * 群资料页面
 */
public class PartyConditionActivity extends BaseActivity implements
		View.OnClickListener, PartyPullListView.OnVerticalScrollListener,
		OnScrollListener {

	/**
	 * Intent extra keys; GROUP_ID is also the key used when passing the group id to
	 * AddGroupRemenberActivity in invatefriend.
	 */
	public static final String GROUP_ID = "group_id";
	public static final String MASTER_ID = "master_id";
	public static final String PARTY_ID = "party_id";
	public static final String PARTY_THEME = "party_theme";
	public static final String PARTY_TIME = "party_time";
	public static final String PARTY_ADDRESS = "party_addr";
	public static final String PARTY_TYPE = "cost_type";
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads group info for both when
	 * the result is RESULT_OK.
	 */
	public static final int UPDATE_PARTY_INFO = 122;
	/**
	 * Handler message codes: DATABASE_DATA carries cached JSON in msg.obj, NETWORKDATA triggers
	 * loadinfo.
	 */
	public static final int DATABASE_DATA = 1;
	public static final int NETWORKDATA = 2;
	public static final int INVATE_FRIEND = 121;
	private PartyPullListView listView;
	private ImageView backimg;
	private TextView apply;
	private ImageView applyicon;
	private TextView discusse;
	private ImageView discusseicon;
	private ImageView menuimg;
	private LinearLayout buttom;
	private LinearLayout applyparty;
	private LinearLayout joindiscusse;
	/**
	 * Read from the intent with a default of 0 and sent as "party_id" with every group-info
	 * request through params.
	 */
	private int party_id;
	/**
	 * May start as 0; initData overwrites it with the group id from the loaded data.
	 */
	private int group_id;
	/**
	 * Set from the group master id in initData; stays 0 until data arrives, and showMenu and
	 * initButtom compare the user's uid against it.
	 */
	private int createrid = 0;
	private LinearLayout nopartyLayout;
	/**
	 * Null until cached or network data is parsed; most action methods dereference it, so they
	 * must run only after initData has been reached.
	 */
	PartyCondition condition = null;
	/**
	 * Set by initButtom and still 0 before it runs; while it is 0 a tap on joindiscusse does
	 * nothing.
	 */
	private int join_role = 0;// 1 已在群中（含创建者） 2 未加入
	private EmojiconTextView title;
	private RelativeLayout titlealayout;
	private UserInformation information;
	private DBHelper helper;
	/**
	 * Shared request parameters built once in initview; loadinfo rewrites "gid" on each call so a
	 * group id learned from the data is sent.
	 */
	HashMap<String, String> params;

	PartyMemberAdapter adapter;
	private ButtomMenuDialog menuDialog;
	KXDialog dialog;
	/**
	 * Backs the adapter; initData and loadMoreMember replace the reference with the member list
	 * from the data.
	 */
	private ArrayList<Member> list = new ArrayList<Member>();

	/**
	 * Lets showTips check whether this activity is still alive and not finishing before it opens a
	 * dialog.
	 */
	private WeakReference<PartyConditionActivity> wrefPCActivity = new WeakReference<PartyConditionActivity>(
			this);

	private ImageView pulltag;
	/**
	 * Frame animation taken from pulltag's background in showLoading; stopLoading hides the
	 * indicator only when this is non-null.
	 */
	AnimationDrawable animation;

	/**
	 * Cache key computed once in initview from the API URL and params; the same key is used to
	 * read the cache and to write it back in onDestroy.
	 */
	private String cacheUrl;

	/**
	 * Created during field initialisation of the activity on the main thread, so messages sent
	 * from the cache thread are handled there and may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DATABASE_DATA) {
				// 缓存数据
				tempjson = (String) msg.obj;
				if (tempjson != null && !"".equals(tempjson)) {
					// If parsing fails the method returns, so this path then renders nothing and
					// sends no NETWORKDATA; an empty string is skipped the same way.
					try {
						condition = new Gson().fromJson(tempjson,
								PartyCondition.class);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// Cached data is drawn first, then NETWORKDATA asks the server for a fresh
					// copy that redraws the page when it arrives.
					initData();
					handler.sendEmptyMessage(NETWORKDATA);
				}
			} else if (msg.what == NETWORKDATA) {
				loadinfo();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both ids default to 0 when the extras are absent.
		party_id = getIntent().getIntExtra(this.PARTY_ID, 0);

		group_id = getIntent().getIntExtra(this.GROUP_ID, 0);

		// When opened from a link, the group id comes from the "gid" query parameter; a missing
		// data URI, missing parameter or non-numeric value all end in the catch and leave 0.
		if (group_id == 0) {
			try {
				group_id = Integer.valueOf(getIntent().getData().getQueryParameter("gid"));
			} catch (Exception e) {
				group_id = 0;
			}
		}
		information = GoddessPlanApplication.getApplication().getUserInformation();
		// Without a logged-in user the page returns to MainActivity and finishes without setting a
		// layout, so initview and the cache read do not run.
		if (information == null) {
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
		}else{
			setContentView(R.layout.activity_partycondition);
			helper = DBHelper.getInstance();
			initview();
		}
		
	}

	/**
	 * Binds views, shows a provisional header from the intent extras, attaches an empty member
	 * adapter, builds the request parameters and cache key, then reads the cache off the main
	 * thread.
	 */
	private void initview() {
		pulltag = (ImageView) findViewById(R.id.pulload);
		backimg = (ImageView) findViewById(R.id.back);
		menuimg = (ImageView) findViewById(R.id.menu);
		listView = (PartyPullListView) findViewById(R.id.detlist);

		String theme = getIntent().getStringExtra(this.PARTY_THEME);

		// Without a theme extra the header is given a null condition; otherwise the address,
		// theme, time and cost type extras fill it until real data arrives.
		if (theme == null || "".equals(theme)) {
			listView.setHeaderData(this, null);
		} else {

			listView.setHeaderData(getIntent().getStringExtra(this.PARTY_ADDRESS),
					theme, getIntent().getStringExtra(this.PARTY_TIME),
					getIntent().getStringExtra(this.PARTY_TYPE));
		}

		adapter = new PartyMemberAdapter(this, false, list);

		listView.setAdapter(adapter);

		buttom = (LinearLayout) findViewById(R.id.buttom);
		backimg.setOnClickListener(this);
		menuimg.setOnClickListener(this);

		title = (EmojiconTextView) findViewById(R.id.title);
		titlealayout = (RelativeLayout) findViewById(R.id.head);
		nopartyLayout = (LinearLayout) findViewById(R.id.noparty);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 第0项是头部
				if (arg2 != 0) {

					Member member = condition.getMember().get(arg2 - 1);
					Intent intent = new Intent();
					intent.setClass(PartyConditionActivity.this, DynamicPersonActivity.class);
					// The member's uid is passed as a string; the remaining extras let the profile
					// page show basic data at once.
					intent.putExtra("otheruid", member.getUid() + "");
					intent.putExtra("persontag", true);
					intent.putExtra("person_age", member.getAge());
					intent.putExtra("personimg", member.getFace());
					intent.putExtra("login_time", member.getTime());
					intent.putExtra("person_name", member.getName());
					intent.putExtra("occupation", member.getOccupation());
					intent.putExtra("person_sex", member.getSex());
					intent.putExtra("user_type", member.getUser_type());
					startActivity(intent);

				}

			}
		});
		listView.setOnScrollListener(this);

		
		// Public parameters plus party_id and gid form both the group-info request body and the
		// cache key below.
		params = getPublicParams();
		params.put("party_id", String.valueOf(party_id));
		params.put("gid", String.valueOf(group_id));
		cacheUrl = getCacheParams(Consts.API_GROUP_INFO_V2, params);
		
		
		// The database lookup runs on a worker thread; all UI work it triggers is routed through
		// the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 读取缓存数据
				HttpCache cache = helper.selectHttpCacheByHttpParams(cacheUrl);
				// With cached content the page renders from it first; with none, the progress
				// indicator is posted to the main thread and the network load is queued.
				if (cache != null && cache.getHttpContent() != null) {
					String json = cache.getHttpContent();
					Message msg = new Message();
					msg.obj = json;
					msg.what = PartyConditionActivity.DATABASE_DATA;
					//直接进行页面渲染
					handler.sendMessage(msg);

				} else {

					handler.post(new Runnable() {
						public void run() {
							showProgress();
						}
					});
					//加载最新数据
					handler.sendEmptyMessage(PartyConditionActivity.NETWORKDATA);
				}

			}
		}).start();

	}

	/**
	 * Last cached JSON read for this page; a non-empty value means a cache row already exists for
	 * cacheUrl.
	 */
	private String tempjson;

	

	/**
	 * Applies condition to the screen and is used for both cached and network data, so every load
	 * resets the title bar, header, adapter and bottom bar from the newest copy.
	 */
	private void initData() {

		createrid = condition.getGmasterid();
		// 新建聚会打开本页时只带 party_id，群号从群资料取
		group_id = condition.getGid();
		title.setText(condition.getGname());

		// The title bar starts fully transparent with invisible text; onVerticalScroll fades it in
		// as the list scrolls.
		titlealayout.setBackgroundColor(Color.WHITE);
		titlealayout.getBackground().setAlpha(0);
		title.setTextColor(Color.argb(0, 0, 0, 0));

		listView.setHeaderData(this, condition);

		// The old list is cleared before the reference is replaced with the data's member list.
		list.clear();
		list = condition.getMember();

		// The adapter receives true only when the current user is the group master, and false
		// otherwise.
		if (information.getUid() == condition.getGmasterid()) {
			adapter = new PartyMemberAdapter(this, true, list);
		} else {

			adapter = new PartyMemberAdapter(this, false, list);
		}

		listView.setAdapter(adapter);

		// The scroll listener is attached here, so title fading starts only once data has been
		// shown.
		listView.setVerticalScrollListener(this);
		
		initButtom();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Marks this group as the currently open room while the page is in front; onPause resets
		// it to -1. A group id of 0 is not registered.
		if(group_id!=0){
			GoddessPlanApplication.getApplication().setCurrentRoomGroupId(group_id);
		}
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		GoddessPlanApplication.getApplication().setCurrentRoomGroupId(-1);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			
			// When the page was reached through BrowserJumpActivity, back also opens MainActivity
			// with CLEAR_TOP and the "gomain" flag before finishing.
			boolean from_web = getIntent().getBooleanExtra(BrowserJumpActivity.FROM_WEB, false);
			if (from_web) {
				Intent in = new Intent(this, MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("gomain", true);
				startActivity(in);
			}
			finish();
			break;

		case R.id.menu:
			

			// The menu is ignored until data is loaded because showMenu reads condition.
			if (condition != null)
				showMenu();

			break;

		case R.id.joindiscusse:
			


			// Members restyle the bar and open the group chat; non-members get the pressed
			// background and a join request.
			if (join_role == 1) {
				setToChatPageClick();
				setTochatPage();

			} else if (join_role == 2)// 未加群
			{
				buttom.setBackgroundResource(R.drawable.blur_click);
				joinGroup();
			}

			break;
		}

	}

	/**
	 * Rebuilds the bottom bar through initButtom first, so discusse and discusseicon refer to the
	 * freshly inflated member layout before they are restyled.
	 */
	public void setToChatPageClick() {
		initButtom();
		discusse.setTextColor(Color.parseColor("#dbdbdb"));
		discusseicon.setImageResource(R.drawable.party_discuss_join_click);
	}

	/**
	 * position indexes condition.getMember() directly, with no header offset. The menu depends on
	 * sex: 1 offers remove and blacklist, 2 adds a third star item, and any other value shows no
	 * menu.
	 */
	public void editPartyapplyer(int position) {
		final Member member = condition.getMember().get(position);

		if (member.getSex() == 1) {
			String str[] = {getStringInfo(R.string.remove_user),
					getStringInfo(R.string.pull_user_out) };

			menuDialog = new ButtomMenuDialog(this, str);
			menuDialog.show();

			menuDialog.setOnItemClikListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					menuDialog.dismiss();
					if (position == 0) {// 删除群用户
						quitGroupdialog(member.getUid() + "");
					} else if (position == 1) {// 删除并拉黑
						pullUserOutDialoug(member.getUid() + "");
					}
				}
			});

		} else if (member.getSex() == 2) {
			String str[] = null;
			// 角色第4位表示明星
			if ((member.getRole() & 4) != 0) {
				str = new String[]{getStringInfo(R.string.remove_user),
						getStringInfo(R.string.pull_user_out),
						getStringInfo(R.string.cancel_star) };
			} else {
				str = new String[]{getStringInfo(R.string.remove_user),
						getStringInfo(R.string.pull_user_out),
						getStringInfo(R.string.set_star) };

			}

			menuDialog = new ButtomMenuDialog(this, str);
			menuDialog.show();

			menuDialog.setOnItemClikListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					menuDialog.dismiss();
					if (position == 0) {// 删除群用户
						quitGroupdialog(member.getUid() + "");
					} else if (position == 1) {// 删除并拉黑
						pullUserOutDialoug(member.getUid() + "");
					} else if (position == 2) {// 明星操作

						// The same bit is checked again at click time, so the action matches the
						// label that was shown.
						if ((member.getRole() & 4) != 0) {
							downStardialog(member.getUid() + "");
						} else {
							proStar(member.getUid() + "");
						}
					}
				}
			});
		}

	}

	/**
	 * Used when the server reports a failure for the group or the request fails: shows a solid top
	 * bar with the no-group title and hides the list, menu and bottom bar.
	 */
	private void setNopartyLayout() {
		titlealayout.setBackgroundResource(R.drawable.top_bg);
		titlealayout.getBackground().setAlpha(255);
		nopartyLayout.setVisibility(View.VISIBLE);
		backimg.setImageResource(R.drawable.chat_title_back_selector);
		menuimg.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		buttom.setVisibility(View.GONE);
		title.setTextColor(Color.WHITE);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.no_group);

	}

	/**
	 * Posts the group-info request; success with ret 1 and non-null data redraws the page through
	 * initData, any other ret switches to the no-group layout, and a network failure does the same
	 * and shows a toast.
	 */
	public void loadinfo() {

		// The "gid" entry is refreshed because initData may have changed group_id since params was
		// built.
		params.put("gid", String.valueOf(group_id));
		KXShowRestClient.post(Consts.API_GROUP_INFO_V2,
				new RequestParams(params), new JSONHttpResponseHandler(
						PartyConditionResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						// The pull indicator is hidden 300 ms after the response, through the
						// list's message queue.
						listView.postDelayed(
								new Runnable() {

									@Override
									public void run() {
										stopLoading();
									}
								}, 300);
						dismissProgress();
						PartyConditionResponse party = (PartyConditionResponse) response;

						if (party.getRet() == 1) {

							condition = party.getData();

							// ret 1 with null data leaves the current screen as it was.
							if (condition != null) {
								initData();
							}

						} else {

							setNopartyLayout();
						}

					}

					@Override
					public void onFailure(String arg0) {
						listView.postDelayed(
								new Runnable() {

									@Override
									public void run() {
										stopLoading();
									}
								}, 300);

						dismissProgress();

						setNopartyLayout();

						Util.ShowTips(
								getApplicationContext(),
								getResources().getString(
										R.string.failde_to_network));

					}
				});

	}

	/**
	 * Sets the loading frame animation as pulltag's background, shows it and starts it; the
	 * started drawable is kept in animation for stopLoading.
	 */
	public void showLoading(AnimationListener listener) {
		pulltag.setBackgroundResource(R.anim.loading_anim);
		pulltag.setVisibility(View.VISIBLE);

		animation = (AnimationDrawable) pulltag.getBackground();

		animation.start();

	}

	/**
	 * Does nothing unless the indicator is visible and showLoading has stored an animation.
	 */
	public void stopLoading() {

		if (pulltag.isShown()) {

			if (animation != null) {
				animation.stop();

				pulltag.clearAnimation();
				pulltag.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Dismisses the group identified by group_id; on ret 1 the server message is shown and the
	 * page closes, other results go through showTips.
	 */
	public void disParty() {

		HashMap<String, String> params = getPublicParams();
		params.put("gid", String.valueOf(group_id));		
		
		KXShowRestClient.post(Consts.API_DIS_GROUP_V2, new RequestParams(
				params), new JSONHttpResponseHandler(HttpBaseResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getRet() == 1) {

					Util.ShowTips(getApplicationContext(), response.getMsg());
					finish();

				} else {
					showTips(response);
				}

			}

			@Override
			public void onFailure(String arg0) {
				Util.ShowTips(getApplicationContext(),
						getResources().getString(R.string.failde_to_network));

			}
		});

	}

	// 踢人
	public void quitParty(final String other_uid) {

		HashMap<String, String> params = getPublicParams();
		
		params.put("other_uid", other_uid);
		

		KXShowRestClient.post(Consts.API_QUIT_PARTY, new RequestParams(params),
				new JSONHttpResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getRet() == 1) {

							// other_uid is built from an int uid elsewhere here, so parseInt
							// receives a numeric string.
							quitePartyMethod(Integer.parseInt(other_uid));

						} else {
							showTips(response);
						}

					}

					@Override
					public void onFailure(String arg0) {
						Util.ShowTips(getApplicationContext(), getResources()
								.getString(R.string.failde_to_network));

					}
				});

	}

	// 升明星
	public void proStar(final String otheruid) {
		// Promotes a member to star; on success the member's role is replaced locally with the
		// role returned by the server, without reloading the page.
		HashMap<String, String> params = getPublicParams();
		
		params.put("group_id", String.valueOf(condition.getGid()));
		params.put("other_uid", otheruid);
		

		KXShowRestClient.post(Consts.API_PRO_STAR, new RequestParams(params),
				new JSONHttpResponseHandler(AlterStarResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getRet() == 1) {

							AlterStarResponse data = (AlterStarResponse) response;
							updateStarMethod(Integer.parseInt(otheruid), data
									.getData().getRole());

						} else {
							showTips(response);
						}

					}

					@Override
					public void onFailure(String arg0) {
						Util.ShowTips(getApplicationContext(), getResources()
								.getString(R.string.failde_to_network));

					}
				});
	}

	/**
	 * Item lists: the creator sees one item (dismiss), a member (gin 1) sees exit then report,
	 * anyone else sees report. The click handler repeats the same tests, so position 0 means
	 * dismiss, exit or report by role; a non-member tapping position 0 reports the group.
	 */
	public void showMenu() {

		String str[] = null;

		if (createrid == information.getUid()) {
			str = new String[]{getStringInfo(R.string.dismiss_party) };
		} else {
			if (condition.getGin() == 1) {
				str = new String[]{getStringInfo(R.string.exit_party),
						getStringInfo(R.string.report_sb)};
			} else {
				str = new String[]{getStringInfo(R.string.report_sb) };
			}
		}

		menuDialog = new ButtomMenuDialog(this, str);
		menuDialog.show();

		menuDialog.setOnItemClikListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				menuDialog.dismiss();
				if (position == 0)// 解散群|退群|举报
				{
					if (information.getUid() == createrid)
						disPartyDialog();
					else {

						if (condition.getGin() == 1) {
							quitePartyDialog();
						} else {
							setReport2(ReportObjectType.Group, group_id);
						}

					}

				} else if (position == 1) {
					setReport2(ReportObjectType.Group, group_id);
				}

			}
		});

	}

	

	/**
	 * The negative button carries the confirm label and action and the positive button cancels, as
	 * in the other dialogs here; confirming removes the current user through quitGroup.
	 */
	public void quitePartyDialog() {

		dialog = new KXDialog(this);

		dialog.setMessage(R.string.quit_party_no_cost, 1);
		dialog.setNegativeButton(getStringInfo(R.string.exit_app_confirm),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						quitGroup(information.getUid() + "");

					}
				});
		dialog.setPositiveButton(getStringInfo(R.string.exit_app_cancel),
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
		dialog.show();

	}

	/**
	 * Confirming asks the server to dismiss the whole group through disParty.
	 */
	public void disPartyDialog() {

		dialog = new KXDialog(this);

		dialog.setMessage(R.string.dis_party_creater, 1);
		dialog.setNegativeButton(R.string.exit_app_confirm,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						disParty();

					}
				});
		dialog.setPositiveButton(R.string.exit_app_cancel,
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Confirming sends the star removal for other_uid through downStar.
	 */
	public void downStardialog(final String other_uid) {

		dialog = new KXDialog(this);

		dialog.setMessage(R.string.down_star_state, 1);
		dialog.setNegativeButton(R.string.exit_app_confirm,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						downStar(other_uid);

					}
				});
		dialog.setPositiveButton(R.string.exit_app_cancel,
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Uses a local dialog rather than the dialog field, so the field is left as it was.
	 */
	private void pullUserOutDialoug(final String other_uid) {
		final KXDialog dialog = new KXDialog(this);

		dialog.setTitle("移除并拉黑");
		dialog.setMessage("拉黑后用户在一段时间内无法加入这个群");
		dialog.setPositiveButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				pullUserout(other_uid);

			}
		});

		dialog.show();

	}

	// 拉黑群成员
	public void pullUserout(final String other_uid) {

		HashMap<String, String> params = getPublicParams();
		
		params.put("group_id", String.valueOf(condition.getGid()));
		params.put("other_uid", other_uid);
		

		KXShowRestClient.post(Consts.API_QUIT_GROUP_BLACK,
				new RequestParams(params), new JSONHttpResponseHandler(
						HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {

						showTips(response);
						if (response.getRet() == 1) {
							showProgress(getStringInfo(R.string.upgrade_party_info));
							loadinfo();

						}

					}

					@Override
					public void onFailure(String arg0) {

						Util.ShowTips(getApplicationContext(), getResources()
								.getString(R.string.failde_to_network));
					}
				});
	}

	/**
	 * Confirming removes other_uid from the group through quitGroup.
	 */
	public void quitGroupdialog(final String other_uid) {

		dialog = new KXDialog(this);

		dialog.setMessage(R.string.remove_party_user, 1);
		dialog.setNegativeButton(R.string.exit_app_confirm,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						quitGroup(other_uid);

					}
				});
		dialog.setPositiveButton(R.string.exit_app_cancel,
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
		dialog.show();

	}

	public void quitpartydialog(String other_uid) {
	}

	/**
	 * Opens HallActivity with the group's link; the group master opens it for a result, so a
	 * RESULT_OK return reloads the page.
	 */
	public void goPartyinfo() {
		Intent intent = new Intent();
		intent.setClass(this, HallActivity.class);

		if (condition != null) {
			intent.putExtra("url", condition.getLink());
			if (information.getUid() == condition.getGmasterid()) {
				startActivityForResult(intent, UPDATE_PARTY_INFO);
			} else {
				startActivity(intent);
			}

		}

	}

	/**
	 * Passes the group id as a string, the capacity, the current member count and the member uid
	 * list, so the next screen knows who is already in the group.
	 */
	public void invatefriend() {
		Intent intent = new Intent();
		intent.setClass(this, AddGroupRemenberActivity.class);
		intent.putExtra(GROUP_ID, String.valueOf(condition.getGid()));
		intent.putExtra("group_max", condition.getGmax());
		intent.putExtra("group_nums", condition.getMember().size());
		intent.putExtra("user_ids", getUseruids());
		startActivityForResult(intent, INVATE_FRIEND);
	}

	/**
	 * Joins member uids with "|": uids 12 and 34 give "12|34"; the trailing separator is cut, and
	 * an empty list gives "".
	 */
	public String getUseruids() {
		StringBuffer sb = new StringBuffer();

		for (Member member : condition.getMember()) {
			sb.append(member.getUid() + "").append("|");

		}
		String str = sb.toString();
		if (str.length() > 0) {
			str = str.substring(0, str.length() - 1);
		}

		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK triggers a refresh; cancelled returns leave the page unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == INVATE_FRIEND) {
				loadinfo();// 当邀请了朋友进群 重新刷新群信息
			} else if (requestCode == UPDATE_PARTY_INFO) {
				loadinfo();// 群资料修改后 重新刷新群信息
				// loadinfo is asynchronous, so this initButtom call uses the condition that is
				// current before the reload; initData rebuilds the bar again when the response
				// arrives.
				initButtom();
			}

		}
	}

	

	/**
	 * Rebuilds the bottom bar from scratch; each branch removes the previous child views first, so
	 * repeated calls do not stack layouts. The creator and member branches use the same layout
	 * with the apply button hidden and set join_role to 1; non-members get the join layout and
	 * join_role 2. The non-creator branches read condition, so it must be loaded.
	 */
	private void initButtom() {
		buttom.setVisibility(View.VISIBLE);
		View view;
		LayoutInflater inflater = LayoutInflater.from(this);

		if (createrid == information.getUid()) {
			// 创建者
			buttom.removeAllViews();
			buttom.setBackgroundResource(R.drawable.buttom_bg);
			view = inflater.inflate(R.layout.item_party_buttom, null);
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			joindiscusse = (LinearLayout) view.findViewById(R.id.joindiscusse);
			discusseicon = (ImageView) view.findViewById(R.id.discusseicon);
			discusse = (TextView) view.findViewById(R.id.discusse);
			applyparty = (LinearLayout) view.findViewById(R.id.applyparty);
			applyicon = (ImageView) view.findViewById(R.id.applyicon);
			apply = (TextView) view.findViewById(R.id.apply);
			applyparty.setVisibility(View.GONE);
			applyparty.setOnClickListener(this);
			joindiscusse.setOnClickListener(this);
			buttom.addView(view);
			join_role = 1;

		} else if (condition.getGin() == 1) {
			// 加入者
			buttom.removeAllViews();
			buttom.setBackgroundResource(R.drawable.buttom_bg);
			view = inflater.inflate(R.layout.item_party_buttom, null);
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			joindiscusse = (LinearLayout) view.findViewById(R.id.joindiscusse);
			discusseicon = (ImageView) view.findViewById(R.id.discusseicon);
			discusse = (TextView) view.findViewById(R.id.discusse);
			applyparty = (LinearLayout) view.findViewById(R.id.applyparty);
			applyicon = (ImageView) view.findViewById(R.id.applyicon);
			apply = (TextView) view.findViewById(R.id.apply);
			buttom.addView(view);
			joindiscusse.setOnClickListener(this);
			join_role = 1;
			discusse.setText(R.string.start_chat);
			discusseicon.setImageResource(R.drawable.party_discuss_join);

			applyparty.setOnClickListener(this);
			applyparty.setVisibility(View.GONE);

		} else {// 还没加入群
			// Only joindiscusse is looked up in the join layout, so discusse and discusseicon keep
			// their earlier references; setToChatPageClick runs only when join_role is 1.
			buttom.setBackgroundResource(R.drawable.blue_selector);
			buttom.removeAllViews();
			view = inflater.inflate(R.layout.item_party_buttom_join, null);
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			joindiscusse = (LinearLayout) view.findViewById(R.id.joindiscusse);
			buttom.addView(view);
			join_role = 2;
			joindiscusse.setOnClickListener(this);
		}

	}

	// 申请群
	public void joinGroup() {
		
		HashMap<String, String> params = getPublicParams();
		
		params.put("group_id", String.valueOf(condition.getGid()));
		

		KXShowRestClient.post(Consts.API_JOIN_GROUP,
				new RequestParams(params), new JSONHttpResponseHandler(
						HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {

						if (response.getRet() == 1) {
							showProgress(getStringInfo(R.string.request_join));
							loadinfo();
						} else {

							showTips(response);
						}
					}

					@Override
					public void onFailure(String arg0) {

						Util.ShowTips(getApplicationContext(), getResources()
								.getString(R.string.failde_to_network));
					}
				});
	}

	// 申请加入群
	public void joinParty() {

		HashMap<String, String> params = getPublicParams();
		
		params.put("gid", String.valueOf(group_id));
		
		KXShowRestClient.post(Consts.API_JOIN_PARTY,
				new RequestParams(params), new JSONHttpResponseHandler(
						HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {

						if (response.getRet() == 1) {
							loadinfo();
						} else if (response.getRet() == 1003) {
							// 去充值
							
							goRechageDialog();
						} else {

							showTips(response);

						}

					}

					@Override
					public void onFailure(String arg0) {

						Util.ShowTips(getApplicationContext(), getResources()
								.getString(R.string.failde_to_network));
					}
				});

	}

	/**
	 * Single-button dialog stored in the dialog field, so onDestroy can dismiss it.
	 */
	public void requestException(String msg) {
		dialog = new KXDialog(this);

		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.exit_app_confirm,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

		dialog.show();
	}

	/**
	 * Confirming opens CostActivity; cancelling runs initButtom first, which resets the bottom bar
	 * background that the join tap had changed.
	 */
	public void goRechageDialog() {
		dialog = new KXDialog(this);

		dialog.setMessage(R.string.noenough_apply_coin, 1);

		dialog.setNegativeButton(R.string.exit_app_confirm,
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(PartyConditionActivity.this,
								CostActivity.class);
						startActivity(intent);

					}
				});
		dialog.setPositiveButton(R.string.exit_app_cancel,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						initButtom();
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	

	/**
	 * Only members (gin 1) can toggle group alerts; others get a tip.
	 */
	public void setNotification() {

		if (condition.getGin() == 1)// 已在群里面
		{
			setNotice();
		} else {
			Util.ShowTips(this, getStringInfo(R.string.party_notofy_tips));
		}
	}

	/**
	 * Opens the group chat with the group name, its id as a string and the group image.
	 */
	public void setTochatPage() {

		Intent intent = new Intent();
		intent.setClass(PartyConditionActivity.this, ChatActivity.class);
		intent.putExtra("titleStr", condition.getGname());
		intent.putExtra("isPrivate", false);
		intent.putExtra("groupId", String.valueOf(condition.getGid()));
		intent.putExtra("gpimg", condition.getGface());
		startActivity(intent);
	}

	// 设置群的提醒
	public void setNotice() {

		
		HashMap<String, String> params = getPublicParams();
		
		params.put("group_id", String.valueOf(condition.getGid()));
		
		if (condition.getGalert() == 0) {//设置群提醒
			params.put("setup", String.valueOf(1));
		} else {//关闭群提醒
			params.put("setup", String.valueOf(0));
			
		}

		KXShowRestClient.post(Consts.API_SET_NOTICE,
				new RequestParams(params), new JSONHttpResponseHandler(
						HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {

						if (response.getRet() == 1) {
							
							Util.ShowTips(getApplicationContext(),response.getMsg());
							// On success the local flag is flipped to match: galert 0 becomes 1
							// and the header shows alerts on; then the new value is handed to
							// Util.setNotification for this group.
							if (condition.getGalert() == 0) {
								condition.setGalert(1);
								listView.setNotice(true);
							} else {
								condition.setGalert(0);
								listView.setNotice(false);
							}

							Util.setNotification(condition.getGid(), condition.getGalert());
						} else {

							showTips(response);
						}

					}

					@Override
					public void onFailure(String arg0) {
						Util.ShowTips(getApplicationContext(), getResources()
								.getString(R.string.failde_to_network));
					}
				});

	}

	// 取消明星
	public void downStar(final String other_uid) {

		
		HashMap<String, String> params = getPublicParams();
		
		params.put("group_id",  String.valueOf(condition.getGid()));
		params.put("other_uid", other_uid);
		

		KXShowRestClient.post(Consts.API_DOWN_STAR,
				new RequestParams(params), new JSONHttpResponseHandler(
						AlterStarResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getRet() == 1) {

							AlterStarResponse data = (AlterStarResponse) response;
							updateStarMethod(Integer.parseInt(other_uid), data
									.getData().getRole());

						} else {
							showTips(response);
						}

					}

					@Override
					public void onFailure(String arg0) {

					}
				});

	}

	/**
	 * Updates the first member whose uid matches; if none matches the list is unchanged, and the
	 * adapter is refreshed either way.
	 */
	public void updateStarMethod(int other_uid, int role) {

		for (int i = 0; i < condition.getMember().size(); i++) {
			if (other_uid == condition.getMember().get(i).getUid()) {

				condition.getMember().get(i).setRole(role);
				break;
			}
		}
		adapter.setList(condition.getMember());
		adapter.notifyDataSetChanged();

	}

	// 群组退群
	public void quitGroup(final String other_uid) {
		
		HashMap<String, String> params = getPublicParams();
		
		params.put("group_id", String.valueOf(condition.getGid()));
		params.put("other_uid", other_uid);
		
		KXShowRestClient.post(Consts.API_QUIT_GROUP,
				new RequestParams(params), new JSONHttpResponseHandler(
						HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getRet() == 1) {
							
							showProgress(getStringInfo(R.string.upgrade_party_info));
							loadinfo();

						} else {
							showTips(response);
						}

					}

					@Override
					public void onFailure(String arg0) {

						Util.ShowTips(getApplicationContext(), getResources()
								.getString(R.string.failde_to_network));
					}
				});

	}

	/**
	 * Removes the first member with this uid from the local list, then reloads from the server.
	 */
	public void quiteGroupMethod(int other_uid) {
		for (int i = 0; i < condition.getMember().size(); i++) {
			if (other_uid == condition.getMember().get(i).getUid()) {
				condition.getMember().remove(i);
				break;
			}
		}
		loadinfo();

	}

	public void quitePartyMethod(int other_uid) {
		loadinfo();

	}

	/**
	 * Does nothing once the activity is finishing or has been collected; ret 0 opens a modal
	 * dialog with the server message, any other ret shows a toast.
	 */
	public void showTips(HttpBaseResponse response) {
		if (wrefPCActivity.get() != null
				&& !wrefPCActivity.get().isFinishing()) {

			if (response.getRet() == 0) {
				requestException(response.getMsg());
			} else {

				Util.ShowTips(getApplicationContext(), response.getMsg());
			}
		}
	}

	/**
	 * Fades the title bar with the scroll offset y. Between 20 and 120 (exclusive), alpha = (y -
	 * 20) / 20 * 255, capped at 240: y = 30 gives 127 background and 63 text; from y = 39 the cap
	 * applies. Icons switch to the dark variants at y = 50. At 120 and above the bar is fixed at
	 * 240 and text at 120; at 20 or below it is transparent and the title hidden.
	 */
	@Override
	public void onVerticalScroll(int y) {

		if (y < 120 && y > 20) {
			float f = (float) (y - 20) / (float) 20;
			float alpha = f * 255;
			if (alpha > 240) {
				alpha = 240;
			}
			titlealayout.getBackground().setAlpha((int) alpha);
			if (y < 20) {
				title.setVisibility(View.INVISIBLE);
			} else {
				title.setVisibility(View.VISIBLE);
				title.setTextColor(Color.argb((int) (alpha / 2), 0, 0, 0));
			}
			if (y < 50) {
				backimg.setImageResource(R.drawable.top_return);
				menuimg.setImageResource(R.drawable.detal_default);
			} else {
				backimg.setImageResource(R.drawable.chat_title_back_select);
				menuimg.setImageResource(R.drawable.detalt_click);
			}
		} else if (y >= 120) {
			backimg.setImageResource(R.drawable.chat_title_back_select);
			menuimg.setImageResource(R.drawable.detalt_click);
			titlealayout.getBackground().setAlpha(240);
			title.setVisibility(View.VISIBLE);
			title.setTextColor(Color.argb(120, 0, 0, 0));
		} else {
			backimg.setImageResource(R.drawable.chat_title_back_selector);
			menuimg.setImageResource(R.drawable.detail_selector);
			titlealayout.getBackground().setAlpha(0);
			title.setVisibility(View.GONE);
			title.setTextColor(Color.argb(0, 0, 0, 0));
		}

	}

	/**
	 * Latest first visible position from onScroll, read when scrolling stops.
	 */
	private int firstItem;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		firstItem = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		log.i("firstItem: " + firstItem + " scrollState: " + scrollState);

		// Refreshes only when the list comes to rest at the top; temp is computed for the log line
		// alone.
		if (firstItem == 0 && scrollState == SCROLL_STATE_IDLE) {
			float temp = (float) (listView.getTempscale() / Tools
					.getDensity(this));
			log.i("firstItem: " + firstItem + " scrollState: "
					+ scrollState + "| " + listView.getTempscale()
					+ " | " + temp);
			// 下拉超过一定比例时刷新
			if (listView.getTempscale() >= 1.08F) {
				// The indicator is shown on the list's next UI pass, while loadinfo starts at
				// once; its response hides the indicator again.
				listView.post(new Runnable() {
					@Override
					public void run() {
						showLoading(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								stopLoading();
							}
						});
					}
				});

				loadinfo();

			}

		}
	}

	/**
	 * Dismisses any dialog held in the field, then saves the current condition as JSON under
	 * cacheUrl; a row read at start is updated, otherwise a new one is inserted, so the next visit
	 * renders immediately.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		if (condition != null) {
			String temp = new Gson().toJson(condition);
			if (tempjson != null && !"".equals(tempjson)) {

				helper.updateHttpCacheByHttpParams(this.cacheUrl,
						temp);
			} else {
				helper.insertHttpCache(this.cacheUrl, temp);
			}
		}
	}

	/**
	 * Resolves a string resource through this activity's resources.
	 */
	private String getStringInfo(int id) {

		return getResources().getString(id);
	}

	// 加载群列表成员 第二页
	public void loadMoreMember() {
		HashMap<String, String> params = getPublicParams();
		
		params.put("group_id", String.valueOf(group_id));
		
		KXShowRestClient.post(Consts.API_WHOLE_MEMBER,
				new RequestParams(params), new JSONHttpResponseHandler(
						PartyWholeResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {

						if (response.getRet() == 1) {

							PartyWholeResponse wholeResponse = (PartyWholeResponse) response;
							PartyWhole whole = wholeResponse.getData();
							if (whole != null) {
								listView.setLoadMoreVisible();

								condition.setMember(whole.getWhole_member());
								list = whole.getWhole_member();
								if (information.getUid() == condition
										.getGmasterid()) {
									adapter = new PartyMemberAdapter(
											PartyConditionActivity.this, true,
											whole.getWhole_member());
								} else {

									adapter = new PartyMemberAdapter(
											PartyConditionActivity.this, false,
											whole.getWhole_member());
								}

								listView.setAdapter(adapter);
								listView.setSelection(3);
							}

						} else {
							Util.ShowTips(getApplicationContext(),
									response.getMsg());
						}

					}

					@Override
					public void onFailure(String reason) {
						super.onFailure(reason);
					}
				});
	}

	
}
