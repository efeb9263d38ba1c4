package cn.briletia.violation.model.beans.violation.vio;

import android.content.Intent;

import cn.briletia.violation.activity.vio.OpenPermissionHelper;

/**
 * The phone maker's settings page that lets the app start by itself: the intent that opens it,
 * the package of the settings app (message) and the kind of permission it grants.
 */
public class PermissionGuideInfo {

    private OpenPermissionHelper.GuidePermissionBrand brand;
    private Intent intent;
    private String message;
    private OpenPermissionHelper.GuidePermissionType permissionType;

    public OpenPermissionHelper.GuidePermissionBrand getBrand() {
        return brand;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getMessage() {
        return message;
    }

    public OpenPermissionHelper.GuidePermissionType getPermissionType() {
        return permissionType;
    }

    public void setBrand(OpenPermissionHelper.GuidePermissionBrand brand) {
        this.brand = brand;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPermissionType(OpenPermissionHelper.GuidePermissionType permissionType) {
        this.permissionType = permissionType;
    }
}
