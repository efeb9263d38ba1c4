/*
 * Holds one payment option read from a JSON object as a code, a display name and an integer key.
 */
package com.youzan.sdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeCarPayWayModel {

    private String code, name;
    private int key;

    /**
     * With a null object, code and name stay null and key stays 0; a present object with missing
     * fields gives empty strings and 0 instead.
     */
    public TradeCarPayWayModel(JSONObject resJsonObj) throws JSONException {
        if(null != resJsonObj){

            code = resJsonObj.optString("code");
            name = resJsonObj.optString("name");
            key = resJsonObj.optInt("key");

        }
    }

    public String getCode() {
        return code;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

}
