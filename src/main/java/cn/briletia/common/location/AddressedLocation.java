/*
 * Wraps an AMap SDK location fix and derives display addresses from it, preferring a
 * reverse-geocoded RegeocodeAddress when one is attached. fromLocation copies a valid fix field by
 * field. setRegeocodeAddress then lets the regeocode city, city code and format address take
 * precedence over the fix's own values. getFormatAddress, getComposedAddress and getStreetDetail
 * build their strings lazily and cache them in fields, so once a value is cached it no longer
 * follows later field changes. The object also round-trips through a Parcel, with the parcel
 * constructor reading fields in the order writeToParcel writes them.
 */
package cn.briletia.common.location;

import android.os.Parcel;
import android.os.Parcelable;

import cn.briletia.common.util.ParcelUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.map.location.LocationUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.geocoder.RegeocodeAddress;

/**
 * Extends AMapLocation with additional /more complete address info, may be or may not be from regeocode service.
 */
public class AddressedLocation extends AMapLocation implements Parcelable {

    private String composedAddress;
    private String streetDetail;

    private String formatAddress;
    private RegeocodeAddress regeocodeAddress;

    /**
     * Shared placeholder with an empty provider string and no coordinates or address fields set.
     */
    public static final AddressedLocation EMPTY = new AddressedLocation("");
    public static final Parcelable.Creator<AddressedLocation> CREATOR = new Parcelable.Creator<AddressedLocation>() {
        @Override
        public AddressedLocation createFromParcel(Parcel parcel) {
            return new AddressedLocation(parcel);
        }

        @Override
        public AddressedLocation[] newArray(int size) {
            return new AddressedLocation[size];
        }
    };

    /**
     * Rebuilds from the exact order writeToParcel uses: two doubles, a long, twelve strings, an
     * int, then the regeocode address. Any change to one side must be mirrored in the other or
     * fields shift.
     */
    private AddressedLocation(Parcel src) {
        // The provider starts empty and is replaced by the parcelled value in setProvider below.
        super("");
        setLatitude(src.readDouble());
        setLongitude(src.readDouble());
        setTime(src.readLong());

        setProvider(ParcelUtils.readString(src));
        setCountry(ParcelUtils.readString(src));
        setProvince(ParcelUtils.readString(src));
        setCity(ParcelUtils.readString(src));
        setCityCode(ParcelUtils.readString(src));
        setStreet(ParcelUtils.readString(src));
        setAddress(ParcelUtils.readString(src));
        setLocationDetail(ParcelUtils.readString(src));
        setAoiName(ParcelUtils.readString(src));
        setPoiName(ParcelUtils.readString(src));
        setDistrict(ParcelUtils.readString(src));
        setNumber(ParcelUtils.readString(src));
        setLocationType(src.readInt());

        // Read last and through the setter, so a non-empty regeocode format address also refills
        // the formatAddress cache, which is not itself parcelled.
        setRegeocodeAddress((RegeocodeAddress) ParcelUtils.readParcelable(src, RegeocodeAddress.class));
    }

    private AddressedLocation(String s) {
        super(s);
    }

    /**
     * Copies through the superclass constructor, then re-sets the type and address fields from the
     * source's getters; the street number is stored with setNumber from getStreetNum.
     */
    private AddressedLocation(AMapLocation aMapLocation) {
        super(aMapLocation);
        setLocationType(aMapLocation.getLocationType());
        setPoiName(aMapLocation.getPoiName());
        setAoiName(aMapLocation.getAoiName());
        setLocationDetail(aMapLocation.getLocationDetail());
        setAddress(aMapLocation.getAddress());
        setCity(aMapLocation.getCity());
        setCityCode(aMapLocation.getCityCode());
        setCountry(aMapLocation.getCountry());
        setDistrict(aMapLocation.getDistrict());
        setErrorCode(aMapLocation.getErrorCode());
        setErrorInfo(aMapLocation.getErrorInfo());
        setProvince(aMapLocation.getProvince());
        setStreet(aMapLocation.getStreet());
        setNumber(aMapLocation.getStreetNum());
        setTime(aMapLocation.getTime());
        setLatitude(aMapLocation.getLatitude());
        setLongitude(aMapLocation.getLongitude());

    }

    /**
     * Returns null when LocationUtils.isValid rejects the fix, so callers must check the result
     * before using it.
     */
    public static AddressedLocation fromLocation(AMapLocation aMapLocation) {
        return LocationUtils.isValid(aMapLocation) ? new AddressedLocation(aMapLocation) : null;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }

    /**
     * Only a regeocode format address that passes StringUtils.isNotEmpty overwrites the cache;
     * passing null or an address without one keeps whatever formatAddress was already cached.
     */
    public void setRegeocodeAddress(RegeocodeAddress regeocodeAddress) {
        this.regeocodeAddress = regeocodeAddress;
        if (this.regeocodeAddress != null
                && StringUtils.isNotEmpty(this.regeocodeAddress.getFormatAddress())) {
            this.formatAddress = this.regeocodeAddress.getFormatAddress();
        }
    }

