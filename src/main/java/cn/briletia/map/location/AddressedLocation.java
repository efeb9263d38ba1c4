/*
 * Extends the AMap location type with readable addresses, built from its own fields and from an
 * optional reverse-geocode result. fromMapLocation wraps a location only when
 * LocationUtils.isValid accepts it, copying its fields through setters. setRegeocodeAddress stores
 * the geocode result, and getCity and getCityCode prefer its values over the raw ones.
 * getStreetAddress, getCityAddress and getFormattedAddress cache non-empty results in fields, so
 * later calls return what was composed first. A custom Parcel layout writes fields in a fixed
 * order, and the private Parcel constructor reads them back in that order.
 */
package cn.briletia.map.location;

import android.os.Parcel;
import android.os.Parcelable;

import cn.briletia.common.util.ParcelUtils;
import cn.briletia.common.util.StringUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.geocoder.RegeocodeAddress;

public class AddressedLocation extends AMapLocation implements Parcelable {
    /**
     * EMPTY is a single shared instance with an empty provider and no address fields set, so any
     * setter called on it is seen by every reference to EMPTY.
     */
    public static final AddressedLocation EMPTY = new AddressedLocation("");

    /**
     * Filled either by setRegeocodeAddress or lazily by getFormattedAddress. A later geocode
     * result with a non-empty format address replaces it.
     */
    private String formattedAddress; // 格式化后的地址
    /**
     * Cache for getCityAddress. It is reused only while non-empty.
     */
    private String cityAddress;
    private RegeocodeAddress regeocodeAddress;
    private String streetAddress;

    private AddressedLocation(AMapLocation location) {
        // After the superclass copy, each location and address field is set again explicitly
        // through its setter.
        super(location);
        setLocationType(location.getLocationType());
        setPoiName(location.getPoiName());
        setAoiName(location.getAoiName());
        setLocationDetail(location.getLocationDetail());
        setAddress(location.getAddress());
        setCity(location.getCity());
        setCityCode(location.getCityCode());
        setCountry(location.getCountry());
        setDistrict(location.getDistrict());
        setErrorCode(location.getErrorCode());
        setErrorInfo(location.getErrorInfo());
        setProvince(location.getProvince());
        setStreet(location.getStreet());
        setNumber(location.getStreetNum());
        setTime(location.getTime());
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
    }

    private AddressedLocation(String provider) {
        super(provider);
    }

    public static AddressedLocation fromMapLocation(AMapLocation location) {
        // Locations that LocationUtils.isValid rejects produce null, so callers must check the
        // result.
        if (LocationUtils.isValid(location)) {
            return new AddressedLocation(location);
        }
        return null;
    }

    public void setRegeocodeAddress(RegeocodeAddress regeocodeAddress) {
        this.regeocodeAddress = regeocodeAddress;
        // A null or empty format address leaves any earlier formattedAddress in place.
        if (this.regeocodeAddress != null && StringUtils.isNotEmpty(this.regeocodeAddress.getFormatAddress())) {
            formattedAddress = this.regeocodeAddress.getFormatAddress();
        }
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }

    public String getCityAddress() {
        if (StringUtils.isNotEmpty(cityAddress)) {
            return cityAddress;
        }
        StringBuilder address = new StringBuilder();
        // Returns null without caching when the raw city is empty, or when both district and
        // street are empty. This check reads the superclass city, while the append below uses
        // getCity, which may come from the geocode result.
        if (StringUtils.isEmpty(super.getCity()) || (StringUtils.isEmpty(super.getDistrict()) && StringUtils.isEmpty(super.getStreet()))) {
            return null;
        }
        address.append(getCity());
        // District is appended whenever it is non-null, even if empty. Parts are joined with no
        // separator: city C, district D and street address S give CDS.
        if (getDistrict() != null) {
            address.append(getDistrict());
        }
        if (StringUtils.isNotEmpty(getStreetAddress())) {
            address.append(getStreetAddress());
        }
        // Because only non-empty values are reused, the early null return above makes each later
        // call compute the address again.
        cityAddress = address.toString();
        return cityAddress;
    }

    public String getFormattedAddress() {
        // The geocode format address takes priority over the composed city address. If
        // getCityAddress returns null, formattedAddress stays null and the lookup runs again on
        // the next call.
        if (formattedAddress == null) {
            if (regeocodeAddress != null && StringUtils.isNotEmpty(regeocodeAddress.getFormatAddress())) {
                formattedAddress = regeocodeAddress.getFormatAddress();
            } else {
                formattedAddress = getCityAddress();
            }
        }
        return formattedAddress;
    }


