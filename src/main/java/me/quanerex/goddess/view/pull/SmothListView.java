/*
 * A ListView whose header shows a profile card (background image, avatar, name, age, location,
 * fans count and a strip of pictures). When the user drags down while the list sits at its top,
 * the header background stretches, and after release it springs back in steps. initHead builds the
 * header at screen width by 240dp. The two setHeaderData overloads and setUserPics fill it in.
 * onTouchEvent does the stretch and hands the spring-back to mHandler; both share matrix,
 * currentMatrix, scaleY and tempscale.
 */
package me.quanerex.goddess.view.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.GalleryAdapter;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.Member;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.DynamicHeadData;
import me.quanerex.goddess.bean.http.DynamicUserPics;
import me.quanerex.goddess.dynamic.AddImageClick;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

public class SmothListView extends ListView {

	private TextView fansnum;// 粉丝数
	private TextView headerlocation;// 位置，距离登陆时间
	private TextView headertime;// 登陆时间
	private TextView headerage;// 年纪
	private EmojiconTextView headerjob;// 2年 | 爱吃鱼头/爱旅游
	private EmojiconTextView headernickname;// 昵称
	private ImageView myphoto;// 我的头像
	private GridView gridView;
	private RelativeLayout entermyself;// 编辑资料
	/**
	 * Together with imgHeight, this is the resting header size set in initHead: the screen width
	 * in pixels, and 240dp converted to pixels.
	 */
	private float imgWidth;// 图片原始宽度
	private float imgHeight;// 图片原始高度
	private FrameLayout frame;
	/**
	 * matrix is the working matrix applied to headerbg, currentMatrix is the image matrix captured
	 * at ACTION_DOWN and used as the base for every move, and defaultMatrix is the resting state
	 * restored when the spring-back ends.
	 */
	private Matrix matrix = new Matrix();
	private Matrix currentMatrix = new Matrix();
	private Matrix defaultMatrix = new Matrix();
	private ImageView headerbg;// 背景图片
	private ImageView headerIcon;// 认证标识
	private PointF startPoint = new PointF();
	private int startY = 0;
	private int moveY = 0;
	/**
	 * Raw downward drag distance in pixels from the last qualifying move; the spring-back Handler
	 * shrinks it step by step.
	 */
	private float scaleY = 0f;
	/**
	 * Y of the most recent event seen by onInterceptTouchEvent; a move only stretches the header
	 * when the finger is below it.
	 */
	private float interceptPoint = 0f;
	private float movePoint = 0f;
	private View headview;
	private Context context;
	private AttributeSet attrs;
	private boolean isHaveHead = false;
	private int displayWidth;
	private GalleryAdapter galleryAdapter;
	/**
	 * Latest header scale from a move or a spring-back step; it starts at 1.0 in initHead.
	 */
	private float tempscale;
	AnimationDrawable animation;
	private ImageView pulltag;
	/**
	 * The only message code mHandler handles; each BACK_SCALE message runs one spring-back step.
	 */
	private static final int BACK_SCALE = 0;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case BACK_SCALE:

				// Each step turns a fifth of scaleY into extra height. For example, with imgHeight
				// 720 and scaleY 300, scale = (60 + 720) / 720 ≈ 1.083, so the header is about 780
				// px tall.
				float scale = (scaleY / 5 + imgHeight) / imgHeight;
				tempscale = scale;

				if (scaleY > 0f && scale > 1.0f) {

					// Scaling restarts from the matrix captured at ACTION_DOWN each step, so
					// scales do not compound across messages.
					matrix.set(currentMatrix);
					AbsListView.LayoutParams relativeLayout = new AbsListView.LayoutParams(
							(int) imgWidth, (int) (imgHeight * scale));
					frame.setLayoutParams(relativeLayout);
					FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
							(int) imgWidth, (int) (imgHeight * scale));
					headerbg.setLayoutParams(framelayout);

					// The pivot is the top centre, so the image grows downward and evenly to both
					// sides.
					matrix.postScale(scale, scale, imgWidth / 2, 0);
					headerbg.setImageMatrix(matrix);
					headerbg.invalidate();

					// scaleY is divided by 5 and reduced by 1 each step: 300, then 59, then 10.8,
					// then 1.16, then -0.77. Once it is zero or below, or scale drops to 1, the
					// else branch ends the loop.
					scaleY = (scaleY / 5 - 1);

