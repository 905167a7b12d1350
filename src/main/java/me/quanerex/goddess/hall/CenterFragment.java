/*
 * Shows the signed-in user's own profile screen: portrait, nickname, ID, coin balance, a Weibo
 * binding state and links to editing, posting and other screens. At start it draws the locally
 * cached UserInformation, then asks the server for fresh data, and on success copies it into that
 * shared object, saves it through DBHelper and redraws. Weibo binding runs in two steps: SSO
 * authorization through SsoHandler, then a server call that records or removes the binding and
 * updates the bBind flag. Results of started screens come back through onActivityResult, which
 * first passes them to the SSO handler and then refreshes the header or opens the post screen with
 * a taken photo.
 */
package me.quanerex.goddess.hall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.AbstractFragment;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.MyInformation;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.BindSinaWeiBoResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.MyInformationResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.person.ModifyInfoActivity;
import me.quanerex.goddess.picture.BrowserPictureActivity;
import me.quanerex.goddess.release.MultiImgPicker;
import me.quanerex.goddess.release.PhotoListActivity;
import me.quanerex.goddess.release.ReleaseActivity;
import me.quanerex.goddess.setting.MoreActivity;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.ButtomMenuDialog;
import me.quanerex.goddess.view.dialog.KXDialog;

public class CenterFragment extends AbstractFragment implements OnClickListener {

	/**
	 * Request codes for this screen's launches; onActivityResult acts only on
	 * REQUEST_CODE_EDIT_INFO, REQUEST_GO_DYNAMIC and REQUEST_CODE_RELEASE_TAKE_PHOTO.
	 */
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 102;
	public static final int REQUEST_CODE_CAMEIA_BACK = 103;
	public static final int REQUEST_CODE_PICK_IMAGE = 104;
	public static final int REQUEST_CODE_RELEASE_TAKE_PHOTO = 106;
	public static final int REQUEST_CODE_EDIT_INFO = 107;
	public static final int REQUEST_GO_DYNAMIC = 108;
	/**
	 * Filled lazily on the first tap of the dynamic row from Util.getOutputMediaFileUri(1) and
	 * then kept for the fragment's lifetime.
	 */
	public Uri tempUri;


	/**
	 * Set in onCreate; initView reads activity.urPreferences through it, so onCreate must run
	 * before the view is built.
	 */
	private MainActivity activity;
	/**
	 * Latest profile from the server; stays null until loadInfo succeeds, and the portrait, star
	 * and exchange clicks do nothing while it is null.
	 */
	private MyInformation info;
	private EmojiconTextView mNickname;
	private TextView mAccount;
	private TextView mCoin;
	private ImageView mHeaderImage;
	private RelativeLayout mCostLayout;
	private RelativeLayout mydynamicrelate;
	private RelativeLayout myExchange;
	private RelativeLayout mStarLayout;
	private RelativeLayout mOtherLayout;
	private RelativeLayout mEditInfoRl;
	private LinearLayout mExitLoginLL;
	private RelativeLayout mSinaBindRl;

	private TextView myGoPage;
	private RelativeLayout gocenterlayout;

	/**
	 * Sent as op_type to the bind API; after a successful call they also decide which icon and
	 * label are shown.
	 */
	private final int SINA_BIND= 1;
	private final int SINA_UNBIND= 0;
	private ImageView mSinaBindImg;
	private TextView mSinaBindTv;
	/**
	 * True when the cached Weibo url is non-empty; set by initData and by a successful bind call,
	 * and it picks both the dialog text and whether confirming unbinds or starts authorization.
	 */
	private boolean bBind = false;

	// sina weibo data
	private SsoHandler 				mSsoHandler;
	private WeiboAuth 				mWeiboAuth;

