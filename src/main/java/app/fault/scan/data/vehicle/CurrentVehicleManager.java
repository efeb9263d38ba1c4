package app.fault.scan.data.vehicle;

import cn.briletia.kizuna.model.beans.SimpleVehicle;

/**
 * 故障识别各页共用的当前车型：在一页选了车型，其它页读到的是同一辆。
 */
public class CurrentVehicleManager {
    private static final CurrentVehicleManager INSTANCE = new CurrentVehicleManager();

    private volatile SimpleVehicle vehicle;

    public static CurrentVehicleManager getInstance() {
        return INSTANCE;
    }

    /**
     * 还没选过车型时为 null
     */
    public SimpleVehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(SimpleVehicle vehicle) {
        this.vehicle = vehicle;
    }
}
