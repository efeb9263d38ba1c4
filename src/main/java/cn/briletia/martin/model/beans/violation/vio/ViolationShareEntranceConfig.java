/*
 * Carries the display settings for one share entrance: an icon, a background color, a share image,
 * two button labels and the position that ViolationShareConfig matches when it looks up an
 * entrance.
 */
package cn.briletia.martin.model.beans.violation.vio;

import java.io.Serializable;

public class ViolationShareEntranceConfig implements Serializable {
    private static final long serialVersionUID = -1045600977718790590L;
    private String icon_url;
    /**
     * Color kept as an int; this class applies and checks no format.
     */
    private int background_color;
    private String share_image_url;
    private String send_to_chat_button;
    private String share_in_moments_button;
    /**
     * Lookup key for findViolationShareEntranceConfigByEntrancePosition, and it is 0 when never
     * set. No equals or hashCode is defined, so two configs compare by identity.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getBackground_color() {
        return background_color;
    }

    public void setBackground_color(int background_color) {
        this.background_color = background_color;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public String getSend_to_chat_button() {
        return send_to_chat_button;
    }

    public void setSend_to_chat_button(String send_to_chat_button) {
        this.send_to_chat_button = send_to_chat_button;
    }

    public String getShare_in_moments_button() {
        return share_in_moments_button;
    }

    public void setShare_in_moments_button(String share_in_moments_button) {
        this.share_in_moments_button = share_in_moments_button;
    }
}
