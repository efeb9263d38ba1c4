package cn.briletia.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j）：全拼和每个字的首字母，小写、不带声调；非汉字原样保留（转小写）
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

        @Override
        public String toString() {
            return fullSpell;
        }
    }

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static Spell toSpell(String text) {
        StringBuilder full = new StringBuilder();
        StringBuilder first = new StringBuilder();
        if (text != null) {
            // 整词读音（多音字按词典里的词读，如“成都”读 chengdu），再逐字找出与之相符的读音取首字母
            String words = "";
            try {
                words = PinyinHelper.toHanYuPinyinString(text, FORMAT, "", true).toLowerCase();
            } catch (Exception e) {
                // 无法转换时逐字取第一个读音
            }
            for (char c : text.toCharArray()) {
                String[] readings = null;
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                } catch (Exception e) {
                    // 无法转换的字符按原样保留
                }
                String spell = readings != null && readings.length > 0 ? readings[0] : String.valueOf(Character.toLowerCase(c));
                for (int i = 0; readings != null && i < readings.length; i++) {
                    if (words.startsWith(readings[i], full.length())) {
                        spell = readings[i];
                        break;
                    }
                }
                full.append(spell);
                if (spell.length() > 0) {
                    first.append(spell.charAt(0));
                }
            }
        }
        return new Spell(full.toString(), first.toString());
    }
}
