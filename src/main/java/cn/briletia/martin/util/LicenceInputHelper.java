/*
 * Binds a province TextView, a plate-number EditText and a two-button RadioGroup into one
 * licence-plate input. It reports the combined plate and the city that plate maps to. init stores
 * the views and attaches one shared text watcher. After each edit the watcher trims an over-long
 * plate, toggles the radio group and the length limit, looks up the city, may show a one-time
 * toast and forwards the change. setReadOnly must be called before init for the enabled state and
 * watcher registration to follow it.
 */
package cn.briletia.martin.util;

import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.city.model.City;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.violation.util.VehicleUtils;

public class LicenceInputHelper {
    private TextView provinceText;
    private EditText plateNumberInput;
    private RadioGroup radioGroup;
    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private View hintView;
    private boolean readOnly = false;
    private LicenceListener changeListener;
    private boolean warningShown = false;

    /**
     * A plate starting with "Z" under province "粤" is limited to 6 characters and shows the radio
     * choice. Otherwise the group is hidden, reset to the first button, and the limit is 7.
     */
    private void updateRadioGroupVisibility() {
        if (plateNumberInput.getText().toString().startsWith("Z") && provinceText.getText().toString().contains("粤")) {
            radioGroup.setVisibility(View.VISIBLE);
            setMaxLength(6);
        } else {
            radioGroup.setVisibility(View.GONE);
            firstRadio.setChecked(true);
            setMaxLength(7);
        }
    }

