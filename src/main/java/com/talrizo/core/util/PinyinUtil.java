/*
 * Converts Chinese text to toneless pinyin using pinyin4j, with each syllable capitalized. It then
 * uses that form for a case-insensitive substring match between a filter and a name.
 */
package com.talrizo.core.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
    // 把汉字转成首大写拼音
    public static String getPinyin(String src) {
        // Null input returns null. Characters pinyin4j cannot convert, such as Latin letters and
        // digits, are copied as is, so "北京a1" becomes "BeiJinga1". For a character with several
        // readings only the first is used, and ü is written as v.
        String result = null;
        if (src != null) {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);

            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < src.length(); i++) {
                    char cTemp = src.charAt(i);
                    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(cTemp, format);
                    if (pinyinArray != null && pinyinArray.length != 0) {
                        String temp = pinyinArray[0];
                        char c = temp.charAt(0);
                        String pinyin = String.valueOf(c).toUpperCase().concat(temp.substring(1));
                        sb.append(pinyin);
                    } else {
                        sb.append(cTemp);
                    }
                }
                result = sb.toString();
            } catch (BadHanyuPinyinOutputFormatCombination e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isPinYinMatch(String nameFilter, String name) {
        String filterPinyin = getPinyin(nameFilter);
        String namePinyin = getPinyin(name);
        // For example, filter "jing" stays "jing" and name "北京" gives "BeiJing"; once upper-cased,
        // "BEIJING" contains "JING", so it matches.
        return filterPinyin != null && namePinyin != null && namePinyin.toUpperCase().contains(filterPinyin.toUpperCase());
    }
}
