/*
 * Share settings for a violation list: a mood code and a list of ViolationListShareInfo entries,
 * from which randomViolationListShareInfo picks one.
 */
package cn.briletia.martin.model.json;

import cn.briletia.violation.model.beans.violation.vio.ViolationListShareInfo;
import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class ViolationListShareConfig implements Serializable {
    private static final long serialVersionUID = 2567374171075636971L;

    public static final int MOOD_SADNESS = 0;
    public static final int MOOD_WHATEVER = 1;
    public static final int MOOD_OH_MY = 2;

    private int mood;


    private List<ViolationListShareInfo> infos;

    public List<ViolationListShareInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<ViolationListShareInfo> infos) {
        this.infos = infos;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    /**
     * Returns null for a null or empty list. Otherwise it seeds a new Random with the current
     * millisecond and takes nextInt(size), so with 3 entries the index is 0, 1 or 2. Two calls in
     * the same millisecond return the same entry.
     */
    public ViolationListShareInfo randomViolationListShareInfo() {
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        return infos.get(new Random(System.currentTimeMillis()).nextInt(infos.size()));
    }
}
