/*
 * Callback with no arguments for a change of the selected item; the new selection is not passed.
 */
package app.newcar.listener;

public interface SelectionListener {
    void onSelectedItemChanged();
}
