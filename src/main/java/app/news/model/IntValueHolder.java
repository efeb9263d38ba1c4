/*
 * Mutable box around a single public int, kept in field v.
 */
package app.news.model;

public class IntValueHolder {
    public int v;

    public IntValueHolder(int value) {
        this.v = value;
    }
}
