// Stand-in for the platform's kd.bos.lang.HZPinyin, handed on to pinyin4j.
package kd.bos.lang;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HZPinyin {

    /**
     * The first letter of each Chinese character's pinyin; other characters stay as they are.
     */
    public static String getFirstSpell(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = pinyin(c);
            result.append(pinyin == null ? String.valueOf(c) : pinyin.substring(0, 1));
        }
        return result.toString();
    }

    /**
     * Each Chinese character's whole pinyin, joined by separator; other characters stay as they are.
     */
    public static String getFullSpell(String text, String separator) {
        StringBuilder result = new StringBuilder();
        boolean lastWasPinyin = false;
        for (char c : text.toCharArray()) {
            String pinyin = pinyin(c);
            if (pinyin == null) {
                result.append(c);
                lastWasPinyin = false;
            } else {
                if (lastWasPinyin) {
                    result.append(separator);
                }
                result.append(pinyin);
                lastWasPinyin = true;
            }
        }
        return result.toString();
    }

    private static String pinyin(char c) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
