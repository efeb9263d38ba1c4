/*
 * Models a Huawei push payload parsed from JSON: a title, a description, an opaque payload string
 * and a nested ExtraBean with delivery options such as the push id, the sound URI and the
 * push-again flag. getBundle flattens both levels into one Bundle, which HuaweiPushReceiver puts
 * on the intent for PushClickReceiver. The extra's values go in first and the top-level values are
 * layered over them.
 */
package cn.briletia.martin.service.push;

import android.os.Bundle;

import java.io.Serializable;

public class HuaweiPushBean implements Serializable {

    private static final long serialVersionUID = -1633855152586149855L;

    private String title;
    private String description;
    /**
     * Passed through to the bundle as an opaque string.
     */
    private String payload;
    /**
     * Null when the JSON has no extra object; getBundle and the receiver both check for this.
     */
    private ExtraBean extra;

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

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }

    /**
     * The extra's keys are copied first so top-level values can overwrite them.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        if (extra != null) {
            bundle.putAll(extra.getBundle());
        }

        // The top-level title wins only when it is non-null; with no extra it is written even if
        // null. For example, extra title "A" and top-level title null give "A", while top-level
        // title "B" gives "B".
        if (extra == null || title != null) {
            bundle.putString("title", title);
        }
        // ExtraBean writes neither "description" nor "payload", so these two keys never clash.
        bundle.putString("description", description);
        bundle.putString("payload", payload);
        return bundle;
    }

    /**
     * A non-static inner class, so each instance created through the outer bean holds a reference
     * to its enclosing HuaweiPushBean.
     */
    public class ExtraBean implements Serializable {

        private static final long serialVersionUID = 6640758875798141766L;

        private int notify_effect;
        private String title;
        private String web_uri;
        private String intent_uri;
        private String push_id;
        /**
         * Kept as an unparsed string and only copied into the bundle.
         */
        private String now;
        private String sound_uri;
        /**
         * Any non-zero value asks for a push-again request, as checked in
         * HuaweiPushReceiver.shouldPushAgain.
         */
        private int push_again;

        public int getNotify_effect() {
            return notify_effect;
        }

        public void setNotify_effect(int notify_effect) {
            this.notify_effect = notify_effect;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getWeb_uri() {
            return web_uri;
        }

        public void setWeb_uri(String web_uri) {
            this.web_uri = web_uri;
        }

        public String getIntent_uri() {
            return intent_uri;
        }

        public void setIntent_uri(String intent_uri) {
            this.intent_uri = intent_uri;
        }

        public String getPush_id() {
            return push_id;
        }

        public void setPush_id(String push_id) {
            this.push_id = push_id;
        }

        public String getNow() {
            return now;
        }

        public void setNow(String now) {
            this.now = now;
        }

        public String getSound_uri() {
            return sound_uri;
        }

        public void setSound_uri(String sound_uri) {
            this.sound_uri = sound_uri;
        }

        public int getPush_again() {
            return push_again;
        }

        public void setPush_again(int push_again) {
            this.push_again = push_again;
        }

        /**
         * All eight fields are written on every call: null strings as null values and unset ints
         * as 0.
         */
        public Bundle getBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putInt("notify_effect", notify_effect);
            bundle.putString("web_uri", web_uri);
            bundle.putString("intent_uri", intent_uri);
            bundle.putString("push_id", push_id);
            bundle.putString("now", now);
            bundle.putString("sound_uri", sound_uri);
            bundle.putInt("push_again", push_again);
            return bundle;
        }
    }
}
