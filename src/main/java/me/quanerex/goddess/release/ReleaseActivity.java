/*
 * Runs the compose screen for a post that pairs text, with inline emotion images, with photos,
 * then uploads the photos and the post. Picked or captured photos go into mPhotoBeanList, newest
 * first, and an "add" placeholder sits at the end while there is room. The release button posts a
 * delayed handler message that starts checkLoadToServer. That method uploads one photo per call,
 * and each successful upload callback calls it again with the advanced mLoadIndex. Once it reaches
 * the placeholder or the end of the list, it sends the text and the collected server paths joined
 * by "|". The shared upload state (mLoadIndex, mImageServerPathArr, bCompress) is reset to restart
 * from the first photo whenever the chain fails or is retried.
 */
package me.quanerex.goddess.release;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.MyPagerEmotionAdapter;
import me.quanerex.goddess.adapter.ReleasePhotoAdapter;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.ExpressionResponse.Emojs;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.UploadDynamicToServerResponse;
import me.quanerex.goddess.bean.http.UploadPhotoToServerResponse;
import me.quanerex.goddess.chat.ViewPagerPoint;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.ButtomMenuDialog;
import me.quanerex.goddess.view.dialog.KXDialog;

public class ReleaseActivity extends BaseActivity implements OnClickListener {

	/**
	 * SELECT_PICTURE is matched against the result code that comes back for RELEASE_REQUEST, not
	 * used as a request code. The picker must finish with this code for its photos to be added.
	 */
	public static int SELECT_PICTURE = 1001;
	public static int SELECT_TAKE_PHOTO = 1002;
	public static int RELEASE_REQUEST = 100;
	public static final String IMAGE_PATH = "image_path";
	/**
	 * Passed to showBackDialog to decide what its confirm button does: TYPE_BACK finishes the
	 * screen, and TYPE_RELOAD_PHOTO restarts the whole upload chain.
	 */
	private final int TYPE_BACK = 1;
	private final int TYPE_RELOAD_PHOTO = 2;
	/**
	 * Filled from the "selectPhotos" intent extra; onCreate reads its size directly, so the
	 * starting intent must carry this list.
	 */
	private ArrayList<String> arrPath;
	private ArrayList<Bitmap> mShowBitmapArr;

	private UserInformation userInfo;
	/**
	 * Server-side paths of the photos uploaded so far, in upload order; checkLoadToServer joins
	 * them with "|" for the final post, and every failure path clears them.
	 */
	private ArrayList<String> mImageServerPathArr = new ArrayList<String>();
	private String mImagePath;// 上传到服务器的图片路径
	private int mLoadIndex = 0;// 循环加载第i张到服务器

	private TextView mCancelTv = null;
	private TextView mMidTitleTv = null;
	private TextView mReleaseTv = null;

	private KXDialog mExitDialog = null;
	private KXDialog mNOPhoto_TextDialog = null;

	private ImageView mFaceImg = null;
	private EditText mEditText = null;

	private TextView tWordCount;
	private GridView mPhotoGrid = null;
	private ReleasePhotoAdapter mPhotoAdapter = null;
	/**
	 * Grid items with the newest photo at index 0; the placeholder made by addLastItem has
	 * bShowDel false, which is how the click, count and upload code tell it apart from real
	 * photos.
	 */
	private ArrayList<PhotoBean> mPhotoBeanList = new ArrayList<PhotoBean>();

	private ButtomMenuDialog mShowChooseDialog = null;

	private DisplayMetrics displayMetrics;

	/**
	 * Each emotion page holds 20 faces followed by one delete cell, so a page has up to 21
	 * positions and position 20 is the delete button.
	 */
	public static final int EMOTION_PAGE_COUNT = 20;
	private ViewPagerPoint mEmotionPoint;
	private ViewPager mEmotionViewPager;
	private LinearLayout mEmotionLL;
	/**
	 * The selected emotion page, used by emotionListener to turn a position within the page into a
	 * global emotion index.
	 */
	private int indexPage = 0;

	/**
	 * Text codes of the emotions, in the same order as the images on the pages; filled by
	 * splitEmotionData or splitEmotionData_download.
	 */
	private String[] emotions;
	// 原生表情、自定义表情
	private ArrayList<ArrayList<HashMap<String, Object>>> emotionLists;
	private MyPagerEmotionAdapter adapterCommonFace;
	public String mPackageName;

