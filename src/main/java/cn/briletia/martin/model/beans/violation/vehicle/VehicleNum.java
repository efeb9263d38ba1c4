/*
 * Three kinds of vehicle identifying number, each holding a fixed Chinese display label that
 * getName returns.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

public enum VehicleNum {

    LICENCE_PLATE("车牌号"),
    BODY("车架号"),
    ENGINE("发动机号");

    private final String name;

    private VehicleNum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
