/*
 * Static string helpers: checks for ASCII letters and digits, password and 18-character ID-number
 * validation, masking of names, phone, ID and card numbers, card-number grouping, and Spannables
 * that shrink decimals or a currency sign. Further helpers convert full-width to half-width, join
 * lists and sets, format prices and decimals, and parse numbers with a fallback.
 * replacePlaceholders fills tokens in a URL with session, device, city, vehicle and time values,
 * pairing the public placeholders array with a replacements array in the same order.
 */
package cn.briletia.martin.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import app.vehicle.manager.VehicleManager;
import cn.briletia.common.net.client.session.SessionManager;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityManager;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MartinStringUtils extends cn.briletia.common.util.StringUtils {
    public static String alnumPattern = "^[a-zA-Z0-9]{1,20}$";

    /**
     * 判断是否为字母或数字
     */
    public static boolean isAlphanumeric(char data) {
        // Only ASCII letters and digits pass; letters from other scripts and full-width digits
        // such as '１' return false.
        if ((data >= 'A' && data <= 'Z') || (data >= 'a' && data <= 'z'))
            return true;

        return !(data < '0' || data > '9');
    }

    public static Spannable decimalSpannable(String target) {

        // Null or blank input returns null, not an empty Spannable, so callers must handle null.
        if (StringUtils.isBlank(target)) {
            return null;
        }

        Spannable wordtoSpan = new SpannableString(target);

        final String pattern = "(-?\\d+)(\\.\\d+)?";
        Matcher m = Pattern.compile(pattern).matcher(target);

        // Each number with an optional minus sign and fraction is found in turn. In "12.50元" the
        // match is "12.50" at 0..5 and the dot sits at 2, so the span 2..5 shrinks ".50" to 70%
        // size.
        while (m.find()) {
            int s = m.start();
            int e = m.end();
            String sub = target.substring(s, e);

            // 将.后面的小数修改成小字体
            int dotStart = s + sub.indexOf(".");
            // indexOf returns -1 when the match has no dot, which would make dotStart point before
            // the match; such integer-only matches are skipped.
            if (sub.indexOf(".") < 0 || dotStart < 0 || e < 0 || dotStart >= e) {
                continue;
            }
            wordtoSpan.setSpan(new RelativeSizeSpan(0.7f), dotStart, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return wordtoSpan;
    }

    public static boolean isValidPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 16 || password.contains(" ")) {
            return false;
        }
        // Besides the 6-16 length and no-space rule, an all-digit password needs at least 9
        // characters: "12345678" fails, while "123456789" and "abc123" pass.
        if (password.matches("^[0-9]*$") && password.length() < 9) {
            return false;
        }
        return true;
    }

    public static boolean checkPasswordInput(Context context, String password) {
        if (password == null || password.length() < 6 || password.length() > 18) {
            ToastUtils.makeText(context, "密码长度必须在6 - 18个字符之间").show();
            return false;
        }

        // By default, Java's \w means ASCII letters, digits and underscore, so the allowed
        // characters are those plus '.'. The {6,18} bound repeats the length check above.
        String regular = "^[\\w\\d_\\.]{6,18}$";

        Pattern p = Pattern.compile(regular);
        Matcher m = p.matcher(password);
        if (!m.matches()) {
            ToastUtils.makeText(context, "密码含有非法字符").show();
            return false;
        }

        return true;
    }

    public static boolean isValidIdCard(String cardNum) {

        if (StringUtils.isBlank(cardNum)) {
            return false;
        }

        String regularex = "^[1-9]\\d{5}[1-2]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$";
        if (!cardNum.matches(regularex)) {
            return false;
        }

        if (cardNum.length() != 18) {
            return false;
        }

        // The first 17 characters, all digits per the regex, are weighted and summed. The
        // remainder mod 11 selects the expected check character from lastcodes: remainder 0 needs
        // '1' and remainder 3 needs '9'.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int[] lastcodes = {1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2};

        int result = 0;
        for (int i = 0; i < 17; i++) {
            result += weights[i] * (cardNum.charAt(i) - '0');
        }

        int mod = result % 11;
        // Remainder 2 maps to 10 in lastcodes, which no single digit can equal, so it is handled
        // separately and the last character must be 'X' or 'x'. A sum of 200 gives 200 % 11 = 2
        // and needs an X.
        if (mod == 2) {
            char lastchar = cardNum.charAt(17);
            return lastchar == 'x' || lastchar == 'X';
        }

        else {
            return cardNum.charAt(17) - '0' == lastcodes[result % 11];
        }
    }

    /* 超过6位时中间部分用星号代替 */
    public static String maskMiddle(String name) {
        // Over 6 characters, the first 3 and last 3 are kept and everything between becomes
        // exactly four stars: "abcdefghij" → "abc****hij". Null input throws.
        if (name.length() > 6)
            return new StringBuilder(name).replace(3, name.length() - 3, "****").toString();
        return name;
    }

    /**
     * 将手机号码中间4位用星号代替
     *
     * @param mobileNumber 手机号码
     */
    public static String maskMobile(String mobileNumber) {
        // Indexes 4 to 7 are replaced, so "13812345678" becomes "1381****678". Input that
        // StringUtils.isMobileNumber rejects is returned as given.
        if (StringUtils.isMobileNumber(mobileNumber))
            return new StringBuilder(mobileNumber).replace(4, 8, "****")
                    .toString();
        else
            return mobileNumber;
    }

    /**
     * 将身份证中间6位用星号代替
     * @param num 身份证号
     */
    public static String maskIdCard(String num) {
        if (isValidIdCard(num)) {
            // Indexes 8 to 13 become six stars, keeping the first 8 and last 4 characters; a
            // number that fails isValidIdCard comes back unchanged.
            return new StringBuilder(num).replace(8, 14, "******").toString();
        }
        return num;
    }

    /**
     * 卡号每4位用两个空格分隔
     */
    public static String formatCardNumber(String cardNumber)
    {
        int n;
        int len = cardNumber.length();

        // n is the number of separators, one after each full group of 4 that has more characters
        // after it: 10 characters give 2, 8 give 1, and 4 give 0.
        if (len <= 4) {
            n = 0;
        }
        else if (len % 4 > 0) {
            n = len / 4;
        }
        else {
            n = cardNumber.length() / 4 - 1;
        }

        if (n > 0)
        {
            for (int i = 0; i < n; ++i) {
                // Each inserted space shifts the later groups right by one, which is why idx adds
                // i, and len + i is the string's current length. For "1234567890", i=0 gives "1234
                // 567890" and i=1 inserts at 9, giving "1234 5678 90".
                int idx = (i + 1) * 4 + i;
                cardNumber = cardNumber.substring(0, idx) + " " + cardNumber.substring(idx, len + i);
            }
        }

        // The single spaces become double here, giving "1234  5678  90"; any spaces already in the
        // input are doubled too.
        cardNumber = cardNumber.replace(" ", "  ");

        return cardNumber;
    }

    /**
     * 将最后四位用星号代替
     */
    public static String maskTail(String original) {
        // Null and strings under 4 characters come back unchanged; "1234567" becomes "123****".
        if (original == null || original.length() < 4) {
            return original;
        }

        return new StringBuffer(original)
                .replace(original.length()-4, original.length(), "****")
                .toString();
    }

    public static String removeWhitespace(String str)
    {
        // \s* also matches empty strings, which replace nothing, so in effect every whitespace
        // character is removed: " a b\n" → "ab". Null input throws.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(str);

        return m.replaceAll("");
    }

    /**
     * 将yuan单位修改为小字体
     */
    public static Spannable yuanSpannable(String target) {
        // If either the half-width or the full-width yen sign occurs anywhere, the first character
        // is shrunk to 70%, e.g. the "¥" of "¥12.00"; any other input gets a plain
        // SpannableString.
        if (target.contains("\u00A5") || target.contains("\uFFE5")) {
            Spannable wordtoSpan = new SpannableString(target);
            wordtoSpan.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return wordtoSpan;
        } else {
            return new SpannableString(target);
        }
    }

    /**
     * 全角字符转换为半角
     */
    public static String toHalfWidth(String orig) {
        char[] oldChars = orig.toCharArray();//不检查null
        for (int i = 0; i < oldChars.length; i++) {
            // U+3000 becomes an ASCII space, and U+FF01..U+FF5E are shifted down by 65248 (0xFEE0)
            // onto '!'..'~', so 'Ａ' (U+FF21) becomes 'A' (U+0041). All other characters are kept.
            if (oldChars[i] == '\u3000') {
                oldChars[i] = ' ';
            } else if (oldChars[i] > '\uFF00' && oldChars[i] < '\uFF5F') {
                oldChars[i] = (char) (oldChars[i] - 65248);
            }
        }
        return new String(oldChars);
    }

    public static String joinList(List list) {

        if (list == null)
            return null;

        StringBuffer buffer = new StringBuffer();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            // Items are separated by commas with no spaces; an empty list gives "" and a null
            // element appears as "null".
            if (i == 0) {
                buffer.append(list.get(i));
            }
            else {
                buffer.append("," + list.get(i));
            }
        }

        return buffer.toString();
    }

    public static String joinSet(Set set)
    {
        if (set == null)
            return null;

        StringBuilder builder = new StringBuilder();
        for (Object object : set) {
            builder.append(object).append(",");
        }

        if (builder.length() > 0)
            builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }

    /**
     * Order matters: replacePlaceholders pairs entry i with replacements[i], and each array has 17
     * entries. A new token needs a value at the same index there; otherwise the lookup throws
     * inside the try and the whole call returns null.
     */
    public static String[] placeholders = new String[]{
            "__session_id__",               //session id
            "__device_token__",             //设备token
            "__imei__",                     //IMEI
            "__imsi__",                     //IMSI
            "__mac__",                      //MAC
            "__city_name__",                //城市名称
            "__city_id__",                  //城市ID
            "__province_name__",            //省份名称
            "__latitude__",                 //纬度
            "__longitude__",                //经度
            "__license_plate_num__",        //车牌号
            "__ts__",                       //timestamp
            "__tms__",                      //timestamp in ms
            "__umeng_device_token__",       //友盟-device token
            "__huawei_device_token__",      //华为android-device token
            "__md5_imei__",                 //md5 imei
            "__status_bar_height__"         // 状态栏高度
    };

    public static String replacePlaceholders(Context context, String url) {
        if (url == null) {
            return url;
        }

        try {
            String sessionId = SessionManager.getSessionId();
            // Index 1 (__device_token__) takes getPhone(), index 13 takes getUserId() and index 14
            // takes getCityCode(); a null from any of these three becomes "".
            String dt = PushUtils.getInstance().getPhone();
            String ut = PushUtils.getInstance().getUserId();
            String umet = PushUtils.getInstance().getCityCode();
            if (dt == null)
                dt = "";
            if (ut == null)
                ut = "";
            if (umet == null)
                umet = "";

            String cityName = "";
            String cityId = "";

            // The city falls back from the selected one to the located one to the default one; if
            // there is none, the name, id and province stay empty.
            ICity city = LocationManager2.getInstance().getSelectedCity();
            if (city == null) {
                city = LocationManager2.getInstance().getLocatedCity();
            }
            if (city == null) {
                city = LocationManager2.getInstance().getDefaultCity();
            }

            if (city != null) {
                cityName = city.getName();
                cityId = city.getId() + "";
            }

            String provinceName = "";
            WeicheCity wcity = CityManager.getInstance().getCityByName(cityName);
            if (wcity != null) {
                provinceName = wcity.getProvince();
            }

            List<Vehicle> vList = VehicleManager.getInstance().getVehicles();
            String lpNum = "";
            if (vList != null && !vList.isEmpty()) {
                lpNum = vList.get(0).getLicense_plate_num();
            }

            long currentTime = System.currentTimeMillis();

            String statusBarHeight = "";
            // Reading the status-bar height needs an Activity; any other Context replaces
            // __status_bar_height__ with an empty value.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                statusBarHeight = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(activity) + "";
            }

            // 设备信息和定位用标记值表示，替换时才读取真实值
            String[] replacements = new String[]{
                    sessionId,
                    dt,
                    "imei",
                    "imsi",
                    "mac",
                    cityName,
                    cityId,
                    provinceName,
                    "lat",
                    "lng",
                    lpNum,
                    currentTime / 1000 + "",
                    currentTime + "",
                    ut,
                    umet,
                    "md5imei",
                    statusBarHeight,
            };
            // Marker values (imei, imsi, mac, md5imei, lat, lng) are read through the switch only
            // when the URL contains their token. Both timestamps come from one reading, so
            // 12345678 ms gives __ts__ 12345 and __tms__ 12345678.
            for (int i = 0; i < placeholders.length; i++) {
                if (url.contains(placeholders[i])) {
                    // A null value, such as a null session id or plate number, leaves that token
                    // in the URL.
                    if (replacements[i] == null) {
                        continue;
                    }
                    switch (replacements[i]) {
                        case "imei":
                            url = url.replace(placeholders[i], encodeOrEmpty(cn.briletia.common.util.AppInfoUtils.getImei(context)));
                            break;
                        case "imsi":
                            url = url.replace(placeholders[i], encodeOrEmpty(cn.briletia.common.util.AppInfoUtils.getImsi(context)));
                            break;
                        case "mac":
                            url = url.replace(placeholders[i], encodeOrEmpty(cn.briletia.common.util.AppInfoUtils.getMacAddress(context)));
                            break;
                        case "md5imei":
                            String imei = cn.briletia.common.util.AppInfoUtils.getImei(context);
                            url = url.replace(placeholders[i], imei == null ? "" : encodeOrEmpty(cn.briletia.common.util.CodecUtils2.md5String(imei)));
                            break;
                        case "lat": {
                            // When no location is known the placeholder is replaced with an
                            // empty value.
                            Location location = LocationManager2.getLastLocation();
                            url = url.replace(placeholders[i], location == null ? "" : URLEncoder.encode("" + location.getLatitude()));
                            break;
                        }
                        case "lng": {
                            Location location = LocationManager2.getLastLocation();
                            url = url.replace(placeholders[i], location == null ? "" : URLEncoder.encode("" + location.getLongitude()));
                            break;
                        }
                    }

                    // For marker entries the switch has already replaced every occurrence, so this
                    // general replace normally finds nothing; all other values are URL-encoded
                    // here.
                    url = url.replace(placeholders[i], URLEncoder.encode(replacements[i]));
                }
            }
            return url;
        } catch (Exception exception) {
            // Any exception from the lookups, the encoders or mismatched arrays returns null
            // rather than a partly replaced URL.
            return null;
        }
    }

    private static String encodeOrEmpty(String value) {
        return value == null ? "" : URLEncoder.encode(value);
    }

    /**
     * 价格区间
     */
    public static String formatPriceRange(double min, double max) {
        String range = "";
        // A negative bound means no price is known, while zero counts as a price: (-1, 12.5) →
        // "12.50万内", (8, -1) → "8.00万起", (8, 12.5) → "8.00-12.50万".
        if (min < 0 && max < 0) {
            range = "暂无报价";
        } else if (min < 0) {
            range = String.format("%.2f万内", max);
        } else if (max < 0) {
            range = String.format("%.2f万起", min);
        } else {
            range = String.format("%.2f-%.2f万", min, max);
        }

        return range;
    }

    /***
     * 格式化小数点位数
     */
    public static String formatDecimal(double value, int count) {
        // With count 0 the int cast truncates toward zero without rounding, so 3.99 gives "3" and
        // -2.7 gives "-2".
        if (count == 0) {
            return (int) value + "";
        }

        StringBuilder format = new StringBuilder("#0.");
        for (int i = 0; i < count; i++) {
            format.append("0");
        }

        return new DecimalFormat(format.toString()).format(value);
    }

    /***
     * 容错 字符串解析为整数
     *
     * @param value        原字符串
     * @param defaultValue 解析失败时的默认值
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        // Null, blank, non-numeric and out-of-range text such as "2147483648" all throw here and
        // yield defaultValue.
        try {
            return Integer.parseInt(value);
        } catch (Exception exception) {
        }

        return defaultValue;
    }

    /***
     * 容错 字符串解析为长整数
     *
     * @param value        原字符串
     * @param defaultValue 解析失败时的默认值
     */
    public static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception exception) {
        }

        return defaultValue;
    }
}
