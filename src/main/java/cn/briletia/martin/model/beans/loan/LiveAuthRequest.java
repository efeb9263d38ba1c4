/*
 * Holds seven strings: a loan number, a customer number, a session id and four fields prefixed
 * base64_. It is a serializable value object where every field takes part in equals and hashCode.
 * The setters store whatever they are given without decoding or checking it. Because the base64_
 * fields are included in comparison, each equals or hashCode call reads those strings in full.
 */
package cn.briletia.martin.model.beans.loan;

import java.io.Serializable;

public class LiveAuthRequest implements Serializable {
    /**
     * Fixed so that serialized instances remain readable as long as this number stays the same.
     */
    private static final long serialVersionUID = 6929813438322100522L;
    /**
     * These four base64_ strings are kept exactly as set, and no decoding, trimming or length
     * check happens in this class.
     */
    private String base64_blink;
    private String base64_headnod;
    private String base64_headyaw;
    private String base64_mouth;
    private String custNum;
    private String loanNum;
    private String sessionId;

    public LiveAuthRequest() {
    }

    /**
     * Field order is loanNum, custNum, base64_blink, base64_mouth, base64_headnod, base64_headyaw,
     * then sessionId, which differs from the declaration order. The first unequal field ends the
     * check. Nulls match only nulls, and the runtime class must be identical.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            LiveAuthRequest request = (LiveAuthRequest)o;
            if(this.loanNum != null) {
                if(!this.loanNum.equals(request.loanNum)) {
                    return false;
                }
            } else if(request.loanNum != null) {
                return false;
            }

            if(this.custNum != null) {
                if(!this.custNum.equals(request.custNum)) {
                    return false;
                }
            } else if(request.custNum != null) {
                return false;
            }

            if(this.base64_blink != null) {
                if(!this.base64_blink.equals(request.base64_blink)) {
                    return false;
                }
            } else if(request.base64_blink != null) {
                return false;
            }

            if(this.base64_mouth != null) {
                if(!this.base64_mouth.equals(request.base64_mouth)) {
                    return false;
                }
            } else if(request.base64_mouth != null) {
                return false;
            }

            if(this.base64_headnod != null) {
                if(!this.base64_headnod.equals(request.base64_headnod)) {
                    return false;
                }
            } else if(request.base64_headnod != null) {
                return false;
            }

            if(this.base64_headyaw != null) {
                if(!this.base64_headyaw.equals(request.base64_headyaw)) {
                    return false;
                }
            } else if(request.base64_headyaw != null) {
                return false;
            }

            // Last field, so its result is the overall answer, and a null sessionId matches only a
            // null one.
            if(this.sessionId != null) {
                return this.sessionId.equals(request.sessionId);
            } else {
                return request.sessionId == null;
            }
        } else {
            return false;
        }
    }

    public String getBase64_blink() {
        return this.base64_blink;
    }

    public String getBase64_headnod() {
        return this.base64_headnod;
    }

    public String getBase64_headyaw() {
        return this.base64_headyaw;
    }

    public String getBase64_mouth() {
        return this.base64_mouth;
    }

    public String getCustNum() {
        return this.custNum;
    }

    public String getLoanNum() {
        return this.loanNum;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Uses the same field order as equals, multiplying by 31 before each addition and counting
     * null as 0. With only sessionId set to "a", all earlier steps stay 0 and the final value is
     * 97. Large inputs overflow int and wrap silently, which is harmless for hashing.
     */
    public int hashCode() {
        int result = this.loanNum != null?this.loanNum.hashCode():0;
        result = 31 * result + (this.custNum != null?this.custNum.hashCode():0);
        result = 31 * result + (this.base64_blink != null?this.base64_blink.hashCode():0);
        result = 31 * result + (this.base64_mouth != null?this.base64_mouth.hashCode():0);
        result = 31 * result + (this.base64_headnod != null?this.base64_headnod.hashCode():0);
        result = 31 * result + (this.base64_headyaw != null?this.base64_headyaw.hashCode():0);
        result = 31 * result + (this.sessionId != null?this.sessionId.hashCode():0);
        return result;
    }

    public void setBase64_blink(String base64_blink) {
        this.base64_blink = base64_blink;
    }

    public void setBase64_headnod(String base64_headnod) {
        this.base64_headnod = base64_headnod;
    }

    public void setBase64_headyaw(String base64_headyaw) {
        this.base64_headyaw = base64_headyaw;
    }

    public void setBase64_mouth(String base64_mouth) {
        this.base64_mouth = base64_mouth;
    }

    public void setCustNum(String custNum) {
        this.custNum = custNum;
    }

    public void setLoanNum(String loanNum) {
        this.loanNum = loanNum;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
