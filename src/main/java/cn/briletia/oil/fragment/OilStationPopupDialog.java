/*
 * Dialog fragment wrapping NearbyStationView to offer nearby oil stations; picking one starts the
 * refuel order flow through the login-and-refresh activity. A preference counter tracks popups
 * closed without a pick. Each show adds one, a pick subtracts one, and a close after a pick resets
 * it to zero. shouldSuppressPopup turns true once the counter reaches three. dismiss and the back
 * key go through the view rather than removing the fragment, and onClose performs the actual
 * fragment dismissal.
 */
package cn.briletia.oil.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.oil.station.message.NearbyStationView;
import cn.briletia.account.activity.login.LoginAndRefreshGlobalActivity;
import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.activity.refuel.RefuelOrderActivity;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.task.NearbyOilStationLoader;

import java.util.List;

public class OilStationPopupDialog extends DialogFragment {
    private List<OilStation> stations;
    private NearbyStationView popupController;

    /**
     * Preference flag that stays true until the first popup has been shown.
     */
    private static final String firstLocationKey = PrefKeys.buildKey("pref_key_mainpage_first_location_oil_statison");
    private static final String sequentialCloseKey = PrefKeys.buildKey("pref_key_sequential_close_count");

    private NearbyOilStationLoader stationTask;

    private final NearbyStationView.NearbyStationListener stationListener = new NearbyStationView.NearbyStationListener() {
        // Selection recorded at onShown. onStationSelected compares against it to log an extra
        // event when a different station is picked.
        private OilStation lastSelectedStation;
        // Reset at each onShown so onClose can tell a pick from a plain close.
        private boolean stationSelected = false;

        @Override
        public void onExpanded() {

        }

        @Override
        public void onStationSelected(@NonNull List<OilStation> list, @NonNull OilStation selectedStation) {
            stationSelected = true;
            closeStationPopup();
            LogManager.getInstance(AppContext.getContext()).logEvent("1339");
            if (lastSelectedStation != null && lastSelectedStation != selectedStation) {
                LogManager.getInstance(AppContext.getContext()).logEvent("1342");
            }
            int count = PreferenceUtils.getInt(sequentialCloseKey, 0);
            // Cancels the increment made in onShown, so a show followed by a pick leaves the
            // counter where it was.
            PreferenceUtils.putInt(sequentialCloseKey, count - 1);

            openRefuelOrder(selectedStation);
        }

        @Override
        public void onShown(@NonNull List<OilStation> list, @Nullable OilStation selectedStation) {
            LogManager.getInstance(AppContext.getContext()).logEvent("1338");
            int count = PreferenceUtils.getInt(sequentialCloseKey, 0);
            PreferenceUtils.putInt(sequentialCloseKey, ++count);
            stationSelected = false;
            lastSelectedStation = selectedStation;
        }

        @Override
        public void onCollapsed() {

        }

        @Override
        public void onClose() {
            // A close after a pick clears the streak; a plain close keeps the increment made in
            // onShown.
            if (stationSelected) {
                PreferenceUtils.putInt(sequentialCloseKey, 0);
            } else {
                LogManager.getInstance(AppContext.getContext()).logEvent("1340");
            }

            // Updates the close counter; the result is not needed here.
            shouldSuppressPopup();
            // Calls the base dismiss because this class's dismiss only hides the view.
            OilStationPopupDialog.super.dismiss();
        }
    };

    /**
     * Example: starting at zero, three shows closed without a pick bring the counter to 3. The
     * check after the third close bumps it to 4, logs once and returns true; from then on every
     * call returns true without logging.
     */
    public static boolean shouldSuppressPopup() {
        int count = PreferenceUtils.getInt(sequentialCloseKey, 0);
        if (count == 3) {
            // the popup is suppressed once the counter reaches three
            PreferenceUtils.putInt(sequentialCloseKey, ++count);
            LogManager.getInstance(AppContext.getContext()).logEvent("1341");
            return true;
        } else if (count > 3) {
            return true;
        }
        return false;
    }

    private void openRefuelOrder(OilStation station) {
        // The login-and-refresh activity receives both target classes and the station as extras.
        Intent intent = new Intent(getActivity(), LoginAndRefreshGlobalActivity.class);
        intent.putExtra("extra_target_class", SafePointActivity.class);
        intent.putExtra("extra_intent_class", RefuelOrderActivity.class);
        intent.putExtra("extra_oil_station", station);
        getActivity().startActivity(intent);
    }

    public void closeStationPopup() {
        popupController.animateOut();
    }

    @Override
    public void dismiss() {
        // Hides the view instead of removing the fragment; fragment removal happens in onClose.
        popupController.hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Custom dialog so the back key animates the popup out instead of dismissing the fragment.
        return new Dialog(getActivity(), getTheme()) {
            // Only the first back press closes the popup.
            private boolean backPressed = false;

            @Override
            public void onBackPressed() {
                if (backPressed) {
                    return;
                }
                backPressed = true;
                closeStationPopup();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        popupController = new NearbyStationView(getActivity(), stationTask, R.layout.pop_nearby_stations_other);
        // Inflated without a parent; the view's root becomes the fragment view.
        popupController.onCreateView(inflater, null);
        return popupController.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        popupController.setClosable(true);
        popupController.setFooterVisible(true);
        popupController.setListener(stationListener);
        popupController.updateStations(stations, stationTask.getLocation());
        // Defaults to true, so only the first popup ever is selectable. The flag is cleared before
        // the popup is shown.
        if (PreferenceUtils.getBoolean(firstLocationKey, true)) {
            PreferenceUtils.putBoolean(firstLocationKey, false);
            popupController.setSelectable(true);
        } else {
            popupController.setSelectable(false);
        }
        popupController.show();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The given tag is ignored and the fixed tag is always used. An IllegalStateException,
            // such as when showing after the host's state has been saved, is swallowed and the
            // popup is simply not shown.
            super.show(manager, "oil_stations_popup");
        } catch (IllegalStateException e) {
            //do nothing
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);
        } catch (IllegalStateException e) {
            // -1 stands for no commit when the transaction could not be shown.
            return -1;
        }
    }
}
