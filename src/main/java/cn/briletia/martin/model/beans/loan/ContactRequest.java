/*
 * Bundles a session id, a customer number and a contact-data string into a serializable value
 * object whose equality and hash both cover the three fields. Instances start empty and are filled
 * by setters with no checks, so nulls are allowed anywhere.
 */
package cn.briletia.martin.model.beans.loan;

import java.io.Serializable;

public class ContactRequest implements Serializable {
    /**
     * Fixed so that the serialized form stays compatible while this value is unchanged.
     */
    private static final long serialVersionUID = -8678535700101685041L;
    private String contactData;
    private String custNum;
    private String sessionId;

    public ContactRequest() {
    }

    /**
     * Checks sessionId, custNum and contactData in that order, returning false at the first
     * difference. Null equals only null, and the exact runtime class must match, so subclass
     * instances never compare equal to this class.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            ContactRequest that = (ContactRequest)o;
            if(this.sessionId != null) {
                if(!this.sessionId.equals(that.sessionId)) {
                    return false;
                }
            } else if(that.sessionId != null) {
                return false;
            }

            if(this.custNum != null) {
                if(!this.custNum.equals(that.custNum)) {
                    return false;
                }
            } else if(that.custNum != null) {
                return false;
            }

            if(this.contactData != null) {
                return this.contactData.equals(that.contactData);
            } else {
                return that.contactData == null;
            }
        } else {
            return false;
        }
    }

    public String getContactData() {
        return this.contactData;
    }

    public String getCustNum() {
        return this.custNum;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Combines the fields in the same order as equals, using 31 as the multiplier and 0 for null.
     * With only sessionId "a" set: 97, then 31*97 = 3007, then 31*3007 = 93217.
     */
    public int hashCode() {
        int result = this.sessionId != null?this.sessionId.hashCode():0;
        result = 31 * result + (this.custNum != null?this.custNum.hashCode():0);
        result = 31 * result + (this.contactData != null?this.contactData.hashCode():0);
        return result;
    }

    public void setContactData(String contactData) {
        this.contactData = contactData;
    }

    public void setCustNum(String custNum) {
        this.custNum = custNum;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
