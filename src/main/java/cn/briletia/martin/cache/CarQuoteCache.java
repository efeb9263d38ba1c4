/*
 * Keeps car-quote vehicles per account in memory over a table. onLoad reads every account's list
 * and picks the current account's one into vehicles, which is also stored in the map so both refer
 * to the same list. onUserChanged repeats that pick on each UserPairEvent, and the cache
 * subscribes to those events only after loading. Edits change the memory list and write the table,
 * either directly on a worker thread or through the shared executor.
 */
package cn.briletia.martin.cache;

import androidx.annotation.WorkerThread;

import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.martin.database.CarQuoteGarageTable;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CarQuoteCache extends CacheRepository {

    /**
     * This is always the list stored in vehiclesByUser under the current account key; a reference
     * taken from getVehicles keeps pointing at the old list after an account change.
     */
    private List<CarQuoteVehicleModel> vehicles = new CopyOnWriteArrayList<>();
    private Map<String, List<CarQuoteVehicleModel>> vehiclesByUser = new HashMap<>();
    private CarQuoteGarageTable dao;
    private static class InstanceHolder {
        static CarQuoteCache instance = new CarQuoteCache();
    }

    public static CarQuoteCache getInstance() {
        return InstanceHolder.instance;
    }

    private CarQuoteCache() {
        dao = new CarQuoteGarageTable(AppContext.getContext());
    }

    @Override
    protected void onLoad() {
        // Lists from the table are copied into thread-safe lists before use.
        vehiclesByUser = dao.getGarageByUser();
        String key = AccountManager.getInstance().getAccountKey();
        List<CarQuoteVehicleModel> list = vehiclesByUser.get(key);
        if (list != null) {
            vehicles = new CopyOnWriteArrayList<>(list);
            vehiclesByUser.put(key, vehicles);
        } else {
            vehicles = new CopyOnWriteArrayList<>();
            vehiclesByUser.put(key, vehicles);
        }
        EventBus.getDefault().register(this);
    }

    @WorkerThread
    public void addVehicles(List<CarQuoteVehicleModel> vs) {
        // The table insert comes first, so if it throws, the memory list is left unchanged.
        dao.insertListWithConflict(vs, 5);
        this.vehicles.addAll(vs);
    }

    public int getMinVehicleNum() {
        int min = Integer.MAX_VALUE;
        for (CarQuoteVehicleModel vehicle : vehicles) {
            if (min > vehicle.getVehicle_num()) {
                min = vehicle.getVehicle_num();
            }
        }
        // Integer.MAX_VALUE marks that no vehicle was seen: for vehicle numbers 3, 1 and 4 the
        // result is 1, and an empty list gives 0.
        return (min == Integer.MAX_VALUE) ? 0 : min;
    }

    public void markRead(final int vehicleModelId) {
        for (CarQuoteVehicleModel vehicle : vehicles) {
            // Only the first matching vehicle is flagged in memory, but the table update is posted
            // even when nothing matches.
            if (vehicle.getVehicle_model_id() == vehicleModelId) {
                vehicle.setOff_read(1);
                break;
            }
        }
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                dao.markAsOffRead(vehicleModelId);
            }
        });
    }

    public List<CarQuoteVehicleModel> getVehicles() {
        return vehicles;
    }

    @WorkerThread
    public void clearVehicles() {
        dao.clearUserGarage();
        vehicles.clear();
    }

    public void removeVehicle(final long vehicleModelId) {
        CarQuoteVehicleModel m = null;
        // Only the first vehicle with this id leaves the memory list; the table delete by id is
        // posted either way.
        for (CarQuoteVehicleModel vehicle : vehicles) {
            if (vehicle.getVehicle_model_id() == vehicleModelId) {
                m = vehicle;
                break;
            }
        }
        if (m != null) {
            vehicles.remove(m);
        }
        postToExecutor(new Runnable() {
            @Override
            public void run() {
                dao.deleteById(vehicleModelId);
            }
        });
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        // A copy of the new account's list, or a new empty list, is made, so the previous
        // account's list stays in the map under its own key.
        String key = AccountManager.getInstance().getAccountKey();
        List<CarQuoteVehicleModel> list = vehiclesByUser.get(key);
        if (list != null) {
            vehicles = new CopyOnWriteArrayList<>(list);
            vehiclesByUser.put(key, vehicles);
        } else {
            vehicles = new CopyOnWriteArrayList<>();
            vehiclesByUser.put(key, vehicles);
        }
    }
}