    /**
     * A result is cached only when a string is built, so the null cases below are recomputed on
     * every call; once cached, the value no longer follows a later regeocode city.
     */
    public String getComposedAddress() {
        if (StringUtils.isNotEmpty(composedAddress)) {
            return composedAddress;
        } else {
            StringBuilder sb = new StringBuilder();
            // The emptiness checks read the raw fix fields through super, while the appended city
            // comes from getCity, which prefers the regeocode city.
            if (StringUtils.isEmpty(super.getCity())) {
                return null;
            } else if (StringUtils.isEmpty(super.getDistrict()) && StringUtils.isEmpty(super.getStreet())) {
                return null;
            } else {
                // Parts are joined with no separator: city "Hangzhou", district "Xihu" and street
                // detail "Wensan RdPark" give "HangzhouXihuWensan RdPark".
                sb.append(getCity());
                if (getDistrict() != null) {
                    sb.append(getDistrict());
                }
                if (StringUtils.isNotEmpty(getStreetDetail())) {
                    sb.append(getStreetDetail());
                }
                composedAddress = sb.toString();
                return composedAddress;
            }
        }
    }

    /**
     * gets the address to be used when shown to user
     */
    public String getFormatAddress() {
        // When neither source yields a string, the field stays null, so the lookup repeats on the
        // next call instead of caching the absence.
        if (formatAddress == null) {
            if (regeocodeAddress != null && StringUtils.isNotEmpty(regeocodeAddress.getFormatAddress())) {
                formatAddress = regeocodeAddress.getFormatAddress();
            } else {
                formatAddress = getComposedAddress();
            }
        }
        return formatAddress;
    }

    /**
     * 取街道，加上高德提供的aoi位置信息，或poi，门牌号的具体信息
     */
    public String getStreetDetail() {
        // An empty result is not treated as cached and is rebuilt on the next call, for example
        // after the street or POI name has been set.
        if (StringUtils.isNotEmpty(streetDetail)) {
            return streetDetail;
        } else {
            StringBuilder sb = new StringBuilder();
            if (getStreet() != null) {
                sb.append(getStreet());
            }
            // Only the first available of AOI name, POI name or street number is added: street
            // "Wensan Rd" with no AOI and POI "Cafe" gives "Wensan RdCafe".
            if (StringUtils.isNotEmpty(getAoiName())) {
                sb.append(getAoiName());
            } else if (StringUtils.isNotEmpty(getPoiName())) {
                sb.append(getPoiName());
            } else if (getStreetNum() != null) {
                sb.append(getStreetNum());
            }
            streetDetail = sb.toString();
            return streetDetail;
        }
    }

    @Override
    public String getCity() {
        // A non-null regeocode city wins even when it is an empty string; writeToParcel therefore
        // parcels this value, so after a round trip the superclass field holds it.
        if (regeocodeAddress != null && regeocodeAddress.getCity() != null) {
            return regeocodeAddress.getCity();
        } else {
            return super.getCity();
        }
    }

    @Override
    public String getCityCode() {
        // Same preference as getCity: any non-null regeocode city code replaces the fix's own.
        if (regeocodeAddress != null && regeocodeAddress.getCityCode() != null) {
            return regeocodeAddress.getCityCode();
        } else {
            return super.getCityCode();
        }
    }

    @Override
    public String toString() {
        // A type outside these cases prints as "NULL" followed by its number.
        String providerKey;
        switch (getLocationType()) {
            case AMapLocation.LOCATION_TYPE_FIX_CACHE:
                providerKey = "Cache";
                break;
            case AMapLocation.LOCATION_TYPE_GPS:
                providerKey = "GPS";
                break;
            case AMapLocation.LOCATION_TYPE_SAME_REQ:
                providerKey = "Previous";
                break;
            case AMapLocation.LOCATION_TYPE_OFFLINE:
                providerKey = "Offline";
                break;
            case AMapLocation.LOCATION_TYPE_WIFI:
                providerKey = "Wifi";
                break;
            case AMapLocation.LOCATION_TYPE_CELL:
                providerKey = "Cellular";
                break;
            default:
                providerKey = "NULL" + getLocationType();
                break;
        }
        // Calling toString runs the lazy getters, so it can fill the formatAddress and
        // composedAddress caches as a side effect.
        return "[" + getLatitude() + "," + getLongitude() + "] type=" + providerKey + " formatAddress="
                + getFormatAddress() + " composedAddress=" + getComposedAddress();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the parcel constructor exactly; city and city code go out
        // through the overridden getters, so regeocode values replace the fix's own in the parcel.
        dest.writeDouble(getLatitude());
        dest.writeDouble(getLongitude());
        dest.writeLong(getTime());

        ParcelUtils.writeString(dest, getProvider());
        ParcelUtils.writeString(dest, getCountry());
        ParcelUtils.writeString(dest, getProvince());
        ParcelUtils.writeString(dest, getCity());
        ParcelUtils.writeString(dest, getCityCode());
        ParcelUtils.writeString(dest, getStreet());
        ParcelUtils.writeString(dest, getAddress());
        ParcelUtils.writeString(dest, getLocationDetail());
        ParcelUtils.writeString(dest, getAoiName());
        ParcelUtils.writeString(dest, getPoiName());
        ParcelUtils.writeString(dest, getDistrict());
        ParcelUtils.writeString(dest, getStreetNum());
        dest.writeInt(getLocationType());
        ParcelUtils.writeParcelable(dest, regeocodeAddress, flags);
    }
}
