/*
 * Carries an error code, an error message and a session id as a serializable value object whose
 * equals and hashCode cover all three fields. It is created empty and filled by setters without
 * validation. Two instances are equal only when every field matches, with null matching null.
 */
package cn.briletia.martin.model.beans.loan;

import java.io.Serializable;

public class ZhongKeResponse implements Serializable {
    /**
     * Kept constant so that serialized forms stay compatible while it is unchanged.
     */
    private static final long serialVersionUID = -234181823155626739L;
    private String errorCode;
    private String errorMessage;
    private String sessionId;

    public ZhongKeResponse() {
    }

    /**
     * Compares errorCode, errorMessage and sessionId in that order and returns at the first
     * difference. The runtime classes must be identical, so a subclass instance is never equal to
     * one of this class.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            ZhongKeResponse that = (ZhongKeResponse)o;
            if(this.errorCode != null) {
                if(!this.errorCode.equals(that.errorCode)) {
                    return false;
                }
            } else if(that.errorCode != null) {
                return false;
            }

            if(this.errorMessage != null) {
                if(!this.errorMessage.equals(that.errorMessage)) {
                    return false;
                }
            } else if(that.errorMessage != null) {
                return false;
            }

            if(this.sessionId != null) {
                return this.sessionId.equals(that.sessionId);
            } else {
                return that.sessionId == null;
            }
        } else {
            return false;
        }
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Hashes in the same order as equals, with 31 as the multiplier and 0 for null. With only
     * errorCode "a": 97, then 31*97 = 3007, then 31*3007 = 93217.
     */
    public int hashCode() {
        int result = this.errorCode != null?this.errorCode.hashCode():0;
        result = 31 * result + (this.errorMessage != null?this.errorMessage.hashCode():0);
        result = 31 * result + (this.sessionId != null?this.sessionId.hashCode():0);
        return result;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
