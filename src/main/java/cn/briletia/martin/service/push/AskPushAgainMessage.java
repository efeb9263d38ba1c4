/*
 * Holds one incoming push message's display fields together with the device's brand, app name and
 * one token per push channel, for a push-again request to the server.
 * HuaweiPushReceiver.askPushAgain fills it and sends the result of toJsonObj, whose keys are the
 * field names spelled exactly as declared. equals and hashCode cover all twelve fields in the same
 * order, so two messages are equal only when every field matches, with nulls matching nulls.
 */
package cn.briletia.martin.service.push;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AskPushAgainMessage implements Serializable {

    /**
     * Fixed serial id, so a stored copy still deserializes after unrelated edits to the class.
     */
    private static final long serialVersionUID = -7644803042486802335L;

    /**
     * These seven fields are copied from the received push and its extra data.
     */
    private String title;
    private String description;
    private int notify_effect;
    private String intent_uri;
    private String web_uri;
    private String push_id;
    private String sound_uri;

    /**
     * Filled from Build.BRAND and the app's name at send time.
     */
    private String phone_brand;
    private String app_name;
    /**
     * One token per push channel, each read from its own cache; any of them may be null.
     */
    private String xiaomi_device_token;
    private String umeng_device_token;
    private String huawei_device_token;

    /**
     * For null String fields, org.json's put removes the key, so unset fields are left out of the
     * JSON, while notify_effect is always written, as 0 when never set.
     */
    public JSONObject toJsonObj() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("description", description);
            json.put("notify_effect", notify_effect);
            json.put("intent_uri", intent_uri);
            json.put("web_uri", web_uri);
            json.put("push_id", push_id);
            json.put("sound_uri", sound_uri);
            json.put("phone_brand", phone_brand);
            json.put("app_name", app_name);
            json.put("xiaomi_device_token", xiaomi_device_token);
            json.put("umeng_device_token", umeng_device_token);
            json.put("huawei_device_token", huawei_device_token);

        } catch (JSONException e) {
            // A JSONException yields null rather than a partial object, so callers must check for
            // null, as askPushAgain does.
            return null;
        }
        return json;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The underscored accessor names keep the same spelling as the JSON keys.
     */
    public int getNotify_effect() {
        return notify_effect;
    }

    public void setNotify_effect(int notify_effect) {
        this.notify_effect = notify_effect;
    }

    public String getIntent_uri() {
        return intent_uri;
    }

    public void setIntent_uri(String intent_uri) {
        this.intent_uri = intent_uri;
    }

    public String getWeb_uri() {
        return web_uri;
    }

    public void setWeb_uri(String web_uri) {
        this.web_uri = web_uri;
    }

    public String getPush_id() {
        return push_id;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public String getSound_uri() {
        return sound_uri;
    }

    public void setSound_uri(String sound_uri) {
        this.sound_uri = sound_uri;
    }

    public String getPhone_brand() {
        return phone_brand;
    }

    public void setPhone_brand(String phone_brand) {
        this.phone_brand = phone_brand;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getXiaomi_device_token() {
        return xiaomi_device_token;
    }

    public void setXiaomi_device_token(String xiaomi_device_token) {
        this.xiaomi_device_token = xiaomi_device_token;
    }

    public String getUmeng_device_token() {
        return umeng_device_token;
    }

    public void setUmeng_device_token(String umeng_device_token) {
        this.umeng_device_token = umeng_device_token;
    }

    public String getHuawei_device_token() {
        return huawei_device_token;
    }

    public void setHuawei_device_token(String huawei_device_token) {
        this.huawei_device_token = huawei_device_token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof is used, so an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        AskPushAgainMessage that = (AskPushAgainMessage) o;

        // The int field is compared first since it needs no null handling.
        if (notify_effect != that.notify_effect) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (intent_uri != null ? !intent_uri.equals(that.intent_uri) : that.intent_uri != null)
            return false;
        if (web_uri != null ? !web_uri.equals(that.web_uri) : that.web_uri != null) return false;
        if (push_id != null ? !push_id.equals(that.push_id) : that.push_id != null) return false;
        if (sound_uri != null ? !sound_uri.equals(that.sound_uri) : that.sound_uri != null)
            return false;
        if (phone_brand != null ? !phone_brand.equals(that.phone_brand) : that.phone_brand != null)
            return false;
        if (app_name != null ? !app_name.equals(that.app_name) : that.app_name != null)
            return false;
        if (xiaomi_device_token != null ? !xiaomi_device_token.equals(that.xiaomi_device_token) : that.xiaomi_device_token != null)
            return false;
        if (umeng_device_token != null ? !umeng_device_token.equals(that.umeng_device_token) : that.umeng_device_token != null)
            return false;
        // The last field's comparison is returned directly, so reaching it means the other eleven
        // fields matched.
        return huawei_device_token != null ? huawei_device_token.equals(that.huawei_device_token) : that.huawei_device_token == null;

    }

    @Override
    public int hashCode() {
        // Each field is folded in with multiplier 31, in the same order as equals, and a null
        // counts as 0; int overflow simply wraps. For example, with only notify_effect = 1 set,
        // result is 1 after that step and is multiplied by 31 once for each of the nine later
        // fields.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + notify_effect;
        result = 31 * result + (intent_uri != null ? intent_uri.hashCode() : 0);
        result = 31 * result + (web_uri != null ? web_uri.hashCode() : 0);
        result = 31 * result + (push_id != null ? push_id.hashCode() : 0);
        result = 31 * result + (sound_uri != null ? sound_uri.hashCode() : 0);
        result = 31 * result + (phone_brand != null ? phone_brand.hashCode() : 0);
        result = 31 * result + (app_name != null ? app_name.hashCode() : 0);
        result = 31 * result + (xiaomi_device_token != null ? xiaomi_device_token.hashCode() : 0);
        result = 31 * result + (umeng_device_token != null ? umeng_device_token.hashCode() : 0);
        result = 31 * result + (huawei_device_token != null ? huawei_device_token.hashCode() : 0);
        return result;
    }
}
