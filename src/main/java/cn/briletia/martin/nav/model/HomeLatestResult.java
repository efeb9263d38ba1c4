/*
 * Pairs a HomeLatestInfo with a boolean flag; both are public final and set once in the
 * constructor.
 */
package cn.briletia.martin.nav.model;

import cn.briletia.martin.model.beans.main.HomeLatestInfo;

public class HomeLatestResult {
    public final HomeLatestInfo homeLatest;
    public final boolean flag;

    public HomeLatestResult(HomeLatestInfo homeLatest, boolean flag) {
        this.homeLatest = homeLatest;
        this.flag = flag;
    }
}
