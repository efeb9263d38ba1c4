/*
 * Maps two vehicle kinds to fixed integer codes and back.
 */
package cn.briletia.martin.model.beans.main;

public enum FirstVehicleType {
    SUV(0),
    SEDAN(1);

    private final int type;

    FirstVehicleType(int type) {
        this.type = type;
    }

    public int getValue() {
        return this.type;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches, or
     * null otherwise: valueOf(1) gives SEDAN, valueOf(2) gives null.
     */
    public static FirstVehicleType valueOf(int value) {
        FirstVehicleType[] types = values();
        int count = types.length;

        for(int i = 0; i < count; ++i) {
            FirstVehicleType type = types[i];
            if(type.type == value) {
                return type;
            }
        }

        return null;
    }
}
