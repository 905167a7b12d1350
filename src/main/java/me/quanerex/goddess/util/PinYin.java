/*
 * Turns a nickname into lowercase, toneless pinyin by running each character through pinyin4j and
 * keeping any other character as its lowercase self.
 */
package me.quanerex.goddess.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于好友按昵称排序、分组。
 */
public class PinYin {

	/**
	 * 汉字换成不带声调的小写拼音，其它字符转小写原样保留，例如 "张三Tom" 得 "zhangsantom"。
	 * 以字母开头的名字因此都不小于 'a'，数字和符号开头的都小于 'a'。
	 *
	 * @param src 昵称
	 * @return 拼音，src 为 null 时为 ""
	 */
	public static String getPinYin(String src) {
		if (src == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as the letter v, so 绿 gives lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < src.length(); i++) {
				char c = src.charAt(i);
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// 多音字取第一个读音
				if (pinyins != null && pinyins.length > 0) {
					sb.append(pinyins[0]);
				} else {
					// pinyin4j gives no reading for letters, digits and symbols, so they land
					// here; lowercasing makes Tom and tom compare equal.
					sb.append(Character.toLowerCase(c));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// Only a bad format combination throws this; the loop then stops and the text built so
			// far is returned.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
