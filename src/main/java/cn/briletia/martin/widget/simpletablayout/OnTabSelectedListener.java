/*
 * Callback that can veto a tab selection by returning false.
 */
package cn.briletia.martin.widget.simpletablayout;

public interface OnTabSelectedListener {

    boolean onTabSelected(TabItem tabItem);

}
