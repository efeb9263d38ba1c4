package cn.briletia.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（城市名的检索和按首字母分组）：全拼如 "beijing"，首字母如 "bj"，都是小写；
 * 不是汉字的字符原样保留（转成小写）。
 */
public class SpellConverter {

    public static class Spell {
        private final String fullSpell;
        private final String firstSpell;

        public Spell(String fullSpell, String firstSpell) {
            this.fullSpell = fullSpell;
            this.firstSpell = firstSpell;
        }

        public String getFullSpell() {
            return fullSpell;
        }

        public String getFirstSpell() {
            return firstSpell;
        }
    }

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static Spell convert(String text) {
        StringBuilder full = new StringBuilder();
        StringBuilder first = new StringBuilder();
        if (text != null) {
            for (char c : text.toCharArray()) {
                String pinyin = toPinyin(c);
                if (pinyin == null || pinyin.isEmpty()) {
                    pinyin = String.valueOf(Character.toLowerCase(c));
                }
                full.append(pinyin);
                first.append(pinyin.charAt(0));
            }
        }
        return new Spell(full.toString(), first.toString());
    }

    // 多音字取第一个读音
    private static String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
