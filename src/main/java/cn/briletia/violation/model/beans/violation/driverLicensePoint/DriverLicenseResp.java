/*
 * Serializable response wrapper carrying the list of driver licence records under the
 * drive_license property; the list reference is stored and returned as given, possibly null.
 */
package cn.briletia.violation.model.beans.violation.driverLicensePoint;

import java.io.Serializable;
import java.util.List;

public class DriverLicenseResp implements Serializable {
    private static final long serialVersionUID = 4968028729378940412L;
    private List<DriverLicense> drive_license;

    public List<DriverLicense> getDrive_license() {
        return drive_license;
    }

    public void setDrive_license(List<DriverLicense> drive_license) {
        this.drive_license = drive_license;
    }
}
