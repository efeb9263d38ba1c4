/*
 * Serializable value object holding a login cookie's key and value plus an access token, with
 * equality and hash code defined over all three fields so instances holding the same strings are
 * interchangeable as set members or map keys.
 */
package cn.briletia.martin.model.beans;

import java.io.Serializable;

public class YouzanLoginInfo implements Serializable {
    private static final long serialVersionUID = -6256185613821353441L;
    private String cookie_key;
    private String cookie_value;
    private String access_token;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YouzanLoginInfo that = (YouzanLoginInfo) o;

        // Each field check treats two nulls as equal and null against non-null as different; the
        // check order only decides which mismatch returns first.
        if (access_token != null ? !access_token.equals(that.access_token) : that.access_token != null)
            return false;
        if (cookie_key != null ? !cookie_key.equals(that.cookie_key) : that.cookie_key != null)
            return false;
        return cookie_value != null ? cookie_value.equals(that.cookie_value) : that.cookie_value == null;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getCookie_key() {
        return cookie_key;
    }

    public String getCookie_value() {
        return cookie_value;
    }

    @Override
    public int hashCode() {
        // Folds the three field hashes together with the multiplier 31, a null field adding 0, so
        // an instance with every field null hashes to 0; keep this field list matched to equals.
        int result = access_token != null ? access_token.hashCode() : 0;
        result = 31 * result + (cookie_key != null ? cookie_key.hashCode() : 0);
        result = 31 * result + (cookie_value != null ? cookie_value.hashCode() : 0);
        return result;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setCookie_key(String cookie_key) {
        this.cookie_key = cookie_key;
    }

    public void setCookie_value(String cookie_value) {
        this.cookie_value = cookie_value;
    }
}
