package cn.briletia.martin.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import cn.briletia.common.util.StringUtils;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、手机号和身份证的校验与掩码、金额格式化。
 */
public class StringUtils2 {

    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    private static final Pattern ID_CARD_PATTERN = Pattern.compile("^[1-9]\\d{5}[12]\\d{3}(0\\d|1[0-2])([012]\\d|3[01])\\d{3}[\\dXx]$");
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";
    private static final Pattern DECIMAL_PATTERN = Pattern.compile("-?\\d+(\\.\\d+)?");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    /**
     * 手机号：1 开头的 11 位数字，允许中间有空格
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone.replace(" ", "")).matches();
    }

    public static boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isValidPhoneNumber(String phone) {
        return isPhoneNumber(phone);
    }

    /**
     * 18 位身份证号，校验末位校验码
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || !ID_CARD_PATTERN.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += ID_CARD_WEIGHTS[i] * (idCard.charAt(i) - '0');
        }
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }

    public static boolean isIdCardNumber(String idCard) {
        return isValidIdCard(idCard);
    }

    /**
     * 6 到 16 位、不含空格；全是数字时至少 9 位
     */
    public static boolean isValidPassword(Context context, String password) {
        if (password == null || password.length() < 6 || password.length() > 16 || password.contains(" ")) {
            return false;
        }
        return !(password.matches("^[0-9]*$") && password.length() < 9);
    }

    /**
     * 校验登录密码，不合格时提示原因
     */
    public static boolean checkPassword(Context context, String password) {
        if (password == null || password.length() < 6 || password.length() > 18) {
            Toast.makeText(context, "密码长度必须在6 - 18个字符之间", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!password.matches("^[\\w.]{6,18}$")) {
            Toast.makeText(context, "密码含有非法字符", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 138****8000
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 身份证号中间 6 位用星号代替
     */
    public static String maskIdCard(String idCard) {
        if (isValidIdCard(idCard)) {
            return new StringBuilder(idCard).replace(8, 14, "******").toString();
        }
        return idCard;
    }

    /**
     * 去掉空格，末尾的 x 改成大写
     */
    public static String formatIdCard(String idCard) {
        if (idCard == null) {
            return null;
        }
        return idCard.replace(" ", "").toUpperCase();
    }

    /**
     * 去掉手机号中的空格
     */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return null;
        }
        return phone.replace(" ", "");
    }

    public static String formatPhoneNumber(String phone) {
        return formatPhone(phone);
    }

    /**
     * 保留 count 位小数（四舍五入），count 为 0 时舍去小数
     */
    public static String formatDecimal(double value, int count) {
        if (count == 0) {
            return (int) value + "";
        }
        return BigDecimal.valueOf(value).setScale(count, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 至多保留 count 位小数，去掉末尾的 0，如 12.50 显示为 12.5
     */
    public static String formatNumber(double value, int count) {
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(count, RoundingMode.HALF_UP).stripTrailingZeros();
        return decimal.toPlainString();
    }

    public static String format(double value, int count) {
        return formatNumber(value, count);
    }

    public static String formatDouble(double value, int count) {
        return formatNumber(value, count);
    }

    /**
     * 固定保留 count 位小数
     */
    public static String formatFixed(double value, int count) {
        return BigDecimal.valueOf(value).setScale(count, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 价格区间（万元），负数表示该端没有报价
     */
    public static String formatPriceRange(double min, double max) {
        if (min < 0 && max < 0) {
            return "暂无报价";
        } else if (min < 0) {
            return String.format("%.2f万内", max);
        } else if (max < 0) {
            return String.format("%.2f万起", min);
        }
        return String.format("%.2f-%.2f万", min, max);
    }

    /**
     * 金额中的小数部分用小字
     */
    public static Spannable formatPrice(String price) {
        if (isBlank(price)) {
            return null;
        }
        Spannable span = new SpannableString(price);
        Matcher m = DECIMAL_PATTERN.matcher(price);
        while (m.find()) {
            int dot = price.indexOf('.', m.start());
            if (dot >= 0 && dot < m.end()) {
                span.setSpan(new RelativeSizeSpan(0.7f), dot, m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /**
     * 金额前的 ¥ 用小字
     */
    public static Spannable toPriceText(String price) {
        Spannable span = new SpannableString(price);
        if (price.startsWith("\u00A5") || price.startsWith("\uFFE5")) {
            span.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * ¥ 和小数部分都用小字
     */
    public static Spannable formatPriceText(String price) {
        Spannable span = formatPrice(price);
        if (span == null) {
            return null;
        }
        if (price.startsWith("\u00A5") || price.startsWith("\uFFE5")) {
            span.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * 段落文字：" /img " 之后的部分用小字
     */
    public static Spannable formatSectionText(String text) {
        Spannable span = new SpannableString(text);
        int index = text.indexOf("/img");
        if (index >= 0) {
            span.setSpan(new RelativeSizeSpan(0.8f), index, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
