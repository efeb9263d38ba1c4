/*
 * Holds every account's vehicles in memory, keyed by account key, and uses the signed-in account's
 * list as the working list for all vehicle operations. onLoad must run first: it loads all rows
 * from VehicleDao, subscribes to EventBus and selects the current list. Each account switch then
 * selects the list again and broadcasts UserChangedEvent. Edits apply to memory and, unless the
 * caller passes keep, are written to the database on the CacheRepository executor.
 */
package app.vehicle.manager;

import androidx.annotation.NonNull;

import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.martin.cache.CacheRepository;
import cn.briletia.martin.model.beans.main.service.SimpleService;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.event.violation.VehicleFlagEvent;

import app.event.notify.UserChangedEvent;
import app.storage.VehicleDao;
import app.violation.vehicle.task.ViolationListTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 车辆管理类<br>
 * 负责车辆的添加、删除、数据持久化、数据载入等工作。
 *
 */
public class VehicleManager extends CacheRepository {

    private Map<String, ReadWriteList<Vehicle>> vehiclesByUser;
    private ReadWriteList<Vehicle> vehicles;
    private ReadWriteList<SimpleService> serviceList;
    private ReadWriteList<SimpleService> extraServiceList;
    private VehicleComparator comparator;
    /**
     * In-flight violation list tasks, by vehicle id; completePendingRequest removes an entry and
     * reports its result.
     */
    private Map<Integer, ViolationListTask> pendingRequests = new HashMap<>();
    private VehicleDao dao = new VehicleDao(AppContext.getContext());
    public final static String readTimeKey = PrefKeys.getKey("key_vehicle_read_time");

    private static class VehicleInstanceHolder {
        private static VehicleManager instance = new VehicleManager();
    }

    public static VehicleManager getInstance() {
        return VehicleManager.VehicleInstanceHolder.instance;
    }

    private synchronized void reloadCurrentUserVehicles() {
        String accountKey = AccountManager.getInstance().getAccountKey();
        // Uses the list object stored in the map, so edits to vehicles also change vehiclesByUser.
        // An account with no entry gets a new empty list.
        vehicles = vehiclesByUser.get(accountKey);
        if (vehicles == null) {
            vehicles = new ReadWriteList<>();
            vehiclesByUser.put(accountKey, vehicles);
        }

    }

    @Override
    protected void onLoad() {
        vehiclesByUser = dao.loadAllByUser();
        // Subscribes onUserChanged so that later account switches select the list again.
        EventBus.getDefault().register(this);
        reloadCurrentUserVehicles();
    }

    public void clearPendingRequests() {
        if (pendingRequests != null) {
            pendingRequests.clear();
        }
    }


    public void removeVehicle(int vehicleId) {
        vehicles.writeLock().lock();
        // Removes every entry with this id, not just the first.
        for (Iterator<Vehicle> it = vehicles.iterator(); it.hasNext(); ) {
            if (it.next().getVehicle_id() == vehicleId) {
                it.remove();
            }
        }
        vehicles.writeLock().unlock();

        CacheRepository.postToExecutor(new Runnable() {
            @Override
            public void run() {
                dao.deleteById(vehicleId);
            }
        });
    }

    public ReadWriteList<SimpleService> getExtraServices() {
        return extraServiceList;
    }

    public ReadWriteList<SimpleService> getServices() {
        return serviceList;
    }

    public Vehicle findVehicle(int vehicleId) {
        // Returns the first vehicle with this id in the current account's list, or null.
        for (Vehicle v : vehicles) {
            if (vehicleId == v.getVehicle_id()) {
                return v;
            }
        }
        return null;
    }



    public List<Vehicle> getVehicles() {
        return vehicles;
    }

    public boolean hasPendingRequest(int vehicleId) {
        return pendingRequests != null && pendingRequests.containsKey(vehicleId);
    }

    public void putPendingRequest(int vehicleId, ViolationListTask task) {
        if (pendingRequests == null) {
            pendingRequests = new HashMap<>();
        }
        pendingRequests.put(vehicleId, task);
    }

    public void completePendingRequest(int vehicleId, boolean success) {
        try {
            // Ids with no pending entry post nothing. A success whose task is null still posts,
            // but with a null vehicle, and any exception posts a failure with no vehicle.
            if (pendingRequests != null && pendingRequests.containsKey(vehicleId)) {
                Vehicle vehicle = null;
                if (pendingRequests.get(vehicleId) != null && success) {
                    vehicle = (Vehicle) pendingRequests.get(vehicleId).getResult();
                }
                pendingRequests.remove(vehicleId);
                EventBus.getDefault().post(new VehicleFlagEvent(vehicle, success));
            }
        } catch (Exception e) {
            EventBus.getDefault().post(new VehicleFlagEvent(null, false));
        }

    }

