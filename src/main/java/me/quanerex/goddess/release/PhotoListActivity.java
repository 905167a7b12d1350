/*
 * Lists the device's image albums, hands the images of a tapped album to MultiImgPicker and relays
 * its selection back to the caller. onCreate queries external MediaStore images ordered by _ID and
 * posts a delayed message. The handler then walks every cursor row in getPhotoInfo, grouping paths
 * by bucket name into the list it shares with PhotoListAdapter, and stops the loading animation.
 * Tapping an album starts the picker with that album's paths, the count already chosen and the
 * source tag. onActivityResult translates each picker result code into this activity's own result.
 */
package me.quanerex.goddess.release;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;

public class PhotoListActivity extends BaseActivity implements View.OnClickListener {

	/*
	 * 上部标题栏布局控件
	 */
	private ImageView mTitleLeftImg;
	private TextView mTitleMidTv;
	/**
	 * COMMON USE
	 */
	private Cursor imagecursor;
	/**
	 * Row count of the cursor; it sizes arrPath and bounds the grouping loop.
	 */
	private int count;
	/**
	 * Path of each cursor row, indexed by row position.
	 */
	private String[] arrPath;

	/**
	 * VAR
	 */
	private final int PHOTO_LIST_TAG = 5001;
	private ListView mPhotoList;
	private PhotoListAdapter mPhotoListAdapter = null;
	/**
	 * Scratch flag shared across getPhotoInfo iterations: set when a row joins an existing album,
	 * reset after each row.
	 */
	boolean bAdd = false;
	/**
	 * Albums in order of first appearance in the cursor; the adapter holds this same list, so
	 * appending to it and then notifying refreshes the view.
	 */
	private ArrayList<PhotoListBean> mPhotoListNameArr = new ArrayList<PhotoListBean>();
	/**
	 * True only when the query returned no cursor, in which case no grouping message is sent.
	 */
	private boolean isEmpty;
	private GridView imagegrid;
	private int selectedImgCount = 0;
	public static int PHOTOLIST_REQUESTCONE = 2001;
	public static int MAX_PHOTO_NUM = 6;
	private String mFromWhichActivityStr = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_list);
		// Count already selected elsewhere, passed on unchanged to MultiImgPicker.
		selectedImgCount = getIntent().getIntExtra("countPhoto", 0);
		mFromWhichActivityStr = getIntent().getStringExtra(
				MultiImgPicker.FROM_STR);
		initView();
		// The view's background must be an AnimationDrawable for this cast.
		progressImg = (ImageView) findViewById(R.id.photolist_anim_img);
		progressPhotoAnim = (AnimationDrawable) progressImg.getBackground();
		progressPhotoAnim.start();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Ascending _ID order; MultiImgPicker reverses each album, so the highest _ID shows first.
		imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
		// Which columns to return
				null, // Return all rows
				null,
				// orderBy
				MediaStore.Images.Media._ID);
		if (imagecursor == null) {
			isEmpty = true;
		} else {
			this.count = imagecursor.getCount();
			// Grouping runs later on this handler's thread, 100 ms after onCreate returns.
			photoListHandler.sendEmptyMessageDelayed(PHOTO_LIST_TAG, 100);
		}

	}

	// 按相册名把图片分组
	private void getPhotoInfo(int mBegin, int mCount) {
		// mCount is exclusive; rows [A, B, A] with mBegin 0 and mCount 3 give album A with indices
		// "0","2" and album B with "1".
		for (int i = mBegin; i < mCount; i++) {
			imagecursor.moveToPosition(i);

			int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int albumNameIndex = imagecursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			arrPath[i] = imagecursor.getString(dataColumnIndex);
			String phone_album_name = imagecursor.getString(albumNameIndex);

			// Linear search over existing albums by name, so the work grows with rows times
			// albums.
			if (mPhotoListNameArr != null && mPhotoListNameArr.size() != 0) {

				for (int index = 0; index < mPhotoListNameArr.size(); index++) {
					String nameStr = mPhotoListNameArr.get(index)
							.getAlbumName();
					// nameStr may be null when a row has no bucket name, so the comparison is
					// null-safe.
					if (TextUtils.equals(nameStr, phone_album_name)) {
						mPhotoListNameArr.get(index).getIndexCount()
								.add(i + "");
						mPhotoListNameArr.get(index).getPhotolistPathArr()
								.add(arrPath[i]);

						bAdd = true;
						break;
					}

				}

				// No match: a new album starts with this row as its first entry.
				if (bAdd == false) {
					PhotoListBean photoBean = new PhotoListBean();
					photoBean.getIndexCount().add(i + "");
					photoBean.setAlbumName(phone_album_name);
					photoBean.getPhotolistPathArr().add(arrPath[i]);
					mPhotoListNameArr.add(photoBean);

				}
				bAdd = false;
			} else {
				// The first row always creates the first album.
				PhotoListBean photoBeanFirst = new PhotoListBean();
				photoBeanFirst.getIndexCount().add(i + "");
				photoBeanFirst.setAlbumName(phone_album_name);
				photoBeanFirst.getPhotolistPathArr().add(arrPath[i] + "");
				mPhotoListNameArr.add(photoBeanFirst);
			}

		}
		// One notify after all rows, so the list redraws once.
		mPhotoListAdapter.notifyDataSetChanged();
	}

	private void initView() {
		mTitleLeftImg = (ImageView) findViewById(R.id.left_pic_cancel_img);
		mTitleLeftImg.setOnClickListener(this);

		mTitleMidTv = (TextView) findViewById(R.id.mid_pic_pagetitle_tv);
		mTitleMidTv.setOnClickListener(this);
		mTitleMidTv.setText("选择相册");
		mPhotoList = (ListView) findViewById(R.id.photo_list);
		mPhotoListAdapter = new PhotoListAdapter(this, mPhotoListNameArr);
		mPhotoList.setAdapter(mPhotoListAdapter);
		mPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int pos,
					long
					id) {
				Intent picIntent = new Intent(PhotoListActivity.this,
						MultiImgPicker.class);
				// The source tag is forwarded, and for the dynamic source so is the SUM_NUM cap
				// from this activity's own intent (0 if absent).
				picIntent.putExtra(MultiImgPicker.FROM_STR,
						mFromWhichActivityStr);
				if (MultiImgPicker.FROM_DYNAMIC.equals(mFromWhichActivityStr)) {
					int lastNum = getIntent().getIntExtra(
							MultiImgPicker.SUM_NUM, 0);
					picIntent.putExtra(MultiImgPicker.SUM_NUM, lastNum);
				}

				picIntent.putExtra("countPhoto", selectedImgCount);

				// That album's paths in cursor order; the picker reverses them.
				ArrayList<String> mPhotoItemArr = mPhotoListNameArr.get(pos)
						.getPhotolistPathArr();
				picIntent.putExtra("pathArr", mPhotoItemArr);

				startActivityForResult(picIntent, PHOTOLIST_REQUESTCONE);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Release source: the same result code and selection go straight back to the caller.
		if (requestCode == PHOTOLIST_REQUESTCONE
				&& resultCode == ReleaseActivity.SELECT_PICTURE) {

			Intent intent = new Intent();
			ArrayList<String> arrNow = data
					.getStringArrayListExtra("selectPhotos");
			intent.putStringArrayListExtra("selectPhotos", arrNow);
			this.setResult(ReleaseActivity.SELECT_PICTURE, intent);
			this.finish();
		} else if (requestCode == PHOTOLIST_REQUESTCONE
				&& resultCode == MultiImgPicker.MULTIIMG_PICKER_RESULTCODE) {

			// Person-center source: ReleaseActivity is started with the selection, a
			// SELECT_PICTURE result is also set, and this page closes.
			Intent intent = new Intent(this, ReleaseActivity.class);
			ArrayList<String> mPhotoArrStr = data
					.getStringArrayListExtra("selectPhotos");
			intent.putStringArrayListExtra("selectPhotos", mPhotoArrStr);
			this.setResult(ReleaseActivity.SELECT_PICTURE, intent);

			this.startActivity(intent);

			this.finish();

		} else if (requestCode == PHOTOLIST_REQUESTCONE
				&& resultCode == MultiImgPicker.DYNAMIC_PICKER_RESULTCODE) {

			// Dynamic source: the selection is returned with RESULT_OK instead of the picker's
			// code.
			Intent intent = new Intent();
			ArrayList<String> mLastArr = data
					.getStringArrayListExtra("selectPhotos");
			intent.putStringArrayListExtra("selectPhotos", mLastArr);
			this.setResult(RESULT_OK, intent);
			this.finish();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_pic_cancel_img:
			finish();
			break;
		case R.id.mid_pic_pagetitle_tv:
			if (imagegrid != null) {
				imagegrid.smoothScrollToPosition(0);
			}
			break;

		}

	}

	// ---------------------------本地图片列表处理--------------------------------
	class Holder {
		ImageView showImg;
		TextView nameTv;
		TextView photoNum;
	}

	private AnimationDrawable progressPhotoAnim;

	// 本地图片列表适配器
	public class PhotoListAdapter extends BaseAdapter {

		private ArrayList<PhotoListBean> photoBeanArr;
		private Activity act;

		public PhotoListAdapter(Activity mAct,
				ArrayList<PhotoListBean> mPhotoBeanArr) {
			this.act = mAct;
			this.photoBeanArr = mPhotoBeanArr;
		}

		public int getCount() {
			return photoBeanArr.size();
		}

		public Object getItem(int position) {
			return photoBeanArr.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cover, loading and failure all use the same default image.
		 */
		private DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.chatroom_head_default)
				.showImageOnLoading(R.drawable.chatroom_head_default)
				.showImageOnFail(R.drawable.chatroom_head_default).build();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();

				convertView = LayoutInflater.from(act).inflate(
						R.layout.item_photo_list, null);

				holder.showImg = (ImageView) convertView
						.findViewById(R.id.photolist_show_img);

				holder.nameTv = (TextView) convertView
						.findViewById(R.id.photolist_album_name_tv);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (position < photoBeanArr.size()) {
				// The cover is the album's first path; each album is created with one path, so
				// index 0 exists.
				String imageUri = "file://"
						+ photoBeanArr.get(position).getPhotolistPathArr()
								.get(0);
				ImageLoader.getInstance().displayImage(imageUri,
						holder.showImg, headOptions);

				String name = photoBeanArr.get(position).getAlbumName();
				int nameNum = photoBeanArr.get(position).getPhotolistPathArr()
						.size();
				// The label reads name(count), e.g. an album X holding 12 paths shows X(12).
				name = name + "(" + nameNum + ")";
				holder.nameTv.setText(name);

			}

			return convertView;
		}

	};

	private ImageView progressImg = null;
	/**
	 * Created on the activity's thread, so handleMessage runs there and may touch views.
	 */
	private Handler photoListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Same value as PHOTO_LIST_TAG.
			case 5001:
				if (!isEmpty) {
					// arrPath is sized here, just before grouping fills it.
					arrPath = new String[count];
					getPhotoInfo(0, count);
				}
				if (progressPhotoAnim != null)
					progressPhotoAnim.stop();
				// The spinner is hidden once grouping finishes, or at once when the list is empty.
				progressImg.setVisibility(View.INVISIBLE);
				break;
			}
		}

	};
}
