package cn.briletia.common.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel 读写：可为 null 的字符串与 Parcelable，先写一个是否为 null 的标记。
 */
public class ParcelUtils {

    public static void writeString(Parcel parcel, String value) {
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            parcel.writeString(value);
        }
    }

    public static String readString(Parcel parcel) {
        return parcel.readInt() == 0 ? null : parcel.readString();
    }

    public static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            parcel.writeParcelable(value, flags);
        }
    }

    public static Parcelable readParcelable(Parcel parcel, Class<?> type) {
        return parcel.readInt() == 0 ? null : parcel.readParcelable(type.getClassLoader());
    }
}
