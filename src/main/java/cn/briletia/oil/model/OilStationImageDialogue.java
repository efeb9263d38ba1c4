/*
 * Pairs an image dialogue id with its image URL and defines value equality over those two strings.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class OilStationImageDialogue implements Serializable {


    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3450953614728420218L;

    private String image_dialogue_id; // 图片对话ID
    private String image_url; // 对话中的图片的URL地址

    public String getImage_dialogue_id() {
        return image_dialogue_id;
    }

    public void setImage_dialogue_id(String image_dialogue_id) {
        this.image_dialogue_id = image_dialogue_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OilStationImageDialogue that = (OilStationImageDialogue) o;

        // For each field, two nulls count as equal, while a null against a value makes the objects
        // unequal.
        if (image_dialogue_id != null ? !image_dialogue_id.equals(that.image_dialogue_id) : that.image_dialogue_id != null)
            return false;
        return !(image_url != null ? !image_url.equals(that.image_url) : that.image_url != null);

    }

    @Override
    public int hashCode() {
        // Example: an id with hash h and a null URL give 31 * h, and both null give 0, matching
        // what equals treats as equal.
        int result = image_dialogue_id != null ? image_dialogue_id.hashCode() : 0;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        return result;
    }
}
