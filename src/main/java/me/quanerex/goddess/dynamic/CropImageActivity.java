/*
 * Lets the user choose a square part of an image and returns it as a jpg file. onCreate loads the
 * image named by the "uri" extra through Util.getSmallBitmap, with the screen size as bounds, and
 * gives it to CropView. CropView fits the image into the view, shades all but a square frame, and
 * moves or scales that frame by touch while keeping it inside the image. The done button saves the
 * crop to the cache directory and returns its path, and back returns RESULT_CANCELED. onDestroy
 * detaches the bitmap from CropView and then recycles it.
 */
package me.quanerex.goddess.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.util.Util;

/**
 * 头像裁剪：传入图片路径 "uri"，用户拖动/缩放正方形裁剪框，
 * 完成后把裁剪结果存成 jpg，以 "backurl" 返回文件路径（RESULT_OK）。
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	// 裁剪结果的最大边长
	private static final int MAX_SIZE = 640;

	private CropView mCropView;
	/**
	 * CropView holds this same reference, so it is recycled only after the view has let go of it.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);

		ImageView back = (ImageView) findViewById(R.id.chat_title_back_img);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.chat_title_room)).setText("裁剪图片");
		TextView done = (TextView) findViewById(R.id.chat_title_set_textview);
		done.setText("完成");
		done.setOnClickListener(this);
		mCropView = (CropView) findViewById(R.id.crop_view);

		String path = getIntent().getStringExtra("uri");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (path != null) {
			mBitmap = Util.getSmallBitmap(path, dm.widthPixels, dm.heightPixels);
		}
		// Covers both a missing extra and a failed load; the return keeps setBitmap from running
		// with nothing to show.
		if (mBitmap == null) {
			Util.ShowTips(getApplicationContext(), "图片获取失败");
			finish();
			return;
		}
		mCropView.setBitmap(mBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_title_back_img:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.chat_title_set_textview:
			// The crop is at most MAX_SIZE on a side, so an 800-pixel square crop comes back as
			// 640 by 640.
			String path = saveCropBitmap(mCropView.getCropBitmap(MAX_SIZE));
			if (path == null) {
				Util.ShowTips(getApplicationContext(), "图片保存失败");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("backurl", path);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪结果写入缓存目录，返回文件路径；写失败返回 null
	 */
	private String saveCropBitmap(Bitmap bitmap) {
		// The millisecond timestamp gives each save its own name, so a later crop does not
		// overwrite a path already returned.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on both the success and the failure path; a failed close is
			// only logged and does not change the returned path.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching first stops onDraw from touching a recycled bitmap, since both layoutRects and
		// onDraw return early on null.
		mCropView.setBitmap(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	/**
	 * 显示整张图片，上面盖一个正方形裁剪框：单指拖动裁剪框，双指缩放裁剪框。
	 */
	public static class CropView extends View {
		// 裁剪框最小边长（dp）
		private static final int MIN_CROP_DP = 60;

		private Bitmap mBitmap;
		// 图片在控件中的显示区域
		private RectF mImageRect = new RectF();
		// 裁剪框
		private RectF mCropRect = new RectF();
		private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		private Paint mShadePaint = new Paint();
		private Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float mLastX, mLastY;
		/**
		 * Smallest frame side in pixels; for example, 60 dp at density 3 gives 180 px.
		 */
		private float mMinCrop;
		private ScaleGestureDetector mScaleDetector;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mShadePaint.setColor(Color.argb(160, 0, 0, 0));
			mFramePaint.setColor(Color.WHITE);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			mMinCrop = MIN_CROP_DP * getResources().getDisplayMetrics().density;
			// Each scale event passes its step factor to scaleCrop, so a pinch grows or shrinks
			// the frame bit by bit.
			mScaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							scaleCrop(detector.getScaleFactor());
							return true;
						}
					});
		}

		public void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			layoutRects();
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Needed because setBitmap runs in onCreate, before the view has a size, and
			// layoutRects then returns early.
			layoutRects();
		}

		/**
		 * 图片按比例居中放入控件，裁剪框取图片短边的 80%，居中
		 */
		private void layoutRects() {
			if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			// Fit-inside scale. For a 1080x1600 view and a 2000x1000 bitmap, min(0.54, 1.6) gives
			// 0.54, so the image is 1080x540 with top 530, and the frame is a 432 px square at its
			// centre.
			float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
					(float) getHeight() / mBitmap.getHeight());
			float w = mBitmap.getWidth() * scale;
			float h = mBitmap.getHeight() * scale;
			float left = (getWidth() - w) / 2;
			float top = (getHeight() - h) / 2;
			mImageRect.set(left, top, left + w, top + h);
			float size = Math.min(w, h) * 0.8f;
			mCropRect.set(mImageRect.centerX() - size / 2, mImageRect.centerY() - size / 2,
					mImageRect.centerX() + size / 2, mImageRect.centerY() + size / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (mBitmap == null) {
				return;
			}
			canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
			// 裁剪框外的部分加暗
			canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadePaint);
			// Together with the band above, these three shade the rest of the image. The band
			// below spans the full width, while the left and right bands run only between the
			// frame's top and bottom, so no area is darkened twice.
			canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
			canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
			canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadePaint);
			canvas.drawRect(mCropRect, mFramePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The scale detector sees every event first so it can track pinches; returning true
			// below keeps this view receiving the whole gesture.
			mScaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging is skipped during a pinch or with several fingers down, but the last
				// position is still updated so the next drag step does not jump.
				if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
					moveCrop(event.getX() - mLastX, event.getY() - mLastY);
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 抬起一指后以剩下那指的位置继续拖动
				int index = event.getActionIndex() == 0 ? 1 : 0;
				// The lifted pointer is at getActionIndex. Choosing 1 when that is 0, and 0
				// otherwise, always picks a finger that is still down.
				mLastX = event.getX(index);
				mLastY = event.getY(index);
				break;
			default:
				break;
			}
			return true;
		}

		/**
		 * 平移裁剪框，不超出图片区域
		 */
		private void moveCrop(float dx, float dy) {
			// Offset first, then push back: a drag 50 px past the right edge is undone by
			// keepInImage, so the frame stops flush with the image.
			mCropRect.offset(dx, dy);
			keepInImage();
			invalidate();
		}

		/**
		 * 以裁剪框中心缩放，边长限制在最小值和图片短边之间
		 */
		private void scaleCrop(float factor) {
			float max = Math.min(mImageRect.width(), mImageRect.height());
			float size = mCropRect.width() * factor;
			// Clamps the side to between min(mMinCrop, max) and max, so an image shorter than
			// mMinCrop still gets a frame. With max 540 and min 180, factor 1.5 on 432 gives 648,
			// which is clamped to 540.
			size = Math.max(Math.min(size, max), Math.min(mMinCrop, max));
			float cx = mCropRect.centerX();
			float cy = mCropRect.centerY();
			mCropRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
			keepInImage();
			invalidate();
		}

		/**
		 * Shifts the frame back by its overrun on each axis. The frame is never wider than the
		 * image's short side, so fixing one edge cannot push the opposite edge out.
		 */
		private void keepInImage() {
			float dx = 0, dy = 0;
			if (mCropRect.left < mImageRect.left) {
				dx = mImageRect.left - mCropRect.left;
			} else if (mCropRect.right > mImageRect.right) {
				dx = mImageRect.right - mCropRect.right;
			}
			if (mCropRect.top < mImageRect.top) {
				dy = mImageRect.top - mCropRect.top;
			} else if (mCropRect.bottom > mImageRect.bottom) {
				dy = mImageRect.bottom - mCropRect.bottom;
			}
			mCropRect.offset(dx, dy);
		}

		/**
		 * 按裁剪框从原图截出正方形，边长超过 maxSize 时缩小到 maxSize
		 */
		public Bitmap getCropBitmap(int maxSize) {
			// View-to-bitmap factor; one ratio serves both axes because mImageRect kept the
			// bitmap's aspect. A 2000 px width shown at 1080 px gives about 1.85, so a 432 px
			// frame becomes 800 px.
			float scale = mBitmap.getWidth() / mImageRect.width();
			int x = Math.round((mCropRect.left - mImageRect.left) * scale);
			int y = Math.round((mCropRect.top - mImageRect.top) * scale);
			int size = Math.round(mCropRect.width() * scale);
			// Rounding can put x plus size one pixel past the bitmap; capping size to the space
			// right of x and below y keeps createBitmap in bounds.
			size = Math.min(size, Math.min(mBitmap.getWidth() - x, mBitmap.getHeight() - y));
			Bitmap crop = Bitmap.createBitmap(mBitmap, x, y, size, size);
			// Only shrinks; a crop under maxSize keeps its size.
			if (size > maxSize) {
				crop = Bitmap.createScaledBitmap(crop, maxSize, maxSize, true);
			}
			return crop;
		}
	}
}
