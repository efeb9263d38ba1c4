/*
 * Mutable holder for one boolean flag that any caller can read and write.
 */
package app.event.state;

public class StateFlag {
    public boolean enabled = false;

    public StateFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
