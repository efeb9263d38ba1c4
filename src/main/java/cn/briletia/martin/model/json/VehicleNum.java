/*
 * Three kinds of vehicle number (plate, frame/body and engine), each carrying a fixed Chinese
 * label returned by getName.
 */
package cn.briletia.martin.model.json;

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
