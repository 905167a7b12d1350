/*
 * LinearLayout that adds pull-to-refresh around one AdapterView or ScrollView child. A header is
 * inflated first and hidden with a negative top margin equal to its height; the inflated children
 * follow, and a footer is appended once inflation ends. onInterceptTouchEvent takes over a
 * vertical drag only when canPull finds the inner view at the matching edge. onTouchEvent then
 * moves the header by 15% of the finger travel and, on release, starts a refresh if the header is
 * fully shown or hides it again. The refresh listener is expected to call onHeaderRefreshComplete,
 * which collapses the header and allows pulling again.
 */
package me.quanerex.goddess.view.pull;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import me.quanerex.goddess.R;

/**
 * 
 * 下拉刷新容器，内部包含ScrollView或者AdapterView的子类（例如ListView,GridView）
 */

public class PullToRefreshView extends LinearLayout {

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    /**
     * The header is added here, before any XML children, so it sits at index 0 above the content.
     */
    private void init() {
        inflater = LayoutInflater.from(getContext());
        addHeader();
    }

    // header view 相关
    private LayoutInflater inflater;
    private View headerView;
    private View footerView;
    private ImageView arrowImage;
    private ProgressBar progressBar;

    /**
     * 计算view高度和宽度
     * 
     * @param child
     */
    private void measureView(View child) {
        // Measures a detached view so its natural size is known before layout. Missing params
        // default to MATCH_PARENT width and WRAP_CONTENT height, and a non-positive height is
        // measured UNSPECIFIED, so the view reports the height its content needs.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(-1, -2);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int tempHeight = p.height;
        int height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight,
                    MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(width, height);
    }

    // 拉动方向标记
    private int pullDirection;

    // 判断是否满足下拉刷新条件
    private boolean canPull(int dy) {
        // No new pull is accepted while a refresh is running.
        if (refreshState == RefreshingState) {
            return false;
        }
        if (adapterView != null) {
            if (dy > 0) {
                // An empty AdapterView has no first child and never pulls. Pull down is allowed at
                // item 0 when its top is at 0 or within 8 px of the top padding; for example,
                // padding 10 with a top of 14 passes.
                View cl = adapterView.getChildAt(0);
                if (cl == null) {
                    return false;
                }
                if (adapterView.getFirstVisiblePosition() == 0
                        && cl.getTop() == 0) {
                    // 第一项可见并且上移到顶部，设置箭头方向，向下
                    pullDirection = PULL_DOWN;
                    return true;
                }
                int top = cl.getTop();
                int pl = adapterView.getPaddingTop();
                if ((adapterView.getFirstVisiblePosition() == 0 && Math
                        .abs(top - pl) <= 8)) {
                    pullDirection = PULL_DOWN;
                    return true;
                }
            } else if (dy < 0) {
                // Pull up needs the last item to be visible with its bottom inside this layout.
                View lc = adapterView.getChildAt(adapterView.getChildCount() - 1);
                if (lc == null) {
                    return false;
                }
                if (lc.getBottom() <= getHeight()
                        && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
                    pullDirection = PULL_UP;
                    return true;
                }
            }
        }
        // A ScrollView pulls down only at scroll offset 0. It pulls up once its child's measured
        // height fits within this view's height plus the scroll offset.
        if (scrollView != null) {
            View child = scrollView.getChildAt(0);
            if (dy > 0 && scrollView.getScrollY() == 0) {
                pullDirection = PULL_DOWN;
                return true;
            } else if (dy < 0
                    && child.getMeasuredHeight() <= getHeight()
                            + scrollView.getScrollY()) {
                pullDirection = PULL_UP;
                return true;
            }
        }
        return false;
    }

