/*
 * Serializable bean for one entrance share setting, made of an int colour, an int position and
 * four strings, each stored and returned unchanged by plain accessors.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class ViolationShareEntranceConfig implements Serializable {
    private static final long serialVersionUID = -1045600977718790590L;
    /**
     * Kept as a raw int; this class does no packing or conversion of the colour value.
     */
    private int background_color;
    private String icon_url;
    /**
     * ViolationShareConfig matches entries on this value by exact equality. When two entries share
     * a position, only the earlier one in its list is ever found.
     */
    private int position;
    private String send_to_chat_button;
    private String share_image_url;
    private String share_in_moments_button;

    public int getBackground_color() {
        return this.background_color;
    }

    public String getIcon_url() {
        return this.icon_url;
    }

    public int getPosition() {
        return this.position;
    }

    public String getSend_to_chat_button() {
        return this.send_to_chat_button;
    }

    public String getShare_image_url() {
        return this.share_image_url;
    }

    public String getShare_in_moments_button() {
        return this.share_in_moments_button;
    }

    public void setBackground_color(int i) {
        this.background_color = i;
    }

    public void setIcon_url(String string) {
        this.icon_url = string;
    }

    public void setPosition(int i) {
        this.position = i;
    }

    public void setSend_to_chat_button(String string) {
        this.send_to_chat_button = string;
    }

    public void setShare_image_url(String string) {
        this.share_image_url = string;
    }

    public void setShare_in_moments_button(String string) {
        this.share_in_moments_button = string;
    }
}
