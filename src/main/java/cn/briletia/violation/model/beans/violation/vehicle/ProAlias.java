/*
 * Pairs a province name with its alias; both are set only in the constructor, since there are no
 * setters.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;

public class ProAlias implements Serializable {
    private static final long serialVersionUID = 2180584797972206366L;
    private String mProvince;
    private String mAlias;

    public ProAlias(String province, String alias) {
        this.mProvince = province;
        this.mAlias = alias;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getProvince() {
        return mProvince;
    }

    /**
     * Puts the alias first, then two spaces, then the province, so alias "X" and province "Y"
     * print as "X  Y".
     */
    @Override
    public String toString() {
        return this.mAlias + "  " + this.mProvince;
    }
}
