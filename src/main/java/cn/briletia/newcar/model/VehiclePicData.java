/*
 * Serializable bean holding a list of VehiclePic with an int nextPage; nextPage defaults to 0 and
 * pics to null until their setters run.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

public class VehiclePicData implements Serializable {
    private static final long serialVersionUID = -5714373589595150205L;
    private int nextPage;
    private List<VehiclePic> pics;

    public int getNextPage() {
        return nextPage;
    }

    public List<VehiclePic> getPics() {
        return pics;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public void setPics(List<VehiclePic> pics) {
        this.pics = pics;
    }
}
