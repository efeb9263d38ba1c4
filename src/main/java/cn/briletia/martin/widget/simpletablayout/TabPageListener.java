/*
 * Receives the position of a tab when it gains or loses focus.
 */
package cn.briletia.martin.widget.simpletablayout;

public interface TabPageListener {

    void onTabFocused(int position);

    void onTabBlurred(int position);

}
