/*
 * Holds one coupon read from a JSON object, with every field kept as a string, the discount fee
 * included. The constructor fills all eight fields in one pass, and the setters let callers
 * replace any of them afterwards, for instance when building a coupon by hand rather than from a
 * response.
 */
package com.youzan.sdk.model.trade;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeCouponModel {

    private String couponName, couponContent, couponDescription, couponCondition, usedAt, couponType, discountFee, couponId;

    public TradeCouponModel(JSONObject reqJsonObj) throws JSONException {

        // If the object is null, every field stays null, so getters may return null. If the object
        // is present, optString returns an empty string for each missing key.
        if(null != reqJsonObj){

            couponId = reqJsonObj.optString("coupon_id");
            couponName = reqJsonObj.optString("coupon_name");
            couponType = reqJsonObj.optString("coupon_type");
            couponContent = reqJsonObj.optString("coupon_content");
            couponDescription = reqJsonObj.optString("coupon_description");
            couponCondition = reqJsonObj.optString("coupon_condition");
            usedAt = reqJsonObj.optString("used_at");
            // The fee is kept as the raw string from the JSON, not parsed, so callers must convert
            // it before doing any arithmetic.
            discountFee = reqJsonObj.optString("discount_fee");

        }
    }

    public String getCouponCondition() {
        return couponCondition;
    }

    public String getCouponContent() {
        return couponContent;
    }

    public String getCouponDescription() {
        return couponDescription;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getDiscountFee() {
        return discountFee;
    }

    public String getUsedAt() {
        return usedAt;
    }

    /**
     * Setters overwrite the parsed values without any checks; passing null is accepted and will
     * later be returned by the matching getter.
     */
    public void setCouponCondition(String couponCondition) {
        this.couponCondition = couponCondition;
    }

    public void setCouponContent(String couponContent) {
        this.couponContent = couponContent;
    }

    public void setCouponDescription(String couponDescription) {
        this.couponDescription = couponDescription;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public void setDiscountFee(String discountFee) {
        this.discountFee = discountFee;
    }

    public void setUsedAt(String usedAt) {
        this.usedAt = usedAt;
    }

}
