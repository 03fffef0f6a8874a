// Stand-in for AndBase's AbCharacterParser: lower-case pinyin of Chinese text through pinyin4j.
package com.ab.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class AbCharacterParser {

	private static AbCharacterParser sInstance;

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private AbCharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized AbCharacterParser getInstance() {
		if (sInstance == null) {
			sInstance = new AbCharacterParser();
		}
		return sInstance;
	}

	/**
	 * The pinyin of the text (pinyin4j reads known words from its multi-pinyin dictionary, other
	 * characters by their first reading), joined without separators; non-Chinese characters are kept.
	 */
	public String getSelling(String text) {
		try {
			return PinyinHelper.toHanYuPinyinString(text, mFormat, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalStateException(e);
		}
	}
}
