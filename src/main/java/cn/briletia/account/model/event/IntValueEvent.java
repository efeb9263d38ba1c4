/*
 * Event carrying one int, fixed by the constructor and read via getValue.
 */
package cn.briletia.account.model.event;

public class IntValueEvent {
    private int value;

    public IntValueEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
