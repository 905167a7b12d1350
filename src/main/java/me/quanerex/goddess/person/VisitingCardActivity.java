/*
 * Shows a user's card (nickname, ID, avatar and QR code) from intent extras, and lets the user
 * save the rendered card to the photo gallery. onCreate reads the extras, then initView binds the
 * views and initData fills them, loading both images through ImageLoader. Tapping the save area
 * snapshots the cacheview layout from its drawing cache and inserts it into the media store.
 * onResume and onPause report the page to the MobclickAgent analytics.
 */
package me.quanerex.goddess.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Util;

/** 个人名片 */
public class VisitingCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Callers must put their extras under these keys. ID is read as an int, and the other three as
	 * strings.
	 */
	public static final String ERWEIMA = "erweima";
	public static final String NICKNAME = "nickname";
	public static final String ID = "ID";
	public static final String USERFACE = "userface";
	private ImageView mBackIv;
	private EmojiconTextView mEtitleTv;
	private EmojiconTextView mNameTv;
	private TextView mIdTv;
	private ImageView mErweimaIv;
	private RelativeLayout mSaveIv;
	private ImageView mHeaderIv;
	private String nickname;
	private String qr_code;
	private int id;
	private String userface;
	private LinearLayout cacheview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitingcard);
		nickname = getIntent().getStringExtra(NICKNAME);
		// A missing ID extra falls back to 0 and shows as "ID:0".
		id = getIntent().getIntExtra(ID, 0);
		userface = getIntent().getStringExtra(USERFACE);
		qr_code = getIntent().getStringExtra(ERWEIMA);
		initView();
		initData();
	}

	private void initView() {
		mBackIv = (ImageView) findViewById(R.id.chat_title_back_img);
		mEtitleTv = (EmojiconTextView) findViewById(R.id.chat_title_room);
		findViewById(R.id.chat_title_set_img).setVisibility(View.INVISIBLE);
		mHeaderIv = (ImageView) findViewById(R.id.headerimg);
		mNameTv = (EmojiconTextView) findViewById(R.id.nickname);
		mIdTv = (TextView) findViewById(R.id.userid);
		mErweimaIv = (ImageView) findViewById(R.id.erweima);
		mSaveIv = (RelativeLayout) findViewById(R.id.saveimg);
		cacheview = (LinearLayout) findViewById(R.id.cacheview);
	}

	private void initData() {
		mEtitleTv.setText("个人名片");
		mNameTv.setText(nickname);
		mIdTv.setText("ID:" + String.valueOf(id));
		// A round background drawable is set behind the avatar, and the downloaded face is
		// displayed over it using circular-image options.
		mHeaderIv.setBackgroundDrawable(BitmapTools.getCycleImg(this, R.drawable.erweima_bg));
		ImageLoader.getInstance().displayImage(userface, mHeaderIv, BitmapTools.getCyleImgOpt(R.drawable.empty, 160));
		// The QR image URL comes straight from the ERWEIMA extra and is shown with rounded-corner
		// options.
		ImageLoader.getInstance().displayImage(qr_code, mErweimaIv, BitmapTools.getRoundImgOpt(R.drawable.erweima_default, 15));
		mBackIv.setOnClickListener(this);
		mSaveIv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs on every resume and pause, so the
		// analytics can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_title_back_img:
			finish();
			break;
		case R.id.saveimg:
			try {
				// Turning on the drawing cache and building it captures cacheview as it is
				// currently drawn, so the saved image is exactly the visible card.
				cacheview.setDrawingCacheEnabled(true);
				cacheview.buildDrawingCache();
				Bitmap bitmap = cacheview.getDrawingCache();
				// When Util.isSDState is false, nothing is written and the user is asked to insert
				// an SD card.
				if (Util.isSDState()) {
					// insertImage returns the new entry's URI string, or null when the insert
					// fails. The title and description are left null.
					String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
					// 最后通知图库更新
					try {
						// Newer Android versions throw SecurityException when an app sends
						// ACTION_MEDIA_MOUNTED. The inner catch keeps that from turning a
						// successful insert into a failure message.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					// Success is judged only by the media store result, not by the broadcast.
					if (url == null || "".equals(url)) {
						Util.ShowTips(this, "保存失败");
					}else{
						Util.ShowTips(this, "已保存到手机相册!");
						
					}
				} else {
					Util.ShowTips(getApplicationContext(), "请插入sd卡");
				}
			} catch (Exception e) {
				// Any other exception while capturing or inserting is reported to the user as a
				// failed save.
				e.printStackTrace();
				Util.ShowTips(this, "保存失败");
			}
			break;
		}
	}

	/**
	 * Writes the bitmap to quanerex/<id>.jpg on external storage; if that file already exists it is
	 * kept and success is still shown, so a later card for the same id never replaces the saved
	 * one.
	 */
	private void saveImage(Bitmap bitmap) {
		if (Util.isSDState()) {
			try {
				String basepath = Environment.getExternalStorageDirectory().toString() + "/quanerex";

				File path = new File(basepath);
				String name = String.valueOf(id);
				String imagepath = basepath + File.separator + name + ".jpg";
				File file = new File(imagepath);

				if (!path.exists()) {
					path.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);// 压缩图片的代码
					if (fos != null) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.flush();
						fos.close();
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
						Util.ShowTips(this, "保存成功");
					} else {
						Util.ShowTips(this, "保存失败");
					}
				} else { // 如果该文件名存在则提示已经收藏过该图片
					Util.ShowTips(this, "保存成功");
				}
			} catch (IOException e) {
				Util.ShowTips(this, "保存失败");
				e.printStackTrace();
			}
		} else {
			Util.ShowTips(getApplicationContext(), "请插入sd卡");
		}
	}
}
