/*
 * Holds a borough with an id and owning city id that are fixed at construction, plus a name,
 * address and coordinates that are set afterwards. Instances cross Android Parcels: writeToParcel
 * writes the six fields in a fixed order, and CREATOR rebuilds a Borough by reading them back in
 * that same order. The nested BoroughSortKey copies an id and coordinates from either a Borough or
 * a WeicheCity, so both kinds of item can be sorted together by ascending latitude.
 */
package cn.briletia.map.city.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 区的数据模型
 */
public class Borough implements Parcelable {
    private int id;
    private int cityId;
    private String name;

    private String address;
    private double latitude;
    private double longitude;

    public Borough(int id, int cityId) {
        this.id = id;
        this.cityId = cityId;
    }

    public int getId() {
        return id;
    }

    public int getCityId() {
        return cityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(cityId);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    public static final Parcelable.Creator<Borough> CREATOR = new Parcelable.Creator<Borough>() {
        @Override
        public Borough createFromParcel(Parcel parcel) {
            int id = parcel.readInt();
            int cityId = parcel.readInt();
            // Only id and cityId go through the constructor. The creator is nested in Borough, so
            // it can assign the remaining private fields directly.
            Borough borough = new Borough(id, cityId);
            borough.name = parcel.readString();
            borough.address = parcel.readString();
            borough.latitude = parcel.readDouble();
            borough.longitude = parcel.readDouble();
            return borough;
        }

        @Override
        public Borough[] newArray(int size) {
            return new Borough[size];
        }
    };

    /**
     * fromCity records which constructor built the key, true for a WeicheCity and false for a
     * Borough, since the two share one id field.
     */
    public static class BoroughSortKey implements Comparable {
        public int id;
        public double latitude;
        public double longitude;
        public boolean fromCity;
        public BoroughSortKey(Borough borough) {
            this.id = borough.getId();
            this.latitude = borough.getLatitude();
            this.longitude = borough.getLongitude();
            this.fromCity = false;
        }

        public BoroughSortKey(WeicheCity city) {
            this.id = city.getId();
            this.longitude = city.getLongitude();
            this.latitude = city.getLatitude();
            this.fromCity = true;
        }

        /**
         * 按纬度从小到大排序
         */
        public int compareByLatitude(BoroughSortKey key) {
            // Only the sign of the difference is used: 31.2 against 30.5 gives 0.7 and returns 1.
            // A NaN latitude fails both tests, so it compares as equal to every key.
            double result = latitude - key.latitude;
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            // The argument is cast without a check, so comparing against anything other than a
            // BoroughSortKey throws ClassCastException.
            return compareByLatitude((BoroughSortKey) o);
        }
    }
}
