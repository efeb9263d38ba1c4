/*
 * Lifecycle contract for a view part: create its view into a container, expose the root, destroy
 * it, give a background.
 */
package cn.briletia.martin.mvp.view.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ViewContract {
    // 背景色的资源 id
    int getBackgroundColor();

    void onCreateView(LayoutInflater inflater, ViewGroup container);

    void onDestroyView();

    View getRootView();
}
