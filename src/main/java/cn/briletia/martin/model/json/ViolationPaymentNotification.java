/*
 * Notification record with a display window given by start_time and end_time, plus text, title,
 * link, picture and share URLs. isValid is the only method that computes anything.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.util.StringUtils;

import java.io.Serializable;

public class ViolationPaymentNotification implements Serializable {
    private static final long serialVersionUID = 3588328905650966709L;

    private int violation_payment_notification_id;

    /**
     * Times are int seconds, compared in isValid with the current time cast to int.
     */
    private int start_time;

    private int end_time;

    private String notification;

    private String url;

    private String pic_url;

    private String title;

    private String share_pic_url;

    private String share_url;

    public int getEnd_time() {
        return end_time;
    }

    public String getNotification() {
        return notification;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getShare_pic_url() {
        return share_pic_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getStart_time() {
        return start_time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getViolation_payment_notification_id() {
        return violation_payment_notification_id;
    }

    /**
     * Converts the current time to whole seconds and requires start_time <= now <= end_time, with
     * both ends inclusive, plus StringUtils.isNotBlank(notification). With start 1000 and end
     * 2000, now 2000 is valid and 2001 is not. A fresh object has both times at 0, so it is
     * invalid because now exceeds end_time. A start after the end can never be valid.
     */
    public boolean isValid() {
        int now = (int) (System.currentTimeMillis() / 1000);
        return start_time <= now && end_time >= now && StringUtils.isNotBlank(notification);
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setShare_pic_url(String share_pic_url) {
        this.share_pic_url = share_pic_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViolation_payment_notification_id(int violation_payment_notification_id) {
        this.violation_payment_notification_id = violation_payment_notification_id;
    }
}
