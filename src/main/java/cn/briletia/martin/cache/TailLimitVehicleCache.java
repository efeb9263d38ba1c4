/*
 * Tracks tail-limit vehicles per account: vehiclesByUser maps account keys to lists, and vehicles
 * points at the current account's list. onLoad merges in the table's map and selects the current
 * list, and each UserPairEvent selects again, creating an empty list for an unseen account.
 * Changes hit the memory list first and are then written to the table on the shared executor. The
 * cache registers for events when it is constructed.
 */
package cn.briletia.martin.cache;

import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.database.TailLimitVehicleDao;
import cn.briletia.martin.model.json.TailLimitVehicle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TailLimitVehicleCache extends CacheRepository {

    private Map<String, ReadWriteList<TailLimitVehicle>> vehiclesByUser = new HashMap<>();
    /**
     * This field is reassigned on account changes, so a reference taken from getVehicles keeps the
     * list it was taken from.
     */
    private ReadWriteList<TailLimitVehicle> vehicles = new ReadWriteList<>();
    private TailLimitVehicleDao dao;

    {
        dao = new TailLimitVehicleDao(AppContext.getContext());
    }

    private static class InstanceHolder {
        private static TailLimitVehicleCache instance = new TailLimitVehicleCache();
    }

    public static TailLimitVehicleCache getInstance() {
        return InstanceHolder.instance;
    }

    public TailLimitVehicleCache() {
        EventBus.getDefault().register(this);
    }

    private void loadForCurrentUser() {
        String key = AccountManager.getInstance().getAccountKey();
        vehicles = vehiclesByUser.get(key);
        if (vehicles == null) {
            vehicles = new ReadWriteList<>();
            vehiclesByUser.put(key, vehicles);
        }
    }

    @Override
    protected void onLoad() {
        Map<String, ReadWriteList<TailLimitVehicle>> map = dao.queryVehiclesByUser();
        // Table entries replace any in-memory entry under the same key; keys found only in memory
        // stay.
        vehiclesByUser.putAll(map);
        loadForCurrentUser();
    }

    public void removeVehicleByPlate(final String licensePlateNum) {
        vehicles.writeLock().lock();
        // Runs under the write lock and drops every vehicle with an equal plate, not just the
        // first.
        for (Iterator<TailLimitVehicle> it = vehicles.iterator(); it.hasNext(); ) {
            TailLimitVehicle v = it.next();
            String vPlate = v.getLicense_plate_num();
            if (vPlate.equals(licensePlateNum)) {
                it.remove();
            }
        }
        vehicles.writeLock().unlock();

        postToExecutor(new Runnable() {
            @Override
            public void run() {
                dao.deleteByPlate(licensePlateNum);
            }
        });
    }

    public ReadWriteList<TailLimitVehicle> getVehicles() {
        return vehicles;
    }

    public void saveVehicle(final TailLimitVehicle vehicle) {
        if (vehicle == null || vehicles == null) {
            return;
        }

        TailLimitVehicle existing = null;
        // Blank plates are skipped, and when several entries match, the last one wins. Example:
        // saving a vehicle with plate X while the list already holds X updates that entry's city
        // ids instead of adding a second X.
        for (TailLimitVehicle v : vehicles) {
            String plate = v.getLicense_plate_num();
            if (StringUtils.isBlank(plate)) {
                continue;
            }
            if (plate.equals(vehicle.getLicense_plate_num())) {
                existing = v;
            }
        }
        if (existing == null) {
            vehicles.writeLock().lock();
            vehicles.add(vehicle);
            vehicles.writeLock().unlock();
        } else {
            // The new vehicle's city id list is converted to an int array for the existing entry;
            // the entry's other fields stay as they were.
            existing.setCity_ids(vehicle.getCity_ids().stream().mapToInt(Integer::intValue).toArray());
        }

        postToExecutor(new Runnable() {
            @Override
            public void run() {
                // The passed vehicle is inserted into the table whether it was added or merged.
                dao.insertVehicles(Collections.singletonList(vehicle));
            }
        });
    }

    public void replaceVehicles(List<TailLimitVehicle> data) {
        vehicles.clear();
        vehicles.addAll(data);

        postToExecutor(new Runnable() {
            @Override
            public void run() {
                dao.clearTable();
                // Clears the table and then writes the list as it stands when the task runs.
                dao.insertVehicles(vehicles);
            }
        });
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        loadForCurrentUser();
    }
}