	/**
	 * Thumbnails in the grid are decoded at 96x96, while PHOTO_MIN is the 720-pixel short side
	 * that uploads are scaled to.
	 */
	private final int PHOTO_WIDTH = 96;
	private final int PHOTO_HEIGHT = 96;
	private final int PHOTO_MIN = 720;

	private final int RELEASE_TAG = 4001;

	private float density = 0;
	/**
	 * True when no downloaded face file path is stored; it then selects bundled drawables "face1",
	 * "face2", … over image files from mFacePathArr.
	 */
	private boolean bNativeFace = false;
	/**
	 * Parallel lists from the downloaded JSON: entry i of mCharacterArr is the text code whose
	 * image file path is entry i of mFacePathArr.
	 */
	private ArrayList<String> mCharacterArr = new ArrayList<String>();
	private ArrayList<String> mFacePathArr = new ArrayList<String>();

	/**
	 * Set by checkBitmapSize and read right after it in checkLoadToServer to pick JPEG quality 80
	 * (scaled) or 100 (kept as is); any call in between would change it.
	 */
	private boolean bCompress = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		density = displayMetrics.density;

		userInfo = GoddessPlanApplication.getApplication().getUserInformation();
		arrPath = getIntent().getStringArrayListExtra("selectPhotos");
		mShowBitmapArr = new ArrayList<Bitmap>();
		// Each createPhotoBean inserts at index 0, so the last path in the extra ends up first in
		// the grid; initView then appends the placeholder after all of them.
		for (int i = 0; i < arrPath.size(); i++) {
			Bitmap bitmap = Util.getSmallBitmap(arrPath.get(i),
					PHOTO_WIDTH, PHOTO_HEIGHT);
			mShowBitmapArr.add(bitmap);
			createPhotoBean(bitmap, arrPath.get(i));
		}

		initTitle();
		initView();
		initEmotionView();

