/*
 * Drives the vehicle-details section of an add-vehicle screen: a header that opens and closes a
 * detail panel, a brand and type row, a registration date, a mileage field and a comment field,
 * all backed by one Vehicle that this view reads and writes. After inflation, onViewInflated binds
 * the views and fills them from the Vehicle through refreshAll. The host then wires clicks through
 * setClickListeners and feeds results back through onVehicleTypeSelected,
 * showRegistrationDatePicker and applyOcrResult, each of which updates the Vehicle and redraws.
 * Mileage and comment text reach the Vehicle only when applyInputsToVehicle runs, and
 * validateMileage checks the mileage before that.
 */
package addvehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.mvp.input.DecimalInputWatcher;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.AutoResizeTextView;
import cn.briletia.martin.widget.keyboard.KeyboardHelper;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.mvp.dialog.HintDialog;
import cn.briletia.violation.ocr.camera.OcrResultModel;
import cn.briletia.violation.util.VehicleUtils;
import cn.briletia.violation.util.ViewRotator;

import com.kwad.sdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VehicleInfoView extends BaseView {
    /**
     * Shared model that every refresh reads and the pickers, OCR handling and applyInputsToVehicle
     * write into; it is not copied, so the caller sees the same edits.
     */
    private Vehicle vehicle;
    private DialogHelper toaster;
    /**
     * Set to true by mileage or comment typing, a type selection, a picked date or any OCR result
     * with a registration date, and never reset here; read through isChanged.
     */
    private boolean changed = false;
    /**
     * When true the extra fields are filled from the Vehicle and toggleExpanded only ever shows
     * the detail panel instead of switching it.
     */
    private boolean expanded = false;

    //header
    private RelativeLayout headerLayout;

    //detail
    private LinearLayout detailLayout;
    //header arrow
    private ImageView arrowIcon;
    //vehicle type and sub type
    private LinearLayout brandLayout;
    private ImageView vehicleImage;
    private TextView emptyHint;
    private LinearLayout vehicleInfoLayout;
    private AutoResizeTextView vehicleTypeText;
    private AutoResizeTextView subTypeText;
    private TextView detailLabel;
    //registration time
    private LinearLayout registrationLayout;
    private TextView registrationTimeText;
    //mileage
    private ImageView mileageIcon;
    private EditText mileageInput;
    private TextView mileageLabel;
    private TextView mileageUnitLabel;

    //comment
    private EditText commentInput;
    //more info
    private TextView moreInfoText;
    private ImageView clearCommentIcon;

    private Context context;

    private InputMethodManager inputMethodManager;
    private KeyboardHelper keyboard;

    public VehicleInfoView(Context context, Vehicle vehicle,
                           DialogHelper toaster, boolean expanded, InputMethodManager inputMethodManager,
                           KeyboardHelper keyboard) {
        this.context = context;
        this.vehicle = vehicle;
        this.toaster = toaster;
        this.expanded = expanded;
        this.inputMethodManager = inputMethodManager;
        this.keyboard = keyboard;
    }

    /**
     * Chooses between an empty state, where the brand row shows only a hint and the image is
     * cleared, and a filled state with brand, optional detail type and image.
     */
    private void refreshVehicleInfo() {
        String string = VehicleUtils.getBrandAndTypeName(vehicle);
        if (TextUtils.isEmpty(string)) {
            vehicleInfoLayout.setVisibility(View.GONE);
            emptyHint.setVisibility(View.VISIBLE);
            emptyHint.setHint("选择后可享汽车召回提醒");
            vehicleTypeText.setHint("选择后可享汽车召回提醒");
            vehicleTypeText.setText("");
            vehicleTypeText.setVisibility(View.GONE);
            subTypeText.setVisibility(View.GONE);
            detailLabel.setVisibility(View.GONE);
            vehicleImage.setImageBitmap(null);
            vehicleImage.setVisibility(View.GONE);
            return;
        }
        // A selected brand forces the detail panel open; during onViewInflated this runs after the
        // panel was hidden, so a vehicle with a brand opens with the panel showing.
        ensureExpanded(true);
        VehicleUtils.loadVehicleTypeImage(vehicle, vehicleImage);
        emptyHint.setVisibility(View.GONE);
        vehicleInfoLayout.setVisibility(View.VISIBLE);
        vehicleTypeText.setVisibility(View.VISIBLE);
        vehicleTypeText.setText(string);
        // The sub-type may be absent, so the detail type falls back to null, and a blank value
        // hides its text view rather than showing an empty line.
        String detailType = vehicle.getVehicle_sub_type() != null ?
                vehicle.getVehicle_sub_type().getDetail_type() : null;
        subTypeText.setVisibility(StringUtils.isNotBlank(detailType) ? View.VISIBLE : View.GONE);
        subTypeText.setText(detailType);
        detailLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the extra fields only when expanded is true; otherwise the more-info entry is simply
     * hidden.
     */
    private void refreshAll() {
        refreshVehicleInfo();
        if (expanded) {
            moreInfoText.setVisibility(View.VISIBLE);
            refreshRegistrationTime();
            // A stored mileage of 0 means no value, so the field is left blank;
            // applyInputsToVehicle writes 0 back for a blank field, keeping this round trip
            // consistent.
            if (vehicle.getVehicle_mileage() > 0) {
                mileageInput.setText(StringUtils.formatDouble(
                        vehicle.getVehicle_mileage(), 2));
            }
            commentInput.setText(vehicle.getComment());
            // Puts the cursor after the restored comment so typing continues at its end.
            commentInput.setSelection(commentInput.getText().toString().length());
        } else {
            moreInfoText.setVisibility(View.GONE);
        }
    }

    private void refreshRegistrationTime() {
        if (vehicle == null) {
            return;
        }
        registrationTimeText.setHint("请选择车辆注册时间");
        // Registration time is kept in whole seconds with 0 meaning unset; it is widened to long
        // before multiplying by 1000 so large second values do not overflow int.
        if (vehicle.getRegistration_time() != 0) {
            String registrationTime = TimeUtils3.formatDate(vehicle.getRegistration_time() * 1000L);
            registrationTimeText.setText(registrationTime);
        }
    }

    /**
     * Only the registration date from the OCR words is used, and any non-empty date marks the view
     * changed and opens the panel even if the text later fails to parse.
     */
    public void applyOcrResult(OcrResultModel.WordsResult result) {
        OcrResultModel.WordsResult.WordsBean registrationDate = result.getRegistrationDate();
        if (registrationDate == null || TextUtils.isEmpty(registrationDate.getWords())) {
            return;
        }
        changed = true;
        ensureExpanded(true);
        String registrationDateString = registrationDate.getWords();
        // The OCR text is taken as eight digits, year then month then day; e.g. "20190315" becomes
        // "2019-03-15". Text shorter than six characters is left as it is, so it fails to parse
        // below like any other unreadable date.
        if (registrationDateString.length() >= 6) {
            registrationDateString = registrationDateString.substring(0, 4)
                    + "-" + registrationDateString.substring(4, 6)
                    + "-" + registrationDateString.substring(6);
        }
        Date date = null;
        try {
            // The pattern uses the default locale and time zone, so the parsed Date is local
            // midnight of that day; unparseable text is logged and leaves date null, which skips
            // every update below.
            date = new SimpleDateFormat("yyyy-MM-dd")
                    .parse(registrationDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date != null) {
            // Seconds are compared, so the dialog appears only when a date was already set and
            // differs from the OCR one; an unset time or an equal date goes straight to the else
            // branch.
            if (vehicle.getRegistration_time() > 0 &&
                    vehicle.getRegistration_time() != date.getTime() / 1000) {
                //已经选过注册时间，提示是否使用OCR识别结果更新注册时间
                final HintDialog dialog = HintDialog.newInstance();
                final Date selectedDate = date;
                dialog.setImage(false, -1)
                        .setMessage("是否更新注册时间")
                        .setCancelButton(true, "不更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmButton(true, "更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                vehicle.setRegistration_time((int) (selectedDate.getTime() / 1000));
                                refreshRegistrationTime();
                            }
                        });
                // Requires the context to be an AppCompatActivity, since the dialog needs its
                // support fragment manager; the Vehicle changes only if the user taps the confirm
                // button.
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "hintDialog");
            } else {
                vehicle.setRegistration_time((int) (date.getTime() / 1000));
                refreshRegistrationTime();
            }
        }
    }

    /**
     * Collapsing hides both the panel and the more-info entry; expanding relies on toggleExpanded
     * seeing the new field value and therefore only showing the panel.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (!expanded) {
            detailLayout.setVisibility(View.GONE);
            moreInfoText.setVisibility(View.GONE);
        } else {
            toggleExpanded();
            moreInfoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In expanded mode the arrow is hidden and the panel is pinned open; otherwise each call flips
     * the panel, animates the arrow and sends an analytics click event.
     */
    public void toggleExpanded() {
        if (expanded) {
            arrowIcon.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            arrowIcon.setVisibility(View.VISIBLE);
            // Local value shadows the field and is true when the panel was hidden and is now
            // opening; it tells the rotation which way to turn the arrow.
            final boolean expanded = detailLayout.getVisibility() != View.VISIBLE;
            if (detailLayout.getVisibility() == View.VISIBLE) {
                detailLayout.setVisibility(View.GONE);
            } else {
                detailLayout.setVisibility(View.VISIBLE);
            }
            ViewRotator.rotate(arrowIcon, 0f, -180f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    0, expanded);

            SensorsTracker.create("appElementClick")
                    .putString(AnalyticsEventKeys.Common.pageName, "添加车辆")
                    .putString(AnalyticsEventKeys.Common.elementName, "添加车辆-更多信息")
                    .send();
        }
    }

    /**
     * With ensure true the panel is toggled only if it is not already visible, so it ends up open;
     * with ensure false it always toggles.
     */
    public void ensureExpanded(boolean ensure) {
        if (!ensure || detailLayout.getVisibility() != View.VISIBLE) {
            toggleExpanded();
        }
    }

    /**
     * Blank text counts as valid; otherwise the value must be above 0 and at most 100, so 100
     * passes while 0 or 100.5 turn the label, input and unit red and show the message.
     */
    public boolean validateMileage() {
        if (StringUtils.isBlank(mileageInput.getText().toString().trim())) {
            return true;
        }
        boolean valid = true;
        float mileage = Float.parseFloat(mileageInput.getText().toString().trim());
        if (mileage > 100 || mileage <= 0) {
            mileageLabel.setTextColor(ContextCompat.getColor(context, R.color.red_d0021b));
            mileageInput.setTextColor(ContextCompat.getColor(context, R.color.red_d0021b));
            mileageUnitLabel.setTextColor(ContextCompat.getColor(context, R.color.red_d0021b));
            toaster.showMessage("行驶里程必须在0-100万公里之间", true);
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        headerLayout = findViewById2(R.id.header_layout);

        detailLayout = findViewById2(R.id.detail_layout);
        arrowIcon = findViewById2(R.id.arrow_icon);
        brandLayout = findViewById2(R.id.brand_layout);
        vehicleImage = findViewById2(R.id.image);
        emptyHint = findViewById2(R.id.empty_hint);
        vehicleInfoLayout = findViewById2(R.id.vehicle_info_layout);
        vehicleTypeText = findViewById2(R.id.vehicle_type_text);
        subTypeText = findViewById2(R.id.vehicle_sub_type_text);
        detailLabel = findViewById2(R.id.detail_label);
        registrationLayout = findViewById2(R.id.registration_time_layout);
        registrationTimeText = findViewById2(R.id.registration_time_text);
        mileageIcon = findViewById2(R.id.mileage_icon);
        mileageInput = findViewById2(R.id.mileage_input);
        mileageLabel = findViewById2(R.id.mileage_label);
        mileageUnitLabel = findViewById2(R.id.mileage_unit_label);
        commentInput = findViewById2(R.id.comment_input);
        moreInfoText = findViewById2(R.id.more_info);
        clearCommentIcon = findViewById2(R.id.comment_clear_icon);

        // The panel starts hidden so that refreshAll, through ensureExpanded, decides whether it
        // opens.
        detailLayout.setVisibility(View.GONE);

        DecimalInputWatcher.create().bindEditText(mileageInput);

        // Runs before the text watchers below are added, so filling the fields from the Vehicle
        // does not set changed or reset colours.
        refreshAll();

        mileageInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Any edit returns the mileage label, input and unit from the red error colour set
                // by validateMileage to grey.
                mileageLabel.setTextColor(ContextCompat.getColor(context, R.color.gray_999999));
                mileageInput.setTextColor(ContextCompat.getColor(context, R.color.gray_999999));
                mileageUnitLabel.setTextColor(ContextCompat.getColor(context, R.color.gray_999999));
                changed = true;
            }
        });
        commentInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                changed = true;
                // The clear icon is shown only while the comment has text.
                if (!TextUtils.isEmpty(commentInput.getText())) {
                    clearCommentIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCommentIcon.setVisibility(View.GONE);
                }
            }
        });
        mileageInput.setOnFocusChangeListener(focusListener);
        commentInput.setOnFocusChangeListener(focusListener);
    }

    /**
     * Shared by the mileage and comment fields: the clear icon shows only when the comment field
     * gains focus with text, gaining focus hides the KeyboardHelper keyboard, and losing it hides
     * the system soft input for that field's window.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != null) {
                if (v.getId() == R.id.comment_input && hasFocus && !TextUtils.isEmpty(commentInput.getText().toString())) {
                    clearCommentIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCommentIcon.setVisibility(View.GONE);
                }
            }
            if (hasFocus) {
                keyboard.hide();
            } else {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    @Override
    public void setClickListeners(View.OnClickListener listener, int... ids) {
        super.setClickListeners(listener, ids);
        brandLayout.setOnClickListener(listener);
        mileageIcon.setOnClickListener(listener);
        registrationLayout.setOnClickListener(listener);
        moreInfoText.setOnClickListener(listener);
        clearCommentIcon.setOnClickListener(listener);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboard != null && keyboard.isKeyboardShowing()) {
                    keyboard.hide();
                }
                toggleExpanded();
            }
        });
    }

    /**
     * Setting empty text fires the comment watcher, which hides the clear icon and marks the view
     * changed.
     */
    public void clearComment() {
        commentInput.setText("");
    }

    public String getMileageText() {
        return mileageInput.getText().toString();
    }

    /**
     * Copies the comment as typed and the trimmed mileage into the Vehicle, storing 0 for a blank
     * mileage; callers are expected to run validateMileage first.
     */
    public void applyInputsToVehicle() {
        vehicle.setComment(commentInput.getText().toString());
        if (StringUtils.isNotBlank(mileageInput.getText().toString().trim())) {
            vehicle.setVehicle_mileage(Float.parseFloat(mileageInput.getText().toString().trim()));
        } else {
            vehicle.setVehicle_mileage(0);
        }
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * A null result clears brand, type and sub-type and shows a toast; the Vehicle is then
     * redrawn, and an empty brand and type name makes refreshVehicleInfo show the empty hint.
     */
    public void onVehicleTypeSelected(Intent data) {
        SelectedVehicleBrandInfo info = null;
        if (data != null) {
            info = (SelectedVehicleBrandInfo) data.getSerializableExtra("extra_result_selected_info");
        } else {
            ToastUtils.makeText(context, "车型已清除", Toast.LENGTH_SHORT).show();
        }
        vehicle.setVehicle_type(info == null ? null : info.getVehicleType());
        vehicle.setVehicle_brand(info == null ? null : info.getVehicleBrand());
        vehicle.setVehicle_sub_type(info == null ? null : info.getVehicleSubType());
        refreshVehicleInfo();
        changed = true;
    }

    public void showRegistrationDatePicker(Activity activity) {
        // The stored seconds are cast to long before multiplying by 1000 so the picker gets
        // milliseconds without int overflow; the picked milliseconds are divided back to seconds
        // when saved.
        Dialogs.showDatePicker(activity, (long) vehicle.getRegistration_time() * 1000, new Dialogs.DateSelectListener() {
            @Override
            public void onDateSet2(DatePicker view, long l) {
                changed = true;
                vehicle.setRegistration_time((int) (l / 1000));
                refreshRegistrationTime();
            }
        });
    }
}
