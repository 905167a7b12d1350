/*
 * ScrollView that stretches a header ImageView while the content is pulled down and springs it
 * back on release. dispatchTouchEvent records the header geometry on down, resizes the header
 * through a DampTracker on move, and starts a 200 ms Scroller animation on up. computeScroll
 * replays that animation by laying out and resizing the header each frame. onScrollChanged
 * compares the scroll ranges captured on down and up to decide whether the finished animation
 * fires the refresh listener, and a nested gallery suppresses all of this through the galleryTouch
 * flag.
 */
package me.quanerex.goddess.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 
 * 控制头部图片的阻尼效果
 * 
 */

public class DampView extends ScrollView {

    int viewWidth;
    int viewHeight;// 控件的高度
    int headerHeight;// 内容控件的高度
    // 手指触摸屏幕的起始坐标
    float downX;
    float downY;
    // 手指触摸屏幕坐标
    float touchX;
    float touchY;
    // 内容控件--背景图片
    ImageView contentView;
    // 内容控件的初始left
    int initialLeft;
    // 内容控件的初始bottom
    int initialBottom;
    /**
     * True from finger lift until the next move; computeScroll only resizes the header while this
     * is set.
     */
    boolean releasing;
    DampTracker dampTracker;
    private Scroller scroller;
    private Context context;
    private ScrollChangeListener scrollListener = null;

    /***
     * 按下时scrollview的滚动范围。
     * */
    private int rangeBefore;

    /***
     * 抬起时scrollview的滚动范围。
     * */
    private int rangeAfter;

    /***
     * 自定义的下拉刷新接口
     * */
    private RefreshListener refreshListener;

    private boolean galleryTouch = false; // 划画廊标记
    private boolean refreshFlag = false; // 触发刷新标记

    public DampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        scroller = new Scroller(context);
    }

    public DampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        scroller = new Scroller(context);
        this.setFadingEdgeLength(0);
    }

    public DampView(Context context) {
        super(context);
        this.context = context;
        scroller = new Scroller(context);
        this.setFadingEdgeLength(0);
    }

    /**
     * 
     * 滑动相关
     */
    @Override
    public void computeScroll() {
        // 回弹未结束且没有在滑动画廊时更新图片
        if (scroller.computeScrollOffset() && !galleryTouch) {
            int left = scroller.getCurrX();
            int bottom = scroller.getCurrY();

            // The Scroller's x and y are used as the header's right offset and bottom edge.
            // computeScrollOffset also returns true on the frame that reaches the end and marks it
            // finished, so the isFinished branch below runs at most once per release and can fire
            // the refresh.
            contentView.layout(0, 0, left + contentView.getWidth(), bottom);
            // 必须调用该方法，否则不一定能看到滚动效果
            invalidate();
            // Above 200 px the height is also written into the layout params, so the next layout
            // pass keeps the animated size instead of snapping back.
            if (!scroller.isFinished() && releasing && bottom > 200) {
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                params.height = bottom;
                contentView.setLayoutParams(params);
                invalidate();

            }

            if (scroller.isFinished()) {
                if (refreshListener != null && refreshFlag) {
                    refreshListener.onRefresh();
                }

            }
        }
    }

    /**
     * 
     * 事件分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // While the spring-back runs, events go straight to this view's own scroll handling and
        // skip both the header logic and dispatch to children.
        if (!scroller.isFinished()) {
            result = super.onTouchEvent(ev);
        } else {
            touchX = ev.getX();
            touchY = ev.getY();
            int top = contentView.getTop();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!galleryTouch) {
                    this.initialLeft = contentView.getLeft();
                    this.initialBottom = contentView.getBottom();
                    this.viewWidth = this.getWidth();
                    this.viewHeight = this.getHeight();
                    this.headerHeight = contentView.getHeight();
                    rangeBefore = getTotalVerticalScrollRange();
                    downX = touchX;
                    downY = touchY;
                    // The tracker maps finger travel from the current bottom toward at most 200 px
                    // below it.
                    dampTracker = new DampTracker(this,
                            contentView.getLeft(),
                            contentView.getBottom(), contentView.getLeft(),
                            contentView.getBottom() + 200);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!galleryTouch) {
                    this.releasing = true;
                    // Animates from the current left and bottom back to left 0 and the height
                    // measured on down. A header 400 px tall that was pulled to bottom 520 moves
                    // by -120 over 200 ms.
                    scroller.startScroll(
                            contentView.getLeft(),
                            contentView.getBottom(),
                            0 - contentView.getLeft(),
                            headerHeight - contentView.getBottom(), 200);
                    rangeAfter = getTotalVerticalScrollRange();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!galleryTouch && contentView.isShown()) {// 放大图片
                    // Stretching only happens while the header's top is not scrolled above this
                    // view. A returned bottom is applied only if it lies between the bottom on
                    // down and 200 px below the current bottom.
                    if (contentView.getTop() >= 0) {
                        if (dampTracker != null) {
                            int bottom = dampTracker.compute(touchY - downY);
                            if (bottom >= initialBottom
                                    && bottom <= contentView.getBottom() + 200) {
                                ViewGroup.LayoutParams params = contentView
                                        .getLayoutParams();
                                params.height = bottom;
                                contentView.setLayoutParams(params);
                            }
                        }
                        releasing = false;
                    }

                }
                break;
            }
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    public int getTotalVerticalScrollRange() {
        return this.computeVerticalScrollRange();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new intercept check clears the gallery flag, so a flag left by an earlier
        // horizontal drag does not block stretching. The gallery sets it again when it scrolls.
        galleryTouch = false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        long s, e;
        s = System.currentTimeMillis();
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }

        // Refresh is armed only when the previous scroll offset was 0 and the range grew by more
        // than 50 px between down and up, for example from 1200 to 1260. Any other scroll change
        // disarms it.
        if (oldt == 0 && rangeAfter - rangeBefore > 50) {
            refreshFlag = true;
        } else {
            refreshFlag = false;
        }
        e = System.currentTimeMillis();
        Log.e("costtime", String.valueOf(e - s));

    }

    public void setGalleryTouch(boolean galleryTouch) {
        this.galleryTouch = galleryTouch;
    }

    /**
     * 
     * 设置控件显示的内容
     */
    public void setImageView(ImageView view) {
        // Must be set before the first touch, because dispatchTouchEvent reads the header on every
        // event while no animation runs.
        this.contentView = view;
    }

    public void setOnrefreshListener(RefreshListener listner) {
        this.refreshListener = listner;
    }

    /**
     * Clears the ranges and the flag, so a finished refresh does not fire again on the next
     * spring-back.
     */
    public void setRefreshinit() {
        this.rangeBefore = 0;
        this.rangeAfter = 0;
        this.refreshFlag = false;
    }

    /***
     * 设置滚动接口
     * 
     * @param onScrollListener
     */
    public void setonScrollViewListener(ScrollChangeListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

}
