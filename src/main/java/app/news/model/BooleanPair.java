/*
 * Mutable holder for two public boolean flags, checked and active.
 */
package app.news.model;

public class BooleanPair {
    public boolean checked;
    public boolean active;

    public BooleanPair(boolean checked, boolean active) {
        this.checked = checked;
        this.active = active;
    }
}
