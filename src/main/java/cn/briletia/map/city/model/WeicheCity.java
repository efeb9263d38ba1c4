/*
 * City value with an integer id, name, code, province name, alias and coordinates, implementing
 * ICity. The narrower constructors chain into wider ones and leave the remaining fields null or
 * zero, while the protected copy constructor passes all seven fields to the full constructor.
 * Identity is the id alone, and hashCode returns that id. writeToParcel and CREATOR agree on one
 * fixed field order for Parcel transfer.
 */
package cn.briletia.map.city.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市模型
 */
public class WeicheCity implements ICity {
    private int id;
    private String name;
    private String code;
    private String provinceName;
    private double longitude;
    private double latitude;
    private String alias;

    public WeicheCity(int id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    protected WeicheCity(WeicheCity other) {
        // Arguments are passed in the full constructor's order, with provinceName before code.
        // Swapping these two would silently exchange the fields, because both are Strings.
        this(other.id, other.name, other.provinceName, other.code, other.alias, other.longitude, other.latitude);
    }

    protected WeicheCity(int id, String name, String provinceName, String code, String alias, double longitude, double latitude) {
        this.id = id;
        this.name = name;
        this.provinceName = provinceName;
        this.code = code;
        this.alias = alias;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    protected WeicheCity(int id, String name) {
        // Delegates to the public constructor with a null code. The id-only constructor below also
        // passes a null name.
        this(id, name, null);
    }

    protected WeicheCity(int id) {
        this(id, null);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // Returns only the name, so a city built without a name prints as null.
        return name;
    }

    /**
     * Equality depends only on id, so cities with different names or coordinates but the same id
     * are equal. hashCode is likewise derived from id only.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof WeicheCity)) {
            return false;
        }
        WeicheCity other = (WeicheCity) o;
        return other.getId() == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The reads in createFromParcel must follow this order: id, name, code, latitude,
        // longitude.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(code);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    public static final Parcelable.Creator<WeicheCity> CREATOR = new Parcelable.Creator<WeicheCity>() {
        @Override
        public WeicheCity createFromParcel(Parcel parcel) {
            int id = parcel.readInt();
            // The instance is built through the id-only constructor, and the nested creator then
            // assigns the private fields directly.
            WeicheCity city = new WeicheCity(id);
            city.name = parcel.readString();
            city.code = parcel.readString();
            city.latitude = parcel.readDouble();
            city.longitude = parcel.readDouble();
            return city;
        }

        @Override
        public WeicheCity[] newArray(int size) {
            return new WeicheCity[size];
        }
    };
}
