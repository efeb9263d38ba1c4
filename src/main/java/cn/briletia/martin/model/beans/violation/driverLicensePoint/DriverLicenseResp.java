/*
 * Wraps a list of DriverLicense records for serialization; the getter returns the stored list as
 * is, so an unset list reads as null.
 */
package cn.briletia.martin.model.beans.violation.driverLicensePoint;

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
