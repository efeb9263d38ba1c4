/*
 * ICity implementation that holds an id, name, province, pinyin, code and coordinates. Identity
 * rests only on cityId: equals and hashCode ignore every other field. A Parcel round trip carries
 * only the id, name, pinyin and coordinates. The protected constructors chain from the id-only
 * form up to the three-argument public one, and the copy constructor reuses the full
 * seven-argument one.
 */
package cn.briletia.location.city.model;

import android.os.Parcel;

public class WeicheCity implements ICity {

    private int cityId;
    private String name;
    private String province;
    private String pinyin;
    private String code;
    private double latitude, longitude;

    public WeicheCity(int cityId, String name, String pinyin) {
        this.cityId = cityId;
        this.name = name;
        this.pinyin = pinyin;
    }

    /**
     * 列表中显示的名字
     */
    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances with the same id are equal even if their names or coordinates differ.
        // Because the check uses instanceof, a subclass instance can also equal a plain
        // WeicheCity.
        return obj != null && obj instanceof WeicheCity && ((WeicheCity)obj).getId() == cityId;
    }

    @Override
    public int hashCode() {
        return cityId;
    }

    @Override
    public String toString() {
        // Returns the name, which is null for instances built through the id-only or id-and-name
        // constructors with a null name.
        return name;
    }

    @Override
    public int getId() {
        return cityId;
    }

    @Override
    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // province and code are not written, so an instance rebuilt by CREATOR has both set to
        // null.
        dest.writeInt(this.cityId);
        dest.writeString(this.name);
        dest.writeString(this.pinyin);
        // Longitude is written before latitude, and CREATOR reads them back in that same order.
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
    }

    protected WeicheCity(int cityId, String name, String province, String pinyin, String code, double latitude,double longitude) {
        this.cityId = cityId;
        this.name = name;
        this.province = province;
        this.pinyin = pinyin;
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Copies all seven fields, including province and code, which a Parcel round trip would lose.
     */
    protected WeicheCity(WeicheCity toCopy) {
        this(
                toCopy.cityId,
                toCopy.name,
                toCopy.province,
                toCopy.pinyin,
                toCopy.code,
                toCopy.latitude,
                toCopy.longitude
        );
    }

    public static final Creator<WeicheCity> CREATOR = new Creator<WeicheCity>() {
        public WeicheCity createFromParcel(Parcel source) {
            int id = source.readInt();
            // new WeicheCity(id) chains through the (id, name) constructor to the public one with
            // a null name and pinyin. The fields are then assigned directly from the parcel.
            WeicheCity city = new WeicheCity(id);
            city.name = source.readString();
            city.pinyin = source.readString();
            city.longitude = source.readDouble();
            city.latitude = source.readDouble();
            return city;
        }

        public WeicheCity[] newArray(int size) {
            return new WeicheCity[size];
        }
    };

    /**
     * Passes a null pinyin to the public three-argument constructor.
     */
    protected WeicheCity(int cityId, String name) {
        this(cityId, name, null);
    }

    protected WeicheCity(int cityId) {
        this(cityId, null);
    }

}
