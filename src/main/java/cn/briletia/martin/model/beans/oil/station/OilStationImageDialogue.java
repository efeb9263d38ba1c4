/*
 * Pairs an image_dialogue_id with an image_url in a serializable bean whose equality and hash both
 * depend on the two strings.
 */
package cn.briletia.martin.model.beans.oil.station;

import java.io.Serializable;

public class OilStationImageDialogue implements Serializable {
    private static final long serialVersionUID = 3450953614728420218L;
    private String image_dialogue_id;
    private String image_url;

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

    /**
     * Requires the same runtime class, then treats the two strings as matching when both are null
     * or when equals() holds for each.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OilStationImageDialogue that = (OilStationImageDialogue) o;

        if (image_dialogue_id != null ? !image_dialogue_id.equals(that.image_dialogue_id) : that.image_dialogue_id != null)
            return false;
        return !(image_url != null ? !image_url.equals(that.image_url) : that.image_url != null);

    }

    /**
     * Combines both strings with the 31 multiplier, using 0 for null, so the hash agrees with
     * equals.
     */
    @Override
    public int hashCode() {
        int result = image_dialogue_id != null ? image_dialogue_id.hashCode() : 0;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        return result;
    }
}
