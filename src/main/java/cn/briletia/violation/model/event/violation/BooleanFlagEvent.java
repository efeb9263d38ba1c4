package cn.briletia.violation.model.event.violation;

/**
 * Posted when the violation tab's "new" flag changed.
 */
public class BooleanFlagEvent {

    private boolean flag;

    public BooleanFlagEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
