/*
 * Builds the settings screen: it wires rows that open other settings pages, shows the app version
 * and an update badge, and measures and clears cache folders. It also shares the app through QQ,
 * the WX API, SMS or email. onCreate builds the views, registers the share SDKs and starts an
 * async request whose result fills mShareData, which every share action reads. onStart measures
 * the cache on a background thread and passes the text to the handler h, which sets the size label
 * on the main thread. The clear dialog reads that label to decide whether to delete anything.
 */
package me.quanerex.goddess.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.ShareResponse;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.UserPreferences;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.KXDialog;
import me.quanerex.goddess.view.dialog.RecordDialog;

/**
 * @describe 系统设置
 */
public class MoreActivity extends BaseActivity implements OnClickListener{

	/**
	 * App IDs passed to QQAuth.createInstance and to WXAPIFactory.createWXAPI and registerApp in
	 * initShare.
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID"; 
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	private RelativeLayout relAbout, relHelp, relUpdate, relRecomed,
			mClearCache;
	private ImageView imgBack, mShareToQQImg, mShareToWerXinImg,
			mShareToShortMsgImg, mShareToMailImg;
	private TextView mCacheSizeTv;
	private Button mShareCancelBtn;
	private RelativeLayout mAlterLayout;
	private RelativeLayout mNotifLayout;
	private RelativeLayout mShareRl;
	/**
	 * Stays null until loadShareinfo gets a response with ret 1; until then the QQ, WX, SMS and
	 * email buttons do nothing.
	 */
	private ShareResponse.Share mShareData;
	RecordDialog recordDialog;

