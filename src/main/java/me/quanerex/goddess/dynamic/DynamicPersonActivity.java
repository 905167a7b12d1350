/*
 * Shows one user's profile page: a header, photo strip and paged list of posts, a group entry bar
 * and a comment box with an emoji panel. initView first draws any cached JSON for this user, then
 * loadinfo fetches fresh data into dynamicData, and initviewdata redraws everything from that
 * single object. Scrolling near the list end calls loadlistinfo, which pages with the
 * last_id/last_time cursor and appends to the same reply list. Results from pickers, the camera,
 * the photo browser, the post list and the profile editor come back through onActivityResult,
 * which either refetches or patches single posts in place. On destroy the latest dynamicData is
 * written back to the HTTP cache.
 */
package me.quanerex.goddess.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.DynamicAdapter;
import me.quanerex.goddess.adapter.DynamicNodataAdapter;
import me.quanerex.goddess.base.BrowserJumpActivity;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.HttpCache;
import me.quanerex.goddess.bean.common.Member;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.AddPhotoResponse;
import me.quanerex.goddess.bean.http.AttentionResponse;
import me.quanerex.goddess.bean.http.DynamicData;
import me.quanerex.goddess.bean.http.DynamicData.DyGroupinfo;
import me.quanerex.goddess.bean.http.DynamicReplyData;
import me.quanerex.goddess.bean.http.DynamicReplymsg;
import me.quanerex.goddess.bean.http.DynamicResponse;
import me.quanerex.goddess.bean.http.DynamicUserGroup;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.UploadPhotoToServerResponse;
import me.quanerex.goddess.bean.http.UploadPhotoToServerResponse.PathData;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.emoji.EmojiconEditText;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.hall.HallActivity;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.person.ModifyInfoActivity;
import me.quanerex.goddess.picture.BrowserPictureActivity;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.GDRelativeLayout;
import me.quanerex.goddess.view.pull.PersonDynamicListview;

/**
 * Also the callback target for the custom root layout, list scroll events and the header's
 * vertical offset, so touch, keyboard and title-bar fading are all steered from here.
 */
