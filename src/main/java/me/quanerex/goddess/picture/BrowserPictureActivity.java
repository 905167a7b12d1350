/*
 * Shows a full-screen, swipeable list of image URLs passed in the starting intent, with one
 * ImageDetailFragment per page supplied by an inner state pager adapter. The field pos tracks the
 * visible page and is shared by the page counters, the save button and the album menu actions. A
 * top bar with a menu is shown only when the intent carries a non-empty "otheruid". For the
 * viewer's own album the menu offers pin, unpin and delete; for any other album it offers report.
 * Pin, unpin and delete each post to the server, and on success they set a result intent holding
 * an EXTRA_TYPE code and then finish.
 */
package me.quanerex.goddess.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.AddPhotoResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.person.JuBaoActivity;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.ButtomMenuDialog;
import me.quanerex.goddess.view.dialog.KXDialog;

public class BrowserPictureActivity extends BaseActivity implements View.OnClickListener{

	public static final String EXTRA_URLS = "extra_urls";
	public static final String EXTRA_IMGIDS = "extra_imagids";
	public static final String EXTRA_NAME = "extra_name";
	public static final String EXTRA_POS = "extra_pos";
	public static final String EXTRA_FROM = "extra_from";
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_ORDER = "extra_order";
	public static final String EXTRA_DATA = "extra_data";
	private ViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private String[] mUrls;
	/**
	 * Read only when otheruid is set and indexed by pos, so it must have an entry for every URL.
	 */
	private int[] imgIds;
	/**
	 * A positive value at a page's index marks that photo as pinned, which switches the menu to
	 * the unpin option.
	 */
	private int[] orders;
	private ImageView mSaveImageView;
	/**
	 * The page the adapter last made primary, used to detect a page change so the previous image's
	 * zoom can be reset.
	 */
	private int mCurrentPos = 0;
	private TextView mTitleMidTv;
	/**
	 * When true, the page counter and the bottom bar with the save button are hidden.
	 */
	private boolean from = false;
	/**
	 * Index of the visible page, first taken from EXTRA_POS and then updated on every page
	 * selection.
	 */
	private int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_detail_pager);

		// This array is required, because its length is read below without a null check.
		mUrls = getIntent().getStringArrayExtra(EXTRA_URLS);
		pos=getIntent().getIntExtra(EXTRA_POS, 0);
		from = getIntent().getBooleanExtra(EXTRA_FROM, false);
		otheruid=getIntent().getStringExtra("otheruid");
		// Must run before chattop and chattitle are used, which includes the setTitle call further
		// down, even when the top bar stays hidden.
		inittopview();
		// The top bar with the menu is only shown when browsing a user's album
		if (otheruid!=null&&!"".equals(otheruid)) {
			chattop.setVisibility(View.VISIBLE);
			imgIds = getIntent().getIntArrayExtra(EXTRA_IMGIDS);
			orders = getIntent().getIntArrayExtra(EXTRA_ORDER);
			backimg.setOnClickListener(this);
			rightimg.setOnClickListener(this);
			// For example, pos 0 with five URLs shows "1/5".
			chattitle.setText(new StringBuilder().append(pos+1).append("/")
					.append(mUrls.length).toString());
		}else {
			chattop.setVisibility(View.GONE);
		}
		mSaveImageView = (ImageView) findViewById(R.id.save_icon_imageview);
		mTitleMidTv = (TextView) findViewById(R.id.page_textview);
		mSaveImageView.setOnClickListener(this);

		if (!from) {
			mTitleMidTv.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_menu_layout).setVisibility(View.VISIBLE);
			setTitle();
		} else {
			mTitleMidTv.setVisibility(View.GONE);
			findViewById(R.id.bottom_menu_layout).setVisibility(View.GONE);
		}
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				mUrls.length);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		int pageMargin = (int) getResources().getDimension(
				R.dimen.image_detail_pager_margin);
		mPager.setPageMargin(pageMargin);
		// A starting position past the end of the list opens the first page instead.
		if (pos<mUrls.length) {
			mPager.setCurrentItem(pos);
		}else{
			mPager.setCurrentItem(0);
		}
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

				// For example, swiping to index 2 of five pages makes pos 2 and both counters read
				// "3/5".
				pos = arg0;
				setTitle();
			}
		});
		mPager.setOnClickListener(this);
	}
