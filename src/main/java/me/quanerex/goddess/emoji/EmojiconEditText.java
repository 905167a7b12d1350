/*
 * Edit box that, after every text change, attaches emoji image spans to its own editable text
 * through EmojiconHandler. Each constructor runs the superclass first and then init, which reads
 * the size and sets the text again so the starting content is scanned once the size is known.
 */
package me.quanerex.goddess.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import me.quanerex.goddess.R;

/**
 * 能显示表情图片的输入框：文字每次改变后，把其中的 Unicode 表情显示成 emoji_ 图片，
 * 大小取 emojiconSize 属性，默认与文字一样大。
 */
public class EmojiconEditText extends EditText {

	/**
	 * Emoji image edge in pixels; stays 0 until init reads it, and onTextChanged takes 0 as the
	 * signal to skip.
	 */
	private int mEmojiconSize;

	public EmojiconEditText(Context context) {
		super(context);
		init(null);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
		// getDimension returns pixels and the cast drops the fraction, so 21.5 px becomes 21.
		mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
		a.recycle();
		setText(getText());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造过程中也会调到这里，那时表情大小还没读出，等 init 里重设文字时再处理
		if (mEmojiconSize > 0) {
			// The whole editable is scanned, not only the changed range; the span check in
			// addEmojis keeps earlier images from being doubled.
			EmojiconHandler.addEmojis(getContext(), getText(), mEmojiconSize);
		}
	}
}
