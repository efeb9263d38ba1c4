/*
 * Names three page kinds, each carrying a fixed integer code from 0 to 2, read through getValue.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

public enum VehicleCompleteType {
    EDIT_PAGE(0),
    COMPLETE_PAGE(1),
    GUIDE_PAGE(2);

    private final int value;

    VehicleCompleteType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
