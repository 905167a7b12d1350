/*
 * Shared base for pages that show dynamics with like and comment actions. getDynamicOnClick
 * records which DynamicReplyData each DynamicView shows and opens a pop-up: its like button calls
 * sendLove, and its comment button opens the comment box through startComment. setCommentReply
 * uses the same map, keyed by tempView, to reply to a comment. The send button posts the comment,
 * then closes the box and passes the reply to updateArticle, while a successful like calls
 * addTempData. updateArticle, addTempData and hideButtom are hooks, and the last two do nothing
 * here. The comment views and gdRelativeLayout must be bound before the box is opened.
 */
package me.quanerex.goddess.dynamic;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.MyPagerEmotionAdapter;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.CommentRelpyResponse;
import me.quanerex.goddess.bean.http.DynamicReplyData;
import me.quanerex.goddess.bean.http.DynamicReplymsg;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.chat.ViewPagerPoint;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.emoji.EmojiconEditText;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.GDRelativeLayout;
import me.quanerex.goddess.view.dialog.CopyDialog;
import me.quanerex.goddess.view.pull.DynamicView;

/**
 * 动态页面（个人主页、动态列表、动态详情）的基类：
 * 评论框与表情面板、点赞、评论/回复、长按复制，以及页面间回传的操作标记。
 */
public class DynamicBaseActivty extends BaseActivity {

	/**
	 * Each page also gets a delete cell, so full pages have 21 cells and the last page has its
	 * remainder plus one.
	 */
	public static final int EMOTION_PAGE_COUNT = 20;

	// 被查看用户的uid（动态的主人）
	public String otheruid;
	// 当前页面对应的文章id（详情页）或详情页返回的文章id（列表页）
	protected String article_id;
	// 上一页传来的文章id，列表页据此决定哪些改动需要回传
	protected int[] article_ids;
	// 页面启动时从缓存读到的json，非空表示缓存行已存在
	protected String tempjson;
	// 缓存的key
	protected String cacheUrl;
	/**
	 * Set in onCreate, so it is null until super.onCreate has run.
	 */
	protected DBHelper helper;

	// 最近一次操作（评论、点赞）的动态
	public DynamicReplyData tempReplymsg;
	// 最近一次操作的动态条目
	public DynamicView tempView;
	// 列表页中有改动、需要回传给上一页的动态
	protected ArrayList<DynamicReplyData> replyDatas = new ArrayList<DynamicReplyData>();
	// 本页是否点过赞、评论过、删除过
	protected boolean islove = false;
	protected boolean operatecomment = false;
	protected boolean isDelete = false;
	// 评论框是否打开
	protected boolean keyboardshow = false;

	// 以下控件由子类在 setContentView 之后绑定
	protected GDRelativeLayout gdRelativeLayout;
	protected EmojiconEditText commentbody;
	protected EmojiconTextView commenttv;
	protected View commentView;
	protected ImageView mFaceImage;
	protected LinearLayout mEmotionLL;

	private ViewPagerPoint mEmotionPoint;
	private ViewPager mEmotionViewPager;
	private String[] emotions;
	private int indexPage = 0;

