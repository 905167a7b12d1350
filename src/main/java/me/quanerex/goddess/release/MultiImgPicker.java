/*
 * Shows one album's image paths as a tappable thumbnail grid, lets the user toggle selections up
 * to a cap, and returns the chosen paths to the caller. onCreate reads the paths, the count
 * already chosen and the source tag from the intent, builds a flag array parallel to the paths and
 * attaches ImageAdapter. Each thumbnail's click listener flips its flag and updates the shared
 * selectedImgCount and the title. The finish button gathers the flagged paths in grid order and
 * sets a result code that depends on the source tag before closing.
 */
package me.quanerex.goddess.release;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.util.Util;

/**
 * 多张图片选择页面
 * 
 */
public class MultiImgPicker extends BaseActivity implements View.OnClickListener {
	/**
	 * 公用常量
	 */

	public static int MAX_PHOTO_NUM = 6;
	/**
	 * Source tags compared with the FROM_STR extra; they choose the cap in onCreate and the result
	 * code on finish.
	 */
	public static String FROM_PERSON_CENTER = "FROM_PERSON_CENTER", FROM_RELEASE = "FROM_RELEASE", FROM_DYNAMIC = "FROM_DYNAMIC";
	/**
	 * Intent extra keys: FROM_STR carries the source tag, SUM_NUM the cap passed by the dynamic
	 * source.
	 */
	public static String FROM_STR = "fromWhichActivity", SUM_NUM = "choose_num";
	/**
	 * Result codes set on finish for the person-center and dynamic sources; the release source
	 * uses ReleaseActivity.SELECT_PICTURE instead.
	 */
	public static int MULTIIMG_PICKER_RESULTCODE = 3001,
			DYNAMIC_PICKER_RESULTCODE = 3002;

	/*
	 * 主布局控件
	 */
	private GridView imagegrid;

	/*
	 * 上部标题栏布局控件
	 */
	private ImageView mTitleLeftImg;
	private TextView mTitleMidTv, mTitleRightTv;

	/**
	 * 常量
	 */
	public final int PHOTO_MAX = 50000, PHOTO_MIN = 10;

	// 请注意这个变量，它为每一个图片存储一个boolean变量来判断图片是否被选中。默认为false，例如
	// array[0]=false, array[4]=true
	private boolean[] thumbnailsselection;

	/**
	 * VARS
	 */
	private ImageAdapter mPhotoImgAdapter = null;
	/**
	 * Starts at the countPhoto extra, so photos chosen earlier count toward the cap; only
	 * thumbnail clicks raise or lower it.
	 */
	private int selectedImgCount = 0;

