/*
 * Holds a mood value, named by the MOOD_ constants, and a list of share entries from which
 * randomViolationListShareInfo draws one.
 */
package cn.briletia.violation.model.beans.violation.vio;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class ViolationListShareConfig implements Serializable {

    /**
     * A new instance has mood 0, which is MOOD_SADNESS; setMood accepts any int.
     */
    public static final int MOOD_SADNESS = 0;
    public static final int MOOD_WHATEVER = 1;
    public static final int MOOD_OH_MY = 2;

    private static final long serialVersionUID = 2567374171075636971L;

    private int mood;
    private List<ViolationListShareInfo> infos;

    public List<ViolationListShareInfo> getInfos() {
        return infos;
    }

    public int getMood() {
        return mood;
    }

    public ViolationListShareInfo randomViolationListShareInfo() {
        // A null or empty list yields null instead of an exception.
        if(infos == null || infos.isEmpty()) return null;
        // Seeded with the current millisecond, so two calls in the same millisecond on the same
        // list return the same entry; with three entries the index is 0, 1 or 2.
        Random random = new Random(System.currentTimeMillis());
        int index = random.nextInt(infos.size());
        return infos.get(index);
    }

    public void setInfos(List<ViolationListShareInfo> infos) {
        this.infos = infos;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }


}