public class DynamicPersonActivity extends DynamicBaseActivty implements
		OnClickListener, GDRelativeLayout.Callback, OnScrollListener,
		PersonDynamicListview.OnVerticalScrollListener {
	private PersonDynamicListview mListView;

	/**
	 * Last parsed profile payload; null until the cache or network supplies one, so methods that
	 * read it without a null check assume a load has already finished.
	 */
	DynamicData dynamicData;

	private TextView buttomstate;
	private RelativeLayout dynamicmenu;
	private TextView membernum;

	private ImageView dynamicback;
	private EmojiconTextView titlename;
	private RelativeLayout dynamicheader;
	ImageLoader loader;

	/**
	 * Shared request parameters with other_uid added; they build both the cache key and every full
	 * reload in loadinfo.
	 */
	private HashMap<String, String> params;
	// 调拍照片的回调结果集
	ArrayList<String> mPhotoArrStr;
	/**
	 * Upload results indexed like mPhotoArrStr: each slot holds a server path, or "@#" when that
	 * photo failed.
	 */
	private String[] arrStr;
	private int index;
	private String last_id;
	private String last_time;
	public boolean scrollstate = false;
	/**
	 * Set after the profile editor returns, so leaving this page reports RESULT_OK to the caller.
	 */
	private boolean backRefresh = false;
	/**
	 * Guards against starting a second page request while one is in flight; set in onScroll,
	 * cleared by loadlistinfo.
	 */
	private boolean loadlist = false;
	/**
	 * Paging flag from the server; onScroll only loads more when it equals 1.
	 */
	private int has_more = 0;
	private DynamicAdapter adapter;
	/**
	 * After the first successful load this is the same list object as dynamicData's reply data, so
	 * appends here also change dynamicData.
	 */
	private ArrayList<DynamicReplyData> datas = new ArrayList<DynamicReplyData>();
	public static final String PERSON_IMG = "personimg";
	public static final String PERSON_TAG = "persontag";
	public static final String PERSON_NAME = "person_name";
	public static final String PERSON_AGE = "person_age";
	public static final String PERSON_SEX = "person_sex";
	public static final String PERSON_USERTYPE = "user_type";
	public static final String PERSON_LOGINTIME = "login_time";
	public static final String PERSON_OCCUPATION = "occupation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_new_v2);
		otheruid = getIntent().getStringExtra("otheruid");
		loader = ImageLoader.getInstance();
		initView();
	}

	/**
	 * Order matters: views are bound, then otheruid is resolved, then cached data is drawn, and
	 * only then is the network refresh started.
	 */
	private void initView() {
		gdRelativeLayout = (GDRelativeLayout) findViewById(R.id.allitem);
		gdRelativeLayout.setCallBack(this);
		mListView = (PersonDynamicListview) findViewById(R.id.xListView);
		// When the caller passed the person's basics as extras, the header is filled from them at
		// once instead of waiting for the server.
		boolean flag = this.getIntent().getBooleanExtra(PERSON_TAG, false);
		if (flag) {
			Member member = new Member();
			member.setAge(getIntent().getIntExtra(PERSON_AGE, 0));
			member.setFace(getIntent().getStringExtra(PERSON_IMG));
			member.setName(getIntent().getStringExtra(PERSON_NAME));
			member.setTime(getIntent().getStringExtra(PERSON_LOGINTIME));
			member.setOccupation(getIntent().getStringExtra(PERSON_OCCUPATION));
			member.setSex(getIntent().getIntExtra(PERSON_SEX, 1));
			member.setUser_type(getIntent().getIntExtra(PERSON_USERTYPE, 0));
			mListView.setHeaderData(this, member);
		} else {
			// An empty otheruid means the signed-in user's own page, so their uid is used for the
			// header.
			mListView.setHeaderData(this, null, "".equals(otheruid)
					? GoddessPlanApplication.getApplication().getUserInformation().getUid()
					: Integer.parseInt(otheruid));
		}
		mListView.setUserPics(this, otheruid, null, 0);
		DynamicNodataAdapter nodataAdapter = new DynamicNodataAdapter(this);
		mListView.setAdapter(nodataAdapter);
		mListView.setOnScrollListener(this);
		dynamicmenu = (RelativeLayout) findViewById(R.id.dynamicmenu);
		buttomstate = (TextView) findViewById(R.id.buttomstate);
		membernum = (TextView) findViewById(R.id.membernum);
		titlename = (EmojiconTextView) findViewById(R.id.titlename);
		dynamicback = (ImageView) findViewById(R.id.dynamicback);
		dynamicheader = (RelativeLayout) findViewById(R.id.dynamictitle);
		// mutate() gives this header its own drawable state, so setting alpha to 0 here and later
		// in onVerticalScroll does not fade other views using the same background resource.
		dynamicheader.getBackground().mutate().setAlpha(0);
		titlename.setVisibility(View.GONE);
		titlename.setTextColor(Color.argb(0, 0, 0, 0));
		commentbody = (EmojiconEditText) findViewById(R.id.comment_body);
		commenttv = (EmojiconTextView) findViewById(R.id.comment_tv);
		commentView = findViewById(R.id.commentview);
		mFaceImage = (ImageView) findViewById(R.id.release_face_img);
		gdRelativeLayout.setTouch(false);
		dynamicback.setOnClickListener(this);
		mListView.setVerticalScrollListener(this);
		mFaceImage.setOnClickListener(this);
		initEmotionView();
		params = getPublicParams();
		// Resolved after the header call above so the request and cache key carry a real uid; from
		// here on otheruid is never empty, which the Integer.parseInt calls elsewhere depend on.
		if ("".equals(otheruid)) {
			otheruid = GoddessPlanApplication.getApplication()
					.getUserInformation().getUid() + "";
		}
		params.put("other_uid", otheruid);
		cacheUrl = getCacheParams(Consts.API_USER_CENTER, params);
		// A stored copy is shown at once; tempjson also tells onDestroy whether to update or
		// insert the cache row.
		HttpCache cache = helper.selectHttpCacheByHttpParams(cacheUrl);
		if (cache != null) {
			if (cache.getHttpContent() != null) {
				tempjson = cache.getHttpContent();
				if (tempjson != null && !"".equals(tempjson)) {
					try {
						Gson gson = new Gson();
						// A parse or render error from stale cache is only printed; the network
						// load below still runs.
						dynamicData = gson.fromJson(tempjson,
								DynamicData.class);
						initviewdata();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		loadinfo();
	}

	/**
	 * Opens one picture in the full-screen browser after removing the "@!100x100" marker from its
	 * URL; extra_from false marks it as not coming from the profile photo strip.
	 */
	public void browserPicture(String url) {
		String[] urls = new String[1];
		if (url.contains("@!100x100")) {
			url = url.replace("@!100x100", "");
		}
		urls[0] = url;
		Intent intent = new Intent();
		intent.setClass(this, BrowserPictureActivity.class);
		intent.putExtra("extra_pos", 0);
		intent.putExtra("extra_urls", urls);
		intent.putExtra("extra_from", false);
		startActivity(intent);
	}

	/**
	 * Opens a private chat with this user, keyed by their uid; does nothing until a payload with
	 * header data has loaded.
	 */
	public void setTochatPage() {
		if (dynamicData != null) {
			if (dynamicData.getHead_data() != null) {
				Intent intent = new Intent();
				intent.setClass(this, ChatActivity.class);
				intent.putExtra("titleStr",
						dynamicData.getHead_data().getNickname());
				intent.putExtra("isPrivate", true);
				intent.putExtra("groupId", dynamicData.getUid() + "");
				intent.putExtra("gpimg", dynamicData.getHead_data()
						.getUser_photo());
				startActivity(intent);
			}
		}

	}

	/**
	 * Reloads the whole profile with the shared params (no paging cursor), so the list restarts
	 * from the first page. Many actions end by calling this instead of patching state locally.
	 */
	public void loadinfo() {
		KXShowRestClient.post(this, Consts.API_USER_CENTER_V2,
				new RequestParams(params), new JSONHttpResponseHandler(
						DynamicResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						DynamicResponse data = (DynamicResponse) response;
						if (data.getRet() == 1) {
							if (data != null && data.getData() != null) {
									dynamicData = data.getData();
									has_more = data.getData().getHas_more();
									initviewdata();
							}
						}else if(data.getRet()==1017){
							Toast.makeText(DynamicPersonActivity.this, "用户已经被删除", 0).show();
							boolean from_web = getIntent().getBooleanExtra(BrowserJumpActivity.FROM_WEB, false);
							if(from_web){
								Intent in = new Intent(DynamicPersonActivity.this,MainActivity.class);
								in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								in.putExtra("gomain", true);
								startActivity(in);
							}
						}
					}

					@Override
					public void onFailure(String error) {
					}
				});
	}

	/**
	 * Passes the ids of the currently loaded posts so the list screen can match them; its result
	 * arrives under request code 23333.
	 */
	public void enterDynamiclist() {
		Intent intent = new Intent();
		intent.setClass(this, DynamicListActivity.class);
		intent.putExtra("article_ids", getArticleids());
		intent.putExtra("otheruid", otheruid);
		startActivityForResult(intent, 23333);
	}

	/**
	 * The group bar is hidden when has_group is 0 or group info is missing; otherwise it shows the
	 * member count, for example 12 members gives "12人".
	 */
	private void setDynamicMenuVisible() {
		if (dynamicData.getHas_group() == 0
				|| dynamicData.getGroup_info() == null) {
			dynamicmenu.setVisibility(View.GONE);
		} else {
			dynamicmenu.setVisibility(View.VISIBLE);
			DyGroupinfo info = dynamicData.getGroup_info();
			if (info != null) {
				buttomstate.setText("进入群");
				membernum
						.setText(new StringBuilder(String
								.valueOf(info.getMember_num())).append("人")
								.toString());
			}
			dynamicmenu.setOnClickListener(this);
		}
	}

	/**
	 * Redraws the page from dynamicData; needs non-null head data and a numeric otheruid. Also
	 * saves the person as a local friend record with the current relation type.
	 */
	private void initviewdata() {
		titlename.setText(dynamicData.getHead_data().getNickname());
		setDynamicMenuVisible();
		mListView.setHeaderData(this, dynamicData.getHead_data(),
				Integer.parseInt(otheruid));

		Friend friend = new Friend();
		friend.setNickname(dynamicData.getHead_data().getNickname());
		friend.setUid(dynamicData.getUid());
		friend.setUserface(dynamicData.getHead_data().getUser_photo());
		friend.setRelation(dynamicData.getCare_type());
		helper.insertOrUpdateFriendInformation(friend);

		mListView.setUserPics(this, otheruid, dynamicData.getUser_pics(),
				dynamicData.getCare_type());

		if (dynamicData.getReply_data() == null
				|| dynamicData.getReply_data().size() == 0) {
			DynamicNodataAdapter nodataAdapter = new DynamicNodataAdapter(this);
			mListView.setAdapter(nodataAdapter);
		} else {
			// The last post supplies the cursor for the next page: if it has id 880, last_id
			// becomes "880" and last_time takes that post's time.
			datas = dynamicData.getReply_data();
			last_id = datas.get(datas.size() - 1).getArticle_id() + "";
			last_time = datas.get(datas.size() - 1).getArticle_time();
			// The adapter is created once and then only refreshed with setList, so later reloads
			// replace its contents without resetting the list's adapter.
			if (adapter != null) {
				adapter.setList(datas);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new DynamicAdapter(this,
						dynamicData.getReply_data(), false);
				adapter.setMainid(otheruid);
				adapter.notifyDataSetChanged();
				mListView.setAdapter(adapter);
			}
		}
	}

	public void setToGroupPage(DynamicUserGroup userGroup) {
		Intent intent = new Intent();
		intent.setClass(this, HallActivity.class);
		intent.putExtra("url", userGroup.getUrl());
		startActivity(intent);
	}

	/**
	 * Opens the photo browser at the tapped position only when the index is within user_pics and
	 * that item's flag is false; ids and orders are passed as arrays parallel to the URLs, and the
	 * result (12345) triggers a reload.
	 */
	public void enterImgBrowser(int position) {
		if ((dynamicData.getUser_pics() != null && position <= dynamicData
				.getUser_pics().size() - 1)
				&& !(dynamicData.getUser_pics().get(position).flag)) {
			int size = dynamicData.getUser_pics().size();
			String[] urls = new String[size];
			int[] orders = new int[size];
			int[] imgids = new int[size];
			for (int i = 0; i < size; i++) {
				urls[i] = dynamicData.getUser_pics().get(i).getImg_url();
				orders[i] = dynamicData.getUser_pics().get(i).getOrder();
				imgids[i] = dynamicData.getUser_pics().get(i).getImg_id();
			}
			Intent intent = new Intent();
			intent.setClass(this, BrowserPictureActivity.class);
			intent.putExtra("extra_pos", position);
			intent.putExtra("extra_name", dynamicData.getHead_data()
					.getNickname());
			intent.putExtra("extra_urls", urls);
			intent.putExtra("extra_from", true);
			intent.putExtra("extra_imagids", imgids);
			intent.putExtra("extra_order", orders);
			intent.putExtra("otheruid", otheruid);
			startActivityForResult(intent, 12345);
		}
	}

	/**
	 * Follows the user; on success the page reloads so the relation and header reflect the server,
	 * otherwise the server's message is shown.
	 */
	public void addAttention() {
		if (dynamicData != null) {
			HashMap<String, String> params = this.getPublicParams();
			params.put("invite_uid", String.valueOf(dynamicData.getUid()));
			KXShowRestClient.post(this, Consts.API_ADD_ATTENTION,
					new RequestParams(params), new JSONHttpResponseHandler(
							AttentionResponse.class) {

						@Override
						public void onSuccess(HttpBaseResponse response) {
							AttentionResponse attention = (AttentionResponse) response;
							if (attention.getRet() == 1
									&& attention.getData() != null) {
								loadinfo();
							} else {
								Util.ShowTips(getApplicationContext(),
										attention.getMsg());
							}

						}

						@Override
						public void onFailure(String error) {
							Util.ShowTips(getApplicationContext(), "关注失败");
						}
					});
		}
	}

	/**
	 * Unfollows; unlike addAttention it does not check that dynamicData is loaded.
	 */
	public void cancelAttention() {
		HashMap<String, String> params = this.getPublicParams();
		params.put("invite_uid", String.valueOf(dynamicData.getUid()));
		KXShowRestClient.post(this, Consts.API_CANCEL_ATTENTION,
				new RequestParams(params), new JSONHttpResponseHandler(
						HttpBaseResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getRet() == 1) {
							loadinfo();
						} else {
							Util.ShowTips(getApplicationContext(), "取消失败");
						}
					}

					@Override
					public void onFailure(String error) {
						Util.ShowTips(getApplicationContext(), "取消失败");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dynamicmenu:
			if (dynamicData != null && dynamicData.getGroup_info() != null) {
				Intent intent = new Intent();
				intent.setClass(this, PartyConditionActivity.class);
				intent.putExtra("group_id", dynamicData.getGroup_info()
						.getGroup_id());
				startActivity(intent);
			}
			break;
		case R.id.dynamicback:
			// Back from the title bar behaves like the system back, but when the page came from a
			// web link it also brings the main screen forward before finishing.
			if (backRefresh) {
				this.setResult(RESULT_OK);
			}
			boolean from_web = getIntent().getBooleanExtra(BrowserJumpActivity.FROM_WEB, false);
			if(from_web){
				Intent in = new Intent(DynamicPersonActivity.this,MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("gomain", true);
				startActivity(in);
			}
			finish();
			break;
		case R.id.release_face_img:
			// Toggles between emoji panel and keyboard. Showing the panel waits 200 ms after
			// hiding the keyboard so the two do not overlap while the keyboard closes.
			if (mEmotionLL.getVisibility() == View.VISIBLE) {
				mEmotionLL.setVisibility(View.GONE);
				Util.showKeyBoard(true, this, commentbody);
				mFaceImage.setBackgroundResource(R.drawable.release_emotion);
			} else {
				Util.showKeyBoard(false, this, commentbody);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mFaceImage
								.setBackgroundResource(R.drawable.release_keyboard);
						mEmotionLL.setVisibility(View.VISIBLE);
					}
				}, 200);

			}
			break;
		default:
			break;
		}
	}

	public void enterEditUself() {
		Intent intent = new Intent();
		intent.setClass(this, ModifyInfoActivity.class);
		intent.putExtra("uid", otheruid);
		startActivityForResult(intent, 2347);
	}

	/**
	 * Reports RESULT_OK only when header info was edited, so the caller knows whether to refresh.
	 */
	public void onBackPressed() {
		if (backRefresh) {
			this.setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Dispatch by request code: 104 multi-photo pick (sequential upload), 102 camera capture via
	 * tempUri, 12345 photo browser, 23456 single-post action, 23333 post list, 2347 profile edit.
	 * Any exception, such as missing extras, is caught and printed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == RESULT_OK) {
				if (requestCode == 104) {
					showProgress("正在上传");
					mPhotoArrStr = (ArrayList<String>) data
							.getStringArrayListExtra("selectPhotos");
					arrStr = new String[mPhotoArrStr.size()];
					index = 0;
					if (index <= mPhotoArrStr.size()) {
						// Starts the upload chain with the first photo; each SendPhoto schedules
						// the next one from its callback.
						SendPhoto sendPhoto = new SendPhoto(index,
								mPhotoArrStr.get(index));
						sendPhoto.sendPhotoToServer();
					}
				} else if (requestCode == 102) {
					if (tempUri != null) {
						sendPhotoToServer(Util.zipImage(this, tempUri));
					}
				} else if (requestCode == 12345) {
					loadinfo();
				} else if (requestCode == 23456) {
					// operate_type: 1 reload everything, 2 replace the post with new reply data, 3
					// mark liked, 4 both like and replace.
					int position = data.getIntExtra("operate_type", 0);
					String tempArticleid = data.getStringExtra("article_id");
					if (position == 1) {
						loadinfo();
					} else if (position == 2) {
						tempReplymsg = (DynamicReplyData) data
								.getSerializableExtra("operate_data");
						updateArticle(tempArticleid, tempReplymsg);
					} else if (position == 3) {
						updateLove(tempArticleid);
					} else if (position == 4) {
						updateLove(tempArticleid);
						tempReplymsg = (DynamicReplyData) data
								.getSerializableExtra("operate_data");
						updateArticle(tempArticleid, tempReplymsg);
					}
				} else if (requestCode == 23333) {
					int type = data.getIntExtra("operate_type", 0);
					if (type == 1) {
						loadinfo();
					} else if (type == 5) {
						ArrayList<DynamicReplyData> list = (ArrayList<DynamicReplyData>) data
								.getSerializableExtra("local_data");
						this.UpdateDynamicreplydata(list);
					}
				} else if (requestCode == 2347) {
					UserInformation selfInfo = (UserInformation) data
							.getSerializableExtra("mSelfInfo");
					updateHeaderinfo(selfInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The returned info is not used directly; the page is reloaded from the server and the caller
	 * is flagged to refresh.
	 */
	private void updateHeaderinfo(UserInformation information) {
		backRefresh = true;
		loadinfo();
	}

	/**
	 * For each returned post whose id matches a loaded one, only its last two replies are kept
	 * before it replaces the post at that position. Example: 5 replies gives count - 2 = 3
	 * removals of the first element, leaving replies 4 and 5.
	 */
	public void UpdateDynamicreplydata(ArrayList<DynamicReplyData> list) {
		article_ids = getArticleids();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < article_ids.length; j++) {
				if (article_ids[j] == list.get(i).getArticle_id()) {
					int count = list.get(i).getReply_msgs().size();
					// 只保留最后两条回复
					for (int k = 0; k < count - 2; k++) {
						list.get(i).getReply_msgs().remove(0);
					}

					dynamicData.getReply_data().set(j, list.get(i));
					adapter.setList(dynamicData.getReply_data());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Marks the post liked and adds one to its count locally, without a server call; unknown ids
	 * are ignored.
	 */
	public void updateLove(String article) {
		int index = checkPosition(article);
		if (index != -1) {
			DynamicReplyData data = dynamicData.getReply_data().get(index);
			dynamicData.getReply_data().get(index).setLove_st(1);
			dynamicData.getReply_data().get(index)
					.setLove_num(data.getLove_num() + 1);
			adapter.setList(dynamicData.getReply_data());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps only the newest existing reply and appends the new one, so the preview shows at most
	 * two. With 3 replies the loop runs once (i = 2) and the result is reply 3 plus the new reply;
	 * reply_num rises by one.
	 */
	public void updateArticle(String aritcle, DynamicReplymsg data) {
		int index = checkPosition(aritcle);
		if (index != -1) {
			int size = dynamicData.getReply_data().get(index).getReply_msgs()
					.size();
			ArrayList<DynamicReplymsg> arrayList = new ArrayList<DynamicReplymsg>();
			if (size > 0) {
				for (int i = size - 1; i < size; i++) {
					arrayList.add(dynamicData.getReply_data().get(index)
							.getReply_msgs().get(i));
				}
			}
			arrayList.add(data);
			DynamicReplyData msg = dynamicData.getReply_data().get(index);
			msg.setReply_msgs(arrayList);
			msg.setReply_num(msg.getReply_num() + 1);
			dynamicData.getReply_data().set(index, msg);
			adapter.setList(dynamicData.getReply_data());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces a post with its updated copy, trimming replies to the last two (size 4 copies
	 * indexes 2 and 3), and carries over the two roller_time values from the post already in the
	 * list.
	 */
	private void updateArticle(String article, DynamicReplyData msg) {
		int index = checkPosition(article);
		if (index != -1) {
			int size = msg.getReply_msgs().size();
			if (size > 2) {
				ArrayList<DynamicReplymsg> arrayList = new ArrayList<DynamicReplymsg>();
				for (int i = size - 2; i < size; i++) {
					arrayList.add(msg.getReply_msgs().get(i));
				}
				msg.setReply_msgs(arrayList);
			}
			msg.setRoller_time_v1(dynamicData.getReply_data().get(index)
					.getRoller_time_v1());
			msg.setRoller_time_v2(dynamicData.getReply_data().get(index)
					.getRoller_time_v2());
			dynamicData.getReply_data().set(index, msg);
			adapter.setList(dynamicData.getReply_data());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear search by article id; returns -1 when absent. The id string is parsed with
	 * Integer.valueOf, so a non-numeric value throws NumberFormatException.
	 */
	private int checkPosition(String artcle) {
		for (int i = 0; i < dynamicData.getReply_data().size(); i++) {
			DynamicReplyData replyData = dynamicData.getReply_data().get(i);
			if (replyData.getArticle_id() == Integer.valueOf(artcle)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 调用拍照或相机返回结果
	 * 
	 * @param filePath
	 */
	private void sendPhotoToServer(String filePath) {
		// Two-step upload: the file goes to the upload endpoint, and the returned source path is
		// then registered through addPhototoServer, which closes the progress dialog.
		if (filePath != null) {
			RequestParams params = new RequestParams(this.getPublicParams());
			try {
				params.put("file", new File(filePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			showProgress("正在上传");
			KXShowRestClient.post(Consts.UPLOAD_PHOTO_TO_SERVER, params,
					new JSONHttpResponseHandler(UploadPhotoToServerResponse.class) {
						@Override
						public void onSuccess(HttpBaseResponse response) {
							UploadPhotoToServerResponse pathBean = (UploadPhotoToServerResponse) response;
							if (pathBean.getRet() == 1) {
								PathData data = pathBean.getData();
								addPhototoServer(data.getSource_path());
							} else {
								dismissProgress();
							}
						}

						@Override
						public void onFailure(String response) {
							super.onFailure(response);
							dismissProgress();
							Util.ShowTips(getApplicationContext(),
									getString(R.string.failde_to_network));
						}
					});
		}
	}

	/**
	 * Registers one or more uploaded paths with the profile; a multi-photo batch arrives as
	 * "|"-joined paths. Success reloads the page.
	 */
	public void addPhototoServer(String img_path) {
		HashMap<String, String> params = this.getPublicParams();
		params.put("img_path", img_path);
		KXShowRestClient.post(Consts.API_ADD_PHOTO, new RequestParams(params),
				new JSONHttpResponseHandler(AddPhotoResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissProgress();
						AddPhotoResponse data = (AddPhotoResponse) response;
						if (response.getRet() == 1 && data != null
								&& data.getData() != null) {
							loadinfo();
						}
					}

					@Override
					public void onFailure(String response) {
						super.onFailure(response);
						dismissProgress();
						Util.ShowTips(getApplicationContext(),
								getString(R.string.failde_to_network));
					}

				});
	}

	/**
	 * Ids in list order; assumes dynamicData and its reply list are loaded.
	 */
	public int[] getArticleids() {
		int size = dynamicData.getReply_data().size();
		int[] temp = new int[size];
		for (int i = 0; i < size; i++) {
			temp[i] = dynamicData.getReply_data().get(i).getArticle_id();
		}
		return temp;
	}

	/*
	 * 点击照片的监听器
	 */
	public class PhotoClick implements OnClickListener {
		private int position;

		public PhotoClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			enterImgBrowser(position);
		}
	}

	/**
	 * Click handler that opens a user group page in the hall screen using that group's URL.
	 */
	public class DynamicQunClick implements OnClickListener {
		private DynamicUserGroup userGroup;

		public DynamicQunClick(DynamicUserGroup userGroup) {
			this.userGroup = userGroup;
		}

		@Override
		public void onClick(View v) {
			setToGroupPage(userGroup);
		}
	}

	/**
	 * Persists the latest payload under the same key initView read from: an existing cached row is
	 * updated, otherwise a new row is inserted.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dynamicData != null) {
			String temp = new Gson().toJson(dynamicData);
			if (tempjson != null && !"".equals(tempjson)) {
				helper.updateHttpCacheByHttpParams(cacheUrl, temp);
			} else {
				helper.insertHttpCache(cacheUrl, temp);
			}
		}
	}

	/**
	 * 压缩后逐张上传图片
	 */
	class SendPhoto {
		private int index;
		private String filepath;

		public SendPhoto(int index, String filepath) {
			this.index = index;
			this.filepath = filepath;
		}

		public void sendPhotoToServer() {
			if (filepath != null) {
				RequestParams params = new RequestParams(getPublicParams());
				try {
					Uri uri = Uri.fromFile(new File(filepath));
					String[] results = Util.getImageInformation(
							DynamicPersonActivity.this, uri);
					UserInformation userInfo = GoddessPlanApplication.getApplication().getUserInformation();
					int requestWidth = userInfo.getMax_width();
					int requestHeight = userInfo.getMax_height();
					// A max size of 0 from user info falls back to 700 by 700 before downsampling.
					if(requestWidth==0){
						requestWidth = 700;
					}
					if(requestHeight==0){
						requestHeight = 700;
					}
					Bitmap bitmap = Util.getSmallBitmap(results[0], requestWidth,
							requestHeight);
					// An unreadable image is recorded as "@#" and the chain moves on, so one bad
					// file does not stop the batch.
					if (bitmap == null) {
						Util.ShowTips(getApplicationContext(), "图片获取失败");
						arrStr[index] = "@#";
						index++;
						addphotoStr();
						return;
					}
					// The second value from getImageInformation is treated as a rotation in
					// degrees; anything other than null or "0" rotates the bitmap.
					if (results[1] != null && !"0".equals(results[1])) {
						bitmap = Util.setImageRotate(bitmap,
								Integer.parseInt(results[1]));
					}
					String tempfile = Util.bitmapToFile(
							getApplicationContext(), bitmap, 30);
					params.put("file", new File(tempfile));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				KXShowRestClient
						.post(Consts.UPLOAD_PHOTO_TO_SERVER,
								params,
								new JSONHttpResponseHandler(
										UploadPhotoToServerResponse.class) {
									@Override
									public void onSuccess(
											HttpBaseResponse response) {
										UploadPhotoToServerResponse pathBean = (UploadPhotoToServerResponse) response;
										if (pathBean.getRet() == 1) {
											PathData data = pathBean.getData();
											arrStr[index] = data
													.getSource_path();
										} else {
											arrStr[index] = "@#";
										}
										// Success and failure both advance the index, so the chain
										// always reaches addphotoStr's final branch once every
										// photo is tried.
										index++;
										addphotoStr();
									}

									@Override
									public void onFailure(String response) {
										arrStr[index] = "@#";
										index++;
										addphotoStr();
									}
								});
			}
		}

		/**
		 * After the last photo, successful paths are joined with a trailing "|". Example: three
		 * photos with the second failing gives "a|c|". If all failed the string is empty, so only
		 * the progress dialog is closed.
		 */
		private void addphotoStr() {
			if (index >= mPhotoArrStr.size()) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < arrStr.length; i++) {
					if (!arrStr[i].equals("@#")) {
						sb.append(arrStr[i]).append("|");
					}
				}
				if (sb.toString().length() == 0) {
					dismissProgress();
					return;
				}
				addPhototoServer(sb.toString());
			} else {
				SendPhoto sendPhoto = new SendPhoto(index,
						mPhotoArrStr.get(index));
				sendPhoto.sendPhotoToServer();
			}
		}
	}

	/**
	 * Requests the next page after the current cursor, appends results to datas, and moves the
	 * cursor to the last new post; has_more is updated from each page.
	 */
	public void loadlistinfo() {
		HashMap<String, String> params = this.getPublicParams();
		params.put("other_uid", otheruid);
		params.put("last_id", last_id);
		params.put("last_time", last_time);
		KXShowRestClient.post(this, Consts.API_USER_CENTER_V2,
				new RequestParams(params), new JSONHttpResponseHandler(
						DynamicResponse.class) {
					
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getRet() == 1) {
							DynamicResponse data = (DynamicResponse) response;
							ArrayList<DynamicReplyData> dynamiclist = data
									.getData().getReply_data();
							if (dynamiclist != null) {
								has_more = data.getData().getHas_more();
								for (int i = 0; i < dynamiclist.size(); i++) {
									datas.add(dynamiclist.get(i));
									if (dynamiclist.size() == i + 1) {
										last_id = dynamiclist.get(i)
												.getArticle_id()
												+ "";
										last_time = dynamiclist.get(i)
												.getArticle_time();
									}
								}
								dynamicData.setReply_data(datas);
								adapter.setList(dynamicData.getReply_data());
								adapter.notifyDataSetChanged();
								loadlist = false;
							}
						}
					}

					@Override
					public void onFailure(String error) {
						loadlist = false;
					}
				});
	}

	@Override
	public void callback() {
		hideKeyBoard();
	}

	/**
	 * Each scroll state change turns off the root layout's touch handling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		gdRelativeLayout.setTouch(false);
		if (firstItem == 0) {
		}
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	private int firstItem;

	/**
	 * Loads more when the last visible row is exactly one before the end. Example: 20 rows, first
	 * visible 10, 9 visible gives 19, equal to 20 - 1, so a page loads if has_more is 1 and none
	 * is loading.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
		if (totalItemCount > 0
				&& (firstVisibleItem + visibleItemCount == totalItemCount - 1)
				&& has_more == 1 && !loadlist) {
			loadlist = true;
			loadlistinfo();
		}
	}

	@Override
	public void showKeyboard() {
		super.showKeyboard();
	}

	@Override
	public void hideKeyBoard() {
		super.hideKeyBoard();
	}

	/**
	 * Below 40 the title bar is fully transparent with hidden title and the overlay back icon;
	 * from 40 on, the background alpha is 240 and the title shows in semi-transparent black.
	 */
	@Override
	public void onVerticalScroll(int y) {
		if (y < 40) {
			titlename.setVisibility(View.GONE);
			dynamicheader.getBackground().setAlpha(0);
			titlename.setTextColor(Color.argb(0, 0, 0, 0));
			dynamicback.setImageResource(R.drawable.top_return);
		} else {
			dynamicback.setImageResource(R.drawable.chat_title_back_select);
			dynamicheader.getBackground().setAlpha(240);
			titlename.setVisibility(View.VISIBLE);
			titlename.setTextColor(Color.argb(120, 0, 0, 0));
		}
	}

	/**
	 * Reports page visibility to the analytics agent; onPause must be paired with it.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Joins the profile's group; on success the labels update locally (member_num 12 shows
	 * "成员13"), the user is marked as a member and the group chat opens. The stored member_num
	 * itself is not incremented.
	 */
	public void joinGroup() {
		HashMap<String, String> params = this.getPublicParams();
		params.put("group_id", String.valueOf(dynamicData.getGroup_info()
				.getGroup_id()));
		KXShowRestClient.post(Consts.API_JOIN_GROUP, new RequestParams(params),
				new JSONHttpResponseHandler(HttpBaseResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						Util.ShowTips(getApplicationContext(),
								response.getMsg());
						if (response.getRet() == 1) {
							buttomstate.setText("进入群");
							membernum.setText("成员"
									+ (dynamicData.getGroup_info()
											.getMember_num() + 1));
							dynamicData.getGroup_info().setIs_group_user(1);
							goChat();
						}
					}

					@Override
					public void onFailure(String error) {
						Util.ShowTips(getApplicationContext(),
								getResources().getString(R.string.failde_to_network));
					}
				});
	}

	/**
	 * Opens the group chat using the group's name, id and image; requires loaded group info.
	 */
	public void goChat() {
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		DyGroupinfo info = dynamicData.getGroup_info();
		intent.putExtra("titleStr", info.getGroup_name());
		intent.putExtra("isPrivate", false);
		intent.putExtra("groupId", String.valueOf(info.getGroup_id()));
		intent.putExtra("gpimg", info.getGroup_img());
		startActivity(intent);
	}

	/**
	 * Hides or shows the group bar while the list scrolls, but only when viewing someone else who
	 * has a group; on one's own page the bar is left as it is.
	 */
	@Override
	public void hideButtom(boolean flag) {
		UserInformation information = GoddessPlanApplication.getApplication().getUserInformation();
		if (flag) {
			if (information.getUid() != Integer.parseInt(otheruid) &&
					dynamicData.getHas_group() == 1) {
				dynamicmenu.setVisibility(View.GONE);
			}
		} else {
			if (information.getUid() != Integer.parseInt(otheruid)&&
					dynamicData.getHas_group() == 1) {
				dynamicmenu.setVisibility(View.VISIBLE);
			}
		}
	}
}
