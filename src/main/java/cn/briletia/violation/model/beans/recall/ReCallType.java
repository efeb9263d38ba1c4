/*
 * A serializable holder for one recall vehicle-type record, made of six string fields with plain
 * getters and setters. equals and hashCode both cover all six fields, and null matches only null,
 * so equal instances hash alike and can serve as hash keys if they are not changed while stored.
 */
package cn.briletia.violation.model.beans.recall;

import java.io.Serializable;

// 车辆种类
public class ReCallType implements Serializable
{
    /**
     * An explicit serial version means Java serialization does not compute one from the class
     * shape, so the stream check passes only while this number stays the same.
     */
    private static final long serialVersionUID = -3702131528000010069L;
    private String vehicle_type;
    private String vehicle_version;
    private String vehicle_vin;
    private String vehicle_year;
    private String vehicle_birth;
    /**
     * The count is kept as text, so equality and hashing compare its characters: "05" and "5" are
     * different values here.
     */
    private String total_count;


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // A getClass comparison, not instanceof, means an instance of any subclass is never equal
        // to a plain ReCallType, even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;

        ReCallType that = (ReCallType) o;

        // Each field check is null-safe: two nulls count as a match, while null against a value
        // counts as a mismatch and ends the comparison.
        if (vehicle_type != null ? !vehicle_type.equals(that.vehicle_type) : that.vehicle_type != null) return false;
        if (vehicle_version != null ? !vehicle_version.equals(that.vehicle_version) : that.vehicle_version != null)
            return false;
        if (vehicle_vin != null ? !vehicle_vin.equals(that.vehicle_vin) : that.vehicle_vin != null) return false;
        if (vehicle_year != null ? !vehicle_year.equals(that.vehicle_year) : that.vehicle_year != null) return false;
        if (vehicle_birth != null ? !vehicle_birth.equals(that.vehicle_birth) : that.vehicle_birth != null)
            return false;
        // The last field's test becomes the result, so reaching this line means the first five
        // fields already matched.
        return !(total_count != null ? !total_count.equals(that.total_count) : that.total_count != null);

    }

    public String getTotal_count()
    {


        return total_count;
    }

    public String getVehicle_birth()
    {
        return vehicle_birth;
    }

    public String getVehicle_type()
    {
        return vehicle_type;
    }

    public String getVehicle_version()
    {
        return vehicle_version;
    }

    public String getVehicle_vin()
    {
        return vehicle_vin;
    }

    public String getVehicle_year()
    {
        return vehicle_year;
    }

    @Override
    public int hashCode()
    {
        // Starts from the vehicle_type hash (0 when null) and folds in each later field as 31 *
        // result + hash. Field order matters, and int overflow simply wraps. Example: with only
        // total_count set to "1", every earlier step gives 0, so the result is 31 * 0 + 49 = 49.
        int result = vehicle_type != null ? vehicle_type.hashCode() : 0;
        result = 31 * result + (vehicle_version != null ? vehicle_version.hashCode() : 0);
        result = 31 * result + (vehicle_vin != null ? vehicle_vin.hashCode() : 0);
        result = 31 * result + (vehicle_year != null ? vehicle_year.hashCode() : 0);
        result = 31 * result + (vehicle_birth != null ? vehicle_birth.hashCode() : 0);
        result = 31 * result + (total_count != null ? total_count.hashCode() : 0);
        return result;
    }

    public void setTotal_count(String total_count)
    {
        this.total_count = total_count;
    }

    public void setVehicle_birth(String vehicle_birth)
    {
        this.vehicle_birth = vehicle_birth;
    }

    public void setVehicle_type(String vehicle_type)
    {
        this.vehicle_type = vehicle_type;
    }

    public void setVehicle_version(String vehicle_version)
    {
        this.vehicle_version = vehicle_version;
    }

    public void setVehicle_vin(String vehicle_vin)
    {
        this.vehicle_vin = vehicle_vin;
    }

    public void setVehicle_year(String vehicle_year)
    {
        this.vehicle_year = vehicle_year;
    }
}
