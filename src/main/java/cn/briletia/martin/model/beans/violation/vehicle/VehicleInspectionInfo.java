/*
 * Describes a vehicle's inspection setup: its kind and accident history, kept as plain int codes,
 * a push flag, two long times, a rule string and a list of calendar ids. The two nested enums turn
 * those int codes into Chinese display labels through the shared TypeNameProvider interface.
 * Callers convert with valueOf(int) and getValue() and list every choice through getAllType().
 * getCopy gives a copy whose list can be changed on its own, and equals and hashCode cover all
 * seven fields together.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VehicleInspectionInfo implements Serializable {

    private static final long serialVersionUID = 6157188025322257540L;

    /**
     * Each constant carries the int code stored in vehicle_kind; lookups use this code, never the
     * ordinal, so the numbers must stay fixed.
     */
    public enum VehicleKind implements TypeNameProvider {

        SMALL_PERSONAL(0),//7座以下非营运小客车
        BUSINESS_BUS(1),//营运客车
        PERSONAL_BUS(2),//面包车及7座（含）以上非营运小客车
        TRUCK(3),//货车、大中型客车
        MOTORCYCLE(4),//摩托车
        OTHER(5);//其他机动车

        private final int value;

        VehicleKind(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public String getTypeName() {
            // Chooses the label by code; a constant added without a matching case would keep the
            // starting value.
            String typeName = "";
            switch(this.value) {
                case 0:
                    typeName = "7座以下非营运小客车";
                    break;
                case 1:
                    typeName = "营运客车";
                    break;
                case 2:
                    typeName = "面包车及7座（含）以上非营运小客车";
                    break;
                case 3:
                    typeName = "货车、大中型客车";
                    break;
                case 4:
                    typeName = "摩托车";
                    break;
                case 5:
                    typeName = "其他机动车";
                    break;
            }
            return typeName;
        }

        /**
         * Lists choices in display order, which is not code order: SMALL_PERSONAL (0) is followed
         * by PERSONAL_BUS (2) and then BUSINESS_BUS (1), so an index into this array must not be
         * treated as a code; map back with getValue().
         */
        public static TypeNameProvider[] getAllType() {
            return new VehicleKind[] { SMALL_PERSONAL, PERSONAL_BUS, BUSINESS_BUS, TRUCK, MOTORCYCLE, OTHER };
        }

        /**
         * Scans every constant; any code with no match, such as 6 or -1, yields null, so check the
         * result before use. This overloads the built-in valueOf(String).
         */
        public static VehicleKind valueOf(int value) {
            for(VehicleKind t : VehicleKind.values())
                if (t.value == value)
                    return t;
            return null;
        }
    }

    public enum AccidentStatus implements TypeNameProvider {
        NO(0), YES(1);

        private final int value;

        AccidentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public String getTypeName() {
            String typeName = "";
            switch(this.value) {
                case 0:
                    typeName = "未发生过致人伤亡事故";
                    break;
                case 1:
                    typeName = "发生过致人伤亡事故";
                    break;
            }
            return typeName;
        }

        public static TypeNameProvider[] getAllType() {
            return new AccidentStatus[] { NO, YES };
        }

        public static AccidentStatus valueOf(int value) {
            for (AccidentStatus t : AccidentStatus.values())
                if (t.value == value)
                    return t;
            return null;
        }
    }

    /**
     * Stored as the raw code, not the enum, so the setter accepts any int; defaults to 0
     * (SMALL_PERSONAL), and accident_status defaults to 0 (NO).
     */
    private int vehicle_kind = VehicleKind.SMALL_PERSONAL.getValue();
    private int accident_status = AccidentStatus.NO.getValue();
    private boolean inspection_push = true;
    private long next_check_time = 0L;
    private long next_stamp_time = 0L;
    private String rule;
    private List<String> calendar_ids;

    public int getVehicle_kind() {
        return vehicle_kind;
    }

    public void setVehicle_kind(int vehicle_kind) {
        this.vehicle_kind = vehicle_kind;
    }

    public int getAccident_status() {
        return accident_status;
    }

    public void setAccident_status(int accident_status) {
        this.accident_status = accident_status;
    }

    public boolean isInspection_push() {
        return inspection_push;
    }

    public void setInspection_push(boolean inspection_push) {
        this.inspection_push = inspection_push;
    }

    public long getNext_check_time() {
        return next_check_time;
    }

    public void setNext_check_time(long next_check_time) {
        this.next_check_time = next_check_time;
    }

    public long getNext_stamp_time() {
        return next_stamp_time;
    }

    public void setNext_stamp_time(long next_stamp_time) {
        this.next_stamp_time = next_stamp_time;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * Scalars and the rule reference are copied directly, while a non-null calendar list is
     * rebuilt as a new ArrayList, so adding to or removing from the copy's list leaves this
     * object's list unchanged. A null list stays null, which keeps the copy equal to the source.
     */
    public VehicleInspectionInfo getCopy() {
        VehicleInspectionInfo inspectionInfo = new VehicleInspectionInfo();
        inspectionInfo.setVehicle_kind(this.getVehicle_kind());
        inspectionInfo.setAccident_status(this.getAccident_status());
        inspectionInfo.setRule(this.getRule());
        inspectionInfo.setNext_check_time(this.getNext_check_time());
        inspectionInfo.setNext_stamp_time(this.getNext_stamp_time());
        inspectionInfo.setInspection_push(this.isInspection_push());

        if (this.getCalendar_ids() != null) {
            List<String> calendarIds = new ArrayList<String>();
            calendarIds.addAll(this.getCalendar_ids());
            inspectionInfo.setCalendar_ids(calendarIds);
        }
        return inspectionInfo;
    }

    public List<String> getCalendar_ids() {
        return calendar_ids;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here and in equals
     * and hashCode.
     */
    public void setCalendar_ids(List<String> calendar_ids) {
        this.calendar_ids = calendar_ids;
    }

    /**
     * The list check goes element by element through List.equals, so the same ids in the same
     * order match whatever List class holds them.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        VehicleInspectionInfo that = (VehicleInspectionInfo) other;

        if (vehicle_kind != that.vehicle_kind) return false;
        if (accident_status != that.accident_status) return false;
        if (inspection_push != that.inspection_push) return false;
        if (next_check_time != that.next_check_time) return false;
        if (next_stamp_time != that.next_stamp_time) return false;
        if (rule != null ? !rule.equals(that.rule) : that.rule != null) return false;
        return calendar_ids != null ? calendar_ids.equals(that.calendar_ids) : that.calendar_ids == null;

    }

    @Override
    public int hashCode() {
        int result = vehicle_kind;
        result = 31 * result + accident_status;
        result = 31 * result + (inspection_push ? 1 : 0);
        // Folds the 64-bit time into 32 bits by XOR of its halves; for example 1L<<32 gives
        // (1L<<32) ^ 1, which casts to the int 1.
        result = 31 * result + (int) (next_check_time ^ (next_check_time >>> 32));
        result = 31 * result + (int) (next_stamp_time ^ (next_stamp_time >>> 32));
        result = 31 * result + (rule != null ? rule.hashCode() : 0);
        result = 31 * result + (calendar_ids != null ? calendar_ids.hashCode() : 0);
        return result;
    }

    /**
     * Shared by both enums so the getAllType arrays of either kind can be shown through one
     * getTypeName call.
     */
    public interface TypeNameProvider {
        String getTypeName();
    }
}
