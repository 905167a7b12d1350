/*
 * Extends ListView with a party header whose background stretches when the list is pulled down at
 * its top and springs back on release. The header views are inflated and found during
 * construction. The two-argument setHeaderData, given a non-null condition, fills the header and
 * sets its resting size and imgHeight, so it must run before any pull. Touch moves scale the
 * header frame and the background matrix from the pulled distance. Lifting the finger hands the
 * last distance to a Handler that shrinks the header in 20 ms steps, and scroll changes go to an
 * optional listener.
 */
package me.quanerex.goddess.view.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.common.PartyCondition;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.util.Util;

public class PartyPullListView extends ListView {

    /**
     * Message code for one shrink step; the Handler also uses it to clear queued steps when it
     * finishes.
     */
    private static final int BACK_SCALE = 0;

    private Context context;

    /**
     * Working matrix, reset from currentMatrix before each stretch or shrink step applies its
     * scale.
     */
    private Matrix matrix = new Matrix();
    /**
     * Background image matrix captured at ACTION_DOWN, so each step scales from it instead of
     * compounding earlier steps.
     */
    private Matrix currentMatrix = new Matrix();
    /**
     * Rest-state matrix, copied in setHeaderData and restored when the shrink ends.
     */
    private Matrix defaultMatrix = new Matrix();

    private PointF startPoint = new PointF();
    /**
     * Last pull distance in raw pixels while stretching; the Handler reduces it each step and sets
     * it to 0 at the end.
     */
    private float scaleY = 0;
    private AttributeSet attrs;
    /**
     * True between gestures; the first ACTION_MOVE after an ACTION_UP clears it and re-anchors
     * startPoint.
     */
    private boolean simulate_touch_down = true;
    private int displayWidth;

    /**
     * Resting header height in px; stays 0 until setHeaderData(activity, info) runs with non-null
     * info, and every scale formula divides by it.
     */
    private float imgHeight;
    private float imgWidth;
    /**
     * Scroll offset from the previous touch event, compared with the current offset to stop
     * stretching once the list has scrolled.
     */
    private int startY = 0;
    private int moveY = 0;
    private ImageView backgroud;
    private LinearLayout partyholded;
    private RelativeLayout invatefriend;
    private TextView invatenums;
    private TextView joinnumtxt;
    private TextView costtxt;
    private TextView statetxt;
    private TextView costtype;
    private TextView loadMore;
    private RelativeLayout enterinfo;
    private EmojiconTextView theme;
    private EmojiconTextView partyaddr;
    private TextView partytime;
    private View view;
    private FrameLayout frame;
    private View footer;
    /**
     * View-local Y of the last event seen by onInterceptTouchEvent, used as a lower bound for the
     * raw Y in ACTION_MOVE.
     */
    private float interceptPoint = 0;
    /**
     * Last scale factor: 1 after setHeaderData, otherwise the value from the latest move or shrink
     * step.
     */
    private float tempscale;
    private ImageView notification;
    private LinearLayout notifyLayout;

    public float getTempscale() {
        return tempscale;
    }

    public void setImageBitmap(Bitmap bit) {
        if (backgroud != null) {
            backgroud.setImageBitmap(bit);
        }
    }

    Bitmap tempBitmap;

