package cn.briletia.martin.model.beans.life.onroad;

import java.io.Serializable;

/**
 * 一个 GPS 点：经纬度、精度（米）、速度（km/h）和时间（毫秒）
 */
public class GPSPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    private double accuracy;
    private double speed;
    private long time;

    public GPSPoint() {
    }

    public GPSPoint(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
