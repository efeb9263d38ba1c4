package cn.briletia.martin.model;

/**
 * What the licence photo recognition read: the plate, the engine number and the registration date
 * (milliseconds).
 */
public class RecognizeResult {
    private String licensePlate = "";
    private String engineNumber = "";
    private long time;

    public RecognizeResult(String licensePlate, String engineNumber, long time) {
        this.licensePlate = licensePlate == null ? "" : licensePlate;
        this.engineNumber = engineNumber == null ? "" : engineNumber;
        this.time = time;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public long getTime() {
        return time;
    }
}