    private void addHeader() {
        headerView = inflater.inflate(R.layout.refresh_header, this, false);

        arrowImage = (ImageView) headerView
                .findViewById(R.id.pull_refresh_image);
        // The arrow plays its frame animation as soon as the header is built. startRefresh removes
        // it and onHeaderRefreshComplete restarts it.
        arrowImage.setImageResource(R.anim.guide_anim);
        AnimationDrawable ani = (AnimationDrawable) arrowImage.getDrawable();
        ani.start();
        progressBar = (ProgressBar) headerView
                .findViewById(R.id.pull_refresh_progress);
        progressBar.setIndeterminateDrawable(this.getResources().getDrawable(
                R.drawable.loading_data_anim));
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                headerHeight);
        // A margin of -headerHeight hides the header exactly, and a margin of 0 shows it fully,
        // which is the release-to-refresh threshold used below.
        params.topMargin = -(headerHeight);
        addView(headerView, params);
    }

    /**
     * 移动头部view
     * 
     * @param dy
     */
    private void updateHeaderState(int dy) {
        int headerMargin = moveHeader(dy);
        // 判断箭头状态
        if (headerMargin >= 0 && refreshState != ReleaseToRefreshState) {
            arrowImage.clearAnimation();
            refreshState = ReleaseToRefreshState;
        } else if (headerMargin < 0 && headerMargin > -headerHeight) {
            arrowImage.clearAnimation();
            refreshState = PullToRefreshState;
        }
    }

    // 移动header view并返回它的TopMargin
    private int moveHeader(int dy) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();

        // 移动距离变为平时的15%
        float mp = dy * 0.15f;
        mp = lp.topMargin + mp;

        if (dy > 0 && pullDirection == PULL_UP
                && Math.abs(lp.topMargin) <= headerHeight) {
            return lp.topMargin;
        }
        // A pull-down drag moving up is ignored once the margin's absolute value reaches
        // headerHeight. This stops the header at its hidden position, and also freezes it once it
        // has been pulled a full header height down.
        if (dy < 0 && pullDirection == PULL_DOWN
                && Math.abs(lp.topMargin) >= headerHeight) {
            return lp.topMargin;
        }
        lp.topMargin = (int) mp;
        headerView.setLayoutParams(lp);
        invalidate();
        return lp.topMargin;
    }

    // footer view 相关方法
    private void addFooter() {
        footerView = inflater.inflate(R.layout.refresh_footer, this, false);
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                footerHeight);
        addView(footerView, params);
    }

    // 获取包含的listview或者scrollview
    private void findScrollChild() {
        int count = getChildCount();
        // The header added in init and the footer added in onFinishInflate count toward the three,
        // so only one content child fits between them.
        if (count < 3) {
            throw new IllegalArgumentException(
                    "this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }
        // 在除最后一个之外的子控件中查找listview 或scrollview
        for (int i = 0; i < count - 1; ++i) {
            View child = getChildAt(i);
            if (child instanceof AdapterView<?>) {
                adapterView = (AdapterView<?>) child;
            }
            if (child instanceof ScrollView) {
                scrollView = (ScrollView) child;
            }
        }
        if (adapterView == null && scrollView == null) {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView in this layout!");
        }
    }

    /**
     * 刷新，会调用刷新监听PullToRefreshView
     */
    private void startRefresh() {
        refreshState = RefreshingState;
        // Margin 0 pins the header fully visible for as long as the refresh lasts.
        setHeaderTopMargin(0);
        // 刷新开始就直接影藏掉箭头。
        arrowImage.setVisibility(View.GONE);
        arrowImage.clearAnimation();
        arrowImage.setImageDrawable(null);
        progressBar.setVisibility(View.VISIBLE);
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    /**
     * 刷新结束，由刷新监听在数据到后调用：收起头部，换回箭头动画，可以再次下拉
     */
    public void onHeaderRefreshComplete() {
        // Restores the hidden margin, the arrow animation and the state, which lets canPull accept
        // drags again.
        setHeaderTopMargin(-headerHeight);
        arrowImage.setVisibility(View.VISIBLE);
        arrowImage.setImageResource(R.anim.guide_anim);
        ((AnimationDrawable) arrowImage.getDrawable()).start();
        progressBar.setVisibility(View.GONE);
        refreshState = PullToRefreshState;
    }

    // 获取margintop
    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }

    // 设置margintop
    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addFooter();
        findScrollChild();
    }

    private int headerHeight;
    private int footerHeight;
    private int lastTouchY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        int action = ev.getAction();
        // Raw screen Y is used so that this layout's own header movement does not distort the
        // deltas.
        int y = (int) ev.getRawY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // lastTouchY is not advanced here, so canPull sees the total travel since down, and
            // the first move in onTouchEvent also measures from the down point.
            intercepted = canPull(y - lastTouchY);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            intercepted = false;
        }
        return intercepted;
    }

    private final static String TAG = "PullToRefreshView";
    private boolean touchDisabled;

    // 移动内容
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bConsume = true;
        if (touchDisabled) {
            return true;
        }
        int action = ev.getAction();
        int pY = (int) ev.getRawY();
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // Only a pull-down moves the header. A pull-up drag updates lastTouchY but leaves the
            // header in place.
            int dis = pY - lastTouchY;
            if (pullDirection == PULL_DOWN) {
                Log.i(TAG, " pull down!parent view move!");
                updateHeaderState(dis);
            }
            lastTouchY = pY;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // On release, a pull-down with the header fully shown (margin 0 or more) starts a
            // refresh; otherwise the header snaps back to hidden.
            int hm = getHeaderTopMargin();
            if (pullDirection == PULL_DOWN) {
                if (hm >= 0) {
                    // 开始刷新
                    startRefresh();
                } else {
                    // 还没有执行刷新，重新隐藏
                    setHeaderTopMargin(-headerHeight);
                }
            }
            // A pull-up release hides the header again whenever its margin is within one header
            // height of zero.
            if (pullDirection == PULL_UP && Math.abs(hm) < headerHeight) {
                setHeaderTopMargin(-headerHeight);
            }
        }
        bConsume = super.onTouchEvent(ev);
        return bConsume;
    }

    // 下拉刷新监听
    private HeaderRefreshListener headerRefreshListener;

    public void setOnHeaderRefreshListener(
            HeaderRefreshListener headerRefreshListener) {
        this.headerRefreshListener = headerRefreshListener;
    }

    // 数据
    private AdapterView<?> adapterView;
    private ScrollView scrollView;
    private int refreshState; // 刷新状态
    /**
     * The state codes are only compared with each other. refreshState starts at 0, which matches
     * none of them until a drag sets it.
     */
    private static final int ReleaseToRefreshState = 3; // 释放刷新
    private static final int PullToRefreshState = 2; // 下拉刷新
    private static final int RefreshingState = 4; // 正在刷新
    /**
     * Set by canPull and read by moveHeader and onTouchEvent; it keeps its last value between
     * gestures.
     */
    private static final int PULL_UP = 0;
    private static final int PULL_DOWN = 1;
}
