/*
 * Holds a session id, a customer number and an app-data string as a serializable value object,
 * with equals and hashCode both covering all three fields. It is built with the no-argument
 * constructor and filled through the setters. Nothing is validated, so any field may stay null.
 */
package cn.briletia.martin.model.beans.loan;

import java.io.Serializable;

public class AppListRequest implements Serializable {
    /**
     * Pinned so that serialized instances stay readable across recompiles for as long as this
     * number is unchanged.
     */
    private static final long serialVersionUID = -4592848833623021953L;
    private String appData;
    private String custNum;
    private String sessionId;

    public AppListRequest() {
    }

    /**
     * Compares sessionId, then custNum, then appData, and stops at the first mismatch. Two nulls
     * count as equal, while a null against a non-null counts as unequal. The getClass test means
     * an instance of a subclass never equals an instance of this class.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            AppListRequest request = (AppListRequest)o;
            if(this.sessionId != null) {
                if(!this.sessionId.equals(request.sessionId)) {
                    return false;
                }
            } else if(request.sessionId != null) {
                return false;
            }

            if(this.custNum != null) {
                if(!this.custNum.equals(request.custNum)) {
                    return false;
                }
            } else if(request.custNum != null) {
                return false;
            }

            if(this.appData != null) {
                return this.appData.equals(request.appData);
            } else {
                return request.appData == null;
            }
        } else {
            return false;
        }
    }

    public String getAppData() {
        return this.appData;
    }

    public String getCustNum() {
        return this.custNum;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Folds the same three fields in the same order with multiplier 31, each null counting as 0.
     * For example, with only appData set to "a": 31*0+0 = 0, then 31*0+97 = 97.
     */
    public int hashCode() {
        int result = this.sessionId != null?this.sessionId.hashCode():0;
        result = 31 * result + (this.custNum != null?this.custNum.hashCode():0);
        result = 31 * result + (this.appData != null?this.appData.hashCode():0);
        return result;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public void setCustNum(String custNum) {
        this.custNum = custNum;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
