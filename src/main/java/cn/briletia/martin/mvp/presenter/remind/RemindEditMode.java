/*
 * Maps the ints 1 and 2 to CREATE and EDIT. valueOf(int) returns the constant whose value matches
 * and UNKNOWN for anything else, so valueOf(5) gives UNKNOWN.
 */
package cn.briletia.martin.mvp.presenter.remind;

public enum RemindEditMode {
    UNKNOWN(-1), CREATE(1), EDIT(2);

    private int value;

    RemindEditMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RemindEditMode valueOf(int value) {
        RemindEditMode result = UNKNOWN;
        for (RemindEditMode mode : values()) {
            if (mode.getValue() == value) {
                result = mode; break;
            }
        }
        return result;
    }
}