    private void addTextWatchers() {
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String fullLince = getFullLicense();
                // Example: plate "Z12345X" typed under the 7-character limit, with province "粤",
                // gives "粤Z12345X港" of length 9. substring(1,7) then yields "Z12345". Because
                // setText fires this watcher again, the handler re-enters with the trimmed text.
                if (fullLince.startsWith("粤Z") && fullLince.length() > 8) {
                    setPlateNumberText(fullLince.substring(1,7));
                }
                if (!readOnly) {
                    updateRadioGroupVisibility();
                }
                notifyCityChanged();
                showNewEnergyToast();
                if (changeListener != null) {
                    changeListener.afterLicenseChanged(s);
                }
            }
        };

        if (provinceText != null) {
            provinceText.addTextChangedListener(textWatcher);
        }
        // A read-only plate input gets neither filters nor a watcher, so only province edits
        // trigger the handler.
        if (plateNumberInput != null && !readOnly) {
            setMaxLength(7);
            plateNumberInput.addTextChangedListener(textWatcher);
        }
    }

    private void updateEnabledState() {
        provinceText.setEnabled(!readOnly);
        plateNumberInput.setFocusable(!readOnly);
        firstRadio.setEnabled(!readOnly);
        secondRadio.setEnabled(!readOnly);
    }

    /**
     * Province "京", "津", "沪" or "渝" is looked up alone. For other provinces, an empty plate
     * reports a null city. Province "粤" with a plate starting with "Z" is looked up as "粤A".
     * Otherwise the lookup uses the province plus the plate's first character, so "粤" with
     * "B12345" becomes "粤B".
     */
    private void notifyCityChanged() {
        String province = provinceText.getText().toString();
        String city = plateNumberInput.getText().toString();
        if (StringUtils.isBlank(province)) {
            return;
        }
        char p = province.charAt(0);
        City cityModel;
        if (p == '京' || p == '津' || p == '沪' || p == '渝') {
            cityModel = VehicleUtils.findCityByLicensePrefix(province);
        } else {
            if (city.length()==0) {
                cityModel = null;
            } else {
                if (city.length()>0 && p=='粤' && city.charAt(0) == 'Z') {
                    cityModel = VehicleUtils.findCityByLicensePrefix(province + "A");
                } else {
                    cityModel = VehicleUtils.findCityByLicensePrefix(province + city.charAt(0));
                }
            }
        }
        if (changeListener != null) {
            changeListener.onLicenseCityChanged(cityModel);
        }
    }

    /**
     * warningShown stays true after the first valid code, even in read-only mode where no toast
     * appears, so the toast shows at most once per helper.
     */
    private void showNewEnergyToast() {
        if (!warningShown) {
            if (VehicleUtils.isValidVehicleCode(getFullLicense())) {
                warningShown = true;
                if (!readOnly) {
                    ToastUtils.makeText(AppContext.getContext(), "WOW！新能源车～").show();
                }
            }
        }
    }

    private void setMaxLength(int maxLength) {
        // Replaces any previous filters, so the alphanumeric and upper-case filters must be
        // repeated on each call.
        plateNumberInput.setFilters(new InputFilter[]{VehicleUtils.getAlphanumericFilter(), new InputFilter.AllCaps(), new InputFilter.LengthFilter(maxLength)});
    }

    public void init(TextView provinceText, EditText plateNumberInput, RadioGroup radioGroup, View hintView) {
        this.provinceText = provinceText;
        this.plateNumberInput = plateNumberInput;
        this.radioGroup = radioGroup;
        this.hintView = hintView;

        if (radioGroup != null) {
            firstRadio = (RadioButton) radioGroup.getChildAt(0);
            secondRadio = (RadioButton) radioGroup.getChildAt(1);
        }

        updateEnabledState();
        addTextWatchers();

    }

    /**
     * A "粤" plate starting with "Z" needs at least 5 characters; all others need at least 6.
     */
    public boolean isLicenseComplete() {
        int length = plateNumberInput.length();
        boolean inGD = provinceText.getText().toString().contains("粤");
        if (inGD && plateNumberInput.getText().toString().startsWith("Z")) {
            return length >= 5;
        }
        return length >= 6;
    }

    public String getFullLicense() {
        // Returns "" unless init ran with a radio group, since both radio buttons are required.
        if (provinceText == null || plateNumberInput == null || firstRadio == null || secondRadio == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(provinceText.getText().toString());
        sb.append(plateNumberInput.getText().toString());

        if (readOnly) {
            return sb.toString();
        }

        // Example: "粤" plus "Z1234" with the first radio checked gives "粤Z1234港", and with the
        // second checked gives "粤Z1234澳".
        if (sb.toString().startsWith("粤Z")) {
            if (firstRadio.isChecked()) {
                sb.append("港");
            } else {
                sb.append("澳");
            }
        }
        return sb.toString();
    }

    /**
     * hintView (the new-energy hint) may be null when the form has none.
     */
    public void updateStyleForType(VehicleUtils.VehicleLicenseType type) {
        Resources resources = AppContext.getContext().getResources();
        if (type == VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_NEW_POWER) {
            if (hintView != null) hintView.setVisibility(View.VISIBLE);
            provinceText.setTextColor(resources.getColor(R.color.white));
            provinceText.setBackgroundResource(R.drawable.license_background_new);
        } else if (type == VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_LARGE) {
            if (hintView != null) hintView.setVisibility(View.GONE);
            provinceText.setTextColor(resources.getColor(R.color.dark_yellow));
            provinceText.setBackgroundResource(R.drawable.license_background_large);
        } else {
            if (hintView != null) hintView.setVisibility(View.GONE);
            provinceText.setTextColor(resources.getColor(R.color.martin_main_tint_color));
            provinceText.setBackgroundResource(R.drawable.license_background);
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Inverse of getFullLicense; input shorter than 6 characters is ignored. Each setText fires
     * the watcher, so listeners see an intermediate state after the province is set and before the
     * plate is. For "粤Z1234港" the plate becomes "Z1234" and the first radio is checked; any other
     * final character checks the second.
     */
    public void setLicense(String license) {
        if (license.length() < 6) {
            return;
        }
        if (provinceText == null || plateNumberInput == null || firstRadio == null || secondRadio == null) {
            return;
        }

        provinceText.setText(license.substring(0, 1));
        if (readOnly) {
            plateNumberInput.setText(license.substring(1));
        } else {
            if (license.startsWith("粤Z")) {
                plateNumberInput.setText(license.substring(1, license.length() - 1));
                if (license.endsWith("港")) {
                    firstRadio.setChecked(true);
                } else {
                    secondRadio.setChecked(true);
                }
            } else {
                plateNumberInput.setText(license.substring(1));
            }
        }

    }

    public void setProvince(String province) {
        if (provinceText != null && province != null) {
            provinceText.setText(province);
        }
    }

    public String getProvince() {
        return provinceText == null ? "" : provinceText.getText().toString();
    }

    /**
     * 车牌省份取城市的第一个车牌前缀的首字，例如 "京A" 取 "京"；城市或前缀为空时不变。
     */
    public void setProvinceFromCity(City city) {
        if (city != null && StringUtils.isNotBlank(city.getCityLicencePrefix())) {
            setProvince(city.getCityLicencePrefix().substring(0, 1));
        }
    }

    public void setChangeListener(LicenceListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Blank text is ignored, and the caret moves to the end of the new text.
     */
    public void setPlateNumberText(String license) {
        if (!StringUtils.isBlank(license) && plateNumberInput!=null) {
            plateNumberInput.setText(license);
            plateNumberInput.setSelection(license.length());
        }
    }

    public interface LicenceListener {
        void onLicenseCityChanged(City city);
        void afterLicenseChanged(Editable s);
    }
}
