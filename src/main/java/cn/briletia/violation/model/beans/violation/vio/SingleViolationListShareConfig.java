package cn.briletia.violation.model.beans.violation.vio;

import java.io.Serializable;

/**
 * Share payload for a single violation list: the mood (one of ViolationListShareConfig's MOOD_
 * constants) and the picture chosen for it.
 */
public class SingleViolationListShareConfig implements Serializable {

    private static final long serialVersionUID = -5879968932845042173L;

    private ViolationListShareInfo info;
    private int mood;

    public ViolationListShareInfo getInfo() {
        return info;
    }

    public int getMood() {
        return mood;
    }

    public void setInfo(ViolationListShareInfo info) {
        this.info = info;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }
}