	private QQShare mQQShare = null;
	public QQAuth mQQAuth = null;
	private IWXAPI api;
	private KXDialog kxDialog;
	/**
	 * Paths filled in initView during onCreate, so the list is ready before onStart's measuring
	 * thread reads it; the clear dialog empties the same paths.
	 */
	private ArrayList<String> cache_dirs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initView();
		// The request is asynchronous, so share taps right after the screen opens can still find
		// mShareData null.
		loadShareinfo();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Measure the cache directories off the UI thread and post the size in MB
		new Thread(){

			@Override
			public void run() {
				super.run();
				float cache_size = 0;
				File cache_dir = null;
				// Paths that do not exist or are not directories are skipped, and an exception
				// from getDirSize is swallowed, so that folder adds nothing to the total.
				for (int i = 0; i < cache_dirs.size(); i++) {
					cache_dir = new File(cache_dirs.get(i));
					if(cache_dir != null && cache_dir.exists() && cache_dir.isDirectory()){
						try {
							cache_size +=  Util.getDirSize(cache_dir);
						} catch (Exception e) {
						}
					}
				}

				// Divides by 1000 twice, so a total of 2,500,000 becomes 2.5 and is shown as
				// "2.5M".
				cache_size = cache_size / 1000 / 1000;
				// Any total under 0.1, including zero, is shown as "0.1M"; the clear dialog treats
				// that text as nothing to delete.
				if(cache_size < 0.1){
					cache_size = 0.1f;
				}

				DecimalFormat df = new DecimalFormat("0.0");
				// The text goes through h instead of being set here, because views may only be
				// changed on the main thread.
				Message msg = h.obtainMessage();
				msg.what = HANDLE_CACHE_SIZE;
				msg.obj = df.format(cache_size) + "M";
				h.sendMessage(msg);
			}
			
		}.start();
		
		
	}

	private void initShare() {
		// The QQ objects are created only once, while the WX API object is created and registered
		// again on each call.
		if (mQQShare == null) {
			mQQAuth = QQAuth.createInstance(QQ_APP_ID,
					this.getApplication());
			mQQShare = new QQShare(this.getApplication(), mQQAuth.getQQToken());
		}

		api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
		api.registerApp(WEIXIN_APP_ID);

		mShareRl = (RelativeLayout) findViewById(R.id.share_layout);
		mShareToQQImg = (ImageView) findViewById(R.id.share_qq_img);
		mShareToQQImg.setOnClickListener(this);
		mShareToWerXinImg = (ImageView) findViewById(R.id.share_weixin_img);
		mShareToWerXinImg.setOnClickListener(this);
		mShareToShortMsgImg = (ImageView) findViewById(R.id.share_shortmsg_img);
		mShareToShortMsgImg.setOnClickListener(this);
		mShareToMailImg = (ImageView) findViewById(R.id.share_email_img);
		mShareToMailImg.setOnClickListener(this);
		mShareCancelBtn = (Button) findViewById(R.id.share_botton_btn);
		mShareCancelBtn.setOnClickListener(this);
	}
	
	private void initView() {
		TextView tv_text = (TextView) findViewById(R.id.chat_title_room);
		tv_text.setText("设置");

		mNotifLayout = (RelativeLayout) findViewById(R.id.notificationlayout);

		mAlterLayout = (RelativeLayout) findViewById(R.id.alterpasswordlayout);
		// The change-password row is shown only when the stored login type is "mobile"; any other
		// value, or none, hides it.
		String login_type = UserPreferences.getInstance().getStringKeyValue(
				"login_type");
		if ("mobile".equals(login_type)) {
			mAlterLayout.setVisibility(View.VISIBLE);
		} else {
			mAlterLayout.setVisibility(View.GONE);
		}

		imgBack = (ImageView) findViewById(R.id.chat_title_back_img);
		View mSetImg = findViewById(R.id.chat_title_set_img);
		mSetImg.setVisibility(View.GONE);
		relAbout = (RelativeLayout) findViewById(R.id.about);
		relHelp = (RelativeLayout) findViewById(R.id.help);
		relUpdate = (RelativeLayout) findViewById(R.id.updateversion);
		relRecomed = (RelativeLayout) findViewById(R.id.recommend);
		TextView txtAppVersionName = (TextView) findViewById(R.id.versionname);
		mClearCache = (RelativeLayout) findViewById(R.id.clearcache);
		mCacheSizeTv = (TextView) findViewById(R.id.tvcachesize);
		// Collects the internal cache, the external cache when getExternalCacheDir returns
		// non-null, and two subfolders of the files dir; whether each exists is checked only when
		// it is measured or cleared.
		cache_dirs = new ArrayList<String>();
		if(getCacheDir() != null){
			cache_dirs.add(getCacheDir().getAbsolutePath());
		}
		if(getExternalCacheDir() != null){
			cache_dirs.add(getExternalCacheDir().getAbsolutePath());
		}
		if(getFilesDir() != null){
			cache_dirs.add(getFilesDir().getAbsolutePath() + File.separator + "statisticslog");			
			cache_dirs.add(getFilesDir().getAbsolutePath() + File.separator + "debuglog");						
		}

		int force_version = urPreferences.getAppVersion();
		boolean is_read = urPreferences.getIsVersionUpdateReadInMoreActivity(force_version);
		// The badge appears only when the stored version is higher than the installed version code
		// and has not been marked read for that version; the updateversion click marks it read.
		if (force_version > Tools.getVersionCode(this) && !is_read) {
			findViewById(R.id.updatetag).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.updatetag).setVisibility(View.INVISIBLE);
		}

		txtAppVersionName.setText("当前版本号是" + Tools.getVersionName(getApplicationContext()));
		relRecomed.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		relAbout.setOnClickListener(this);
		relHelp.setOnClickListener(this);
		relUpdate.setOnClickListener(this);
		mAlterLayout.setOnClickListener(this);
		mNotifLayout.setOnClickListener(this);
		mClearCache.setOnClickListener(this);

		initShare();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_weixin_img:
			// isInstallWeiXin shows its own tip when it returns false, so no message is needed
			// here.
			if (isInstallWeiXin()) {
				if (mShareData != null) {
					shareToWeiXin(mShareData);
				}
			}
			break;
		case R.id.share_qq_img:
			if (mShareData != null) {
				shareToQQ(mShareData);
			}
			break;
		case R.id.share_shortmsg_img:
			if (mShareData != null) {
				// Uses entry 1 of the dx list as the SMS body, and leaves the body out when that
				// entry is empty.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				if (!"".equals(mShareData.getDx().get(1).toString())) {
					mIntent.putExtra("sms_body", mShareData.getDx().get(1).toString());
				}
				startActivity(mIntent);
			}
			break;
		case R.id.share_email_img:
			if (mShareData != null) {
				// Entry 0 of the email list becomes the subject and entry 1 the body; each is left
				// out when empty, and a toast is shown if no app handles the mailto intent.
				Uri uri_email = Uri.parse("mailto: share@mail.example");
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri_email);
				if (!"".equals(mShareData.getEmail().get(0).toString())) {
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, mShareData.getEmail().get(0).toString());
				}
				if (!"".equals(mShareData.getEmail().get(1).toString())) {
					emailIntent.putExtra(Intent.EXTRA_TEXT, mShareData.getEmail().get(1).toString());
				}
				try {
					startActivity(emailIntent);
				} catch (ActivityNotFoundException e1) {
					Toast.makeText(getApplication(), "你还未设置邮件账户", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.share_botton_btn:
			// The cancel button only hides the share panel; the recommend row shows it again.
			mShareRl.setVisibility(View.INVISIBLE);
			break;
		case R.id.notificationlayout:
			Intent intent3 = new Intent();
			intent3.setClass(this, NotificationActivity.class);
			startActivity(intent3);
			break;
		case R.id.alterpasswordlayout:
			Intent intent4 = new Intent();
			intent4.setClass(this, AlterPasswordActivity.class);
			startActivity(intent4);
			break;
		case R.id.chat_title_back_img:
			finish();
			break;
		case R.id.recommend:
			mShareRl.setVisibility(View.VISIBLE);
			break;
		case R.id.help:
			Intent intent1 = new Intent();
			intent1.setClass(this, LoadActivity.class);
			intent1.putExtra("title", "帮助");
			// The help page is opened with the string built by getRequestParams for
			// Consts.SET_HELP as its "url" extra.
			intent1.putExtra("url", getRequestParams(Consts.SET_HELP));
			startActivity(intent1);
			break;
		case R.id.about:
			Intent intent2 = new Intent();
			intent2.setClass(this, AboutActivity.class);
			startActivity(intent2);
			break;
		case R.id.clearcache:
			// The dialog is built once and reused; it cannot be cancelled by back or an outside
			// touch, so only its two buttons close it.
			if(kxDialog == null){
				kxDialog = new KXDialog(this);
				kxDialog.setCanceledOnTouchOutside(false);
				kxDialog.setCancelable(false);
				kxDialog.setTitles("清理缓存");
				kxDialog.setMessage("根据缓存文件的大小，清理会需要一些时间，请耐心等待");
				kxDialog.setNegativeButton("取消", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						kxDialog.dismiss();
					}
				});
				kxDialog.setPositiveButton("清除", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						kxDialog.dismiss();
						// Deletion is skipped when the label reads "0.0M" (already cleared) or
						// "0.1M" (measured at or under the floor); in every case the label is then
						// set to "0.0M".
						if(!mCacheSizeTv.getText().equals("0.0M") && !mCacheSizeTv.getText().equals("0.1M")){							
							File cache_dir = null;
							for (int i = 0; i < cache_dirs.size(); i++) {
								cache_dir = new File(cache_dirs.get(i));
								if(cache_dir != null && cache_dir.exists() && cache_dir.isDirectory()){	
									Util.emptyDir(cache_dir);
								}
							}
						}
						mCacheSizeTv.setText("0.0M");
						Toast.makeText(MoreActivity.this, "清理完成!", Toast.LENGTH_SHORT).show();
					}
				});
			}
			kxDialog.show();
			break;
		case R.id.updateversion:
			// Records the current stored version as read, so the badge stays hidden here and on
			// the next initView, and then runs checkUp with the system version and true.
			findViewById(R.id.updatetag).setVisibility(View.INVISIBLE);
			int force_version = urPreferences.getAppVersion();
			urPreferences.setIsVersionUpdateReadInMoreActivity(force_version);
			checkUp(urPreferences.getSysVersion() + "", true);
		default:
			break;
		}
	}

	/**
	 * Returns true only when the WX app is installed and supports the API; otherwise it shows the
	 * matching tip and returns false.
	 */
	private boolean isInstallWeiXin() {
		boolean flag = false;
		if (!api.isWXAppInstalled()) {
			Util.ShowTips(this, getString(R.string.noweixin));
		} else if (!api.isWXAppSupportAPI()) {
			Util.ShowTips(this, getString(R.string.suportweixin));
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * QQ sharing reuses the wx list: entries 0 to 3 become title, summary, target URL and image
	 * URL, and empty entries are left out of the bundle.
	 */
	private void shareToQQ(ShareResponse.Share mShareData) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("appName", "女神计划");
		if (!"".equals(mShareData.getWx().get(0).toString())) {
			params.putString("title", mShareData.getWx().get(0).toString());
		}
		if (!"".equals(mShareData.getWx().get(1).toString())) {
			params.putString("summary", mShareData.getWx().get(1).toString());
		}
		if (!"".equals(mShareData.getWx().get(2).toString())) {
			params.putString("targetUrl", mShareData.getWx().get(2).toString());
		}
		if (!"".equals(mShareData.getWx().get(3).toString())) {
			params.putString("imageUrl", mShareData.getWx().get(3).toString());
		}
		mQQShare.shareToQQ(this, params, new BaseUiListener());
	}

	/**
	 * Receives the QQ share result; every callback ignores what it receives.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {

			String mResultString = response.toString();
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * The image at wx entry 3 is loaded first, and ImageLoading sends the WX message once it has a
	 * bitmap to use as the thumbnail.
	 */
	private void shareToWeiXin(ShareResponse.Share mShareData) {
		String uri = mShareData.getWx().get(3).toString();
		ImageLoader.getInstance().loadImage(uri, Util.getDisplayImageOptions(R.drawable.ic_launcher), new ImageLoading(mShareData));
	}

	private void loadShareinfo(){
		HashMap<String, String> url_maps = getPublicParams();
		// On ret 1 the share data is stored; on 1002 Util.exitCurrentLoginOrUpdateUserToken is
		// called; any other ret is ignored.
		KXShowRestClient.post(Consts.API_SHARE_INFO, new RequestParams(url_maps),
		 new JSONHttpResponseHandler(ShareResponse.class){

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if(response.getRet() == 1){
					ShareResponse share_resp = (ShareResponse)response;
					if(share_resp != null){
						MoreActivity.this.mShareData = share_resp.getData();
					}
				}
				else if(response.getRet() == 1002){
					Util.exitCurrentLoginOrUpdateUserToken(MoreActivity.this, false);
				}
			}
			
			@Override
			public void onFailure(String message) {
				Util.ShowTips(MoreActivity.this.getApplicationContext(), "修改失败");
			}
		});
	}
	
	/**
	 * Each end state (complete, failed or cancelled) calls shareTo; on failure or cancel the
	 * launcher icon resource is decoded and used as the thumbnail instead.
	 */
	class ImageLoading implements ImageLoadingListener {

		ShareResponse.Share mShare;

		public ImageLoading(ShareResponse.Share mShare) {
			this.mShare = mShare;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// The progress shown here is dismissed at the start of shareTo, which runs on every
			// end state.
			showProgress(); 
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			InputStream inputStream = MoreActivity.this.getResources().openRawResource(R.drawable.ic_launcher);
			BitmapDrawable drawable = new BitmapDrawable(inputStream);
			Bitmap bmp = drawable.getBitmap();
			shareTo(bmp);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			shareTo(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			InputStream inputStream = MoreActivity.this.getResources().openRawResource(R.drawable.ic_launcher);
			BitmapDrawable drawable = new BitmapDrawable(inputStream);
			Bitmap bmp = drawable.getBitmap();
			shareTo(bmp);
		}

		public void shareTo(Bitmap bmp) {
			MoreActivity.this.dismissProgress();
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mShareData.getWx().get(2).toString();
			WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
			mediaMessage.title = mShareData.getWx().get(0).toString();
			mediaMessage.description = mShareData.getWx().get(1).toString();
			mediaMessage.thumbData = Util.getBitmapBytes(bmp, false);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds is used as the request's transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = mediaMessage;
			// WXSceneSession sends the webpage to a chat session.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below are called on every resume and pause of
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	private final int HANDLE_CACHE_SIZE = 10001;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can safely set mCacheSizeTv.
	 */
	private Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case HANDLE_CACHE_SIZE:
					mCacheSizeTv.setText(msg.obj.toString());
					break;
				default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
