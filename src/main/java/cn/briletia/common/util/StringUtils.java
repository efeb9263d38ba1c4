/*
 * Static string helpers: printf-style double formatting, blank and empty checks, a test for the
 * literal "null", an 11-digit number pattern and truncation.
 */
package cn.briletia.common.util;

import java.util.regex.Pattern;

public class StringUtils {

    public static enum FillType {
        FILL_ZERO,
        ALGIN_LEFT,
        ALGIN_RIGHT
    }

    public static enum SignType {
        NONE,
        SIGN,
        NEGTIVE,
    }

    public static String formatDouble(final double num, int decimal) {
        return formatDoubleWithOptions(num, decimal, SignType.NONE, -1, FillType.ALGIN_LEFT);
    }

    /**
     * Builds a format string from the options. With 3.14159, decimal 2, SIGN, width 8 and
     * FILL_ZERO, the format is "%+08.2f" and the result is "+0003.14".
     */
    public static String formatDoubleWithOptions(double num, int decimal, SignType signType, int width, FillType fillType) {
        final StringBuilder builder = new StringBuilder();
        builder.append("%");
        if (signType == SignType.SIGN) {
            builder.append("+");
        } else if (signType == SignType.NEGTIVE) {
            // The space flag prints a leading space before non-negative numbers.
            builder.append(" ");
        }

        // A negative decimal drops the width as well and gives "%f", with six decimals. Width
        // applies only when it exceeds decimal. ALGIN_RIGHT adds no flag, because right alignment
        // is the default.
        if (decimal >= 0) {
            if (width > decimal) {
                if (fillType == FillType.FILL_ZERO) {
                    builder.append("0");
                } else if (fillType == FillType.ALGIN_LEFT) {
                    builder.append("-");
                }
                builder.append(width);
            }
            builder.append(".").append(decimal);
        }

        builder.append("f");

        try {
            // String.format uses the default locale, so the decimal separator can vary. If
            // formatting throws, the plain Double.toString form is returned.
            return String.format(builder.toString(), num);
        }catch (Exception e) {
            return num + "";
        }
    }

    public static boolean isBlank(String str) {
        // trim strips leading and trailing whitespace and control characters, so a string of only
        // spaces counts as blank.
        return str == null || str.trim().length() <= 0;
    }

    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static boolean isNullString(String str) {
        if (str == null) {
            return false;
        }
        // Matches the literal text "null" in any case. A real null returns false.
        return "null".equalsIgnoreCase(str);
    }

    public static boolean isMobileNumber(String str) {
        if (str == null)
            return false;
        // Requires exactly eleven digits, the first of which is 1.
        return Pattern.matches("^1\\d{10}$", str);
    }

    public static String truncate(String input, int len) {
        // len must not be negative, because setLength throws for it. Example: "abcdef" with len 3
        // gives "abc".
        if (input != null && input.length() > len) {
            StringBuilder builder = new StringBuilder(input);
            builder.setLength(len);
            input = builder.toString();
        }
        return input;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
