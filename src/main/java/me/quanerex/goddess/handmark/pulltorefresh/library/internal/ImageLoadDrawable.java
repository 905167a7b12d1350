/*
 * Drawable that shows loading progress as a foreground image rising over a background image,
 * driven by a rate set through setRate. Below 1, the foreground is clipped to the bottom part of
 * the height, in proportion to the rate. At 1 or more, a separate end image replaces both. Its
 * intrinsic size comes from the background bitmap, and recycle releases all three bitmaps.
 */
package me.quanerex.goddess.handmark.pulltorefresh.library.internal;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import me.quanerex.goddess.R;
import me.quanerex.goddess.util.Logger;

public class ImageLoadDrawable extends Drawable {

	
	/**
	 * Fill fraction of the image. Any value of 1 or more selects the end image.
	 */
	protected float rate = 0;
	
	protected Paint mPaint;
	protected Resources r;

	protected Bitmap bitmapBackground;
	protected Bitmap bitmapForeground;
	protected Bitmap bitmapEnd;
	
	protected Logger log = Logger.getLogger();
	
	protected int mWidth, mHeight;

	public ImageLoadDrawable(Resources r) {
		this.r = r;
		init();
	}

	/**
	 * All three bitmaps are decoded once, here. If an OutOfMemoryError is thrown, the bitmaps not
	 * yet decoded stay null, and if the background failed the size stays 0 by 0.
	 */
	private void init()
	{
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		try {
			bitmapBackground = BitmapFactory.decodeResource(r, R.drawable.loading1); 
			mWidth = bitmapBackground.getWidth();
			mHeight = bitmapBackground.getHeight();
			bitmapForeground = BitmapFactory.decodeResource(r, R.drawable.loading15); 
			bitmapEnd = BitmapFactory.decodeResource(r, R.drawable.loading16); 
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		try {
			if(rate >= 1){ 
				//完成了就显示另外一个图片
				if(bitmapEnd != null)
					canvas.drawBitmap(bitmapEnd, 0, 0, mPaint);
			}else{
				
				canvas.save();
				
				if(bitmapBackground != null)
					canvas.drawBitmap(bitmapBackground, 0, 0, mPaint);
				canvas.restore();
				
				canvas.save();
				// Top edge of the visible foreground band. With mHeight 100 and rate 0.3, h is 100
				// - 30 = 70, so rows 70 to 100 show and the fill grows upward as the rate rises.
				int h = 0;
				if(rate <= 1){ 
					h = mHeight - (int)(mHeight * rate);
				}
				canvas.clipRect(0, h, mWidth, mHeight);
				canvas.drawBitmap(bitmapForeground, 0, 0, mPaint);
				canvas.restore();
		
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public void setRate(float rate)
	{
		this.rate = rate;
	}
	
	@Override
	public void setAlpha(int alpha) {
	
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	
	}

	@Override
	public int getOpacity() {
		return 100;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}
	
	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}
	
	public void recycle()
	{
		if(bitmapBackground != null && !bitmapBackground.isRecycled()){
			bitmapBackground.recycle();
			bitmapBackground = null;
		}
		if(bitmapForeground != null && !bitmapForeground.isRecycled()){
			bitmapForeground.recycle();
			bitmapForeground = null;
		}
		if(bitmapEnd != null && !bitmapEnd.isRecycled()){
			bitmapEnd.recycle();
			bitmapEnd = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
}