    public PartyPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    public PartyPullListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PartyPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;
        initView();
    }

    private void initView() {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getMetrics(dm);
        // Header and background widths are set to this screen width, not to the list's measured
        // width.
        displayWidth = dm.widthPixels;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImgListView);
        a.recycle();
        initHead();
    }

    public void initHead() {
        // Inflated without a parent, so setHeaderData supplies AbsListView layout params; the
        // layout root must be a FrameLayout for the cast below.
        view = LayoutInflater.from(context).inflate(R.layout.party_pull_header, null);
        frame = (FrameLayout) view;

        enterinfo = (RelativeLayout) view.findViewById(R.id.enterpartyinfo);
        theme = (EmojiconTextView) view.findViewById(R.id.theme);
        partyaddr = (EmojiconTextView) view.findViewById(R.id.partyaddr);
        partytime = (TextView) view.findViewById(R.id.partytime);
        backgroud = (ImageView) view.findViewById(R.id.backgroud);
        partyholded = (LinearLayout) view.findViewById(R.id.partyholded);
        joinnumtxt = (TextView) view.findViewById(R.id.joinnumber);
        costtxt = (TextView) view.findViewById(R.id.joincost);
        statetxt = (TextView) view.findViewById(R.id.partystate);
        costtype = (TextView) view.findViewById(R.id.costtype);
        invatefriend = (RelativeLayout) view.findViewById(R.id.invatefriend);
        invatenums = (TextView) view.findViewById(R.id.joinpeople);
        notification = (ImageView) view.findViewById(R.id.notification);
        notifyLayout = (LinearLayout) view.findViewById(R.id.notifylayout);
        // Added as a non-selectable header.
        addHeaderView(view, null, false);
    }

    /**
     * Called from setHeaderData after the old footer is removed, so each call leaves one fresh
     * footer and a new loadMore view.
     */
    private void initFooter() {
        footer = LayoutInflater.from(context).inflate(R.layout.item_party_load_more, null);
        loadMore = (TextView) footer.findViewById(R.id.loadmore);
        addFooterView(footer, null, false);
    }

    /**
     * Hides the load-more text; loadMore is null until setHeaderData(activity, info) has built the
     * footer.
     */
    public void setLoadMoreVisible() {
        loadMore.setVisibility(GONE);
    }

    public void setHeaderData(String address, String name, String time, String type) {
        theme.setText(name);
        partytime.setVisibility(GONE);
        // Null, empty and whitespace-only addresses all show as blank.
        if (address == null || "".equals(address) || address.trim().length() == 0) {
            partyaddr.setText("");
        } else {
            partyaddr.setText(address);
        }
        joinnumtxt.setText("-");
        costtxt.setText(type);
    }

    /**
     * Each call replaces the footer, so a load-more listener from an earlier call goes away with
     * the old view.
     */
    public void setHeaderData(final PartyConditionActivity activity, PartyCondition info) {
        removeFooterView(footer);
        initFooter();
        if (info != null) {
            if (info.getHas_more_member() == 1) {
                loadMore.setVisibility(VISIBLE);
                loadMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.loadMoreMember();
                    }
                });
            } else {
                loadMore.setVisibility(GONE);
            }
            theme.setText(info.getGname());
            partyaddr.setMaxLines(4);
            if (info.getGdesc() == null || "".equals(info.getGdesc()) || info.getGdesc().trim().length() == 0) {
                partyaddr.setText("");
            } else {
                partyaddr.setText(info.getGdesc());
            }
            // The notification row shows only when Gin is 1.
            if (info.getGin() == 1) {
                notifyLayout.setVisibility(VISIBLE);
            } else {
                notifyLayout.setVisibility(GONE);
            }
            partytime.setVisibility(GONE);
            invatenums.setText("群成员(" + info.getMember_num() + "人)");
            ImageLoader.getInstance().displayImage(info.getGface(), backgroud, Util.getDisplayImageOptions(R.drawable.default_zhuye_bg));
            // Gin values other than 1 or 0 leave the invite row's visibility as it was.
            if (info.getGin() == 1) {
                invatefriend.setVisibility(VISIBLE);
                invatefriend.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.invatefriend();
                    }
                });
            } else if (info.getGin() == 0) {
                invatefriend.setVisibility(GONE);
            }
            enterinfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goPartyinfo();
                }
            });
            if (info.getGalert() == 1) {
                notification.setImageResource(R.drawable.onsate);
            } else {
                notification.setImageResource(R.drawable.offstate);
            }
            notification.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setNotification();
                }
            });
            // The resting height depends on Gin: 340dp for 1, otherwise 282dp.
            tempscale = 1;
            if (info.getGin() == 1) {
                imgHeight = Util.dip2px(context, 340);
            } else {
                imgHeight = Util.dip2px(context, 282);
            }
            imgWidth = displayWidth;
            // A scale of 1 leaves matrix unchanged, so defaultMatrix becomes a copy of matrix as
            // it stands now.
            matrix.postScale(tempscale, tempscale, 0, 0);
            defaultMatrix.set(matrix);
            // Frame and background both get the resting size, which later stretches scale from.
            AbsListView.LayoutParams relativeLayout = new AbsListView.LayoutParams((int) imgWidth, (int) (imgHeight));
            frame.setLayoutParams(relativeLayout);
            frame.invalidate();
            FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams((int) imgWidth, (int) imgHeight);
            backgroud.setLayoutParams(framelayout);
            backgroud.invalidate();
        } else {
            // Without a condition the texts are cleared, but the header keeps its previous size
            // and imgHeight.
            theme.setText("");
            partyaddr.setText("");
            partyaddr.setMaxLines(4);
            notifyLayout.setVisibility(GONE);
            partytime.setVisibility(GONE);
            invatenums.setText("");
            joinnumtxt.setText("");
            costtxt.setText("");
            costtype.setText("(-)");
            partyholded.setVisibility(GONE);
            statetxt.setText("—");
            invatefriend.setVisibility(GONE);
            loadMore.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot taken before stretching, so each move scales the original matrix
                // instead of stacking.
                currentMatrix.set(backgroud.getImageMatrix());
                startPoint.set(ev.getRawX(), ev.getRawY());
                Log.i("pullview", "start: " + ev.getRawY());
                startY = getVerticalScrollOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move of a gesture becomes the anchor, so distance counts from where
                // movement began, even when no ACTION_DOWN reached this method.
                if (simulate_touch_down) {
                    simulate_touch_down = false;
                    startPoint.set(ev.getRawX(), ev.getRawY());
                }
                float movePoint = ev.getRawY();
                float dis = movePoint - startPoint.y;
                Log.i("pullview", "movePoint: " + movePoint + " " + startPoint.y);
                matrix.set(currentMatrix);
                // Scale is 1 + dis / (5 * imgHeight): with imgHeight 900 and a 450 px pull, 1 +
                // 450/4500 = 1.1, and the header grows to 990 px. A finger above its anchor gives
                // a scale below 1.
                float scale = (dis / 5 + imgHeight) / imgHeight;
                tempscale = scale;
                moveY = getVerticalScrollOffset();
                // Stretch the header only while pulling down at the very top of the list
                if (movePoint > interceptPoint && moveY <= startY && moveY == 0 && scale >= 1) {
                    // moveY 0 means the list is at its top, moveY <= startY means it has not
                    // scrolled since the last event, and scale >= 1 means the finger is at or
                    // below its anchor. The distance is kept here for the Handler.
                    scaleY = dis;
                    AbsListView.LayoutParams relativeLayout = new AbsListView.LayoutParams((int) (imgWidth), (int) (imgHeight * scale));
                    frame.setLayoutParams(relativeLayout);
                    FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams((int) (imgWidth), (int) (imgHeight * scale));
                    backgroud.setLayoutParams(framelayout);
                    // Pivot at top centre, so the image widens evenly to both sides and grows
                    // downward.
                    matrix.postScale(tempscale, tempscale, imgWidth / 2, 0);
                    backgroud.setImageMatrix(matrix);
                }
                // Updated on every move, whether or not the header stretched.
                startY = moveY;
                break;
            case MotionEvent.ACTION_UP:
                // Re-arms the anchor for the next gesture; the shrink starts from the last stored
                // scaleY.
                simulate_touch_down = true;
                mHandler.sendEmptyMessage(BACK_SCALE);
                break;
            default:
                break;
        }
        // Always passes the event on to ListView, so scrolling and clicks keep working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    // Shrinks the stretched header step by step back to its default size after release
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_SCALE:
                    // Same formula as in onTouchEvent, applied to the shrinking distance. From 450
                    // px with imgHeight 900, scaleY goes 89, 16.8, 2.36, -0.53 and the scales 1.1,
                    // about 1.02, 1.004, 1.0005; the fifth message, 80 ms after the first, resets.
                    float distance = scaleY / 5 + imgHeight;
                    float scale = distance / imgHeight;
                    tempscale = scale;
                    // A release without any stretch leaves scaleY at 0 and goes straight to the
                    // reset branch.
                    if (scaleY > 0 && scale > 1) {
                        matrix.set(currentMatrix);
                        AbsListView.LayoutParams relativeLayout = new AbsListView.LayoutParams(
                                (int) (imgWidth), (int) (imgHeight * scale));
                        frame.setLayoutParams(relativeLayout);
                        FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
                                (int) (imgWidth), (int) (imgHeight * scale));
                        backgroud.setLayoutParams(framelayout);
                        matrix.postScale(scale, scale, imgWidth / 2, 0);
                        backgroud.setImageMatrix(matrix);
                        backgroud.invalidate();
                        // Dividing by 5 and subtracting 1 brings even large distances to 0 or
                        // below within a few steps, ending the loop; 5000 px takes six reductions.
                        scaleY = scaleY / 5 - 1;
                        mHandler.sendEmptyMessageDelayed(BACK_SCALE, 20);
                    } else {
                        // The frame returns to imgHeight; the background uses imgHeight * scale,
                        // and scale is at most 1 on this branch.
                        scaleY = 0;
                        AbsListView.LayoutParams relativeLayout = new AbsListView.LayoutParams(
                                (int) (imgWidth), (int) (imgHeight));
                        frame.setLayoutParams(relativeLayout);
                        FrameLayout.LayoutParams framelayout = new FrameLayout.LayoutParams(
                                (int) (imgWidth), (int) (imgHeight * scale));
                        backgroud.setLayoutParams(framelayout);
                        matrix.set(defaultMatrix);
                        backgroud.setImageMatrix(matrix);
                        backgroud.invalidate();
                        // Drops any step still queued, such as a second chain started by another
                        // release during the shrink.
                        mHandler.removeMessages(BACK_SCALE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Makes ListView's protected scroll offset public; the touch logic treats 0 as the list's top.
     */
    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reports computeVerticalScrollOffset instead of the t argument.
        if (verticalScrollListener != null) {
            verticalScrollListener.onVerticalScroll(computeVerticalScrollOffset());
        }
    }

    /**
     * Null means scroll changes are not reported.
     */
    public OnVerticalScrollListener verticalScrollListener;

    public void setVerticalScrollListener(OnVerticalScrollListener verticalScrollListener) {
        this.verticalScrollListener = verticalScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the Y of every event passing through, including ones headed for header children,
        // before ListView decides whether to intercept.
        interceptPoint = ev.getY();
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Receives the list's vertical scroll offset after each scroll change.
     */
    public interface OnVerticalScrollListener {

        public void onVerticalScroll(int verticalOffset);
    }

    /**
     * Changes only the icon, using the same drawables as Galert in setHeaderData; the click action
     * set there stays.
     */
    public void setNotice(boolean isNotice) {
        if (isNotice) {
            notification.setImageResource(R.drawable.onsate);
        } else {
            notification.setImageResource(R.drawable.offstate);
        }
    }
}
