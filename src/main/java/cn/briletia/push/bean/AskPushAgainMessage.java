/*
 * Serializable value object for one push message plus the device and app it was sent to, handed to
 * PushCallback.onAskPushAgain. equals and hashCode cover all ten fields, so two messages match
 * only when every field matches, with null equal to null. toJsonObj writes each field under a key
 * equal to its field name, the same strings PushConstant defines for title, notify_effect,
 * intent_uri, web_uri, sound_uri and push_id.
 */
package cn.briletia.push.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AskPushAgainMessage implements Serializable {
    /**
     * A fixed id stops Java serialization from computing one from the class layout; changing it
     * makes earlier serialized messages unreadable.
     */
    private static final long serialVersionUID = -7644803042486802335L;
    private String title;
    private String description;
    /**
     * A primitive, so a message whose value was never set holds 0.
     */
    private int notify_effect;
    private String intent_uri;
    private String web_uri;
    private String push_id;
    private String sound_uri;
    private String phone_brand;
    private String app_name;
    private String umeng_device_token;

    public String getApp_name() {
        return app_name;
    }

    public String getDescription() {
        return description;
    }

    public String getIntent_uri() {
        return intent_uri;
    }

    public int getNotify_effect() {
        return notify_effect;
    }

    public String getPhone_brand() {
        return phone_brand;
    }

    public String getPush_id() {
        return push_id;
    }

    public String getSound_uri() {
        return sound_uri;
    }

    public String getTitle() {
        return title;
    }

    public String getUmeng_device_token() {
        return umeng_device_token;
    }

    public String getWeb_uri() {
        return web_uri;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIntent_uri(String intent_uri) {
        this.intent_uri = intent_uri;
    }

    public void setNotify_effect(int notify_effect) {
        this.notify_effect = notify_effect;
    }

    public void setPhone_brand(String phone_brand) {
        this.phone_brand = phone_brand;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public void setSound_uri(String sound_uri) {
        this.sound_uri = sound_uri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUmeng_device_token(String umeng_device_token) {
        this.umeng_device_token = umeng_device_token;
    }

    public void setWeb_uri(String web_uri) {
        this.web_uri = web_uri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof means an instance of a subclass never
        // equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        AskPushAgainMessage that = (AskPushAgainMessage) o;

        // The int field is compared first because it costs less than the string comparisons.
        if (notify_effect != that.notify_effect) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (description != null ? !description.equals(that.description)
                : that.description != null)
            return false;
        if (intent_uri != null ? !intent_uri.equals(that.intent_uri) : that.intent_uri != null)
            return false;
        if (web_uri != null ? !web_uri.equals(that.web_uri) : that.web_uri != null) return false;
        if (push_id != null ? !push_id.equals(that.push_id) : that.push_id != null) return false;
        if (sound_uri != null ? !sound_uri.equals(that.sound_uri) : that.sound_uri != null)
            return false;
        if (phone_brand != null ? !phone_brand.equals(that.phone_brand)
                : that.phone_brand != null)
            return false;
        if (app_name != null ? !app_name.equals(that.app_name) : that.app_name != null)
            return false;
        return umeng_device_token != null ? umeng_device_token.equals(that.umeng_device_token)
                : that.umeng_device_token == null;
    }

    /**
     * Folds the fields in the same order equals checks them, multiplying by 31 at each step, and a
     * null field adds 0; for example, a message with every string null and notify_effect 0 hashes
     * to 0. Int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + notify_effect;
        result = 31 * result + (intent_uri != null ? intent_uri.hashCode() : 0);
        result = 31 * result + (web_uri != null ? web_uri.hashCode() : 0);
        result = 31 * result + (push_id != null ? push_id.hashCode() : 0);
        result = 31 * result + (sound_uri != null ? sound_uri.hashCode() : 0);
        result = 31 * result + (phone_brand != null ? phone_brand.hashCode() : 0);
        result = 31 * result + (app_name != null ? app_name.hashCode() : 0);
        result = 31 * result + (umeng_device_token != null ? umeng_device_token.hashCode() : 0);
        return result;
    }

    /**
     * org.json removes a key when put is given null, so null fields are absent from the result
     * rather than written as JSON null.
     */
    public JSONObject toJsonObj() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", title);
            obj.put("description", description);
            obj.put("notify_effect", notify_effect);
            obj.put("intent_uri", intent_uri);
            obj.put("web_uri", web_uri);
            obj.put("push_id", push_id);
            obj.put("sound_uri", sound_uri);
            obj.put("phone_brand", phone_brand);
            obj.put("app_name", app_name);
            obj.put("umeng_device_token", umeng_device_token);
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }
}