    public void setServices(List<SimpleService> serviceList, List<SimpleService> extraServiceList) {
        if (this.serviceList == null) {
            this.serviceList = new ReadWriteList<>();
        }
        if (this.extraServiceList == null) {
            this.extraServiceList = new ReadWriteList<>();
        }
        // Both lists are created on first use and their contents are replaced on each call, so
        // getServices and getExtraServices return null until this runs.
        this.serviceList.clear();
        this.extraServiceList.clear();
        this.serviceList.addAll(serviceList);
        this.extraServiceList.addAll(extraServiceList);
    }

    public void sortVehicles(List<Vehicle> vehicles) {
        // The comparator is created on first use; the list passed in is sorted, and a null list is
        // ignored.
        if (comparator == null) {
            comparator = new VehicleComparator();
        }

        if (vehicles == null) {
            return;
        }

        Collections.sort(vehicles, comparator);

    }

    public boolean hasNewViolations(Vehicle vehicle) {
        // The stored read time is in milliseconds while violation_update_time is in seconds. A
        // read time of 5000 with an update time of 6 gives 6000 > 5000, so the vehicle has new
        // violations if its new count is above zero.
        return PreferenceUtils.getLong(buildReadTimeKey(vehicle), 0L) < vehicle.getViolation_update_time() * 1000L
                && vehicle.getNew_violation_count() > 0;
    }

    public void replaceVehicles(List<Vehicle> newVehicles, boolean keep) {
        vehicles.clear();
        vehicles.addAll(newVehicles);
        if (keep)
            return;
        // The task reads the vehicles field and the account key when it runs, then replaces all of
        // that account's rows.
        CacheRepository.postToExecutor(new Runnable() {
            @Override
            public void run() {
                dao.clearCurrentUser();
                dao.insertList(vehicles);
            }
        });
    }

    public void updateVehicle(final Vehicle vehicle, final boolean keep) {
        if (vehicle == null || vehicles == null) return;

        vehicles.writeLock().lock();
        if (vehicles.isEmpty()) {
            vehicles.add(vehicle);
        } else {
            // Replaces the entry with the same id, or appends on the last pass. For ids [4, 9]
            // updated with 7, the add at i=1 grows the size to 3, and the next pass matches 7 and
            // breaks, so no duplicate is added.
            for (int i = 0; i < vehicles.size(); i++) {
                if (vehicles.get(i).getVehicle_id() == vehicle.getVehicle_id()) {
                    vehicles.set(i, vehicle);
                    break;
                }
                if (i == vehicles.size() - 1) {
                    vehicles.add(vehicle);
                }
            }
        }
        vehicles.writeLock().unlock();
        if (!keep) {
            CacheRepository.postToExecutor(new Runnable() {
                @Override
                public void run() {
                    dao.insert(vehicle);
                }
            });
        }
    }

    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        // Switches to the new account's list, creating it empty if needed, before telling
        // listeners.
        reloadCurrentUserVehicles();
        EventBus.getDefault().post(new UserChangedEvent());
    }

    @NonNull
    public String buildReadTimeKey(Vehicle vehicle) {
        // The key combines the vehicle id and the account key, so each account keeps a separate
        // read time for each vehicle.
        return PrefKeys.getKey(readTimeKey + "_" + vehicle.getVehicle_id() + "_" + AccountManager.getInstance().getAccountKey());
    }

    private class VehicleComparator implements Comparator<Vehicle> {

        @Override
        public int compare(Vehicle lhs, Vehicle rhs) {
            int leftValue = hasNewViolations(lhs) ? 1 : 0;
            int rightValue = hasNewViolations(rhs) ? 1 : 0;

            // Vehicles with new violations sort first, then ties go by ascending id: id 8 with
            // news and id 3 without give 8, 3, and two vehicles without news give 3, 8.
            int dif = rightValue - leftValue;
            int id_dif = lhs.getVehicle_id() - rhs.getVehicle_id();
            if (dif != 0) {
                return dif;
            }

            return id_dif;
        }
    }

    private VehicleManager() {
    }

}