    // 如果AOI为空，且POI为空，则置街道号码为详细地址
    public String getStreetAddress() {
        // An empty cached value is not reused, so a location with no street, AOI, POI or number
        // rebuilds an empty string on every call.
        if (StringUtils.isNotEmpty(streetAddress)) {
            return streetAddress;
        }

        StringBuilder address = new StringBuilder();

        if (getStreet() != null) {
            address.append(getStreet());
        }

        // At most one of AOI name, POI name or street number is appended, in that priority order.
        // For example, street X with an empty AOI name and POI name P gives XP.
        if (StringUtils.isNotEmpty(getAoiName())) {
            address.append(getAoiName());
        } else if (StringUtils.isNotEmpty(getPoiName())) {
            address.append(getPoiName());
        } else if (getStreetNum() != null) {
            address.append(getStreetNum());
        }


        streetAddress = address.toString();
        return streetAddress;
    }

    @Override
    public String getCity() {
        // A non-null geocode city wins even when it is an empty string. The raw city is used only
        // when the geocode result or its city is null.
        if (regeocodeAddress != null && regeocodeAddress.getCity() != null) {
            return regeocodeAddress.getCity();
        }
        return super.getCity();
    }

    @Override
    public String getCityCode() {
        if (regeocodeAddress != null && regeocodeAddress.getCityCode() != null) {
            return regeocodeAddress.getCityCode();
        }
        return super.getCityCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Layout is two doubles, a long, twelve strings, an int, then the geocode result. The
        // Parcel constructor must read them in exactly this order.
        parcel.writeDouble(getLatitude());
        parcel.writeDouble(getLongitude());
        parcel.writeLong(getTime());

        ParcelUtils.writeString(parcel, getProvider());
        ParcelUtils.writeString(parcel, getCountry());
        ParcelUtils.writeString(parcel, getProvince());
        // getCity and getCityCode return geocode values when present, so those values are written
        // here and later restored into the plain city fields.
        ParcelUtils.writeString(parcel, getCity());
        ParcelUtils.writeString(parcel, getCityCode());
        ParcelUtils.writeString(parcel, getStreet());
        ParcelUtils.writeString(parcel, getAddress());

        ParcelUtils.writeString(parcel, getLocationDetail());
        ParcelUtils.writeString(parcel, getAoiName());
        ParcelUtils.writeString(parcel, getPoiName());
        ParcelUtils.writeString(parcel, getDistrict());
        ParcelUtils.writeString(parcel, getStreetNum());
        parcel.writeInt(getLocationType());
        ParcelUtils.writeParcelable(parcel, regeocodeAddress, flags);
    }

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

    private AddressedLocation(Parcel parcel) {
        // Starts from an empty provider, which setProvider then replaces with the value from the
        // Parcel.
        super("");
        setLatitude(parcel.readDouble());
        setLongitude(parcel.readDouble());
        setTime(parcel.readLong());
        setProvider(ParcelUtils.readString(parcel));
        setCountry(ParcelUtils.readString(parcel));
        setProvince(ParcelUtils.readString(parcel));
        setCity(ParcelUtils.readString(parcel));
        setCityCode(ParcelUtils.readString(parcel));
        setStreet(ParcelUtils.readString(parcel));
        setAddress(ParcelUtils.readString(parcel));
        setLocationDetail(ParcelUtils.readString(parcel));
        setAoiName(ParcelUtils.readString(parcel));
        setPoiName(ParcelUtils.readString(parcel));
        setDistrict(ParcelUtils.readString(parcel));
        setNumber(ParcelUtils.readString(parcel));
        setLocationType(parcel.readInt());
        // Restoring the geocode result last also restores formattedAddress through
        // setRegeocodeAddress. The street and city address caches start empty and are rebuilt when
        // first requested.
        setRegeocodeAddress((RegeocodeAddress) ParcelUtils.readParcelable(parcel, RegeocodeAddress.class));
    }


    @Override
    public String toString() {
        // A location type with no matching case prints as NULL followed by its number, so an
        // unmatched value n shows as NULLn.
        String locationTypeStr = "NULL";
        switch (getLocationType()) {
            case AMapLocation.LOCATION_TYPE_GPS:
                locationTypeStr = "GPS";
                break;

            case AMapLocation.LOCATION_TYPE_OFFLINE:
                locationTypeStr = "Offline";
                break;

            case AMapLocation.LOCATION_TYPE_SAME_REQ:
                locationTypeStr = "Previous";
                break;

            case AMapLocation.LOCATION_TYPE_WIFI:
                locationTypeStr = "Wifi";
                break;

            case AMapLocation.LOCATION_TYPE_CELL:
                locationTypeStr = "Cellular";
                break;

            case AMapLocation.LOCATION_TYPE_FIX_CACHE:
                locationTypeStr = "Cache";
                break;

            default:
                locationTypeStr += getLocationType();
                break;
        }
        // Calling toString fills the formatted and city address caches as a side effect whenever
        // they come out non-empty.
        return "[" + getLatitude() + "," + getLongitude() + "] type=" + locationTypeStr +
                " formatAddress=" + getFormattedAddress() + " composedAddress=" + getCityAddress();
    }
}