	private static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://mport.sampleapp.example/weibo/enabled";
	/**
	 * Comma-joined permission list handed to WeiboAuth together with the key and redirect address.
	 */
	private static final String SCOPE =
			"email,"
					+ "direct_messages_read,"
					+ "direct_messages_write,"
					+ "friendships_groups_read,"
					+ "friendships_groups_write,"
					+ "statuses_to_me_read,"
					+ "follow_app_official_microblog,"
					+ "invitation_write";



	/**
	 * Returns a fragment with an empty argument bundle.
	 */
	public static CenterFragment newInstance(String tag) {
		CenterFragment fragment = new CenterFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity is not a MainActivity.
		activity = (MainActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_center_new, null);
		initView(view);
		return view;
	}

	/** "我的主页" text followed by an arrow image span */
	private void setSpannable(){
		// A placeholder "#" is appended and the image span covers just that last character, so the
		// arrow drawable is drawn in its place; for "我的主页  #" the length is 7 and the span covers
		// 6 to 7.
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();  
		stringBuilder.append("我的主页  ");  
		ImageSpan imageSpan = new ImageSpan(activity, R.drawable.enter01,ImageSpan.ALIGN_BASELINE);  
		stringBuilder.append("#");  
		stringBuilder.setSpan(imageSpan, stringBuilder.length() -1, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		myGoPage.setText(stringBuilder);
	}

	/** init the basic view of the center fragment */
	private void initView(View view) {

		( (TextView)view.findViewById(R.id.mytitle) ).setText("我的");

		mCoin 						= (TextView) view.findViewById(R.id.number);
		mCostLayout 				= (RelativeLayout) view.findViewById(R.id.costlayout);
		mydynamicrelate				= (RelativeLayout) view.findViewById(R.id.mydynamic);

		mEditInfoRl 				= (RelativeLayout) view.findViewById(R.id.editdata);
		mEditInfoRl.setOnClickListener(this);

		mSinaBindRl					= (RelativeLayout) view.findViewById(R.id.sina_bind_rl);
		mSinaBindRl.setOnClickListener(this);

		myExchange					= (RelativeLayout)view.findViewById(R.id.duihuanlayout);
		mSinaBindImg				= (ImageView)view.findViewById(R.id.sina_bind_img);
		mSinaBindTv					= (TextView)view.findViewById(R.id.sina_bind_tv);

		mStarLayout 				= (RelativeLayout) view.findViewById(R.id.starlayout);
		mOtherLayout				= (RelativeLayout) view.findViewById(R.id.otherlayout);

		// The update badge shows only when the advertised version is newer than the installed
		// version code and has not been marked read; for example advertised 12, installed 10,
		// unread gives VISIBLE. Opening the More row marks it read.
		int force_version = activity.urPreferences.getAppVersion();
		boolean is_version_read = activity.urPreferences.getIsVersionUpdateRead(force_version);
		if(force_version > Tools.getVersionCode(activity) && !is_version_read){
			view.findViewById(R.id.updatetag).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.updatetag).setVisibility(View.INVISIBLE);
		}

		initHeader(view);
		initFootView(view);


		mOtherLayout.setOnClickListener(this);
		mStarLayout.setOnClickListener(this);
		mCostLayout.setOnClickListener(this);
		mydynamicrelate.setOnClickListener(this);
		myExchange.setOnClickListener(this);
		// loadInfo only starts an asynchronous request, so initData fills the views right away
		// from cached data and runs again when the response arrives.
		loadInfo();
		initData();
	}

