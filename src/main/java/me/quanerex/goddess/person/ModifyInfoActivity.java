/*
 * Shows a user's profile and, when the uid extra matches the logged-in user, lets that user edit
 * nickname, birthday, occupation, region, hobby and head photo. onCreate picks the mode. Self mode
 * fills editable fields from the application's UserInformation and wires the region wheel, date
 * dialog and photo menu. Other-user mode hides the editors and fills read-only text views from an
 * API_USER_INFORMATION request. Edits are gathered into the shared mParams map by
 * getInfoChangeParams, which also sets bInfoHasChanged; back, cancel and finish all call it before
 * deciding whether to warn, save or close. Saving uploads a new photo first when one was cropped,
 * then posts mParams to API_EDIT_USER and, on success, copies the sent values into mSelfInfo, the
 * local database and the application before finishing.
 */
package me.quanerex.goddess.person;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.MyInformation;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.MyInformationResponse;
import me.quanerex.goddess.bean.http.UploadDynamicToServerResponse;
import me.quanerex.goddess.bean.http.UploadPhotoToServerResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.dynamic.CropImageActivity;
import me.quanerex.goddess.emoji.EmojiconEditText;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.ButtomMenuDialog;
import me.quanerex.goddess.view.dialog.KXDialog;

//  ---------------- 个人信息修改  --------------
public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener
{
	public static int SELECT_PICTURE = 1001; // select from ablum
	public static int SELECT_TAKE_PHOTO = 1002;

	/**
	 * Display options from BitmapTools.getCyleImgOpt(head_default, 160), built in onCreate before
	 * either profile fill runs, since both fills pass it to ImageLoader for remote head URLs.
	 */
	private DisplayImageOptions optionsHead = null;
	private TextView mTitleCancel;
	private ImageView mTitleBackImg;
	private TextView mTitleMidTv;
	private TextView mTitleFinishImg;
	
	private RelativeLayout mHeadRl;    		    //  头像 - 父视图
	private ImageView mHeadImg;					//  头像
	private RelativeLayout mNicknameRl;			//  昵称 - 父视图
	/**
	 * Shown only in other-user mode, where tapping it reports the viewed user.
	 */
	private LinearLayout mJvBaoLL; 				//  举报 - 父视图
	/**
	 * Made visible only when the profile carries a QR code, and then the ID row also gets a click
	 * listener that opens the visiting card.
	 */
	private LinearLayout mErweimaTag; 			//  二维码 - 父视图
	private RelativeLayout  mIdParentRv; 	//  ID - 父视图
	private EmojiconEditText mNicknameEt; 		//  昵称
	private TextView mIDTv;                    // ID
	private RelativeLayout mAgeRl;               // 年龄 父布局 
	private TextView mAgeTv;                   //  年龄
	private RelativeLayout mProfessionRl;    //  职业 父布局
	private EditText mProfessionEt;            //  职业
	
	private RelativeLayout mSinaRl;
	private RelativeLayout mPlaceRl;				//   ---------------- //地区   父布局
	private TextView mPlaceTv;                 //    - 地区内容
	private RelativeLayout  mHobbyRl;           //  爱好  - 父布局
	private EditText mHobbyEt;                //   - 爱好内容
	private ImageView mSinaImg;				   //   - 微博绑定
	private TextView mRegDateTv;               //  注册日期   2014-09-23
	private RelativeLayout mAuthRl;
	private EmojiconTextView mAuthTv;			//  签名
	
	/**
	 * Read-only counterparts of the nickname, occupation and hobby editors, filled by initUserData
	 * for other users and hidden by initSelfData.
	 */
	private EmojiconTextView mNicknameTv_2;
	private TextView mProfessionTv_2;
	private TextView mHobbyTv_2;
	
	
	/**
	 * Decoded from chatroom_head_default and made circular in onCreate; shown whenever a profile
	 * has no head URL.
	 */
	private Bitmap cycleHeadBitmap = null;
	
	//更新后的信息参数
	private HashMap<String, String> mParams;
	/**
	 * Stays empty until a date is picked in onDateSet, which writes yyyy-MM-dd here;
	 * getInfoChangeParams sends birthday only when this is non-empty and differs from the stored
	 * value.
	 */
	private String mAgeParam = "";        //  生日        
	/**
	 * Region sent under the xyz key as "province|city", written by the two wheel listeners.
	 */
	private String mPlaceParam = "";      //  地区        
	/**
	 * True when the loaded profile has a non-empty Weibo URL; the Weibo row then opens that URL
	 * instead of showing a tip.
	 */
	private boolean bBind = false;
	private String mSinaStr = "";

	//  滚轮控件
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private String[] provArray;
	private String[] cityArray;
	private TextView mWheelBottomCancelTv;  //  底部取消Btn
	private TextView mWheelBottomOkTv;		//  底部确认Btn
	/**
	 * Starting date for the picker. mMonth is zero-based as DatePickerDialog expects, and
	 * onDateSet stores each pick here so reopening starts from the last choice.
	 */
	private int mYear = 1995;
	private int mMonth = 10;
	private int mDay = 6;
    private RelativeLayout wheelLayout;  //  整个滚轮布局
    
    /**
     * A value of -1 marks no selection, set by initWheelData when the stored region lacks that
     * part; the listeners then show an empty region label.
     */
    private int mCityPosition = 0;    //  当前城市的index
    private int mProvincePosition = 0;    //  当前省index
    
    /**
     * Province and city split out of a "[province|city]" string by dealwithProvinceAndCity; null
     * until it runs on a non-empty value.
     */
    private String mProv = null;
	private String mCity = null;
    
    
    //  ----------------------   D I A L O G   -----------------------------
    private ButtomMenuDialog mUploadHeadDialog = null; //  上传头像 - 对话框
    
    
    /**
     * Recomputed from scratch by every getInfoChangeParams call, so it is only current right after
     * that call.
     */
    private boolean bInfoHasChanged = false;  //  个人信息 是否改变过
    private KXDialog mExitDialog = null;    //   退出对话框
    /**
     * Set once a cropped photo returns from CropImageActivity; makes finish upload the photo
     * before saving and makes back or cancel ask before leaving.
     */
    private boolean bPhotoHasChanged = false;   //  是否选择过照片
    private String mPhotoPath = "";                //  所选照片的路径
    
	/**
	 * Null means another user's profile is shown; onKeyDown and the cancel button rely on that to
	 * skip the change checks.
	 */
	private UserInformation mSelfInfo = null;    //  自己的UserInformation
	
	/**
	 * Region label text "province-city" built by initWheelData.
	 */
	private String mOriPlace = "";    //   地区  
	/**
	 * Raw xyz value as loaded, kept so the wheel cancel button can restore province and city.
	 */
	private String mSelfOriPlace = ""; //   自己的 地区 
      
	/**
	 * Limit applied by the three TextWatchers; longer text is cut to its first 12 chars.
	 */
	private final int MAX_TEXT_COUNT = 12;   //  输入框 最大字数

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_info); 
		// Base request parameters; getInfoChangeParams later adds and removes the edit keys on
		// this same map, and the photo upload adds face to it.
		mParams =  getPublicParams();
		
		// Views must be found before the uid branch below, because both branches change their
		// visibility.
		initTitle();
		initClickView();
		initEditView();
		wheelLayout = (RelativeLayout) findViewById(R.id.wheel_layout);
		
		// The caller must pass uid as a numeric string extra; parseInt throws otherwise.
		int uid = Integer.parseInt(getIntent().getStringExtra("uid"));
		cycleHeadBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.chatroom_head_default);
		cycleHeadBitmap = Util.toCycleBitmap(cycleHeadBitmap);
		optionsHead = BitmapTools.getCyleImgOpt(R.drawable.head_default, 160);
		
		// A uid equal to the logged-in user's gives editable self mode; any other uid gives
		// read-only mode with data fetched from the server.
		if(uid == GoddessPlanApplication.getApplication().getUserInformation().getUid())
		{ //查看自己信息
				mSelfInfo = GoddessPlanApplication.getApplication().getUserInformation();
				
				initSelfData(mSelfInfo);
				
				// With no stored region the wheel is built on the first tap of the place row (see
				// flag); otherwise it is built now so the label shows the stored region.
				if(mSelfInfo.getXyz() == null || "".equals(mSelfInfo.getXyz()))
				{ //  省市 未填写
					mPlaceTv.setText("未填写");
				}else
				{ // 省市 已填写
					initWheelData();
				}

				 // Self mode shows cancel instead of back, so leaving through the title bar runs
				 // the change check.
				 mTitleBackImg.setVisibility(View.GONE);
				 mTitleCancel.setVisibility(View.VISIBLE);
				 
				 mJvBaoLL.setVisibility(View.GONE);
				 
		}else
		{ //查看 他人信息
			// Other-user mode hides the head row, the editors and the finish button; the data
			// arrives later through loadOtherUserInfo.
			mTitleBackImg.setVisibility(View.VISIBLE);
			mTitleCancel.setVisibility(View.GONE);
			mHeadRl.setVisibility(View.GONE);
			mNameTv.setVisibility(View.INVISIBLE);
			mTitleFinishImg.setVisibility(View.INVISIBLE);
			
			mNicknameEt.setVisibility(View.INVISIBLE); 		//  昵称
			mProfessionEt.setVisibility(View.INVISIBLE);            //  职业
			mHobbyEt.setVisibility(View.INVISIBLE);                //   - 爱好内容
			 
			loadOtherUserInfo(uid);
			
			mJvBaoLL.setVisibility(View.VISIBLE);
		}
	}
	private TextView mNameTv;	//  头像上方的内容

	/**
	 * Finds the title bar views and routes their clicks to onClick.
	 */
	private void initTitle()
	{
		mTitleCancel = (TextView) findViewById(R.id.titlecancel);
		
		mTitleBackImg = (ImageView) findViewById(R.id.title_left_back_img); // title左侧返回
		mTitleBackImg.setOnClickListener(this);
		
		mTitleMidTv = (TextView) findViewById(R.id.title_mid_tv); // title中间
		mTitleMidTv.setOnClickListener(this);

		mTitleFinishImg = (TextView) findViewById(R.id.title_right_finish_img); // Title 右侧 “完成”
		mTitleFinishImg.setOnClickListener(this);
		
		mTitleCancel.setOnClickListener(this);
	}

	/**
	 * Finds the row containers. Only the Weibo and report rows get listeners here; the editable
	 * rows are wired in initSelfData, so in other-user mode they stay inert.
	 */
	private void initClickView()
	{
		mHeadRl = (RelativeLayout) findViewById(R.id.head_parent_rl);
		mNicknameRl = (RelativeLayout) findViewById(R.id.nickname_parent_rl);
		mAgeRl = (RelativeLayout) findViewById(R.id.age_parent_rl);
		mProfessionRl = (RelativeLayout) findViewById(R.id.profession_parent_rl);
		mPlaceRl = (RelativeLayout) findViewById(R.id.place_parent_rl);
		mHobbyRl = (RelativeLayout) findViewById(R.id.hobby_parent_rl);
		mSinaRl = (RelativeLayout) findViewById(R.id.sina_parent_rl);
		mAuthRl = (RelativeLayout) findViewById(R.id.auth_parent_rl);
		
		mSinaRl.setOnClickListener(this);
		
		mJvBaoLL = (LinearLayout) findViewById(R.id.jvbao_ll);
		mJvBaoLL.setOnClickListener(this);
		
		mIdParentRv = (RelativeLayout) findViewById(R.id.id_parent_rl);
		mErweimaTag = (LinearLayout) findViewById(R.id.erweimatag);
		
	}

	/**
	 * Finds the content views. The shared touch listener on the three editors hides the region
	 * wheel as soon as the user touches a text field.
	 */
	private void initEditView()
	{
		mNameTv = (TextView) findViewById(R.id.name_tv);                //  昵称 3 个字
		mHeadImg = (ImageView) findViewById(R.id.head_img);			   //  头像
		mNicknameEt = (EmojiconEditText) findViewById(R.id.nickname_et);//  修改 - 昵称
		
		mIDTv = (TextView) findViewById(R.id.id_content_tv);    		   //  ID
		mAgeTv = (TextView) findViewById(R.id.age_content_tv);			  //  年龄
		mProfessionEt = (EditText) findViewById(R.id.profession_et);	//  职业                    O ------
		mPlaceTv = (TextView) findViewById(R.id.place_content_tv);        //  区域
		mHobbyEt = (EditText) findViewById(R.id.hobby_et);           //  爱好                    O ------
		mSinaImg = (ImageView) findViewById(R.id.sina_bind_img);		  //  新浪微博绑定
		
		mRegDateTv = (TextView) findViewById(R.id.regdate_date_tv);   //  regdaate
		mAuthTv = (EmojiconTextView) findViewById(R.id.auth_content_tv);	 //  认证内容
		
		mNicknameTv_2 = (EmojiconTextView) findViewById(R.id.nickname_tv_2);	//  昵称
		mProfessionTv_2 = (TextView) findViewById(R.id.profession_tv_2); 		//  职业
		mHobbyTv_2 = (TextView) findViewById(R.id.hobby_tv_2);				//  爱好 
		
		mNicknameEt.setOnTouchListener(onToochListener);
		mProfessionEt.setOnTouchListener(onToochListener);
		mHobbyEt.setOnTouchListener(onToochListener);
	}

	/**
	 * 加载 其他用户 信息
	 */
	public void loadOtherUserInfo(int uid)
	{
		// Posts the base params plus other_uid to API_USER_INFORMATION. Only a ret of 1 with
		// non-null data fills the screen; a failure leaves the empty layout as it is.
		HashMap<String, String> params = getPublicParams();
		params.put("other_uid", String.valueOf(uid));
		KXShowRestClient.post(this, Consts.API_USER_INFORMATION, new RequestParams(params), new JSONHttpResponseHandler(MyInformationResponse.class)
		{
			@Override
			public void onSuccess(HttpBaseResponse response)
			{
				if (response.getRet() == 1)
				{
					MyInformationResponse userinfo = (MyInformationResponse) response;
					if(userinfo.getData() != null)
					{
						MyInformation info = (MyInformation)userinfo.getData();
						initUserData(info);
					}
				}
			}

			@Override
			public void onFailure(String error)
			{
			}
		});
	}
	
	/**
	 * 初始化 自己 界面信息
	 */
	private void initSelfData(UserInformation info)
	{
		//  头像URL
		String headUrl = info.getUserface();
		// A null or empty head URL falls back to the circular default bitmap.
		if (headUrl != null && !headUrl.equals(""))
		{
			ImageLoader.getInstance().displayImage(headUrl, mHeadImg, optionsHead);
		} else
		{
			mHeadImg.setImageBitmap(cycleHeadBitmap);
		}
		 
		mNicknameEt.setText(info.getNickname());	 //  昵称
		// Each watcher is added after its setText, so loading stored values does not pass through
		// the 12-char cut.
		mNicknameEt.addTextChangedListener(watcher_name); //  监听nickerEt 输入
		  
	    //   ---------------  ID  ---------------
 		mIDTv.setText(String.valueOf(info.getUid()));   
 		
 		 //   ---------------  Age  ---------------
	    String yearOld = getYearOldFromBirth(info.getBirthday());
	    mAgeTv.setText(yearOld);
	    
	    //  ---------------   职业  ----------------
	    mProfessionEt.setText(info.getOccupation());
		mProfessionEt.addTextChangedListener(watcher_profession);

	    //   ---------------  地区  ---------------
		mSelfOriPlace = info.getXyz();  //  自己  地区
		// Splits the stored region into mProv and mCity, which initWheelData reads in onCreate
		// right after this method returns.
		dealwithProvinceAndCity(mSelfOriPlace);
		
	    //  ---------------   爱好  ----------------
	    mHobbyEt.setText(info.getHobby());
		mHobbyEt.addTextChangedListener(watcher_hobby);
		
		// ----------------   微博  -----------------
		mSinaStr = info.getWeibo_url();
		// An empty URL marks Weibo as unbound, which sets the icon and decides what the Weibo row
		// does on tap.
		if("".equals(mSinaStr)){ // 未绑定微博
			mSinaImg.setImageResource(R.drawable.sina_unbind_img);
			bBind = false;
		}else{
			mSinaImg.setImageResource(R.drawable.sina_bind_img);
			bBind = true;
		}
	    
	    // ---------------- 注册时间  --------------------
	    if (info.getRegtime() != null && !info.getRegtime().equals("") && info.getRegtime().length() > 10)
		{
			// Keeps the first 10 chars, the length of a yyyy-MM-dd date, when the registration
			// time is longer than that; shorter or empty values show nothing.
			mRegDateTv.setText(String.valueOf(info.getRegtime()).substring(0, "2014-11-09".length()));
		} else
		{
			mRegDateTv.setText("");
		}
	    
		//   ---------------  点击事件  ---------------
		mHeadRl.setOnClickListener(this);
		// The editable rows get listeners only here, in self mode.
		mNicknameRl.setOnClickListener(this);
		mAgeRl.setOnClickListener(this);                  //  Age
		
		mProfessionRl.setOnClickListener(this);        //  职业
		mPlaceRl.setOnClickListener(this);            //  地区
		mHobbyRl.setOnClickListener(this);             //  爱好
		
	    // Self mode hides the read-only copies so the editors are the visible fields.
	    mNicknameTv_2.setVisibility(View.INVISIBLE);
	    mProfessionTv_2.setVisibility(View.INVISIBLE);
	    mHobbyTv_2.setVisibility(View.INVISIBLE);
	    
	    //  ----------------   认证内容  -------------------
	    if(info.getIdiograph() == null ||"".equals(info.getIdiograph())){
	    	// Without a signature the auth row is hidden and the ID loses its background; with
	    	// one, both are shown.
	    	mAuthRl.setVisibility(View.GONE);
	    	
	    	mIDTv.setBackgroundResource(0);
	    }else{
	    	mAuthRl.setVisibility(View.VISIBLE);
	    	mAuthTv.setText(info.getIdiograph());
	    	
	    	mIDTv.setBackgroundResource(R.drawable.edit_userinfo_text_bg);
	    }
	    
	    //  ---------------   二维码   -------------------
 		if(info.getQr_code() == null ||"".equals(info.getQr_code())){
 			// No QR code leaves the ID row without a click listener and hides its tag.
 			mErweimaTag.setVisibility(View.INVISIBLE);
 		}else{
 			// Tapping the ID row opens VisitingCardActivity with this profile's QR code, uid,
 			// nickname and head URL.
 			mIdParentRv.setOnClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					Intent intent = new Intent();
 					intent.putExtra("erweima", info.getQr_code());
 					intent.putExtra("ID", info.getUid());
 					intent.putExtra("nickname",info.getNickname());
 					intent.putExtra("userface",info.getUserface());
 					intent.setClass(ModifyInfoActivity.this, VisitingCardActivity.class);
 					startActivity(intent);
 				}
 			});
 			
 			mErweimaTag.setVisibility(View.VISIBLE);
 		}
	}
	
	/**
	 * 初始化 地区滚轮 数据
	 */
	private void initWheelData() 
	{
		// Tapping the wheel layout itself hides it; the region stays as the listeners last set it.
		wheelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				wheelLayout.setVisibility(View.INVISIBLE);
			}
		});
		

		// Province names come from R.array.province; their positions must match the case numbers
		// in setCityProgress.
		provArray = getResources().getStringArray(R.array.province);
	    provinceWheel = (WheelView) findViewById(R.id.wheel_province_view);
	    cityWheel = (WheelView) findViewById(R.id.wheel_city_view);
	    
	    mWheelBottomCancelTv = (TextView) findViewById(R.id.wheel_bottom_cancel_tv);     //  滚轮 取消btn
	    mWheelBottomCancelTv.setOnClickListener(this);
	    mWheelBottomOkTv = (TextView) findViewById(R.id.wheel_bottom_ok_tv);             //  滚轮‘确认’btn
	    mWheelBottomOkTv.setOnClickListener(this);
	    
		// A stored province becomes the start of mOriPlace and gives the wheel index; a province
		// not found in the array also yields -1 through getIndexFromArray.
		if(!TextUtils.isEmpty(mProv))
		{ //省份不为空
			mOriPlace = mProv;
			mProvincePosition = getIndexFromArray(mProv, provArray);
		}else
		{
			mProvincePosition = -1;
		}
		
		// A stored city is appended as "province-city"; with no city only the city position
		// becomes -1.
		if(!TextUtils.isEmpty(mCity))
		{
			mOriPlace = mOriPlace + "-" + mCity;
		}else
		{
			mCityPosition = -1;
		}
		mPlaceTv.setText(mOriPlace);
		provinceWheel.setAdapter(new ArrayWheelAdapter<String>(provArray));
	    
	    // Province change: load that province's city array, jump the city wheel to its first
	    // entry, and rebuild both the label and mPlaceParam. Example: province P at index 5 with
	    // cities {A, B} shows "P-A" and sets mPlaceParam to "P|A".
	    OnWheelChangedListener provinceWheelListener = new OnWheelChangedListener()
	    {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				mProvincePosition = newValue;
				int cityArrayId = setCityProgress(mProvincePosition);
				cityArray = getResources().getStringArray(cityArrayId);
				cityWheel.setAdapter(new ArrayWheelAdapter<String>(cityArray));
				cityWheel.setCurrentItem(0,true);
				mCityPosition = 0;
				
				if(mProvincePosition != -1 && mCityPosition != -1)
				{
					mPlaceTv.setText(provArray[mProvincePosition] + "-" + cityArray[mCityPosition]);
				}else
				{
					mPlaceTv.setText("");
				}
				mPlaceParam = provArray[mProvincePosition] + "|" + cityArray[mCityPosition];
				
				// A single-city list stops the city wheel from wrapping around; longer lists
				// cycle.
				if(cityArray.length == 1)
				{
					cityWheel.setCyclic(false);
				}else
				{
					cityWheel.setCyclic(true);
				}
			}
		};
		// 为省级滚轮添加监听器
		provinceWheel.addChangingListener(provinceWheelListener);
		provinceWheel.setCyclic(true);
		
		// With no known province, the city wheel starts with the list for index 0.
		int cityArrayId = 0;
		if(mProvincePosition == -1)
		{
			cityArrayId = setCityProgress(0);
		}else
		{
			cityArrayId = setCityProgress(mProvincePosition);
		}
		cityArray = getResources().getStringArray(cityArrayId);
		cityWheel.setAdapter(new ArrayWheelAdapter<String>(cityArray));
		//为市级滚轮添加监听器
		OnWheelChangedListener cityWheelListener = new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// City change keeps the province and rebuilds the label and mPlaceParam with the
				// new city.
				mCityPosition = newValue;
				if(mProvincePosition != -1 && mCityPosition != -1)
				{
					mPlaceTv.setText(provArray[mProvincePosition] + "-" + cityArray[mCityPosition]);
				}else
				{
					mPlaceTv.setText("");
				}
				mPlaceParam = provArray[mProvincePosition] + "|" + cityArray[mCityPosition];
			}
		};
		// 为市级滚轮添加监听器
		cityWheel.addChangingListener(cityWheelListener);
		if(cityArray.length == 1)
		{
			cityWheel.setCyclic(false);
		}else
		{
			cityWheel.setCyclic(true);
		}
		// Index of the stored city in the loaded list, or -1 when it is absent or mCity is null.
		int choosedCityPosition = getIndexFromArray(mCity,cityArray);
		
		 // Gives both wheels their starting positions; with no stored province the fixed positions
		 // 24 and 12 are used.
		 if(mProvincePosition != -1)
		 {
			 provinceWheel.setCurrentItem(mProvincePosition);
			 cityWheel.setCurrentItem(choosedCityPosition);
		 }else
		 {
			 provinceWheel.setCurrentItem(24);
			 cityWheel.setCurrentItem(12);
		 }
	}
	 
	
	/**
	 * Fills the read-only views from another user's profile, writing "未填写" where age, occupation,
	 * region or hobby is empty.
	 */
	private void initUserData(MyInformation user_info)
	{
		if(user_info != null){
			//  头像URL
			String headUrl = user_info.getUserface();
			if (headUrl != null && !headUrl.equals(""))
			{
				ImageLoader.getInstance().displayImage(headUrl, mHeadImg, optionsHead);
			} else
			{
				mHeadImg.setImageBitmap(cycleHeadBitmap);
			}
			 
			mNicknameTv_2.setText(String.valueOf(user_info.getNickname()));       //  昵称
			mIDTv.setText(String.valueOf(user_info.getUid()));			//  ID
			
		    String yearOld = getYearOldFromBirth(user_info.getBirthday());      //   Age
		    if("".equals(yearOld))
		    {
		    	mAgeTv.setText("未填写");
		    }else
		    {
		    	mAgeTv.setText(yearOld);
		    }
		    
	 		 //  ---------------   职业  ----------------
		    if(user_info.getOccupation() == null ||"".equals(user_info.getOccupation())){
		    	mProfessionTv_2.setText("未填写");
		    }else{
		    	mProfessionTv_2.setText(user_info.getOccupation());
		    }
		    
	 		 //  ---------------   省份  城市  ----------------
		    String placeStr = user_info.getXyz();
		    // An empty region or a bare "|" counts as unfilled; otherwise the split values are
		    // shown as "province-city".
		    if(placeStr == null || placeStr.equals("") || placeStr.equals("|"))
		    {	// 未填写 省份、城市
		    	mPlaceTv.setText("未填写");
		    }else
		    {	// 已填写 省份、城市
		    	dealwithProvinceAndCity(placeStr);
		    	mPlaceTv.setText(mProv + "-" + mCity);
		    }
		    
	 		 //  ---------------   爱好  ----------------
		    if(user_info.getHobby() == null ||"".equals(user_info.getHobby())){
		    	mHobbyTv_2.setText("未填写");
		    }else{
		    	mHobbyTv_2.setText(user_info.getHobby());
		    }
		    
		    // ----------------   微博  -----------------
			mSinaStr = user_info.getWeibo_url();
			if(mSinaStr == null || "".equals(mSinaStr)){
				mSinaImg.setImageResource(R.drawable.sina_unbind_img);
				bBind = false;
			}else{
				mSinaImg.setImageResource(R.drawable.sina_bind_img);
				bBind = true;
			}
			
		    // ---------------- 注册时间  --------------------
		    if (user_info.getRegtime() != null && !user_info.getRegtime().equals("") && user_info.getRegtime().length() > 10)
			{
				mRegDateTv.setText(String.valueOf(user_info.getRegtime()).substring(0, "2014-11-09".length()));
			} else
			{
				mRegDateTv.setText("");
			}
		}
	    
	    //  ----------------   认证内容  -------------------
	    if(user_info.getIdiograph() == null ||"".equals(user_info.getIdiograph())){
	    	mAuthRl.setVisibility(View.GONE);
	    	
	    	mIDTv.setBackgroundResource(0);
	    }else{
	    	mAuthRl.setVisibility(View.VISIBLE);
	    	mAuthTv.setText(user_info.getIdiograph());
	    	
	    	mIDTv.setBackgroundResource(R.drawable.edit_userinfo_text_bg);
	    }
		
	    //  ---------------   二维码   -------------------
 		if(user_info.getQr_code() == null ||"".equals(user_info.getQr_code())){
 			mErweimaTag.setVisibility(View.INVISIBLE);
 		}else{
 			mIdParentRv.setOnClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					Intent intent = new Intent();
 					intent.putExtra("erweima", user_info.getQr_code());
 					intent.putExtra("ID", user_info.getUid());
 					intent.putExtra("nickname", user_info.getNickname());
 					intent.putExtra("userface", user_info.getUserface());
 					intent.setClass(ModifyInfoActivity.this, VisitingCardActivity.class);
 					startActivity(intent);
 				}
 			});
 			
 			mErweimaTag.setVisibility(View.VISIBLE);
 		}
	}
	/**
	 * Cleared after the first place tap that builds the wheel for a profile with no stored region,
	 * so initWheelData does not run again on later taps.
	 */
	boolean flag = true;
	
	/**
	 * 处理省份，城市
	 * @param placeStr   :  String,  "[广东|深圳]"
	 */
	private void dealwithProvinceAndCity(String placeStr) 
	{
		// Null, empty and a bare "|" leave mProv and mCity untouched. Otherwise brackets are
		// dropped and the text is cut at the first "|": "[P|C]" gives mProv "P" and mCity "C". The
		// input must contain "|", since substring with a -1 index throws.
		if(placeStr == null || placeStr.equals("|") || placeStr.equals(""))
		{
			return ;
		}
		String s = placeStr.replace("[", "").replace("]", "");
		int begin = 0;
		int mid = s.indexOf("|");
		int end = s.length();
		// 截取广东、和深圳
		mProv = s.substring(begin, mid);
		mCity = s.substring(mid + 1, end);
	}

	/**
	 * Age is the current year minus the first four chars of birth, ignoring month and day; for
	 * example, a birth year 30 below the system year gives "30". Null, empty or a year of 0 give
	 * "", and a non-numeric prefix makes parseInt throw.
	 */
	private String getYearOldFromBirth(String birth)
	{
		String s;
		if(birth == null || "".equals(birth))
		{
			s = "";
		}else
		{
			int year = Integer.parseInt(birth.substring(0, 4));
			if(year == 0)
			{
				s = "";
			}else
			{
				Time t = new Time();
				t.setToNow(); // 取得系统时间。
			    int nowYear = t.year;
				
				int age = nowYear - year;
				s = "" + age;
			}
		}
		return s;
	}
	
	/**
	 * Back key: another user's profile closes at once. In self mode the changes are recomputed
	 * first, an open wheel is closed instead of leaving, and any text or photo change asks before
	 * discarding; with nothing changed the default handling closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mSelfInfo == null)
			{
				 finish();
				 return true;
			}
			
			mParams = getInfoChangeParams(mParams);
			if(wheelLayout.getVisibility() == View.VISIBLE)
			{
				wheelLayout.setVisibility(View.INVISIBLE);
				return true;
			}
			if(bPhotoHasChanged == true || bInfoHasChanged == true)
			{
				showExitDialog(R.string.userinfo_changed_give_up);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Single click handler for the title bar, the rows and the wheel buttons, chosen by view id.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.title_left_back_img:        // title 左侧  BACK
				finish();
				break;
			// Tapping the title hides the keyboard and the wheel.
			case R.id.title_mid_tv:
				Util.setInputShow(false, getApplicationContext(), view);
				wheelLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.titlecancel: 	 //   取消
				// Cancel only acts in self mode; it closes directly when nothing changed and
				// otherwise asks first.
				if(mSelfInfo != null)
				{
					wheelLayout.setVisibility(View.INVISIBLE);
					mParams = getInfoChangeParams(mParams);
					Util.setInputShow(false, this, view);
					
					if(bPhotoHasChanged == false && bInfoHasChanged == false)
					{
						finish();
					}else
					{
						showExitDialog(R.string.userinfo_changed_give_up);
					}
				}
				break;
			case R.id.title_right_finish_img:         //  完成
				wheelLayout.setVisibility(View.INVISIBLE);
				Util.setInputShow(false, this, view);
				
				// A new photo is uploaded first; its callback then gathers the text edits and
				// saves them, so face and text go in one edit request.
				if(bPhotoHasChanged == true)
				{
					loadPhotoToServer(mPhotoPath);
				}else
				{
					// Without a new photo only a real text change triggers the save request;
					// otherwise the screen just closes.
					mParams = getInfoChangeParams(mParams);
					if(bInfoHasChanged == true)
					{
						loadModifyUserInfo(mParams);
					}else
					{
						Util.setInputShow(false, getApplicationContext(), view);
						finish();
					}
				}
				break;
			case R.id.head_parent_rl: 		 //   修改头像
				wheelLayout.setVisibility(View.INVISIBLE);
				// The capture target URI is created once and reused; if it stays null, both menu
				// items only show the memory card tip.
				if (tempUri == null)
				{
					tempUri = Util.getOutputMediaFileUri(1);
				}

				if (mUploadHeadDialog == null)
				{
					mUploadHeadDialog = new ButtomMenuDialog(ModifyInfoActivity.this, new String[] { "拍照", "从相册选择" });
				}

				mUploadHeadDialog.show();
				mUploadHeadDialog.setOnItemClikListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
					{
						mUploadHeadDialog.dismiss();
						// Item 0 (拍照) runs selectFromAlbum, which opens the camera; item 1 (从相册选择)
						// runs takePhoto, which opens the image picker.
						switch (position)
						{
							case 0:
								selectFromAlbum();
								break;
							case 1:
								takePhoto();
								break;
						}
					}
				});
				break;
			case R.id.nickname_parent_rl:
				setFocus(mNicknameEt);
				Util.setInputShow(true, getApplicationContext(), mNicknameEt);
				wheelLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.age_parent_rl:
				createDateDialog();
				wheelLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.profession_parent_rl:
				setFocus(mProfessionEt);
				Util.setInputShow(true, getApplicationContext(), mProfessionEt);
				wheelLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.place_parent_rl:
				Util.setInputShow(false, getApplicationContext(), view);
				
				// With no stored region the wheel is built on the first tap only; with a stored
				// one it was already built in onCreate.
				if(mSelfInfo.getXyz() == null || "".equals(mSelfInfo.getXyz())){ // 省市未填写
					if(flag) // 省市未填写 且   第一次点击地区
					{
						initWheelData();
						flag = !flag;
					}
				}
				wheelLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.hobby_parent_rl:
				setFocus(mHobbyEt);
				Util.setInputShow(true, getApplicationContext(), mHobbyEt);
				wheelLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.sina_parent_rl:
				
				if(wheelLayout != null){
					wheelLayout.setVisibility(View.INVISIBLE);
				}
				// 打开微博认证url
				if(bBind){
					Intent sinaIntent = new Intent(this,OpenSinaUrlActivity.class);
					sinaIntent.putExtra("sinaUrl", mSinaStr);
					startActivity(sinaIntent);
				}else{
					Util.ShowTips(getApplicationContext(), "还未绑定新浪微博");
				}
				break;
			case R.id.jvbao_ll:
				wheelLayout.setVisibility(View.INVISIBLE);
				// Reports the viewed user, parsing the uid extra again.
				setReport2(JuBaoActivity.ReportObjectType.Person, Integer.parseInt(getIntent().getStringExtra("uid")));
				break;
			case R.id.wheel_bottom_cancel_tv:           //   滚轮 取消 btn
				
				// Restores mProv and mCity from the loaded region and rebuilds the wheel, which
				// resets the label from them.
				dealwithProvinceAndCity(mSelfOriPlace); // cancel 时， 还原省份，城市
				initWheelData();  // cancel 时，  重置滚轮
				wheelLayout.setVisibility(View.GONE);
				break;
			case R.id.wheel_bottom_ok_tv:               //   滚轮 确认 btn
				// OK only hides the wheel; the listeners have already written the chosen region
				// into the label and mPlaceParam.
				wheelLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 *  获取修改着 修改过的 参数
	 *  "nickname"   : String
	 *  "birthday":   String    2011-12-22
	 *  "occupation": String
	 *   "xyz"  :    String
	 *   "hobby"   :  String
	 */
	private HashMap<String, String> getInfoChangeParams(HashMap<String, String> params)
	{
		bInfoHasChanged = false;
		for (String key : new String[] { "nickname", "birthday", "occupation", "xyz", "hobby" })
		{
			params.remove(key);
		}
		// Nickname: any text that differs from the stored nickname is sent, even empty text.
		if(mNicknameEt.getText() != null && !mNicknameEt.getText().toString().equals(mSelfInfo.getNickname()))
		{ //  nickname
			bInfoHasChanged = true;
			if(params.containsKey("nickname"))
			{
				params.remove("nickname");
			}
			params.put("nickname", mNicknameEt.getText().toString());
		}
		// Birthday: sent only after a date was picked and only when it differs from the stored
		// string.
		if(!mAgeParam.equals("") && !mAgeParam.equals(String.valueOf(mSelfInfo.getBirthday())))
		{ // birthday
			bInfoHasChanged = true;
			if(params.containsKey("birthday"))
			{
				params.remove("birthday");
			}
			params.put("birthday", mAgeParam);
		}
		 
		if(mProfessionEt.getText() != null && !mProfessionEt.getText().toString().equals(mSelfInfo.getOccupation()))
		{ // occupation
			bInfoHasChanged = true;
			if(params.containsKey("occupation"))
			{
				params.remove("occupation");
			}
			params.put("occupation", mProfessionEt.getText().toString());
		}
		 
		// Region: the stored "[P|C]" becomes "P-C" to match the label. The label must be
		// non-empty, not "未填写" and different from that; the value sent is mPlaceParam ("P|C"), not
		// the label.
		String placeStr = "";  //  原始的  地区  
		if(mSelfInfo.getXyz() != null)
		{
			placeStr = mSelfInfo.getXyz().replace("[", "").replace("]", "").replace("|", "-") ; //  自己 地区 
		}
		if(mPlaceTv.getText() != null && !mPlaceTv.getText().toString().equals("") && ! mPlaceTv.getText().toString().equals(placeStr) && !"未填写".equals(mPlaceTv.getText().toString()))
		{ // 地区 发生变化
			bInfoHasChanged = true;
			if(params.containsKey("xyz"))
			{
				params.remove("xyz");
			}
			params.put("xyz", mPlaceParam);
		}
		
		// Hobby: a null stored hobby compares as empty, so an empty editor is not counted as a
		// change.
		if(mHobbyEt.getText() != null && !mHobbyEt.getText().toString().equals(mSelfInfo.getHobby() == null ? "" : mSelfInfo.getHobby()))
		{ // hobby
			bInfoHasChanged = true;
			if(params.containsKey("hobby"))
			{
				params.remove("hobby");
			}
			params.put("hobby", mHobbyEt.getText().toString());
		}
		
		return params;
	}
	
	/**
	 * requestFocus only succeeds on a focusable view, hence the two setters first.
	 */
	private void setFocus(EditText edt)
	{
		edt.setFocusable(true);
		edt.setFocusableInTouchMode(true);
		edt.requestFocus();
	}
	
	/**
	 * Opens at the last picked date, limited to the range from 1 January of the year 100 years
	 * back up to the present moment.
	 */
	protected void createDateDialog()
	{
		DatePickerDialog dialog = new DatePickerDialog(this, mdDateSetListener, mYear, mMonth, mDay);
		DatePicker dPicker = dialog.getDatePicker();
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		// Calendar month 0 is January, so this is the first day of that year.
		calendar.set(y - 100, 0, 1);
	    dPicker.setMinDate(calendar.getTimeInMillis());			//也可以在xml文件中添加
		dPicker.setMaxDate(System.currentTimeMillis());
	    dialog.show();
	}
	
	/**
	 * Stores the pick for the next dialog, builds mAgeParam as zero-padded yyyy-MM-dd and shows
	 * the age as a year difference. Example: monthOfYear 2 and dayOfMonth 5 give "-03-05"; an age
	 * of 0 or less, as for a date in the current year, displays "1".
	 */
	private DatePickerDialog.OnDateSetListener mdDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			int month = monthOfYear + 1;   // DatePicker 的月份从 0 开始
			String strMonth;
			String strDay;
			if (month < 10)
			{
				strMonth = "0" + month;
			} else
			{
				strMonth = month + "";
			}
			if (dayOfMonth < 10)
			{
				strDay = "0" + dayOfMonth;
			} else
			{
				strDay = dayOfMonth + "";
			}
			mAgeParam = year + "-" + strMonth + "-" + strDay;
			
			Time t = new Time();
			t.setToNow(); // 取得系统时间。
		    int nowYear = t.year;	
		    int age = nowYear - year;
		    String ageStr  = "";
		    if(age > 0)
		    {
		    	ageStr += age;
		    }else
		    {
		    	ageStr = "1";
		    }
			mAgeTv.setText(ageStr);
		}
	};
	
	// 调用系统相机拍照
	private void selectFromAlbum()
	{
		// Launches the camera, which writes the picture to tempUri; the result returns with
		// request code 102.
		if (tempUri == null)
		{
			Util.ShowTips(getApplicationContext(), "请插入内存卡");
		} else
		{
			// 调用系统相机
			Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动拍照Activity
			intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
			intentTakePhoto.putExtra("orientation", 0);
			startActivityForResult(intentTakePhoto, 102);
		}
	}

	// 从系统相册选择照片
	private void takePhoto()
	{
		if (tempUri == null)
		{
			Util.ShowTips(getApplicationContext(), "请插入内存卡");
		} else
		{
			Intent intentPic = new Intent();
			intentPic.setType("image/*");
			intentPic.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intentPic, "头像选择"), 104);
			// 使用Intent.createChooser弹出下面图片的界面
		}
	}
	
	// 关于Activity结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both picture sources are compressed by Util.zipImage and passed as a path to
		// CropImageActivity with code 1111; the crop result's backurl becomes the new head.
		// Results other than RESULT_OK are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 104)
			{
				if(data == null)
				{
					return ;
				}
				
				// The picker's content URI is used, with tempUri as the fallback when none is
				// returned.
				Uri uri = tempUri;
				if(data.getData() != null)
				{
					uri = data.getData();
				}
				String path = Util.zipImage(this, uri);
				Intent intent = new Intent();
				intent.setClass(this, CropImageActivity.class);
				intent.putExtra("uri", path);
				startActivityForResult(intent, 1111);
			} else if (requestCode == 102)
			{
				if (tempUri != null)
				{
					String path = Util.zipImage(this, tempUri);
					Intent intent = new Intent();
					intent.setClass(this, CropImageActivity.class);
					intent.putExtra("uri", path);
					startActivityForResult(intent, 1111);
				}
			} else if (requestCode == 1111)
			{
				// Only marks the photo as changed and previews it; the upload waits for the finish
				// button.
				bPhotoHasChanged = true;
				mPhotoPath = data.getStringExtra("backurl");
				ImageLoader.getInstance().displayImage("file://" + mPhotoPath, mHeadImg, BitmapTools.getCyleImgOpt(R.drawable.perfect_default, 160));
			}
		}
	}
	
	/**
	 * The dialog is created once and reused, with its message and buttons set again on each call.
	 * 继续编辑 dismisses it and keeps editing; 放弃 dismisses it and closes the screen, discarding the
	 * edits.
	 */
	private void showExitDialog(int msgId)
	{
		if (mExitDialog == null)
		{
			mExitDialog = new KXDialog(this);
		}
		mExitDialog.setMessage(msgId, 1);
		mExitDialog.setNegativeButton("继续编辑", Color.BLACK, 0, 0, new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				mExitDialog.dismiss();
			}
		});
		mExitDialog.setPositiveButton("放弃", Color.BLACK, 0, 0, new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				mExitDialog.dismiss();
				ModifyInfoActivity.this.finish();
			}
		});
		mExitDialog.show();
	}
	
	/**
	 * Uploads the cropped file with type face. On ret 1 the server's source path goes into mParams
	 * under face and the display path into selfFaceUrl. A success, an error ret and a network
	 * failure all continue with the profile save, so text edits are saved even when the photo is
	 * not.
	 */
	private void loadPhotoToServer(String filePath)
	{
		if (filePath != null)
		{
			RequestParams params = new RequestParams(getPublicParams());
			params.put("type", "face");
			try
			{
				// A missing file is only logged, and the request is still sent without it.
				params.put("file", new File(filePath));
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			showProgress("正在上传");
			KXShowRestClient.post(Consts.UPLOAD_PHOTO_TO_SERVER, params, new JSONHttpResponseHandler(UploadPhotoToServerResponse.class)
			{
				@Override
				public void onSuccess(HttpBaseResponse response)
				{
					UploadPhotoToServerResponse pathBean = (UploadPhotoToServerResponse) response;
					dismissProgress();
					if (pathBean.getRet() == 1)
					{
						UploadPhotoToServerResponse.PathData data = pathBean.getData();
						mParams.put("face", data.getSource_path());
						
						selfFaceUrl = data.getPath();
					} else
					{
						Util.ShowTips(getApplicationContext(), "上传失败");
					}
					mParams = getInfoChangeParams(mParams);
					loadModifyUserInfo(mParams);
				}
				
				@Override
				public void onFailure(String response)
				{
					super.onFailure(response);
					dismissProgress();
					Util.ShowTips(getApplicationContext(), getString(R.string.failde_to_network));
					
					mParams = getInfoChangeParams(mParams);
					loadModifyUserInfo(mParams);
				}
			});
		}
	}
	
	/**
	 * Relative head path from the upload response; loadModifyUserInfo prefixes API_IMAGE_HOST
	 * before storing it in mSelfInfo.
	 */
	private String selfFaceUrl = "";
	/**
	 * Posts params to API_EDIT_USER. An error ret shows a tip and keeps the screen open; a ret of
	 * 1 copies each sent key into mSelfInfo, stores it through DBHelper and the application, and
	 * closes.
	 */
	private void loadModifyUserInfo(final HashMap<String, String> params)
	{	  
		/*
		 *   "nickname"   : String
		 *	"birthday":   String    2011-12-22
		 *	"occupation": String
		 *	 "xyz"  :    String
		 *	 "hobby"   :  String
		 */
		
		showProgress("努力修改中...");
		KXShowRestClient.post(Consts.API_EDIT_USER, new RequestParams(params), new JSONHttpResponseHandler(UploadDynamicToServerResponse.class)
		{
			@Override
			public void onSuccess(HttpBaseResponse response)
			{
				dismissProgress();
				UploadDynamicToServerResponse dynamicBean = (UploadDynamicToServerResponse) response;
				if (dynamicBean.getRet() == 1)
				{
					Util.ShowTips(getApplicationContext(), "修改成功");
				} else
				{
					Util.ShowTips(getApplicationContext(), "修改失败");
					return ;
				}
				
				if(params.containsKey("face"))
				{
					// face is present only after a successful upload, so selfFaceUrl then holds
					// the returned path.
					selfFaceUrl = Consts.API_IMAGE_HOST + selfFaceUrl;
					selfFaceUrl = Util.getUserFaceImageUrl(selfFaceUrl);
					mSelfInfo.setUserface(selfFaceUrl);
				}
				
				boolean bNickName = false;
				if(params.containsKey("nickname"))
				{
					
					mSelfInfo.setNickname(params.get("nickname"));
					bNickName = true;
				}
				if(params.containsKey("birthday"))
				{
					mSelfInfo.setBirthday(params.get("birthday"));
				}
				if(params.containsKey("occupation"))
				{
					mSelfInfo.setOccupation(params.get("occupation"));
				}
				if(params.containsKey("xyz"))
				{
					mSelfInfo.setXyz(params.get("xyz"));
				}
				if(params.containsKey("hobby"))
				{
					String hobby = params.get("hobby");
					
					mSelfInfo.setHobby(hobby);
				}
				
				DBHelper.getInstance().updateUserInformation(mSelfInfo);
				GoddessPlanApplication.getApplication().setUserInformation(mSelfInfo);
				//  主页 修改头像或者昵称
				if(bPhotoHasChanged == true || bNickName == true)
				{
					// Only a photo or nickname change hands faceUrl and the updated info back to
					// the caller as RESULT_OK; other edits close without a result.
					Intent it = new Intent();
					it.putExtra("faceUrl", selfFaceUrl);
					it.putExtra("mSelfInfo", mSelfInfo);
					ModifyInfoActivity.this.setResult(RESULT_OK, it);
				}
				ModifyInfoActivity.this.finish();
			}
			
			@Override
			public void onFailure(String response)
			{
				// A network failure keeps the screen and all edits, so the user can press finish
				// again.
				super.onFailure(response);
				dismissProgress();
				Util.ShowTips(getApplicationContext(), getString(R.string.failde_to_network));
			}
		});
		
	}
	
	/**
	 * Returns false so the touch still reaches the editor for focus and cursor handling.
	 */
	private View.OnTouchListener onToochListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			wheelLayout.setVisibility(View.INVISIBLE);  // 当点击的是 Nickname, 或者 profession 的时候，让滚轮隐藏
			return false;
		}
	};
	
	//  限制 昵称 输入长度
	TextWatcher watcher_name = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Setting the cut text inside onTextChanged runs this watcher again, which then stops
			// because the text is now 12 chars. Example: pasting 15 chars keeps the first 12.
			String str = mNicknameEt.getText().toString();
			if(str != null && str.length() > MAX_TEXT_COUNT)
			{
				mNicknameEt.setText(str.subSequence(0, MAX_TEXT_COUNT));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
	
	//  限制 职业 输入长度
	TextWatcher watcher_profession = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String str = mProfessionEt.getText().toString();
			if(str != null && str.length() > MAX_TEXT_COUNT)
			{
				mProfessionEt.setText(str.subSequence(0, MAX_TEXT_COUNT));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
	
	//  限制 爱好 输入长度
	TextWatcher watcher_hobby = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String str = mHobbyEt.getText().toString();
			if(str != null && str.length() > MAX_TEXT_COUNT)
			{
				mHobbyEt.setText(str.subSequence(0, MAX_TEXT_COUNT));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
	
	
	/**
	 * Linear search for an exact match; returns -1 when there is none, including for a null key.
	 */
	private int getIndexFromArray(String key ,String[] strArray)
	{
		for(int i = 0; i < strArray.length; i++)
		{
			if( strArray[i].equals(key))
			{
				return i;
			}
		}
		return -1;
	}
	/**
	 * Maps a province index to its city array resource. Indexes 0 to 34 each have an array; any
	 * other index returns 0.
	 */
	private int setCityProgress(int index)
	{
		int cityArrayId = 0;
		switch(index)
		{
			case 0:
				cityArrayId = R.array.zero;
				break;
			case 1:
				cityArrayId = R.array.one;
				break;
			case 2:
				cityArrayId = R.array.two;
				break;
			case 3:
				cityArrayId = R.array.three;
				break;
			case 4:
				cityArrayId = R.array.four;
				break;
			case 5:
				cityArrayId = R.array.five;
				break;
			case 6:
				cityArrayId = R.array.six;
				break;
			case 7:
				cityArrayId = R.array.seven;
				break;
			case 8:
				cityArrayId = R.array.eight;
				break;
			case 9:
				cityArrayId = R.array.nine;
				break;
			case 10:
				cityArrayId = R.array.ten;
				break;
			case 11:
				cityArrayId = R.array.eleven;
				break;
			case 12:
				cityArrayId = R.array.twelve;
				break;
			case 13:
				cityArrayId = R.array.thirteen;
				break;
			case 14:
				cityArrayId = R.array.fourteen;
				break;
			case 15:
				cityArrayId = R.array.fifteen;
				break;
			case 16:
				cityArrayId = R.array.sixteen;
				break;
			case 17:
				cityArrayId = R.array.seventeen;
				break;
			case 18:
				cityArrayId = R.array.eighteen;
				break;
			case 19:
				cityArrayId = R.array.nineteen;
				break;
			case 20:
				cityArrayId = R.array.twenty;
				break;
			case 21:
				cityArrayId = R.array.twenty_one;
				break;
			case 22:
				cityArrayId = R.array.twenty_two;
				break;
			case 23:
				cityArrayId = R.array.twenty_three;
				break;
			case 24:
				cityArrayId = R.array.twenty_four;
				break;
			case 25:
				cityArrayId = R.array.twenty_five;
				break;
			case 26:
				cityArrayId = R.array.twenty_six;
				break;
			case 27:
				cityArrayId = R.array.twenty_seven;
				break;
			case 28:
				cityArrayId = R.array.twenty_eight;
				break;
			case 29:
				cityArrayId = R.array.twenty_nine;
				break;
			case 30:
				cityArrayId = R.array.thirty;
				break;
			case 31:
				cityArrayId = R.array.thirty_one;
				break;
			case 32:
				cityArrayId = R.array.thirty_two;
				break;
			case 33:
				cityArrayId = R.array.thirty_three;
				break;
			case 34:
				cityArrayId = R.array.thirty_four;
				break;
		}
		return cityArrayId;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports session start and end to the analytics agent, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
