/*
 * Serializable record of one recall. It holds text fields for title, manufacturer, recall time,
 * defects, consequences, modification, improvement, complaints and notices, plus a total count, a
 * list of recall types, a list of affected vehicle records and one linked news item. Getters and
 * setters read and write the fields directly with no checks, so any reference field may be null
 * and total_count is 0 unless set. equals and hashCode cover the same fifteen fields, which keeps
 * the rule that equal objects have equal hashes.
 */
package cn.briletia.violation.model.beans.recall;

import java.io.Serializable;
import java.util.List;

public class ReCallDetail implements Serializable {
    /**
     * Keeping this number unchanged lets streams written earlier still deserialize. A different
     * value makes reading them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 442152095788249932L;
    private String title;
    private String manufacturer;
    private String recall_time;
    /**
     * This is a primitive, so it is never null, and equals compares it with != instead of equals.
     */
    private int total_count;
    private String defects;
    private String consequences;
    private String modification;
    private String improvement;
    private String complainment;
    private String owner_notice;
    private String other_info;
    private String accident;
    /**
     * Writing this object with Java serialization also requires every non-null element in this
     * list, and in vehicle_types, to be serializable.
     */
    private List<ReCallType> types;
    private RecallNews recall_news;
    private List<ReCallShareVehicleInfo> vehicle_types;

    public String getAccident() {
        return accident;
    }

    public String getComplainment() {
        return complainment;
    }

    public String getConsequences() {
        return consequences;
    }

    public String getDefects() {
        return defects;
    }

    public String getImprovement() {
        return improvement;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModification() {
        return modification;
    }

    public String getOther_info() {
        return other_info;
    }

    public String getOwner_notice() {
        return owner_notice;
    }

    public RecallNews getRecall_news() {
        return recall_news;
    }

    public String getRecall_time() {
        return recall_time;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal_count() {
        return total_count;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes elements
     * changes this object and its hashCode.
     */
    public List<ReCallType> getTypes() {
        return types;
    }

    public List<ReCallShareVehicleInfo> getVehicle_types() {
        return vehicle_types;
    }

    public void setAccident(String accident) {
        this.accident = accident;
    }

    public void setComplainment(String complainment) {
        this.complainment = complainment;
    }

    public void setConsequences(String consequences) {
        this.consequences = consequences;
    }

    public void setDefects(String defects) {
        this.defects = defects;
    }

    public void setImprovement(String improvement) {
        this.improvement = improvement;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModification(String modification) {
        this.modification = modification;
    }

    public void setOther_info(String other_info) {
        this.other_info = other_info;
    }

    public void setOwner_notice(String owner_notice) {
        this.owner_notice = owner_notice;
    }

    public void setRecall_news(RecallNews recall_news) {
        this.recall_news = recall_news;
    }

    public void setRecall_time(String recall_time) {
        this.recall_time = recall_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through this
     * object.
     */
    public void setTypes(List<ReCallType> types) {
        this.types = types;
    }

    public void setVehicle_types(List<ReCallShareVehicleInfo> vehicle_types) {
        this.vehicle_types = vehicle_types;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReCallDetail that = (ReCallDetail) o;

        // The int field is checked first, before the field-by-field comparisons of strings and
        // objects.
        if (total_count != that.total_count) return false;
        // Every reference field below follows the same pattern: two nulls match, one null does
        // not, and otherwise the field's own equals decides.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (manufacturer != null ? !manufacturer.equals(that.manufacturer) : that.manufacturer != null)
            return false;
        if (recall_time != null ? !recall_time.equals(that.recall_time) : that.recall_time != null)
            return false;
        if (defects != null ? !defects.equals(that.defects) : that.defects != null) return false;
        if (consequences != null ? !consequences.equals(that.consequences) : that.consequences != null)
            return false;
        if (modification != null ? !modification.equals(that.modification) : that.modification != null)
            return false;
        if (improvement != null ? !improvement.equals(that.improvement) : that.improvement != null)
            return false;
        if (complainment != null ? !complainment.equals(that.complainment) : that.complainment != null)
            return false;
        if (owner_notice != null ? !owner_notice.equals(that.owner_notice) : that.owner_notice != null)
            return false;
        if (other_info != null ? !other_info.equals(that.other_info) : that.other_info != null)
            return false;
        if (accident != null ? !accident.equals(that.accident) : that.accident != null) return false;
        // List.equals is order-sensitive, so the same recall types in a different order make the
        // two objects unequal.
        if (types != null ? !types.equals(that.types) : that.types != null) return false;
        if (recall_news != null ? !recall_news.equals(that.recall_news) : that.recall_news != null)
            return false;
        return vehicle_types != null ? vehicle_types.equals(that.vehicle_types) : that.vehicle_types == null;

    }

    /**
     * Every field is mutable and part of the hash, so changing one while the object is a key in a
     * HashMap or an entry in a HashSet leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        // Folds each field into result in declaration order with multiplier 31, counting null as 0
        // and letting overflow wrap. For example, with every reference field null and total_count
        // 2, the value is 2 multiplied by 31 eleven times, wrapped to int.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
        result = 31 * result + (recall_time != null ? recall_time.hashCode() : 0);
        result = 31 * result + total_count;
        result = 31 * result + (defects != null ? defects.hashCode() : 0);
        result = 31 * result + (consequences != null ? consequences.hashCode() : 0);
        result = 31 * result + (modification != null ? modification.hashCode() : 0);
        result = 31 * result + (improvement != null ? improvement.hashCode() : 0);
        result = 31 * result + (complainment != null ? complainment.hashCode() : 0);
        result = 31 * result + (owner_notice != null ? owner_notice.hashCode() : 0);
        result = 31 * result + (other_info != null ? other_info.hashCode() : 0);
        result = 31 * result + (accident != null ? accident.hashCode() : 0);
        result = 31 * result + (types != null ? types.hashCode() : 0);
        result = 31 * result + (recall_news != null ? recall_news.hashCode() : 0);
        result = 31 * result + (vehicle_types != null ? vehicle_types.hashCode() : 0);
        return result;
    }
}
