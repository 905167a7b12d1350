/*
 * Renders one feed post as a list item: its timestamp, text with inline emoticon images, one sized
 * image or a grid of images, like and reply counts, a line of users who liked it with clickable
 * names, and a nested list of replies. The hosting activity calls setData first, which stores the
 * post, the activity as context and the owner uid; the popup, image browser, emoticon lookup and
 * like-name line all read these afterwards. The like/comment popup is built in showPopwindow, and
 * its two click setters only work once it exists. Later changes from the activity (likes, comment
 * counts, new replies) arrive through setAttentionState, setCommentNum and the two
 * notifyReplyAdapter overloads, which update both the stored data and the views.
 */
package me.quanerex.goddess.view.pull;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.ImageAdapter;
import me.quanerex.goddess.adapter.ReplyAdapter;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.DynamicReplyData;
import me.quanerex.goddess.bean.http.DynamicReplymsg;
import me.quanerex.goddess.dynamic.DynamicBaseActivty;
import me.quanerex.goddess.dynamic.DynamicClick;
import me.quanerex.goddess.dynamic.DynamicDetailActivity;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.hall.HallActivity;
import me.quanerex.goddess.picture.BrowserPictureActivity;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.TextViewURLSpan;

public class DynamicView extends LinearLayout {

	private EmojiconTextView goUrl;
	private TextView itemTimeline;
	private TextView loadmoreinfo;
	private EmojiconTextView itemSignContent;
	private ImageView itemCriticalImg;
	private TextView itemSaynum;
	private TextView itemWatchnum;
	private TextView showPopuwindow;
	private ImageView watchimg;
	private GridView itemGrid;
	private LinearLayout criticallayout;
	private DynamicListView criticallist;
	private ImageView itemSingleimg;
	private PopupWindow popupWindow;
	private LinearLayout lovelinear;
	private LinearLayout commentlinear;
	private ImageView loveimg;

	private ImageView imgLine;
	private String mainuid;
	/**
	 * Assigned only in setData, not in the constructors, so every method that reads it needs
	 * setData to have run first.
	 */
	private Context context;
	private ReplyAdapter replyadapter;
	/**
	 * The post passed to setData; counts changed later are written back into it.
	 */
	private DynamicReplyData datas;
	/**
	 * Backing list of the reply adapter; the update methods edit this list in place.
	 */
	private ArrayList<DynamicReplymsg> replymsgs;
	private TextView praiseNameTv;
	private ImageView praiseLineImg;

	/**
	 * Upper bound on names listed in the like line while folded; a larger count shows this many
	 * names and then a link with the total.
	 */
	private final int PRAISE_MAX_NUM = 6;
	/**
	 * Sentinel href for the 'N users' link; the span listener treats a click with this value as a
	 * request to unfold, and any other value as a user id.
	 */
	private final String MORE_NAME = "more";
	/**
	 * Post whose like line is currently shown; the unfold click re-renders from it, and
	 * setAttentionState edits it in place.
	 */
	private DynamicReplyData mReplyData = null;

	/**
	 * Receives clicks on the link spans built by getBuilderStr. Example: with a like count of 10
	 * and the line folded, tapping the '10个用户' link redraws it unfolded with every liker; tapping
	 * a name opens that user's page with its uid as 'otheruid'.
	 */
	private TextViewURLSpan.OnClickListener textViewURLSpanListener = new TextViewURLSpan.OnClickListener() {
		@Override
		public void onClick(View view, String clickString) {
			if (clickString.equals(MORE_NAME)) {
				setShowNameData(mReplyData, true);
			} else {
				Intent intent = new Intent(context, DynamicPersonActivity.class);
				intent.putExtra("otheruid", clickString);
				context.startActivity(intent);
			}
		}
	};

	public DynamicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public DynamicView(Context context) {
		this(context, null);
	}

