/*
 * TextView that copies any text it is given into a SpannableStringBuilder, adds emoji image spans
 * to the copy through EmojiconHandler and hands the copy to TextView. The size comes from init,
 * which runs after the superclass constructor and then sets the text again so the first text is
 * processed too.
 */
package me.quanerex.goddess.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import me.quanerex.goddess.R;

/**
 * 能显示表情图片的 TextView：设置的文字里的 Unicode 表情显示成 emoji_ 图片，
 * 大小取 emojiconSize 属性，默认与文字一样大。
 */
public class EmojiconTextView extends TextView {

	private int mEmojiconSize;

	public EmojiconTextView(Context context) {
		super(context);
		init(null);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
		mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
		a.recycle();
		// 父类构造时已设过一次文字，那时还不知道表情大小，这里重新设一次
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// 与 TextView 一样，null 当作空串
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		// 父类构造时表情大小还是 0，等 init 里重设文字时再加图片
		if (mEmojiconSize > 0) {
			// The spans go on the copy, so the caller's CharSequence object is not changed.
			EmojiconHandler.addEmojis(getContext(), builder, mEmojiconSize);
		}
		super.setText(builder, type);
	}
}
