/*
 * Reads the is_success flag from a JSON response object; the flag stays false when the object is
 * null or has no such key.
 */
package com.youzan.sdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeCarAddResultModel {

    private boolean success;

    public TradeCarAddResultModel(JSONObject resJsonObj) throws JSONException {
        if(null != resJsonObj){

            success = resJsonObj.optBoolean("is_success");

        }
    }

    public boolean isSuccess() {
        return success;
    }

}
