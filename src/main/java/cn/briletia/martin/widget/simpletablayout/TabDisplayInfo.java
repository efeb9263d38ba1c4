/*
 * Describes how a tab is shown: a title plus drawable resources for its normal and selected icons.
 */
package cn.briletia.martin.widget.simpletablayout;

import androidx.annotation.DrawableRes;

public interface TabDisplayInfo {

    @DrawableRes
    int getNormalIcon();

    String getTitle();

    @DrawableRes
    int getSelectedIcon();
}
