/*
 * Adds channel display data (an id, an image url, an update time, a tag and two flags) on top of
 * the BaseService fields it extends. Two channels are equal only when the superclass equality
 * holds and every field declared here also matches.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import cn.briletia.martin.model.beans.main.service.BaseService;

import java.io.Serializable;

public class VehicleChannel extends BaseService  implements Serializable {
    private static final long serialVersionUID = -3588709290498980017L;

    private int vehicle_channel_id;
    private String image_url;
    private int update_time;
    private boolean display_update;
    private String tag;
    private boolean advertising;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Hands the inherited fields to BaseService.equals after the exact-class check; without
        // it, two channels with different service data but equal channel fields would compare
        // equal.
        if (!super.equals(o)) return false;

        VehicleChannel channel = (VehicleChannel) o;

        if (vehicle_channel_id != channel.vehicle_channel_id) return false;
        if (update_time != channel.update_time) return false;
        if (display_update != channel.display_update) return false;
        if (advertising != channel.advertising) return false;
        if (image_url != null ? !image_url.equals(channel.image_url) : channel.image_url != null)
            return false;
        return tag != null ? tag.equals(channel.tag) : channel.tag == null;

    }

    public String getImage_url() {
        return image_url;
    }

    public String getTag() {
        return tag;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public int getVehicle_channel_id() {
        return vehicle_channel_id;
    }

    /**
     * Uses only this class's six fields, not super.hashCode, and equal channels still hash alike
     * because equals already requires these fields to match. Booleans count as 1 or 0, so id 2
     * with everything else zero, null or false gives 2*31^5 = 57258302.
     */
    @Override
    public int hashCode() {
        int result = vehicle_channel_id;
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + update_time;
        result = 31 * result + (display_update ? 1 : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (advertising ? 1 : 0);
        return result;
    }

    public boolean isAdvertising() {
        return advertising;
    }

    public boolean isDisplay_update() {
        return display_update;
    }

    public void setAdvertising(boolean advertising) {
        this.advertising = advertising;
    }

    public void setDisplay_update(boolean display_update) {
        this.display_update = display_update;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public void setVehicle_channel_id(int vehicle_channel_id) {
        this.vehicle_channel_id = vehicle_channel_id;
    }

}
