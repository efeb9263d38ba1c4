/*
 * Serializable city record holding licence plate prefixes, required lengths of vehicle numbers,
 * names and pinyin, and map city codes. Besides plain getters and setters, getCityVehilceNumLimits
 * works out which vehicle numbers apply to the city from the first licence prefix and the body and
 * engine lengths.
 */
package cn.briletia.martin.model.beans;

import cn.briletia.martin.model.beans.violation.vehicle.VehicleNum;
import cn.briletia.martin.util.StringUtils2;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class City implements Serializable {
    /**
     * Fixed stream id. Changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -8194489052531892628L;
    private String[] license_prefixes;
    private String name;
    private int city_id;
    private String province_name;
    private int document_length;
    private int body_length;
    private int engine_length;
    private boolean parking_violation_address_avaliable;

    private boolean is_support;
    private String[] gaode_city_codes;
    private String city_pinyin;
    private String province_pinyin;

    public int getBody_length() {
        return body_length;
    }

    /**
     * Gives the first prefix, or null when the array is null or empty.
     */
    public String getCityLicencePrefix() {
        return (license_prefixes != null && license_prefixes.length > 0) ?
                license_prefixes[0] :
                null;
    }

    /**
     * A length of zero still counts, and an int left unset is zero, so only a negative length
     * leaves BODY or ENGINE out. For example, prefixes {"P"}, body_length 0 and engine_length -1
     * give {LICENCE_PLATE, BODY}.
     */
    public Set<VehicleNum> getCityVehilceNumLimits() {
        Set<VehicleNum> result = new HashSet<>();
        if (StringUtils2.isNotEmpty(getCityLicencePrefix())) {
            result.add(VehicleNum.LICENCE_PLATE);
        }
        if (body_length >= 0) {
            result.add(VehicleNum.BODY);
        }
        if (engine_length >= 0) {
            result.add(VehicleNum.ENGINE);
        }
        return result;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getCity_pinyin() {
        return city_pinyin;
    }

    public int getDocument_length() {
        return document_length;
    }

    public int getEngine_length() {
        return engine_length;
    }

    /**
     * The stored array itself is returned, so a change made by the caller changes this city.
     */
    public String[] getGaode_city_codes() {
        return gaode_city_codes;
    }

    /**
     * The stored array itself is returned, so a change made by the caller also changes what
     * getCityLicencePrefix sees.
     */
    public String[] getLicense_prefixes() {
        return license_prefixes;
    }

    public String getName() {
        return name;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getProvince_pinyin() {
        return province_pinyin;
    }

    public boolean isIs_support() {
        return is_support;
    }

    public boolean isParking_violation_address_avaliable() {
        return parking_violation_address_avaliable;
    }

    public void setBody_length(int body_length) {
        this.body_length = body_length;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setCity_pinyin(String city_pinyin) {
        this.city_pinyin = city_pinyin;
    }

    public void setDocument_length(int document_length) {
        this.document_length = document_length;
    }

    public void setEngine_length(int engine_length) {
        this.engine_length = engine_length;
    }

    public void setGaode_city_codes(String[] gaode_city_codes) {
        this.gaode_city_codes = gaode_city_codes;
    }

    public void setIs_support(boolean is_support) {
        this.is_support = is_support;
    }

    public void setLicense_prefixes(String[] license_prefixes) {
        this.license_prefixes = license_prefixes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParking_violation_address_avaliable(
            boolean parking_violation_address_avaliable) {
        this.parking_violation_address_avaliable = parking_violation_address_avaliable;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public void setProvince_pinyin(String province_pinyin) {
        this.province_pinyin = province_pinyin;
    }
}
