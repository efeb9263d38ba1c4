/*
 * Serializable record of one city: its id, name and pinyin, licence prefixes, province name and
 * pinyin, two availability flags, gaode_city_codes, and three integer length settings. Besides
 * plain accessors, it offers getCityLicencePrefix, which returns the first licence prefix. equals
 * and hashCode cover every field, and they compare arrays by their contents.
 */
package cn.briletia.location.city.model;

import java.io.Serializable;
import java.util.Arrays;

public class City implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable while the class
     * changes compatibly. If this value changes, deserializing older data throws
     * InvalidClassException.
     */
    private static final long serialVersionUID = -8194489052531892628L;

    private int city_id;
    private String name;
    private String city_pinyin;
    private String[] license_prefixes;
    private String province_name;
    private boolean is_support;
    private String[] gaode_city_codes;
    private boolean parking_violation_address_avaliable;
    private String province_pinyin;

    /**
     * engine_length, body_length and document_length are 0 until they are set.
     */
    private int engine_length;

    private int body_length;

    private int document_length;

    public int getBody_length() {
        return body_length;
    }

    /**
     * Returns null when the array is null or empty. Otherwise it returns element 0, so {"X","Y"}
     * gives "X".
     */
    public String getCityLicencePrefix() {
        return license_prefixes != null && license_prefixes.length > 0 ? license_prefixes[0] : null;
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
     * Both array getters return the stored array itself. Changing its elements changes this City's
     * equals and hashCode results.
     */
    public String[] getGaode_city_codes() {
        return gaode_city_codes;
    }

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

    public void setParking_violation_address_avaliable(boolean parking_violation_address_avaliable) {
        this.parking_violation_address_avaliable = parking_violation_address_avaliable;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public void setProvince_pinyin(String province_pinyin) {
        this.province_pinyin = province_pinyin;
    }

    /**
     * The getClass check means an instance of a subclass never equals a plain City. The string
     * fields count as equal when both are null. The arrays go through Arrays.equals, which
     * compares element by element and treats two null arrays as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        City city = (City) o;

        if (city_id != city.city_id) return false;
        if (engine_length != city.engine_length) return false;
        if (body_length != city.body_length) return false;
        if (document_length != city.document_length) return false;
        if (is_support != city.is_support) return false;
        if (parking_violation_address_avaliable != city.parking_violation_address_avaliable)
            return false;
        if (name != null ? !name.equals(city.name) : city.name != null) return false;
        if (city_pinyin != null ? !city_pinyin.equals(city.city_pinyin) : city.city_pinyin != null)
            return false;
        if (!Arrays.equals(license_prefixes, city.license_prefixes)) return false;
        if (province_name != null ? !province_name.equals(city.province_name) : city.province_name != null)
            return false;
        if (province_pinyin != null ? !province_pinyin.equals(city.province_pinyin) : city.province_pinyin != null)
            return false;
        return Arrays.equals(gaode_city_codes, city.gaode_city_codes);

    }

    /**
     * Combines exactly the fields that equals compares, so equal cities always produce the same
     * hash. Each step multiplies by 31 and adds the next value. A null string or array contributes
     * 0, and a true flag contributes 1.
     */
    @Override
    public int hashCode() {
        int result = city_id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (city_pinyin != null ? city_pinyin.hashCode() : 0);
        result = 31 * result + engine_length;
        result = 31 * result + body_length;
        result = 31 * result + document_length;
        result = 31 * result + Arrays.hashCode(license_prefixes);
        result = 31 * result + (is_support ? 1 : 0);
        result = 31 * result + (province_name != null ? province_name.hashCode() : 0);
        result = 31 * result + (province_pinyin != null ? province_pinyin.hashCode() : 0);
        result = 31 * result + (parking_violation_address_avaliable ? 1 : 0);
        result = 31 * result + Arrays.hashCode(gaode_city_codes);
        return result;
    }
}
