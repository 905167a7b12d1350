/*
 * Image view that zooms and pans by changing its image matrix. fitImageToView sets the base fit,
 * and saveScale tracks the zoom from 1 to MAX_SCALE relative to that fit. Pinches go through
 * scaleBy and one-finger moves through the translation in onTouchEvent. After each change,
 * fixTrans pulls the image back within limits and updateSides recomputes the edge flags the pager
 * reads. The fit is redone when the drawable or the view size changes, or when resetScale is
 * called.
 */
package me.quanerex.goddess.picture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以两指缩放、单指拖动的图片控件。图片先按比例完整显示在中间（缩放倍数 1），
 * 最多放大到 MAX_SCALE 倍；放大后拖动不会露出图片外的空白。单击触发 OnClickListener。
 * onLeftSide / onRightSide 表示图片的左 / 右边缘是否已在控件内，GalleryViewPager 据此决定是否翻页。
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	/** 图片左边缘已在控件内，再往右拖就该翻到上一页 */
	public boolean onLeftSide = true;
	/** 图片右边缘已在控件内，再往左拖就该翻到下一页 */
	public boolean onRightSide = true;

	private Matrix matrix = new Matrix();
	/**
	 * Scratch array for reading the matrix, reused on every call so none is allocated.
	 */
	private float[] matrixValues = new float[9];
	/** 相对完整显示时的缩放倍数 */
	private float saveScale = MIN_SCALE;
	/** 完整显示时图片的宽高 */
	private float origWidth, origHeight;
	private int viewWidth, viewHeight;

	private PointF last = new PointF();
	private boolean dragging = false;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is relative to the previous scale event, so successive calls multiply
				// into saveScale.
				scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A single tap counts as a click and reaches the view's OnClickListener.
				return performClick();
			}
		});
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 翻页器能否接管滑动：图片没有放大时可以
	 */
	public boolean pagerCanScroll() {
		// saveScale never drops below 1, so this holds exactly when the image is not zoomed.
		return saveScale <= MIN_SCALE;
	}

	/**
	 * 回到完整显示（翻页离开时调用）
	 */
	public void resetScale() {
		fitImageToView();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImageToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// The fit scale depends on the view size, so every resize refits the image.
		fitImageToView();
	}

	/**
	 * 按比例缩放图片使其完整显示并居中，缩放倍数回到 1
	 */
	private void fitImageToView() {
		Drawable drawable = getDrawable();
		// Reset before the early return, so an empty or unmeasured view still reports itself as
		// unzoomed.
		saveScale = MIN_SCALE;
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| viewWidth == 0 || viewHeight == 0) {
			onLeftSide = onRightSide = true;
			return;
		}
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		// Example: a 1080x1920 view with a 500x500 image takes the smaller ratio 2.16, which gives
		// 1080x1080 moved down by 420 to centre it.
		float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
		origWidth = scale * drawableWidth;
		origHeight = scale * drawableHeight;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
		setImageMatrix(matrix);
		updateSides();
	}

	private void scaleBy(float factor, float focusX, float focusY) {
		float origScale = saveScale;
		saveScale *= factor;
		if (saveScale > MAX_SCALE) {
			saveScale = MAX_SCALE;
			// Clamps the factor as well. Example: at 2.5 a factor of 1.5 would reach 3.75, so
			// saveScale becomes 3 and the factor 1.2.
			factor = MAX_SCALE / origScale;
		} else if (saveScale < MIN_SCALE) {
			saveScale = MIN_SCALE;
			factor = MIN_SCALE / origScale;
		}
		// 图片比控件小的方向以控件中心缩放，否则以两指中心缩放
		if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
			matrix.postScale(factor, factor, viewWidth / 2f, viewHeight / 2f);
		} else {
			matrix.postScale(factor, factor, focusX, focusY);
		}
		// Zooming out can leave the image off centre or show a margin, which fixTrans corrects.
		fixTrans();
		setImageMatrix(matrix);
		updateSides();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event; dragging is skipped while a pinch is in progress.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		PointF curr = new PointF(event.getX(), event.getY());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(curr);
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !scaleDetector.isInProgress() && getDrawable() != null) {
				float deltaX = curr.x - last.x;
				float deltaY = curr.y - last.y;
				// 某个方向上图片没有超出控件就不在该方向移动
				if (origWidth * saveScale <= viewWidth) {
					deltaX = 0;
				}
				if (origHeight * saveScale <= viewHeight) {
					deltaY = 0;
				}
				matrix.postTranslate(deltaX, deltaY);
				fixTrans();
				setImageMatrix(matrix);
				updateSides();
				// last moves only when a drag was applied, so each move continues from the last
				// applied point.
				last.set(curr.x, curr.y);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 两指变一指时，从剩下那根手指的位置接着拖
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}

	/**
	 * 把平移限制在不露出空白的范围：图片小于控件时居中，大于控件时边缘不进到控件里
	 */
	private void fixTrans() {
		matrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];
		// The displayed size is taken from origWidth and saveScale rather than from the matrix
		// scale.
		float fixX = getFixTrans(transX, viewWidth, origWidth * saveScale);
		float fixY = getFixTrans(transY, viewHeight, origHeight * saveScale);
		if (fixX != 0 || fixY != 0) {
			matrix.postTranslate(fixX, fixY);
		}
	}

	private float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;
		if (contentSize <= viewSize) {
			// Example: a 1080 view with 2160 of content allows a shift from -1080 to 0, so a shift
			// of 50 is corrected by -50. Content no wider than the view is held at the centred
			// position.
			minTrans = maxTrans = (viewSize - contentSize) / 2;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if (trans < minTrans) {
			return minTrans - trans;
		}
		if (trans > maxTrans) {
			return maxTrans - trans;
		}
		return 0;
	}

	private void updateSides() {
		matrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float contentWidth = origWidth * saveScale;
		// A tolerance of one pixel absorbs float rounding, so an edge resting on the view border
		// counts as reached.
		onLeftSide = transX >= -1;
		onRightSide = transX + contentWidth <= viewWidth + 1;
	}
}