	/**
	 * Refreshes the reply list only if setData or notifyReplyAdapter has already created its
	 * adapter; before that it does nothing.
	 */
	public void notifidatachange() {
		if (replyadapter != null) {
			replyadapter.notifyDataSetChanged();
		}
	}

	private void initView(Context context) {
		// Attaches the item layout directly under this LinearLayout (attach is true), so the
		// returned view is this view itself and the lookups in initView(View) search its children.
		View view = LayoutInflater.from(context).inflate(
				R.layout.smoth_listview_item, this, true);
		initView(view);
	}

	/**
	 * Binds fields to the inflated layout's children; an id missing from the layout leaves its
	 * field null.
	 */
	public void initView(View view) {
		itemTimeline = (TextView) view.findViewById(R.id.itemtime);
		itemSignContent = (EmojiconTextView) view.findViewById(R.id.itemsign);
		itemGrid = (GridView) view.findViewById(R.id.mygrid);
		itemSingleimg = (ImageView) view.findViewById(R.id.singleimg);
		itemSaynum = (TextView) view.findViewById(R.id.saynum);
		itemWatchnum = (TextView) view.findViewById(R.id.observernum);
		itemCriticalImg = (ImageView) view.findViewById(R.id.saybtn);
		criticallist = (DynamicListView) view.findViewById(R.id.critical);
		criticallayout = (LinearLayout) view.findViewById(R.id.criticalayout);
		showPopuwindow = (TextView) view.findViewById(R.id.showcoment);
		loadmoreinfo = (TextView) view.findViewById(R.id.loadmoreinfo);
		imgLine = (ImageView) view.findViewById(R.id.imgline);
		watchimg = (ImageView) view.findViewById(R.id.watchimg);

		praiseNameTv = (TextView) view.findViewById(R.id.praise_name_tv);
		praiseLineImg = (ImageView) view.findViewById(R.id.praise_line_img);

		goUrl = (EmojiconTextView) view.findViewById(R.id.gourl);
	}

