/*
 * Vertical pull-to-refresh container with a header and a footer LoadingLayout laid out just
 * outside its bounds, around a content view made by the subclass; it scrolls itself to reveal
 * them. Touch handling decides when a drag starts through checkStartDrag and the subclass's
 * isReadyForPullStart/End. pullEvent turns finger travel into scroll and drives a four-state
 * machine, and setState updates the layouts, animates the scroll through SmoothScrollRunnable and
 * calls the listener. The host calls onRefreshComplete when loading ends to return to RESET.
 */
package me.quanerex.goddess.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.handmark.pulltorefresh.library.internal.GoddessLoadingLayout;
import me.quanerex.goddess.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * 下拉刷新容器：上面是头部提示布局，中间是可刷新的内容控件，下面是底部提示布局。
 * 头部和底部平时在可见区域之外，拉动时整个控件滚动把它们露出来，拉够距离松手就进入刷新状态并回调监听。
 */
public abstract class PullToRefreshBase<T extends View> extends ViewGroup {

	/** 手指移动距离与控件滚动距离之比 */
	private static final float FRICTION = 2.0f;
	private static final int SMOOTH_SCROLL_DURATION_MS = 200;

	/**
	 * 可以拉动的方向
	 */
	public static enum Mode {
		/** 从顶部下拉 */
		PULL_FROM_START,
		/** 从底部上拉 */
		PULL_FROM_END,
		/** 上下都可以拉 */
		BOTH;

		/** 旧名字，同 PULL_FROM_START */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
		/** 旧名字，同 PULL_FROM_END */
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * 拉动的方向，这里只有竖直方向
	 */
	public static enum Orientation {
		VERTICAL
	}

	/**
	 * 只需知道“刷新了”的监听
	 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * 分别处理下拉和上拉的监听
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * Cycle: RESET, PULL_TO_REFRESH while the pull is within the layout height, RELEASE_TO_REFRESH
	 * once past it, REFRESHING after a release in that state, and back to RESET on a shorter
	 * release or on onRefreshComplete.
	 */
	private static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	private int mTouchSlop;
	private float mLastMotionX, mLastMotionY;
	/**
	 * Y of the down event; pull distance is measured from here, so the touch slop covered before
	 * the drag began also counts.
	 */
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;

	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_FROM_START;
	/** 当前这一次拉动的方向，PULL_FROM_START 或 PULL_FROM_END */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mPullEnabled = true;

	private T mRefreshableView;

	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	/**
	 * The running scroll animation, kept so a new one can stop it first.
	 */
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Called from the base constructor, so implementations run before their own class's fields
		// are initialised and must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		// 内容控件用 xml 里的属性创建，不能再带着本控件的 id
		mRefreshableView.setId(View.NO_ID);

		mHeaderLayout = new GoddessLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
		mFooterLayout = new GoddessLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, null);

