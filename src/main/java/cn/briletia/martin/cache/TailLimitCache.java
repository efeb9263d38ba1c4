/*
 * Keeps the list of tail-limit cities in memory over a table. onLoad appends the table's rows,
 * replaceCities swaps the contents at once and saves them later, and a UserPairEvent triggers a
 * background reload from the table. The cache registers for events when it is constructed.
 */
package cn.briletia.martin.cache;

import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.common.AppContext;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.martin.database.CityTailLimitTable;
import cn.briletia.martin.model.json.TailLimitCity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TailLimitCache extends CacheRepository {

    private static class InstanceHolder {
        private static TailLimitCache instance = new TailLimitCache();
    }

    public static TailLimitCache getInstance() {
        return InstanceHolder.instance;
    }

    public TailLimitCache() {
        EventBus.getDefault().register(this);
    }

    private ReadWriteList<TailLimitCity> cities = new ReadWriteList<>();
    private CityTailLimitTable dao;

    {
        // This block runs before the constructor body, so dao exists by the time events or onLoad
        // use it.
        dao = new CityTailLimitTable(AppContext.getContext());
    }

    @Override
    protected void onLoad() {
        List<TailLimitCity> list = dao.getAll();
        if (list != null) {
            // A null result leaves the list alone; otherwise the rows are added to whatever the
            // list already holds rather than replacing it.
            cities.addAll(list);
        }
    }

    public List<TailLimitCity> getCities() {
        return cities;
    }

    public void reloadCities() {
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                List<TailLimitCity> list = dao.getAll();
                cities.clear();
                cities.addAll(list);
            }
        });
    }

    public void replaceCities(List<TailLimitCity> data) {
        if (data == null || cities == null) {
            return;
        }

        cities.clear();
        cities.addAll(data);
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                // The task saves the list as it stands when the task runs, which may include
                // changes made after this call.
                dao.saveAll(cities);
            }
        });
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        reloadCities();
    }
}
