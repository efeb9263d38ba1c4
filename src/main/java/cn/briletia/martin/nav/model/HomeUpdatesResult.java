/*
 * Pairs a HomeUpdates value with a boolean flag; both are fixed at construction.
 */
package cn.briletia.martin.nav.model;

import cn.briletia.martin.model.beans.main.HomeUpdates;

public class HomeUpdatesResult {
    public final HomeUpdates updates;
    public final boolean flag;

    public HomeUpdatesResult(HomeUpdates updates, boolean flag) {
        this.updates = updates;
        this.flag = flag;
    }
}
