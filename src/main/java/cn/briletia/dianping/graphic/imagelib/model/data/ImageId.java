/*
 * Wraps one UUID in a final public field as an image identifier value.
 */
package cn.briletia.dianping.graphic.imagelib.model.data;

import java.util.UUID;

public class ImageId {
    public final UUID id;

    public ImageId(UUID id) {
        this.id = id;
    }


}
