/*
 * Runs one chat screen, either a private conversation with one user or a group chat, chosen by the
 * isPrivate and groupId intent extras. Messages live in mChatMsgObjList, which backs a
 * ChatMsgAdapter. History is read from a per-conversation database table in pages of
 * COUNT_RECORD_NUM on worker threads and handed back through mChatRecordHandler. Live and offline
 * messages arrive through Observer callbacks registered in onStart and removed in onDestroy.
 * Outgoing text goes straight to the shared TcpSendQueue, while pictures and voice clips are first
 * stored locally, uploaded over HTTP and queued only once the server returns a path. The class
 * also runs voice recording, playback with auto-advance to the next unheard clip, the
 * proximity-driven audio mode, the face and gift panels, and the long-press copy/delete popup.
 */
package me.quanerex.goddess.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.kuxing.aacrecorder.Recorder;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.ChatMsgAdapter;
import me.quanerex.goddess.adapter.GiftPagerAdapter;
import me.quanerex.goddess.adapter.MyPagerEmotionAdapter;
import me.quanerex.goddess.base.ConnectionActivity;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.ErrorMsg;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.GroupInformation;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.ExpressionResponse;
import me.quanerex.goddess.bean.http.GiftListResponse;
import me.quanerex.goddess.bean.http.GroupInformationResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.UploadPhotoToServerResponse;
import me.quanerex.goddess.bean.http.UploadVoiceToServerResponse;
import me.quanerex.goddess.bean.http.UserInformationResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.download.FileLoader;
import me.quanerex.goddess.download.FileLoadingListener;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.emoji.EmojiconEditText;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.gift.SendGiftActivity;
import me.quanerex.goddess.gps.GPS;
import me.quanerex.goddess.gps.SimpleCoodinates;
import me.quanerex.goddess.gps.WgsGcjConverter;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.net.tcp.TcpSendQueue;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.Observer;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.picture.BrowserPictureActivity;
import me.quanerex.goddess.redbag.SendRedbagActivity;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.UserPreferences;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.KXDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the toolbar, the menu cells and the popup entries, and as the
 * proximity SensorEventListener that is registered in onResume and unregistered in onPause.
 */
public class ChatActivity extends ConnectionActivity implements View.OnClickListener, SensorEventListener {

    /**
     * Prefix stored in front of server paths after an upload. The resend dialog treats a body
     * starting with it as already uploaded, and playback and the picture browser swap it for the
     * voice or image host before use.
     */
    public static final String HTTP_PATH = "http://";
    /**
     * Request code handled in onActivityResult: the returned "pos" extra selects the list entry
     * whose gift status is set to 1.
     */
    public static int RECEIVE_GIFT_CODE = 1025;
    /**
     * Request codes for the gallery chooser and the camera; onActivityResult tells the two results
     * apart by these values and then sends both through doImageSendToServer.
     */
    private static int SELECT_PICTURE = 1001;
    private static int SELECT_TAKE_PHOTO = 1002;
    /**
     * Delay in milliseconds before a fetched page of older history is posted to
     * mChatRecordHandler, so the loading animation stays on screen at least this long.
     */
    private static int RECORD_TIME_DELAY = 500;
    /**
     * Suffix appended to an image URI to form the disk-cache key of its thumbnail. After an
     * upload, loadPhotoToServer moves the entry stored under filePath plus this suffix to the
     * server thumbnail URL.
     */
    public static final String THUMBNAIL_TAG = "_thumbnail";
    // Controlling voice dynamic sound effects
    private static int LEFT_SOUND = 0;
    /**
     * With LEFT_SOUND, selects which idle icon (voice3 or chat_right_voice_3) the current sound
     * image falls back to when playback stops or is interrupted.
     */
    private static int RIGHT_SOUND = 1;
    /**
     * Faces per emotion page, not counting the delete cell appended to every page. A full page
     * therefore holds 21 cells, and emotionListener treats position 20 as the delete cell, because
     * (20 + 1) % 21 == 0.
     */
    public static final int EMOTION_PAGE_COUNT = 20;
    // Number of chat records loaded per page
    public static final int COUNT_RECORD_NUM = 15;
    /**
     * mHandler message code for the 100 ms recording poll; initRecordState removes pending ones,
     * which ends the poll.
     */
    private static final int VOLUME_TAG = 2014;
    // 常用表情Adapter
    private MyPagerEmotionAdapter adapterCommonFace;
    /**
     * Face codes in page order. Index i belongs to cell i of the flattened emotion pages, taken
     * either from the chat_face_index array or from the downloaded face titles, whichever set was
     * loaded last.
     */
    private String[] emotions;
    private DisplayMetrics displayMetrics;
    // 解析字符串变成表情<br>并显示
    private ArrayList<ArrayList<HashMap<String, Object>>> emotionLists;

    private BigTableInformation mBigTableInformation;
    /**
     * Created when the initial history page is delivered (mChatIndexWhat) or lazily by
     * notifyDataSetChanged. createNewMsgBeanObject, refreshMsgState and several handlers call it
     * directly, so they need one of those to have run first.
     */
    private ChatMsgAdapter mChatAdapter;

    // Whether older records remain to be loaded
    private boolean bHasDataToFetch = true;

    private TextView mTitleChatRoomTv; // Title of Chat Room name
    private ImageView mTitleBackIv;
    private ImageView mTitleSetImg;

    //is Show ImageView
    private RelativeLayout mChatImgParentRl;

    /**
     * The list the adapter shows, oldest first. initData replaces it on each new intent, history
     * paging inserts at the front, and new or sent messages are appended. Positions in it are
     * shared with the adapter, curVoicePos, mMsgBeanPosition and the playback auto-advance.
     */
    private ArrayList<MsgBean> mChatMsgObjList;

    //is fold less menu
    private boolean bFold = false;
    //1: Folded Gift view
    private boolean bGift = false;

    /**
     * bEmotion, bFold and bGift each drive one bottom panel in showWhichView, and the click
     * handlers clear the other two when they set one. The three bRight flags pick the right
     * button's action: onClick tests voice, then keyboard, then send, so the first true flag
     * decides.
     */
    private boolean bEmotion = false;
    //Image button send: 1,Display voice icon
    private boolean bRightBtnVoice = true;
    //2,Display keyboard icon
    private boolean bRightBtnKeyboard = false;
    //3,Display Send button
    private boolean bRightSend = false;
    //common face from local drawables
    private boolean bNativeFace = false;

    //Characters of the downloaded faces
    private ArrayList<String> mCharacterArr = new ArrayList<String>();
    //download path of FACE
    private ArrayList<String> mFacePathArr = new ArrayList<String>();

    //Emotions View of the current index page
    private int indexPage = 0;
    //ViewPager
    private ViewPagerPoint mGiftPoint, mEmotionPoint;
    //Download the image way use
    private DisplayImageOptions mNativeImageDisplayImageOptions;
    /**
     * Shared preferences helper, initialised in onCreate; it stores location_time when a location
     * result arrives and supplies the saved coordinates.
     */
    private UserPreferences preferences;

    //init ListView
    private ListView mChatList;
    //Input box
    private EmojiconEditText mEtMsg;
    //voice view
    private RelativeLayout mVoiceLayout;
    //language view tips
    private TextView mRecoredtext;
    //Loading indicator for older records
    private RelativeLayout mLoadingRL;
    private ImageView mLoadingAnimImg;
    /**
     * Frame animation taken from the loading image's background in initView; started when an older
     * page is requested and stopped when mChatRecordCode is handled.
     */
    private AnimationDrawable mLoadingAnimDraw;
    //send Audio view tips
    private TextView mSendVoiceTipsTv;

    //Menu: Picture
    private RelativeLayout mPictureRL;
    //gift menu
    private RelativeLayout mGiftRL;
    //Camera menu
    private RelativeLayout mTakePhotoRL;
    //RedBag menu
    private RelativeLayout mHongBaoRL;
    //Smily emoticon use ViewPager
    private ViewPager mEmotionViewPager;
    //decorate face and gift
    private ImageView mUnfoldImg, mEmotionImg, mSendSpeakImg;
    //up down change record
    private TextView mSpeakTv;
    //Affix menu FrameLayout,gift
    private LinearLayout mGiftLL;
    // LinearLayout
    private LinearLayout mFoldLL, mEmotionLL;
    //gift View
    private ViewPager mGiftViewPager;

    //Own uid
    private int selfUid = 0;
    //I select the private letter
    private boolean isPrivate = false;
    //The current chat groupId , uid
    private int groupId = 0;
    //UserServier Information
    private Friend mFriend;
    //The current chat group name
    private String mGroupName = "";
    //current records
    private int mCurrentRecord = 0;
    //Message table name
    private String tableName = "";
    //The current device percentage screen
    private float density = 0;

    /**
     * Voice Record Info.
     */
    private ProgressBar mProgress = null;
    /**
     * Created lazily on touch-down or in onResume, and released and set to null in onPause, so a
     * recorder does not outlive the visible screen.
     */
    private Recorder mRecorder;
    /**
     * Start of the current recording in milliseconds; mHandler derives elapsed whole seconds from
     * it on every poll.
     */
    private long mStartTime;
    /**
     * Elapsed whole seconds of the current recording, refreshed every 100 ms. On release, a clip
     * under 1 second is rejected, and a clip reaching 60 seconds is sent by the poll itself.
     */
    private int mVoiceTime;
    /**
     * Path of the clip being recorded, under the external cache's voice folder; set to null when a
     * recording is cancelled by sliding up.
     */
    private String voiceFilePath;
    /**
     * mToolHandler code that switches the list back to always-scroll; the scroll and item-click
     * handlers remove pending ones before they disable auto-scrolling.
     */
    public static final int LISTVIEW_TOUCH_WHAT = 0x01;

    //minimum volume Factor
    private static final int MIN_VOLUMN_FACTOR = 200;
    // maximum volume Factor
    private static final double MAX_VOLUMN_FACTOR = 4.81;

    /**
     * Animation running on soundImg, either the download spinner or the left or right playing
     * animation. Non-null means a clip is loading or playing, which playVoiceNew uses to detect a
     * second tap on the same item.
     */
    private AnimationDrawable progressSoundAnim;

    /**
     * Package name used by getIdentifier to resolve drawable names such as face1, face2 for the
     * built-in faces.
     */
    public String mPackageName;

    /**
     * mChatRecordHandler codes: mChatRecordCode carries an older page to prepend, and
     * mChatIndexWhat the initial page that rebuilds the list and adapter. They are final so they
     * can serve as switch labels.
     */
    private final int mChatRecordCode = 1001;
    private final int mChatIndexWhat = 1003;
    /**
     * chat exit,delete group, destroyed group
     */
    //Exit an exchange prohibit settings,0 normal; 1 exit exchange; 2 can not operate, destroyed exchange; 3 tempMember nomember
    private int mExitState = 0;
    //exit group
    private TextView mChatExitQun = null;
    //operator layoutView
    private LinearLayout mBottonParentLl = null;
    //chatlayout
    private RelativeLayout mParentRl = null;

    /**
     * Draft text taken from the conversation record and put in the input box by showInitView;
     * onPause writes the box back as the new draft.
     */
    private String mUnsendMsg = "";

    /**
     * GPS info
     */
    private double mSelfLongitude = 0;
    /**
     * Latitude set from the saved preference in onCreate and overwritten by the converted
     * coordinates when a location result arrives.
     */
    private double mSelfLatitude = 0;
    /**
     * Saved location_time; onCreate requests a new location when more than 60 000 ms have passed
     * since it.
     */
    private long mGetLocationTime = 0;
    /**
     * Moment onCreate ran. This, not the time of the location result, is what the listener saves
     * as location_time.
     */
    private long curTime = 0;

    /**
     * Hint shown while media volume is muted; mToolHandler hides it again SILENCE_TIME after a
     * voice tap.
     */
    private RelativeLayout mSilenceRl = null;