	private void initHeader(View view) {
		mHeaderImage				= (ImageView) view.findViewById(R.id.imgportrait);
		mNickname 					= (EmojiconTextView) view.findViewById(R.id.name);
		mAccount 					= (TextView) view.findViewById(R.id.accoutid);

		myGoPage					= (TextView)view.findViewById(R.id.mygoenter);
		gocenterlayout              = (RelativeLayout)view.findViewById(R.id.gocenterlayout);

		setSpannable();

		mHeaderImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Full-size viewing needs the server profile, so taps before loadInfo succeeds are
				// ignored.
				if(info != null)
					browserPicture(info.getUserface());
			}

		});

		gocenterlayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Builds the extras from the app-wide UserInformation rather than the field info,
				// with a fixed "刚刚" login time; a RESULT_OK from that screen refreshes the header
				// in onActivityResult.
				UserInformation information = GoddessPlanApplication.getApplication().getUserInformation();
				Intent it = new Intent();
				it.setClass(activity, DynamicPersonActivity.class);
				it.putExtra("otheruid", String.valueOf(information.getUid()));
				it.putExtra("persontag", true);
				it.putExtra("person_age", information.getAge());
				it.putExtra("personimg", information.getUserface());
				it.putExtra("login_time","刚刚");
				it.putExtra("person_name", information.getNickname());
				it.putExtra("occupation", information.getOccupation());
				it.putExtra("person_sex", information.getSex());
				it.putExtra("user_type", information.getUser_type());
				startActivityForResult(it, REQUEST_GO_DYNAMIC);
			}

		});
	}

	private void browserPicture(String url) {
		// Drops the "@!100x100" thumbnail suffix so the viewer loads the full image;
		// "a.jpg@!100x100" becomes "a.jpg", and other urls pass unchanged.
		String[] urls = new String[] { url.contains("@!100x100") ? url.replace("@!100x100", "") : url };
		Intent browsePhoto = new Intent();
		browsePhoto.setClass(activity, BrowserPictureActivity.class);
		browsePhoto.putExtra("extra_pos", 0);
		browsePhoto.putExtra("extra_urls", urls);
		browsePhoto.putExtra("extra_from", false);
		activity.startActivity(browsePhoto);
	}

	private void enterHall(String url){
		Intent it = new Intent();
		it.setClass(activity, HallActivity.class);

		// The url is run through activity.getRequestParams before being stored as the "url" extra.
		it.putExtra("url", activity.getRequestParams(url));
		// Started from the activity, so any result goes to the activity's onActivityResult rather
		// than this fragment's.
		activity.startActivityForResult(it, REQUEST_CODE_EDIT_INFO);
	}

	private void initFootView(View view) {
		mExitLoginLL = (LinearLayout) view.findViewById(R.id.exit_login_ll);

		mExitLoginLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitLogin();
			}
		});
	}

	private void exitLogin() {
		final KXDialog dialog	= new KXDialog(getActivity());
		dialog.setMessage(R.string.logout_account_tips, Gravity.CENTER);
		// The red negative button carries the confirm label and performs the logout; the black
		// positive button only closes the dialog.
		dialog.setNegativeButton("确定", Color.RED, 0.f, 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Util.exitCurrentLoginOrUpdateUserToken(activity, false);
			}
		});
		dialog.setPositiveButton("取消", Color.BLACK, 0.f, 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 请求我的信息
	 */
	public void loadInfo(){
		// Sends the user's own uid as other_uid. When no UserInformation is cached, no request is
		// made. Only ret 1 with non-null data replaces info; a network failure still redraws from
		// cached data, and any other ret changes nothing.
		HashMap<String, String> params = activity.getPublicParams();
		UserInformation information = GoddessPlanApplication.getApplication().getUserInformation();
		if(information != null){
			StringBuilder sb = new StringBuilder().append(information.getUid());
			params.put("other_uid", sb.toString());
			KXShowRestClient.post(getActivity(), Consts.API_USER_INFORMATION, new RequestParams(params), new JSONHttpResponseHandler(MyInformationResponse.class) {

				@Override

				public void onSuccess(HttpBaseResponse response) {
					if(response.getRet() == 1){
						MyInformationResponse userinfo = (MyInformationResponse)response;

						if(userinfo.getData() != null){
							info = userinfo.getData();
							initData();
						}
					}
				}

				@Override
				public void onFailure(String message) {
					initData();
				}

			});
		}
	}

	//------------------------个人信息----------------------
	private void initData(){
		// Copies the server fields (not the uid) into the shared UserInformation and stores it
		// before drawing, so other screens see the same values; it expects that shared object to
		// be present.
		UserInformation information = GoddessPlanApplication.getApplication().getUserInformation();
		if(info != null){
			information.setVersion(info.getVersion());
			information.setNickname(info.getNickname());
			information.setAge(info.getAge());
			information.setCoin(info.getCoin());
			information.setExchange_gift(info.getExchange_gift());
			information.setHobby(info.getHobby());
			information.setSex(info.getSex());
			information.setUser_type(info.getUser_type());
			information.setUserface(info.getUserface());
			information.setWeibo_url(info.getWeibo_url());
			information.setBirthday(info.getBirthday());
			information.setIdiograph(info.getIdiograph());
			information.setQr_code(info.getQr_code());
			DBHelper.getInstance().updateUserInformation(information);
		}
		ImageLoader.getInstance().displayImage(information.getUserface(),
				mHeaderImage, BitmapTools.getCyleImgOpt(BitmapTools.getDefalutHeaderImage(information.getSex()),160));

		mNickname.setText(information.getNickname());
		mAccount.setText("ID:" + information.getUid());
		// For example a coin value of 50 is shown as "余额：50金币".
		String coinText = "余额：" + information.getCoin() + "金币";
		mCoin.setText(coinText);
		if (information.getSex() == 2 && information.getUser_type() == 0) {
			mStarLayout.setVisibility(View.GONE);
		} else {
			mStarLayout.setVisibility(View.GONE);
		}

		if(information.getExchange_gift() == 1){
			myExchange.setVisibility(View.GONE);
		}else{
			myExchange.setVisibility(View.GONE);
		}


		// Both null and an empty string count as not bound.
		if(information.getWeibo_url()!=null && !"".equals(information.getWeibo_url())){
			mSinaBindImg.setImageResource(R.drawable.sina_bind_img);
			mSinaBindTv.setText("已绑定");
			bBind = true;
		}else{
			mSinaBindImg.setImageResource(R.drawable.sina_unbind_img);
			mSinaBindTv.setText("未绑定");
			bBind = false;
		}
	}

	/**
	 * For binding, weiboUid is the Weibo uid from the access token; for unbinding the caller
	 * passes the app's own uid. The server message is shown for every parsed response, and ret
	 * 1002 sends the user through Util.exitCurrentLoginOrUpdateUserToken.
	 */
	public void loadBindSinaWeiBo(final String weiboUid,final int bindKind){

		HashMap<String, String> params 	= activity.getPublicParams();
		params.put("wb_uid", weiboUid);
		params.put("op_type", String.valueOf(bindKind));
		KXShowRestClient.post(Consts.API_BIND_SINA_WEIBO, new RequestParams(params), new JSONHttpResponseHandler(BindSinaWeiBoResponse.class) {

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if(response.getRet() == 1){
					BindSinaWeiBoResponse bindInfo = (BindSinaWeiBoResponse)response;
					if(bindKind == SINA_BIND){
						mSinaBindImg.setImageResource(R.drawable.sina_bind_img);
						mSinaBindTv.setText("已绑定");
						bBind = true;
					}else{
						mSinaBindImg.setImageResource(R.drawable.sina_unbind_img);
						mSinaBindTv.setText("未绑定");
						bBind = false;
					}

					// When the response has no data, the stored Weibo url is cleared to "" so
					// initData later reads the account as unbound.
					if(bindInfo.getData()!=null){ //sina weibo url
						String sinaUrl = bindInfo.getData().getWb_url();
						// This local info shadows the field of the same name; only the app-wide
						// UserInformation is changed here, and the field keeps its older server
						// copy.
						UserInformation info 	= GoddessPlanApplication.getApplication().getUserInformation();
						info.setWeibo_url(sinaUrl);
						DBHelper.getInstance().updateUserInformation(info);
					}else{
						UserInformation info 	= GoddessPlanApplication.getApplication().getUserInformation();
						info.setWeibo_url("");
						DBHelper.getInstance().updateUserInformation(info);
					}

				}else if(response.getRet() == 1002){
					Util.exitCurrentLoginOrUpdateUserToken(getActivity(), false);
				}
				Util.ShowTips(activity, response.getMsg());
			}

			@Override
			public void onFailure(String message) {
				// A failure shows the generic network message and leaves bBind and the icon
				// unchanged.
				Util.ShowTips(activity, getString(R.string.failde_to_network));
			}
		});
	}

	@Override
	public void helpRefresh() {
		super.helpRefresh();
		// A refresh reloads the profile from the server, which redraws through initData when it
		// returns.
		loadInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.costlayout:
			goRecharge(null);
			break;
		case R.id.sina_bind_rl:
			// The current binding state picks the dialog text; the action itself is chosen again
			// inside showBindDialog.
			if(bBind){
				showBindDialog("你确定要解除绑定吗?", "确定");

			}else{
				showBindDialog("绑定成功以后,会出现在你的资料里", "开始绑定");

			}
			break;
		case R.id.starlayout: //跳转申请女神界面
			// Opens the apply page only after the profile has loaded and user_type is 0.
			if(info != null && info.getUser_type() == 0)
				enterHall(activity.getRequestParams(Consts.API_APPLY_GODDESS));
			break;
		case R.id.otherlayout:  //跳转更多界面
			int force_version = activity.urPreferences.getAppVersion();
			// Marks the advertised version as read so the badge stays hidden when initView checks
			// it again.
			activity.urPreferences.setIsVersionUpdateRead(force_version);
			v.findViewById(R.id.updatetag).setVisibility(View.INVISIBLE);

			Intent moreIntent = new Intent();
			moreIntent.setClass(activity, MoreActivity.class);
			activity.startActivity(moreIntent);
			break;
		case R.id.mydynamic:
			if (tempUri == null) {
				tempUri = Util.getOutputMediaFileUri(1);
			}
			// The menu dialog is built once and reused, but its item listener is attached again on
			// every tap.
			if (mDynamicDialog == null) {
				String str[] = { "拍照", "从相册选择" };
				mDynamicDialog = new ButtomMenuDialog(getActivity(), str);
			}
			mDynamicDialog.show();
			mDynamicDialog
			.setOnItemClikListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					mDynamicDialog.dismiss();
					switch (arg2) {
					// 拍照
					case 0:
						// The camera writes to the fixed file from getFile, and onActivityResult
						// reads the same path, so the two calls must agree; each capture
						// overwrites the previous dynamic.jpg.
						Uri imageUri = Uri.fromFile(getFile());//通过File获取Uri对象
						Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//action 为拍照的
						intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
						intentTakePhoto.putExtra("orientation", 0);
						startActivityForResult(intentTakePhoto, REQUEST_CODE_RELEASE_TAKE_PHOTO);
						break;

					// 从相册选择
					case 1:
						Intent intent = new Intent();
						intent.setClass(activity, PhotoListActivity.class);
						// The album route is launched from the activity and tagged as coming from
						// the personal center; this fragment gets no result from it.
						intent.putExtra(MultiImgPicker.FROM_STR, MultiImgPicker.FROM_PERSON_CENTER);
						activity.startActivity(intent);
						break;
					}
				}
			});
			break;
		case R.id.editdata: //编辑资料
			Intent editIt = new Intent(activity, ModifyInfoActivity.class);
			int uid = GoddessPlanApplication.getApplication().getUserInformation().getUid();
			// The uid is passed as a decimal string.
			editIt.putExtra("uid", new StringBuilder().append(uid).toString());
			startActivityForResult(editIt, REQUEST_CODE_EDIT_INFO);
			break;
		case R.id.duihuanlayout:
			// Opens the gift page only when the loaded profile has exchange_gift equal to 1.
			if(info != null && info.getExchange_gift() == 1){
				enterHall(activity.getRequestParams(Consts.EVENT_GIFT));
			}
			break;

		default:
			break;
		}
	}
	private ButtomMenuDialog mDynamicDialog = null;
	/**
	 * Returns dynamic.jpg in the external storage root, creating that directory first if it does
	 * not exist.
	 */
	private File getFile() {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		if (!file.exists()) {// 如果不存在,就创建个目录
			file.mkdir();
		}
		return new File(file, "/dynamic.jpg");
	}
	/** 绑定微博 */
	private void showBindDialog(String bindMsg,String btnStr){
		final KXDialog bindDialog= new KXDialog(activity);
		bindDialog.setMessage(bindMsg);
		bindDialog.setCanceledOnTouchOutside(true);
		bindDialog.setPositiveButton("取消", Color.BLACK, 0.f, 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindDialog.dismiss();
			}
		});
		bindDialog.setNegativeButton(btnStr, Color.RED, 0.f, 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindDialog.dismiss();
				// Unbinding goes straight to the server with the own uid. Binding builds WeiboAuth
				// once and a fresh SsoHandler each time, and the authorization result comes back
				// through onActivityResult to AuthListener.
				if(bBind){
					loadBindSinaWeiBo(String.valueOf(GoddessPlanApplication.getApplication().getUserInformation().getUid()), SINA_UNBIND);
				}else{
					if(mWeiboAuth == null){
						mWeiboAuth = new WeiboAuth(activity, APP_KEY, REDIRECT_URL, SCOPE);
						mSsoHandler  = new SsoHandler(activity, mWeiboAuth);
						mSsoHandler .authorize(new AuthListener());
					}else{
						mSsoHandler  = new SsoHandler(activity, mWeiboAuth);
						mSsoHandler.authorize(new AuthListener());
					}
				}
			}
		});
		bindDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarded before the resultCode check so the SSO flow can finish even on a cancelled
		// result.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Any exception in the refresh or photo handling is printed and dropped, leaving the
		// screen as it was.
		try {
			if(resultCode == Activity.RESULT_OK){
				// Redraws the portrait and nickname from the shared UserInformation that the edit
				// or profile screen may have changed, using head_default as the fallback image.
				if(requestCode == REQUEST_CODE_EDIT_INFO || requestCode == REQUEST_GO_DYNAMIC){
					UserInformation  mSelfInfo = GoddessPlanApplication.getApplication().getUserInformation();
					ImageLoader.getInstance().displayImage(mSelfInfo.getUserface(),
							mHeaderImage, BitmapTools.getCyleImgOpt(R.drawable.head_default,160));
					mNickname.setText(mSelfInfo.getNickname());
				}else if(requestCode == REQUEST_CODE_RELEASE_TAKE_PHOTO){
					// The captured file is compressed with Util.zipImage and sent to the post
					// screen as a one-item "selectPhotos" list.
					Intent it = new Intent(activity, ReleaseActivity.class);
					Uri takephotoImageUri = Uri.fromFile(getFile());
					ArrayList<String> mPhotoArrStr = new ArrayList<String>();
					mPhotoArrStr.add(Util.zipImage(activity, takephotoImageUri));
					it.putStringArrayListExtra("selectPhotos", mPhotoArrStr);
					activity.startActivity(it);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Receives the SSO outcome: cancel does nothing, an error shows a failure tip, and a completed
	 * login starts the server bind.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Bundle value) {
			// Only a valid session triggers the bind request with the Weibo uid; an invalid token
			// is ignored without a message.
			Oauth2AccessToken mAccessToken= Oauth2AccessToken.parseAccessToken(value);
			if (mAccessToken.isSessionValid()) {
				String openid = mAccessToken.getUid();
				loadBindSinaWeiBo(openid,SINA_BIND);
			}

		}

		@Override
		public void onWeiboException(WeiboException e) {
			Util.ShowTips(activity, "未能成功绑定");
		}
	}
}
