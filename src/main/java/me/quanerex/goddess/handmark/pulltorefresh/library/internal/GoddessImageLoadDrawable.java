/*
 * Self-animating version of the fill drawable. Between start() and stop(), each draw raises the
 * fill level by 0.01 at most once every 10 ms, then calls invalidateSelf() to ask for another
 * draw. The level wraps back to empty when it reaches 1. It never draws the end bitmap, so the
 * fill keeps looping.
 */
package me.quanerex.goddess.handmark.pulltorefresh.library.internal;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;

/**
 * 带动画的drawable
 */
public class GoddessImageLoadDrawable extends ImageLoadDrawable implements Animatable {

	private boolean running = false;
	
	public GoddessImageLoadDrawable(Resources r) {
		super(r);
		rate = 0;
	}

	@Override
	public void start() {
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Wall-clock time of the last rate step. Because it starts at zero, the first draw while
	 * running takes a step at once.
	 */
	private long time;
	
	@Override
	public void draw(Canvas canvas) {
		
		
		if(running)
		{
			long dt = System.currentTimeMillis() - time;
			if(dt >= 10)
			{	
				time = System.currentTimeMillis();
				rate += 0.01;
			}
			invalidateSelf();
		}
		try {
			if(rate >= 1){ 
				rate = 0;
			}
			canvas.save();
			
			if(bitmapBackground != null)
				canvas.drawBitmap(bitmapBackground, 0, 0, mPaint);
			canvas.restore();
			
			canvas.save();
			int h = 0;
			if(rate <= 1){ 
				h = mHeight - (int)(mHeight * rate);
			}
			canvas.clipRect(0, h, mWidth, mHeight);
			canvas.drawBitmap(bitmapForeground, 0, 0, mPaint);
			canvas.restore();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

}