	/**
	 * Paths handed back on finish, and the album's paths reversed from the intent; pathArr index i
	 * matches thumbnailsselection[i].
	 */
	private ArrayList<String> mPhotoArrPassStr = new ArrayList<String>(),
			pathArr = new ArrayList<String>();
	private String mFromWhichActivityStr = "0";
	/**
	 * Bound shown in the title: the SUM_NUM extra for the dynamic source, otherwise MAX_PHOTO_NUM.
	 */
	private int dynamicImgnum = 0;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiimgpicker);
		// The intent must carry a pathArr list of path strings; it is read from the extras and
		// copied in reverse.
		ArrayList<String> pathArrTemp = (ArrayList<String>) getIntent()
				.getExtras().get("pathArr");
		// 倒序排列，最新的图片在前
		for (int i = pathArrTemp.size() - 1; i >= 0; i--) {
			pathArr.add(pathArrTemp.get(i));
		}
		selectedImgCount = getIntent().getIntExtra("countPhoto", 0);
		// FROM_STR must be set, since equals is called on the value directly.
		mFromWhichActivityStr = getIntent().getStringExtra(FROM_STR);
		if (mFromWhichActivityStr.equals(FROM_DYNAMIC)) {
			dynamicImgnum = getIntent().getIntExtra(SUM_NUM, 0);
		} else {
			dynamicImgnum = MAX_PHOTO_NUM;
		}
		// One flag per path in the reversed order, so a grid position indexes both arrays.
		thumbnailsselection = new boolean[pathArr.size()];
		for (int j = 0; j < thumbnailsselection.length; j++) {
			thumbnailsselection[j] = false;
		}
		mTitleLeftImg = (ImageView) findViewById(R.id.left_pic_cancel_img);
		mTitleLeftImg.setOnClickListener(this);
		mTitleMidTv = (TextView) findViewById(R.id.mid_pic_pagetitle_tv);
		mTitleMidTv.setOnClickListener(this);
		mTitleRightTv = (TextView) findViewById(R.id.right_pic_finish_tv);
		mTitleRightTv.setOnClickListener(this);
		// Title shows chosen/bound, e.g. 2 already chosen with the default bound gives 图片(2/6).
		mTitleMidTv.setText("图片" + "(" + selectedImgCount + "/" + dynamicImgnum
				+ ")");

		imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);

		mPhotoImgAdapter = new ImageAdapter();
		imagegrid.setAdapter(mPhotoImgAdapter);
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
		// Tapping the title scrolls the grid back to its first thumbnail.
		case R.id.mid_pic_pagetitle_tv:
			if (imagegrid != null) {
				imagegrid.smoothScrollToPosition(0);
			}
			break;
		case R.id.right_pic_finish_tv:
			// Flagged paths are collected in grid order.
			if (thumbnailsselection != null) {
				int len = thumbnailsselection.length;
				int countSelectPhoto = 0;
				for (int i = 0; i < len; i++) {
					if (thumbnailsselection[i]) {
						countSelectPhoto++;

						mPhotoArrPassStr.add(pathArr.get(i));

					}
				}

				// With nothing selected the page stays open and only a toast appears.
				if (countSelectPhoto == 0) {
					Toast.makeText(getApplicationContext(), "你一张图片也没有选择哦",
							Toast.LENGTH_LONG).show();

				} else {
					// Each source gets its own result code, and PhotoListActivity maps each one
					// back for its own caller.
					if (mFromWhichActivityStr.equals(FROM_PERSON_CENTER)) {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("selectPhotos",
								mPhotoArrPassStr);

						this.setResult(MULTIIMG_PICKER_RESULTCODE, intent);
					}
					// 发布主题
					else if (mFromWhichActivityStr.equals(FROM_RELEASE)) {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("selectPhotos",
								mPhotoArrPassStr);

						this.setResult(ReleaseActivity.SELECT_PICTURE, intent);
					}
					else if(mFromWhichActivityStr.equals(FROM_DYNAMIC)){
						Intent intent = new Intent();
						intent.putStringArrayListExtra("selectPhotos",
								mPhotoArrPassStr);
						this.setResult(MultiImgPicker.DYNAMIC_PICKER_RESULTCODE, intent);
					}
					this.finish();
				}
			}

			break;
		}

	}

	// ---------------------------本地图片共通处理--------------------------------
	class Holder {
		ImageView photoImg;
		RelativeLayout checkRl;
		/**
		 * Scale type from the inflated layout, restored when a recycled row shows an unrotated
		 * image.
		 */
		ImageView.ScaleType defaultScaleType;
	}

	// 本地图片列表适配器
	public class ImageAdapter extends BaseAdapter {

		/**
		 * Empty, loading and failed images all show the same placeholder; loaded bitmaps are
		 * cached in memory and on disc.
		 */
		private DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.photo_list_bg)
				.showImageOnLoading(R.drawable.photo_list_bg)
				.showImageOnFail(R.drawable.photo_list_bg).cacheInMemory()
				.cacheOnDisc().build();

		public int getCount() {
			return pathArr.size();
		}

		/**
		 * Returns the position itself rather than the path; the path is read from pathArr.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			// A new row inflates its views and caches them in a Holder; a recycled row reuses the
			// tagged holder.
			if (convertView == null) {
				holder = new Holder();

				convertView = LayoutInflater.from(MultiImgPicker.this).inflate(
						R.layout.multiimgpicker_view_item, null);
				holder.photoImg = (ImageView) convertView
						.findViewById(R.id.thumbImage);
				holder.defaultScaleType = holder.photoImg.getScaleType();

				holder.checkRl = (RelativeLayout) convertView
						.findViewById(R.id.itemCheckView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (position < pathArr.size()) {
				// Position and check overlay go into the view's tag, so a recycled ImageView's
				// listener toggles the index it is currently bound to.
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("position", position);
				param.put("checkview", holder.checkRl);
				holder.photoImg.setTag(param);
				holder.photoImg.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						int id = 0;
						Map<String, Object> param = (Map<String, Object>) v
								.getTag();
						id = (Integer) param.get("position");
						View checkview = (View) param.get("checkview");

						int num = 0;
						// Deselecting is always allowed and frees one slot.
						if (thumbnailsselection[id]) {
							selectedImgCount--;
							checkview.setVisibility(View.GONE);
							thumbnailsselection[id] = !thumbnailsselection[id];
						}

						else {
							// The effective cap is the smaller of dynamicImgnum and 6: a SUM_NUM
							// of 3 allows 3, while a SUM_NUM of 9 still allows only 6.
							if (dynamicImgnum <= 6) {
								num = dynamicImgnum;
							} else {
								num = 6;
							}
							// Example: with 4 already chosen and a cap of 6, two more taps select;
							// the third shows the limit tip.
							if (selectedImgCount < num) {
								selectedImgCount += 1;
								checkview.setVisibility(View.VISIBLE);
								thumbnailsselection[id] = !thumbnailsselection[id];
							} else if (num == 0) {
								Util.ShowTips(MultiImgPicker.this, "您不能再添加照片啦");
							} else {
								if (mFromWhichActivityStr
										.equals(FROM_DYNAMIC)) {
									Util.ShowTips(MultiImgPicker.this, "一次最多上传"
											+ num + "张照片");
								} else {
									Util.ShowTips(MultiImgPicker.this, "最多允许"
											+ num + "张照片");
								}
							}

						}
						// The title keeps showing dynamicImgnum, not the clamped cap.
						mTitleMidTv.setText("图片" + "(" + selectedImgCount + "/"
								+ dynamicImgnum + ")");
					}
				});
				Uri uri = Uri.parse(pathArr.get(position));

				// The second element is parsed as degrees; any value other than "0" rotates the
				// thumbnail about point (80, 80).
				String[] imgInfo = Util.getImageInformation(MultiImgPicker.this, uri);
				if (!imgInfo[1].equals("0")) {
					Matrix matrix = new Matrix();
					holder.photoImg.setScaleType(ImageView.ScaleType.MATRIX); // required
					matrix.postRotate(Integer.parseInt(imgInfo[1]), 80, 80);
					holder.photoImg.setImageMatrix(matrix);
				} else {
					// Resetting the matrix and scale type keeps a recycled view from carrying an
					// earlier row's rotation.
					holder.photoImg.setImageMatrix(new Matrix());
					holder.photoImg.setScaleType(holder.defaultScaleType);
				}

				String imageUri = "file://" + pathArr.get(position);
				ImageLoader.getInstance().displayImage(imageUri,
						holder.photoImg, headOptions);

				// Overlay visibility follows the flag, because views are recycled between
				// positions.
				if (thumbnailsselection[position]) {

					holder.checkRl.setVisibility(View.VISIBLE);
				} else {

					holder.checkRl.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

	}
}
