/*
 * Describes one recall in full: its title, manufacturer, date text, affected count, several
 * free-text sections, a list of affected vehicle variants, a list of vehicle classifications and
 * one linked news item. It is a plain holder, and the setters store whatever references they
 * receive, so the lists stay shared with the caller. equals and hashCode cover all fifteen fields.
 * For the nested objects they defer to ReCallType, ReCallShareVehicleInfo and RecallNews equality,
 * so two details match only when the whole tree matches.
 */
package cn.briletia.martin.model.beans.recall;

import java.io.Serializable;
import java.util.List;

public class ReCallDetail implements Serializable {
    private static final long serialVersionUID = 442152095788249932L;
    private String title;
    private String manufacturer;
    /**
     * Kept as raw text, so equality compares the exact string, and two spellings of the same date
     * are different values.
     */
    private String recall_time;
    /**
     * This is a primitive, so an unset count reads as 0 rather than null. Compare ReCallType,
     * where the count is a string.
     */
    private int total_count;
    private String defects;
    private String consequences; // 不良后果描述
    private String modification;
    private String improvement; // 召回措施|methods
    private String complainment; // 消费者投诉描述
    private String owner_notice;
    private String other_info;
    private String accident;
    private List<ReCallType> types; // 车辆的车型
    /**
     * Each entry bundles a type, a brand and a sub-type, and entries are compared through
     * ReCallShareVehicleInfo.equals.
     */
    private List<ReCallShareVehicleInfo> vehicle_types;
    /**
     * Holds a single news item here, whereas ReCallResult and ReCallQueryInfo carry lists of them.
     */
    private RecallNews recall_news;

    public RecallNews getRecall_news() {
        return recall_news;
    }

    public void setRecall_news(RecallNews recall_news) {
        this.recall_news = recall_news;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getRecall_time() {
        return recall_time;
    }

    public void setRecall_time(String recall_time) {
        this.recall_time = recall_time;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public String getDefects() {
        return defects;
    }

    public void setDefects(String defects) {
        this.defects = defects;
    }

    public String getConsequences() {
        return consequences;
    }

    public void setConsequences(String consequences) {
        this.consequences = consequences;
    }

    public String getModification() {
        return modification;
    }

    public void setModification(String modification) {
        this.modification = modification;
    }

    public String getImprovement() {
        return improvement;
    }

    public void setImprovement(String improvement) {
        this.improvement = improvement;
    }

    public String getComplainment() {
        return complainment;
    }

    public void setComplainment(String complainment) {
        this.complainment = complainment;
    }

    public String getOwner_notice() {
        return owner_notice;
    }

    public void setOwner_notice(String owner_notice) {
        this.owner_notice = owner_notice;
    }

    public String getOther_info() {
        return other_info;
    }

    public void setOther_info(String other_info) {
        this.other_info = other_info;
    }

    public String getAccident() {
        return accident;
    }

    public void setAccident(String accident) {
        this.accident = accident;
    }

    public List<ReCallType> getTypes() {
        return types;
    }

    public void setTypes(List<ReCallType> types) {
        this.types = types;
    }

    public List<ReCallShareVehicleInfo> getVehicle_types() {
        return vehicle_types;
    }

    public void setVehicle_types(List<ReCallShareVehicleInfo> vehicle_types) {
        this.vehicle_types = vehicle_types;
    }

    /**
     * Checks the int count first, then each string with null matching only null, then the nested
     * lists and the news item.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReCallDetail that = (ReCallDetail) o;

        if (total_count != that.total_count) return false;
        if (title != null ? !title.equals(that.title) : that.title != null)
            return false;
        if (manufacturer != null ? !manufacturer.equals(that.manufacturer) : that.manufacturer != null)
            return false;
        if (recall_time != null ? !recall_time.equals(that.recall_time) : that.recall_time != null)
            return false;
        if (defects != null ? !defects.equals(that.defects) : that.defects != null)
            return false;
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
        if (accident != null ? !accident.equals(that.accident) : that.accident != null)
            return false;
        // List equality goes element by element in order, so the same variants in a different
        // order make two details unequal. Each element is compared through ReCallType.equals.
        if (types != null ? !types.equals(that.types) : that.types != null)
            return false;
        if (recall_news != null ? !recall_news.equals(that.recall_news) : that.recall_news != null)
            return false;
        // The classification list is compared last, with each entry checked through
        // ReCallShareVehicleInfo.equals.
        return vehicle_types != null ? vehicle_types.equals(that.vehicle_types) : that.vehicle_types == null;

    }

    /**
     * Mixes the fields with multiplier 31 in declaration order, except that recall_news is folded
     * in before vehicle_types. The order changes the resulting number but not its agreement with
     * equals, since both use the same fields. A detail with every reference null and total_count 0
     * hashes to 0.
     */
    @Override
    public int hashCode() {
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
