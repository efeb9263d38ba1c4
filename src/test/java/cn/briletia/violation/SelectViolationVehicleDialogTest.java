package cn.briletia.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.R;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.mvp.dialog.SelectViolationVehicleDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * With several vehicles whose fines can be paid, the violation tab lets the user pick one in
 * this dialog; the picked row's vehicle goes on to payment, cancelling picks none.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectViolationVehicleDialogTest {

    private static Vehicle payable(String plate, int count) {
        Vehicle vehicle = new Vehicle();
        vehicle.setLicense_plate_num(plate);
        vehicle.setViolation_payable_count(count);
        return vehicle;
    }

    private static SelectViolationVehicleDialog show(FragmentActivity activity, List<Vehicle> picked, List<Vehicle> vehicles) {
        SelectViolationVehicleDialog dialog = SelectViolationVehicleDialog.newInstance();
        dialog.setListener(picked::add);
        dialog.showWithVehicles(activity.getSupportFragmentManager(), "selectViolationVehicleDialog", vehicles);
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void pickedRowHandsItsVehicleOnAndCancelPicksNone() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Vehicle> picked = new ArrayList<>();
        SelectViolationVehicleDialog dialog = show(activity, picked,
                Arrays.asList(payable("京A12345", 2), payable("沪B54321", 5)));

        RecyclerView list = dialog.getView().findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("沪B54321", ((TextView) second.itemView.findViewById(R.id.vehicle_plate_num)).getText().toString());
        assertTrue(((TextView) second.itemView.findViewById(R.id.period_size)).getText().toString().startsWith("5"));

        second.itemView.performClick();
        assertEquals(1, picked.size());
        assertEquals("沪B54321", picked.get(0).getLicense_plate_num());

        // the tab dismisses the dialog once a vehicle is picked
        dialog.dismiss();
        picked.clear();
        dialog = show(activity, picked, Arrays.asList(payable("京A12345", 2), payable("沪B54321", 5)));
        dialog.getView().findViewById(R.id.select_vehicle_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picked.isEmpty());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("selectViolationVehicleDialog"));
    }
}
