/*
 * Declares five plain constants, with no fields or behavior, naming a calling origin.
 */
package cn.briletia.violation.util;

public enum FromType {
    fromMineTab,
    fromMyVehcle,
    fromVehicleCard,
    fromViolationOrderDetail,
    fromViolationOrderPaySuccess,
}