	public void setImagLineVisible() {
		if (imgLine != null) {
			imgLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a new 400 by 120 pixel popup below the comment trigger, offset by the dimension
	 * resources, and replaces any earlier popupWindow reference. Needs setData first, because the
	 * heart icon reads the stored post's love state: 1 shows the liked icon, anything else the
	 * plain one.
	 */
	public void showPopwindow(Context cxt) {

		LayoutInflater layoutInflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View temView = layoutInflater.inflate(
				R.layout.popuwindow_dynamic_comment, null);
		popupWindow = new PopupWindow(temView, 400, 120);
		int xoff = (int) cxt.getResources().getDimension(
				R.dimen.comment_distance_x);
		int yoff = (int) cxt.getResources().getDimension(
				R.dimen.comment_distance_y);
		popupWindow.showAsDropDown(showPopuwindow, xoff, yoff);
		loveimg = (ImageView) temView.findViewById(R.id.love);
		lovelinear = (LinearLayout) temView.findViewById(R.id.lovecancel);
		commentlinear = (LinearLayout) temView
				.findViewById(R.id.commendlinear);

		if (datas.getLove_st() == 1) {
			loveimg.setImageResource(R.drawable.my_user_main_morelove);
		} else {
			loveimg.setImageResource(R.drawable.my_user_main_moreada);
		}
		// Focusable plus outside-touchable lets a tap outside close the popup; update applies the
		// flags to the popup that is already showing.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		// A touch that reaches the popup's root view closes it; returning false leaves the event
		// unconsumed.
		temView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setPopDismiss();
				return false;
			}
		});
	}

	public void setOnComment(OnClickListener onClickListener) {
		itemCriticalImg.setOnClickListener(onClickListener);
	}

	/**
	 * 设置EmojiconTextView 显示的最多行数
	 * 
	 */
	public void setMaxLines(int line) {
		// The ellipsis at the end marks text cut off by the line limit.
		itemSignContent.setEllipsize(TextUtils.TruncateAt.END);
		itemSignContent.setMaxLines(line);
	}

	/**
	 * 设置 显示模块的
	 */
	public void setShowName(boolean bShowName, boolean bShowLine) {

		// The divider under the names shows only when both flags are true; hiding the names hides
		// it too.
		if (bShowName) {
			praiseNameTv.setVisibility(View.VISIBLE);
			if (bShowLine)
				praiseLineImg.setVisibility(View.VISIBLE);
			else
				praiseLineImg.setVisibility(View.GONE);
		} else {
			praiseNameTv.setVisibility(View.GONE);
			praiseLineImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the like line as HTML: a leading '.' placeholder, comma-separated name links, then a
	 * suffix. It stores replyData even when that is null, so a later unfold click returns early. A
	 * zero count hides the line; a negative count leaves the views unchanged.
	 */
	public void setShowNameData(DynamicReplyData replyData, boolean bFolder) {
		mReplyData = replyData;
		if (replyData == null)
			return;

		int praiseNum = replyData.getPraise_num();

		ArrayList<DynamicReplyData.DynamicPraiseData> praiseList = replyData.getPraise_user();
		if (praiseList == null)
			return;

		String StrMsg = ".";
		if (praiseNum == 0) {
			praiseNameTv.setVisibility(View.GONE);
			praiseLineImg.setVisibility(View.GONE);
		} else if (praiseNum > 0) {
			int sizeNum = 0;
			String endStr = "";
			// Folded with more than PRAISE_MAX_NUM likes: a count of 10 gives six name links, then
			// '等', a 'more' link reading '10个用户', then '点赞'. This branch reads the first six list
			// entries, so the list must hold at least six. Otherwise every list entry is shown,
			// followed by '点赞'.
			if (praiseNum > PRAISE_MAX_NUM && !bFolder)// 折叠掉
			{
				// 最多显示 PRAISE_MAX_NUM 个用户
				if (praiseNum > PRAISE_MAX_NUM && !bFolder) {
					sizeNum = PRAISE_MAX_NUM;
					endStr += "等";
					endStr += setNameLink(MORE_NAME, praiseNum + "个用户");
					endStr += "点赞";
				}
			} else {
				sizeNum = praiseList.size();
				endStr += "点赞";
			}
			for (int i = 0; i < sizeNum; i++) {
				String linkName = setNameLink(String.valueOf(praiseList.get(i)
						.getUid()), praiseList.get(i).getNickname());
				if (i == 0) {
					StrMsg += linkName;
				} else {
					StrMsg += ",";
					StrMsg += linkName;
				}
			}
			// The whole reply area is forced visible so the names show even without replies; the
			// divider below the names is hidden when the reply count is 0.
			criticallayout.setVisibility(View.VISIBLE);
			praiseNameTv.setVisibility(View.VISIBLE);
			praiseLineImg.setVisibility(View.VISIBLE);
			if (replyData.getReply_num() == 0) {
				praiseLineImg.setVisibility(View.GONE);
			}

			StrMsg += endStr;
			// Rendered from HTML first so the anchors become URLSpans at their final text offsets;
			// getBuilderStr then reads those spans back from the TextView.
			praiseNameTv.setText(Html.fromHtml(StrMsg));
			praiseNameTv.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder stylesBuilder = getBuilderStr(StrMsg,
					praiseNameTv);
			// getShowStr draws the like icon over index 0, which holds the '.' placeholder put
			// first in StrMsg.
			praiseNameTv.setText(getShowStr(stylesBuilder));
		}
	}

	/**
	 * Copies the TextView's current text, drops every span, and puts back one TextViewURLSpan per
	 * URLSpan over the same range. Each new span carries the original href (a uid or MORE_NAME)
	 * and reports to textViewURLSpanListener. The text must be a Spannable, as it is after setText
	 * with Html.fromHtml output.
	 */
	private SpannableStringBuilder getBuilderStr(String showSTr, TextView textView) {
		Spannable spannable = (Spannable) textView.getText();
		int end = showSTr.length();
		CharSequence text = textView.getText();
		URLSpan[] urlspan = spannable.getSpans(0, end, URLSpan.class);
		SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();// should clear old spans
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL(),
					context);
			myURLSpan.setListener(textViewURLSpanListener);
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return stylesBuilder;
	}

	/**
	 * 添加 赞的图标
	 * 
	 * @param stylesBuilder
	 * @return
	 */
	private SpannableStringBuilder getShowStr(
			SpannableStringBuilder stylesBuilder) {
		// Bounds are the intrinsic size, so the icon is drawn at its native size on the text
		// baseline.
		Drawable d = context.getResources().getDrawable(R.drawable.yizan);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		stylesBuilder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return stylesBuilder;
	}

	private String setNameLink(String uid, String showName) {
		// Both the href and the shown name are HTML-escaped, so a nickname holding '<' or quote
		// characters is shown as text rather than read as markup; String.valueOf turns a null into
		// the text 'null'.
		return "<a style=\"text-decoration:none;\" href='"
				+ TextUtils.htmlEncode(String.valueOf(uid)) + "'> "
				+ TextUtils.htmlEncode(String.valueOf(showName)) + "</a>";
	}

	/**
	 * Stores the owner uid, post and activity for the other methods, then fills every part of the
	 * item. Each block below sets visibility in both of its branches, so a reused item drops the
	 * previous post's state.
	 */
	public void setData(final String mainid, final DynamicBaseActivty cxt,
			final DynamicReplyData data) {
		mainuid = mainid;
		datas = data;
		context = cxt;
		mReplyData = data;
		final DynamicBaseActivty cxt1 = cxt;
		// A top flag of 1 puts the pinned drawable under the timestamp and may show the link line,
		// which opens HallActivity with the post's go_url.
		if (data.getIs_top() == 1) {
			Drawable drawable = getResources().getDrawable(R.drawable.zhiding);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			itemTimeline.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, drawable);
			if (data.getUrl_text() != null && !"".equals(data.getGo_url())) {
				goUrl.setText(data.getUrl_text());
				goUrl.setVisibility(View.VISIBLE);
				goUrl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(cxt1, HallActivity.class);
						intent.putExtra("url", data.getGo_url());
						cxt1.startActivity(intent);
					}
				});
			} else {
				goUrl.setVisibility(View.GONE);
			}
		} else {
			itemTimeline.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			goUrl.setVisibility(View.GONE);
		}
		// Emoticon tags in the text become images at 0.2 of their size less 5 pixels; the context
		// field must already be set, which the assignment above ensures.
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(data.getArticle_text());

		stringBuilder = getSpannableStringBuilder(stringBuilder, 0.2f);

		itemSignContent.setText(stringBuilder);
		// A long press copies the raw article text, tags included; returning false leaves the long
		// press unconsumed.
		itemSignContent.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				cxt1.copyString(data.getArticle_text());
				return false;
			}
		});
		Tools.setTextPressedBg(itemSignContent, "#000000", "#666666", "#666666");

		itemSaynum.setText(String.valueOf(data.getReply_num()));
		itemWatchnum.setText(String.valueOf(data.getLove_num()));
		// A love state of 0 shows the unliked icon; any other value shows the liked one.
		if (data.getLove_st() == 0) {
			watchimg.setImageResource(R.drawable.my_user_main_zan_cancel);
		} else {
			watchimg.setImageResource(R.drawable.my_user_main_zan_ok);
		}

		if (data.getArticle_imgs() != null
				&& data.getArticle_imgs().size() != 0) {
			if (data.getArticle_imgs().size() == 1) {
				itemGrid.setVisibility(View.GONE);
				itemSingleimg.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = itemSingleimg.getLayoutParams();

				int temph;
				int tempw;
				// Scales the single image so its longer side is 280 and the aspect ratio is kept.
				// Example: 800 wide by 400 high gives 280 by 140; 300 by 600 gives 140 by 280;
				// equal sides give 280 by 280. If both are 0, the float division yields NaN, which
				// casts to 0, so the width is 0 and the height 280.
				int temp = 280;// 设定图片最大值
				int h = data.getArticle_imgs().get(0).getImg_h();
				int w = data.getArticle_imgs().get(0).getImg_w();
				if (w > h) {

					temph = (int) ((float) temp / w * h);
					tempw = temp;
				} else {
					tempw = (int) ((float) temp / h * w);
					temph = temp;
				}
				params.width = tempw;
				params.height = temph;
				itemSingleimg.setLayoutParams(params);
				itemSingleimg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						enterImgBrowser(0);
					}
				});
				// The URL gets the '@!300x300' suffix through Util.getUserFaceImageUrl; the image
				// loads asynchronously with a placeholder drawable and a rounding option of 22.
				String urlString = Util.getUserFaceImageUrl(data
						.getArticle_imgs().get(0).getImg_url(), "@!300x300");
				ImageLoader.getInstance().displayImage(
						urlString,
						itemSingleimg,
						BitmapTools.getRoundImgOpt(R.drawable.photo_list_bg,
								22));
			} else {
				// Two or more images go into the grid; a tap opens the browser at that position.
				itemGrid.setVisibility(View.VISIBLE);
				itemSingleimg.setVisibility(View.GONE);
				ImageAdapter adapter = new ImageAdapter(data.getArticle_imgs(),
						cxt);
				itemGrid.setAdapter(adapter);
				Tools.setGridViewHeightBasedOnChildren(itemGrid, cxt);
				itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						enterImgBrowser(position);
					}

				});
			}
		} else {
			itemSingleimg.setVisibility(View.GONE);
			itemGrid.setVisibility(View.GONE);
		}

		// The load-more row can show only inside DynamicDetailActivity, and only when has_more is
		// non-zero.
		if (cxt instanceof DynamicDetailActivity) {
			if (data.getHas_more() == 0) {
				loadmoreinfo.setVisibility(View.GONE);
			} else {
				loadmoreinfo.setVisibility(View.VISIBLE);
			}
		} else {
			loadmoreinfo.setVisibility(View.GONE);
		}

		// Without replies, the detail page keeps the area open only to show likes, and the list
		// page hides it. With replies, an adapter in mode 1 (detail) or 0 (elsewhere) is built
		// over the post's own reply list, which replymsgs now shares.
		if (data.getReply_msgs() == null || data.getReply_msgs().size() == 0) {
			if (cxt instanceof DynamicDetailActivity) {
				if (data.getPraise_num() == 0) {
					criticallayout.setVisibility(View.GONE);
					praiseLineImg.setVisibility(View.VISIBLE);
				} else {
					criticallayout.setVisibility(View.VISIBLE);
					praiseLineImg.setVisibility(View.GONE);
				}
			} else {
				criticallayout.setVisibility(View.GONE);
				praiseLineImg.setVisibility(View.GONE);
			}
		} else {
			criticallayout.setVisibility(View.VISIBLE);
			replymsgs = data.getReply_msgs();
			if (cxt instanceof DynamicDetailActivity) {
				replyadapter = new ReplyAdapter(this,
						String.valueOf(data.getArticle_id()), cxt, replymsgs, 1);
			} else {
				replyadapter = new ReplyAdapter(this,
						String.valueOf(data.getArticle_id()), cxt, replymsgs, 0);
			}
			criticallist.setAdapter(replyadapter);
			criticallist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			// Recomputed after the adapter is attached so the list height matches the new rows.
			Tools.setListViewHeightBasedOnChildren(criticallist);
		}
	}

	/**
	 * 用于更新时间部分的数据
	 * 
	 * @param time1
	 *            时间短的部分
	 * @param time2
	 *            时间长的部分
	 */
	public void setItemTime(String time1, String time2) {
		// Hides the divider and clears the text only when the combined string is empty, that is,
		// when both parts are empty.
		String timeStr = time1 + time2;
		if (timeStr == null || "".equals(timeStr)) {
			imgLine.setVisibility(View.GONE);
			itemTimeline.setText("");
		} else {
			itemTimeline.setVisibility(View.VISIBLE);
			itemTimeline.setText(setSpannable(time1, time2));
			setImagLineVisible();
		}
	}

	/**
	 * 设置点击加载更多的点击事件
	 * 
	 * @param onClickListener
	 */
	public void setLoadMoreOnclicklister(OnClickListener onClickListener) {
		// Registering the listener also forces the row visible, overriding the choice setData
		// made.
		loadmoreinfo.setVisibility(View.VISIBLE);
		loadmoreinfo.setOnClickListener(onClickListener);
	}

	public void setLoadMoreGone() {
		if (loadmoreinfo != null) {
			loadmoreinfo.setVisibility(View.GONE);
		}

	}

	/**
	 * Passes every image URL of the stored post and the tapped index to the picture browser, so
	 * swiping there covers all images. Example: tapping the third grid cell sends position 2 with
	 * the full URL array.
	 */
	public void enterImgBrowser(int position) {
		String[] urls = new String[datas.getArticle_imgs().size()];
		for (int i = 0; i < datas.getArticle_imgs().size(); i++) {
			urls[i] = datas.getArticle_imgs().get(i).getImg_url();
		}
		Intent intent = new Intent();
		intent.setClass(context, BrowserPictureActivity.class);
		intent.putExtra("extra_pos", position);

		intent.putExtra("extra_urls", urls);
		intent.putExtra("extra_from", false);
		context.startActivity(intent);
	}

	/**
	 * 判断点击回复克隆栏后如何处理,在主帖下就更新主帖评论区，在主帖自己添加评论
	 * 
	 * @param msg
	 * @param baseActivity
	 */
	public void notifyReplyAdapter(final DynamicReplymsg msg,
			final DynamicBaseActivty baseActivity) {
		// With no adapter yet (setData saw no replies), one is built over the activity's
		// tempReplymsg list, and its row click starts a reply to msg under this post. Otherwise,
		// on DynamicPersonActivity the oldest shown reply is removed and msg appended, which keeps
		// the preview length; that path needs a non-empty list. On other activities the field is
		// pointed at tempReplymsg's list before the refresh.
		if (replyadapter == null) {
			criticallayout.setVisibility(View.VISIBLE);
			replymsgs = baseActivity.tempReplymsg.getReply_msgs();
			if (baseActivity instanceof DynamicDetailActivity) {
				replyadapter = new ReplyAdapter(this,
						String.valueOf(datas.getArticle_id()), baseActivity,
						replymsgs, 1);
			} else {
				replyadapter = new ReplyAdapter(this,
						String.valueOf(datas.getArticle_id()), baseActivity,
						replymsgs, 0);
			}
			criticallist.setAdapter(replyadapter);
			criticallist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					baseActivity.setCommentReply(mainuid,
							String.valueOf(datas.getArticle_id()), msg);
				}
			});
			Tools.setListViewHeightBasedOnChildren(criticallist);
		} else {
			if (baseActivity instanceof DynamicPersonActivity) {
				replymsgs.remove(0);
				replymsgs.add(msg);
			} else {
				replymsgs = baseActivity.tempReplymsg.getReply_msgs();
			}
			replyadapter.notifyDataSetChanged();
			Tools.setListViewHeightBasedOnChildren(criticallist);
		}
		// On the detail page the list jumps to its last row.
		if (baseActivity instanceof DynamicDetailActivity) {
			criticallist.setSelection(replyadapter.getCount() - 1);
		}
	}

	/**
	 * 用于更新评论区的数据
	 * 
	 * @param msgs
	 * @param baseActivity
	 */
	public void notifyReplyAdapter(ArrayList<DynamicReplymsg> msgs,
			final BaseActivity baseActivity) {
		// Needs replymsgs and replyadapter from an earlier setData with replies, or from the other
		// overload. Example: msgs [a, b] with existing [c] gives [a, b, c].
		ArrayList<DynamicReplymsg> temp = new ArrayList<DynamicReplymsg>();
		for (int i = 0; i < msgs.size(); i++) {
			temp.add(msgs.get(i));
		}
		for (int i = 0; i < replymsgs.size(); i++) {
			temp.add(replymsgs.get(i));
		}
		// The old list is emptied and refilled with the merged copy, so the adapter built with
		// that list sees the merged replies. New messages go before the existing ones.
		replymsgs.clear();
		replymsgs.addAll(temp);
		replyadapter.notifyDataSetChanged();
		Tools.setListViewHeightBasedOnChildren(criticallist);

	}

	/**
	 * 点击爱心后需要改变的状态
	 * 
	 * @param num
	 */
	public void setAttentionState(int num, DynamicBaseActivty activty) {
		// Closes the popup, adds num to the love count (5 plus 1 gives 6), and shows the liked
		// icon whatever the sign of num.
		setPopDismiss();
		int i = datas.getLove_num() + num;
		datas.setLove_num(i);
		itemWatchnum.setText(String.valueOf(i));
		watchimg.setImageResource(R.drawable.my_user_main_zan_ok);

		// 添加自己赞名字
		if (activty instanceof DynamicDetailActivity) {
			// On the detail page the like count rises by one and the current user is put first in
			// the likers list before the line is redrawn folded. The count is raised before the
			// null check, so with no likers list it changes without a redraw.
			mReplyData.setPraise_num(mReplyData.getPraise_num() + 1);

			DynamicReplyData.DynamicPraiseData selfObj = new DynamicReplyData.DynamicPraiseData();
			selfObj.setNickname(GoddessPlanApplication.getApplication()
					.getUserInformation().getNickname());
			selfObj.setUid(GoddessPlanApplication.getApplication()
					.getUserInformation().getUid() + "");
			if (mReplyData.getPraise_user() == null)
				return;
			mReplyData.getPraise_user().add(0, selfObj);
			setShowNameData(mReplyData, false);
		}
	}

	/**
	 * 改变评论数的值
	 * 
	 * @param num
	 */
	public void setCommentNum(int num) {
		// Adds num to the reply count and writes it back; for example, 5 with num -1 shows 4.
		int i = datas.getReply_num() + num;
		itemSaynum.setText(String.valueOf(i));
		datas.setReply_num(i);
	}

	/**
	 * 设置弹窗中爱心按钮的点击事件
	 * 
	 * @param onClickListener
	 */
	public void setAttentionClick(OnClickListener onClickListener) {
		// lovelinear exists only after showPopwindow, so call this afterwards; each new popup
		// needs the listener set again.
		lovelinear.setOnClickListener(onClickListener);
	}

	public void setCritialonClick(OnClickListener onClickListener) {
		// Same rule as setAttentionClick: commentlinear comes from the latest popup built by
		// showPopwindow.
		commentlinear.setOnClickListener(onClickListener);
	}

	/**
	 * 设置TextView中的字体大小
	 * 
	 * @param date
	 * @param month
	 * @return
	 */
	private SpannableString setSpannable(String date, String month) {
		SpannableString wordtoSpan;
		// The date part gets the full dimension size and the month part half of it; a size of 40
		// gives 40 and 20 pixels. With an empty or null month, only the date is sized.
		int size = (int) getResources().getDimension(R.dimen.dynamic_text_size);
		String temp;
		if (month == null || "".equals(month)) {
			temp = date;
			wordtoSpan = new SpannableString(temp);
			wordtoSpan.setSpan(new AbsoluteSizeSpan(size), 0, temp.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			temp = date + month;
			wordtoSpan = new SpannableString(temp);
			wordtoSpan.setSpan(new AbsoluteSizeSpan(size), 0, date.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new AbsoluteSizeSpan(size / 2), date.length(),
					temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return wordtoSpan;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle;

		// Back closes an open popup and is reported as handled; any other key, or back with no
		// popup, goes to the default handling.
		if (popupWindow != null && popupWindow.isShowing()
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			setPopDismiss();
			isHandle = true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	public void setPopDismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			// Nulling the reference makes later calls and the back-key check no-ops until a new
			// popup is built.
			popupWindow.setFocusable(false);
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 获取SpanString，把 [表情] 标记替换为表情图片
	 * 
	 * @param stringBuild
	 * @param ratio
	 * @return
	 */
	public SpannableStringBuilder getSpannableStringBuilder(
			SpannableStringBuilder stringBuild, double ratio) {
		// Scans the plain text for '[' up to the next ']' and covers each tag that matches an
		// emoticon name with an image span, leaving the characters in place. Spans are set on the
		// passed builder, which is also returned. Unknown tags stay as text; a '[' with no later
		// ']' ends the scan.
		String string = stringBuild.toString();
		int nStart = 0;

		String tagBegin = "[";
		String tagEnd = "]";

		while (true) {
			int pos = string.indexOf(tagBegin, nStart);
			if (pos < 0) {
				break;
			}
			int posEnd = string.indexOf(tagEnd, pos + 1);
			if (posEnd < 0) {
				break;
			}
			// The tag includes both brackets; for example, '[ab]' starting at index 3 spans
			// indices 3 to 6.
			String seq = string.substring(pos, tagEnd.length() + posEnd);
			Drawable d = GetEmotion(seq);
			if (null != d) {
				// Each side is the intrinsic size less 5, times ratio; for example, 40 pixels with
				// ratio 0.2 gives 7 pixels.
				d.setBounds(
						0,
						0,
						(int) ((d.getIntrinsicWidth() - 5) * ratio),
						(int) ((d.getIntrinsicHeight() - 5) * ratio));
				ImageSpan span = new ImageSpan(d,
						ImageSpan.ALIGN_BOTTOM);
				stringBuild.setSpan(span, pos, tagEnd.length() + posEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Resuming at the ']' means a '[' nested before it, as in '[a[b]', is never tried as a
			// tag start.
			nStart = posEnd;
		}
		return stringBuild;
	}

	/**
	 * Looks the tag up in the chat_face_index string array; a match at index i loads the drawable
	 * named 'face' plus i+1, so the first entry maps to face1. Returns null when nothing matches.
	 * The array is read anew on each call.
	 */
	private Drawable GetEmotion(String face) {
		Drawable drawable = null;

		ArrayAdapter<CharSequence> adapter_common = ArrayAdapter
				.createFromResource(context, R.array.chat_face_index,
						android.R.layout.simple_spinner_item);
		for (int i = 0; i < adapter_common.getCount(); i++) {
			CharSequence strIndex = adapter_common.getItem(i);
			String str = strIndex.toString();
			if (face.equals(str)) {
				drawable = context.getResources().getDrawable(
						context.getResources().getIdentifier(
								"face" + (i + 1), "drawable",
								context.getPackageName()));
				break;
			}
		}
		return drawable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Logs each touch action code and keeps the default handling.
		Log.i("dev_log", event.getAction() + "");
		return super.onTouchEvent(event);
	}

	public void setClickListenerForChild(DynamicClick listener) {
		// Sets the click listener on the text, and is skipped when that view was not found in the
		// layout.
		if (itemSignContent != null)
			itemSignContent.setOnClickListener(listener);

	}
}