private KXDialog dialog;
private ButtomMenuDialog menuDialog;
private String otheruid;
private RelativeLayout chattop;
/**
 * Must be called after setContentView so the title bar views can be found.
 */
public void inittopview() {
	chattitle =(TextView)findViewById(R.id.chat_title_room);
	chattop= (RelativeLayout)findViewById(R.id.chat_title);
	chattop.setBackgroundResource(R.drawable.translucent_background);
	backimg=(ImageView)findViewById(R.id.chat_title_back_img);
	rightimg=(ImageView)findViewById(R.id.chat_title_set_img);
	rightimg.setImageResource(R.drawable.detail_selector);
}
	private TextView chattitle;
	private ImageView rightimg,backimg;
	/**
	 * The page count is fixed when the adapter is built, so the URL array must not change size
	 * while the adapter is in use.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page fragment gets its index and its URL, and it loads the image itself.
			return ImageDetailFragment.newInstance(position, mUrls[position]);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			// The cast requires the pager in the layout to be a GalleryViewPager, whose touch
			// handling reads mCurrentView.
			GalleryViewPager galleryContainer = (GalleryViewPager) container;
			// Reset the zoom of the previous page when the page changes
			if (mCurrentPos != position) {
				if (galleryContainer.mCurrentView != null) {

					galleryContainer.mCurrentView.resetScale();
				}
				mCurrentPos = position;
			}

			// Pointing mCurrentView at the new page's image lets the pager decide whether a drag
			// should zoom and pan the image or change the page.
			if (object != null) {
				galleryContainer.mCurrentView = ((ImageDetailFragment) object)
						.getTouchImageView();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Stops any pending load and clears the fragment's image view before the state adapter
			// removes the fragment.
			ImageDetailFragment fragment = (ImageDetailFragment) object;
			fragment.cancelWork();
			super.destroyItem(container, position, object);
		}
	}

	private void setTitle() {
		if (mUrls != null) {
			mTitleMidTv.setText(new StringBuilder().append(pos+1).append("/")
					.append(mUrls.length).toString());
			chattitle.setText(new StringBuilder().append(pos+1).append("/")
					.append(mUrls.length).toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.chat_title_back_img:
			finish();
			break;
		case R.id.chat_title_set_img:
			showMenuItem();
		break;
		case R.id.save_icon_imageview:
			// Saves the image of the page currently on screen.
			saveImageToPhotoAlbum(mUrls[pos]);
			break;

		default:
			break;
		}
	}
	private void showMenuItem() {
		String [] str=null;
		UserInformation information=GoddessPlanApplication.getApplication().getUserInformation();
		// Own album: pin/unpin and delete; someone else's album: report
		if (otheruid.equals(String.valueOf(information.getUid()))) {
			if(orders[pos]>0){
				str = new String[] { "取消置顶", "删除" };
			}else{
				str = new String[] { "置顶", "删除" };
			}
			menuDialog = new ButtomMenuDialog(this, str);
			menuDialog.show();
			menuDialog.setOnItemClikListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the index into str, so 0 is pin or unpin and 1 is delete.
					if (arg2 == 0) {
						if(orders[pos]>0){
							cancelPhoto();
						}else{
							topPhoto();
						}
						
					} else if (arg2 == 1) {
						deletedialog();
					}
				}
			});
		}else{
			str = new String[] { "举报" };
			menuDialog = new ButtomMenuDialog(this, str);
			menuDialog.show();
			menuDialog.setOnItemClikListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					menuDialog.dismiss();
						// An exception while parsing otheruid as a long or while indexing imgIds
						// is caught and ignored, and the menu has already been dismissed.
						try {
							setReport2(JuBaoActivity.ReportObjectType.Picture,Long.valueOf(otheruid),imgIds[pos]);
						} catch (Exception e) {
						}
				}
			});
		}
	
	}

	/**
	 * Asks for confirmation, and deleteImage runs only on the positive button.
	 */
	private void deletedialog() {
		dialog = new KXDialog(this);
		dialog.setMessage("是否删除照片");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteImage();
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
	 * On ret 1, returns the deleted page's position with type 3 so the caller can drop that entry.
	 * On any other ret, the server's message is shown as a tip. A network failure is ignored.
	 */
	private void deleteImage() {
		HashMap<String, String> params = getPublicParams();
		params.put("photo_id", String.valueOf(imgIds[pos]));
		KXShowRestClient.post(this, Consts.API_DELETE_PHOTO,
				new RequestParams(params), new JSONHttpResponseHandler(
						HttpBaseResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getRet() == 1) {
							Intent data=new Intent();
							data.putExtra(EXTRA_POS, pos);
							data.putExtra(EXTRA_TYPE, 3);
							BrowserPictureActivity.this.setResult(RESULT_OK,data);
							finish();
						} else {
							Util.ShowTips(getApplicationContext(),
									response.getMsg());
						}
					}

					@Override
					public void onFailure(String error) {

					}
				});
	}

	/**
	 * Unpins the current photo and finishes only when ret is 1 and data is present, returning that
	 * data with type 2. Otherwise the viewer stays open and nothing is shown.
	 */
	private void cancelPhoto() {
		HashMap<String, String> params = getPublicParams();
		params.put("photo_id", String.valueOf(imgIds[pos]));
		KXShowRestClient.post(this, Consts.API_CANCEL_PHOTO,
				new RequestParams(params), new JSONHttpResponseHandler(
						AddPhotoResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						AddPhotoResponse response2 = (AddPhotoResponse) response;
						if (response.getRet() == 1
								&& response2.getData() != null) {
							AddPhotoResponse.AddPhoto data=response2.getData();
							Intent intent = new Intent();
							intent.putExtra(EXTRA_DATA, data);
							intent.putExtra(EXTRA_TYPE, 2);
							setResult(RESULT_OK, intent);
							finish();
						}
					}

					@Override
					public void onFailure(String error) {

					}
				});
	}

	/**
	 * Pins the current photo, and on ret 1 returns type 1 with the page position so the caller
	 * knows which entry moved.
	 */
	private void topPhoto() {
		HashMap<String, String> params = getPublicParams();
		params.put("photo_id", String.valueOf(imgIds[pos]));
		KXShowRestClient.post(this, Consts.API_TOP_PHOTO,
				new RequestParams(params), new JSONHttpResponseHandler(
						HttpBaseResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getRet() == 1) {
							Intent intent=new Intent();
							intent.putExtra(EXTRA_TYPE, 1);
							intent.putExtra(EXTRA_POS,pos);
							setResult(RESULT_OK, intent);
							finish();
						}
					}

					@Override
					public void onFailure(String error) {

					}
				});
	}

	/**
	 * Loads the bitmap through the shared ImageLoader and shows a progress indicator while it
	 * loads. Both the failure and the success paths dismiss that indicator again.
	 */
	private void saveImageToPhotoAlbum(String url) {
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						showProgress(getString(R.string.image_save_loading));
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						dismissProgress();
						Toast.makeText(
								BrowserPictureActivity.this,
								R.string.image_save_tips,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The image is written only when Util.isSDState() returns true; otherwise
						// the failure tip is shown.
						if (Util.isSDState()) {
							// Inserts the bitmap into the system image store with an empty title
							// and description.
							MediaStore.Images.Media.insertImage(getContentResolver(),
									loadedImage,
									"",
									"");
							// On older versions, asks the media scanner to rescan external storage
							// so the saved picture appears in gallery apps.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_MOUNTED,
										Uri.parse("file://"
												+ Environment
														.getExternalStorageDirectory()))
										);
							}
							Toast.makeText(
									BrowserPictureActivity.this,
									R.string.image_save_tips1,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									BrowserPictureActivity.this,
									R.string.image_save_tips,
									Toast.LENGTH_SHORT).show();

						}
						dismissProgress();
					}
				});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so Umeng analytics can record this screen's session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
