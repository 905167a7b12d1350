/*
 * A ListView subclass that shows a user's profile header above its rows, with an invisible,
 * non-selectable footer below them. The constructors inflate and attach the header and footer.
 * Callers then fill the header through setHeaderData and setUserPics. setUserPics picks an
 * own-profile or other-user action row by comparing the logged-in uid with visit_uid, sizes the
 * picture pager by picture count, and splits the pictures into padded pages of six. The page
 * listener keeps indexPage current, and the item click listener uses it to turn a tapped cell into
 * an absolute picture index for the activity; scroll changes are reported to an optional listener.
 */
package me.quanerex.goddess.view.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.UserfaceAdapter;
import me.quanerex.goddess.bean.common.Member;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.DynamicHeadData;
import me.quanerex.goddess.bean.http.DynamicUserPics;
import me.quanerex.goddess.chat.ViewPagerPoint;
import me.quanerex.goddess.dynamic.AddImageClick;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Util;

public class PersonDynamicListview extends ListView {
	/**
	 * Index of the pager page on screen; setUserPics resets it to 0, and userfaceChangeListener
	 * updates it only for pages 0 to 3.
	 */
	private int indexPage;
	public static final int UPDATE_UI = 1;
	/**
	 * Also the chunk size in spitUserpics and the multiplier in itemClickListener, so the three
	 * must stay in step.
	 */
	public static final int USERFACE_NUM = 6;// 一页显示的用户头像的数量
	private View footer;
	/**
	 * Assigned only by the three-argument setHeaderData, and itemClickListener dereferences it, so
	 * that overload must run before any picture is tapped.
	 */
	private DynamicPersonActivity mActivity;
	private ImageView userface;
	private TextView location;
	private EmojiconTextView authinfo;
	private EmojiconTextView nickname;
	private TextView fansnum;
	private RelativeLayout enterinfo;
	private View tempview;
	private Context context;
	/**
	 * Stays null when the one-argument constructor is used, so obtainStyledAttributes then
	 * receives a null set.
	 */
	private AttributeSet attrs;
	private ViewPagerPoint point;
	private LinearLayout mylayout;
	private MyViewPager viewPager;
	private LinearLayout opertorLayout;

	private RelativeLayout gochat;
	private RelativeLayout attenttion;
	private ImageView gochatImg;
	private ImageView attentionimg;
	private TextView attentiontxt;
	private TextView takephoto;
	
	public interface OnVerticalScrollListener {
		public void onVerticalScroll(int offset);
	}

	/**
	 * Public, and also settable through setVerticalScrollListener; when null, scroll changes are
	 * not reported.
	 */
	public OnVerticalScrollListener verticalScrollListener;

	/**
	 * The footer is invisible but still takes up layout space, and isSelectable false keeps taps
	 * on it from reaching item click listeners.
	 */
	private void initFooter() {
		footer = LayoutInflater.from(context).inflate(
				R.layout.item_party_buttom, null);
		footer.setVisibility(View.INVISIBLE);
		addFooterView(footer, null, false);
	}

	public PersonDynamicListview(Context context) {
		super(context);
		this.context = context;
		initView();
		this.setFadingEdgeLength(0);
	}