		// Child order is header, content, footer; measuring and layout below use the fields, not
		// the indices.
		addView(mHeaderLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(mFooterLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		updateUIForMode();
	}

	/**
	 * 建立中间的内容控件（ListView、GridView、WebView）
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 内容是否已在最顶端，此时可以下拉
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 内容是否已在最底端，此时可以上拉
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		mPullEnabled = enable;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		// Only one kind of listener is kept; setting one clears the other.
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * 数据加载完后调用，收起正在显示的头部或底部
	 */
	public final void onRefreshComplete() {
		// In any other state this does nothing, so calling it when no refresh is running is
		// harmless.
		if (mState == State.REFRESHING) {
			setState(State.RESET);
		}
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/**
	 * 同时设置头部（includeStart）和/或底部（includeEnd）提示布局的文字、图片
	 */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		// A new proxy on each call; with both flags false it forwards to nothing.
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart) {
			proxy.layouts.add(mHeaderLayout);
		}
		if (includeEnd) {
			proxy.layouts.add(mFooterLayout);
		}
		return proxy;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing or disabled, every touch goes to the content view.
		if (!mPullEnabled || mState == State.REFRESHING) {
			return false;
		}
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once dragging, every later move is taken from the child, which then receives a cancel.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = event.getY();
			mLastMotionX = event.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event);
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mPullEnabled || mState == State.REFRESHING) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 内容控件没有接下按下事件（例如点在空白处）时，由这里接着判断是否拉动
			mLastMotionY = mInitialMotionY = event.getY();
			mLastMotionX = event.getX();
			// Returning true when the content is at an edge keeps the following moves coming to
			// this view.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(event);
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Releasing beyond the layout height starts a refresh; anything shorter, including
				// a cancel, scrolls back to 0.
				if (mState == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING);
				} else {
					setState(State.RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 本控件的大小就是内容控件的大小；头部和底部按自身内容高度量出
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first pass only learns the content's own size; the content is measured again below
		// with the exact final size.
		measureChild(mRefreshableView, widthMeasureSpec, heightMeasureSpec);
		final int width = resolveSize(mRefreshableView.getMeasuredWidth(), widthMeasureSpec);
		final int height = resolveSize(mRefreshableView.getMeasuredHeight(), heightMeasureSpec);
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// An unspecified height lets the header and footer take their content height, which
		// onLayout uses to place them.
		final int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderLayout.measure(childWidthSpec, childHeightSpec);
		mFooterLayout.measure(childWidthSpec, childHeightSpec);
		mRefreshableView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	/**
	 * 内容控件占满本控件，头部放在上边缘之外，底部放在下边缘之外，拉动时靠滚动露出
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		mRefreshableView.layout(0, 0, width, height);
		// The header spans -height..0, so a scrollY of minus its height shows it fully; the footer
		// runs from the bottom edge down.
		mHeaderLayout.layout(0, -mHeaderLayout.getMeasuredHeight(), width, 0);
		mFooterLayout.layout(0, height, width, height + mFooterLayout.getMeasuredHeight());
	}

	private void updateUIForMode() {
		mHeaderLayout.setVisibility(mMode.showHeaderLoadingLayout() ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(mMode.showFooterLoadingLayout() ? View.VISIBLE : View.GONE);
		// BOTH starts with the top; checkStartDrag picks the real direction for each drag.
		mCurrentMode = (mMode != Mode.PULL_FROM_END) ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
		requestLayout();
	}

	/**
	 * 竖直方向移动超过 touchSlop 且比水平方向多，并且内容已到头，才开始拉动
	 */
	private void checkStartDrag(MotionEvent event) {
		final float y = event.getY(), x = event.getX();
		final float diff = y - mLastMotionY;
		final float absDiff = Math.abs(diff);
		// Example: with a slop of 16, a move of 30 down and 10 across with the content at its top
		// starts a downward pull; a move of 10, or one more sideways than vertical, starts nothing
		// yet.
		if (absDiff > mTouchSlop && absDiff > Math.abs(x - mLastMotionX)) {
			if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
				// Later moves compare against this point only until dragging starts; pullEvent
				// measures from mInitialMotionY.
				mLastMotionY = y;
				mIsBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_START;
			} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
				mLastMotionY = y;
				mIsBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_END;
			}
		}
	}

	private boolean isReadyForPull() {
		return (mMode.showHeaderLoadingLayout() && isReadyForPullStart())
				|| (mMode.showFooterLoadingLayout() && isReadyForPullEnd());
	}

	private void pullEvent() {
		final int newScrollValue;
		final int itemDimension;
		final LoadingLayout layout;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mFooterLayout.getContentSize();
			layout = mFooterLayout;
		} else {
			// Example pulling down: initial 100 and last 300 give min(-200,0)/2 = -100, which
			// scrolls 100 px to show the header; clamping to one sign keeps a move back past the
			// start point from showing the footer.
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mHeaderLayout.getContentSize();
			layout = mHeaderLayout;
		}
		setHeaderScroll(newScrollValue);

		// Progress is skipped while the layout has not been laid out, since getContentSize is 0
		// then.
		if (newScrollValue != 0 && itemDimension > 0) {
			final int distance = Math.abs(newScrollValue);
			layout.onPull(distance / (float) itemDimension);
			// With a content size of 80, a distance of 60 enters PULL_TO_REFRESH, 100 then moves
			// to RELEASE_TO_REFRESH, and coming back to 80 or less returns to PULL_TO_REFRESH;
			// RELEASE_TO_REFRESH is reached only from PULL_TO_REFRESH.
			if (mState != State.PULL_TO_REFRESH && itemDimension >= distance) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < distance) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private void setState(State state) {
		mState = state;
		switch (state) {
		// Both layouts are reset, since either may have changed its text during the last drag.
		case RESET:
			mIsBeingDragged = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			smoothScrollTo(0);
			break;
		case PULL_TO_REFRESH:
			currentLoadingLayout().pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			currentLoadingLayout().releaseToRefresh();
			break;
		case REFRESHING:
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mFooterLayout.refreshing();
				// Scrolls so the whole footer (or header, below) stays on screen while refreshing.
				smoothScrollTo(mFooterLayout.getContentSize());
			} else {
				mHeaderLayout.refreshing();
				smoothScrollTo(-mHeaderLayout.getContentSize());
			}
			// Called after mState is REFRESHING, so the listener may call onRefreshComplete at
			// once; that starts a scroll back to 0 and stops this one.
			callRefreshListener();
			break;
		}
	}

	private LoadingLayout currentLoadingLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void callRefreshListener() {
		// The one-argument listener is checked first; the setters keep at most one of the two
		// non-null.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * 滚动整个控件；负值露出头部，正值露出底部。最多拉到控件高度的一半。
	 */
	private void setHeaderScroll(int value) {
		// Example: a height of 800 limits the scroll to ±400, however far the finger travels.
		final int maximumPullScroll = Math.round(getHeight() / FRICTION);
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		scrollTo(0, value);
	}

	private void smoothScrollTo(int scrollValue) {
		if (mCurrentSmoothScrollRunnable != null) {
			mCurrentSmoothScrollRunnable.stop();
		}
		final int oldScrollValue = getScrollY();
		// The old animation is stopped in every case, so two never fight over scrollY; if the view
		// is already at the target, no new one is posted.
		if (oldScrollValue != scrollValue) {
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, scrollValue);
			post(mCurrentSmoothScrollRunnable);
		}
	}

	/**
	 * 在 SMOOTH_SCROLL_DURATION_MS 内从 from 滚到 to
	 */
	private final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator = new DecelerateInterpolator();
		private final int mScrollToY;
		private final int mScrollFromY;
		private boolean mContinueRunning = true;
		private long mStartTime = -1;

		public SmoothScrollRunnable(int fromY, int toY) {
			mScrollFromY = fromY;
			mScrollToY = toY;
		}

		@Override
		public void run() {
			if (!mContinueRunning) {
				return;
			}
			int currentY;
			// The first frame only records the start time and stays at the start position.
			if (mStartTime == -1) {
				mStartTime = SystemClock.uptimeMillis();
				currentY = mScrollFromY;
			} else {
				// Elapsed time in thousandths of the duration, clamped to 0..1000: 100 ms of 200
				// gives 500, which the decelerating curve turns into 0.75 of the distance.
				long normalizedTime = (1000 * (SystemClock.uptimeMillis() - mStartTime)) / SMOOTH_SCROLL_DURATION_MS;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
				final int deltaY = Math.round((mScrollFromY - mScrollToY)
						* mInterpolator.getInterpolation(normalizedTime / 1000f));
				currentY = mScrollFromY - deltaY;
			}
			scrollTo(0, currentY);
			// At 1000 the curve gives exactly 1, so currentY equals the target and the reposting
			// stops.
			if (currentY != mScrollToY) {
				postDelayed(this, 16);
			}
		}

		public void stop() {
			// The flag also stops a frame that was already posted or is being run.
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}

	/**
	 * 把设置转给选中的几个提示布局
	 */
	private static class LoadingLayoutProxy implements ILoadingLayout {
		/**
		 * Filled only by getLoadingLayoutProxy.
		 */
		final ArrayList<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout layout : layouts) {
				layout.setLastUpdatedLabel(label);
			}
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			for (LoadingLayout layout : layouts) {
				layout.setLoadingDrawable(drawable);
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setRefreshingLabel(refreshingLabel);
			}
		}

		@Override
		public void setPullLabel(CharSequence label) {
			for (LoadingLayout layout : layouts) {
				layout.setPullLabel(label);
			}
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			for (LoadingLayout layout : layouts) {
				layout.setReleaseLabel(label);
			}
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			for (LoadingLayout layout : layouts) {
				layout.setTextTypeface(tf);
			}
		}
	}
}
