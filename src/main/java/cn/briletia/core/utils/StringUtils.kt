/*
 * Stateless text helpers kept on a singleton: number formatting through format patterns and
 * BigDecimal, blank checks that trim characters at or below space, pattern and length checks, a
 * span that shrinks text up to a yen/yuan sign, and comma joining. Nothing is shared between
 * methods, so they may be called in any order.
 */
package cn.briletia.core.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import java.math.BigDecimal
import java.util.regex.Pattern

object StringUtils {
    enum class SignType {
        NONE, SIGN, NEGTIVE
    }

    enum class FillType {
        FILL_ZERO, ALGIN_LEFT, ALGIN_RIGHT
    }

    /**
     * 四舍五入保留double变量的指定位数小数，注意，如果原始数据只有0到1位小数那么不足的位数用零填充。示例：0.02应该被printf成0.020。
     *
     * @param value 浮点数据
     * @param precision 保留的小数位数
     * @param signType 符号格式
     * @param totalCount 总的位数，包括点号、小数点后位数和整数前的高位
     * @param fillType 如果总的位数不足，采用的填充方式
     * @return 格式化后的字符串，格式化失败时返回原始数值的字符串
     */
    @JvmOverloads
    fun formatNumber(
        value: Double,
        precision: Int,
        signType: SignType = SignType.NONE,
        totalCount: Int = -1,
        fillType: FillType = FillType.ALGIN_LEFT
    ): String {
        // The pattern is built as flags, then width, then precision: for 0.02, precision 3, SIGN,
        // totalCount 8 and FILL_ZERO it becomes "%+08.3f", giving "+000.020". Any formatting
        // exception falls back to the plain Double text.
        return try {
            val sb = StringBuilder("%")
            if (signType == SignType.SIGN) {
                sb.append("+")
            } else if (signType == SignType.NEGTIVE) {
                sb.append(" ")
            }
            // A negative precision drops both width and precision, leaving Java's default of six
            // decimals, as in "%f".
            if (precision >= 0) {
                // The width is added only when totalCount exceeds precision, so the default -1
                // gives no padding. ALGIN_RIGHT adds no flag, so the default right justification
                // pads with spaces.
                if (totalCount > precision) {
                    if (fillType == FillType.FILL_ZERO) {
                        sb.append("0")
                    } else if (fillType == FillType.ALGIN_LEFT) {
                        sb.append("-")
                    }
                    sb.append(totalCount)
                }
                sb.append(".")
                sb.append(precision)
            }
            sb.append("f")
            String.format(sb.toString(), value)
        } catch (e: Exception) {
            "" + value
        }
    }

    fun getPrettyNumber(number: String): String {
        return try {
            // Trailing zeros are removed without exponent notation, so "1.500" becomes "1.5" and
            // "100" stays "100". Input that does not parse returns an empty string.
            BigDecimal.valueOf(number.toDouble()).stripTrailingZeros().toPlainString()
        } catch (e: Exception) {
            ""
        }
    }

    fun isEmpty(value: String?): Boolean {
        if (value != null) {
            // Trim characters <= ' ' from both ends, then check what remains
            var startIndex = 0
            var endIndex = value.length - 1
            var startFound = false
            // The loop first moves startIndex past leading characters at or below space, then
            // moves endIndex back. For "  a " both end at index 2. An all-blank string pushes
            // startIndex past endIndex, which leaves an empty range.
            while (startIndex <= endIndex) {
                val index = if (startFound) endIndex else startIndex
                val match = value[index].code <= ' '.code
                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        startIndex++
                    }
                } else {
                    if (!match) {
                        break
                    }
                    endIndex--
                }
            }
            return value.subSequence(startIndex, endIndex + 1).toString().isEmpty()
        }
        // A null value counts as empty.
        return true
    }

    /**
     * Uses the same trimming as isEmpty, but with the opposite result, so null gives false.
     */
    fun isNotEmpty(value: String?): Boolean {
        if (value != null) {
            // Trim characters <= ' ' from both ends, then check what remains
            var startIndex = 0
            var endIndex = value.length - 1
            var startFound = false
            while (startIndex <= endIndex) {
                val index = if (startFound) endIndex else startIndex
                val match = value[index].code <= ' '.code
                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        startIndex++
                    }
                } else {
                    if (!match) {
                        break
                    }
                    endIndex--
                }
            }
            val result = value.subSequence(startIndex, endIndex + 1).toString()
            return result.length > 0
        }
        return false
    }

    fun isNullString(value: String?): Boolean {
        // Matches "null" in any case, such as "NULL". A null reference yields false.
        return value?.equals("null", ignoreCase = true) ?: false
    }

    fun isValidPhoneNumber(value: String?): Boolean {
        return if (value != null) {
            // The whole string must be exactly 11 digits starting with 1.
            Pattern.matches("^1\\d{10}$", value)
        } else false
    }

    fun resize(str: String?, maxLen: Int): String? {
        var str = str
        // Null values, and strings no longer than maxLen, are returned unchanged.
        if (str != null && str.length > maxLen) {
            val sb = StringBuilder(str)
            sb.setLength(maxLen)
            str = sb.toString()
        }
        return str
    }

    fun scaleAmount(amountStr: String): Spannable? {
        var scaleAmount: Spannable? = null
        // The half-width sign U+00A5 is tried first, then the full-width one. The span covers
        // index 0 through the sign: for "¥12.50" it shrinks only "¥" to 70%.
        var separatorPos = amountStr.indexOf("¥")
        if (separatorPos < 0) {
            separatorPos = amountStr.indexOf("￥")
        }
        if (separatorPos >= 0) {
            scaleAmount = SpannableString(amountStr)
            scaleAmount.setSpan(
                RelativeSizeSpan(0.7f), 0, separatorPos + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            scaleAmount = SpannableString(amountStr)
        }
        return scaleAmount
    }

    fun setToStringWithComma(s: Set<*>?): String? {
        if (s == null) {
            return null
        }
        val sb = StringBuilder()
        for (value in s) {
            // Null elements are written as "null". An empty set yields "".
            sb.append(value).append(",")
        }
        if (sb.length > 0) {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb.toString()
    }

    fun isHalfWidthChar(ch: Char): Boolean {
        // Accepts printable ASCII from space up to 0x7F, plus the half-width forms block
        // U+FF61–U+FF9F.
        return ch.code >= 0x20 && ch.code <= 0x7f || ch.code >= 0xff61 && ch.code <= 0xff9f
    }
}