	public PersonDynamicListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		this.context = context;
		initView();
		this.setFadingEdgeLength(0);
	}

	public PersonDynamicListview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		initView();
		this.setFadingEdgeLength(0);
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mWm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(dm);
		// TypedArray is a pooled object, so it is returned with recycle() right after it is
		// obtained.
		TypedArray attributes = context.obtainStyledAttributes(this.attrs,
				R.styleable.ImgListView);
		attributes.recycle();
		// Header and footer are added here, before any adapter is set, which addHeaderView
		// requires on older Android releases.
		initHead();
		initFooter();
	}

	private void initHead() {
		tempview = LayoutInflater.from(context).inflate(
				R.layout.dynamic_header_v2, null);
		mylayout = (LinearLayout) tempview.findViewById(R.id.mylayout);
		userface = (ImageView) tempview.findViewById(R.id.userface);
		nickname = (EmojiconTextView) tempview.findViewById(R.id.nickname1);
		fansnum = (TextView) tempview.findViewById(R.id.fansnum);
		location = (TextView) tempview.findViewById(R.id.location);
		authinfo = (EmojiconTextView) tempview.findViewById(R.id.authinfo);
		enterinfo = (RelativeLayout) tempview.findViewById(R.id.enterinfo);
		
		opertorLayout = (LinearLayout) tempview.findViewById(R.id.opertorlayout);
		viewPager = (MyViewPager) tempview.findViewById(R.id.myviewpager);
		point = (ViewPagerPoint) tempview
				.findViewById(R.id.dynamic_userface_point);
		// Passing isSelectable false stops taps on the header area from being reported as list
		// item clicks.
		addHeaderView(tempview, null, false);
	}
	
	/**
	 * 在文本左边加图片
	 * 
	 * @param textView
	 * @param res
	 */
	public void setDrawableLeft(TextView textView, int res) {
		Drawable drawable = this.getResources().getDrawable(res);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// All four compound drawables are replaced, so any top, right or bottom drawable already
		// on the view is cleared.
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
	}

	/**
	 * 在文本右边加图片
	 * 
	 * @param textView
	 * @param res
	 */
	public void setDrawableRight(TextView textView, int res) {
		Drawable drawable = this.getResources().getDrawable(res);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		
		// Passes null for the left slot, so a left drawable set earlier through setDrawableLeft is
		// removed.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
				null);
	}

	/**
	 * 设置headerview的显示内容
	 * 
	 * @param activity
	 */
	public void setHeaderData(DynamicPersonActivity activity, Member member) {
		// tempview is normally set by the constructor; this re-inflates the header only if it was
		// never built.
		if (tempview == null) {
			initHead();
		}
		if (member != null) {
			nickname.setText(member.getName());
			// Sex 1 shows the male icon and 2 the female icon; any other value leaves the nickname
			// drawable as it was.
			if (member.getSex() == 1) {
				setDrawableRight(nickname, R.drawable.party_male);
			} else if (member.getSex() == 2) {
				setDrawableRight(nickname, R.drawable.party_female);
			}

			// A circular placeholder background is shown behind the face while the image loads.
			userface.setBackgroundDrawable(BitmapTools.getCycleImg(activity));

			authinfo.setVisibility(View.VISIBLE);
			authinfo.setText(member.getOccupation());
			// The face loads asynchronously through Universal Image Loader, using BitmapTools
			// options built around a default header image chosen by sex.
			ImageLoader.getInstance().displayImage(
					Util.getUserFaceImageUrl(member.getFace()),
					userface,
					BitmapTools.getCyleImgOpt(
							BitmapTools.getDefalutHeaderImage(member.getSex()),
							160));
		}
	}

	/**
	 * 设置用户基本资料
	 * 
	 * @param activity
	 * @param headData
	 * @param templeteID
	 */
	public void setHeaderData(final DynamicPersonActivity activity,
			final DynamicHeadData headData, int templeteID) {
		// Stored even when headData is null, so itemClickListener still has an activity to call.
		mActivity = activity;
		if (headData != null) {
			// A null or empty location hides the field with INVISIBLE, which keeps its space in
			// the layout.
			if (headData.getLocation() == null || "".equals(headData.getLocation())) {
				location.setVisibility(View.INVISIBLE);
			} else {
				location.setText(headData.getLocation());
				
				setDrawableLeft(location, R.drawable.dynamic_location);
			}
			// Only gd_type 1 shows the idiograph text; any other type hides authinfo.
			if (headData.getGd_type() == 1)
				authinfo.setText(headData.getIdiograph());
				else{
					authinfo.setVisibility(View.INVISIBLE);
				}
			nickname.setText(headData.getNickname());
			if (headData.getSex() == 1) {
				setDrawableRight(nickname, R.drawable.party_male);
			} else if (headData.getSex() == 2) {
				setDrawableRight(nickname, R.drawable.party_female);
			}
			// The placeholder is set only when there is no background yet, so repeated calls keep
			// the first one.
			if (userface.getBackground() == null) {
				userface.setBackgroundDrawable(BitmapTools.getCycleImg(activity));
			}

			// Tapping the face opens the activity's picture browser on the same user_photo value
			// that is loaded below.
			userface.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.browserPicture(headData.getUser_photo());
				}
			});

			ImageLoader.getInstance().displayImage(
					Util.getUserFaceImageUrl(headData.getUser_photo()),
					userface,
					BitmapTools.getCyleImgOpt(BitmapTools
							.getDefalutHeaderImage(headData.getSex()), 160));
			fansnum.setText(headData.getFans_num() + "粉丝");
			enterinfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.enterEditUself();
				}
			});
		}
	}

	/**
	 * 设置用户头像
	 * 
	 * @param activity
	 */
	public void setUserPics(final DynamicPersonActivity activity,
			String visit_uid, final ArrayList<DynamicUserPics> userPics,final int type) {
		// Reset because the pager is set back to item 0 further down.
		indexPage = 0;
		UserInformation info = GoddessPlanApplication.getApplication()
				.getUserInformation();
		boolean isMy;
		// The comparison decides own versus other profile; Integer.parseInt throws
		// NumberFormatException if visit_uid is null or not numeric.
		if (info.getUid() == Integer.parseInt(visit_uid)) {
			isMy = true;
			View view = LayoutInflater.from(activity).inflate(
					R.layout.dynamic_header_my, null);
			takephoto = (TextView) view.findViewById(R.id.takephoto);
			setDrawableLeft(takephoto, R.drawable.camara);
			takephoto.setBackgroundResource(R.drawable.dynamic_camera_selector);
			// Clearing first makes repeated calls replace the action row instead of stacking a new
			// one.
			opertorLayout.removeAllViews();
			opertorLayout.addView(view);
			
			takephoto.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The capture Uri is created on the first tap and reused on later taps.
					if (activity.tempUri == null)
						//没有照过照片
						activity.tempUri = Util.getOutputMediaFileUri(1);
					// The last argument is the number of slots left out of 24, e.g. 10 pictures
					// give 14, and a null list gives 24.
					AddImageClick addimiclick = new AddImageClick(
							activity, activity.tempUri, (24 - (userPics == null ? 0 : userPics.size())));
					addimiclick.onClick();
					
				}
			});
		} else {
			isMy = false;
			View view = LayoutInflater.from(activity).inflate(
					R.layout.dynamic_header_other, null);
			gochat = (RelativeLayout) view.findViewById(R.id.gochat);
			gochatImg = (ImageView) view.findViewById(R.id.gochatimg);
			gochatImg.setImageResource(R.drawable.siliao);
			gochat.setBackgroundResource(R.drawable.dynamic_camera_selector);
			
			attenttion = (RelativeLayout) view.findViewById(R.id.attention);
			attenttion.setBackgroundResource(R.drawable.dynamic_camera_selector);
			attentionimg = (ImageView) view.findViewById(R.id.attentionimg);
			attentiontxt = (TextView) view.findViewById(R.id.attentiontxt);
			
			// Type 0 shows the follow state, 1 the already-followed icon, and 2 the mutual-follow
			// text and icon; other values keep the layout defaults.
			if (type == 0) {
				attentiontxt.setText("关注");
				attentionimg.setImageResource(R.drawable.guanzhu);
			}else if (type == 1) {
				attentiontxt.setText("关注");
				attentionimg.setImageResource(R.drawable.yiguanzhu);
			} else if (type == 2) {
				attentiontxt.setText("互相关注");
				attentiontxt.setTextSize(12.5f);
				attentionimg.setImageResource(R.drawable.xhgz);
			}
			opertorLayout.removeAllViews();
			opertorLayout.addView(view);
			
			
			gochat.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.setTochatPage();
				}
			});
			
			attenttion.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only type 0 adds attention; 1, 2 or any other value cancels it.
					if(type == 0){
						activity.addAttention();
					}else{
						activity.cancelAttention();
					}
				}
			});
			
		}
		// A null list hides the pager; an empty list keeps it visible but gives it zero height.
		if (userPics == null) {
			viewPager.setVisibility(View.GONE);
		} else {
			viewPager.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = viewPager.getLayoutParams();
			ViewGroup.LayoutParams params2 = mylayout.getLayoutParams();
			// getDimension returns pixels as a float, and the cast drops the fraction.
			int defImg = (int) activity.getResources().getDimension(
					R.dimen.dynamic_userface_height);
			int defHeight = (int) activity.getResources().getDimension(
					R.dimen.dynamic_header_height);
			// Example with defImg 200 and defHeight 500: no pictures give pager 0 and layout 270;
			// one to three give pager 100 and layout 390; four or more give pager 200 and layout
			// 500.
			if (userPics.size() == 0) {
				params.height = 0;
				params2.height = defHeight - defImg - 30;
				mylayout.setBackgroundResource(R.drawable.bg_short);
			} else if (userPics.size() <= 3 && userPics.size() > 0) {
				params.height = defImg / 2;
				params2.height = defHeight - (defImg / 2) - 10;
				mylayout.setBackgroundResource(R.drawable.bg_short);
			} else {
				params.height = defImg;
				params2.height = defHeight;
				mylayout.setBackgroundResource(R.drawable.image);
			}
			viewPager.setLayoutParams(params);
			mylayout.setLayoutParams(params2);
			ArrayList<ArrayList<DynamicUserPics>> mPics = spitUserpics(userPics);
			// Page indicator dots appear only when there is more than one page.
			if (mPics.size() > 1) {
				point.setVisibility(View.VISIBLE);
				point.init(mPics.size(), R.drawable.dynamic_page_choose,
						R.drawable.dynamic_page);
			} else
				point.setVisibility(View.INVISIBLE);

			// The adapter receives isMy and itemClickListener, so cell taps are routed through
			// indexPage.
			UserfaceAdapter userfaceAdpater = new UserfaceAdapter(mPics,
					activity, itemClickListener, isMy);
			viewPager.setAdapter(userfaceAdpater);
			viewPager.setCurrentItem(0);
			viewPager.setOnPageChangeListener(userfaceChangeListener);
			invalidate();
		}
	}

	/**
	 * 将List分割成一页一页的
	 * 
	 * @param datas
	 * @return
	 */
	private ArrayList<ArrayList<DynamicUserPics>> spitUserpics(
			ArrayList<DynamicUserPics> datas) {
		// Splits the list into pages of USERFACE_NUM and pads pages with placeholders marked flag
		// true; null or empty input returns an empty list.
		ArrayList<ArrayList<DynamicUserPics>> myData = new ArrayList<ArrayList<DynamicUserPics>>();
		if (datas == null || datas.size() == 0)
			return myData;

		ArrayList<DynamicUserPics> temp;
		int index = 0;
		int size = datas.size();
		for (int i = 0; i < datas.size();) {
			temp = new ArrayList<DynamicUserPics>();
			// The upper bound is the smaller of i + USERFACE_NUM and size, so the last chunk may
			// be short.
			for (index = i; index < (i + USERFACE_NUM > size ? size : i
					+ USERFACE_NUM); index++) {
				temp.add(datas.get(index));
			}
			// Moves i to the first item not yet copied, which is the outer loop's only step.
			i = index;
			myData.add(temp);
		}

		// A single page is padded to 3 when it holds up to three items and to 6 otherwise, e.g. 2
		// items get 1 placeholder and 5 items get 1.
		if (myData.size() == 1) {
			temp = myData.get(0);
			int count = temp.size();
			if (temp.size() <= 3) {
				for (int i = 0; i < 3 - count; i++) {
					DynamicUserPics userPics = new DynamicUserPics();
					userPics.flag = true;
					temp.add(userPics);
				}
			} else {
				for (int i = 0; i < USERFACE_NUM - count; i++) {
					DynamicUserPics userPics = new DynamicUserPics();
					userPics.flag = true;
					temp.add(userPics);
				}
			}
			myData.set(0, temp);
			return myData;
		}
		// With several pages only the last is padded to six, e.g. 14 items make pages of 6, 6 and
		// 2, and the last page gets 4 placeholders.
		temp = myData.get(myData.size() - 1);
		int count = temp.size();
		for (int i = 0; i < USERFACE_NUM - count; i++) {
			DynamicUserPics userPics = new DynamicUserPics();
			userPics.flag = true;
			temp.add(userPics);
		}
		myData.set(myData.size() - 1, temp);

		return myData;
	}

	// UserfaceChangeListener
	public ViewPager.OnPageChangeListener userfaceChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Only pages 0 to 3 are handled; on a fifth or later page, indexPage and the dots stay
			// as they were.
			if (arg0 == 0) {
				indexPage = 0;
				point.setPointSelected(0);

			} else if (arg0 == 1) {
				indexPage = 1;
				point.setPointSelected(1);
			} else if (arg0 == 2) {
				indexPage = 2;
				point.setPointSelected(2);
			} else if (arg0 == 3) {
				indexPage = 3;
				point.setPointSelected(3);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Absolute index is page times six plus the cell position, e.g. page 1, cell 2 gives
			// 8.
			mActivity.enterImgBrowser(indexPage * USERFACE_NUM + position);
		}
	};

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (verticalScrollListener != null) {
			// The offset comes from computeVerticalScrollOffset, not from the t argument.
			verticalScrollListener.onVerticalScroll(computeVerticalScrollOffset());
		}
	}

	public void setVerticalScrollListener(
			OnVerticalScrollListener verticalScrollListener) {
		this.verticalScrollListener = verticalScrollListener;
	}

}