					// The next step runs in 20 ms, so the shrink plays as a short animation.
					mHandler.sendEmptyMessageDelayed(BACK_SCALE, 20);
				} else {
					// The frame goes back to its resting height and defaultMatrix is restored; any
					// BACK_SCALE still queued is dropped, so the loop stops.
					scaleY = 0;
					
					AbsListView.LayoutParams relativeLayout = new AbsListView.LayoutParams(
							(int) imgWidth, (int) imgHeight);
					frame.setLayoutParams(relativeLayout);
					
					FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
							(int) imgWidth, (int) (imgHeight * scale));
					headerbg.setLayoutParams(framelayout);

					matrix.set(defaultMatrix);
					headerbg.setImageMatrix(matrix);
					headerbg.invalidate();

					mHandler.removeMessages(BACK_SCALE);
				}

				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	public float getTempscale() {
		return tempscale;
	}

	/**
	 * Sets the header background directly; unlike the DynamicHeadData path, no blur is applied.
	 */
	public void setImageBitmap(Bitmap bit) {
		if (headerbg != null) {
			headerbg.setImageBitmap(bit);
		}
	}

	public SmothListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SmothListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		this.context = context;
		initView();
	}

	public SmothListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		initView();
	}

	public void setHeaderData(Member member) {
		// A user_type of 1 shows the certification icon. Sex 1 picks the boy age badge, and any
		// other value picks the girl badge.
		if (member.getUser_type() == 1) {
			headerIcon.setVisibility(View.VISIBLE);
		} else {
			headerIcon.setVisibility(View.GONE);
		}
		if (member.getSex() == 1) {
			headerage.setBackgroundResource(R.drawable.my_user_top_age_boy);
		} else {
			headerage.setBackgroundResource(R.drawable.my_user_top_age_girl);
		}
		headerlocation.setText("");
		headertime.setText(member.getTime());
		// An age of 0 hides the age badge instead of showing "0".
		if (member.getAge() == 0) {
			headerage.setVisibility(View.GONE);
		} else {
			headerage.setText(String.valueOf(member.getAge()));
		}
		headerjob.setText(member.getOccupation());
		headernickname.setText(member.getName());
		myphoto.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(
				Util.getUserFaceImageUrl(member.getFace()),
				myphoto,
				BitmapTools.getCyleImgOpt(
						BitmapTools.getDefalutHeaderImage(member.getSex()), 160));
		fansnum.setText("");
	}

	Bitmap tempBitmap;

	public void setHeaderData(final DynamicPersonActivity activity,
			final DynamicHeadData dhd) {
		// The old header is removed and a fresh one is inflated and added, so every header field
		// now points at new views and old click listeners are gone.
		removeHeaderView(headview);
		initHead();
		if (dhd != null) {
			if (dhd.getGd_type() == 1) {
				headerIcon.setVisibility(View.VISIBLE);
			} else {
				headerIcon.setVisibility(View.GONE);
			}
			int sex = dhd.getSex();
			if (sex == 1) {
				headerage.setBackgroundResource(R.drawable.my_user_top_age_boy);
			} else {
				headerage
						.setBackgroundResource(R.drawable.my_user_top_age_girl);
			}
			headerlocation.setText(dhd.getLocation());
			headertime.setText(dhd.getLogin_time());
			if (dhd.getAge() == 0) {
				headerage.setVisibility(View.GONE);
			} else {
				headerage.setText(String.valueOf(dhd.getAge()));
			}
			headerjob.setText(dhd.getIdiograph());
			headernickname.setText(dhd.getNickname());
			// 通过圆形图片显示
			myphoto.setBackgroundDrawable(BitmapTools
					.getCycleImg(activity));
			myphoto.setVisibility(View.VISIBLE);
			myphoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.browserPicture(dhd.getUser_photo());
				}
			});
			ImageLoader.getInstance().displayImage(
					Util.getUserFaceImageUrl(dhd.getUser_photo()),
					myphoto,
					BitmapTools.getCyleImgOpt(
							BitmapTools.getDefalutHeaderImage(sex), 160));
			// A cached copy of the background is shown as is. Otherwise the image is downloaded,
			// blurred with radius 14, stored in the cache under its URL and then shown, so later
			// visits skip both the download and the blur.
			tempBitmap = Util.getCacheImage(dhd.getUser_center_bg());
			if (tempBitmap != null) {
				headerbg.setImageBitmap(tempBitmap);
			} else {
				ImageLoader.getInstance().loadImage(dhd.getUser_center_bg(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								// If the download fails, the blurred bundled default background is
								// shown instead.
								Bitmap bmp = getBmpbyResources(activity);
								headerbg.setImageBitmap(bmp);
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								tempBitmap = BitmapTools.fastblur(activity,
										arg2, 14);
								Util.saveCacheImage(arg0,
										Tools.setBitmap2bytes(tempBitmap));
								headerbg.setImageBitmap(tempBitmap);
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

							}
						});
			}
			fansnum.setText(dhd.getFans_num() + "粉丝");
			entermyself.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.enterEditUself();
				}
			});
		} else {
			// 标记为空显示
			myphoto.setVisibility(View.GONE);
			headerIcon.setVisibility(View.GONE);
			headerlocation.setText("");
			headertime.setText("");
			headerage.setVisibility(View.GONE);
			headerjob.setText("");
			headernickname.setText("");
			fansnum.setText("");
		}
	}

	public void setUserPics(final DynamicPersonActivity activity,
			final String uid, final ArrayList<DynamicUserPics> pics) {
		if (pics != null) {
			boolean isSelf = false;
			UserInformation ui = GoddessPlanApplication.getApplication()
					.getUserInformation();
			ViewGroup.LayoutParams g = gridView.getLayoutParams();
			int width = (int) activity.getResources().getDimension(
					R.dimen.comment_image_width);
			// Integer.parseInt throws NumberFormatException if uid is not numeric. When the uid is
			// the logged-in user's, an empty item with order 0 is put in front to act as the "add
			// picture" cell.
			if (Integer.parseInt(uid) == ui.getUid()) {
				isSelf = true;
				// The capture Uri is created only once and kept on the activity, so repeated calls
				// reuse it.
				if (activity.tempUri == null) {
					activity.tempUri = Util.getOutputMediaFileUri(1);
				}
				ArrayList<DynamicUserPics> tempPics = new ArrayList<DynamicUserPics>();
				DynamicUserPics temp = new DynamicUserPics();
				temp.setOrder(0);
				tempPics.add(temp);
				for (DynamicUserPics dynamicUserPics : pics) {
					tempPics.add(dynamicUserPics);
				}
				// One column per item makes the grid a single horizontal row. Its width is item
				// count times comment_image_width, with each cell 5 px narrower past 4 items. For
				// example, with a width of 200 and 6 items: 6 × 195 = 1170.
				gridView.setNumColumns(tempPics.size());
				if (tempPics.size() > 4) {
					g.width = tempPics.size() * (width - 5);
				} else {
					g.width = tempPics.size() * width;
				}
				gridView.setLayoutParams(g);
				galleryAdapter = new GalleryAdapter(activity, true, tempPics);
			} else {
				gridView.setNumColumns(pics.size());
				if (pics.size() > 4) {
					g.width = pics.size() * (width - 5);
				} else {
					g.width = pics.size() * width;
				}
				gridView.setLayoutParams(g);
				galleryAdapter = new GalleryAdapter(activity, false, pics);
			}
			gridView.setAdapter(galleryAdapter);
			final boolean self = isSelf;
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// For the owner, position 0 is the add cell, and the allowance passed on is 20
					// minus the current picture count. Other positions are shifted down by one so
					// they index into pics.
					if (arg2 == 0 && self) {
						AddImageClick addImageClick = new AddImageClick(
								activity, activity.tempUri, 20 - pics.size());
						addImageClick.onClick();
					} else {
						if (self) {
							activity.enterImgBrowser(arg2 - 1);
						}else{
							activity.enterImgBrowser(arg2);
						}
					}
				}
			});
		}
	}

	private Bitmap getBmpbyResources(DynamicPersonActivity activity) {
		Bitmap bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_zhuye_bg);
		Bitmap blur = BitmapTools.fastblur(activity, bg, 14);
		return blur;
	}

	/**
	 * Reads the screen width before initHead, which needs it. The styled attributes are obtained
	 * and recycled without being read.
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mWm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;// 屏幕宽度
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ImgListView);
		typedArray.recycle();
		initHead();
	}

	@Override
	public void addHeaderView(View v) {
		super.addHeaderView(v);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	private void initHead() {
		headview = LayoutInflater.from(context).inflate(R.layout.dynamic_header,
				null);
		// The header root is used as a FrameLayout; it takes AbsListView.LayoutParams because it
		// is a direct child of the list.
		frame = (FrameLayout) headview;
		headerbg = (ImageView) headview.findViewById(R.id.headerbg);
		headerIcon = (ImageView) headview.findViewById(R.id.headericon);
		headerage = (TextView) headview.findViewById(R.id.headerage);
		headerjob = (EmojiconTextView) headview.findViewById(R.id.headerjob);
		headerlocation = (TextView) headview.findViewById(R.id.headerlocation);
		headernickname = (EmojiconTextView) headview
				.findViewById(R.id.headernickname);
		headertime = (TextView) headview.findViewById(R.id.headerlogintime);
		myphoto = (ImageView) headview.findViewById(R.id.myportrait);
		fansnum = (TextView) headview.findViewById(R.id.fans);
		gridView = (GridView) headview.findViewById(R.id.mygallery);
		entermyself = (RelativeLayout) headview.findViewById(R.id.entermyself);
		pulltag = (ImageView) headview.findViewById(R.id.pulload);
		tempscale = 1.0f;
		imgHeight = Util.dip2px(context, 240);
		imgWidth = displayWidth;
		// A scale of 1 leaves the matrix as it is; defaultMatrix copies it as the resting state
		// the spring-back restores.
		matrix.postScale(1.0f, 1.0f, 0f, 0f);
		defaultMatrix.set(matrix);
		AbsListView.LayoutParams relativeLayout = new AbsListView.LayoutParams(
				(int) imgWidth, (int) imgHeight);
		frame.setLayoutParams(relativeLayout);
		frame.invalidate();
		FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
				(int) imgWidth, (int) imgHeight);
		headerbg.setLayoutParams(framelayout);
		headerbg.invalidate();
		// Passing false makes the header unselectable in the list.
		addHeaderView(headview, null, false);
		isHaveHead = true;
	}

	/**
	 * The loading animation-list becomes pulltag's background, and its AnimationDrawable is kept
	 * in animation so stopLoading can stop it.
	 */
	public void showLoading(BaseActivity activity, Animation.AnimationListener listener) {
		pulltag.setBackgroundResource(R.anim.loading_anim);
		pulltag.setVisibility(View.VISIBLE);
		animation = (AnimationDrawable) pulltag.getBackground();
		animation.start();
	}

	public void stopLoading() {
		// Acts only after showLoading has run and while pulltag is on screen.
		if (animation != null) {
			if (pulltag.isShown()) {
				animation.stop();
				pulltag.clearAnimation();
				pulltag.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void addFooterView(View v) {
		super.addFooterView(v);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Captures the base matrix, the touch point and the scroll offset at the start of each
			// gesture.
			currentMatrix.set(headerbg.getImageMatrix());
			startPoint.set(ev.getX(), ev.getY());
			startY = getVerticalScrollOffset();
			break;

		case MotionEvent.ACTION_MOVE:

			movePoint = ev.getY();
			float moveDelta = movePoint - startPoint.y;// y轴移动值
			matrix.set(currentMatrix);
			// Pulling down 200 px with imgHeight 720 gives (40 + 720) / 720 ≈ 1.056, so the header
			// is about 760 px tall; an upward drag gives a value below 1.
			float movescale = (moveDelta / 5 + imgHeight) / imgHeight;
			tempscale = movescale;
			moveY = getVerticalScrollOffset();

			// Stretching happens only when the finger is below the last intercepted y, the list
			// has not scrolled down since the last event, and its offset is 0, that is, the list
			// rests at its top.
			if (movePoint > interceptPoint && moveY <= startY && moveY == 0) {

				if (movescale >= 1f) {
					// Stored for the Handler so the spring-back starts from the same drag
					// distance.
					scaleY = moveDelta;

					AbsListView.LayoutParams relativeLayout = new AbsListView.LayoutParams(
							(int) imgWidth, (int) (imgHeight * movescale));
					frame.setLayoutParams(relativeLayout);
					FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
							(int) imgWidth, (int) (imgHeight * movescale));
					headerbg.setLayoutParams(framelayout);

					matrix.postScale(movescale, movescale, imgWidth / 2, 0);
					headerbg.setImageMatrix(matrix);
				}

			}
			// Tracks the offset from event to event so the next move compares against the latest
			// position.
			startY = moveY;
			break;

		case MotionEvent.ACTION_UP:
			// Release starts the stepwise spring-back in mHandler.
			mHandler.sendEmptyMessage(BACK_SCALE);

			break;

		default:
			break;
		}

		// The event is still passed on, so normal list scrolling keeps working alongside the
		// stretch.
		return super.onTouchEvent(ev);
	}

	// 获取Y轴方向滚动位置
	public int getVerticalScrollOffset() {

		// Exposes the protected computeVerticalScrollOffset; onTouchEvent treats 0 as the list
		// resting at its top.
		return this.computeVerticalScrollOffset();

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (verticalScrollListener != null) {
			// Passes the offsets last recorded by onTouchEvent rather than the t and oldt
			// arguments.
			verticalScrollListener.onVerticalScroll(startY, moveY);
		}
	}

	// 设置Y轴方向滚动监听器
	public void setVerticalScrollListener(
			OnVerticalScrollListener verticalScrollListener) {

		this.verticalScrollListener = verticalScrollListener;

	}

	public OnVerticalScrollListener verticalScrollListener;

	// 定义滚动监听接口
	public interface OnVerticalScrollListener {

		public abstract void onVerticalScroll(int Y, int oldY);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Records the y of each event passing through, so onTouchEvent can tell whether the finger
		// moved below it.
		interceptPoint = ev.getY();
		return super.onInterceptTouchEvent(ev);
	}
}
