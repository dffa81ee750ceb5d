/*
 * Turns a string into upper-case pinyin initials. Each char above 128 is looked up in pinyin4j
 * without tone marks and replaced by the first letter of its first reading. Any other char, or a
 * char with no reading, is kept as it is.
 */
package com.garvoza.pinche.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音首字母
 */
public class PinyinUtils {

    /**
     * 获取汉字串的拼音首字母（大写），非汉字原样保留，如 "北京南站" 得到 "BJNZ"
     */
    public static String getFirstSpell(String chinese) {
        StringBuilder sb = new StringBuilder();
        if (chinese == null) {
            // Null input returns an empty string right away instead of throwing.
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : chinese.toCharArray()) {
            String[] pinyins = null;
            // Chars up to 128 skip the lookup. A char with several readings always takes the one
            // pinyin4j lists first.
            if (c > 128) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            // A failed lookup, an unknown char or an empty reading all keep the original char, so
            // the output length always equals the input length.
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                sb.append(pinyins[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
