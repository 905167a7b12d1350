/*
 * Turns a list of MsgBean chat messages into list rows, choosing one of fifteen row layouts for
 * each message from its speaker type, message type, sender and link. getView works in stages: it
 * picks the row type, inflates a layout or reuses one whose view holder is cached in the view tag,
 * and works out avatar, nickname, time and emoticon-rendered text. It then binds the fields for
 * that row type and attaches click handlers. The handlers read a JSON remark string and a goto
 * type to decide which activity to launch. The fields msgBean, timeStr and bTimeHide are
 * overwritten for each row and read by the helper methods, so those helpers only give correct
 * results while called inside getView after these fields are set. The constructor loads the table
 * that maps emoticon tags to images once, from the face path saved in preferences.
 */
package me.quanerex.goddess.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.http.ExpressionResponse;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.chat.ChatTagParams;
import me.quanerex.goddess.chat.PublicErrorActivity;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.dynamic.DynamicDetailActivity;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.gift.ReceiveGiftActivity;
import me.quanerex.goddess.gift.SendGiftActivity;
import me.quanerex.goddess.hall.HallActivity;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.redbag.OpenRedbagActivity;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose row types come from getItemViewType and must stay in step with getViewTypeCount
 * and with both switch blocks in getView.
 */
public class ChatMsgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Backing list, held by the reference the caller passes in, so remove_index and clear change
	 * the caller's list directly; the caller is responsible for notifying the list view
	 * afterwards.
	 */
	private ArrayList<MsgBean> msgBeans;
	/**
	 * Message bound by the current getView call; showVipImg and setCopyTags read it rather than
	 * taking a parameter, so it must be assigned before either is called.
	 */
	private MsgBean msgBean;
	/**
	 * Tap handler for picture and voice rows; it receives a ChatTagParams through the tapped
	 * view's tag.
	 */
	private View.OnClickListener listener = null;
	/**
	 * Tap handler attached to the failed-send icon; that icon's tag is the MsgBean to resend.
	 */
	private View.OnClickListener mMsgResendlistener = null;
	private ImageLoader imageLoader = null;
	/**
	 * Rebuilt on every picture row, with different options for the left and right layouts.
	 */
	private DisplayImageOptions imgOptions;
	/**
	 * Pixel multiplier passed in by the caller; it scales picture sizes taken from the remark and
	 * downloaded emoticon images.
	 */
	private float density = 0.0f;
	private Activity mActivity;
	/**
	 * When true, the sender is identified by sendertype (1 meaning the current user); when false,
	 * by comparing uid with the logged-in user's uid.
	 */
	private boolean isPrivate = false;
	/**
	 * Long-press handler for copying message content; setCopyTags attaches it together with three
	 * keyed tags.
	 */
	private View.OnLongClickListener mOnLongListener = null;
	/**
	 * Long-press handler for avatars; the avatar's plain tag holds the row's MsgBean.
	 */
	private View.OnLongClickListener headLongClickListener = null;
	/**
	 * Per-row flags set in getView just before any showTimeOrNot call, so the helper sees the
	 * current row's values.
	 */
	private boolean bTimeHide = false;
	private String timeStr = "";
	/**
	 * Holds the sending animation most recently started; each row that shows the sending state
	 * overwrites it.
	 */
	private AnimationDrawable progressAnim;

	private BigTableInformation mBigTableInformation;

	/**
	 * Parallel lists: the emoticon tag at index i in mCharacterArr maps to the image file at index
	 * i in mFacePathArr.
	 */
	private ArrayList<String> mCharacterArr = new ArrayList<String>();
	private ArrayList<String> mFacePathArr = new ArrayList<String>();
	/**
	 * True when no downloaded face path is stored; GetEmotion then uses bundled drawables instead
	 * of files, and emoticons are scaled by 0.4 instead of density.
	 */
	private boolean bNativeFace = false;
	/**
	 * Shared display options for rows of types 8 and 9, which show the same placeholder for empty,
	 * loading and failed images.
	 */
	private DisplayImageOptions leaveGroupOptions;

	/**
	 * Placeholder used in every avatar load when the head URL is empty or the load fails.
	 */
	private int default_head_id = R.drawable.moren_man;

	/**
	 * Top-level keys read from a message's remark JSON.
	 */
	private final String REMARK_IMGURL = "ImgURL";
	private final String REMARK_TXT = "Txt";
	private final String REMARK_SUBTXT = "SubTxt";

	/**
	 * Keys read from the goto_info object nested inside the remark JSON.
	 */
	private final String REMARK_GOTO_INFO = "goto_info";
	private final String REMARK_PARTY_ID = "party_id";
	private final String REMARK_GROUP_ID = "group_id";

	/**
	 * Gift keys inside goto_info; values are parsed with Integer.parseInt before they are put into
	 * intents.
	 */
	private final String REMARK_GIFT_RECORD_ID = "id";
	private final String REMARK_GIFT_ID = "gift_id";

	public static int TIME_GAP = 60;

	/**
	 * Side markers passed into ChatTagParams.setLeftOrRight so the voice tap handler knows which
	 * row layout it is animating.
	 */
	public static int LEFT_SIDE = 0;
	public static int RIGHT_SIDE = 1;

	/**
	 * Stores the collaborators by reference, then builds the emoticon lookup tables and the
	 * options for the leave-group image. The activity is used for inflation, preferences,
	 * resources and every launch.
	 */
	public ChatMsgAdapter(Activity cxt, ArrayList<MsgBean> msgBeans, View.OnClickListener listener,
			View.OnClickListener msgResendlistener, boolean isPri, float den,
			BigTableInformation mBigTableInformation, View.OnLongClickListener onLongClickListener, View.OnLongClickListener onLongHeadClickListener) {
		super();
		mActivity = cxt;
		inflater = LayoutInflater.from(mActivity);

		this.msgBeans = msgBeans;
		this.listener = listener;
		this.mMsgResendlistener = msgResendlistener;
		isPrivate = isPri;
		density = den;
		this.mBigTableInformation = mBigTableInformation;
		mOnLongListener = onLongClickListener;
		headLongClickListener = onLongHeadClickListener;

		// The preferences singleton is initialised with the activity before its face path is read.
		UtilPreferences urPreferences = UtilPreferences.getInstance();
		urPreferences.init(mActivity);
		String download_faceStr = urPreferences.getFacePath();
		// A null or empty path selects the bundled emoticons; otherwise the JSON file at that path
		// supplies tag and file-name pairs.
		if (download_faceStr != null && !"".equals(download_faceStr)) {
			bNativeFace = false;
			ArrayList<ExpressionResponse.Emojs> faceArr = Tools
					.getJSonFile(download_faceStr);
			// If the file yields null, both lists stay empty, so no emoticon tag matches and
			// bracketed tags stay as plain text.
			if (faceArr != null) {
				for (int i = 0; i < faceArr.size(); i++) {
					// Titles and names are appended in the same loop so the two lists keep
					// matching indices.
					mCharacterArr.add(faceArr.get(i).getImage_title());
					mFacePathArr.add(faceArr.get(i).getImage_name());
				}
			}
		} else {
			bNativeFace = true;
		}

		// These options show the same drawable for an empty URI, so rows 8 and 9 still show an
		// image when the remark has no ImgURL and the URL falls back to "".
		leaveGroupOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.chat_leave_loding)
				.showImageOnLoading(R.drawable.chat_leave_loding)
				.showImageOnFail(R.drawable.chat_leave_loding).cacheInMemory()
				.cacheOnDisc().build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Removes by index and shifts later positions down by one; no change notification is sent
	 * here.
	 */
	public void remove_index(int pos) {
		msgBeans.remove(pos);
	}

	public void clear() {
		msgBeans.clear();
	}

	/**
	 * Maps a message to a row type from 0 to 14; every value returned must be below
	 * getViewTypeCount, and getView's two switches must handle it. Example: speaker type 1 with
	 * message type 3 gives 4, the right-side picture layout.
	 */
	public int getItemViewType(int position) {
		// Starts at 0, so an unknown message type for speaker types 2 and 1 falls back to the left
		// text layout.
		int mType = 0;
		// Speaker type 2 uses left-side layouts: message types 0, 1 or 3, and 2 map to text (0),
		// picture (1) and voice (2); type 3 shares the picture layout.
		if (msgBeans.get(position).getSpeakerType() == 2) {
			switch (msgBeans.get(position).getMsgType()) {
			case 0:
				mType = 0;
				break;
			case 1:
				mType = 1;
				break;
			case 2:
				mType = 2;
				break;
			case 3:
				mType = 1;
				break;
			default:
				break;
			}
		} else if (msgBeans.get(position).getSpeakerType() == 1) {
			switch (msgBeans.get(position).getMsgType()) {
			case 0:
				mType = 3;
				break;
			case 1:
				mType = 4;
				break;
			case 2:
				mType = 5;
				break;
			case 3:
				mType = 4;
				break;
			default:
				break;
			}
		} else if (msgBeans.get(position).getSpeakerType() == 0) {
			int selfUid = msgBeans.get(position).getUid();
			int style = msgBeans.get(position).getMsgType();
			mType = 6;
			switch (style) {
			case 3:
				// Without a logged-in user there is no uid to compare, so the row falls back to
				// type 10, the single-text layout; this also keeps getUid from being called on
				// null.
				if (GoddessPlanApplication.getApplication().getUserInformation() == null) {
					mType = 10;
					break;
				}
				if (selfUid == GoddessPlanApplication.getApplication()
						.getUserInformation().getUid()) {
					mType = 7;
				} else {
					mType = 6;
				}
				break;
			case 6:
				if (GoddessPlanApplication.getApplication().getUserInformation() == null) {
					mType = 10;
					break;
				}
				if (selfUid == GoddessPlanApplication.getApplication()
						.getUserInformation().getUid()) {
					mType = 9;
				} else {
					mType = 8;
				}
				break;
			case 7:
				mType = 10;
				break;
			case 8:
				// Message type 8 picks type 11 when a link is present and type 12 when the link is
				// null or empty.
				String linkStr = msgBeans.get(position).getLink();
				if (linkStr != null && !"".equals(linkStr)) {
					mType = 11;
				} else {
					mType = 12;
				}
				break;
			case 9:
				if (GoddessPlanApplication.getApplication().getUserInformation() == null) {
					mType = 10;
					break;
				}
				// Gift rows go to the right layout (14) when the uid is the user's or sendertype
				// is 1, and to the left layout (13) otherwise.
				if (selfUid == GoddessPlanApplication.getApplication().getUserInformation().getUid()
						|| msgBeans.get(position).getSendertype() == 1) {
					mType = 14;
				} else {
					mType = 13;
				}

				break;
			default:
				break;
			}
		} else {
			// Any other speaker type is shown with the left text layout.
			mType = 0;
		}
		return mType;
	}

	/**
	 * Must stay greater than the largest type returned by getItemViewType (14); adding a type
	 * means raising this count.
	 */
	public int getViewTypeCount() {
		return 15;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, but getItem and getView still index the list without a null
		// check.
		return msgBeans != null ? msgBeans.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return msgBeans.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Returns the position itself, so ids change when earlier messages are removed.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		// One holder variable per row type; after the inflate or reuse switch, only the one
		// matching type is non-null, and the binding switch reads only that one.
		Holder holderLeftCommon = null;
		Holder holderLeftPic_Gif = null;
		Holder holderLeftVoice = null;

		Holder holderRightCommon = null;
		Holder holderRightPic_Gif = null;
		Holder holderRightVoice = null;

		Holder holderLeftJoinGroup = null;
		Holder holderRightJoinGroup = null;

		Holder holderLeftLeaveGroup = null;
		Holder holderRightLeaveGroup = null;

		Holder holderDisbandGroup = null;

		Holder holderGroupDynamicHasLink = null;
		Holder holderGroupDynamicNoLink = null;

		Holder holderLeftGift = null;
		Holder holderRightGift = null;

		// The type is computed before reuse because the list view hands back only views of the
		// same type, which is what makes the holder cast in the reuse branch match.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			// Each inflate branch looks up that layout's views once and stores them in a Holder
			// saved as the view's tag; fields the layout lacks stay null and are never read for
			// that type.
			case 0:
				convertView = inflater.inflate(R.layout.chat_left_common_item,
						null);
				holderLeftCommon = new Holder();
				holderLeftCommon.headImg = (ImageView) convertView
						.findViewById(R.id.left_common_head_img);
				holderLeftCommon.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.left_common_name_tv);
				holderLeftCommon.emojiMsgBodyTv = (EmojiconTextView) convertView
						.findViewById(R.id.left_common_msg_tv);
				holderLeftCommon.animImg = (ImageView) convertView
						.findViewById(R.id.left_common_loading_img);
				holderLeftCommon.msgDateTv = (TextView) convertView
						.findViewById(R.id.left_common_time_tv);
				holderLeftCommon.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.left_common_v_img);
				holderLeftCommon.starImg = (ImageView) convertView
						.findViewById(R.id.left_common_star_img);
				holderLeftCommon.locationTv = (TextView) convertView
						.findViewById(R.id.left_common_location_tv);
				convertView.setTag(holderLeftCommon);
				break;

			case 1:
				convertView = inflater.inflate(R.layout.chat_left_pic_gif_item,
						null);
				holderLeftPic_Gif = new Holder();
				holderLeftPic_Gif.headImg = (ImageView) convertView
						.findViewById(R.id.left_picture_head_img);
				holderLeftPic_Gif.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.left_picture_name_tv);
				holderLeftPic_Gif.pictureImg = (ImageView) convertView
						.findViewById(R.id.left_picture_photo_img);
				holderLeftPic_Gif.animImg = (ImageView) convertView
						.findViewById(R.id.left_pic_loading_img);
				holderLeftPic_Gif.msgDateTv = (TextView) convertView
						.findViewById(R.id.left_picture_time_tv);
				holderLeftPic_Gif.img_voice_parent_RL = (RelativeLayout) convertView
						.findViewById(R.id.photo_parent_rl);

				holderLeftPic_Gif.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.left_picture_v_img);
				holderLeftPic_Gif.starImg = (ImageView) convertView
						.findViewById(R.id.left_picture_star_img);
				holderLeftPic_Gif.locationTv = (TextView) convertView
						.findViewById(R.id.left_picture_location_tv);

				// Background view for the picture; it is later given the same size as the picture.
				holderLeftPic_Gif.picBg = (ImageView) convertView
						.findViewById(R.id.left_picture_photo_img_bg);
				convertView.setTag(holderLeftPic_Gif);
				break;

			case 2:
				convertView = inflater.inflate(R.layout.chat_left_voice_item,
						null);
				holderLeftVoice = new Holder();
				holderLeftVoice.soundParentRl = (RelativeLayout) convertView
						.findViewById(R.id.left_sound_rl);
				holderLeftVoice.headImg = (ImageView) convertView
						.findViewById(R.id.left_sound_head_img);
				holderLeftVoice.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.left_sound_name_tv);
				holderLeftVoice.soundImg = (ImageView) convertView
						.findViewById(R.id.left_sound_sound_img);
				holderLeftVoice.soundTimeTv = (TextView) convertView
						.findViewById(R.id.left_sound_time_tv);
				// The unread marker for the left voice layout is looked up by the id named
				// left_picture_unread_img.
				holderLeftVoice.unreadImg = (ImageView) convertView
						.findViewById(R.id.left_picture_unread_img);
				holderLeftVoice.animImg = (ImageView) convertView
						.findViewById(R.id.left_sound_loading_img);
				holderLeftVoice.soundWidthTv = (TextView) convertView
						.findViewById(R.id.left_sound_width_tv);
				holderLeftVoice.msgDateTv = (TextView) convertView
						.findViewById(R.id.left_sound_date_tv);

				holderLeftVoice.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.left_sound_v_img);
				holderLeftVoice.starImg = (ImageView) convertView
						.findViewById(R.id.left_sound_star_img);
				holderLeftVoice.locationTv = (TextView) convertView
						.findViewById(R.id.left_sound_location_tv);

				convertView.setTag(holderLeftVoice);
				break;

			case 3:
				convertView = inflater.inflate(R.layout.chat_right_common_item,
						null);
				holderRightCommon = new Holder();
				holderRightCommon.headImg = (ImageView) convertView
						.findViewById(R.id.right_common_head_img);
				holderRightCommon.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.right_common_name_tv);
				holderRightCommon.emojiMsgBodyTv = (EmojiconTextView) convertView
						.findViewById(R.id.right_common_msg_tv);
				holderRightCommon.animImg = (ImageView) convertView
						.findViewById(R.id.right_common_loading_img);
				holderRightCommon.msgDateTv = (TextView) convertView
						.findViewById(R.id.right_common_time_tv);
				holderRightCommon.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.right_common_v_img);
				holderRightCommon.starImg = (ImageView) convertView
						.findViewById(R.id.right_common_star_img);
				// Right-side layouts have no location view, so locationTv is never set for types
				// 3, 4, 5, 7, 9 and 14.
				convertView.setTag(holderRightCommon);
				break;

			case 4:
				convertView = inflater.inflate(
						R.layout.chat_right_pic_gif_item, null);
				holderRightPic_Gif = new Holder();
				holderRightPic_Gif.headImg = (ImageView) convertView
						.findViewById(R.id.right_picture_head_img);
				holderRightPic_Gif.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.right_picture_name_tv);
				holderRightPic_Gif.pictureImg = (ImageView) convertView
						.findViewById(R.id.right_picture_photo_img);
				holderRightPic_Gif.animImg = (ImageView) convertView
						.findViewById(R.id.right_pic_loading_img);
				holderRightPic_Gif.msgDateTv = (TextView) convertView
						.findViewById(R.id.right_picture_time_tv);
				holderRightPic_Gif.img_voice_parent_RL = (RelativeLayout) convertView
						.findViewById(R.id.right_picture_parent_rl);
				holderRightPic_Gif.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.right_picture_v_img);
				holderRightPic_Gif.starImg = (ImageView) convertView
						.findViewById(R.id.right_picture_star_img);
				holderRightPic_Gif.picBg = (ImageView) convertView
						.findViewById(R.id.right_picture_photo_img_bg);
				convertView.setTag(holderRightPic_Gif);
				break;

			case 5:
				convertView = inflater.inflate(R.layout.chat_right_voice_item,
						null);
				holderRightVoice = new Holder();
				holderRightVoice.soundParentRl = (RelativeLayout) convertView
						.findViewById(R.id.right_sound_rl);
				holderRightVoice.headImg = (ImageView) convertView
						.findViewById(R.id.right_sound_head_img);
				holderRightVoice.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.right_sound_name_tv);
				holderRightVoice.soundImg = (ImageView) convertView
						.findViewById(R.id.right_sound_sound_img);
				holderRightVoice.soundTimeTv = (TextView) convertView
						.findViewById(R.id.right_sound_time_tv);
				holderRightVoice.unreadImg = (ImageView) convertView
						.findViewById(R.id.right_picture_unread_img);
				holderRightVoice.animImg = (ImageView) convertView
						.findViewById(R.id.right_voice_loading_img);
				holderRightVoice.soundWidthTv = (TextView) convertView
						.findViewById(R.id.right_sound_width_tv);
				holderRightVoice.msgDateTv = (TextView) convertView
						.findViewById(R.id.right_sound_date_tv);
				holderRightVoice.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.right_sound_v_img);
				holderRightVoice.starImg = (ImageView) convertView
						.findViewById(R.id.right_sound_star_img);
				convertView.setTag(holderRightVoice);
				break;

			case 6:
				convertView = inflater.inflate(
						R.layout.chat_left_join_group_item, null);
				holderLeftJoinGroup = new Holder();
				holderLeftJoinGroup.headImg = (ImageView) convertView
						.findViewById(R.id.left_join_group_head_img);
				// Second image in join, leave, dynamic and gift rows; it displays the remark
				// ImgURL, not the sender avatar.
				holderLeftJoinGroup.headImgJoinGroup = (ImageView) convertView
						.findViewById(R.id.left_join_group_head_2_img);
				holderLeftJoinGroup.hongBaoRl = (RelativeLayout) convertView
						.findViewById(R.id.left_join_group_rl);
				holderLeftJoinGroup.join_hongBaoTv = (TextView) convertView
						.findViewById(R.id.left_join_group_join_tv);
				holderLeftJoinGroup.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.left_join_group_name_tv);
				holderLeftJoinGroup.msgDateTv = (TextView) convertView
						.findViewById(R.id.left_join_group_date_tv);
				holderLeftJoinGroup.msgBodyTv = (TextView) convertView
						.findViewById(R.id.left_join_group_welcome_tv);
				holderLeftJoinGroup.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.left_join_group_v_img);
				holderLeftJoinGroup.join_dynamin_line_LL = (LinearLayout) convertView
						.findViewById(R.id.left_join_group_line_ll);
				holderLeftJoinGroup.unreadImg = (ImageView) convertView
						.findViewById(R.id.left_join_group_point_img);
				holderLeftJoinGroup.locationTv = (TextView) convertView
						.findViewById(R.id.left_join_group_location_tv);

				convertView.setTag(holderLeftJoinGroup);
				break;

			case 7:
				convertView = inflater.inflate(
						R.layout.chat_right_join_group_item, null);
				holderRightJoinGroup = new Holder();
				holderRightJoinGroup.headImg = (ImageView) convertView
						.findViewById(R.id.right_join_group_head_img);
				holderRightJoinGroup.headImgJoinGroup = (ImageView) convertView
						.findViewById(R.id.right_join_group_head_2_img);
				holderRightJoinGroup.hongBaoRl = (RelativeLayout) convertView
						.findViewById(R.id.right_join_group_rl);
				holderRightJoinGroup.join_hongBaoTv = (TextView) convertView
						.findViewById(R.id.right_join_group_join_tv);
				holderRightJoinGroup.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.right_join_group_name_tv);
				holderRightJoinGroup.msgDateTv = (TextView) convertView
						.findViewById(R.id.right_join_group_date_tv);
				holderRightJoinGroup.msgBodyTv = (TextView) convertView
						.findViewById(R.id.right_join_group_welcome_tv);
				holderRightJoinGroup.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.right_join_group_v_img);
				holderRightJoinGroup.join_dynamin_line_LL = (LinearLayout) convertView
						.findViewById(R.id.right_join_group_line_ll);
				convertView.setTag(holderRightJoinGroup);
				break;

			case 8:
				convertView = inflater.inflate(
						R.layout.chat_left_get_hongbao_item, null);
				holderLeftLeaveGroup = new Holder();
				holderLeftLeaveGroup.headImg = (ImageView) convertView
						.findViewById(R.id.left_leave_group_head_img);
				holderLeftLeaveGroup.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.left_leave_group_name_tv);
				holderLeftLeaveGroup.msgDateTv = (TextView) convertView
						.findViewById(R.id.left_leave_group_date_tv);
				holderLeftLeaveGroup.headImgJoinGroup = (ImageView) convertView
						.findViewById(R.id.left_leave_group_head_2_img);
				holderLeftLeaveGroup.msgBodyTv = (TextView) convertView
						.findViewById(R.id.left_leave_group_tv);
				holderLeftLeaveGroup.hongBaoRl = (RelativeLayout) convertView
						.findViewById(R.id.left_leave_group_rl);
				holderLeftLeaveGroup.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.left_leave_group_v_img);
				holderLeftLeaveGroup.locationTv = (TextView) convertView
						.findViewById(R.id.left_leave_group_location_tv);
				convertView.setTag(holderLeftLeaveGroup);
				break;

			case 9:
				convertView = inflater.inflate(
						R.layout.chat_right_get_hongbao_item, null);
				holderRightLeaveGroup = new Holder();
				holderRightLeaveGroup.headImg = (ImageView) convertView
						.findViewById(R.id.right_leave_group_head_img);
				holderRightLeaveGroup.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.right_leave_group_name_tv);
				holderRightLeaveGroup.msgDateTv = (TextView) convertView
						.findViewById(R.id.right_leave_group_date_tv);
				holderRightLeaveGroup.headImgJoinGroup = (ImageView) convertView
						.findViewById(R.id.right_leave_group_head_2_img);
				holderRightLeaveGroup.msgBodyTv = (TextView) convertView
						.findViewById(R.id.right_leave_group_tv);
				holderRightLeaveGroup.hongBaoRl = (RelativeLayout) convertView
						.findViewById(R.id.right_leave_group_rl);
				holderRightLeaveGroup.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.right_leave_group_v_img);
				convertView.setTag(holderRightLeaveGroup);
				break;

			// Type 10 stores only one text view; its msgDateTv holds the whole notice text, not a
			// date.
			case 10:
				convertView = inflater.inflate(
						R.layout.chat_disband_group_item, null);
				holderDisbandGroup = new Holder();
				holderDisbandGroup.msgDateTv = (TextView) convertView
						.findViewById(R.id.chat_disband_tv);
				convertView.setTag(holderDisbandGroup);
				break;

			case 11:
				convertView = inflater.inflate(
						R.layout.chat_group_dynamic_has_link, null);
				holderGroupDynamicHasLink = new Holder();

				holderGroupDynamicHasLink.msgDateTv = (TextView) convertView
						.findViewById(R.id.group_dynamic_date_tv);
				holderGroupDynamicHasLink.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.group_dynamic_name_tv);
				holderGroupDynamicHasLink.headImg = (ImageView) convertView
						.findViewById(R.id.group_dynamic_head_img);
				holderGroupDynamicHasLink.hongBaoRl = (RelativeLayout) convertView
						.findViewById(R.id.group_dynamic_rl);
				holderGroupDynamicHasLink.join_dynamin_line_LL = (LinearLayout) convertView
						.findViewById(R.id.group_dynamic_line_ll);
				holderGroupDynamicHasLink.join_hongBaoTv = (TextView) convertView
						.findViewById(R.id.group_dynamic_top_tv);
				holderGroupDynamicHasLink.msgBodyTv = (TextView) convertView
						.findViewById(R.id.group_dynamic_tip_tv);

				holderGroupDynamicHasLink.unreadImg = (ImageView) convertView
						.findViewById(R.id.chat_group_dynamic_point_img);
				holderGroupDynamicHasLink.headImgJoinGroup = (ImageView) convertView
						.findViewById(R.id.group_dynamic_top_head_img);
				// Looked up for type 11 but not bound in this adapter.
				holderGroupDynamicHasLink.groupDynamicTip2_img = (ImageView) convertView
						.findViewById(R.id.group_dynamic_tip2_img);
				holderGroupDynamicHasLink.locationTv = (TextView) convertView
						.findViewById(R.id.group_dynamic_location_tv);
				convertView.setTag(holderGroupDynamicHasLink);
				break;

			case 12:
				convertView = inflater.inflate(
						R.layout.chat_group_dynamic_no_link, null);
				holderGroupDynamicNoLink = new Holder();
				holderGroupDynamicNoLink.headImg = (ImageView) convertView
						.findViewById(R.id.dynamic_no_link_head_img);
				holderGroupDynamicNoLink.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.dynamic_no_link_name_tv);
				holderGroupDynamicNoLink.msgBodyTv = (TextView) convertView
						.findViewById(R.id.dynamic_no_link_msg_tv);
				holderGroupDynamicNoLink.animImg = (ImageView) convertView
						.findViewById(R.id.dynamic_no_link_loading_img);
				holderGroupDynamicNoLink.msgDateTv = (TextView) convertView
						.findViewById(R.id.dynamic_no_link_time_tv);
				holderGroupDynamicNoLink.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.dynamic_no_link_v_img);
				holderGroupDynamicNoLink.locationTv = (TextView) convertView
						.findViewById(R.id.dynamic_no_link_location_tv);
				convertView.setTag(holderGroupDynamicNoLink);
				break;

			case 13:
				convertView = inflater.inflate(
						R.layout.chat_left_gift_item, null);
				holderLeftGift = new Holder();

				holderLeftGift.headImg = (ImageView) convertView
						.findViewById(R.id.left_gift_head_img);
				holderLeftGift.headImgJoinGroup = (ImageView) convertView
						.findViewById(R.id.left_gift_head_2_img);
				holderLeftGift.hongBaoRl = (RelativeLayout) convertView
						.findViewById(R.id.left_gift_rl);
				holderLeftGift.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.left_gift_name_tv);
				holderLeftGift.msgDateTv = (TextView) convertView
						.findViewById(R.id.left_gift_date_tv);
				holderLeftGift.msgBodyTv = (TextView) convertView
						.findViewById(R.id.left_gift_welcome_tv);
				holderLeftGift.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.left_gift_v_img);
				holderLeftGift.unreadImg = (ImageView) convertView
						.findViewById(R.id.left_gift_point_img);
				holderLeftGift.locationTv = (TextView) convertView
						.findViewById(R.id.left_gift_location_tv);

				convertView.setTag(holderLeftGift);
				break;
			case 14:
				convertView = inflater.inflate(
						R.layout.chat_right_gift_item, null);
				holderRightGift = new Holder();

				holderRightGift.headImg = (ImageView) convertView
						.findViewById(R.id.right_gift_head_img);
				holderRightGift.headImgJoinGroup = (ImageView) convertView
						.findViewById(R.id.right_gift_head_2_img);
				holderRightGift.hongBaoRl = (RelativeLayout) convertView
						.findViewById(R.id.right_gift_rl);
				holderRightGift.userNameTv = (EmojiconTextView) convertView
						.findViewById(R.id.right_gift_name_tv);
				holderRightGift.msgDateTv = (TextView) convertView
						.findViewById(R.id.right_gift_date_tv);
				holderRightGift.msgBodyTv = (TextView) convertView
						.findViewById(R.id.right_gift_welcome_tv);
				holderRightGift.vipFlagImg = (ImageView) convertView
						.findViewById(R.id.right_gift_v_img);

				convertView.setTag(holderRightGift);
				break;

			// A type outside 0 to 14 would leave convertView null here when no view was passed in.
			default:
				break;
			}
		} else {
			// Reuse path: the holder saved at inflation is read back from the recycled view's tag.
			switch (type) {
			case 0:
				holderLeftCommon = (Holder) convertView.getTag();
				break;

			case 1:
				holderLeftPic_Gif = (Holder) convertView.getTag();
				break;

			case 2:
				holderLeftVoice = (Holder) convertView.getTag();
				break;

			case 3:
				holderRightCommon = (Holder) convertView.getTag();
				break;

			case 4:
				holderRightPic_Gif = (Holder) convertView.getTag();
				break;

			case 5:
				holderRightVoice = (Holder) convertView.getTag();
				break;

			case 6:
				holderLeftJoinGroup = (Holder) convertView.getTag();
				break;

			case 7:
				holderRightJoinGroup = (Holder) convertView.getTag();
				break;

			case 8:
				holderLeftLeaveGroup = (Holder) convertView.getTag();
				break;

			case 9:
				holderRightLeaveGroup = (Holder) convertView.getTag();
				break;

			case 10:
				holderDisbandGroup = (Holder) convertView.getTag();
				break;

			case 11:
				holderGroupDynamicHasLink = (Holder) convertView.getTag();
				break;

			case 12:
				holderGroupDynamicNoLink = (Holder) convertView.getTag();
				break;

			case 13:
				holderLeftGift = (Holder) convertView.getTag();
				break;
			case 14:
				holderRightGift = (Holder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// Binding needs the logged-in user's data, so without it the inflated or reused view is
		// returned unbound.
		if (GoddessPlanApplication.getApplication().getUserInformation() == null) {
			return convertView;
		}

		// Guards against a position beyond the list if it shrank before the list view asked for
		// this row.
		if (position < msgBeans.size()) {
			// Sets the shared field read by showVipImg and setCopyTags for the rest of this call.
			msgBean = msgBeans.get(position);
		} else {
			return convertView;
		}
		// Read once here and captured by the type 10 click handler; hongBaoOnClick reads the goto
		// type again at click time instead.
		final int gotoType = msgBean.getGoto_type();
		int senderRole = msgBean.getSender_role();
		boolean bVoiceRead = msgBean.isReadVoice();
		// A null body becomes "", so the HTML conversion and the setText calls below never get
		// null.
		String msg = msgBean.getMsg();
		if (msg == null) {
			msg = "";
		}
		// Final so the type 10 click listener can read it after getView returns.
		final String remarkStr = msgBean.getRemark();

		int linkTextColor;
		int intValue = type;
		// Types 3, 4, 5, 7 and 9 are right-side layouts and get white link text; all others get
		// blue.
		switch (intValue) {
		case 3:
		case 4:
		case 5:
		case 7:
		case 9:
			linkTextColor = Color.WHITE;
			break;
		default:
			linkTextColor = Color.BLUE;
		}

		// The message is first converted to styled text with links, then scanned for bracketed
		// emoticon tags that are replaced with image spans.
		SpannableStringBuilder stylesBuilderMsg = Tools.convertStrToHtml(msg, mActivity, linkTextColor);

		// Bundled emoticons are scaled to 0.4 of their intrinsic size, downloaded ones by density;
		// with density 2.0 a 48-pixel face becomes 96 pixels, against 19 pixels at 0.4.
		if (bNativeFace) {
			stylesBuilderMsg = getSpannableStringBuilder(stylesBuilderMsg,
					0.4);
		} else {
			stylesBuilderMsg = getSpannableStringBuilder(stylesBuilderMsg,
					density);
		}

		String headUrl = "";
		String nickName = "";
		int uid = msgBean.getUid();
		// In private chats the current user's avatar and nickname are used when sendertype is 1;
		// otherwise the friend's are used if the friend has an avatar URL, else only the bean's
		// nickname with an empty URL, so the default head shows.
		if (isPrivate) {
			int sendType = msgBean.getSendertype();
			if (sendType == 1) {
				headUrl = GoddessPlanApplication.getApplication()
						.getUserInformation().getUserface();
				nickName = GoddessPlanApplication.getApplication()
						.getUserInformation().getNickname();
			} else {
				if (msgBean.getFriend() != null
						&& msgBean.getFriend().getUserface() != null) {
					headUrl = msgBean.getFriend().getUserface();
					nickName = msgBean.getFriend().getNickname();
				} else {
					nickName = msgBean.getNickName();
				}
			}
		} else {
			// In group chats the sender is matched by uid against the logged-in user.
			int selfUid = GoddessPlanApplication.getApplication()
					.getUserInformation().getUid();
			if (uid == selfUid) {
				headUrl = GoddessPlanApplication.getApplication()
						.getUserInformation().getUserface();
				nickName = GoddessPlanApplication.getApplication()
						.getUserInformation().getNickname();
			} else {
				if (msgBean.getFriend() != null
						&& msgBean.getFriend().getUserface() != null) {
					headUrl = msgBean.getFriend().getUserface();
					nickName = msgBean.getFriend().getNickname();
				} else {
					nickName = msgBean.getNickName();
				}
			}
		}

		long timeLong = msgBean.getTimeStamp();
		// A timestamp with more than 10 digits is taken as milliseconds and divided by 1000; a
		// 13-digit value becomes 10 digits, while a 10-digit seconds value is left as it is.
		if (new StringBuilder().append(timeLong).toString().length() > 10) {
			timeLong = timeLong / 1000;
		}
		// getStrTime expects seconds, which the step above ensures.
		timeStr = getStrTime(timeLong);

		// Set before any showTimeOrNot call below, which reads this field together with timeStr.
		bTimeHide = msgBean.isTimeHide();
		String remarkStr_temp = msgBean.getRemark();
		int sendFinish = msgBean.getSend();
		Log.i("sendFinish", new StringBuilder().append(sendFinish).toString());

		String location_str = msgBean.getDistance();
		// A missing or empty distance is shown as a fixed placeholder label.
		if (location_str == null || "".equals(location_str)) {
			location_str = "未知";
		}

		switch (type) {
		// Left text row: circular avatar, name, emoticon text with clickable links, badges, time,
		// send state, then the avatar and copy handlers.
		case 0:
			// Avatar options come from BitmapTools with the default head as placeholder and 160 as
			// the second argument.
			ImageLoader.getInstance().displayImage(headUrl,
					holderLeftCommon.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			holderLeftCommon.userNameTv.setText(nickName);
			holderLeftCommon.emojiMsgBodyTv.setText(stylesBuilderMsg);
			// LinkMovementMethod is needed for the link spans from convertStrToHtml to respond to
			// taps.
			holderLeftCommon.emojiMsgBodyTv.setMovementMethod(LinkMovementMethod
					.getInstance());
			showVipImg(senderRole, holderLeftCommon.vipFlagImg);
			showStarImg(senderRole, holderLeftCommon.starImg);
			showTimeOrNot(holderLeftCommon.msgDateTv);

			// Send state: 1 hides the indicator but keeps its space (INVISIBLE), 0 shows the
			// failure icon that triggers resend on tap, and 2 shows and starts the sending
			// animation.
			switch (sendFinish) {
			case 1:
				if (holderLeftCommon != null && holderLeftCommon.animImg != null)
					holderLeftCommon.animImg.setVisibility(View.INVISIBLE);
				break;
			case 0:
				holderLeftCommon.animImg.setVisibility(View.VISIBLE);
				((ImageView) holderLeftCommon.animImg
						.findViewById(R.id.left_common_loading_img))
						.setBackgroundResource(R.drawable.chatmsg_fail);
				holderLeftCommon.animImg.setTag(msgBean);
				holderLeftCommon.animImg.setOnClickListener(mMsgResendlistener);
				break;
			case 2:
				holderLeftCommon.animImg.setVisibility(View.VISIBLE);
				((ImageView) holderLeftCommon.animImg
						.findViewById(R.id.left_common_loading_img))
						.setBackgroundResource(R.drawable.message_sending_anim);
				// The cast assumes message_sending_anim inflates to an AnimationDrawable; a
				// different drawable type there would throw ClassCastException.
				progressAnim = (AnimationDrawable) ((ImageView) holderLeftCommon.animImg
						.findViewById(R.id.left_common_loading_img))
						.getBackground();
				progressAnim.start();
				break;
			default:
				break;

			}
			// A tap on the avatar opens the sender's profile; a long press reads the bean from the
			// avatar's plain tag.
			headImgOnClick(holderLeftCommon.headImg, msgBean);
			holderLeftCommon.headImg.setTag(msgBean);
			holderLeftCommon.headImg.setOnLongClickListener(headLongClickListener);
			// Keyed tags leave the view's plain tag free; for picture views that plain tag holds
			// the ChatTagParams.
			setCopyTags(holderLeftCommon.emojiMsgBodyTv, position);
			holderLeftCommon.locationTv.setText(location_str);
			break;

		// Left picture row: the picture is sized from remark width and height, loaded as a
		// thumbnail, and tagged with the full path for the tap handler.
		case 1:
			ImageLoader.getInstance().displayImage(headUrl,
					holderLeftPic_Gif.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			holderLeftPic_Gif.userNameTv.setText(nickName);
			String picPath = msgBean.getMsg();

			int width_l = 0;
			int height_l = 0;
			// Remark w and h are cast to Integer, so a value stored as a string or decimal throws
			// ClassCastException. Example: w = 300 at density 2.0 gives 300 × 2.0 × 2 / 3 = 400
			// pixels.
			if (getRemarkStr(remarkStr_temp, "w") != null) {
				width_l = (Integer) getRemarkStr(remarkStr_temp, "w");
				width_l = (int) (width_l * density * 2 / 3);
			}
			// A missing w or h leaves that dimension at 0, giving the picture no visible size.
			if (getRemarkStr(remarkStr_temp, "h") != null) {
				height_l = (int) (((Integer) getRemarkStr(remarkStr_temp, "h")
						* density * 2) / 3);
			}

			String thumbnailPath;
			if (!picPath.contains("file://")) {
				picPath = Util.getImageUrlByHost(picPath);
				thumbnailPath = Util.getThumbnailImageUrl(picPath);
			} else {
				thumbnailPath = picPath + "_thumbnail";
			}

			RelativeLayout.LayoutParams left_pic_size_params = new RelativeLayout.LayoutParams(
					width_l, height_l);

			holderLeftPic_Gif.pictureImg.setLayoutParams(left_pic_size_params);
			// Clears any image left from a recycled row before the asynchronous load starts.
			holderLeftPic_Gif.pictureImg.setImageDrawable(null);

			// Left pictures load with no scaling, rounded corners of radius 10, a loading
			// placeholder and a failure image, cached in memory and on disk.
			imgOptions = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.NONE)
					.showImageOnFail(R.drawable.chat_default)
					.showImageOnLoading(R.drawable.chat_pictrue_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(10)).build();

			imageLoader.displayImage(thumbnailPath,
					holderLeftPic_Gif.pictureImg, imgOptions);
			showVipImg(senderRole, holderLeftPic_Gif.vipFlagImg);
			showStarImg(senderRole, holderLeftPic_Gif.starImg);
			if (bTimeHide) {
				holderLeftPic_Gif.msgDateTv.setVisibility(View.GONE);
			} else {
				holderLeftPic_Gif.msgDateTv.setVisibility(View.VISIBLE);
				holderLeftPic_Gif.msgDateTv.setText(timeStr);
			}
			showTimeOrNot(holderLeftPic_Gif.msgDateTv);

			switch (sendFinish) {
			case 1:
				holderLeftPic_Gif.animImg.setVisibility(View.INVISIBLE);
				break;
			case 0:
				holderLeftPic_Gif.animImg.setVisibility(View.VISIBLE);
				holderLeftPic_Gif.animImg.setBackgroundResource(R.drawable.chatmsg_fail);
				holderLeftPic_Gif.animImg.setTag(msgBean);
				holderLeftPic_Gif.animImg.setOnClickListener(mMsgResendlistener);
				break;
			case 2:
				holderLeftPic_Gif.animImg.setVisibility(View.VISIBLE);
				holderLeftPic_Gif.animImg
						.setBackgroundResource(R.drawable.message_sending_anim);
				progressAnim = (AnimationDrawable) holderLeftPic_Gif.animImg.getBackground();
				progressAnim.start();
				break;

			default:
				break;
			}

			// The tag carries the full picture path, not the thumbnail, plus position and local
			// id; the same object is set on the picture and on its parent layout so taps on either
			// reach the same listener.
			ChatTagParams photoParams = new ChatTagParams();
			photoParams.setMsgType(1);
			photoParams.setPhotoPath(picPath);
			photoParams.setPos(position);
			photoParams.setLocalId(msgBean.getLocalId());

			holderLeftPic_Gif.pictureImg.setTag(photoParams);
			holderLeftPic_Gif.pictureImg.setOnClickListener(listener);
			holderLeftPic_Gif.img_voice_parent_RL.setTag(photoParams);
			holderLeftPic_Gif.img_voice_parent_RL.setOnClickListener(listener);
			headImgOnClick(holderLeftPic_Gif.headImg, msgBean);
			holderLeftPic_Gif.headImg.setTag(msgBean);
			holderLeftPic_Gif.headImg.setOnLongClickListener(headLongClickListener);
			setCopyTags(holderLeftPic_Gif.pictureImg, position);
			// The background is resized to match the picture's computed size.
			holderLeftPic_Gif.picBg.setLayoutParams(left_pic_size_params);
			holderLeftPic_Gif.locationTv.setText(location_str);
			break;

		// Left voice row: duration text and bubble width come from the remark, and the views are
		// handed to the tap listener so it can update this row while audio plays.
		case 2:
			ImageLoader.getInstance().displayImage(headUrl,
					holderLeftVoice.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			holderLeftVoice.userNameTv.setText(nickName);
			showVipImg(senderRole, holderLeftVoice.vipFlagImg);
			showStarImg(senderRole, holderLeftVoice.starImg);
			showTimeOrNot(holderLeftVoice.msgDateTv);

			// Audio_Time defaults to "40s"; a value without "s" gets one appended, so 12 becomes
			// "12s".
			Object obj = getRemarkStr(remarkStr_temp, "Audio_Time");
			String soundTimeStr = "40s";
			if (obj != null && !"".equals(obj)) {
				soundTimeStr = obj.toString();
			}
			if (!soundTimeStr.contains("s")) {
				soundTimeStr += "s";
			}
			holderLeftVoice.soundTimeTv.setText(soundTimeStr);
			// With "12s" the width is 12 × 150 / 30 + 40 = 100; every duration from 32 seconds up
			// reaches the cap of 200.
			int audioWidth_l = getVoiceWidth(soundTimeStr);

			// The width goes onto a spacer view with a fixed height of 20, which stretches the
			// bubble.
			holderLeftVoice.soundWidthTv
					.setLayoutParams(new RelativeLayout.LayoutParams(
							audioWidth_l, 20));

			// The read flag hides the unread marker but keeps its space; unread rows show the
			// voice_unread drawable.
			if (bVoiceRead) {
				holderLeftVoice.unreadImg.setVisibility(View.INVISIBLE);
			} else {
				holderLeftVoice.unreadImg.setVisibility(View.VISIBLE);
				holderLeftVoice.unreadImg
						.setBackgroundResource(R.drawable.voice_unread);
			}

			switch (sendFinish) {
			case 1:
				holderLeftVoice.animImg.setVisibility(View.INVISIBLE);
				break;
			case 0:
				holderLeftVoice.animImg.setVisibility(View.VISIBLE);
				holderLeftVoice.animImg.setBackgroundResource(R.drawable.chatmsg_fail);
				holderLeftVoice.animImg.setTag(msgBean);
				holderLeftVoice.animImg.setOnClickListener(mMsgResendlistener);
				break;
			case 2:
				holderLeftVoice.animImg.setVisibility(View.VISIBLE);
				holderLeftVoice.animImg.setBackgroundResource(R.drawable.message_sending_anim);
				progressAnim = (AnimationDrawable) holderLeftVoice.animImg.getBackground();
				progressAnim.start();
				break;
			default:
				break;
			}

			// The tag hands this row's sound image, time text and unread marker to the tap
			// listener, so it can animate and update the very views on screen.
			ChatTagParams soundParams = new ChatTagParams();
			soundParams.setMsgType(2);
			soundParams.setSoundUriPath(msgBean.getMsg());
			soundParams.setPos(position);
			soundParams.setSoundImg(holderLeftVoice.soundImg);
			soundParams.setSoundTimeTv(holderLeftVoice.soundTimeTv);
			soundParams.setUnreadImg(holderLeftVoice.unreadImg);
			soundParams.setLeftOrRight(LEFT_SIDE);
			soundParams.setLocalId(msgBean.getLocalId());
			holderLeftVoice.soundParentRl.setTag(soundParams);
			holderLeftVoice.soundParentRl.setOnClickListener(listener);

			// Playing state is stored on the bean, so a recycled or rebound row restarts the
			// playing animation instead of losing it.
			if (msgBean.isPlayingVoice()) {
				holderLeftVoice.soundImg
						.setBackgroundResource(R.drawable.left_voice_anim);
				AnimationDrawable playVoiceAnim = (AnimationDrawable) holderLeftVoice.soundImg
						.getBackground();
				playVoiceAnim.start();
			} else {
				holderLeftVoice.soundImg.setBackgroundResource(R.drawable.voice3);
			}
			headImgOnClick(holderLeftVoice.headImg, msgBean);
			holderLeftVoice.headImg.setTag(msgBean);
			holderLeftVoice.headImg.setOnLongClickListener(headLongClickListener);
			setCopyTags(holderLeftVoice.soundParentRl, position);
			holderLeftVoice.locationTv.setText(location_str);
			break;

		// Right text row: same as type 0 but with no location, and the time visibility is set
		// inline instead of through showTimeOrNot.
		case 3:
			ImageLoader.getInstance().displayImage(headUrl,
					holderRightCommon.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			holderRightCommon.userNameTv.setText(nickName);
			holderRightCommon.emojiMsgBodyTv.setText(stylesBuilderMsg);
			holderRightCommon.emojiMsgBodyTv
					.setMovementMethod(LinkMovementMethod.getInstance());
			showVipImg(senderRole, holderRightCommon.vipFlagImg);
			showStarImg(senderRole, holderRightCommon.starImg);

			if (bTimeHide) {
				holderRightCommon.msgDateTv.setVisibility(View.GONE);
			} else {
				holderRightCommon.msgDateTv.setVisibility(View.VISIBLE);
				holderRightCommon.msgDateTv.setText(timeStr);
			}

			switch (sendFinish) {
			case 1:
				holderRightCommon.animImg.setVisibility(View.INVISIBLE);
				break;
			case 0:
				holderRightCommon.animImg.setVisibility(View.VISIBLE);
				((ImageView) holderRightCommon.animImg
						.findViewById(R.id.right_common_loading_img))
						.setBackgroundResource(R.drawable.chatmsg_fail);
				holderRightCommon.animImg.setTag(msgBean);
				holderRightCommon.animImg.setOnClickListener(mMsgResendlistener);
				break;
			case 2:
				holderRightCommon.animImg.setVisibility(View.VISIBLE);
				((ImageView) holderRightCommon.animImg
						.findViewById(R.id.right_common_loading_img))
						.setBackgroundResource(R.drawable.message_sending_anim);
				progressAnim = (AnimationDrawable) ((ImageView) holderRightCommon.animImg
						.findViewById(R.id.right_common_loading_img))
						.getBackground();
				progressAnim.start();
				break;
			default:
				break;
			}
			headImgOnClick(holderRightCommon.headImg, msgBean);
			holderRightCommon.headImg.setTag(msgBean);
			holderRightCommon.headImg.setOnLongClickListener(headLongClickListener);
			setCopyTags(holderRightCommon.emojiMsgBodyTv, position);
			break;

		// Right picture row: same sizing and thumbnail rules as type 1, but with no rounded
		// corners and no loading placeholder.
		case 4:
			ImageLoader.getInstance().displayImage(headUrl,
					holderRightPic_Gif.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			holderRightPic_Gif.userNameTv.setText(nickName);

			String selfPicPath = msgBean.getMsg();

			int width_r = 0;
			int height_r = 0;
			// Uses the same Integer cast and density × 2 / 3 scaling as the left picture.
			if (getRemarkStr(remarkStr_temp, "w") != null) {
				width_r = (Integer) getRemarkStr(remarkStr_temp, "w");
				width_r = (int) (width_r * density * 2 / 3);
			}
			if (getRemarkStr(remarkStr_temp, "h") != null) {
				height_r = (Integer) getRemarkStr(remarkStr_temp, "h");
				height_r = (int) (height_r * density * 2 / 3);
			}

			String thumbnailPath_1;
			if (!selfPicPath.contains("file://")) {
				selfPicPath = Util.getImageUrlByHost(selfPicPath);
				thumbnailPath_1 = Util.getThumbnailImageUrl(selfPicPath);
			} else {
				thumbnailPath_1 = selfPicPath + "_thumbnail";
			}

			RelativeLayout.LayoutParams right_pic_size_params = new RelativeLayout.LayoutParams(
					width_r, height_r);
			holderRightPic_Gif.pictureImg
					.setLayoutParams(right_pic_size_params);
			holderRightPic_Gif.pictureImg.setImageDrawable(null);
			imgOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.chat_default)
					.cacheInMemory(true).cacheOnDisk(true).build();
			imageLoader.displayImage(thumbnailPath_1,
					holderRightPic_Gif.pictureImg, imgOptions);
			showVipImg(senderRole, holderRightPic_Gif.vipFlagImg);
			showStarImg(senderRole, holderRightPic_Gif.starImg);
			showTimeOrNot(holderRightPic_Gif.msgDateTv);

			switch (sendFinish) {
			case 1:
				holderRightPic_Gif.animImg.setVisibility(View.INVISIBLE);
				break;
			case 0:
				holderRightPic_Gif.animImg.setVisibility(View.VISIBLE);
				holderRightPic_Gif.animImg.setBackgroundResource(R.drawable.chatmsg_fail);
				holderRightPic_Gif.animImg.setTag(msgBean);
				holderRightPic_Gif.animImg.setOnClickListener(mMsgResendlistener);
				break;
			case 2:
				holderRightPic_Gif.animImg.setVisibility(View.VISIBLE);
				holderRightPic_Gif.animImg
						.setBackgroundResource(R.drawable.message_sending_anim);
				progressAnim = (AnimationDrawable) holderRightPic_Gif.animImg
						.getBackground();
				progressAnim.start();
				break;
			default:
				break;
			}

			ChatTagParams selfPhotoParams = new ChatTagParams();
			selfPhotoParams.setMsgType(1);
			selfPhotoParams.setPhotoPath(selfPicPath);
			selfPhotoParams.setPos(position);
			selfPhotoParams.setLocalId(msgBean.getLocalId());

			holderRightPic_Gif.pictureImg.setTag(selfPhotoParams);
			holderRightPic_Gif.pictureImg.setOnClickListener(listener);
			holderRightPic_Gif.img_voice_parent_RL.setTag(selfPhotoParams);
			holderRightPic_Gif.img_voice_parent_RL.setOnClickListener(listener);
			headImgOnClick(holderRightPic_Gif.headImg, msgBean);
			holderRightPic_Gif.headImg.setTag(msgBean);
			holderRightPic_Gif.headImg.setOnLongClickListener(headLongClickListener);
			holderRightPic_Gif.picBg.setLayoutParams(right_pic_size_params);
			setCopyTags(holderRightPic_Gif.pictureImg, position);
			break;

		// Right voice row: mirrors type 2 with right-side drawables and RIGHT_SIDE in the tag.
		case 5:
			ImageLoader.getInstance().displayImage(headUrl,
					holderRightVoice.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			holderRightVoice.userNameTv.setText(nickName);
			showVipImg(senderRole, holderRightVoice.vipFlagImg);
			showStarImg(senderRole, holderRightVoice.starImg);
			showTimeOrNot(holderRightVoice.msgDateTv);

			Object obj_r = getRemarkStr(remarkStr_temp, "Audio_Time");
			String selfSoundTimeStr = "40s";
			if (obj_r != null && !"".equals(obj_r)) {
				selfSoundTimeStr = obj_r.toString();
			}
			if (!selfSoundTimeStr.contains("s")) {
				selfSoundTimeStr += "s";
			}
			holderRightVoice.soundTimeTv.setText(selfSoundTimeStr);
			int audioWidth_r = getVoiceWidth(selfSoundTimeStr);

			holderRightVoice.soundWidthTv
					.setLayoutParams(new RelativeLayout.LayoutParams(
							audioWidth_r, 20));

			if (bVoiceRead) {
				holderRightVoice.unreadImg.setVisibility(View.INVISIBLE);
			} else {
				holderRightVoice.unreadImg.setVisibility(View.VISIBLE);
				holderRightVoice.unreadImg
						.setBackgroundResource(R.drawable.voice_unread);
			}

			switch (sendFinish) {
			case 1:
				holderRightVoice.animImg.setVisibility(View.INVISIBLE);
				break;
			case 0:
				holderRightVoice.animImg.setVisibility(View.VISIBLE);
				holderRightVoice.animImg.setBackgroundResource(R.drawable.chatmsg_fail);
				holderRightVoice.animImg.setTag(msgBean);
				holderRightVoice.animImg.setOnClickListener(mMsgResendlistener);
				break;
			case 2:
				holderRightVoice.animImg.setVisibility(View.VISIBLE);
				holderRightVoice.animImg
						.setBackgroundResource(R.drawable.message_sending_anim);
				progressAnim = (AnimationDrawable) holderRightVoice.animImg.getBackground();
				progressAnim.start();
				break;
			default:
				break;
			}

			ChatTagParams selfSoundParams = new ChatTagParams();
			selfSoundParams.setMsgType(2);
			selfSoundParams.setSoundUriPath(msgBean.getMsg());
			selfSoundParams.setPos(position);
			selfSoundParams.setSoundImg(holderRightVoice.soundImg);
			selfSoundParams.setSoundTimeTv(holderRightVoice.soundTimeTv);
			selfSoundParams.setUnreadImg(holderRightVoice.unreadImg);
			selfSoundParams.setLeftOrRight(RIGHT_SIDE);
			selfSoundParams.setLocalId(msgBean.getLocalId());
			holderRightVoice.soundParentRl.setTag(selfSoundParams);
			holderRightVoice.soundParentRl.setOnClickListener(listener);

			if (msgBean.isPlayingVoice()) {
				holderRightVoice.soundImg.setBackgroundResource(R.drawable.right_voice_anim);
				AnimationDrawable playVoiceAnim = (AnimationDrawable) holderRightVoice.soundImg
						.getBackground();
				playVoiceAnim.start();
			} else {
				holderRightVoice.soundImg.setBackgroundResource(R.drawable.chat_right_voice_3);
			}
			headImgOnClick(holderRightVoice.headImg, msgBean);
			holderRightVoice.headImg.setTag(msgBean);
			holderRightVoice.headImg.setOnLongClickListener(headLongClickListener);
			setCopyTags(holderRightVoice.soundParentRl, position);
			break;

		// Left join row: the title is the remark SubTxt when non-empty, otherwise the message; the
		// body is the remark Txt; the side image is the remark ImgURL.
		case 6:
			ImageLoader.getInstance().displayImage(headUrl,
					holderLeftJoinGroup.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			showVipImg(senderRole, holderLeftJoinGroup.vipFlagImg);
			showTimeOrNot(holderLeftJoinGroup.msgDateTv);
			holderLeftJoinGroup.userNameTv.setText(nickName);
			Object obj_leftGroupTitleObj = getRemarkStr(remarkStr_temp,
					REMARK_SUBTXT);
			if (obj_leftGroupTitleObj != null
					&& !"".equals(obj_leftGroupTitleObj)) {
				String leftGroupTitleText = obj_leftGroupTitleObj.toString();
				holderLeftJoinGroup.join_hongBaoTv.setText(leftGroupTitleText);
			} else {
				holderLeftJoinGroup.join_hongBaoTv.setText(msg);
			}
			Object obj_leftGroupTxt = getRemarkStr(remarkStr_temp, REMARK_TXT);
			String leftGroupText = "";
			if (obj_leftGroupTxt != null && !"".equals(obj_leftGroupTxt)) {
				leftGroupText = obj_leftGroupTxt.toString();
			}
			holderLeftJoinGroup.msgBodyTv.setText(leftGroupText);
			Object obj_leftGroupUrl = getRemarkStr(remarkStr_temp, REMARK_IMGURL);
			String leftGroupUrl = "";
			if (obj_leftGroupUrl != null || "".equals(obj_leftGroupUrl)) {
				leftGroupUrl = obj_leftGroupUrl.toString();
			}

			// Small-radius options from BitmapTools with the default chatroom image as
			// placeholder.
			ImageLoader.getInstance().displayImage(leftGroupUrl,
					holderLeftJoinGroup.headImgJoinGroup,
					BitmapTools.getCyleImgOpt(R.drawable.chatroom_head_default, 16));

			headImgOnClick(holderLeftJoinGroup.headImg, msgBean);
			// The voice read flag doubles as the read marker for this row; hongBaoOnClick sets it
			// and hides the dot on a tap.
			if (bVoiceRead) {
				holderLeftJoinGroup.unreadImg.setVisibility(View.INVISIBLE);
			} else {
				holderLeftJoinGroup.unreadImg.setVisibility(View.VISIBLE);
			}
			holderLeftJoinGroup.headImg.setTag(msgBean);
			holderLeftJoinGroup.headImg.setOnLongClickListener(headLongClickListener);
			// The unread marker is passed in so a tap can hide it at once without a rebind.
			hongBaoOnClick(holderLeftJoinGroup.hongBaoRl,
					holderLeftJoinGroup.unreadImg, msgBean, position, headUrl,
					nickName);
			holderLeftJoinGroup.locationTv.setText(location_str);
			break;

		// Right join row: like type 6, but with no unread marker, so null is passed to
		// hongBaoOnClick.
		case 7:
			ImageLoader.getInstance().displayImage(headUrl,
					holderRightJoinGroup.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			showVipImg(senderRole, holderRightJoinGroup.vipFlagImg);
			showTimeOrNot(holderRightJoinGroup.msgDateTv);
			holderRightJoinGroup.userNameTv.setText(nickName);
			Object obj_rightGroupTitleObj = getRemarkStr(remarkStr_temp,
					REMARK_SUBTXT);
			if (obj_rightGroupTitleObj != null
					&& !"".equals(obj_rightGroupTitleObj)) {
				String rightGroupTitleText = obj_rightGroupTitleObj.toString();
				holderRightJoinGroup.join_hongBaoTv
						.setText(rightGroupTitleText);
			} else {
				holderRightJoinGroup.join_hongBaoTv.setText(msg);
			}
			Object obj_rightGroupTxt = getRemarkStr(remarkStr_temp, REMARK_TXT);
			String rightGroupTxt = "";
			if (obj_rightGroupTxt != null && !"".equals(obj_rightGroupTxt)) {
				rightGroupTxt = obj_rightGroupTxt.toString();
			}
			holderRightJoinGroup.msgBodyTv.setText(rightGroupTxt);
			Object obj_rightGroupUrl = getRemarkStr(remarkStr_temp,
					REMARK_IMGURL);
			String rightGroupUrl = "";
			// An absent or empty ImgURL leaves "", and the loader then shows the placeholder.
			if (obj_rightGroupUrl != null && !"".equals(obj_rightGroupUrl)) {
				rightGroupUrl = obj_rightGroupUrl.toString();
			}
			ImageLoader.getInstance().displayImage(rightGroupUrl,
					holderRightJoinGroup.headImgJoinGroup,
					BitmapTools.getCyleImgOpt(R.drawable.chatroom_head_default, 16));

			headImgOnClick(holderRightJoinGroup.headImg, msgBean);
			holderRightJoinGroup.headImg.setTag(msgBean);
			holderRightJoinGroup.headImg.setOnLongClickListener(headLongClickListener);
			hongBaoOnClick(holderRightJoinGroup.hongBaoRl, null, msgBean,
					position, headUrl, nickName);

			break;

		// Left leave row: shows the remark ImgURL with the shared leave-group options and uses the
		// message as body text; no tap handler on the body.
		case 8:
			ImageLoader.getInstance().displayImage(headUrl,
					holderLeftLeaveGroup.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			showVipImg(senderRole, holderLeftLeaveGroup.vipFlagImg);
			showTimeOrNot(holderLeftLeaveGroup.msgDateTv);
			holderLeftLeaveGroup.userNameTv.setText(nickName);

			Object obj_leftLeaveGroupUrl = getRemarkStr(remarkStr_temp,
					REMARK_IMGURL);
			String leftLeaveGroupUrl = "";
			if (obj_leftLeaveGroupUrl != null && !"".equals(obj_leftLeaveGroupUrl)) {
				leftLeaveGroupUrl = obj_leftLeaveGroupUrl.toString();
			}
			imageLoader.displayImage(leftLeaveGroupUrl,
					holderLeftLeaveGroup.headImgJoinGroup, leaveGroupOptions);
			holderLeftLeaveGroup.msgBodyTv.setText(msg);
			headImgOnClick(holderLeftLeaveGroup.headImg, msgBean);

			holderLeftLeaveGroup.headImg.setTag(msgBean);
			holderLeftLeaveGroup.headImg.setOnLongClickListener(headLongClickListener);
			holderLeftLeaveGroup.locationTv.setText(location_str);
			break;

		// Right leave row: mirrors type 8 without the location.
		case 9:
			ImageLoader.getInstance().displayImage(headUrl,
					holderRightLeaveGroup.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			showVipImg(senderRole, holderRightLeaveGroup.vipFlagImg);
			showTimeOrNot(holderRightLeaveGroup.msgDateTv);
			holderRightLeaveGroup.userNameTv.setText(nickName);

			Object obj_rightLeaveGroupUrl = getRemarkStr(remarkStr_temp,
					REMARK_IMGURL);
			String rightLeaveGroupUrl = "";
			if (obj_rightLeaveGroupUrl != null && !"".equals(obj_rightLeaveGroupUrl)) {
				rightLeaveGroupUrl = obj_rightLeaveGroupUrl.toString();
			}
			imageLoader.displayImage(rightLeaveGroupUrl,
					holderRightLeaveGroup.headImgJoinGroup, leaveGroupOptions);
			holderRightLeaveGroup.msgBodyTv.setText(msg);
			headImgOnClick(holderRightLeaveGroup.headImg, msgBean);
			holderRightLeaveGroup.headImg.setTag(msgBean);
			holderRightLeaveGroup.headImg.setOnLongClickListener(headLongClickListener);
			break;

		// Type 10 shows the message as a single text; a tap acts only when the remark holds a
		// non-empty link, then dispatches on the goto type captured at bind time.
		case 10:
			holderDisbandGroup.msgDateTv.setText(msg);
			// The remark is stored in the view's tag, and the listener reads it back from the
			// tapped view.
			holderDisbandGroup.msgDateTv.setTag(remarkStr_temp);
			// The bean is copied to a final local because the msgBean field will refer to another
			// row by the time the tap happens.
			final MsgBean disbandBean = msgBean;
			holderDisbandGroup.msgDateTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object dis_obj = getRemarkStr((String) v.getTag(),
							"link");
					if (dis_obj == null || "".equals(dis_obj.toString())) {
						return;
					}
					// Goto 0 opens the hall page with the link as url and waits for a result under
					// request code 101.
					if (gotoType == 0) {
						Intent hallIntent = new Intent(mActivity,
								HallActivity.class);
						hallIntent.putExtra("url", dis_obj.toString());
						mActivity.startActivityForResult(hallIntent, 101);
					} else if (gotoType == 1) {
						Intent dynamicIntent = new Intent(mActivity,
								DynamicPersonActivity.class);
						dynamicIntent.putExtra("persontag", false);
						if (remarkStr != null) {
							Object goto_info_obj = getRemarkStr(remarkStr,
									REMARK_GOTO_INFO);
							if (goto_info_obj != null) {
								Object uid_obj = getRemarkStr(goto_info_obj
										.toString(), "uid");
								if (uid_obj != null) {
									dynamicIntent.putExtra("otheruid",
											uid_obj.toString());
									mActivity.startActivity(dynamicIntent);
								}
							}
						}
					} else if (gotoType == 2) {
						if (remarkStr != null) {
							Object goto_info_obj = getRemarkStr(remarkStr,
									REMARK_GOTO_INFO);
							if (goto_info_obj != null) {
								Object partyId_obj = getRemarkStr(goto_info_obj
										.toString(), REMARK_PARTY_ID);
								Object groupId_obj = getRemarkStr(goto_info_obj
										.toString(), REMARK_GROUP_ID);
								if (partyId_obj != null && groupId_obj != null) {
									Intent intent = new Intent();
									intent.setClass(mActivity,
											PartyConditionActivity.class);
									intent.putExtra(
											REMARK_PARTY_ID,
											Integer.parseInt(partyId_obj
													.toString()));
									intent.putExtra(
											REMARK_GROUP_ID,
											Integer.parseInt(groupId_obj
													.toString()));
									mActivity.startActivity(intent);
								}
							}
						}
					} else if (gotoType == 3) {
						// Shadows the field with the bean captured at bind time.
						MsgBean msgBean = disbandBean;
						int gift_status = msgBean.getGift_status();

						Object o = null;
						Object o1 = null;
						String remarkStr = msgBean.getRemark();
						if (remarkStr != null) {
							Object goto_info_obj = getRemarkStr(remarkStr,
									REMARK_GOTO_INFO);
							if (goto_info_obj != null) {
								o = getRemarkStr(goto_info_obj.toString(),
										REMARK_GIFT_RECORD_ID);
								o1 = getRemarkStr(goto_info_obj.toString(),
										REMARK_GIFT_ID);
							}
						}

						// Gift status 0 opens the send-gift screen, with sendtype 2 when the
						// sender is the current user and 3 otherwise; any other status opens the
						// receive screen with the message table name and the bean.
						if (gift_status == 0) {
							Intent gift_watch_intent = new Intent(mActivity, SendGiftActivity.class);
							if (o1 != null) {
								int gift_id = Integer.parseInt(o1.toString());
								gift_watch_intent.putExtra("gift_id", gift_id);
							}
							if (o != null) {
								int id = Integer.parseInt(o.toString());
								gift_watch_intent.putExtra("gift_record_id", id);
							}
							if (msgBean.getUid() == GoddessPlanApplication.getApplication()
									.getUserInformation().getUid()) {
								gift_watch_intent.putExtra("sendtype", 2);
							} else {
								gift_watch_intent.putExtra("sendtype", 3);
							}
							mActivity.startActivity(gift_watch_intent);
						} else {
							Intent gift_intent = new Intent(mActivity, ReceiveGiftActivity.class);

							if (msgBean.getFriend() != null) {
								gift_intent.putExtra("recevieruid", msgBean.getFriend().getUid());
							}

							if (o != null) {
								int id = Integer.parseInt(o.toString());
								gift_intent.putExtra("gift_record_id", id);
							}

							if (o1 != null) {
								int gift_id = Integer.parseInt(o1.toString());
								gift_intent.putExtra("gift_id", gift_id);
							}

							gift_intent.putExtra("tableName", mBigTableInformation.getMsgTable());
							gift_intent.putExtra("msgBean", msgBean);
							mActivity.startActivity(gift_intent);
						}
					} else {
						Intent publicIntent = new Intent(mActivity,
								PublicErrorActivity.class);
						mActivity.startActivity(publicIntent);
					}

				}
			});
			break;

		// Linked dynamic row: the message text is shown as the title, the remark ImgURL as the
		// image, and the unread dot follows the read flag; a tap goes through hongBaoOnClick.
		case 11:
			ImageLoader.getInstance().displayImage(headUrl,
					holderGroupDynamicHasLink.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));

			showTimeOrNot(holderGroupDynamicHasLink.msgDateTv);
			holderGroupDynamicHasLink.userNameTv.setText(nickName);

			holderGroupDynamicHasLink.join_hongBaoTv.setText(msg);

			Object obj_dynamic = getRemarkStr(remarkStr_temp, REMARK_IMGURL);
			String dynamic_pathUrl = "";
			if (obj_dynamic != null && !"".equals(obj_dynamic)) {
				dynamic_pathUrl = obj_dynamic.toString();
			}
			ImageLoader.getInstance().displayImage(dynamic_pathUrl,
					holderGroupDynamicHasLink.headImgJoinGroup,
					BitmapTools.getCyleImgOpt(R.drawable.chatroom_head_default, 16));

			if (bVoiceRead) {
				holderGroupDynamicHasLink.unreadImg.setVisibility(View.INVISIBLE);
			} else {
				holderGroupDynamicHasLink.unreadImg.setVisibility(View.VISIBLE);
			}
			headImgOnClick(holderGroupDynamicHasLink.headImg, msgBean);
			holderGroupDynamicHasLink.headImg.setTag(msgBean);
			holderGroupDynamicHasLink.headImg.setOnLongClickListener(headLongClickListener);
			hongBaoOnClick(holderGroupDynamicHasLink.hongBaoRl,
					holderGroupDynamicHasLink.unreadImg, msgBean, position,
					headUrl, nickName);
			holderGroupDynamicHasLink.locationTv.setText(location_str);
			break;

		// Unlinked dynamic row: the styled message body with clickable links and no tap handler on
		// the body.
		case 12:
			ImageLoader.getInstance().displayImage(headUrl,
					holderGroupDynamicNoLink.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			holderGroupDynamicNoLink.userNameTv.setText(nickName);
			holderGroupDynamicNoLink.msgBodyTv.setText(stylesBuilderMsg);
			holderGroupDynamicNoLink.msgBodyTv
					.setMovementMethod(LinkMovementMethod.getInstance());

			showTimeOrNot(holderGroupDynamicNoLink.msgDateTv);

			headImgOnClick(holderGroupDynamicNoLink.headImg, msgBean);
			holderGroupDynamicNoLink.headImg.setTag(msgBean);
			holderGroupDynamicNoLink.headImg.setOnLongClickListener(headLongClickListener);
			holderGroupDynamicNoLink.locationTv.setText(location_str);
			break;

		// Left gift row: remark Txt as body and remark ImgURL as image; the unread marker is
		// passed on so a tap can hide it.
		case 13:
			ImageLoader.getInstance().displayImage(headUrl,
					holderLeftGift.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			showVipImg(senderRole, holderLeftGift.vipFlagImg);
			showTimeOrNot(holderLeftGift.msgDateTv);
			holderLeftGift.userNameTv.setText(nickName);
			Object obj_leftGiftTxt = getRemarkStr(remarkStr_temp, REMARK_TXT);
			String leftGiftText = "";
			if (obj_leftGiftTxt != null && !"".equals(obj_leftGiftTxt)) {
				leftGiftText = obj_leftGiftTxt.toString();
			}
			holderLeftGift.msgBodyTv.setText(leftGiftText);
			Object obj_leftGiftUrl = getRemarkStr(remarkStr_temp, REMARK_IMGURL);
			String leftGiftUrl = "";
			if (obj_leftGiftUrl != null || "".equals(obj_leftGiftUrl)) {
				leftGiftUrl = obj_leftGiftUrl.toString();
			}

			ImageLoader.getInstance().displayImage(leftGiftUrl,
					holderLeftGift.headImgJoinGroup,
					BitmapTools.getCyleImgOpt(R.drawable.chatroom_head_default, 16));

			headImgOnClick(holderLeftGift.headImg, msgBean);
			if (bVoiceRead) {
				holderLeftGift.unreadImg.setVisibility(View.INVISIBLE);
			} else {
				holderLeftGift.unreadImg.setVisibility(View.VISIBLE);
			}
			holderLeftGift.headImg.setTag(msgBean);
			holderLeftGift.headImg.setOnLongClickListener(headLongClickListener);
			hongBaoOnClick(holderLeftGift.hongBaoRl,
					holderLeftGift.unreadImg, msgBean, position, headUrl, nickName);
			holderLeftGift.locationTv.setText(location_str);
			break;

		// Right gift row: like type 13 without an unread marker or location.
		case 14:
			ImageLoader.getInstance().displayImage(headUrl,
					holderRightGift.headImg,
					BitmapTools.getCyleImgOpt(default_head_id, 160));
			showVipImg(senderRole, holderRightGift.vipFlagImg);
			showTimeOrNot(holderRightGift.msgDateTv);
			holderRightGift.userNameTv.setText(nickName);
			Object obj_rightGiftTxt = getRemarkStr(remarkStr_temp, REMARK_TXT);
			String rightGiftTxt = "";
			if (obj_rightGiftTxt != null && !"".equals(obj_rightGiftTxt)) {
				rightGiftTxt = obj_rightGiftTxt.toString();
			}
			holderRightGift.msgBodyTv.setText(rightGiftTxt);
			Object obj_rightGiftUrl = getRemarkStr(remarkStr_temp,
					REMARK_IMGURL);
			String rightGiftUrl = "";
			if (obj_rightGiftUrl != null && !"".equals(obj_rightGiftUrl)) {
				rightGiftUrl = obj_rightGiftUrl.toString();
			}
			ImageLoader.getInstance().displayImage(rightGiftUrl,
					holderRightGift.headImgJoinGroup,
					BitmapTools.getCyleImgOpt(R.drawable.chatroom_head_default, 16));

			headImgOnClick(holderRightGift.headImg, msgBean);
			holderRightGift.headImg.setTag(msgBean);
			holderRightGift.headImg.setOnLongClickListener(headLongClickListener);
			hongBaoOnClick(holderRightGift.hongBaoRl, null, msgBean,
					position, headUrl, nickName);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * In private chats the badge shows when the relevant user's user_type is 1: the current user's
	 * when sendertype is 1, otherwise the friend's, with a missing friend counting as 0. In group
	 * chats it follows bit value 2 of the sender role. Reads the msgBean field, so it is only
	 * valid inside getView.
	 */
	private void showVipImg(int role, View vipImg) {
		if (isPrivate) {
			int send_type = msgBean.getSendertype();
			if (send_type == 1) {
				int user_type_self = GoddessPlanApplication.getApplication().getUserInformation().getUser_type();
				if (user_type_self == 1) {
					vipImg.setVisibility(View.VISIBLE);
				} else {
					vipImg.setVisibility(View.INVISIBLE);
				}
			} else {
				int userType = 0;
				if (msgBean.getFriend() != null) {
					userType = msgBean.getFriend().getUser_type();
				}
				if (userType == 1) {
					vipImg.setVisibility(View.VISIBLE);
				} else {
					vipImg.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			// Role 6 has bits 2 and 4 set, so both this badge and the star show; role 4 shows only
			// the star.
			if ((role & 2) > 0) {
				vipImg.setVisibility(View.VISIBLE);
			} else {
				vipImg.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The star shows when the role has bit value 4 set, and is otherwise GONE, so it takes no
	 * space.
	 */
	private void showStarImg(int role, View starImg) {
		if ((role & 4) > 0) {
			starImg.setVisibility(View.VISIBLE);
		} else {
			starImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the per-row fields set in getView; hidden rows collapse the time view completely.
	 */
	private void showTimeOrNot(TextView txtView) {
		if (bTimeHide) {
			txtView.setVisibility(View.GONE);
		} else {
			txtView.setVisibility(View.VISIBLE);
			txtView.setText(timeStr);
		}
	}

	/**
	 * Strips every "s" and parses the rest; width = seconds × 5 + 40, capped at 200, so "20s"
	 * gives 140. A non-integer such as "1.5s" throws NumberFormatException.
	 */
	private int getVoiceWidth(String autioTime) {
		int audio_time = Integer.parseInt(autioTime.replace("s", ""));
		int audio_width = audio_time * 150 / 30 + 40;
		if (audio_width > 200) {
			audio_width = 200;
		}
		return audio_width;
	}

	/**
	 * Scans for "[" … "]" pairs and covers each recognised tag, brackets included, with an image
	 * span scaled by ratio; unrecognised tags stay as text. Example: in "hi [smile] ok" the tag
	 * spans 3 to 10. Indices come from the builder's own text, so the span positions line up.
	 */
	public SpannableStringBuilder getSpannableStringBuilder(SpannableStringBuilder stringBuild, double ratio) {
		String string = stringBuild.toString();
		int pos = 0;
		int nStart = 0;
		String tagBegin = "[";
		String tagEnd = "]";

		pos = string.indexOf(tagBegin, nStart);
		while (pos >= 0) {
			// An unmatched "[" ends the scan, so anything after it is not checked for tags.
			int pos2 = string.indexOf(tagEnd, pos + 1);
			if (pos2 < 0) {
				break;
			}
			String seq = string.substring(pos, pos2 + tagEnd.length());
			Drawable d = GetEmotion(seq);
			if (d != null) {
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * ratio),
						(int) (d.getIntrinsicHeight() * ratio));
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				stringBuild.setSpan(span, pos, pos2 + tagEnd.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The next search starts at the closing bracket, so in "[a[b]" the candidate is
			// "[a[b]" and the inner "[b]" is never tried on its own.
			nStart = pos2;
			pos = string.indexOf(tagBegin, nStart);
		}
		return stringBuild;
	}

	/**
	 * Returns null when the tag is unknown. Bundled mode matches against the chat_face_index
	 * string array and loads the drawable named "face" plus the index plus one; downloaded mode
	 * decodes the image file from the parallel path list.
	 */
	private Drawable GetEmotion(String face) {
		Drawable drawable;
		ArrayAdapter<CharSequence> adapter_common;
		int i;
		if (bNativeFace) {
			// The string array is loaded again on every lookup, so each tag in each row costs one
			// array load.
			adapter_common = ArrayAdapter.createFromResource(mActivity,
					R.array.chat_face_index,
					android.R.layout.simple_spinner_item);
			for (i = 0; i < adapter_common.getCount(); i++) {
				CharSequence strIndex = adapter_common.getItem(i);
				String str = strIndex.toString();
				if (face.equals(str)) {
					// Third array entry maps to face3; if no drawable has that name, getIdentifier
					// gives 0 and getDrawable throws.
					drawable = mActivity.getResources().getDrawable(
							mActivity.getResources().getIdentifier(
									"face" + (i + 1), "drawable",
									mActivity.getPackageName()));
					return drawable;
				}
			}
		} else {
			for (i = 0; i < mCharacterArr.size(); i++) {
				if (face.equals(mCharacterArr.get(i))) {
					String path = mFacePathArr.get(i);
					File mfile = new File(path);
					// A missing file skips this entry, and the loop carries on to any later
					// duplicate of the same tag.
					if (mfile.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(path);
						drawable = new BitmapDrawable(bm);
						return drawable;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Takes seconds. A time on the current day, in the device's default time zone, becomes a fixed
	 * label plus HH:mm; any other time drops the first five characters (the year and its dash) of
	 * "yyyy-MM-dd HH:mm", leaving MM-dd HH:mm.
	 */
	public String getStrTime(long lcc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		SimpleDateFormat dateFt = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFt = new SimpleDateFormat("HH:mm");

		long timeToady = System.currentTimeMillis();
		String todayStr = dateFt.format(new Date(timeToady));

		if (dateFt.format(new Date(lcc_time * 1000L)).equals(todayStr)) {
			re_StrTime = "今天" + timeFt.format(new Date(lcc_time * 1000L));
		} else {
			re_StrTime = re_StrTime.substring("yyyy-".length(), re_StrTime
					.length());
		}
		return re_StrTime;
	}

	/**
	 * Parses the JSON text on each call and returns the raw value for the key: a number, string,
	 * nested object, or JSONObject.NULL, whose toString is "null". A null input or missing key
	 * gives null, and malformed JSON is logged and also gives null.
	 */
	private Object getRemarkStr(String jsonStr, String key) {
		Object o = null;
		if (jsonStr == null) {
			return o;
		}
		try {
			JSONObject cmdjson = new JSONObject(jsonStr);
			// Callers turn nested objects back into text with toString and pass that text here
			// again, which is how goto_info fields are read.
			if (cmdjson.has(key)) {
				o = cmdjson.get(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Each tap opens the profile screen: the current user's uid when sendertype is 1, otherwise
	 * the bean's uid, both passed as strings.
	 */
	private void headImgOnClick(View view, final MsgBean bean) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = "";
				if (bean.getSendertype() == 1) {
					uid = new StringBuilder().append(
							GoddessPlanApplication.getApplication()
									.getUserInformation().getUid()).toString();
				} else {
					uid = new StringBuilder().append(bean.getUid()).toString();
				}

				Intent intent = new Intent();
				intent.setClass(mActivity, DynamicPersonActivity.class);
				intent.putExtra("otheruid", uid);
				intent.putExtra("persontag", false);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Shared tap handler for join, dynamic and gift rows. It reads the goto type from the bean at
	 * tap time, and every branch except goto 5 needs a non-empty link first. A successful tap
	 * marks the row read in memory and in the database before opening the target screen.
	 */
	private void hongBaoOnClick(View view, final View unreadImg,
			final MsgBean bean, final int pos, final String headUrl,
			final String nickName) {

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String linkStr = bean.getLink();
				final int gotoType = bean.getGoto_type();

				// Goto 5 is handled before the link check, so it works without a link; it opens
				// the dynamic detail only when goto_info has non-empty other_uid and article_id.
				if (gotoType == 5) {
					String remarkStr = bean.getRemark();
					
					if (remarkStr != null) {
						Object goto_info_obj = getRemarkStr(remarkStr, REMARK_GOTO_INFO);
						if (goto_info_obj != null) {
							Object otheruid = getRemarkStr(goto_info_obj
									.toString(), "other_uid");
							Object article_id = getRemarkStr(goto_info_obj
									.toString(), "article_id");
							if (otheruid != null && !otheruid.equals("") && article_id != null && !article_id.equals("")) {
								Intent intent = new Intent();
								intent
										.setClass(mActivity,
												DynamicDetailActivity.class);
								intent.putExtra("otheruid", otheruid.toString());
								intent
										.putExtra("article_id", article_id
												.toString());
								// NO_HISTORY keeps the detail screen out of the back stack once
								// the user leaves it.
								intent
										.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								mActivity.startActivity(intent);
							}
						}
					}

					return;
				}

				// Every other goto type stops here when the link is missing, without marking the
				// row read.
				if (linkStr == null || "".equals(linkStr)) {
					return;
				}

				// Reuses the voice read flag as the read state, in memory and in the message table
				// given by the table information.
				bean.setReadVoice(true);
				long localId = bean.getLocalId();
				DBHelper.getInstance().updateVoiceMsgIsReadState(true, localId,
						mBigTableInformation);
				if (unreadImg != null) {
					unreadImg.setVisibility(View.GONE);
				}

				// Appends the user's uid and token as query parameters, so the stored link must
				// already contain a "?"; "x?a=1" becomes "x?a=1&uid=…&token=…".
				linkStr += new StringBuilder("&uid=").toString();
				linkStr += new StringBuilder().append(GoddessPlanApplication.getApplication().getUserInformation().getUid()).toString();
				linkStr += new StringBuilder("&token=").toString();
				linkStr += new StringBuilder().append(GoddessPlanApplication.getApplication().getUserInformation().getToken()).toString();

				if (gotoType == 0) {
					// The hall is opened only when the bean has a friend, whose uid is passed
					// along; request code 101 matches the type 10 handler.
					if (bean.getFriend() != null) {
						Intent hallIntent = new Intent(mActivity, HallActivity.class);
						hallIntent.putExtra("url", linkStr);
						hallIntent.putExtra("otheruid", String.valueOf(bean.getFriend().getUid()));
						mActivity.startActivityForResult(hallIntent, 101);
					}
				} else if (gotoType == 1) {
					Intent dynamicIntent = new Intent(mActivity,
							DynamicPersonActivity.class);
					dynamicIntent.putExtra("persontag", false);

					String remarkStr = bean.getRemark();
					if (remarkStr != null) {
						Object goto_info_obj = getRemarkStr(remarkStr,
								REMARK_GOTO_INFO);
						if (goto_info_obj != null) {
							Object uid_obj = getRemarkStr(goto_info_obj
									.toString(), "uid");
							if (uid_obj != null) {
								dynamicIntent.putExtra("otheruid", uid_obj
										.toString());
								mActivity.startActivity(dynamicIntent);
							}
						}
					}

				} else if (gotoType == 2) {
					String remarkStr = bean.getRemark();
					if (remarkStr != null) {
						Object goto_info_obj = getRemarkStr(remarkStr,
								REMARK_GOTO_INFO);
						if (goto_info_obj != null) {
							Object partyId_obj = getRemarkStr(goto_info_obj
									.toString(), REMARK_PARTY_ID);
							Object groupId_obj = getRemarkStr(goto_info_obj
									.toString(), REMARK_GROUP_ID);
							if (partyId_obj != null && groupId_obj != null) {
								Intent intent = new Intent();
								intent
										.setClass(mActivity,
												PartyConditionActivity.class);
								intent.putExtra(REMARK_PARTY_ID,
										Integer.parseInt(partyId_obj
												.toString()));
								intent.putExtra(REMARK_GROUP_ID,
										Integer.parseInt(groupId_obj
												.toString()));
								mActivity.startActivity(intent);
							}
						}
					}

				} else if (gotoType == 3) {
					int gift_status = bean.getGift_status();

					String remarkStr = bean.getRemark();
					Object o = null;
					Object o1 = null;
					if (remarkStr != null) {
						Object goto_info_obj = getRemarkStr(remarkStr, REMARK_GOTO_INFO);
						if (goto_info_obj != null) {
							o = getRemarkStr(goto_info_obj.toString(), REMARK_GIFT_RECORD_ID);
							o1 = getRemarkStr(goto_info_obj.toString(), REMARK_GIFT_ID);
						}
					}

					// Status 0 opens the send-gift view, with sendtype 2 for one's own gift and 3
					// otherwise.
					if (gift_status == 0) {
						Intent gift_watch_intent = new Intent(mActivity, SendGiftActivity.class);
						if (o1 != null) {
							int gift_id = Integer.parseInt(o1.toString());
							gift_watch_intent.putExtra("gift_id", gift_id);
						}
						if (o != null) {
							int id = Integer.parseInt(o.toString());
							gift_watch_intent.putExtra("gift_record_id", id);
						}
						if (bean.getUid() == GoddessPlanApplication.getApplication()
								.getUserInformation().getUid()) {
							gift_watch_intent.putExtra("sendtype", 2);
						} else {
							gift_watch_intent.putExtra("sendtype", 3);
						}
						mActivity.startActivity(gift_watch_intent);
					} else {
						Intent gift_intent = new Intent(mActivity, ReceiveGiftActivity.class);

						if (bean.getFriend() != null) {
							gift_intent.putExtra("recevieruid", bean.getFriend().getUid());
						}

						if (o != null) {
							int id = Integer.parseInt(o.toString());
							gift_intent.putExtra("gift_record_id", id);
						}

						if (o1 != null) {
							int gift_id = Integer.parseInt(o1.toString());
							gift_intent.putExtra("gift_id", gift_id);
						}

						gift_intent.putExtra("tableName", mBigTableInformation.getMsgTable());
						gift_intent.putExtra("msgBean", bean);
						// Status is set to 0 in memory before the receive screen opens, so a later
						// rebind treats the gift as handled; the bean was already put in the
						// intent with its earlier status.
						bean.setGift_status(0);
						gift_intent.putExtra("pos", pos);
						// Started for a result with the row position, so ChatActivity can update
						// this row under RECEIVE_GIFT_CODE.
						mActivity.startActivityForResult(gift_intent, ChatActivity.RECEIVE_GIFT_CODE);
					}
				} else if (gotoType == 4) {
					// Goto 4 passes send_uid, cost_id and group_id from goto_info, each only if
					// present and each parsed as int, along with the avatar URL and nickname
					// resolved for this row.
					String remarkStr = bean.getRemark();

					Object o = null;
					Object o1 = null;
					Object o2 = null;
					if (remarkStr != null) {
						Object goto_info_obj = getRemarkStr(remarkStr,
								REMARK_GOTO_INFO);
						if (goto_info_obj != null) {
							o = getRemarkStr(goto_info_obj.toString(), "send_uid");
							o1 = getRemarkStr(goto_info_obj.toString(), "cost_id");
							o2 = getRemarkStr(goto_info_obj.toString(), "group_id");
						}
					}

					Intent hongBao_intent = new Intent(mActivity, OpenRedbagActivity.class);

					if (o != null) {
						int send_uid = Integer.parseInt(o.toString());
						hongBao_intent.putExtra(OpenRedbagActivity.SEND_UID, send_uid);
					}
					if (o1 != null) {
						int cost_id = Integer.parseInt(o1.toString());
						hongBao_intent.putExtra(OpenRedbagActivity.COST_ID, cost_id);
					}
					if (o2 != null) {
						int group_id = Integer.parseInt(o2.toString());
						hongBao_intent.putExtra(OpenRedbagActivity.GROUP_ID, group_id);
					}

					hongBao_intent.putExtra(OpenRedbagActivity.HEAD_URL, headUrl);
					hongBao_intent.putExtra(OpenRedbagActivity.NICKNAME, nickName);

					mActivity.startActivity(hongBao_intent);
				} else {
					// Any other goto type opens the generic error screen.
					Intent publicIntent = new Intent(mActivity,
							PublicErrorActivity.class);
					mActivity.startActivity(publicIntent);
				}
			}
		});
	}

	/**
	 * Stores position, the current msgBean field and the view itself under keyed tags for the
	 * long-press handler; must be called after getView has set msgBean for this row.
	 */
	private void setCopyTags(View view, int pos) {
		view.setTag(R.id.tag_first, pos);
		view.setTag(R.id.tag_second, msgBean);
		view.setTag(R.id.tag_third, view);
		view.setOnLongClickListener(mOnLongListener);
	}

	/**
	 * View cache kept in each row's tag; each layout fills only the fields it has, and the rest
	 * stay null.
	 */
	public class Holder {
		ImageView headImg;
		EmojiconTextView userNameTv;
		EmojiconTextView emojiMsgBodyTv;
		ImageView animImg;
		RelativeLayout img_voice_parent_RL;
		public ImageView unreadImg;
		ImageView pictureImg;
		public ImageView soundImg;
		public TextView soundTimeTv;
		RelativeLayout soundParentRl;
		TextView msgDateTv;
		ImageView dynamicLinkFlagImg;
		ImageView headImgJoinGroup;
		TextView join_hongBaoTv;
		ImageView groupDynamicTip2_img;
		TextView msgBodyTv;
		RelativeLayout hongBaoRl;
		LinearLayout join_dynamin_line_LL;
		TextView soundWidthTv;
		ImageView picBg;
		ImageView vipFlagImg;
		ImageView starImg;
		TextView locationTv;
	}

	public static Matcher getHttpPosition(String txt) {
		Pattern pattern = Pattern
				.compile(
						"http\\:\\/\\/[A-Za-z0-9\\:\\#\\&\\=\\!\\?\\@\\/\\_\\-\\.\\,\\;]+",
						Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(txt);
		return matcher;
	}

}
