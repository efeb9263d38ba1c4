/*
 * Plain serializable settings for one share entrance: icon and share image links, two button
 * texts, a position, and a background color kept as an int. ViolationShareConfig scans a list of
 * these and picks the first one whose position equals the requested value.
 */
package cn.briletia.violation.model.beans.violation.vio;

import java.io.Serializable;

public class ViolationShareEntranceConfig implements Serializable {

    /**
     * Fixed stream version; changing it stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = -1045600977718790590L;
    private String icon_url;
    private String send_to_chat_button;
    private String share_in_moments_button;
    private String share_image_url;
    /**
     * The only field ViolationShareConfig's lookup reads; with no equals or hashCode defined here,
     * two entries holding the same values are still distinct objects by identity.
     */
    private int position;
    private int background_color;

    public int getBackground_color() {
        return background_color;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getPosition() {
        return position;
    }

    public String getSend_to_chat_button() {
        return send_to_chat_button;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public String getShare_in_moments_button() {
        return share_in_moments_button;
    }

    public void setBackground_color(int background_color) {
        this.background_color = background_color;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSend_to_chat_button(String send_to_chat_button) {
        this.send_to_chat_button = send_to_chat_button;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public void setShare_in_moments_button(String share_in_moments_button) {
        this.share_in_moments_button = share_in_moments_button;
    }
}
