/*
 * Holds a borough's id, code, name, address and coordinates, and can be sent through an Android
 * Parcel. CREATOR rebuilds an instance by reading values in exactly the order writeToParcel writes
 * them. The nested SortableBorough copies an id and coordinates from either a Borough or a
 * WeicheCity, records which of the two it came from, and orders entries by latitude alone.
 */
package cn.briletia.location.city.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Borough implements Parcelable {
    /**
     * id and code are fixed by the constructor; name and address stay null, and the coordinates
     * stay 0.0, until their setters run.
     */
    private int id, code;
    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public Borough(int id, int code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (id, code, name, address, latitude, longitude) must match the read
        // order in createFromParcel, or values land in the wrong fields.
        dest.writeInt(id);
        dest.writeInt(code);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Borough> CREATOR = new Creator<Borough>() {

        @Override
        public Borough createFromParcel(Parcel in) {
            // id and code are read first because the constructor needs them; the remaining fields
            // are applied through setters.
            int id = in.readInt();
            int code = in.readInt();
            Borough borough = new Borough(id, code);
            borough.setName(in.readString());
            borough.setAddress(in.readString());
            borough.setLatitude(in.readDouble());
            borough.setLongitude(in.readDouble());
            return borough;
        }

        @Override
        public Borough[] newArray(int size) {
            return new Borough[size];
        }
    };

    /** Ordered by latitude. */
    public static class SortableBorough implements Comparable<SortableBorough>{
        /**
         * Values are copied once at construction, so later changes to the source Borough or
         * WeicheCity do not show up here.
         */
        public double latitude, longitude;
        public int boroughId;
        /**
         * This is true only when the WeicheCity constructor built the entry.
         */
        public boolean fromWeiche;

        public SortableBorough(Borough borough) {
            this.boroughId = borough.getId();
            this.latitude = borough.getLatitude();
            this.longitude = borough.getLongitude();
            fromWeiche = false;
        }

        public SortableBorough(WeicheCity city) {
            this.boroughId = city.getId();
            this.latitude = city.getLatitude();
            this.longitude = city.getLongitude();
            fromWeiche = true;
        }

        @Override
        public int compareTo(SortableBorough another) {
            // Returns the sign of the latitude difference: 30.5 against 30.2 gives 1. Equal
            // latitudes give 0, whatever the longitude or id.
            double dlon = this.latitude - another.latitude;
            return dlon > 0 ? 1 : (dlon < 0 ? -1 : 0);
        }
    }
}
