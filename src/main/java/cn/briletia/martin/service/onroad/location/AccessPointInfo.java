package cn.briletia.martin.service.onroad.location;

/**
 * 一个 WiFi 接入点：BSSID、SSID 和类型
 */
public class AccessPointInfo {
    private String bssid;
    private String ssid;
    private int type;

    public AccessPointInfo(String bssid, String ssid) {
        this.bssid = bssid;
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
