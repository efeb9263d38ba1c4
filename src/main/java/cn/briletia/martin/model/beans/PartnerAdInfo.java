/*
 * Carries the tracking data of a partner-supplied ad: report URL lists for the ready, show, click,
 * download, install and deeplink stages, the click action, source marks, and the touch-down and
 * touch-up points. The action is stored as an int and mapped to Action on read, with unknown
 * numbers becoming NONE. Three public boolean flags start false and are written directly by
 * callers.
 */
package cn.briletia.martin.model.beans;

import android.graphics.Point;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class PartnerAdInfo implements Serializable {
    private static final long serialVersionUID = 3872159663333601598L;

    /**
     * Maps the action number to a kind; the static valueOf(int) overload sits beside the
     * valueOf(String) that Java generates for every enum.
     */
    public enum Action {
        NONE(-1),
        WEB(0),
        DOWNLOAD(1);


        private final int value;

        Action(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the constants; a value with no match returns NONE rather than null, so
         * 5 gives NONE and 1 gives DOWNLOAD.
         */
        public static Action valueOf(int value) {
            for (Action action : Action.values()) {
                if (action.value == value) {
                    return action;
                }
            }
            return NONE;
        }

    }

    private int action; //广告行为 (0：打开下载页 1：直接下载)
    private List<String> ready_urls;
    private List<String> show_urls;
    private List<String> click_urls;
    private List<String> start_download_urls;

    private List<String> deeplink_report;

    private List<String> finish_download_urls;
    private List<String> start_install_urls;
    private List<String> finish_install_urls;
    private int click_action;

    /**
     * Empty-string defaults keep these fields non-null unless a setter stores null.
     */
    private String ad_source_mark = "";

    private String ad_partner ="";

    /**
     * Both points start at (-999, -999), and the getters recreate that value when a field is null,
     * for example after setPoint(null, null), so callers always receive a Point.
     */
    private Point downPoint = new Point(-999, -999);
    private Point upPoint = new Point(-999, -999);

    /**
     * Public mutable flags left out of equals and hashCode, so setting them does not change
     * equality.
     */
    public boolean isShowed = false;
    public boolean isClicked = false;
    public boolean isDpReported = false;

    public Action getAction() {
        return Action.valueOf(action);
    }

    public String getAd_partner() {
        return ad_partner;
    }

    public String getAd_source_mark() {
        return ad_source_mark;
    }

    public int getClick_action() {
        return click_action;
    }

    public List<String> getClick_urls() {
        return click_urls;
    }

    public List<String> getDeeplink_report() {
        return deeplink_report;
    }

    public Point getDownPoint() {
        // A replacement point is stored in the field, so later calls return the same object.
        if (downPoint == null) {
            downPoint = new Point(-999, -999);
        }
        return downPoint;
    }

    public List<String> getFinish_download_urls() {
        return finish_download_urls;
    }

    public List<String> getFinish_install_urls() {
        return finish_install_urls;
    }

    public List<String> getReady_urls() {
        return ready_urls;
    }

    public List<String> getShow_urls() {
        return show_urls;
    }

    public List<String> getStart_download_urls() {
        return start_download_urls;
    }

    public List<String> getStart_install_urls() {
        return start_install_urls;
    }

    public Point getUpPoint() {
        if (upPoint == null) {
            upPoint = new Point(-999, -999);
        }
        return upPoint;
    }

    public void setAction(Action action) {
        // action must not be null, because getValue is called on it; the stored number is what
        // getAction maps back.
        this.action = action.getValue();
    }

    public void setAd_partner(String ad_partner) {
        this.ad_partner = ad_partner;
    }

    public void setAd_source_mark(String ad_source_mark) {
        this.ad_source_mark = ad_source_mark;
    }

    public void setClick_action(int click_action) {
        this.click_action = click_action;
    }

    public void setClick_urls(List<String> click_urls) {
        this.click_urls = click_urls;
    }

    public void setDeeplink_report(List<String> deeplink_report) {
        this.deeplink_report = deeplink_report;
    }

    public void setFinish_download_urls(List<String> finish_download_urls) {
        this.finish_download_urls = finish_download_urls;
    }

    public void setFinish_install_urls(List<String> finish_install_urls) {
        this.finish_install_urls = finish_install_urls;
    }

    /**
     * Sets both points together; nulls are accepted here and replaced by the getters.
     */
    public void setPoint(Point downPoint, Point upPoint) {
        this.downPoint = downPoint;
        this.upPoint = upPoint;
    }

    public void setReady_urls(List<String> ready_urls) {
        this.ready_urls = ready_urls;
    }

    public void setShow_urls(List<String> show_urls) {
        this.show_urls = show_urls;
    }

    public void setStart_download_urls(List<String> start_download_urls) {
        this.start_download_urls = start_download_urls;
    }

    public void setStart_install_urls(List<String> start_install_urls) {
        this.start_install_urls = start_install_urls;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PartnerAdInfo that = (PartnerAdInfo) o;
        // Equality covers action, click_action, ad_source_mark and the ready, show, click,
        // start-download and finish-download lists; hashCode uses the same fields, so equal
        // objects hash alike.
        return action == that.action && click_action == that.click_action && Objects.equals(ready_urls, that.ready_urls) && Objects.equals(show_urls, that.show_urls) && Objects.equals(click_urls, that.click_urls) && Objects.equals(start_download_urls, that.start_download_urls) && Objects.equals(finish_download_urls, that.finish_download_urls) && Objects.equals(ad_source_mark, that.ad_source_mark);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, ready_urls, show_urls, click_urls, start_download_urls, finish_download_urls, click_action, ad_source_mark);
    }
}
