/*
 * Keeps the current account's payment vehicles in an in-memory list loaded from PaymentVehicleDao,
 * inside a singleton created on first getInstance. Changes reach the list at once and are copied
 * to the database on the CacheRepository executor, so the database can briefly lag behind the
 * list.
 */
package app.vehicle.manager;

import cn.briletia.common.AppContext;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.martin.cache.CacheRepository;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentVehicleList;

import app.storage.PaymentVehicleDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaymentVehicleManager extends CacheRepository {
    /**
     * Vehicles with payment available come first, then those with more unhandled violations:
     * A(available, 2), B(not, 5) and C(available, 4) sort as C, A, B.
     */
    private Comparator<ViolationPaymentVehicleList.ViolationPaymentVehicle> comparator = new Comparator<ViolationPaymentVehicleList.ViolationPaymentVehicle>() {
        @Override
        public int compare(ViolationPaymentVehicleList.ViolationPaymentVehicle lhs, ViolationPaymentVehicleList.ViolationPaymentVehicle rhs) {
            if (lhs.isViolation_payment_available() != rhs.isViolation_payment_available()) {
                return lhs.isViolation_payment_available() ? -1 : 1;
            } else {
                return rhs.getUnhandled_violation_count() - lhs.getUnhandled_violation_count();
            }
        }
    };
    private ReadWriteList<ViolationPaymentVehicleList.ViolationPaymentVehicle> vehicles = new ReadWriteList<>();
    private PaymentVehicleDao dao = new PaymentVehicleDao(AppContext.getContext());

    private static class PaymentInstanceHolder {
        private static PaymentVehicleManager instance = new PaymentVehicleManager();
    }

    public static PaymentVehicleManager getInstance() {
        return PaymentVehicleManager.PaymentInstanceHolder.instance;
    }

    @Override
    protected void onLoad() {
        // Appends the saved rows to whatever the list already holds.
        List<ViolationPaymentVehicleList.ViolationPaymentVehicle> saved = dao.listForCurrentUser();
        if (saved != null)
            vehicles.addAll(saved);

    }

    public void clearAll() {
        vehicles.clear();
        // The delete runs later and uses the account that is current at that time.
        CacheRepository.postToExecutor(new Runnable() {
            @Override
            public void run() {
                dao.clearCurrentUser();
            }
        });
    }

    public List<ViolationPaymentVehicleList.ViolationPaymentVehicle> getPaymentVehicles() {
        // Returns the live list, so callers see later changes and can cause them.
        return vehicles;
    }

    public void saveVehicles(final List<ViolationPaymentVehicleList.ViolationPaymentVehicle> newVehicles) {
        // Appends without checking ids; the database insert follows in the background.
        vehicles.addAll(newVehicles);
        CacheRepository.postToExecutor(new Runnable() {
            @Override
            public void run() {
                dao.insertList(newVehicles);
            }
        });
    }


    public void sortByPayment(List<ViolationPaymentVehicleList.ViolationPaymentVehicle> vehicles) {
        // Sorts the list passed in, whose name shadows the field; the stored list is left as it
        // is.
        Collections.sort(vehicles, comparator);
    }

    private PaymentVehicleManager() {
    }
}
