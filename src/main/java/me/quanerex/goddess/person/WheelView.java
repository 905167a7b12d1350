/*
 * Vertical picker that paints a window of adapter items around currentItem, with scrollingOffset
 * shifting them by a fraction of a row. Drags feed doScroll directly. Flings, animated selection
 * and snapping all run through the scroller, and scrollStep applies each frame's change to
 * doScroll. doScroll turns whole rows of offset into changes of the current item and tells
 * listeners about each change. When a scroll stops, justify animates the leftover offset to the
 * nearest row, and the justifying flag keeps that alignment from being repeated.
 */
package me.quanerex.goddess.person;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 竖直滚轮选择控件（地区选择用）：显示 5 行，中间一行是当前项。
 * 手指拖动或甩动滚动，停下后对齐到最近的一项；cyclic 时首尾相接。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 300;
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CENTER_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;

	private TextPaint itemPaint;
	private TextPaint centerPaint;
	private Paint linePaint;
	/**
	 * Row height in pixels: text height plus 10dp of padding above and below. Every offset and
	 * scroll distance is measured against it.
	 */
	private int itemHeight;

	/** 当前项相对正中的偏移，正值表示内容向下移 */
	private int scrollingOffset = 0;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller position already applied, so each frame scrolls only by the difference.
	 */
	private int lastScrollY;
	/** 正在做停下后的对齐动画 */
	private boolean justifying = false;

	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(TEXT_COLOR);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new TextPaint(itemPaint);
		centerPaint.setColor(CENTER_TEXT_COLOR);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);

		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		itemHeight = (int) Math.ceil(fm.descent - fm.ascent) + padding * 2;

		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// 新数据里没有原来的位置时回到第一项
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		// Drops any running scroll so that it doesn't carry on over the new data.
		stopScrolling();
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 选中第 index 项；超出范围时 cyclic 则绕回，否则不动。animated 时滚动过去。
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (cyclic) {
				while (index < 0) {
					// Example with count 5: index -7 becomes 3 after 5 is added twice, and index
					// 12 becomes 2 through the modulo.
					index += count;
				}
				index %= count;
			} else {
				return;
			}
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			// Example on a cyclic wheel of 10 items, going from item 1 to item 9: the 8 rows
			// exceed 5, so the value becomes -2 and the wheel wraps back through item 0.
			int itemsToScroll = index - currentItem;
			if (cyclic && Math.abs(itemsToScroll) > count / 2) {
				// 绕另一边更近
				itemsToScroll += itemsToScroll > 0 ? -count : count;
			}
			stopScrolling();
			justifying = false;
			lastScrollY = 0;
			// A negative distance moves the content up, which advances the index. Subtracting
			// scrollingOffset also removes any partial row, so the scroll ends on a row.
			scroller.startScroll(0, 0, 0, -itemsToScroll * itemHeight - scrollingOffset, SCROLL_DURATION);
			// scrollStep drives the scroll frame by frame and, with justifying false, aligns to a
			// row when it ends.
			post(scrollStep);
		} else {
			stopScrolling();
			scrollingOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			// Listeners hear every change, including each row passed during a drag or fling, not
			// only the final one.
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * 第 index 项的文字；cyclic 时绕回，否则超出范围为 null
	 */
	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return null;
			}
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		// The width fits the longest item, counted in widths of one CJK character, with a minimum
		// of 4 characters.
		int width = (int) (Math.max(maxLength, 4) * itemPaint.measureText("字")) + getPaddingLeft()
				+ getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float centerY = getHeight() / 2f;
		final float centerX = getWidth() / 2f;
		final Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// This shift centres the glyphs vertically on y instead of placing the baseline there.
		final float baselineShift = -(fm.ascent + fm.descent) / 2;

		// Draws 7 rows, one beyond each edge of the 5 visible rows, so rows sliding in during a
		// scroll are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// Only the row lying within half a row of the centre gets the darker centre paint.
			TextPaint paint = Math.abs(y - centerY) < itemHeight / 2f ? centerPaint : itemPaint;
			canvas.drawText(text, centerX, y + baselineShift, paint);
		}
		// 中间一行上下的分隔线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// An UP that the detector doesn't report as handled, such as the end of a plain drag, is
		// aligned here. A fling aligns itself when its scroll ends.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Touching the wheel stops any fling or alignment so that the finger takes over.
			stopScrolling();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous position minus the current one, so it is negated to make
			// downward drags positive.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			stopScrolling();
			justifying = false;
			lastScrollY = 0;
			// The fling starts from 0; scrollStep applies the change in position on each frame.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
			post(scrollStep);
			return true;
		}
	};

	/**
	 * 滚动 delta 像素（正值内容向下），越过整行时换当前项
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// Counts whole rows passed; integer division truncates toward zero. Example: itemHeight 60
		// and offset 130 give 2, so item 3 becomes item 1 and 10 is left over.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = adapter.getItemsCount();
		if (cyclic && itemsCount > 0) {
			while (pos < 0) {
				pos += itemsCount;
			}
			pos %= itemsCount;
		} else if (pos < 0) {
			// Clamp when not cyclic. Example: from item 1 with offset 130, count drops to 1 and
			// the item becomes 0 with offset 70, and the edge check below then sets the offset to
			// 0.
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		// Read before the listeners run, so the remainder comes from this scroll's offset even if
		// a listener resets scrollingOffset.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			changeCurrentItem(pos);
		}
		scrollingOffset = offset - count * itemHeight;
		if (!cyclic) {
			// 不循环时两端不能再往外拉
			if ((currentItem == 0 && scrollingOffset > 0)
					|| (currentItem == itemsCount - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
			}
		}
		invalidate();
	}

	/**
	 * 停下后对齐到最近的一项
	 */
	private void justify() {
		int target = 0;
		// Rounds to the nearer row. With itemHeight 60, offset 40 aims at 60 (distance 20), which
		// doScroll turns into the next item with offset 0; offset -20 aims back at 0.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			target = scrollingOffset > 0 ? itemHeight : -itemHeight;
		}
		int distance = target - scrollingOffset;
		if (distance == 0) {
			return;
		}
		stopScrolling();
		// Marks this scroll as the alignment, so scrollStep doesn't align again when it ends.
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		post(scrollStep);
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		// Also removes any pending frame, so the next post starts a single chain of frames.
		removeCallbacks(scrollStep);
	}

	/** 每帧按 scroller 的位置滚一步，结束后对齐 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// Advances the scroller to the current time before its position is read.
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				// Runs again after about one frame at 60 frames per second.
				postDelayed(this, 16);
			} else if (!justifying) {
				justify();
			} else {
				justifying = false;
			}
		}
	};

}
