package cn.briletia.martin.activity;

import java.io.Serializable;

/**
 * The checked recognition result that the licence photo screen hands back to the add-vehicle
 * screen (extra_recog_result).
 */
public class RecognizeData implements Serializable {
    public String licensePlate;
    public String engineNum;
    public String licenseTime;
}