	// 每个条目当前绑定的动态，回复评论时据此找到所属动态
	private HashMap<DynamicView, DynamicReplyData> mViewData = new HashMap<DynamicView, DynamicReplyData>();
	// 正在评论的动态、动态主人uid、被回复的评论（为空表示直接评论动态）
	private DynamicReplyData mCommentData;
	private String mCommentUid;
	private DynamicReplymsg mReplyMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = DBHelper.getInstance();
	}

	/**
	 * 动态条目上评论按钮的点击事件：弹出“赞/评论”窗口
	 */
	public View.OnClickListener getDynamicOnClick(final DynamicReplyData data, final DynamicView view) {
		// The entry is made when the listener is built, not on click, so setCommentReply can later
		// find the data for that row; binding the same view again replaces it.
		mViewData.put(view, data);
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the row that updateArticle refreshes and that setCommentReply looks up.
				tempView = view;
				view.showPopwindow(DynamicBaseActivty.this);
				view.setAttentionClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						view.setPopDismiss();
						sendLove(data, view);
					}
				});
				view.setCritialonClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						view.setPopDismiss();
						// otheruid is the page owner; passing null as the reply means this
						// comments on the dynamic itself.
						startComment(otheruid, data, null);
					}
				});
			}
		};
	}

	/**
	 * 点击某条评论：回复该评论。tempView 已由调用方设为该评论所在的条目。
	 * 
	 * @param uid
	 *            动态主人uid
	 * @param contentid
	 *            动态id
	 * @param msg
	 *            被回复的评论
	 */
	public void setCommentReply(String uid, String contentid, DynamicReplymsg msg) {
		// tempView must be a row passed to getDynamicOnClick; otherwise the lookup gives null
		// data, and sendComment needs that data.
		startComment(uid, mViewData.get(tempView), msg);
	}

	private void startComment(String uid, DynamicReplyData data, DynamicReplymsg replyMsg) {
		mCommentUid = uid;
		mCommentData = data;
		mReplyMsg = replyMsg;
		if (replyMsg == null) {
			commentbody.setHint("评论");
		} else {
			commentbody.setHint("回复" + replyMsg.getSender_nickname() + ":");
		}
		showKeyboard();
	}

	/**
	 * 打开评论框和键盘
	 */
	public void showKeyboard() {
		// While this is true, dispatchTouchEvent hands a press outside commentView to
		// GDRelativeLayout.
		keyboardshow = true;
		commentView.setVisibility(View.VISIBLE);
		commenttv.setOnClickListener(sendListener);
		commentbody.requestFocus();
		Util.setInputShow(true, this, commentbody);
		hideButtom(true);
	}

	/**
	 * 收起键盘、表情面板和评论框
	 */
	public void hideKeyBoard() {
		keyboardshow = false;
		Util.setInputShow(false, this, commentbody);
		commentView.setVisibility(View.GONE);
		// Only initEmotionView sets mEmotionLL, so pages without an emotion panel skip this.
		if (mEmotionLL != null) {
			mEmotionLL.setVisibility(View.GONE);
			mFaceImage.setBackgroundResource(R.drawable.release_emotion);
		}
		gdRelativeLayout.setTouch(false);
		hideButtom(false);
	}

	/**
	 * 评论框打开时，按在评论框以外的地方由 GDRelativeLayout 拦截并回调 callback（收起评论框）；
	 * 按在评论框（含表情面板）里的照常处理。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The choice is made only on ACTION_DOWN, so a whole gesture is either intercepted or not.
		// isTouchInView runs only while the box is open.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && gdRelativeLayout != null) {
			gdRelativeLayout.setTouch(keyboardshow && !isTouchInView(commentView, ev));
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isTouchInView(View view, MotionEvent ev) {
		int[] location = new int[2];
		// Screen coordinates on both sides match getRawX and getRawY, so nesting does not matter;
		// the right and bottom edges are exclusive.
		view.getLocationOnScreen(location);
		return ev.getRawX() >= location[0] && ev.getRawX() < location[0] + view.getWidth()
				&& ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight();
	}

	/**
	 * 评论框打开(true)/收起(false)时，子类隐藏或恢复自己的底部控件
	 */
	public void hideButtom(boolean flag) {
	}

	private View.OnClickListener sendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Because of trim, text made only of spaces counts as empty and is refused.
			String text = commentbody.getText().toString().trim();
			if ("".equals(text)) {
				Util.ShowTips(getApplicationContext(), "评论内容不能为空");
				return;
			}
			sendComment(text);
		}
	};

	/**
	 * 发表评论：mReplyMsg 为空时评论动态本身，否则回复该评论
	 */
	private void sendComment(String text) {
		// Copied into a final local so the callback updates the dynamic being commented on, even
		// if startComment changes mCommentData before the reply comes.
		final DynamicReplyData data = mCommentData;
		HashMap<String, String> params = getPublicParams();
		params.put("other_uid", mCommentUid);
		params.put("article_id", String.valueOf(data.getArticle_id()));
		// Type 1 comments on the dynamic, with the article id as reply_comment_id and the owner as
		// receiver. Type 2 replies to a comment, with that comment's reply id and its sender as
		// receiver.
		if (mReplyMsg == null) {
			params.put("reply_msg_type", "1");
			params.put("reply_comment_id", String.valueOf(data.getArticle_id()));
			params.put("reciver_uid", mCommentUid);
		} else {
			params.put("reply_msg_type", "2");
			params.put("reply_comment_id", String.valueOf(mReplyMsg.getReply_id()));
			params.put("reciver_uid", String.valueOf(mReplyMsg.getSender_uid()));
		}
		params.put("send_msg", text);
		// Disabled until the request ends either way, so the same text cannot be sent twice.
		commenttv.setEnabled(false);
		KXShowRestClient.post(this, Consts.API_ADD_COMMENT, new RequestParams(params),
				new JSONHttpResponseHandler(CommentRelpyResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						commenttv.setEnabled(true);
						CommentRelpyResponse reply = (CommentRelpyResponse) response;
						// Success needs both ret 1 and data; otherwise the server's msg is shown
						// and the box stays open with its text.
						if (reply.getRet() == 1 && reply.getData() != null) {
							commentbody.setText("");
							hideKeyBoard();
							operatecomment = true;
							// Gives updateArticle a list to add to, even for a dynamic with no
							// comments yet.
							if (data.getReply_msgs() == null) {
								data.setReply_msgs(new ArrayList<DynamicReplymsg>());
							}
							// Must be set before updateArticle, since the base version adds to
							// this list.
							tempReplymsg = data;
							updateArticle(String.valueOf(data.getArticle_id()), reply.getData());
						} else {
							Util.ShowTips(getApplicationContext(), response.getMsg());
						}
					}

					@Override
					public void onFailure(String error) {
						commenttv.setEnabled(true);
						Util.ShowTips(getApplicationContext(), getString(R.string.failde_to_network));
					}
				});
	}

	/**
	 * 评论成功后更新页面。此处把新评论加到 tempReplymsg 并刷新所在条目（详情页）；
	 * 列表页和个人主页改写为按文章id更新自己的数据。
	 */
	public void updateArticle(String aritcle, DynamicReplymsg data) {
		// Relies on sendComment having set tempReplymsg and its list just before this call.
		tempReplymsg.getReply_msgs().add(data);
		// With no row clicked on this page, only the data changes.
		if (tempView != null) {
			tempView.setCommentNum(1);
			tempView.notifyReplyAdapter(data, this);
		}
	}

	/**
	 * 点赞
	 */
	private void sendLove(final DynamicReplyData data, final DynamicView view) {
		// A love_st of 1 means already liked, so no request is sent.
		if (data.getLove_st() == 1) {
			Util.ShowTips(getApplicationContext(), "你已经赞过了");
			return;
		}
		HashMap<String, String> params = getPublicParams();
		// Uses the page owner otheruid, whereas sendComment uses mCommentUid.
		params.put("other_uid", otheruid);
		params.put("article_id", String.valueOf(data.getArticle_id()));
		KXShowRestClient.post(this, Consts.API_ADD_LOVE, new RequestParams(params),
				new JSONHttpResponseHandler(HttpBaseResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						// Local state changes only after ret 1: the flag, the dynamic's love state
						// and the row's icon, then addTempData so a list page can pass the change
						// back.
						if (response.getRet() == 1) {
							islove = true;
							data.setLove_st(1);
							view.setAttentionState(1, DynamicBaseActivty.this);
							addTempData(data);
						} else {
							Util.ShowTips(getApplicationContext(), response.getMsg());
						}
					}

					@Override
					public void onFailure(String error) {
						Util.ShowTips(getApplicationContext(), getString(R.string.failde_to_network));
					}
				});
	}

	/**
	 * 记录有改动的动态，需要回传上一页的页面（动态列表）改写
	 */
	public void addTempData(DynamicReplyData data) {
	}

	/**
	 * 长按文字：弹出“复制”
	 */
	public void copyString(final String content) {
		final CopyDialog dialog = new CopyDialog(this);
		dialog.setAdapter(android.R.layout.simple_list_item_1, android.R.id.text1, new String[] { "复制" },
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(content);
						dialog.dismiss();
						Util.ShowTips(getApplicationContext(), "已复制");
					}
				}, -1);
		dialog.show();
	}

	/**
	 * 评论框的表情面板，使用本地表情 face1..faceN（与 chat_face_index 对应）
	 */
	public void initEmotionView() {
		// commentbody must already be bound, because this method also sets its click listener.
		mEmotionLL = (LinearLayout) findViewById(R.id.release_emotion_ll);
		mEmotionPoint = (ViewPagerPoint) findViewById(R.id.release_emotion_point);
		mEmotionViewPager = (ViewPager) findViewById(R.id.release_emotion_viewpager);
		emotions = getResources().getStringArray(R.array.chat_face_index);
		ArrayList<ArrayList<HashMap<String, Object>>> emotionLists = splitEmotionData();
		// One dot per page, so the indicator matches the pages built below.
		mEmotionPoint.init(emotionLists.size());
		mEmotionViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// indexPage lets emotionListener turn a position on the current page into an index
				// into emotions.
				indexPage = position;
				mEmotionPoint.setPointSelected(position);
			}
		});
		mEmotionViewPager.setAdapter(new MyPagerEmotionAdapter(emotionLists, this, emotionListener));
		// 点输入框时收起表情面板
		commentbody.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEmotionLL.setVisibility(View.GONE);
				mFaceImage.setBackgroundResource(R.drawable.release_emotion);
			}
		});
	}

	/**
	 * 每页 EMOTION_PAGE_COUNT 个表情，末尾加一个删除键
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> splitEmotionData() {
		ArrayList<ArrayList<HashMap<String, Object>>> emotionLists = new ArrayList<ArrayList<HashMap<String, Object>>>();
		// For example, 45 faces give pages of 20, 20 and 5; with the delete cell added, that is
		// 21, 21 and 6 cells.
		for (int i = 0; i < emotions.length; i += EMOTION_PAGE_COUNT) {
			ArrayList<HashMap<String, Object>> itemLists = new ArrayList<HashMap<String, Object>>();
			int end = Math.min(i + EMOTION_PAGE_COUNT, emotions.length);
			for (int j = i; j < end; j++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// The j-th entry of chat_face_index needs a drawable named face(j+1);
				// getIdentifier returns 0 when there is none.
				hashMap.put("emotion_face", getFaceId(j));
				itemLists.add(hashMap);
			}
			HashMap<String, Object> delete = new HashMap<String, Object>();
			delete.put("emotion_face", R.drawable.face_delete);
			itemLists.add(delete);
			emotionLists.add(itemLists);
		}
		return emotionLists;
	}

	private int getFaceId(int index) {
		return getResources().getIdentifier("face" + (index + 1), "drawable", getPackageName());
	}

	private AdapterView.OnItemClickListener emotionListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For example, page 1 at position 3 gives index 23.
			int index = indexPage * EMOTION_PAGE_COUNT + position;
			// 每页最后一格是删除键
			if (position == parent.getAdapter().getCount() - 1 || index >= emotions.length) {
				// Position checks cover the delete cell, and the index check covers any position
				// past the end of emotions.
				deleteBeforeCursor();
				return;
			}
			String face = emotions[index];
			SpannableStringBuilder ss = new SpannableStringBuilder(face);
			Drawable d = getResources().getDrawable(getFaceId(index));
			// Drawn at 40% of the face's intrinsic size.
			d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.4), (int) (d.getIntrinsicHeight() * 0.4));
			ss.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM), 0, face.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Inserts at the cursor when nothing is selected, or replaces the selected text.
			commentbody.getText().replace(commentbody.getSelectionStart(), commentbody.getSelectionEnd(), ss);
		}
	};

	/**
	 * 删除光标前的一个表情（[xx] 整体）或一个字符
	 */
	private void deleteBeforeCursor() {
		int index = commentbody.getSelectionStart();
		// Position 0 has nothing before it to delete.
		if (index == 0) {
			return;
		}
		Editable editable = commentbody.getText();
		String subStr = editable.toString().substring(0, index);
		// Deletes the text from the last "[" as one unit only when it equals an emotion. Before
		// "hi[abc]", that removes 5 characters if "[abc]" is an emotion; otherwise only the "]" is
		// removed.
		if (subStr.endsWith("]") && subStr.contains("[")) {
			String emoStr = subStr.substring(subStr.lastIndexOf("["));
			for (String s : emotions) {
				if (s.equals(emoStr)) {
					editable.delete(index - emoStr.length(), index);
					return;
				}
			}
		}
		editable.delete(index - 1, index);
	}
}
