/*
 * Stand-in for the Youzan shop SDK (com.youzan.androidsdk / androidsdkx5, not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screens open empty.
 */
package com.youzan.androidsdk;

public class YouzanToken {
    private String accessToken;
    private String cookieKey;
    private String cookieValue;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCookieKey(String cookieKey) {
        this.cookieKey = cookieKey;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }
}