		mPhotoAdapter = new ReleasePhotoAdapter(this, mPhotoBeanList,
				deletePhotoListener, lastItemClicklistener);
		mPhotoGrid.setAdapter(mPhotoAdapter);
	}

	private OnClickListener deletePhotoListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the item's list position, as set by the adapter.
			int pos = (Integer) v.getTag();
			mPhotoBeanList.remove(pos);
			// After a delete, if there is room again and the last item is a photo (the list was
			// full with no placeholder), the placeholder is added back at the end.
			if (mPhotoBeanList.size() < MultiImgPicker.MAX_PHOTO_NUM
					&& mPhotoBeanList.get(mPhotoBeanList.size() - 1)
							.isbShowDel()) {
				addLastItem();
			}
			mPhotoAdapter.notifyDataSetChanged();
		}
	};

	private OnClickListener lastItemClicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a click on the last item that is the placeholder opens the choice dialog;
			// clicks on photos are ignored here.
			TagBean bean = (TagBean) v.getTag();
			int itemPos = bean.getPos();
			if (mPhotoBeanList.size() - 1 == itemPos && !bean.isBshowDel()) {
				showChooseDialog();
			}
		}
	};

	private void initTitle() {
		mCancelTv = (TextView) findViewById(R.id.left_cancel_tv);
		mCancelTv.setOnClickListener(this);
		mMidTitleTv = (TextView) findViewById(R.id.mid_pagetitle_tv);
		mMidTitleTv.setOnClickListener(this);
		mReleaseTv = (TextView) findViewById(R.id.right_release_tv);
		mReleaseTv.setOnClickListener(this);
	}

	private void initView() {
		mFaceImg = (ImageView) findViewById(R.id.release_face_img);
		mFaceImg.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.editText);
		mEditText.addTextChangedListener(watcher);

		mEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmotionLL.setVisibility(View.INVISIBLE);
				mFaceImg.setBackgroundResource(R.drawable.release_emotion);
			}
		});
		tWordCount = (TextView) findViewById(R.id.word_count_textView);
		mPhotoGrid = (GridView) findViewById(R.id.release_photo_grid);

		addLastItem();
		// When the initial selection exceeds MAX_PHOTO_NUM, this trims from the end, so the
		// placeholder is removed first.
		checkLastItem();

	}
	
	/**
	 * The dialog is built once and reused, but the item listener is set again on every call.
	 */
	private void showChooseDialog() {
		if (mShowChooseDialog == null) {
			mShowChooseDialog = new ButtomMenuDialog(this, new String[] {
					"拍照", "从相册选择" });
		}

		mShowChooseDialog.show();
		mShowChooseDialog.setOnItemClikListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// The camera writes to the fixed file from getFile; onActivityResult then
					// reads the capture from that same path.
					Uri uri = Uri.fromFile(getFile());
					Intent intentTakePhoto = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					intentTakePhoto.putExtra("orientation", 0);
					startActivityForResult(intentTakePhoto, SELECT_TAKE_PHOTO);
					break;

				case 1:
					Intent itPic = new Intent(ReleaseActivity.this,
							PhotoListActivity.class);
					itPic.putExtra(MultiImgPicker.FROM_STR,
							MultiImgPicker.FROM_RELEASE);

					// countPhoto is the number of real photos, excluding the trailing placeholder;
					// for example, 3 photos plus the placeholder give a size of 4 and send 3.
					if (mPhotoBeanList != null) {
						if (mPhotoBeanList.get(mPhotoBeanList.size() - 1)
								.isbShowDel()) {
							itPic.putExtra("countPhoto", mPhotoBeanList.size());
						} else {

							itPic.putExtra("countPhoto",
									mPhotoBeanList.size() - 1);
						}
					} else {
						itPic.putExtra("countPhoto", 0);
					}
					startActivityForResult(itPic, RELEASE_REQUEST);
					break;

				default:
					break;
				}
			}
		});
	}

	private void dismissChooseDialog() {

		if (mShowChooseDialog != null)
			mShowChooseDialog.dismiss();
	}

	/**
	 * Builds the "add" cell: the path "add" with the default image and bShowDel false, which marks
	 * it as not a photo for every check in this class.
	 */
	private void addLastItem() {
		PhotoBean bean = new PhotoBean();

		Bitmap bit = BitmapFactory.decodeResource(getResources(),
				R.drawable.release_photo_default);
		bean.setPhotoOriPath("add");
		bean.setPhotoSmallBitmap(bit);
		bean.setbShowDel(false);

		mPhotoBeanList.add(bean);
	}

	private void initEmotionView() {
		mPackageName = getPackageName();
		mEmotionLL = (LinearLayout) findViewById(R.id.release_emotion_ll);
		mEmotionPoint = (ViewPagerPoint) findViewById(R.id.release_emotion_point);
		mEmotionViewPager = (ViewPager) findViewById(R.id.release_emotion_viewpager);
		
		// A non-empty stored face path switches the panel to downloaded emotions; otherwise the
		// bundled set and the chat_face_index codes are used.
		UtilPreferences urPreferences = UtilPreferences.getInstance();
		urPreferences.init(this);
		String download_faceStr = urPreferences.getFacePath();
		if (download_faceStr == null || "".equals(download_faceStr)) {
			bNativeFace = true;
			mEmotionViewPager.setCurrentItem(0);// 初始化
			mEmotionViewPager.setOnPageChangeListener(mEmotionPageChangeListener);
			emotionLists = splitEmotionData("face");
			mEmotionPoint.init(emotionLists.size());
			adapterCommonFace = new MyPagerEmotionAdapter(emotionLists, this,
					emotionListener);
			mEmotionViewPager.setAdapter(adapterCommonFace);
		} else {
			bNativeFace = false;
			updateFace(download_faceStr);
		}
	}

	@Override
	public void updateFace(String filePath) {
		// A null result from the JSON leaves the pager without an adapter. Otherwise titles and
		// image names are appended to the two parallel lists and paged like the bundled set.
		ArrayList<Emojs> faceArr = Tools.getJSonFile(filePath);
		if (faceArr != null) {
			for (int i = 0; i < faceArr.size(); i++) {
				mCharacterArr.add(faceArr.get(i).getImage_title());
				mFacePathArr.add(faceArr.get(i).getImage_name());
			}
			mEmotionViewPager.setCurrentItem(0);// 初始化
			mEmotionViewPager.setOnPageChangeListener(mEmotionPageChangeListener);
			emotionLists = splitEmotionData_download(mCharacterArr,
					mFacePathArr);
			mEmotionPoint.init(emotionLists.size());
			adapterCommonFace = new MyPagerEmotionAdapter(emotionLists, this,
					emotionListener);
			mEmotionViewPager.setAdapter(adapterCommonFace);
		}

	}

	private OnPageChangeListener mEmotionPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// indexPage follows the selected page for pages 0 through 3, and the dot indicator
			// moves with it.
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
	};

	OnItemClickListener emotionListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			int nStart = mEditText.getSelectionStart();
			int nEnd = mEditText.getSelectionEnd();
			// Turns the page position into a 1-based global index: on page 1 at position 4, the
			// result is 4 + 1 + 20 = 25, which picks emotions[24] and, for bundled faces, the
			// drawable "face25".
			int expressionSize = (position + 1) + (indexPage * EMOTION_PAGE_COUNT);
			SpannableStringBuilder ss = new SpannableStringBuilder("");
			if (expressionSize <= emotions.length) {
				String string = emotions[expressionSize - 1];
				ss = new SpannableStringBuilder(string);
				Drawable d = null;
				if (bNativeFace) {
					d = getDrawableFromId(getIdentifier("face"
							+ (position + 1 + (indexPage * EMOTION_PAGE_COUNT))));
				} else {
					// Downloaded faces are read from their file each time one is tapped; a missing
					// file leaves d null, and the tap is ignored.
					String path = mFacePathArr.get(indexPage
							* EMOTION_PAGE_COUNT + position);
					File file = new File(path);
					if (file.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(path);
						d = new BitmapDrawable(bm);
					}
				}
				if (d == null) {
					return;
				}
				// Bundled drawables are shrunk to 40% of their intrinsic size, while downloaded
				// images are scaled up by the screen density to match.
				if (bNativeFace) {
					d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.4),
							(int) (d.getIntrinsicHeight() * 0.4));
				} else {
					d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * density),
							(int) (d.getIntrinsicHeight() * density));
				}
				ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
				// The image span covers the whole text code, so the editor shows the picture while
				// its text still holds the code that gets posted.
				ss.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The delete branch runs for position 20 of a full page, since (20 + 1) % 21 == 0, and
			// for the delete cell of a short last page. For example, with 50 emotions, page 2 has
			// 10 faces, and its delete cell at position 10 gives index 51, which is past the 50
			// codes.
			if ((position + 1) % (EMOTION_PAGE_COUNT + 1) != 0
					&& expressionSize <= emotions.length) {
				// 处理表情
				mEditText.getText().replace(nStart, nEnd, ss);
			} else {
				// 删除按钮或超出表情范围：删除光标前的表情或字符
				int index = mEditText.getSelectionStart();

				// If the text before the cursor ends in "]" and holds a "[", the span from the
				// last "[" to the cursor is tried as a whole emotion code. Otherwise one character
				// is removed, and nothing happens at position 0.
				if (index != 0) {
					String text = mEditText.getText().toString();
					String subStr = text.substring(0, index);

					if (subStr.substring(subStr.length() - 1).equals("]")
							&& subStr.contains("[")) {
						int begin = subStr.lastIndexOf("[");
						String emoStr = subStr.substring(begin, index);
						deletFaceInArray(emoStr, index);
						return;
					}
					Editable editable = mEditText.getText();
					editable.delete(index - 1, index);
				}
			}
		}

	};

	/**
	 * 根据表情动态获取图片id
	 * 
	 * @param name
	 * @return
	 */
	private int getIdentifier(String name) {
		// Resources.getIdentifier returns 0 when no drawable of that name exists in the package.
		return getResources().getIdentifier(name, "drawable", mPackageName);
	}

	/**
	 * Splits the downloaded faces into pages of up to 20 image paths, each page ending with the
	 * delete cell. The inner loop sets i to its last j, so the outer i++ starts the next page; 45
	 * faces give pages 0–19, 20–39 and 40–44.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> splitEmotionData_download(
			ArrayList<String> characterArr, ArrayList<String> facePathArr) {
		ArrayList<ArrayList<HashMap<String, Object>>> emotionLists = new ArrayList<ArrayList<HashMap<String, Object>>>();
		int size = characterArr.size();
		emotions = new String[characterArr.size()];
		for (int i = 0; i < size; i++) {
			emotions[i] = characterArr.get(i);
		}

		for (int i = 0; i < size; i++) {
			ArrayList<HashMap<String, Object>> itemLists = new ArrayList<HashMap<String, Object>>();
			for (int j = i; j < (i + EMOTION_PAGE_COUNT > size ? size : i
					+ EMOTION_PAGE_COUNT); j++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				String path = facePathArr.get(j);
				// Downloaded pages store the image path as a String under "emotion_face", while
				// the delete cell and bundled faces store an int resource id under the same key.
				hashMap.put("emotion_face", path);
				itemLists.add(hashMap);
				i = j;
			}
			addDeleteButton(itemLists);
			emotionLists.add(itemLists);
		}
		return emotionLists;
	}

	/**
	 * Same paging as the download variant, but each cell holds the id of the drawable "face" plus
	 * its 1-based index; any faceStr other than "face" returns null.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> splitEmotionData(
			String faceStr) {
		emotions = getResources().getStringArray(R.array.chat_face_index);
		ArrayList<ArrayList<HashMap<String, Object>>> emotionLists = new ArrayList<ArrayList<HashMap<String, Object>>>();
		if (faceStr.equals("face")) {
			int size = emotions.length;
			for (int i = 0; i < size; i++) {
				ArrayList<HashMap<String, Object>> itemLists = new ArrayList<HashMap<String, Object>>();
				for (int j = i; j < (i + EMOTION_PAGE_COUNT > size ? size : i
						+ EMOTION_PAGE_COUNT); j++) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put(
							"emotion_face",
							getIdentifier(faceStr
									+ String.valueOf((j + 1))));
					itemLists.add(hashMap);
					i = j;
				}
				addDeleteButton(itemLists);
				emotionLists.add(itemLists);
			}
			return emotionLists;
		}
		return null;

	}

	/**
	 * 添加删除按钮
	 * 
	 * @param itemLists
	 */
	private void addDeleteButton(ArrayList<HashMap<String, Object>> itemLists) {
		HashMap<String, Object> hashMap;
		// 添加---按钮
		hashMap = new HashMap<String, Object>();
		hashMap.put("emotion_face", R.drawable.face_delete);
		itemLists.add(hashMap);
	}

	/**
	 * Only codes listed in chat_face_index are removed whole; any other bracketed text, including
	 * downloaded emotion codes, loses just the character before the cursor.
	 */
	private void deletFaceInArray(String emoStr, int index) {

		boolean bHasDelete = false;
		ArrayList<String[]> emotionArray = new ArrayList<String[]>();
		emotionArray.add(getResources().getStringArray(R.array.chat_face_index));
		for (int i = 0; i < emotionArray.size(); i++) {
			String[] arr = emotionArray.get(i);
			for (String s : arr) {
				if (s.equals(emoStr)) {
					bHasDelete = true;
					Editable editable = mEditText.getText();
					editable.delete(index - emoStr.length(), index);
					return;
				}
			}
		}

		if (!bHasDelete) {
			Editable editable = mEditText.getText();
			editable.delete(index - 1, index);
		}
	}

	private Drawable getDrawableFromId(int id) {
		Drawable d = getResources().getDrawable(id);
		return d;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_cancel_tv:
			Util.setInputShow(false, this, mEditText);
			// Finishes without asking only when the text is null and the grid holds at most one
			// item; otherwise a confirm dialog is shown.
			if (mEditText.getText() == null && mPhotoBeanList.size() <= 1) {
				finish();
			} else {
				showBackDialog(R.string.realease_back, TYPE_BACK);
			}
			break;
		case R.id.mid_pagetitle_tv:
			Util.setInputShow(false, this, mEditText);
			mEmotionLL.setVisibility(View.INVISIBLE);
			mFaceImg.setBackgroundResource(R.drawable.release_emotion);
			break;
		case R.id.right_release_tv:

			// With the placeholder taking one slot while there is room, fewer than two items means
			// no photo has been added.
			if (mPhotoBeanList.size() < 2) {
				showNOPhoto_TextDialog(R.string.realease_need_photo);
				break;
			}
			if (mEditText.getText() == null
					|| mEditText.getText().toString().equals("")) {
				showNOPhoto_TextDialog(R.string.realease_need_text);
				break;
			}
			showProgress("发布中...");
			// The upload chain runs 300 ms later on the main thread through releaseHandler, after
			// the progress dialog has been requested.
			releaseHandler.sendEmptyMessageDelayed(RELEASE_TAG, 300);
			break;
		case R.id.release_face_img:

			// Toggles between the emotion panel and the soft keyboard, swapping the button icon to
			// show which one a tap will bring up.
			if (mEmotionLL.getVisibility() == View.VISIBLE) {
				mEmotionLL.setVisibility(View.INVISIBLE);
				Util.setInputShow(true, this, mEditText);
				mFaceImg.setBackgroundResource(R.drawable.release_emotion);
			} else {
				Util.setInputShow(false, this, mEditText);
				mEmotionLL.setVisibility(View.VISIBLE);
				mFaceImg.setBackgroundResource(R.drawable.release_keyboard);
			}
			break;
		default:
			break;
		}
	}
	
	private Handler releaseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RELEASE_TAG:
				// Starts from mLoadIndex, which is 0 on a first release and after any reset.
				checkLoadToServer(mLoadIndex);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. It first closes the emotion panel, and only then leads to
		// finish or the confirm dialog.
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEmotionLL.getVisibility() == View.VISIBLE) {
				mEmotionLL.setVisibility(View.INVISIBLE);
				mFaceImg.setBackgroundResource(R.drawable.release_emotion);
			} else if (mEditText.getText() == null
					&& mPhotoBeanList.size() <= 1) {
				finish();
			} else {
				showBackDialog(R.string.realease_back, TYPE_BACK);
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/**
	 * The camera writes to one fixed file, release.jpg, in external storage. onActivityResult
	 * moves each capture to its own file, so the next capture does not overwrite it.
	 */
	private File getFile() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		if (!file.exists()) {
			file.mkdir();
		}
		return new File(file, "/release.jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The capture is renamed to a timestamped file so the next capture into the fixed file
			// cannot overwrite it; if the rename fails, the fixed file's Uri is used.
			if (requestCode == SELECT_TAKE_PHOTO) {
				File takenFile = getFile();
				File keptFile = new File(takenFile.getParent(), "release_"
						+ System.currentTimeMillis() + ".jpg");
				Uri takephotoImageUri = takenFile.renameTo(keptFile) ? Uri
						.fromFile(keptFile) : Uri.fromFile(takenFile);
				Bitmap smallbit = Util.getSmallBitmap(
						Util.zipImage(this, takephotoImageUri), PHOTO_WIDTH,
						PHOTO_HEIGHT);
				String path = Util.getBitmapPathFromUri(this, takephotoImageUri);
				createPhotoBean(smallbit, path);
				checkLastItem();
				mPhotoAdapter.notifyDataSetChanged();
				dismissChooseDialog();
			}
		}

		// The picker answers with the result code SELECT_PICTURE and must supply data carrying a
		// "selectPhotos" list; the new photos go in front of the existing ones.
		if (requestCode == RELEASE_REQUEST && resultCode == SELECT_PICTURE) {
			ArrayList<String> arr = data.getStringArrayListExtra("selectPhotos");

			for (int i = 0; i < arr.size(); i++) {
				Bitmap bitmap = Util.getSmallBitmap(arr.get(i), PHOTO_WIDTH,
						PHOTO_HEIGHT);
				mShowBitmapArr.add(bitmap);
				createPhotoBean(bitmap, arr.get(i));
			}
			checkLastItem();
			mPhotoAdapter.notifyDataSetChanged();
			dismissChooseDialog();
		}
	}

	/**
	 * Removes items from the end until the list fits MAX_PHOTO_NUM. Because the newest photos are
	 * at the front, the placeholder is dropped first, then the oldest photos.
	 */
	private void checkLastItem() {
		while (mPhotoBeanList.size() > MultiImgPicker.MAX_PHOTO_NUM) {
			mPhotoBeanList.remove(mPhotoBeanList.size() - 1);
		}
	}

	private void createPhotoBean(Bitmap bit, String path) {
		PhotoBean selectPicBean = new PhotoBean();

		selectPicBean.setPhotoOriPath(path);
		selectPicBean.setPhotoSmallBitmap(bit);
		selectPicBean.setbShowDel(true);

		// Inserting at index 0 keeps the placeholder, which was appended earlier, at the end of
		// the list.
		mPhotoBeanList.add(0, selectPicBean);
	}

	/**
	 * Reads the image path from results[0] and its rotation in degrees from results[1]. A rotated
	 * image is turned upright and rewritten at quality 30, and results[0] then points at the new
	 * file. Returns null if the file cannot be decoded.
	 */
	private Bitmap checkBitmapSize(Uri uri) {

		String[] results = Util.getImageInformation(this, uri);

		Options options = new Options();
		options.inJustDecodeBounds = false;

		Bitmap oriBitmap = BitmapFactory.decodeFile(results[0], options);
		if (oriBitmap != null) {
			// 处理旋转
			if (results[1] != null && !"0".equals(results[1])) {
				int degree = Integer.parseInt(results[1]);
				oriBitmap = Util.setImageRotate(oriBitmap, degree);
				results[0] = Util.bitmapToFile(this, oriBitmap, 30);
			}
			if (oriBitmap != null) {
				int w = oriBitmap.getWidth();
				int h = oriBitmap.getHeight();

				int twidth = 0;
				int theight = 0;
				// 最小尺寸为：{720,720}
				if (w > PHOTO_MIN && h>= PHOTO_MIN && w >= h) {
					theight = PHOTO_MIN;
					twidth = PHOTO_MIN * w / h;
					oriBitmap = Util.getSmallBitmap(results[0], twidth, theight);
					bCompress = true;
				} else if (w >= PHOTO_MIN && h > PHOTO_MIN && h > w) {
					twidth = PHOTO_MIN;
					theight = PHOTO_MIN * h / w;
					oriBitmap = Util.getSmallBitmap(results[0], twidth, theight);
					bCompress = true;
				} else if (w >= PHOTO_MIN && h <= PHOTO_MIN || w < PHOTO_MIN
						&& h > PHOTO_MIN) {
					theight = h;
					twidth = w;
					oriBitmap = Util.getSmallBitmap(results[0], twidth, theight);
					bCompress = true;
				} else {
					bCompress = false;
				}
			}
		}
		return oriBitmap;
	}

	private void checkLoadToServer(int index) {

		boolean b_has = false;
		// An index past the end, or one that lands on the placeholder, ends the photo uploads and
		// sends the post itself.
		if (mPhotoBeanList != null && index >= mPhotoBeanList.size()) {
			b_has = false;
		} else {
			b_has = mPhotoBeanList.get(index).isbShowDel();
		}
		if (!b_has) {
			String content = "";
			if (mEditText.getText() != null) {
				content = mEditText.getText().toString();
			}
			String img_path = "";
			// Joins the server paths with "|": ["a", "b"] becomes "a|b", and with no uploads
			// img_path stays "".
			for (int i = 0; i < mImageServerPathArr.size(); i++) {
				if (i == 0) {
					img_path += mImageServerPathArr.get(i);
				} else {
					img_path += "|" + mImageServerPathArr.get(i);
				}
			}
			loadAllMsgToServer(content, img_path);
			return;
		}
		Uri uri = Uri.parse(mPhotoBeanList.get(index).getPhotoOriPath());
		Bitmap bitmap = checkBitmapSize(uri);
		// When a photo cannot be decoded, the chain stops here and its state is reset, so a
		// later release starts again from the first photo.
		if (bitmap == null) {
			dismissProgress();
			mLoadIndex = 0;
			mImageServerPathArr.clear();
			Util.ShowTips(this, "第" + index + "图片不符合规范!");
		} else {
			String filePath;
			if (bCompress) {
				filePath = Util.bitmapToFile(this, bitmap, 80);
			} else {
				filePath = Util.bitmapToFile(this, bitmap, 100);
			}
			loadPhotoToServer(filePath);

			// The index is advanced right after the upload starts, so the success callback
			// continues with the next photo.
			mLoadIndex++;
		}

	}

	/**
	 * uid and token are added only when a user is loaded. A ret of 1 stores the returned source
	 * path and continues the chain; any other ret resets the chain state, and a network failure
	 * offers a retry through TYPE_RELOAD_PHOTO.
	 */
	private void loadPhotoToServer(String filePath) {
		RequestParams params = new RequestParams();
		if (userInfo != null) {
			params.put("uid", String.valueOf(userInfo.getUid()));
			params.put("token", userInfo.getToken());
		}
		params.put("type", "common");
		File myFile = new File(filePath);
		try {
			params.put("file", myFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		KXShowRestClient.post(Consts.UPLOAD_PHOTO_TO_SERVER, params,
				new JSONHttpResponseHandler(UploadPhotoToServerResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						UploadPhotoToServerResponse pathBean = (UploadPhotoToServerResponse) response;
						if (pathBean.getRet() == 1) {
							mImagePath = pathBean.getData().getSource_path();
							mImageServerPathArr.add(mImagePath);
							checkLoadToServer(mLoadIndex);
						} else {
							dismissProgress();
							mLoadIndex = 0;
							mImageServerPathArr.clear();
							Toast.makeText(getApplicationContext(), "发表失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(String response) {
						super.onFailure(response);
						showBackDialog(R.string.realease_load_photo_error,
								TYPE_RELOAD_PHOTO);
					}
				});
	}

	private void loadAllMsgToServer(String content, String img_path) {
		// Starts from the common request parameters supplied by the base activity, then adds the
		// text and the joined photo paths.
		HashMap<String, String> params = getPublicParams();
		params.put("content", content);
		params.put("img_path", img_path);
		KXShowRestClient.post(Consts.UPLOAD_ARTICLE_TO_SERVER, new RequestParams(
				params), new JSONHttpResponseHandler(
				UploadDynamicToServerResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgress();
				UploadDynamicToServerResponse dynamicBean = (UploadDynamicToServerResponse) response;
				// The screen closes only when the server answers with ret 1; any other answer
				// leaves the draft in place so it can be sent again.
				if (dynamicBean.getRet() == 1) {
					Toast.makeText(getApplicationContext(), "发表成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "发表失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String response) {
				super.onFailure(response);
				dismissProgress();
				Util.ShowTips(getApplicationContext(),
						getString(R.string.failde_to_network));
			}
		});
	}

	/**
	 * One dialog is reused, and both buttons are rebound on each call, so the latest type decides
	 * what the red confirm button does; Cancel only dismisses it.
	 */
	private void showBackDialog(int msgId, final int type) {
		if (mExitDialog == null) {
			mExitDialog = new KXDialog(this);
		}
		mExitDialog.setMessage(msgId, 1);
		mExitDialog.setNegativeButton((getString(R.string.Ensure)),
				android.graphics.Color.RED, 0,
				0,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (type) {
						case TYPE_BACK:
							mExitDialog.dismiss();
							finish();
							break;
						case TYPE_RELOAD_PHOTO:
							mExitDialog.dismiss();
							// A retry clears the uploaded paths and restarts from photo 0, so
							// photos that were already uploaded are sent again.
							mLoadIndex = 0;
							mImageServerPathArr.clear();
							checkLoadToServer(mLoadIndex);
						default:
							break;
						}
					}
				});
		mExitDialog.setPositiveButton(getString(R.string.Cancel),
				android.graphics.Color.BLACK, 0, 0, new OnClickListener() {
					@Override
					public void onClick(View v) {
						mExitDialog.dismiss();
					}
				});
		mExitDialog.show();
	}

	private void showNOPhoto_TextDialog(int msgId) {
		if (mNOPhoto_TextDialog == null) {
			mNOPhoto_TextDialog = new KXDialog(this);
		}
		mNOPhoto_TextDialog.setMessage(msgId, 1);
		mNOPhoto_TextDialog.setNegativeButton(getString(R.string.Ensure),
				android.graphics.Color.RED, 0,
				0,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mNOPhoto_TextDialog.dismiss();
					}

				});
		mNOPhoto_TextDialog.show();
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the trimmed length against 300, so "  ab " displays "2/300" and an inserted
			// emotion counts as the length of its text code; this watcher only updates the
			// counter.
			String text = mEditText.getText().toString();
			if (text != null) {
				int length = text.trim().length();
				tWordCount.setText(length + "/300");
			} else {
				tWordCount.setText("0/300");
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent so that time spent on this screen is
		// recorded.
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

}
