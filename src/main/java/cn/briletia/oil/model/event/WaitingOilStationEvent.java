package cn.briletia.oil.model.event;

/**
 * 即将开通的油站的“开通提醒”被打开或关闭后发出，列表和地图据此更新该油站的提醒状态。
 */
public class WaitingOilStationEvent {
    private final int oilStationId;
    private final boolean waitingAlert;

    public WaitingOilStationEvent(int oilStationId, boolean waitingAlert) {
        this.oilStationId = oilStationId;
        this.waitingAlert = waitingAlert;
    }

    public int getOilStationId() {
        return oilStationId;
    }

    public boolean isWaitingAlert() {
        return waitingAlert;
    }
}
