/*
 * Scans text code point by code point and places a bottom-aligned ImageSpan over each emoji
 * sequence whose drawable resource exists, naming the resource from the code points. addEmojis
 * does the scan, hex4 pads the hex parts of names, and getResId looks names up once each through a
 * static cache shared by all callers.
 */
package me.quanerex.goddess.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;

/**
 * 把文字里的 Unicode 表情换成图片。图片资源按码点命名：emoji_1f604；
 * 国旗是两个区域字母 emoji_1f1e8_1f1f3；键帽数字和 # 是 emoji_0031、emoji_0023。
 * 没有对应图片的字符保持原样。
 */
class EmojiconHandler {

	private static final int VARIATION_SELECTOR = 0xFE0F;
	private static final int COMBINING_KEYCAP = 0x20E3;

	/** 资源名到资源 id 的缓存，0 表示没有这张图 */
	private static final HashMap<String, Integer> sResIds = new HashMap<String, Integer>();

	private EmojiconHandler() {
	}

	/**
	 * 给 text 里的表情加上 size×size 像素的图片 span；已有图片 span 的位置不再重复添加
	 */
	static void addEmojis(Context context, Spannable text, int size) {
		final int length = text.length();
		int i = 0;
		while (i < length) {
			final int cp = Character.codePointAt(text, i);
			int end = i + Character.charCount(cp);
			String name = null;

			// Example: '#', FE0F, 20E3 gives emoji_0023 and covers three chars; a digit with no
			// 20E3 after it gets no name and is left as plain text.
			if (cp == '#' || (cp >= '0' && cp <= '9')) {
				// 键帽：数字或 # 后跟（可选的 FE0F 和）20E3
				int next = end;
				if (next < length && text.charAt(next) == VARIATION_SELECTOR) {
					next++;
				}
				if (next < length && text.charAt(next) == COMBINING_KEYCAP) {
					name = "emoji_" + hex4(cp);
					end = next + 1;
				}
			} else if (cp >= 0x80) {
				// Two regional indicators such as 1F1E8 and 1F1F3 become one name covering four
				// chars; if that pair has no drawable, both letters stay as text, since no
				// single-letter name is tried.
				if (cp >= 0x1F1E6 && cp <= 0x1F1FF && end < length) {
					// 国旗：两个区域字母连在一起
					final int second = Character.codePointAt(text, end);
					if (second >= 0x1F1E6 && second <= 0x1F1FF) {
						name = "emoji_" + Integer.toHexString(cp) + "_" + Integer.toHexString(second);
						end += Character.charCount(second);
					}
				}
				if (name == null) {
					name = "emoji_" + hex4(cp);
				}
				// A trailing FE0F is taken into the span so it is not scanned as a character of
				// its own.
				if (end < length && text.charAt(end) == VARIATION_SELECTOR) {
					end++;
				}
			}

			if (name != null) {
				final int resId = getResId(context, name);
				// The span check keeps repeated calls on the same text, as from each edit, from
				// stacking images.
				if (resId != 0 && text.getSpans(i, end, ImageSpan.class).length == 0) {
					Drawable d = context.getResources().getDrawable(resId);
					d.setBounds(0, 0, size, size);
					text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), i, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			i = end;
		}
	}

	/** 至少四位的小写十六进制，如 0x23 得 "0023"，0xa9 得 "00a9" */
	private static String hex4(int cp) {
		String hex = Integer.toHexString(cp);
		while (hex.length() < 4) {
			hex = "0" + hex;
		}
		return hex;
	}

	private static int getResId(Context context, String name) {
		// Misses are cached as 0 as well, so a name with no drawable is looked up in resources
		// only once.
		Integer id = sResIds.get(name);
		if (id == null) {
			id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			sResIds.put(name, id);
		}
		return id;
	}
}
