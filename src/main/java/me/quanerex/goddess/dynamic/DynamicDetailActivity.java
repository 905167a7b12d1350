/*
 * Shows one article with its replies, and lets the viewer page through older replies, delete their
 * own article or report someone else's. On start a background thread reads a cached JSON copy of
 * the article and passes it to the handler, which shows it. In every case the handler then calls
 * loaddetailinfo to refresh the article from the server. onDestroy writes the current replyData
 * back to the same cache key, and backpress returns the article id and an operate_type built from
 * the like and comment flags held by the base class.
 */
package me.quanerex.goddess.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.DynamicAdapter;
import me.quanerex.goddess.bean.common.HttpCache;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.DynamicDetailResponse;
import me.quanerex.goddess.bean.http.DynamicReplyData;
import me.quanerex.goddess.bean.http.DynamicReplymsg;
import me.quanerex.goddess.bean.http.DynamicReplymsglistResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.emoji.EmojiconEditText;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.person.JuBaoActivity;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.GDRelativeLayout;
import me.quanerex.goddess.view.dialog.ButtomMenuDialog;
import me.quanerex.goddess.view.dialog.KXDialog;

public class DynamicDetailActivity extends DynamicBaseActivty implements
		View.OnClickListener,GDRelativeLayout.Callback {

	private ListView dynamicdetail;
	private DynamicAdapter adapter;
	private ImageView imageback;
	private TextView titleView;
	private ImageView rightimg;
	private DynamicReplyData replyData;
	/**
	 * Cursor for paging older replies: the id of the first reply in the current list. It is set
	 * only when the server reports more replies.
	 */
	private String last_id;
	HashMap<String, String> params;
	UserInformation information;
	private ButtomMenuDialog menuDialog;
	private KXDialog dialog;
	private RelativeLayout dynamic_not_exist_rl = null;
	private int hasmore = 0;
	/**
	 * Always holds at most one element, the article itself. The adapter renders the article and
	 * its replies from that one entry.
	 */
	private ArrayList<DynamicReplyData> list = new ArrayList<DynamicReplyData>();
	/**
	 * Created on the main thread, so the messages the cache thread sends here run on the UI thread
	 * and can touch views.
	 */
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			// Message 1 carries cached JSON: show it at once, then send message 2 to refresh from
			// the server. If the cached JSON fails to parse, it goes straight to the refresh.
			if (msg.what == 1) {
				tempjson = (String) msg.obj;
				try {
                   replyData = new Gson().fromJson(tempjson, DynamicReplyData.class);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
					return;
				}
				tempReplymsg = replyData;
				list.clear();
				list.add(replyData);
				adapter = new DynamicAdapter(DynamicDetailActivity.this, list, true);
				adapter.setMainid(otheruid);
				dynamicdetail.setAdapter(adapter);
				handler.sendEmptyMessage(2);
			}else if (msg.what == 2) {
				loaddetailinfo();
			}
		};
	};

	/**
	 * Fetches the next page of older replies when the view it is attached to is clicked.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadreplylist();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_detail);
		otheruid = getIntent().getStringExtra("otheruid");
		article_id = getIntent().getStringExtra("article_id");
		information = GoddessPlanApplication.getApplication().getUserInformation();
		initView();
	}


	private void initView() {
		gdRelativeLayout = (GDRelativeLayout)findViewById(R.id.detailrelate);
		gdRelativeLayout.setCallBack(this);
		dynamic_not_exist_rl = (RelativeLayout) findViewById(R.id.title_rl);
		dynamicdetail = (ListView) findViewById(R.id.detaillist);
		
		imageback = (ImageView) findViewById(R.id.chat_title_back_img);
		titleView = (TextView) findViewById(R.id.chat_title_room);
		titleView.setText("详情");
		rightimg = (ImageView)findViewById(R.id.chat_title_set_img);
		commentbody = (EmojiconEditText) findViewById(R.id.comment_body);
		commenttv = (EmojiconTextView) findViewById(R.id.comment_tv);
		commentView = findViewById(R.id.commentview);
		commentView.setVisibility(View.GONE);
		rightimg.setImageResource(R.drawable.detail_selector);
		mFaceImage = (ImageView)findViewById(R.id.release_face_img);
		initEmotionView();
		mFaceImage.setOnClickListener(this);
		
		imageback.setOnClickListener(this);
		rightimg.setOnClickListener(this);
		
		// The same params map is reused by loaddetailinfo. cacheUrl is built from it and is the
		// key onDestroy writes back under.
		params = getPublicParams();
		params.put("other_uid", otheruid);
		params.put("article_id", article_id);
		cacheUrl = getCacheParams(Consts.API_USER_CENTER, params);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The database is read on this worker thread rather than on the main thread.
				HttpCache mCache = helper.selectHttpCacheByHttpParams(cacheUrl);
				if (mCache != null && mCache.getHttpContent() != null) {
					String json = mCache.getHttpContent();
					Message msg = new Message();
					msg.obj = json;
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					// With no cache there is nothing to show, so the progress indicator stays up
					// until loaddetailinfo() succeeds or fails. A dialog is made on the main thread.
					handler.post(new Runnable() {
						public void run() {
							showProgress();
						}
					});
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	/**
	 * Posts the shared params to the article API. On success the article becomes the single list
	 * entry and the adapter is rebuilt. A non-1 ret or a network failure instead shows the "not
	 * exist" layout and hides the list.
	 */
	public void loaddetailinfo() {

		KXShowRestClient.post(this, Consts.API_GET_ARTICLE,
				new RequestParams(params), new JSONHttpResponseHandler(
						DynamicDetailResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissProgress();
						DynamicDetailResponse data = (DynamicDetailResponse) response;
						if (data.getRet() == 1) {
							 replyData = data.getData();
							// A ret of 1 with an empty article (id 0 and null images, text and
							// time) is shown the same way as a missing article.
							if (replyData.getArticle_id()==0&&replyData.getArticle_imgs()==null&&replyData.getArticle_text()==null&&replyData.getArticle_time()==null) {
								titleView.setText("动态不存在");
								dynamic_not_exist_rl.setVisibility(View.VISIBLE);
								dynamicdetail.setVisibility(View.INVISIBLE);
							}else {
								tempReplymsg = replyData;
								list.clear();
								list.add(replyData);
								boolean tag;
								// Any non-zero has_more is stored as 1.
								if (replyData.getHas_more() == 0) {
									hasmore = 0;
									tag = false;
								}else {
									hasmore = 1;
									tag = true;
									// Takes the first reply's id, so this branch expects at least
									// one reply when has_more is set.
									last_id = String.valueOf(replyData.getReply_msgs()
									.get(0).getReply_id()) ;
								}
								
								adapter = new DynamicAdapter(DynamicDetailActivity.this, list, true);
								adapter.setMainid(otheruid);
								adapter.setHasMore(tag);
								dynamicdetail.setAdapter(adapter);
							}
						} else {
							Util.ShowTips(
									getApplicationContext(),
									response.getMsg());
							titleView.setText("动态不存在");
							dynamic_not_exist_rl.setVisibility(View.VISIBLE);
							dynamicdetail.setVisibility(View.INVISIBLE);
						}

					}

					@Override
					public void onFailure(String arg0) {
						dismissProgress();
						titleView.setText("动态不存在");
						dynamic_not_exist_rl.setVisibility(View.VISIBLE);
						dynamicdetail.setVisibility(View.INVISIBLE);
						
					}

				});
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.chat_title_back_img:
			backpress();
			break;
		case R.id.chat_title_set_img:
			showMenu();
			break;
		case R.id.release_face_img:
			// Toggles between the emoji panel and the soft keyboard, and swaps the icon to match.
			if (mEmotionLL.getVisibility() == View.VISIBLE) {
				mEmotionLL.setVisibility(View.GONE);
				Util.setInputShow(true, this, commentbody);
				mFaceImage.setBackgroundResource(R.drawable.release_emotion);
			} else {
				// The keyboard is hidden at once, but the panel appears only 200 ms later, so both
				// are not on screen together.
				Util.setInputShow(false, this, commentbody);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mFaceImage.setBackgroundResource(R.drawable.release_keyboard);
						mEmotionLL.setVisibility(View.VISIBLE);
					}
				}, 200);
			}
			break;
		}
	}

	
	@Override
	public void onBackPressed() {
		// The first back press only closes the keyboard, and the next one leaves the screen.
		if (keyboardshow) {
			hideKeyBoard();
		}else {
			backpress();	
		}
	}
    /**
     * Records which single menu item was offered, so the item click knows whether to delete or to
     * report.
     */
    boolean tag = false;
	private void showMenu() {
		String str = null;
		// The logged-in user's uid is compared with the article owner's parsed uid. The owner gets
		// "delete" and anyone else gets "report".
		if(information.getUid() == Integer.parseInt(otheruid)) {
			str = "删除";
			tag = true;
		}else {
			tag = false;
			str = "举报";
		}
		menuDialog = new ButtomMenuDialog(this, new String[]{str});
		menuDialog.show();
		menuDialog.setOnItemClikListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				menuDialog.dismiss();
				if(!tag) {
					try {
						// Both the owner uid and the article id are passed to the report screen as
						// longs.
						setReport2(JuBaoActivity.ReportObjectType.Dynamic,Long.valueOf(otheruid), Long.valueOf(article_id));
					} catch (Exception e) {
					}
				}else {
					deletedialog();	
				}				
			}
		});	
	}
	
	
	/**
	 * Asks for confirmation, and only the positive button calls deleteDetail.
	 */
	private void deletedialog() {
			dialog = new KXDialog(this);
			dialog.setMessage("是否删除该条动态");
			dialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					deleteDetail();
				}
			});
			dialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();					
				}
			});
		    dialog.show();
	}
	
	/**
	 * Requests replies older than last_id. Relies on replyData and adapter already set by a
	 * successful detail load.
	 */
	public void loadreplylist() {
		HashMap<String, String> params = getPublicParams();
		params.put("other_uid", otheruid);
		params.put("article_id", article_id);
		params.put("last_id", last_id);
		KXShowRestClient.post(this, Consts.API_GET_COMMENT,
				new RequestParams(params), new JSONHttpResponseHandler(
						DynamicReplymsglistResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getRet() == 1) {
							DynamicReplymsglistResponse data = (DynamicReplymsglistResponse) response;
							DynamicReplymsglistResponse.DynamicReplymsglist replylist = data
									.getData();
							if (replylist != null) {
								ArrayList<DynamicReplymsg> msgsArrayList = replylist
										.getReply_msgs();
								// The fetched page goes first and the replies already shown are
								// appended after it. For example, shown [5,6,7] plus fetched
								// [2,3,4] gives [2,3,4,5,6,7].
								for (int i = 0; i < replyData.getReply_msgs().size(); i++) {
									msgsArrayList.add(replyData.getReply_msgs().get(i));
								}
								hasmore = replylist.getHas_more();
								replyData.setHas_more(hasmore);
								// With more replies left, the cursor moves to the first reply of
								// the fetched page (2 in the example above).
								if (hasmore == 1) {
									adapter.setHasMore(true);
									last_id = String.valueOf(replylist
											.getReply_msgs().get(0).getReply_id()) ;
							}else {
								adapter.setHasMore(false);
							}
								// The merged list replaces the article's replies, and the adapter
								// is refreshed in place rather than rebuilt.
								replyData.setReply_msgs(msgsArrayList);
								tempReplymsg = replyData;
								list.clear();
								list.add(tempReplymsg);
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(String arg0) {	
					}
				});
	}
	
	/**
	 * Deletes by article id. On ret 1 it returns operate_type 1 with the id so the caller can
	 * remove the item, then finishes; otherwise it shows the server message.
	 */
	public void deleteDetail() {
		HashMap<String, String> params = getPublicParams();
		params.put("article_id", article_id);
		KXShowRestClient.post(this, Consts.API_DELETE_ARTIICLE, new RequestParams(params), new JSONHttpResponseHandler(HttpBaseResponse.class) {
			
			@Override
			public void onSuccess(HttpBaseResponse response) {
				if(response.getRet() == 1) {
			         Intent intent = new Intent();
			         intent.putExtra("article_id", article_id);
			         intent.putExtra("operate_type", 1);
			         setResult(RESULT_OK, intent);
					 finish();
				}else {
					
					Util.ShowTips(
							getApplicationContext(),
							response.getMsg());
				}
				
			}
			
			@Override
			public void onFailure(String arg0) {
				
			}
		});
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (replyData != null) {
			String temp = new Gson().toJson(replyData);
			// A non-empty tempjson means a cached copy was loaded at start, so that row is
			// updated. With no cache on the first visit, tempjson stays null and a new row is
			// inserted.
			if (tempjson != null && !("").equals(tempjson)) {
				helper.updateHttpCacheByHttpParams(cacheUrl, temp);	
			}else {
				helper.insertHttpCache(cacheUrl, temp);
			}
		}
	}
	
	@Override
	public void callback() {
		hideKeyBoard();	
	}
	/**
	 * Builds the result for the calling list: comment plus like gives 4, comment only gives 2,
	 * like only gives 3. With neither flag set, setResult is not called and the default canceled
	 * result stands. The updated article goes along only once one has been loaded.
	 */
	public void backpress() {

		Intent intent = new Intent();
        intent.putExtra("article_id", article_id);
        if(tempReplymsg != null) {
           intent.putExtra("operate_data", tempReplymsg);
        }
        if(islove && operatecomment) {
            intent.putExtra("operate_type", 4);
            setResult(RESULT_OK, intent);
        }else if(!islove && operatecomment) {
            intent.putExtra("operate_type", 2);
            setResult(RESULT_OK, intent);
        }else if(islove && !operatecomment) {
        	intent.putExtra("operate_type", 3);
            setResult(RESULT_OK, intent);
        }
        finish();
	}
	
	/**
	 * 文章数据更新后，内容超过一屏时让列表从底部显示
	 */
	@Override
	public void updateArticle(String aritcle, DynamicReplymsg data) {
		super.updateArticle(aritcle, data);
		
		// Sums the measured height of each row plus the dividers between them. For example, 3 rows
		// of 500 px with 2 px dividers give 1500 + 4 = 1504, which is more than a 1280 px screen,
		// so the list then stacks from the bottom.
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, dynamicdetail);
			listItem.measure(0, 0); // 计算子项的宽度和高度
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		totalHeight += dynamicdetail.getDividerHeight() * (adapter.getCount() - 1);
		 
		DisplayMetrics dm = new DisplayMetrics(); 
		        WindowManager mWm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
		        mWm.getDefaultDisplay().getMetrics(dm); 
		        int temp = dm.heightPixels; 
		// Compared against the full display height, not the list's own height. Once set, bottom
		// stacking is not switched back off here.
		if (totalHeight>temp) {
			dynamicdetail.setStackFromBottom(true);  
			dynamicdetail.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause paired to time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