    /**
     * Receives the location requested in onCreate. Only results that carry an address are used;
     * after one is used the listener stops further updates and reports the converted position.
     */
    GPS.MyLocationListener selfLocationListenner = new GPS.MyLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                if (location.hasAddr()) {
                    mSelfLatitude = location.getLatitude();
                    mSelfLongitude = location.getLongitude();
                    // Subtracts fixed offsets, then corrects the radius and angle by tiny sine and
                    // cosine terms in polar form before converting back. For example, lng 116.4065
                    // and lat 39.906 become x 116.4 and y 39.9 before the correction.
                    double x = mSelfLongitude - 0.0065;
                    double y = mSelfLatitude - 0.006;
                    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
                    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
                    mSelfLongitude = z * Math.cos(theta);
                    mSelfLatitude = z * Math.sin(theta);

                    // The corrected pair goes through WgsGcjConverter.gcj02ToWgs84, and its result
                    // replaces both fields.
                    SimpleCoodinates w_self = WgsGcjConverter.gcj02ToWgs84(mSelfLatitude, mSelfLongitude);
                    mSelfLatitude = w_self.getLat();
                    mSelfLongitude = w_self.getLon();

                    // Stored as "longitude:latitude" text on the in-memory user information, which
                    // is then written to the database.
                    String x_y_Str = mSelfLongitude + ":" + mSelfLatitude;
                    GoddessPlanApplication.getApplication().getUserInformation().setX_y(x_y_Str);
                    UserInformation userInfo = GoddessPlanApplication.getApplication().getUserInformation();
                    DBHelper.getInstance().updateUserInformation(userInfo);
                    // Records curTime, the moment onCreate ran, so the 60-second refresh check in
                    // the next onCreate measures from that moment.
                    preferences.saveLongKeyValue("location_time", curTime);
                    GPS.getInstance().stopLocation(selfLocationListenner);
                    // Writes the converted coordinates back into the location object so
                    // getLocationMap builds its map from them; the map is sent as JSON text to
                    // getLocation.
                    location.setLatitude(mSelfLatitude);
                    location.setLongitude(mSelfLongitude);
                    HashMap<String, String> map = getLocationMap(location);
                    JSONObject object = new JSONObject(map);
                    getLocation(object.toString());
                }
            }
        }
    };


    //when ChatActivity dynamic received undread msg
    private Observer dynamicUnreadMsgCountObserver = new Observer() {
        // Fires on tab_unread_msg_count_action, which this activity also posts itself from
        // setUnReadMsgCountByGroupId, and refreshes the title badge.
        @Override
        public void notifyChanged(Object object) {
            computeUnReadCount();
        }
    };
    /**
     * Fetched in onCreate and again on each voice tap. The proximity sensor switches its mode
     * between normal and in-call, and every stop, completion or error of playback resets it to
     * normal.
     */
    private AudioManager audioManager;

    /**
     * Hides the badge only for the exact text "0"; any other text, including the receiving
     * placeholder, makes it visible.
     */
    private void setTopUnReadCountText(String cout) {
        TextView textTextView = (TextView) findViewById(R.id.chat_uncount_msg_textview);
        if (cout.equals("0")) {
            textTextView.setVisibility(View.GONE);
        } else {
            textTextView.setVisibility(View.VISIBLE);
        }

        textTextView.setText(cout);
    }


    /**
     * While the application reports that it is still receiving, a dot placeholder replaces the
     * count. Otherwise counts above 99 are capped: 150 shows "99+", 7 shows "7", and 0 hides the
     * badge.
     */
    private void computeUnReadCount() {
        int unReadCount = GoddessPlanApplication.getApplication().getUnReadMsgCount(true);
        boolean isReceiving = GoddessPlanApplication.getApplication().isReceiving();
        if (isReceiving) {
            setTopUnReadCountText("· · ·");
        } else if (unReadCount > 99) {
            setTopUnReadCountText("99+");
        } else {
            setTopUnReadCountText(String.valueOf(unReadCount));
        }
    }


    /**
     * Displays the touchListener
     */
    private View.OnTouchListener mSpearkOnTouchListener = new View.OnTouchListener() {
        // Press-to-talk gesture. Down starts a recording, move toggles the cancel hint, and up
        // stops and either discards or sends. Returning true keeps the move and up events coming
        // to this view; returning false on down, when storage is missing, ends delivery of the
        // gesture.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A clip that is playing is stopped and its icon reset to idle before the
                    // recorder starts.
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        stop();
                        if (leftOrRightSound == LEFT_SOUND) {
                            soundImg.setBackgroundResource(R.drawable.voice3);
                        } else {
                            soundImg.setBackgroundResource(R.drawable.chat_right_voice_3);
                        }
                    }
                    // Cleared at the start of every press; the poll sets it when the 60-second
                    // limit has already sent the clip.
                    bMaxTime = false;
                    if (mRecorder == null) {
                        mRecorder = new Recorder();
                    }
                    mStartTime = System.currentTimeMillis();
                    // Records only when external storage is mounted. The file name is the current
                    // millisecond count with an .aac extension inside the external cache's voice
                    // folder.
                    if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                        voiceFilePath = getExternalCacheDir().getAbsolutePath() + "/voice" + File.separator + System.currentTimeMillis() + ".aac";
                        mVoiceTime = 0;
                        // Schedules the first volume poll 100 ms ahead; each poll reschedules the
                        // next one until initRecordState removes them.
                        mHandler.sendEmptyMessageDelayed(VOLUME_TAG, 100);
                        mRecorder.start(voiceFilePath);
                        mVoiceLayout.setVisibility(View.VISIBLE);
                        mSpeakTv.setText("松开结束");
                        mSpeakTv.setTextColor(Color.WHITE);
                        mSpeakTv.setBackgroundResource(R.drawable.voice_speak_unlink_bg);
                    } else {
                        showTipsDialog();
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //stop sound Tips
                    mSendVoiceTipsTv.setText("");
                    mRecorder.stop();
                    // When the 60-second limit already sent the clip and reset the screen, the
                    // release only stops the recorder.
                    if (!bMaxTime) {
                        // Sliding above the voice layout cancels: the recorded file is deleted and
                        // the path and duration are cleared.
                        boolean isAcross = acrossVoiceLayout(x, y);
                        if (isAcross) {
                            File voiceFile = new File(voiceFilePath);
                            if (voiceFile.exists()) {
                                voiceFile.delete();
                                voiceFilePath = null;
                                mVoiceTime = 0;
                            }
                        } else {
                            if (mVoiceTime < 1) {
                                Toast.makeText(ChatActivity.this, "语音太短，无法发送!", Toast.LENGTH_SHORT).show();
                            } else {

                                // The remark is JSON text, e.g. a 5-second clip gives
                                // {"Audio_Time":"5"}. createNewMsgBeanObject stores the local path
                                // as the body, saves and shows the row, and the upload then
                                // starts.
                                String remarkStr = createRemarkStr("Audio_Time", String.valueOf(mVoiceTime));

                                MsgBean msgBean = createNewMsgBeanObject(2, voiceFilePath, remarkStr, false);
                                loadVoiceToServer(msgBean);
                                mRecoredtext.setText("");

                                // Clears the playing flag on every row so no row keeps showing a
                                // playing state after a new clip is sent.
                                for (int i = 0; i < mChatMsgObjList.size(); i++) {
                                    mChatMsgObjList.get(i).setPlayingVoice(false);
                                    mChatAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // Hides the voice layout, stops the poll and leaves the keyboard icon on
                        // the right button, so the next tap on it returns to text input.
                        initRecordState();
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    //Show the cancel tips while sliding above the voice layout
                    if (!bMaxTime) {
                        boolean isAcross = acrossVoiceLayout(x, y);
                        setVoiceShowTips(isAcross);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Registered for call-state changes in onCreate. When the phone rings, it resets the recording
     * screen and poll, stops playback and drops the current sound animation.
     */
    public PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING://ring
                    initRecordState();
                    stop();
                    if (progressSoundAnim != null) {
                        progressSoundAnim.stop();
                        progressSoundAnim = null;
                    }
                    break;
            }
        }
    };

    /**
     * Tracks the selected face page
     */
    private ViewPager.OnPageChangeListener mEmotionPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Stores the selected page index in indexPage for pages 0 to 3 and moves the dot
        // indicator; emotionListener uses indexPage to turn a cell position into a face index.
        @Override
        public void onPageSelected(int index) {
            if (index == 0) {
                indexPage = 0;
                mEmotionPoint.setPointSelected(0);
            } else if (index == 1) {
                indexPage = 1;
                mEmotionPoint.setPointSelected(1);
            } else if (index == 2) {
                indexPage = 2;
                mEmotionPoint.setPointSelected(2);
            } else if (index == 3) {
                indexPage = 3;
                mEmotionPoint.setPointSelected(3);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener mEditOnClickListener = new View.OnClickListener() {

        // A click on the input box puts the bar into typing mode through doEditEvent, the same as
        // touch-down and move do in the touch listener.
        @Override
        public void onClick(View v) {
            doEditEvent();
        }
    };

    // Edit the events
    private View.OnTouchListener mEditOnTouchListener = new View.OnTouchListener() {

        // Closes any long-press popup and forces always-scroll before handling the touch.
        // Returning false lets the EditText still process the touch itself, for the cursor and the
        // keyboard.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideListViewPopView();
            mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // Hide the face, gift and menu panels
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    doEditEvent();
                    break;

                case MotionEvent.ACTION_MOVE:
                    doEditEvent();
                    break;
            }
            return false;
        }
    };

    /**
     * Scrolling events pulldown refresh
     */
    private AbsListView.OnScrollListener mListViewOnScrollListener = new AbsListView.OnScrollListener() {

        // Pull-to-load. When scrolling settles with row 0 visible, older rows remain and no fetch
        // is running, the previous page is read on a worker thread. Any other settle closes the
        // keyboard, popup and panels and disables auto-scroll so the reading position is kept.
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (bHasDataToFetch && bFatchFinish && scrollState == SCROLL_STATE_IDLE && absListView.getFirstVisiblePosition() == 0) {
                // bFatchFinish guards against overlapping fetches; it returns to true in the
                // mChatRecordCode handler, or in fetchChatRecord when nothing is left.
                bFatchFinish = false;
                mLoadingRL.setVisibility(View.VISIBLE);
                mLoadingAnimDraw.start();
                // The database read runs off the UI thread, and its result is posted back with a
                // RECORD_TIME_DELAY delay.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<MsgBean> hisData = fetchChatRecord();
                        Message msg = new Message();
                        msg.obj = hisData;
                        msg.what = mChatRecordCode;
                        mChatRecordHandler.sendMessageDelayed(msg, RECORD_TIME_DELAY);
                    }
                }).start();

            } else {
                Util.setInputShow(false, getApplicationContext(), mEtMsg);
                hideListViewPopView();
                // If neither the voice nor the keyboard icon is showing, the right button goes
                // back to its voice icon.
                if (!bRightBtnVoice && !bRightBtnKeyboard) {
                    bRightBtnVoice = true;
                    mSendSpeakImg.setImageResource(R.drawable.chat_voice_selector);
                }
                bFold = false;
                bEmotion = false;
                showWhichView();
                mToolHandler.removeMessages(LISTVIEW_TOUCH_WHAT);
                mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * True when no history fetch is in flight; read by the scroll listener before it starts a new
     * fetch.
     */
    private boolean bFatchFinish = true;

    /**
     * Chat record handler
     */
    Handler mChatRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The shared send queue is read once per message; history rows are inserted only when
            // it exists.
            TcpSendQueue tcp_send_queue = GoddessPlanApplication.getApplication().getTcp_send_queue();
            switch (msg.what) {
                case mChatRecordCode:
                    ArrayList<MsgBean> histroyMsg = (ArrayList<MsgBean>) msg.obj;
                    int addNum = 0;
                    if (histroyMsg != null) {
                        addNum = histroyMsg.size();
                        // Walks the page backwards and inserts each row at index 0, so the page
                        // keeps its order in front of the list: page [a, b, c] is inserted as c,
                        // then b, then a, giving [a, b, c, …old rows].
                        for (int i = histroyMsg.size() - 1; i >= 0; i--) {
                            MsgBean msgBean = histroyMsg.get(i);
                            //Existing database message
                            boolean temp = findExistByMsgBean(msgBean);
                            if (temp) {
                                addNum--;
                            } else {
                                if (tcp_send_queue != null) {
                                    // A message still waiting in the send queue is shown as the
                                    // queued object instead of the stored row, so its live send
                                    // state appears in the list.
                                    MsgBean msg_send_queue = tcp_send_queue.findSendQueueExistByMsgBean(msgBean, groupId);
                                    if (msg_send_queue != null) { // The message has not been sent, but exists in the sending queue
                                        setSpeakType(msg_send_queue);
                                        mChatMsgObjList.add(0, msg_send_queue);
                                    } else {// does not exist in the send queue
                                        setSpeakType(msgBean);
                                        mChatMsgObjList.add(0, msgBean);
                                    }
                                }
                            }
                        }
                        // Sets the time labels of the prepended rows: row 0 always shows its time,
                        // and each later row shows it only when far enough from the row before.
                        for (int i = 0; i < addNum; i++) {
                            if (i == 0) {
                                mChatMsgObjList.get(i).setTimeHide(false);
                            } else {
                                initTimeShow_Record(i);
                            }
                        }
                    }

                    mLoadingRL.setVisibility(View.GONE);
                    mLoadingAnimDraw.stop();
                    bFatchFinish = true;
                    mChatAdapter.notifyDataSetChanged();
                    // Keeps the row that was on top in view, 25 pixels from the top: after 15 rows
                    // are prepended, the old first row is now at index 15.
                    mChatList.setSelectionFromTop(addNum, 25);
                    // Shifts the playback offset by the number of prepended rows, so auto-advance
                    // still counts from the right row.
                    mPosMove = mPosMove + addNum;
                    break;

                case mChatIndexWhat:
                    ArrayList<MsgBean> msgBeans = (ArrayList<MsgBean>) msg.obj;
                    if (msgBeans != null) {

                        // Initial load: the list is cleared, every row gets the conversation's
                        // privacy flag, rows repeating a msgId already added are skipped, and the
                        // time labels are then rebuilt from the top.
                        mChatMsgObjList.clear();

                        for (int i = 0; i < msgBeans.size(); i++) {
                            MsgBean msgBean = msgBeans.get(i);
                            msgBean.setPrivate(isPrivate);
                            boolean temp = findExistByMsgBean(msgBean);
                            if (!temp) {
                                setSpeakType(msgBean);
                                mChatMsgObjList.add(msgBean);
                            }
                        }

                        for (int i = 0; i < mChatMsgObjList.size(); i++) {
                            mChatMsgObjList.get(i).setPlayingVoice(false);
                            if (i == 0) {
                                mChatMsgObjList.get(i).setTimeHide(false);
                            } else {
                                initTimeShow_Record(i);
                            }
                        }
                    }
                    // A new adapter is built even when no rows came back, so an empty conversation
                    // still gets an adapter before anything is sent.
                    mChatAdapter = new ChatMsgAdapter(ChatActivity.this, mChatMsgObjList, imgListener, msgResendListener, isPrivate, density, mBigTableInformation, onLongClickListener, onHeadLongClickListener);
                    mChatList.setAdapter(mChatAdapter);
                    // Jumps to the last row so the newest message is visible on open.
                    mChatList.setSelection(mChatAdapter.getCount() - 1);
                    break;
            }
        }
    };

    /**
     * Speaker type 1 marks the user's own message and 2 the other side, set only for message types
     * below 3. Private chats decide by sender type 1; groups compare the uid with selfUid as text.
     * Types 3 and above keep their current value.
     */
    private void setSpeakType(MsgBean msgBean) {
        if (msgBean.getMsgType() < 3) {
            if (isPrivate) {
                int sendType = msgBean.getSendertype();
                if (sendType == 1) {
                    msgBean.setSpeakerType(1);
                } else {
                    msgBean.setSpeakerType(2);
                }
            } else {
                String fUid = msgBean.getUid() + "";
                if (fUid.equals(selfUid + "")) {
                    msgBean.setSpeakerType(1);
                } else {
                    msgBean.setSpeakerType(2);
                }
            }
        }
    }

    /**
     * TCP message errors
     */
    private Observer chatMsgError = new Observer() {
        @Override
        public void notifyChanged(Object object) {
            // Shows the error text carried by a TCP error notification as a tip.
            ErrorMsg errorMsg = (ErrorMsg) object;
            Util.ShowTips(ChatActivity.this, errorMsg.getMsg());
        }
    };

    /**
     * TCP receives off-line UI data
     */
    private Observer chatMsgOfflineUI = new Observer() {
        @Override
        public void notifyChanged(Object object) {
            // An offline UI notification only recomputes the last row's time label and refreshes
            // the adapter when one exists.
            initTimeShow_Rec_Send();
            if (mChatAdapter != null) {
                mChatAdapter.notifyDataSetChanged();
            }
        }
    };

    private Observer chatMsgPrivateObserver = new Observer() {
        @Override
        public void notifyChanged(Object object) {
            // Online private messages go through doPrivateChatMsg with isOffline false, which
            // refreshes the list immediately.
            MsgBean msgBean = (MsgBean) object;
            doPrivateChatMsg(msgBean, false);

        }

    };
    /**
     * Gift message sent by the user
     */
    private Observer giftMsgObserver = new Observer() {
        @Override
        public void notifyChanged(Object object) {
            // The gift message becomes the conversation's latest message, is inserted into this
            // conversation's table, takes the returned local id and is appended.
            MsgBean msgbean = (MsgBean) object;
            mBigTableInformation.setLatestMsgBean(msgbean);
            long locaId = DBHelper.getInstance().insertChatMsg(msgbean, isPrivate, groupId);
            msgbean.setLocalId(locaId);
            mChatMsgObjList.add(msgbean);
            mChatAdapter.notifyDataSetChanged();
        }

    };

    private Observer chatMsgQunObserver = new Observer() {
        @Override
        public void notifyChanged(Object object) {
            // Group messages are used only when their group id matches this screen's groupId.
            log.d("chatMsgQunObserver");
            MsgBean msgBean = (MsgBean) object;
            int ggroupid = msgBean.getGroupId();
            if (ggroupid == groupId) {
                if (msgBean.getMsgType() < 3) {
                    msgBean.setSpeakerType(2);
                    //uid=selfuid
                    if (selfUid == msgBean.getUid()) {
                        msgBean.setSpeakerType(1);
                    }
                }
                // Decides whether to follow the bottom before the new row is added, based on how
                // close the view already is to the end.
                setListViewSroll();
                hideListViewPopView();
                // A message whose local id is already in the list replaces that row in place; any
                // other message is appended.
                boolean reFresh = replace(msgBean);
                if (!reFresh) {
                    mChatMsgObjList.add(msgBean);
                }
                initTimeShow_Rec_Send();
                notifyDataSetChanged();
            }
        }

    };

    /**
     * Updates the exit state after a join or exit command
     */
    private Observer join_exitQunObserver = new Observer() {
        // After a join or exit command, rereads the exit state from the conversation record and
        // updates the bottom bar once the views exist.
        @Override
        public void notifyChanged(Object object) {
            if (mBigTableInformation != null) {
                mExitState = mBigTableInformation.getExitState();
                if (mChatExitQun != null && mBottonParentLl != null) {
                    setUserState();
                }
            }
        }
    };
    private Observer offlineQunMsgObserver = new Observer() {
        @Override
        public void notifyChanged(Object object) {

            // Offline group messages arrive as one batch; only those for this group are applied,
            // each replacing the row with the same local id or being appended.
            ArrayList<MsgBean> qunMsgBeanArr = (ArrayList<MsgBean>) object;
            for (int i = 0; i < qunMsgBeanArr.size(); i++) {
                MsgBean msgBean = qunMsgBeanArr.get(i);
                int ggroupid = msgBean.getGroupId();
                // A message of another group is skipped; the remaining messages in the batch are
                // still processed, and the list is refreshed and scrolled.
                if (ggroupid != groupId) {//Messages of another group are ignored
                    continue;
                }
                if (qunMsgBeanArr.get(i).getMsgType() < 3) {
                    //The type of sender: self
                    if (selfUid == msgBean.getUid()) {
                        msgBean.setSpeakerType(1);
                    } else {//the other side
                        qunMsgBeanArr.get(i).setSpeakerType(2);
                    }
                }

                boolean reFresh = replace(msgBean);
                if (!reFresh) {
                    mChatMsgObjList.add(msgBean);
                }
            }

            // Rechecks time labels from index (batch size − 1) to the end. For example, a batch of
            // 3 added to 10 rows gives 13 rows, and indices 2 to 12 are rechecked; a single-row
            // list shows its time.
            for (int i = qunMsgBeanArr.size() - 1; i < mChatMsgObjList.size(); i++) {
                if (mChatMsgObjList.size() == 1) {
                    if (i >= 0) {
                        mChatMsgObjList.get(i).setTimeHide(false);
                    }
                } else {
                    initTimeShow_Record(i);
                }
            }
            // After an offline batch the list always jumps to the newest row.
            mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            mChatList.setSelection(mChatMsgObjList.size() - 1);
            notifyDataSetChanged();
        }
    };
    private Observer offlinePriMsgObserver = new Observer() {
        @Override
        public void notifyChanged(Object object) {
            // Offline private messages go through doPrivateChatMsg with isOffline true.
            MsgBean msgBean = (MsgBean) object;
            doPrivateChatMsg(msgBean, true);
        }
    };

    /**
     * Audio recorder state bar
     */
    private boolean bMaxTime = false;
    /**
     * Recording poll. Every 100 ms it reads the recorder level, turns it into a progress value,
     * updates the seconds label, and at 60 seconds sends the clip and stops recording.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VOLUME_TAG:
                    // Levels below 200 are raised to 200 before the logarithm. A level of 1 200
                    // gives log10(1 000) = 3, 3 / 4.81 ≈ 0.62, and a progress of 62; a level of
                    // about 64 800 reaches 100.
                    int volume = mRecorder.getVolumn();
                    if (volume < MIN_VOLUMN_FACTOR) {
                        volume = MIN_VOLUMN_FACTOR;
                    }
                    double db = (Math.log10(volume - MIN_VOLUMN_FACTOR) / MAX_VOLUMN_FACTOR);

                    // Whole seconds since the press, truncated: 2 450 ms gives 2.
                    mVoiceTime = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
                    // At 60 seconds the clip is sent, the screen reset and the recorder stopped,
                    // and bMaxTime tells the later finger-up to do nothing more.
                    if (mVoiceTime >= 60) {
                        String remarkStr = createRemarkStr("Audio_Time", String.valueOf(mVoiceTime));
                        MsgBean msgBean = createNewMsgBeanObject(2, voiceFilePath, remarkStr, false);
                        loadVoiceToServer(msgBean);
                        // Initialization
                        initRecordState();
                        mRecoredtext.setText(mVoiceTime + "''");
                        mProgress.setProgress((int) (db * 100));
                        mRecorder.stop();
                        bMaxTime = true;
                    } else {
                        mRecoredtext.setText(mVoiceTime + "''");
                        mProgress.setProgress((int) (db * 100));
                        // Below the limit the poll schedules itself again 100 ms later.
                        mHandler.sendEmptyMessageDelayed(VOLUME_TAG, 100);
                    }
                    break;
            }
        }
    };

    /**
     * Request code for screens opened from the adapter; on return the adapter is refreshed
     * whatever the result code.
     */
    public static final int CHAT_ADAPTER_RESULT = 101;

    /**
     * Small UI timers: restoring always-scroll, and hiding the muted-volume hint after
     * SILENCE_TIME.
     */
    private Handler mToolHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LISTVIEW_TOUCH_WHAT:
                    mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    break;
                case CHAT_SILENCE_WHAT:
                    mSilenceRl.setVisibility(View.GONE);
                    break;
            }
        }
    };
    public static final int LIST_TOSCROLL_TIME = 5000;
    /**
     * Message code for hiding the muted-volume hint, posted with a SILENCE_TIME delay from the
     * voice tap.
     */
    public static final int CHAT_SILENCE_WHAT = 0x02;
    /**
     * 2 000 ms, the time the muted-volume hint stays visible.
     */
    public static final int SILENCE_TIME = 2 * 1000;

    /**
     * Sets up telephony, audio, sensor, display metrics and preferences, requests a location when
     * needed, then builds the views before parsing the intent, because parseIntent and
     * showInitView use those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        log.d("ChatActivity onCreate");
        //listen for incoming calls
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Listens for call-state changes so a ringing call interrupts recording and playback.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        _sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Starts in normal audio mode; the proximity sensor may later switch it.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        mPackageName = getPackageName();

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen density, used to scale downloaded faces, thumbnails and the adapter's layout.
        density = displayMetrics.density;
        // Disk caching is enabled so a loaded local image gets a disk-cache entry, which
        // loadPhotoToServer later reads as the upload file.
        mNativeImageDisplayImageOptions = new DisplayImageOptions.Builder().cacheOnDisc().build();
        preferences = UserPreferences.getInstance();
        preferences.init(this);

        mGetLocationTime = preferences.getLongKeyValue("location_time");
        mSelfLongitude = preferences.getLongKeyValue("location_longitude");
        mSelfLatitude = preferences.getLongKeyValue("location_latitude");
        curTime = System.currentTimeMillis();
        // Requests a new location when more than 60 000 ms have passed since the saved time, or
        // when the user has no stored coordinates yet.
        if (curTime - mGetLocationTime > 60000L || GoddessPlanApplication.getApplication().getUserInformation().getX_y().equals("")) {
            GPS.getInstance().requestLocation(selfLocationListenner, false);
        }

        // Order matters: initView creates the views that parseIntent's setUserState changes,
        // initGiftData needs the gift pager, and showInitView needs mFriend and tableName from
        // parseIntent.
        initView();
        initBtnBackground();
        initGiftData();
        initData();
        parseIntent(getIntent());
        showInitView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
        parseIntent(intent);
        showInitView();
    }

    private void initData() {
        // A new list object is made; the adapter keeps the old one until the mChatIndexWhat
        // handler builds a new adapter.
        mChatMsgObjList = new ArrayList<MsgBean>();
        mFriend = null;
        mCurrentRecord = 0;
        bHasDataToFetch = true;
    }

    /**
     * Reads the conversation identity. groupId arrives as a String extra; if it is not a number,
     * the exception is logged and groupId keeps its previous value.
     */
    private void parseIntent(Intent intent) {
        isPrivate = intent.getBooleanExtra("isPrivate", false);
        UserInformation userInfo = GoddessPlanApplication.getApplication().getUserInformation();
        if (userInfo != null) {
            selfUid = userInfo.getUid();
        }
        try {
            groupId = Integer.valueOf(intent.getStringExtra("groupId"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Opens or creates the conversation record, whose message table name is used for every
        // later database read.
        mBigTableInformation = DBHelper.getInstance().getOrCreateBigTableInformation(isPrivate, groupId);
        tableName = mBigTableInformation.getMsgTable();

        // In a private chat, groupId is the other user's uid. A chat with oneself copies the
        // user's own info, a known friend comes from the database, and an unknown user gets an
        // empty Friend while getUserInformation fetches the details.
        if (isPrivate) {
            //当前聊天对象是本人
            if (groupId == userInfo.getUid()) {
                mFriend = new Friend();
                Tools.copyUserInformationToBigTableInformation(userInfo, mFriend);
                mBigTableInformation.setGroupName(mFriend.getNickname());
                mBigTableInformation.setGroupImg(mFriend.getUserface());
                mFriend.setRelation(1);
            } else {
                mFriend = DBHelper.getInstance().selectFriendByUid(groupId);
                if (mFriend == null) {
                    mFriend = new Friend();
                    getUserInformation(groupId);
                } else {
                    mBigTableInformation.setGroupName(mFriend.getNickname());
                    mBigTableInformation.setGroupImg(mFriend.getUserface());
                }
            }
        } else {
            // For groups, the group details are fetched in the background and written to the
            // record and the database.
            getGroupInformation();
        }
        mGroupName = mBigTableInformation.getGroupName(); //Chat room name receiving
        mUnsendMsg = mBigTableInformation.getDraft();
        mExitState = mBigTableInformation.getExitState();
        setUserState();
        if (mGroupName != null) {
            // Names longer than 12 characters become their first 11 characters followed by "...",
            // so a 15-character name shows as 14 characters.
            if (mGroupName.length() > 12) {
                mGroupName = mGroupName.substring(0, 11) + "...";
            }
        }
    }

    /**
     * A positive exit state shows the exit notice and hides the input bar; state 2 also hides the
     * settings icon, and other positive states show the private or group settings icon.
     */
    private void setUserState() {
        if (mExitState > 0) {
            mChatExitQun.setVisibility(View.VISIBLE);
            mBottonParentLl.setVisibility(View.INVISIBLE);
            if (mExitState == 2) {
                mTitleSetImg.setVisibility(View.INVISIBLE);
            } else {
                mTitleSetImg.setVisibility(View.VISIBLE);
                if (isPrivate) {
                    mTitleSetImg.setImageResource(R.drawable.chat_title_pri_set_selector);
                } else {
                    mTitleSetImg.setImageResource(R.drawable.chat_title_qun_set_selector);
                }
            }
        } else {
            mChatExitQun.setVisibility(View.INVISIBLE);
            mBottonParentLl.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {

        mSendVoiceTipsTv = (TextView) findViewById(R.id.showtips);
        mChatImgParentRl = (RelativeLayout) findViewById(R.id.chat_img_parent);
        mChatImgParentRl.setOnClickListener(this);
        mProgress = (ProgressBar) findViewById(R.id.mypb);
        mRecoredtext = (TextView) findViewById(R.id.recoredtext);

        mTitleBackIv = (ImageView) findViewById(R.id.chat_title_back_img);
        mTitleBackIv.setOnClickListener(this);
        mTitleChatRoomTv = (EmojiconTextView) findViewById(R.id.chat_title_room);
        mTitleSetImg = (ImageView) findViewById(R.id.chat_title_set_img);
        mTitleSetImg.setOnClickListener(this);

        mChatList = (ListView) findViewById(R.id.chat_content_list);
        // The list starts in always-scroll mode so new rows pull it to the bottom.
        mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mChatList.setDivider(null);
        mChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A head long-press sets headLongClickTag, and the item click that follows it is
                // swallowed once; any other item click closes the keyboard, popup and panels and
                // stops auto-scrolling.
                if (headLongClickTag == 1) {
                    headLongClickTag = 0;
                    return;
                } else {
                    Util.setInputShow(false, getApplicationContext(), mEtMsg);
                    hideListViewPopView();
                    if (!bRightBtnVoice && !bRightBtnKeyboard) {
                        bRightBtnVoice = true;
                        mSendSpeakImg.setImageResource(R.drawable.chat_voice_selector);
                    }
                    bFold = false;
                    bEmotion = false;
                    showWhichView();
                    mToolHandler.removeMessages(LISTVIEW_TOUCH_WHAT);
                    mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                }
            }

        });
        mLoadingRL = (RelativeLayout) findViewById(R.id.chat_loading_rl);
        mLoadingAnimImg = (ImageView) findViewById(R.id.chat_loading_img);
        // The loading image's background must be an animation list, since it is cast to
        // AnimationDrawable here.
        mLoadingAnimDraw = (AnimationDrawable) mLoadingAnimImg.getBackground();

        mChatList.setOnScrollListener(mListViewOnScrollListener);

        mUnfoldImg = (ImageView) findViewById(R.id.img_unfold);
        mUnfoldImg.setOnClickListener(this);
        mEmotionImg = (ImageView) findViewById(R.id.img_emotion);
        mEmotionImg.setOnClickListener(this);
        mSendSpeakImg = (ImageView) findViewById(R.id.img_send_speak_gift);
        mSendSpeakImg.setOnClickListener(this);

        mVoiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);//voice layout View
        mSpeakTv = (TextView) findViewById(R.id.speak_tv);
        mSpeakTv.setOnTouchListener(mSpearkOnTouchListener);//voice on touch listener event

        //Menu 1. picture
        mPictureRL = (RelativeLayout) findViewById(R.id.addsigal_part_picture_1);
        mPictureRL.setOnClickListener(this);

        //Menu 2. take photo
        mTakePhotoRL = (RelativeLayout) findViewById(R.id.addsigal_part_take_photo_2);
        mTakePhotoRL.setOnClickListener(this);
        //Menu 3. red packet
        mHongBaoRL = (RelativeLayout) findViewById(R.id.addsigal_part_hongbao_3);
        mHongBaoRL.setOnClickListener(this);

        //Menu 4. gift
        mGiftRL = (RelativeLayout) findViewById(R.id.addsigal_part_gift_4);
        mGiftRL.setOnClickListener(this);
        // The gift cell starts hidden; showInitView shows it for private chats and the red-packet
        // cell for groups.
        mGiftRL.setVisibility(View.INVISIBLE);     //  This button is not visible in the initial state, only visible in the private letter

        //Folding panel of the 4 menus
        mFoldLL = (LinearLayout) findViewById(R.id.addsigal_fold_layout);

        //Gift
        mGiftLL = (LinearLayout) findViewById(R.id.gift_fold_layout);

        mEmotionLL = (LinearLayout) findViewById(R.id.emotion_fold_layout);

        mEtMsg = (EmojiconEditText) findViewById(R.id.msg_body);
        // The input box has both a touch listener and a click listener; both put the bar into
        // typing mode.
        mEtMsg.setOnTouchListener(mEditOnTouchListener);

        mEtMsg.setOnClickListener(mEditOnClickListener);//touch Listener to the Edit

        // gift view
        mGiftPoint = (ViewPagerPoint) findViewById(R.id.gift_point);
        mGiftViewPager = (ViewPager) findViewById(R.id.gift_viewpager);
        mGiftViewPager.setCurrentItem(0);
        mGiftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mGiftPoint.setPointSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // ViewPager , face panel
        mEmotionPoint = (ViewPagerPoint) findViewById(R.id.emotion_point);
        mEmotionViewPager = (ViewPager) findViewById(R.id.emotion_viewpager);

        // UrPreferences
        UtilPreferences urPreferences = UtilPreferences.getInstance();
        urPreferences.init(this);
        String download_faceStr = urPreferences.getFacePath();
        // If a saved path to a downloaded face description exists, those faces fill the panel;
        // otherwise the built-in face1, face2, … drawables are split into pages.
        if (download_faceStr != null && !"".equals(download_faceStr)) {// Download the face of the file path processing
            bNativeFace = false;
            updateFace(download_faceStr);
        } else {
            bNativeFace = true;
            mEmotionViewPager.setCurrentItem(0);
            mEmotionViewPager.setOnPageChangeListener(mEmotionPageChangeListener);
            // Built-in faces are split into pages of 20 plus a delete cell, and the dot indicator
            // gets one dot per page.
            emotionLists = splitEmotionData("face");
            mEmotionPoint.init(emotionLists.size());
            adapterCommonFace = new MyPagerEmotionAdapter(emotionLists, this, emotionListener);
            mEmotionViewPager.setAdapter(adapterCommonFace);
        }

        mChatExitQun = (TextView) findViewById(R.id.chat_quit_tv);
        mBottonParentLl = (LinearLayout) findViewById(R.id.chat_part_parent_layout);
        mParentRl = (RelativeLayout) findViewById(R.id.chat_parent);
        mSilenceRl = (RelativeLayout) findViewById(R.id.chat_silence_rl);
    }

    private void showTipsDialog() {
        final KXDialog kxDialog = new KXDialog(this);
        // Shown when a recording press finds external storage unmounted; the single button only
        // dismisses the dialog.
        kxDialog.setMessage("SD卡不可用，无法录音");

        kxDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kxDialog.dismiss();
            }
        });
        kxDialog.show();
    }


    // Edit events
    private void doEditEvent() {
        // Typing mode closes every panel and turns the right button into a send button, while the
        // other two buttons go back to their normal icons.
        bGift = false;
        bEmotion = false;
        bFold = false;
        showWhichView();
        bRightBtnVoice = false;
        bRightBtnKeyboard = false;
        bRightSend = true;

        mUnfoldImg.setImageResource(R.drawable.chat_more_selector);
        mEmotionImg.setImageResource(R.drawable.chat_face_selector);
        mSendSpeakImg.setImageResource(R.drawable.chat_sendmsg_selector);
    }

    private void showInitView() {
        // Puts the possibly shortened name in the title and restores the draft into the input box.
        mTitleChatRoomTv.setText(mGroupName);
        mEtMsg.setText(mUnsendMsg);
        if (isPrivate) {
            // In private chats, a partner with user type 1000 gets no settings icon; otherwise the
            // private settings icon is shown.
            if (mFriend.getUser_type() == 1000) {
                mTitleSetImg.setVisibility(View.INVISIBLE);
            } else {
                mTitleSetImg.setVisibility(View.VISIBLE);
                mTitleSetImg.setImageResource(R.drawable.chat_title_pri_set_selector);
            }
            // Red packets are offered only in groups, and gifts only in private chats.
            mHongBaoRL.setVisibility(View.GONE);    //red packet
            mGiftRL.setVisibility(View.VISIBLE);    // gift
        } else {
            mHongBaoRL.setVisibility(View.VISIBLE);
            mGiftRL.setVisibility(View.GONE);
            mTitleSetImg.setVisibility(View.VISIBLE);
            mTitleSetImg.setImageResource(R.drawable.chat_title_qun_set_selector);
        }

        //just display current chat record
        new Thread() {
            @Override
            public void run() {
                // Loads the newest page. With fewer than 15 rows it reads them all from offset 0;
                // otherwise it reads 15 from offset count − 15, which also becomes the paging
                // start. For example, 40 rows gives offset 25.
                int recordCount = DBHelper.getInstance().selectChatMsgCount(tableName);
                ArrayList<MsgBean> histroyMsg = null;
                if (recordCount > 0) {
                    if (recordCount < COUNT_RECORD_NUM) {
                        histroyMsg = DBHelper.getInstance().selectChatMsgByTableName(tableName, mCurrentRecord, recordCount);
                    } else {
                        mCurrentRecord = (recordCount - COUNT_RECORD_NUM);
                        histroyMsg = DBHelper.getInstance().selectChatMsgByTableName(tableName, mCurrentRecord, COUNT_RECORD_NUM);
                    }
                }
                // An empty table posts a null list, and the handler still creates the adapter.
                Message msg = mChatRecordHandler.obtainMessage(mChatIndexWhat);
                msg.obj = histroyMsg;
                mChatRecordHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Shows a row's time only when its timestamp differs from the previous row's by more than
     * ChatMsgAdapter.TIME_GAP; position 0 is left alone.
     */
    private void initTimeShow_Record(int pos) {
        if (pos >= 1) {
            long timeLong = mChatMsgObjList.get(pos).getTimeStamp();
            long timeLong_next = mChatMsgObjList.get(pos - 1).getTimeStamp();
            long timeGap = Math.abs(timeLong - timeLong_next);
            if (timeGap > ChatMsgAdapter.TIME_GAP) {
                mChatMsgObjList.get(pos).setTimeHide(false);
            } else {
                mChatMsgObjList.get(pos).setTimeHide(true);
            }
        }
    }

    /**
     * Updates only the last row. Timestamps with more than 10 digits are divided by 1 000, so a
     * 13-digit millisecond value is compared in seconds with a 10-digit one.
     */
    private void initTimeShow_Rec_Send() {
        if (mChatMsgObjList.size() == 1) {
            mChatMsgObjList.get(0).setTimeHide(false);
        } else if (mChatMsgObjList.size() > 1) {
            long timeLong = mChatMsgObjList.get(mChatMsgObjList.size() - 2).getTimeStamp();
            long timeLong_next = mChatMsgObjList.get(mChatMsgObjList.size() - 1).getTimeStamp();
            if (String.valueOf(timeLong).length() > 10) {
                timeLong /= 1000;
            }
            if (String.valueOf(timeLong_next).length() > 10) {
                timeLong_next /= 1000;
            }
            long timeGap = Math.abs(timeLong - timeLong_next);
            if (timeGap > ChatMsgAdapter.TIME_GAP) {
                mChatMsgObjList.get(mChatMsgObjList.size() - 1).setTimeHide(false);
            } else {
                mChatMsgObjList.get(mChatMsgObjList.size() - 1).setTimeHide(true);
            }
        }
    }

    /**
     * Returns the talk button and right button to idle: hides the voice layout, stops the poll and
     * shows the keyboard icon.
     */
    private void initRecordState() {
        mVoiceLayout.setVisibility(View.GONE);
        mHandler.removeMessages(VOLUME_TAG);
        mSpeakTv.setTextColor(0xFF333333);
        mSpeakTv.setBackgroundResource(R.drawable.voice_speak_press_bg);
        mSpeakTv.setText("按住说话");
        mSendSpeakImg.setImageResource(R.drawable.chat_keyboard_selector);
        bRightBtnVoice = false;
        bRightBtnKeyboard = true;
        bRightSend = false;
    }

    /**
     * True until the first clip plays; before that, soundImg has no previous icon to reset.
     */
    private boolean bFirstPlayAnim = true;

    /**
     * Runs on the worker thread and moves the paging start back by up to 15. With 25 the read
     * covers rows 10–24; with 10 it covers rows 0–14, where rows 10–14 are dropped as duplicates;
     * at 0 it returns null and stops paging.
     */
    private ArrayList<MsgBean> fetchChatRecord() {
        int leftRecord = mCurrentRecord;
        ArrayList<MsgBean> list = null;

        if (mCurrentRecord <= 0) {
            bHasDataToFetch = false;
            bFatchFinish = true;
        } else {
            if (leftRecord > COUNT_RECORD_NUM) {
                mCurrentRecord = leftRecord - COUNT_RECORD_NUM;
            } else {
                mCurrentRecord = 0;
            }
            list = DBHelper.getInstance().selectChatMsgByTableName(tableName, mCurrentRecord, COUNT_RECORD_NUM);
        }
        return list;

    }

    /**
     * Linear search by msgId; used to drop rows that are already shown.
     */
    private boolean findExistByMsgBean(MsgBean msgBean) {
        boolean start = false;
        for (MsgBean obj : this.mChatMsgObjList) {
            if (msgBean.getMsgId() == obj.getMsgId()) {
                start = true;
                break;
            }
        }

        return start;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Observers added here and below are removed in onDestroy.
        registerObserver();

        MessageObserver.getInstance().registerObserver(dynamicUnreadMsgCountObserver, new ObserverFilter("tab_unread_msg_count_action"));

        MessageObserver.getInstance().registerObserver(chatMsgError, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.ACTION_MSG_ERROR"));
    }

    private void registerObserver() {
        // online private message
        MessageObserver.getInstance().registerObserver(chatMsgPrivateObserver, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.UserMsgResponse"));
        // Gift
        MessageObserver.getInstance().registerObserver(giftMsgObserver, new ObserverFilter("me.quanerex.goddess.gift.ACTION"));
        // Party chat message
        MessageObserver.getInstance().registerObserver(chatMsgQunObserver, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.GroupMsgResponse"));
        //join exit
        MessageObserver.getInstance().registerObserver(join_exitQunObserver, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.PersonCMDResponse"));
        //offlineQunMsg
        MessageObserver.getInstance().registerObserver(offlineQunMsgObserver, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_PU"));
        //offlinePriMsg
        MessageObserver.getInstance().registerObserver(offlinePriMsgObserver, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_PR"));
        //UI
        MessageObserver.getInstance().registerObserver(chatMsgOfflineUI, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.CMDBean_UI"));
    }

    private void doPrivateChatMsg(MsgBean msgBean, boolean isOffline) {
        int fuid = msgBean.getUid();
        // Only messages whose uid is the conversation partner, and that were not sent by the user,
        // are applied.
        if (fuid == groupId) {
            if (fuid != selfUid) {
                if (fuid == selfUid) {
                    msgBean.setSpeakerType(1);
                } else {
                    // Message types below 3 get speaker type 2; higher types get 0.
                    if (msgBean.getMsgType() < 3) {
                        msgBean.setSpeakerType(2);
                    } else {
                        msgBean.setSpeakerType(0);
                    }
                }
                setListViewSroll();
                hideListViewPopView();
                boolean reFresh = replace(msgBean);
                if (!reFresh) {
                    mChatMsgObjList.add(msgBean);
                }
                // Offline messages set their time label against the previous row and jump to the
                // end; online ones set the last row's label and refresh or create the adapter.
                if (isOffline) {
                    if (mChatMsgObjList.size() > 1) {
                        initTimeShow_Record(mChatMsgObjList.size() - 1);
                    } else {
                        msgBean.setTimeHide(false);
                    }
                    mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    mChatList.setSelection(mChatMsgObjList.size() - 1);
                } else {
                    initTimeShow_Rec_Send();
                    notifyDataSetChanged();
                }
            }
        }
    }

    private void notifyDataSetChanged() {
        // Creates and attaches the adapter on first use; afterwards it only refreshes the existing
        // one.
        if (mChatAdapter == null) {
            mChatAdapter = new ChatMsgAdapter(ChatActivity.this, mChatMsgObjList, imgListener, msgResendListener, isPrivate, density, mBigTableInformation, onLongClickListener, onHeadLongClickListener);
            mChatList.setAdapter(mChatAdapter);
        } else {
            mChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the message with the same local id in the list.
     *
     * @param msgBean
     * @return whether a message was replaced
     */
    private synchronized boolean replace(MsgBean msgBean) {
        // Only the first row with a matching local id is replaced; local ids come from the
        // database insert in createNewMsgBeanObject or the gift observer.
        boolean replaced = false;
        long localId = msgBean.getLocalId();
        ArrayList<MsgBean> list = mChatMsgObjList;
        for (int i = 0; i < list.size(); i++) {
            MsgBean obj = list.get(i);
            if (obj.getLocalId() == localId) {
                list.set(i, msgBean);
                replaced = true;
                break;
            }
        }
        return replaced;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.d("onDestroy");
        // Releases the recorder and player before removing all nine observers this screen
        // registered.
        if (mRecorder != null) {
            mRecorder.release();
        }
        stop();
        MessageObserver.getInstance().unregisterObserver(chatMsgPrivateObserver);
        MessageObserver.getInstance().unregisterObserver(giftMsgObserver);
        MessageObserver.getInstance().unregisterObserver(chatMsgQunObserver);
        MessageObserver.getInstance().unregisterObserver(join_exitQunObserver);
        MessageObserver.getInstance().unregisterObserver(offlineQunMsgObserver);
        MessageObserver.getInstance().unregisterObserver(offlinePriMsgObserver);
        MessageObserver.getInstance().unregisterObserver(chatMsgOfflineUI);

        MessageObserver.getInstance().unregisterObserver(dynamicUnreadMsgCountObserver);
        MessageObserver.getInstance().unregisterObserver(chatMsgError);
    }

    private boolean acrossVoiceLayout(float x, float y) {
        // Compares the finger's raw screen Y with the voice layout's bottom edge, which is in its
        // parent's coordinates; a finger above that edge counts as cancel.
        int my = mVoiceLayout.getBottom();
        log.d("my: " + my);
        log.d("y: " + y);
        if (my > y) {
            log.e("acrossVoiceLayout");
            return true;
        }
        return false;
    }


    private void setVoiceShowTips(boolean isShowCancel) {

        // The cancel state shows a red hint and the bin image instead of the volume state; the
        // normal state shows a white slide-up hint.
        if (isShowCancel) {
            mSendVoiceTipsTv.setText("松手取消发送");
            mSendVoiceTipsTv.setTextColor(Color.rgb(215, 39, 77));
            findViewById(R.id.garbage_imageview).setVisibility(View.VISIBLE);
            findViewById(R.id.voicestate).setVisibility(View.INVISIBLE);
        } else {
            mSendVoiceTipsTv.setText("向上滑动可取消");
            mSendVoiceTipsTv.setTextColor(Color.WHITE);
            findViewById(R.id.garbage_imageview).setVisibility(View.GONE);
            findViewById(R.id.voicestate).setVisibility(View.VISIBLE);
        }
    }

    private void initBtnBackground() {
        // Initial bar: more, face and voice icons, with the text box visible and the talk button
        // hidden.
        mUnfoldImg.setImageResource(R.drawable.chat_more_selector);
        mEmotionImg.setImageResource(R.drawable.chat_face_selector);
        mSendSpeakImg.setImageResource(R.drawable.chat_voice_selector);
        mSpeakTv.setVisibility(View.GONE);
        mEtMsg.setVisibility(View.VISIBLE);
    }

    /**
     * The following code is for the face used.
     */
    private String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    private ArrayList<ArrayList<HashMap<String, Object>>> splitEmotionData(String faceStr) {
        // Always reloads the built-in code list into emotions, even for other inputs, which then
        // return null.
        emotions = getStringArray(R.array.chat_face_index);
        ArrayList<ArrayList<HashMap<String, Object>>> emotionLists = new ArrayList<ArrayList<HashMap<String, Object>>>();

        if (faceStr.equals("face")) {
            int size = emotions.length;
            for (int i = 0; i < size; ) {
                ArrayList<HashMap<String, Object>> itemLists = new ArrayList<HashMap<String, Object>>();
                int j;
                // Each page takes up to 20 faces plus a delete cell: 45 faces give pages of 20+1,
                // 20+1 and 5+1. The face ids are looked up by name, face1 to face45.
                for (j = i; j < ((i + EMOTION_PAGE_COUNT) > size ? size : i + EMOTION_PAGE_COUNT); j++) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("emotion_face", getIdentifier(faceStr + String.valueOf(j + 1)));
                    itemLists.add(hashMap);
                }
                addDeleteButton(itemLists);
                i = j;
                emotionLists.add(itemLists);
            }
            return emotionLists;
        }
        return null;
    }

    private ArrayList<ArrayList<HashMap<String, Object>>> splitEmotionData_download(ArrayList<String> characterArr, ArrayList<String> facePathArr) {
        // Same paging as splitEmotionData, but the cells hold local file paths, and emotions is
        // rebuilt from the downloaded titles.
        ArrayList<ArrayList<HashMap<String, Object>>> emotionLists = new ArrayList<ArrayList<HashMap<String, Object>>>();
        int size = characterArr.size();
        emotions = new String[characterArr.size()];
        for (int i = 0; i < size; i++) {
            emotions[i] = characterArr.get(i);
        }
        for (int i = 0; i < size; ) {
            ArrayList<HashMap<String, Object>> itemLists = new ArrayList<HashMap<String, Object>>();
            int j;
            for (j = i; j < ((i + EMOTION_PAGE_COUNT) > size ? size : i + EMOTION_PAGE_COUNT); j++) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                String path = facePathArr.get(j);
                hashMap.put("emotion_face", path);
                itemLists.add(hashMap);
            }
            addDeleteButton(itemLists);
            i = j;
            emotionLists.add(itemLists);
        }
        return emotionLists;
    }

    private void addDeleteButton(ArrayList<HashMap<String, Object>> itemLists) {
        // The delete cell is the last entry of every page, using the face_delete drawable.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("emotion_face", R.drawable.face_delete);
        itemLists.add(hashMap);
    }

    private int getIdentifier(String str) {
        // Returns 0 when no drawable of that name exists in the package.
        return getResources().getIdentifier(str, "drawable", mPackageName);
    }

    private Drawable getDrawableFromId(int id) {
        return getResources().getDrawable(id);
    }

    private void deletFaceInArray(String emoStr, int index) {
        // If the bracketed text ending at the cursor is one of the built-in face codes, the whole
        // code is deleted; otherwise only the character before the cursor is.
        ArrayList<String[]> emotionArray = new ArrayList<String[]>();
        emotionArray.add(getStringArray(R.array.chat_face_index));

        boolean bHasDelete = false;
        for (int i = 0; i < emotionArray.size(); i++) {
            String[] arr = emotionArray.get(i);
            for (String s : arr) {
                if (s.equals(emoStr)) {
                    Editable editable = mEtMsg.getText();
                    // Removes the code from (index − code length) up to the cursor; a 4-character
                    // code ending at index 10 removes characters 6 to 9.
                    editable.delete((index - emoStr.length()), index);
                    return;
                }
            }
        }

        if (!bHasDelete) {
            Editable editable = mEtMsg.getText();
            editable.delete((index - 1), index);
        }
    }

    AdapterView.OnItemClickListener emotionListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tapped face replaces the current selection; the delete cell, or a cell past the
            // last face, removes one face code or one character before the cursor.
            int nStart = mEtMsg.getSelectionStart();
            int nEnd = mEtMsg.getSelectionEnd();

            // One-based face number: position 3 on page 1 gives 3 + 1 + 20 = 24, which selects
            // emotions[23].
            int expressionSize = position + 1 + (indexPage * EMOTION_PAGE_COUNT);
            SpannableStringBuilder ss = new SpannableStringBuilder("");
            if (expressionSize <= emotions.length) {
                String string = emotions[expressionSize - 1];
                ss = new SpannableStringBuilder(string);
                Drawable d = null;
                // Built-in faces come from the face drawable of that number, downloaded ones are
                // decoded from their file, and a missing or undecodable file leaves the plain code
                // text.
                if (bNativeFace) {//A common expression using local resources
                    d = getDrawableFromId(getIdentifier("face" + (position + 1 + (indexPage * EMOTION_PAGE_COUNT))));
                } else {//Download GIF/ PNG EXPRESSION, the path to DRAWABLE
                    String path = mFacePathArr.get((indexPage * EMOTION_PAGE_COUNT) + position);
                    File f = new File(path);
                    if (f.exists()) {
                        Bitmap bm = BitmapFactory.decodeFile(path);
                        if (bm != null) {
                            d = new BitmapDrawable(bm);
                        }
                    }
                }
                if (d != null) {
                    // scale each size is different, need to stratify processing
                    if (bNativeFace) {
                        // Built-in faces are drawn at 0.4 of their size, downloaded ones at
                        // density times their size; the span covers the whole code so it renders
                        // as one image.
                        d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.4), (int) (d.getIntrinsicHeight() * 0.4));
                    } else {
                        d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * density), (int) (d.getIntrinsicHeight() * density));
                    }
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    ss.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Inserts the face unless this is a delete cell, either position 20 on a full page or
            // a position past the last face.
            if ((position + 1) % (EMOTION_PAGE_COUNT + 1) != 0 && expressionSize <= emotions.length) {
                mEtMsg.getText().replace(nStart, nEnd, ss);
            } else {
                int index = mEtMsg.getSelectionStart();
                // Nothing is deleted at the start of the text. If the text before the cursor ends
                // with ']' and contains '[', the text from the last '[' is checked as a face code.
                if (index != 0) {
                    String str = mEtMsg.getText().toString();
                    String subStr = str.substring(0, index);
                    if (subStr.substring(subStr.length() - 1).equals("]") && subStr.contains("[")) {
                        int begin = subStr.lastIndexOf("[");
                        String emoStr = subStr.substring(begin, index);
                        deletFaceInArray(emoStr, index);
                    } else {
                        Editable editable = mEtMsg.getText();
                        editable.delete(index - 1, index);
                    }
                }
            }
        }
    };

    /**
     * gift operate init
     */
    private void initGiftData() {
        // Fills the gift pager with sample data: 3 groups of 6 gifts, coin 100 + i + 10t and id 10
        // + i + 10t. For t = 1, i = 2 that gives coin 112 and id 22, and a name of the fixed
        // prefix followed by "2" and "10".
        ArrayList<GiftListResponse.Group> groups = new ArrayList<>();
        for (int t = 0; t < 3; t++) {
            GiftListResponse.Group group = new GiftListResponse.Group();
            ArrayList<GiftListResponse.Gift> giftList = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                GiftListResponse.Gift giftData = new GiftListResponse.Gift();
                giftData.setCoin(i + 100 + t * 10);
                giftData.setGift_name("机器人" + i + t * 10);
                giftData.setGiftid(i + 10 + t * 10);
                giftList.add(giftData);
            }
            group.setGroup(giftList);
            groups.add(group);
        }
        mGiftViewPager.setAdapter(new GiftPagerAdapter(this, groups, giftOnItemListener));
        mGiftPoint.init(groups.size());
    }

    private AdapterView.OnItemClickListener giftOnItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        }
    };

    /**
     * Operation on view.
     */
    private void showWhichView() {
        // Each panel's visibility follows its own flag independently; exclusivity comes from the
        // click handlers.
        if (bGift) {
            mGiftLL.setVisibility(View.VISIBLE);
        } else {
            mGiftLL.setVisibility(View.GONE);
        }

        if (bFold) {
            mFoldLL.setVisibility(View.VISIBLE);
        } else {
            mFoldLL.setVisibility(View.GONE);
        }

        if (bEmotion) {
            mEmotionLL.setVisibility(View.VISIBLE);
        } else {
            mEmotionLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_unfold:
                // The more button toggles the menu panel, closes the others, shows the text box
                // without the keyboard and puts the voice icon on the right button.
                hideListViewPopView();
                mEtMsg.setFocusable(true);
                mEtMsg.setFocusableInTouchMode(true);
                mEtMsg.requestFocus();
                bRightBtnVoice = true;
                bRightBtnKeyboard = false;
                bRightSend = false;
                mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                bFold = !bFold;
                bGift = false;
                bEmotion = false;
                showWhichView();
                mSpeakTv.setVisibility(View.GONE);
                mEtMsg.setVisibility(View.VISIBLE);
                mEtMsg.setFocusable(true);
                mEtMsg.setFocusableInTouchMode(true);
                mEtMsg.requestFocus();
                Util.setInputShow(false, getApplicationContext(), mEtMsg);

                mSendSpeakImg.setImageResource(R.drawable.chat_voice_selector);
                break;
            case R.id.img_emotion:
                // The face button toggles the face panel, closes the others and turns the right
                // button into send, keeping the keyboard hidden.
                hideListViewPopView();
                mEtMsg.setFocusable(true);
                mEtMsg.setFocusableInTouchMode(true);
                mEtMsg.requestFocus();
                Util.setInputShow(false, getApplicationContext(), mEtMsg);

                mSpeakTv.setVisibility(View.GONE);
                mEtMsg.setVisibility(View.VISIBLE);
                mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                bEmotion = !bEmotion;
                bGift = false;
                bFold = false;
                mSendSpeakImg.setImageResource(R.drawable.chat_sendmsg_selector);
                bRightBtnVoice = false;
                bRightBtnKeyboard = false;
                bRightSend = true;
                showWhichView();
                break;
            case R.id.img_send_speak_gift:
                // The right button cycles voice to keyboard to send: voice shows the talk button,
                // keyboard shows the text box and keyboard, and send queues the text.
                hideListViewPopView();
                mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                if (bRightBtnVoice) {
                    mSpeakTv.setVisibility(View.VISIBLE);
                    mEtMsg.setVisibility(View.GONE);
                    mSpeakTv.setBackgroundResource(R.drawable.voice_speak_press_bg);
                    mSpeakTv.setText("按住说话");
                    mSpeakTv.setTextColor(0xFF333333);
                    mSendSpeakImg.setImageResource(R.drawable.chat_keyboard_selector);
                    bRightBtnVoice = false;
                    bRightBtnKeyboard = true;
                    bRightSend = false;
                } else if (bRightBtnKeyboard) {
                    mSpeakTv.setVisibility(View.GONE);
                    mEtMsg.setVisibility(View.VISIBLE);
                    mEtMsg.setFocusable(true);
                    mEtMsg.setFocusableInTouchMode(true);
                    mEtMsg.requestFocus();
                    Util.setInputShow(true, getApplicationContext(), mEtMsg);

                    mSendSpeakImg.setImageResource(R.drawable.chat_sendmsg_selector);
                    bRightBtnVoice = false;
                    bRightBtnKeyboard = false;
                    bRightSend = true;
                } else if (bRightSend) {
                    String msg = mEtMsg.getText().toString();
                    // Empty text is ignored. Otherwise createNewMsgBeanObject saves and shows a
                    // type 0 row, and the queue sends it; if the queue refuses it, the row is
                    // marked failed.
                    if ("".equals(msg)) {
                        break;
                    }
                    MsgBean msgBean = createNewMsgBeanObject(0, msg, "0", false);
                    TcpSendQueue tcp_send_queue = GoddessPlanApplication.getApplication().getTcp_send_queue();
                    if (tcp_send_queue != null) {
                        boolean added = tcp_send_queue.offer(msgBean);
                        if (!added) {//Send failed to join the queue
                            refreshMsgState(msgBean);
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                    bRightBtnVoice = false;
                    bRightBtnKeyboard = false;
                    bRightSend = true;
                    mEtMsg.setText("");
                }
                // Every right-button action also closes the more menu.
                bFold = false;
                showWhichView();
                break;
            // picture
            case R.id.addsigal_part_picture_1:
                Intent intentPic = new Intent();
                // Opens a chooser for any image type; the result URI arrives in onActivityResult
                // as SELECT_PICTURE.
                intentPic.setType("image/*");
                intentPic.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intentPic, "Select Picture"), SELECT_PICTURE);
                break;
            // take photo
            case R.id.addsigal_part_take_photo_2:
                // The camera writes to a fixed test.jpg at the external storage root;
                // onActivityResult reads the same file back through getFile.
                Uri uri = Uri.fromFile(getFile());
                Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intentTakePhoto.putExtra("orientation", 0);
                startActivityForResult(intentTakePhoto, SELECT_TAKE_PHOTO);
                break;
            // red packet
            case R.id.addsigal_part_hongbao_3:
                Intent hongbaoIntent = new Intent(this, SendRedbagActivity.class);
                // Red packets are sent for this group id; gifts go to the private partner's uid
                // with send type 1.
                hongbaoIntent.putExtra("group_id", groupId);
                startActivity(hongbaoIntent);
                break;
            // gift
            case R.id.addsigal_part_gift_4:
                Intent giftIntent = new Intent(this, SendGiftActivity.class);
                giftIntent.putExtra("recevieruid", groupId);
                giftIntent.putExtra("sendtype", 1);
                startActivity(giftIntent);
                break;
            case R.id.chat_img_parent:
                hideListViewPopView();
                mChatImgParentRl.setVisibility(View.GONE);
                break;
            // Back key
            case R.id.chat_title_back_img:
                // Back handling also clears the send queue, so the back arrow behaves like the
                // system back key, followed by a slide-out animation.
                onBackPressed();
                Util.setInputShow(false, getApplicationContext(), mEtMsg);
                overridePendingTransition(R.anim.from_left_to_mid, R.anim.from_mid_to_right);
                break;
            // Menu key
            case R.id.chat_title_set_img:
                hideListViewPopView();
                // In private chats settings opens the partner's profile; in groups it opens the
                // party screen, but only when the application knows this group.
                if (isPrivate) {
                    Intent hallIntent = new Intent(this, DynamicPersonActivity.class);
                    hallIntent.putExtra("otheruid", String.valueOf(groupId));
                    hallIntent.putExtra("persontag", false);
                    startActivity(hallIntent);
                } else {
                    BigTableInformation bigInfo = GoddessPlanApplication.getApplication().findBigTableInformationByGroupId(false, groupId);
                    if (bigInfo != null) {
                        Intent hallIntent = new Intent(this, PartyConditionActivity.class);
                        hallIntent.putExtra("group_id", bigInfo.getGroupId());
                        hallIntent.putExtra("party_id", bigInfo.getPartyId());
                        startActivity(hallIntent);
                    }
                }
                break;
            /**
             * Copy an element
             */
            case R.id.copy_tv:
                hideListViewPopView();
                // Copies the long-pressed message's text, or the word "copy" when none is held.
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String str = "copy";
                if (mMsgBean != null) {
                    str = mMsgBean.getMsg();
                }
                clip.setText(str);
                break;
            case R.id.delete_tv:
                hideListViewPopView();
                // Deletes by local id from the database, then removes the adapter row at the saved
                // position. A deletion at or before the playing clip lowers mPosMove by one so
                // auto-advance still lines up.
                long localId = mMsgBean.getLocalId();
                boolean bDelete = DBHelper.getInstance().delChatMsgByLocalId(mBigTableInformation, localId);
                if (bDelete) {
                    mChatAdapter.remove_index(mMsgBeanPosition);
                    mChatAdapter.notifyDataSetChanged();
                    if (mMsgBeanPosition <= curVoicePos) {
                        mPosMove = mPosMove - 1;//The list before the playing voice moved back by one
                    }
                } else {
                    Util.ShowTips(getApplicationContext(), "fail");
                }
                break;
        }

    }

    /**
     * True for message types 0 and 3, the only ones whose popup offers copying.
     */
    private boolean bCommon = false;
    private int mMsgBeanPosition = 0;
    private MsgBean mMsgBean = null;

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Reads the row position and message from the view tags set by the adapter, then
            // replaces any earlier popup with a fresh centered one.
            mMsgBeanPosition = (Integer) v.getTag(R.id.tag_first);
            mMsgBean = (MsgBean) v.getTag(R.id.tag_second);
            int type = mMsgBean.getMsgType();
            if (type == 0 || type == 3) {
                bCommon = true;
            } else {
                bCommon = false;
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (listViewPopView != null) {
                hideListViewPopView();
                listViewPopView = null;
            }
            listViewPopView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_onlongclick_pop, null);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            listViewPopView.setLayoutParams(lp);
            mParentRl.addView(listViewPopView);
            initListViewPopView(listViewPopView);
            return true;
        }
    };

    /**
     * Set to 1 by a head long-press so the list ignores the item click that follows it.
     */
    private int headLongClickTag = 0;
    private View.OnLongClickListener onHeadLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Mentions the sender: appends "@nickname" once, shows the keyboard and moves the
            // cursor to the end. Returning false leaves the long press unconsumed, which is why
            // headLongClickTag exists.
            headLongClickTag = 1;
            MsgBean bean = (MsgBean) v.getTag();
            if (bean.getSendertype() != 1) {
                if (mEtMsg.getText() == null && mEtMsg.getText().toString().equals("")) {
                    String strOri = "&#160@" + bean.getNickName() + " ";
                    mEtMsg.setText(strOri);
                } else {
                    String strOri = mEtMsg.getText().toString();
                    String strName = bean.getNickName();
                    // A name already mentioned in the box is not added a second time.
                    if (!strOri.contains("@" + strName)) {
                        strOri = strOri + " @" + strName + " ";
                        mEtMsg.setText(strOri);
                    }
                }
                Util.setInputShow(true, ChatActivity.this, mEtMsg);
                mEtMsg.setSelection(mEtMsg.getText().toString().length());
                doEditEvent();
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery and camera results are sent only on RESULT_OK; the gallery returns a URI, while
        // the camera result is reread from the fixed file.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                doImageSendToServer(selectedImageUri);
            } else if (requestCode == SELECT_TAKE_PHOTO) {
                Uri selectedImageUri = Uri.fromFile(getFile());
                doImageSendToServer(selectedImageUri);
            }
            // For RECEIVE_GIFT_CODE, the "pos" extra (default 0) selects the row whose gift status
            // is set to 1.
            if (requestCode == RECEIVE_GIFT_CODE) {
                int msgPos = data.getIntExtra("pos", 0);
                mChatMsgObjList.get(msgPos).setGift_status(1);
            }
        }
        if (requestCode == CHAT_ADAPTER_RESULT) {
            mChatAdapter.notifyDataSetChanged();
        }
    }

    private File getFile() {
        // Returns test.jpg at the external storage root, creating that directory first if it is
        // missing.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!file.exists()) {
            file.mkdir();
        }
        File filename = new File(file, "/test.jpg");
        return filename;
    }

    /**
     * Process uploaded to the server Title for local path pictures
     *
     * @param selectedImageUri remote or local PATH
     */
    private void doImageSendToServer(Uri selectedImageUri) {

        // results[0] is used as the image file path and results[1] as the rotation in degrees, as
        // the calls below use them.
        String[] results = Util.getImageInformation(this, selectedImageUri);
        UserInformation userInfo = GoddessPlanApplication.getApplication().getUserInformation();
        int requestWidth = userInfo.getMax_width();
        int requestHeight = userInfo.getMax_height();
        // A max width or height of 0 in the user info falls back to 700 pixels.
        if (requestWidth == 0) {
            requestWidth = 700;
        }
        if (requestHeight == 0) {
            requestHeight = 700;
        }
        Bitmap bitmap = Util.getSmallBitmap(results[0], requestWidth, requestHeight);
        if (bitmap == null) {
            Util.ShowTips(getApplicationContext(), "图片获取失败");
        } else {
            log.d("bitmap width: " + bitmap.getWidth());
            log.d("bitmap height: " + bitmap.getHeight());

            if (results[1] != null && !"0".equals(results[1])) {
                bitmap = Util.setImageRotate(bitmap, Integer.parseInt(results[1]));
            }

            String tempPath = Util.bitmapToFile(ChatActivity.this, bitmap, 30);
            tempPath = "file://" + tempPath;
            ImageLoader.getInstance().loadImage(tempPath, mNativeImageDisplayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The thumbnail is cached under the image URI plus THUMBNAIL_TAG, the key
                    // loadPhotoToServer moves after upload.
                    Bitmap thumbnail = Util.getThumbnailImage(loadedImage, density);
                    try {
                        ImageLoader.getInstance().getDiskCache().save(imageUri + THUMBNAIL_TAG, thumbnail);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //delete the file in Images path
                    String string = null;
                    // The temporary file is deleted once loaded, since the cached copy is what
                    // gets uploaded.
                    if (imageUri.startsWith("file://")) {
                        string = imageUri.replace("file://", "");
                    } else {
                        string = imageUri;
                    }
                    File tempFile = new File(string);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }

                    // The remark holds the display width and height from getBitmapWidth_Height as
                    // {"w":…, "h":…}; it stays {} if no bitmap came back.
                    JSONObject jsonObject = new JSONObject();
                    if (loadedImage != null) {
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        int[] w_h = Util.getBitmapWidth_Height(width, height);
                        try {
                            jsonObject.put("w", w_h[0]);
                            jsonObject.put("h", w_h[1]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    MsgBean msgBean = createNewMsgBeanObject(1, imageUri, jsonObject.toString(), true);
                    loadPhotoToServer(imageUri, msgBean);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Util.ShowTips(getApplicationContext(), "图片上传失败");
                }
            });
        }
    }

    /**
     * Send the UI image to the server.
     *
     * @param msgBean
     */
    private void loadPhotoToServer(final String filePath, final MsgBean msgBean) {
        // Posts uid, token, the local msgId as mymsgid, type chat and the cached file; a missing
        // file marks the message failed instead.
        RequestParams params = new RequestParams();
        UserInformation userInfo = GoddessPlanApplication.getApplication().getUserInformation();
        if (userInfo != null) {
            params.put("uid", String.valueOf(userInfo.getUid()));
            params.put("token", userInfo.getToken());
        }
        params.put("mymsgid", String.valueOf(msgBean.getMsgId()));
        params.put("type", "chat");
        File file = ImageLoader.getInstance().getDiscCache().get(filePath);
        log.d("file: " + file.exists());
        try {
            params.put("file", file);
            KXShowRestClient.post(Consts.UPLOAD_PHOTO_TO_SERVER, params, new JSONHttpResponseHandler(UploadPhotoToServerResponse.class) {
                @Override
                public void onSuccess(HttpBaseResponse response) {
                    UploadPhotoToServerResponse pathBean = (UploadPhotoToServerResponse) response;
                    // ret 1 is success and 1002 is handed to the login/token handler; any other
                    // code or a network failure marks the message failed.
                    if (pathBean.getRet() == 1) {
                        String path = pathBean.getData().getPath();
                        String path1 = HTTP_PATH + path;

                        String path2 = Consts.API_IMAGE_HOST + path;
                        String thunbnailUrl = Util.getThumbnailImageUrl(path2);

                        try {
                            // Save the thumbnail
                            ImageLoader.getInstance().getDiskCache().save(thunbnailUrl, ImageLoader.getInstance().loadImageSync(filePath + THUMBNAIL_TAG));
                            ImageLoader.getInstance().getDiskCache().remove(filePath + THUMBNAIL_TAG);
                            ImageLoader.getInstance().getDiskCache().save(path2, ImageLoader.getInstance().loadImageSync(filePath));
                            ImageLoader.getInstance().getDiskCache().remove(filePath);

                            //Persist the uploaded path
                            DBHelper.getInstance().updateMsgStateAndMsgByOwn(tableName, path1, msgBean.getMsgId());
                            msgBean.setMsg(path1);

                            String picVoiceSourcePath = pathBean.getData().getSource_path();
                            msgBean.setLoadFileSourcePath(picVoiceSourcePath);
                            //Joining the queue sends the TCP request
                            TcpSendQueue tcp_send_queue = GoddessPlanApplication.getApplication().getTcp_send_queue();
                            if (tcp_send_queue != null) {
                                boolean added = tcp_send_queue.offer(msgBean);
                                if (!added) {//Send failed to join the queue
                                    refreshMsgState(msgBean);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (response.getRet() == 1002) {
                        Util.exitCurrentLoginOrUpdateUserToken(ChatActivity.this, false);
                    } else {
                        refreshMsgState(msgBean);
                    }

                }

                @Override
                public void onFailure(String error) {
                    log.e(error);
                    refreshMsgState(msgBean);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            refreshMsgState(msgBean);
        }
    }

    /**
     * Send the audio request to the server
     *
     * @param msgBean
     */
    private void loadVoiceToServer(final MsgBean msgBean) {
        // The body holds the local .aac path. If the file is missing, the error is only logged and
        // the post still goes out.
        RequestParams params = new RequestParams();
        UserInformation userInfo = GoddessPlanApplication.getApplication().getUserInformation();
        if (userInfo != null) {
            params.put("uid", String.valueOf(userInfo.getUid()));
            params.put("token", userInfo.getToken());
        }
        params.put("mymsgid", String.valueOf(msgBean.getMsgId()));
        params.put("type", "chat");
        File myFile = new File(msgBean.getMsg());
        try {
            params.put("file", myFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        KXShowRestClient.post(Consts.UPLOAD_VOICE_TO_SERVER, params, new JSONHttpResponseHandler(UploadVoiceToServerResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                UploadVoiceToServerResponse voiceBean = (UploadVoiceToServerResponse) response;

                if (voiceBean.getRet() == 1) {
                    String path = voiceBean.getData().getPath();
                    String path1 = HTTP_PATH + path;
                    String path2 = Consts.API_VOICE_HOST + path;

                    // Hands the server URL and the local path to FileLoader's reNameFile; the
                    // returned name is only logged.
                    String newFileNamePath = FileLoader.getInstance().reNameFile(path2, msgBean.getMsg(), FileLoader.FileType.FILE_VOICE);

                    // Stores the server path on the row and the message, then queues the message
                    // for TCP sending, or marks it failed if the queue refuses it.
                    DBHelper.getInstance().updateMsgStateAndMsgByOwn(tableName, path1, msgBean.getMsgId());
                    log.d("newFileNamePath： " + newFileNamePath);
                    String picVoiceSourcePath = voiceBean.getData().getSource_path();
                    msgBean.setMsg(path1);
                    msgBean.setLoadFileSourcePath(picVoiceSourcePath);
                    TcpSendQueue tcp_send_queue = GoddessPlanApplication.getApplication().getTcp_send_queue();
                    if (tcp_send_queue != null) {
                        boolean added = tcp_send_queue.offer(msgBean);
                        if (!added) {
                            refreshMsgState(msgBean);
                        }
                    }
                } else if (response.getRet() == 1002) {
                    Util.exitCurrentLoginOrUpdateUserToken(ChatActivity.this, false);
                } else {
                    refreshMsgState(msgBean);
                }
            }

            @Override
            public void onFailure(String error) {
                log.e(error);
                refreshMsgState(msgBean);
            }
        });
    }

    /**
     * Refresh the status of the data used to send message failed
     *
     * @param msgBean
     */
    private void refreshMsgState(MsgBean msgBean) {
        // Marks a message failed with send state 0 and refreshes the list. It also clears the
        // input box, so a failed text is not kept in it.
        Util.ShowTips(getApplicationContext(), getString(R.string.failde_to_network));
        mEtMsg.setText("");
        msgBean.setSend(0);
        mChatAdapter.notifyDataSetChanged();
    }

    /**
     * create the MsgBean object
     * msgType : Text, image, audio
     * msg:        Input text / image path / audio path
     * isImageSD: Is the picture in the SD card, said
     *
     * @param msgType    news type
     * @param msg
     * @param remark
     * @param isImageSD
     * @return MsgBean object
     */
    private MsgBean createNewMsgBeanObject(int msgType, String msg, String remark, boolean isImageSD) {
        // Timestamp in seconds; msgId and local time use the same moment in milliseconds, so msgId
        // doubles as the upload's mymsgid.
        int time = (int) (System.currentTimeMillis() / 1000);
        MsgBean storeMsg = new MsgBean();
        storeMsg.setMsg(msg);
        // Private rows use the partner's uid and reload the partner from the database; group rows
        // use selfUid with a copy of the user's own info.
        if (isPrivate) {
            mFriend = DBHelper.getInstance().selectFriendByUid(groupId);
            storeMsg.setUid(groupId);
            storeMsg.setFriend(mFriend);
        } else {
            Friend friend = new Friend();
            Tools.copyUserInformationToBigTableInformation(GoddessPlanApplication.getApplication().getUserInformation(), friend);
            storeMsg.setFriend(friend);
            storeMsg.setUid(selfUid);
        }

        storeMsg.setGroupId(groupId);
        storeMsg.setSend(0);
        storeMsg.setPrivate(isPrivate);
        storeMsg.setRead(true);
        storeMsg.setMsgId(System.currentTimeMillis());
        storeMsg.setLocalTime(System.currentTimeMillis());
        storeMsg.setMsgType(msgType);
        storeMsg.setTimeStamp(time);
        storeMsg.setRemark(remark);
        storeMsg.setSpeakerType(1);
        storeMsg.setSendertype(1);
        // The final send state is 2, set after the 0 above; the resend dialog sets 2 again and
        // refreshMsgState sets 0.
        storeMsg.setSend(2);
        storeMsg.setReadVoice(true);
        storeMsg.setTimeHide(true);
        int senderRole = mBigTableInformation.getRole();
        storeMsg.setSender_role(senderRole);

        mBigTableInformation.setLatestMsgBean(storeMsg);
        // The insert's local id is what replace and the delete popup match on later.
        long locaId = DBHelper.getInstance().insertChatMsg(storeMsg, isPrivate, groupId);
        storeMsg.setLocalId(locaId);
        mChatMsgObjList.add(storeMsg);
        mChatAdapter.notifyDataSetChanged();
        return storeMsg;
    }

    private String createRemarkStr(String key, String value) {
        // Builds one-key JSON text; with "Audio_Time" and "12" it gives {"Audio_Time":"12"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Audio playback state
     */
    private ImageView soundImg = null;
    /**
     * LEFT_SOUND or RIGHT_SOUND for the clip whose icon soundImg currently is.
     */
    private int leftOrRightSound = 0;
    private ImageView unreadImg = null;
    /**
     * List position of the clip last started; -1 means none, and a second tap on the same position
     * stops playback.
     */
    private int curVoicePos = -1;

    // Opens the picture browser for images and plays voice messages
    private View.OnClickListener imgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Type 1 opens the picture browser over all image rows, starting at the tapped one;
            // type 2 plays the voice clip unless media volume is 0.
            ChatTagParams data = (ChatTagParams) v.getTag();
            int type = data.getMsgType();
            int position = data.getPos();
            switch (type) {
                case 1: {
                    ArrayList<MsgBean> msgBeans = findAllImgMessage();
                    String[] urls = new String[msgBeans.size()];
                    int pos = getAllImgMsgUrl(urls, data.getLocalId(), msgBeans);
                    Intent in = new Intent(ChatActivity.this, BrowserPictureActivity.class);
                    in.putExtra("extra_urls", urls);
                    in.putExtra("extra_pos", pos);
                    in.putExtra("extra_from", true);
                    startActivity(in);
                    break;
                }
                case 2: {
                    // A manual tap resets the auto-advance offset, because the tapped position is
                    // current.
                    mPosMove = 0;
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int voiceCount = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // At zero media volume the muted hint shows for 2 seconds and nothing plays.
                    if (voiceCount == 0) {
                        // Media volume is muted, show the silence tips for a while
                        mSilenceRl.setVisibility(View.VISIBLE);
                        mToolHandler.sendEmptyMessageDelayed(CHAT_SILENCE_WHAT, SILENCE_TIME);
                        break;
                    }
                    mSilenceRl.setVisibility(View.GONE);
                    mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    for (int i = 0; i < mChatMsgObjList.size(); i++) {
                        mChatMsgObjList.get(i).setPlayingVoice(false);
                        mChatAdapter.notifyDataSetChanged();
                    }
                    playVoiceNew(data, position);
                    break;
                }
            }
        }
    };

    private View.OnClickListener msgResendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The failed message is held as the view's tag and passed to the resend dialog.
            MsgBean failMsg = (MsgBean) v.getTag();
            showResendDialog(failMsg);
        }
    };

    private void playVoiceNew(final ChatTagParams data, final int position) {

        // Stops any running animation. If the same item is tapped while it plays, playback stops,
        // the icon resets and nothing new starts.
        if (progressSoundAnim != null) {
            progressSoundAnim.stop();
            progressSoundAnim = null;
            if (curVoicePos == position) {
                curVoicePos = -1;
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    stop();
                    if (leftOrRightSound == LEFT_SOUND) {
                        soundImg.setBackgroundResource(R.drawable.voice3);
                    } else {
                        soundImg.setBackgroundResource(R.drawable.chat_right_voice_3);
                    }
                    return;
                }
            }
        }
        curVoicePos = position;
        // Resets the previous clip's icon before soundImg is pointed at the new one.
        if (!bFirstPlayAnim) {
            if (leftOrRightSound == LEFT_SOUND) {
                soundImg.setBackgroundResource(R.drawable.voice3);
            } else {
                soundImg.setBackgroundResource(R.drawable.chat_right_voice_3);
            }
        }
        bFirstPlayAnim = false;

        soundImg = data.getSoundImg();
        if (data.getLeftOrRight() == 0) {
            leftOrRightSound = LEFT_SOUND;
        } else {
            leftOrRightSound = RIGHT_SOUND;
        }
        unreadImg = data.getUnreadImg();

        String soundPath = data.getSoundUriPath();
        if (soundPath.contains(HTTP_PATH)) {
            soundPath = soundPath.replace(HTTP_PATH, Consts.API_VOICE_HOST);
        }
        // Loads the clip through FileLoader, showing a spinner while downloading; on completion it
        // marks the row read in the list and the database, starts the play animation and plays the
        // file.
        FileLoader.getInstance().loadFile(soundPath, FileLoader.FileType.FILE_VOICE, new FileLoadingListener() {
            @Override
            public void onLoadingStarted(String url) {
                if (progressSoundAnim != null) {
                    progressSoundAnim.stop();
                    progressSoundAnim = null;
                }
                soundImg.setBackgroundResource(R.drawable.message_sending_anim);
                progressSoundAnim = (AnimationDrawable) soundImg.getBackground();
                progressSoundAnim.start();
            }

            @Override
            public void onLoadingFailed(String url, int failReason) {
                Toast.makeText(getApplication(), "音频文件下载失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingProgress(String url, int progressSize) {

            }

            @Override
            public void onLoadingComplete(String url, String filePath) {
                unreadImg.setVisibility(View.GONE);
                mChatMsgObjList.get(position).setReadVoice(true);
                DBHelper.getInstance().updateVoiceMsgIsReadState(true, data.getLocalId(), mBigTableInformation);

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    stop();
                }

                if (progressSoundAnim != null) {
                    progressSoundAnim.stop();
                }
                if (leftOrRightSound == LEFT_SOUND) {
                    soundImg.setBackgroundResource(R.drawable.left_voice_anim);
                } else {
                    soundImg.setBackgroundResource(R.drawable.right_voice_anim);
                }

                if (soundImg != null) {
                    progressSoundAnim = (AnimationDrawable) soundImg.getBackground();
                    progressSoundAnim.start();
                }
                playVoice(filePath, position);
            }

            @Override
            public void onLoadingCancelled(String url) {

            }
        });
    }

    private KXDialog mResendDialog = null;

    private void showResendDialog(final MsgBean msgBean) {
        // The dialog object is reused and its message and buttons are set again on each show.
        if (mResendDialog == null) {
            mResendDialog = new KXDialog(this);
        }
        mResendDialog.setMessage(R.string.retry_send_msg_tips, 1);
        mResendDialog.setNegativeButton(getString(R.string.retry_send_msg_text), Color.RED, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int msgType = msgBean.getMsgType();
                msgBean.setGroupId(groupId);
                msgBean.setSend(2);
                mChatAdapter.notifyDataSetChanged();
                TcpSendQueue tcp_send_queue = GoddessPlanApplication.getApplication().getTcp_send_queue();
                if (msgType == 1) {
                    String msg = msgBean.getMsg();
                    if (!msg.startsWith(HTTP_PATH)) {
                        loadPhotoToServer(msgBean.getMsg(), msgBean);
                    } else {
                        if (tcp_send_queue != null) {
                            boolean added = tcp_send_queue.offer(msgBean);
                            if (!added) {
                                refreshMsgState(msgBean);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    }
                } else if (msgType == 2) {
                    String msg = msgBean.getMsg();
                    if (!msg.startsWith(HTTP_PATH)) {
                        loadVoiceToServer(msgBean);
                    } else {
                        if (tcp_send_queue != null) {
                            boolean added = tcp_send_queue.offer(msgBean);
                            if (!added) {
                                refreshMsgState(msgBean);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    }
                } else if (msgType == 0) {
                    if (tcp_send_queue != null) {
                        if (tcp_send_queue != null) {
                            boolean added = tcp_send_queue.offer(msgBean);
                            if (!added) {
                                refreshMsgState(msgBean);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
                mResendDialog.dismiss();
            }
        });

        mResendDialog.setPositiveButton("取消", Color.BLACK, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResendDialog.dismiss();
            }
        });
        mResendDialog.show();
    }


    /**
     * Set to null on completion, error and stop, so each clip gets a fresh player.
     */
    private MediaPlayer mMediaPlayer;

    private void playVoice(String voicePath, final int position) {
        // Null or empty paths are ignored; the player is built with its listeners only when none
        // exists.
        if ((voicePath == null) || (voicePath.equals(""))) {
            return;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On completion the icon resets, all playing flags clear, and the next unheard
                    // clip after this one starts.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    mMediaPlayer = null;
                    if (leftOrRightSound == LEFT_SOUND) {
                        soundImg.setBackgroundResource(R.drawable.voice3);
                    } else {
                        soundImg.setBackgroundResource(R.drawable.chat_right_voice_3);
                    }
                    for (int i = 0; i < mChatMsgObjList.size(); i++) {
                        mChatMsgObjList.get(i).setPlayingVoice(false);
                    }
                    mChatAdapter.notifyDataSetChanged();
                    // Starts the search after the finished clip, shifted by mPosMove: clip 5 with
                    // 15 rows prepended since the tap starts at row 21.
                    int newPos = position + 1 + mPosMove;
                    //解决视图滚动位移的问题
                    while ((newPos < mChatMsgObjList.size())) {
                        // Rows marked read are skipped; the first unread one is played on the left
                        // side, using the holder views built for the finished position.
                        if (mChatMsgObjList.get(newPos).isReadVoice()) {
                            //过滤掉已播放的语音位置，找出下一条未播放语音的位置。
                            newPos++;
                        } else {
                            View view = null;
                            ChatMsgAdapter.Holder holderLeftVoice = (ChatMsgAdapter.Holder) mChatAdapter.getView(position, view, null).getTag();
                            ChatTagParams soundParams = new ChatTagParams();
                            soundParams.setMsgType(2);
                            soundParams.setSoundUriPath(mChatMsgObjList.get(newPos).getMsg());


                            soundParams.setPos(position);
                            soundParams.setSoundImg(holderLeftVoice.soundImg);
                            soundParams.setSoundTimeTv(holderLeftVoice.soundTimeTv);
                            soundParams.setUnreadImg(holderLeftVoice.unreadImg);
                            soundParams.setLeftOrRight(ChatMsgAdapter.LEFT_SIDE);
                            soundParams.setLocalId(mChatMsgObjList.get(newPos).getLocalId());
                            mChatMsgObjList.get(newPos).setPlayingVoice(true);
                            mChatAdapter.notifyDataSetChanged();
                            playVoiceNew(soundParams, newPos);
                            break;
                        }
                    }
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    mMediaPlayer = null;
                    if (leftOrRightSound == LEFT_SOUND) {
                        soundImg.setBackgroundResource(R.drawable.voice3);
                    } else {
                        soundImg.setBackgroundResource(R.drawable.chat_right_voice_3);
                    }
                    // On a player error the icon and that row's playing flag reset; returning true
                    // marks the error handled.
                    mChatMsgObjList.get(position).setPlayingVoice(false);
                    mChatAdapter.notifyDataSetChanged();
                    return true;
                }
            });
        }
        try {
            // Stops any current clip, then sets the source, prepares synchronously and starts; an
            // IOException is only logged.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.setDataSource(voicePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mChatMsgObjList.get(position).setPlayingVoice(true);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void stop() {
        // Stops and drops the player, and returns the audio mode to normal.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer = null;
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void onBackPressed() {
        // Clear the pending send queue
        TcpSendQueue tcp_send_queue = GoddessPlanApplication.getApplication().getTcp_send_queue();
        if (tcp_send_queue != null) {
            tcp_send_queue.clear();
        }
        // If the main page has not been opened yet, it is started with gomain; otherwise the
        // caller gets RESULT_OK.
        if (!GoddessPlanApplication.getApplication().isEnterMainPage) {
            Intent in = new Intent(this, MainActivity.class);
            in.putExtra("gomain", true);
            startActivity(in);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onPause() {
        log.d("onPause");
        // Stops the sensor and releases the recorder, marks no room as current, resets this
        // conversation's unread count and saves the draft.
        _sensorManager.unregisterListener(this);
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        super.onPause();
        MobclickAgent.onPause(this);
        GoddessPlanApplication.getApplication().setCurrentRoomGroupId(-1);
        setUnReadMsgCountByGroupId();
        if (mBigTableInformation != null) {
            mBigTableInformation.setDraft(mEtMsg.getText().toString());
            DBHelper.getInstance().updateBigTableInformationDraft(mBigTableInformation);
        }
    }

    /**
     * group update unreadMsg count
     */
    private void setUnReadMsgCountByGroupId() {
        // Sets this conversation's unread count to 0, notifies the badge observers, and updates
        // the table's read state on a background thread.
        if (mBigTableInformation != null) {
            mBigTableInformation.setUnReadCount(0);
            MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("tab_unread_msg_count_action"));
            new Thread() {
                @Override
                public void run() {
                    DBHelper.getInstance().updateMsgUnReadStateByTable(mBigTableInformation.getMsgTable(), true);
                }
            }.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.d("onStop");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }

    private void getUserInformation(int uid) {
        // Fetches the partner's profile, stores it in the database and copies it into the
        // placeholder Friend, then updates the title and settings icon.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(GoddessPlanApplication.getApplication().getUserInformation().getUid()));
        map.put("token", GoddessPlanApplication.getApplication().getUserInformation().getToken());
        map.put("other_uid", String.valueOf(uid));

        RequestParams params = new RequestParams(map);
        KXShowRestClient.post(Consts.API_USER_INFORMATION, params, new JSONHttpResponseHandler(UserInformationResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getRet() == 1) {

                    Friend friend = ((UserInformationResponse) response).getData();
                    if (friend != null) {
                        // Update the local database
                        DBHelper.getInstance().insertOrUpdateFriendInformation(friend);
                        mFriend.setNickname(friend.getNickname());
                        mFriend.setUid(friend.getUid());
                        mFriend.setUserface(friend.getUserface());
                        mFriend.setVersion(friend.getVersion());
                        mFriend.setXyz(friend.getXyz());
                        mFriend.setUser_type(friend.getUser_type());
                        mFriend.setRelation(friend.getRelation());
                        mFriend.setBirthday(friend.getBirthday());
                        mBigTableInformation.setGroupImg(friend.getUserface());
                        mBigTableInformation.setGroupName(friend.getNickname());
                        mBigTableInformation.setVersion(friend.getVersion());

                        mGroupName = mBigTableInformation.getGroupName(); //Chat room name receiving
                        if (mGroupName != null) {
                            // Applies the same 12-character limit as parseIntent: the first 11
                            // characters plus "...".
                            if (mGroupName.length() > 12) {
                                mGroupName = mGroupName.substring(0, 11) + "...";
                            }
                        }
                        mTitleChatRoomTv.setText(mGroupName);
                        if (mFriend.getUser_type() == 1000) {
                            mTitleSetImg.setVisibility(View.INVISIBLE);
                        } else {
                            mTitleSetImg.setVisibility(View.VISIBLE);
                            if (isPrivate) {
                                mTitleSetImg.setImageResource(R.drawable.chat_title_pri_set_selector);
                            } else {
                                mTitleSetImg.setImageResource(R.drawable.chat_title_qun_set_selector);
                            }
                        }
                    }
                } else if (response.getRet() == 1002) {
                    Util.exitCurrentLoginOrUpdateUserToken(ChatActivity.this, false);
                }
            }

        });
    }

    private ArrayList<MsgBean> findAllImgMessage() {
        // Collects the image rows in list order for the picture browser.
        ArrayList<MsgBean> msgBeans = new ArrayList<MsgBean>();
        for (MsgBean msgBean : mChatMsgObjList) {
            if (msgBean.getMsgType() == 1) {
                msgBeans.add(msgBean);
            }
        }
        return msgBeans;
    }

    private int getAllImgMsgUrl(String[] urls, long localId, ArrayList<MsgBean> msgBeans) {
        int pos = 0;
        if (msgBeans == null) return pos;
        for (int i = 0; i < urls.length; i++) {
            String url = msgBeans.get(i).getMsg();
            if (!url.contains("file://")) {
                urls[i] = url.replace(HTTP_PATH, Consts.API_IMAGE_HOST);
            } else {
                urls[i] = msgBeans.get(i).getMsg();
            }
            if (msgBeans.get(i).getLocalId() == localId) {
                pos = i;
            }
        }
        return pos;
    }

    /**
     * When you receive messages from Chat Activity, ListView scrolls to the bottom.
     */
    private void setListViewSroll() {
        // Follows new messages only when the last visible row is within 3 of the end: with 30
        // rows, a last visible row of 27 follows, 26 does not.
        if (mChatList.getLastVisiblePosition() >= mChatMsgObjList.size() - 3) {
            mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            mChatList.setSelection(mChatMsgObjList.size() - 1);
        } else {
            mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }
    }

    /**
     * The long-press popup view added to mParentRl; null when no popup is showing.
     */
    private View listViewPopView = null;
    private TextView mCopyTv, mDeleteTv;
    private LinearLayout mCopyLineLL;

    /**
     * Offset added to a clip's saved position during auto-advance: increased by prepended rows,
     * decreased by deletions at or before the clip, and reset on a manual tap.
     */
    private int mPosMove = 0;

    private void initListViewPopView(View pop_view) {
        // Copy and its divider show only for message types 0 and 3; delete is always offered.
        mCopyTv = (TextView) pop_view.findViewById(R.id.copy_tv);
        mCopyTv.setOnClickListener(this);

        mCopyLineLL = (LinearLayout) pop_view.findViewById(R.id.copy_line_ll);
        if (bCommon) {// copy is only offered for text-like messages
            mCopyTv.setVisibility(View.VISIBLE);
            mCopyLineLL.setVisibility(View.VISIBLE);
        } else {
            mCopyTv.setVisibility(View.GONE);
            mCopyLineLL.setVisibility(View.GONE);
        }
        mDeleteTv = (TextView) pop_view.findViewById(R.id.delete_tv);
        mDeleteTv.setOnClickListener(this);
    }

    private void hideListViewPopView() {
        // Hides the popup and drops the reference, so the next long-press builds a new one.
        if (listViewPopView != null) {
            listViewPopView.setVisibility(View.GONE);
            listViewPopView = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to the sensor's maximum range means nothing is near and keeps normal
        // mode; any nearer reading switches to in-call mode.
        float f_proximiny = event.values[0];
        log.d("f_proximiny: " + f_proximiny);
        log.d("mProximiny.getMaximumRange(): " + mProximiny.getMaximumRange());
        if (f_proximiny == mProximiny.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }

    }

    /**
     * Sensor manager and proximity sensor from onCreate; the listener is registered only between
     * onResume and onPause.
     */
    private SensorManager _sensorManager = null;
    private Sensor mProximiny = null;

    @Override
    protected void onResume() {

        // Registers the proximity listener, recreates the recorder released in onPause, marks this
        // group as the current room and refreshes the unread badge.
        _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        if (mRecorder == null) {
            mRecorder = new Recorder();
        }
        super.onResume();

        GoddessPlanApplication.getApplication().setCurrentRoomGroupId(groupId);
        computeUnReadCount();

        MobclickAgent.onResume(this);
    }

    /**
     * Fetches the basic information of the chat group
     */
    private void getGroupInformation() {
        // Fetches the group details and writes them to the conversation record and the database;
        // the title shown on this screen is not updated here.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(GoddessPlanApplication.getApplication().getUserInformation().getUid()));
        map.put("token", GoddessPlanApplication.getApplication().getUserInformation().getToken());
        map.put("group_id", String.valueOf(groupId));

        RequestParams params = new RequestParams(map);
        KXShowRestClient.post(Consts.API_GROUP_INFORMATION, params, new JSONHttpResponseHandler(GroupInformationResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getRet() == 1) {
                    GroupInformationResponse groupInformation = (GroupInformationResponse) response;
                    if (groupInformation.getData() != null) {
                        GroupInformation group = ((GroupInformationResponse) response).getData();
                        mBigTableInformation.setVersion(group.getVersion());
                        mBigTableInformation.setDesc(group.getDesc());
                        mBigTableInformation.setGroupImg(group.getImg());
                        mBigTableInformation.setGroupName(group.getName());
                        mBigTableInformation.setGroupMax(group.getGroup_max());
                        mBigTableInformation.setTgodMax(group.getTgod_max());
                        mBigTableInformation.setXyz(group.getXyz());
                        mBigTableInformation.setSetup(group.getSetup());
                        mBigTableInformation.setPartyId(group.getPartyId());
                        mBigTableInformation.setPartyIds(group.getPartyIds());
                        DBHelper.getInstance().updateDataFlashToDatabase(mBigTableInformation);
                    }
                }
            }
        });
    }

    /**
     * Loads the downloaded face set described by the given file.
     */
    @Override
    public void updateFace(String filePath) {
        // Reads the face list from the file; each image title becomes a face code and each image
        // name a path. Entries are appended to the two lists, and the panel is rebuilt from them.
        ArrayList<ExpressionResponse.Emojs> faceArr = Tools.getJSonFile(filePath);
        if (faceArr != null) {
            for (int i = 0; i < faceArr.size(); i++) {
                mCharacterArr.add(faceArr.get(i).getImage_title());
                mFacePathArr.add(faceArr.get(i).getImage_name());
            }
            mEmotionViewPager.setCurrentItem(0);
            mEmotionViewPager.setOnPageChangeListener(mEmotionPageChangeListener);
            emotionLists = splitEmotionData_download(mCharacterArr, mFacePathArr);
            mEmotionPoint.init(emotionLists.size());
            adapterCommonFace = new MyPagerEmotionAdapter(emotionLists, this, emotionListener);
            mEmotionViewPager.setAdapter(adapterCommonFace);
        }
    }

}
