/*
 * Draws the content description as centered text over what the ImageView painted, sized to fit the
 * drawn image area.
 */
package me.quanerex.goddess.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按钮图片：占位图只是一块颜色，所以把 contentDescription 的字写在图上，让用户看出它做什么。
 * 字随图片一起显示、隐藏，触摸仍由图片自己接收。
 */
public class WordImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		// 白色描边，深浅底色上都看得清
		paint.setShadowLayer(3, 0, 0, Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null) {
			return;
		}
		// 字写在画出的图上；只有背景时写在整个控件上
		RectF box = new RectF(0, 0, getWidth(), getHeight());
		// The bounds are mapped through the image matrix to find where the scale type placed the
		// image. They are then moved by the padding, since the matrix leaves it out.
		if (getDrawable() != null) {
			box.set(getDrawable().getBounds());
			getImageMatrix().mapRect(box);
			box.offset(getPaddingLeft(), getPaddingTop());
		}
		String text = word.toString();
		paint.setTextSize(Math.min(14 * getResources().getDisplayMetrics().scaledDensity, box.height() * 0.5f));
		float width = paint.measureText(text);
		if (width > box.width() - 4) {
			// Shrinks in proportion to leave 2 px each side. At density 2, 14sp is 28 px; a 112 px
			// label in a 60 px box drops to 28 × 56 / 112 = 14 px.
			paint.setTextSize(paint.getTextSize() * (box.width() - 4) / width);
		}
		// ascent is negative, so subtracting half of ascent plus descent puts the text's vertical
		// middle on the box center.
		canvas.drawText(text, box.centerX(), box.centerY() - (paint.ascent() + paint.descent()) / 2f, paint);
	}
}
