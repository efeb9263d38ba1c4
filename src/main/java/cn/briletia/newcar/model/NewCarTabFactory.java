/*
 * Decides which tabs the new-car screen shows and builds a Fragment for each. getTabs reads the
 * tab list from the cached launch config and falls back to getDefaultTabs when it is absent or
 * empty. createFragment, called on the shared instance, then switches on each tab's type to build
 * a web, energy or main fragment with the tab title in its arguments.
 */
package cn.briletia.newcar.model;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.briletia.martin.activity.web.WebViewFragment;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.model.beans.LaunchConfig;
import cn.briletia.martin.model.beans.NewCarTab;
import cn.briletia.newcar.mvp.presenter.NewCarMainFragment;
import cn.briletia.newcar.mvp.presenter.NewCarNewEnergyFragment;

import java.util.ArrayList;
import java.util.List;

public class NewCarTabFactory {


    private NewCarTabFactory() {
    }

    public static List<NewCarTab> getTabs() {
        LaunchConfig config = LaunchConfigCache.getInstance().getConfig();
        List<NewCarTab> newCarTabs = config != null ? config.getNcar_classifies() : null;
        // Example: a null config, or a config whose list has zero entries, yields a one-item list
        // holding only the default NEW_CAR tab.
        if (newCarTabs == null || newCarTabs.size() == 0) {
            return getDefaultTabs();
        } else {
            return newCarTabs;
        }
    }

    public static List<NewCarTab> getDefaultTabs() {
        List<NewCarTab> tabs = new ArrayList<>();
        tabs.add(NewCarTab.getDefaultTabByTyp(NewCarTab.NewCarTabType.NEW_CAR));
        return tabs;
    }

    private static NewCarTabFactory instance = new NewCarTabFactory();

    public static NewCarTabFactory getInstance() {
        return instance;
    }

    /**
     * Throws NullPointerException if tab or its tab type is null, since a switch on a null enum
     * fails before any case runs.
     */
    public Fragment createFragment(Activity cx, NewCarTab tab) {
        Fragment fragment;
        switch (tab.getTabType()) {
            case WEB:
                Bundle bundle = new Bundle();
                bundle.putString("title", tab.getTitle());
                // Only web tabs set arg_hide_title to true, and their URL is passed through
                // setUrl2 after instantiation rather than through the Bundle.
                bundle.putBoolean("arg_hide_title", true);
                fragment = (WebViewFragment) Fragment.instantiate(cx, WebViewFragment.class.getName(), bundle);
                ((WebViewFragment) fragment).setUrl2(tab.getUrl());
                return fragment;
            case ENERGY_CAR:
                bundle = new Bundle();
                bundle.putString("title", tab.getTitle());
                return Fragment.instantiate(cx, NewCarNewEnergyFragment.class.getName(), bundle);
            default:
                bundle = new Bundle();
                bundle.putString("title", tab.getTitle());
                return Fragment.instantiate(cx, NewCarMainFragment.class.getName(), bundle);
        }
    }
}
