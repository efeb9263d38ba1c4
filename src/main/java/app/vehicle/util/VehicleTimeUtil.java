/*
 * Converts vehicle due times given in seconds into signed day offsets from today and checks them
 * against day windows from RemoteConfig for inspection and insurance. It also parses
 * comma-separated id strings.
 */
package app.vehicle.util;

import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;

import java.util.ArrayList;
import java.util.List;

public class VehicleTimeUtil {
    /**
     * Splits on commas and parses each piece: "3,15,8" gives [3, 15, 8] and a blank string gives
     * an empty list. An empty piece, as in "3,,8", or any spaces throw NumberFormatException.
     */
    public static List<Integer> parseCommaSeparatedIds(String ids){
        List<Integer> list=new ArrayList<Integer>();
        if (StringUtils.isBlank(ids)) return list;
        int start=0;
        for (int i=0;i<ids.length();i++){
            if (ids.charAt(i)==','){
                list.add(Integer.valueOf(ids.substring(start,i)));
                start=i+1;
            }
        }
        list.add(Integer.valueOf(ids.substring(start)));
        return list;
    }

    public static boolean isWithinInspectDays(int dayOffset) {
        // The window is inclusive, from today (0) up to the configured number of days; negative
        // offsets fall outside it.
        return dayOffset >=0 && dayOffset <= RemoteConfig.getInstance().getConfig().getVehicle_inspect_days();
    }

    public static boolean isWithinInsuranceDays(int dayOffset) {
        return dayOffset >=0 && dayOffset <= RemoteConfig.getInstance().getConfig().getVehicle_insurance_days();
    }

    public static boolean hasStampDueBeforeCheck(VehicleInspectionInfo info) {
        return info.getNext_stamp_time() > 0 && info.getNext_stamp_time() < info.getNext_check_time();
    }

    public static int toDayOffset(long timestamp) {
        // Converts seconds to milliseconds. The same calendar day gives 0, and the offset is
        // negated when the time is not in the future.
        timestamp = timestamp * 1000;
        long nowTime = System.currentTimeMillis();
        int dayOffset = TimeUtils3.isSameDay(timestamp, nowTime) ? 0 : TimeUtils3.daysBetween(timestamp, nowTime);
        if (timestamp <= nowTime) {
            dayOffset = -dayOffset;
        }
        return dayOffset;
    }

    public static int inspectionDayOffset(Vehicle vehicle) {
        int dayOffset;
        if (vehicle.getInspection_info() != null) {
            long dueTime = vehicle.getInspection_info().getNext_check_time();
            long stampTime = vehicle.getInspection_info().getNext_stamp_time();
            // A nonzero stamp time competes with the check time and the earlier one wins. No
            // inspection info gives -1, which the window checks treat as outside.
            if (stampTime != 0) {
                dueTime = Math.min(dueTime, stampTime);
            }
            dayOffset = VehicleTimeUtil.toDayOffset(dueTime);
        } else {
            dayOffset = -1;
        }
        return dayOffset;
    }

    public static int insuranceDayOffset(Vehicle vehicle) {
        return vehicle.getInsurance_info() != null ? VehicleTimeUtil.toDayOffset(vehicle.getInsurance_info().getNext_insurance_time()) : -1;
    }
}
