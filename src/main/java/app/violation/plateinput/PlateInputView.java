/*
 * Plate entry section made of a province prefix view, a plate EditText typed through a custom
 * keyboard, a license type group, vehicle name and type labels, a clear button and a photo
 * preview. onViewInflated finds the views, builds the keyboard and binds it to the plate field
 * through KeyboardHelper. It then creates the LicenceInputHelper that manages the province, number
 * and type views, and adds touch and text listeners. Plate and city changes pass from that helper
 * into updateLicenseType and then on to the listener set by setInputListener. Callers push results
 * back through onPlateInput, showVehicle, showPhoto and the hint and colour setters, and most of
 * these need inflation to have happened first.
 */
package app.violation.plateinput;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.location.city.model.City;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.LicenceInputHelper;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.keyboard.KeyboardHelper;
import cn.briletia.martin.widget.keyboard.BaseKeyboard;
import cn.briletia.martin.widget.keyboard.SecureKeyboardBuilder;
import cn.briletia.violation.mvp.dialog.AliasPopupWindow;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.util.VehicleUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

public class PlateInputView extends BaseView {
    private TextView provinceView;//简写
    private EditText plateEdit;
    private RadioGroup licenseTypeGroup;
    private TextView vehicleNameView;
    private TextView vehicleTypeView;
    private TextView tipView;

    private LinearLayout photoPlaceholder;
    private LinearLayout photoLayout;
    private LinearLayout keyboardLayout;
    private RelativeLayout inputLayout;
    private ImageView photoView;
    private ImageView clearButton;

    /**
     * Context from the constructor, used for the keyboard, resources and image loading. The text
     * colour setters use the app context instead.
     */
    private Context context;
    /**
     * Optional city alias popup. When it is null, onPlateInput always puts the whole plate into
     * the number field, and showing the keyboard has nothing to dismiss.
     */
    private AliasPopupWindow cityDialog;
    private KeyboardHelper keyboardHelper;
    private LicenceInputHelper plateHelper;

    /**
     * Outside listener. It gets each plate change after the license type style has been refreshed,
     * and each city change unchanged.
     */
    private LicenceInputHelper.LicenceListener inputListener;

    public PlateInputView(Context context, AliasPopupWindow cityDialog) {
        this.context = context;
        this.cityDialog = cityDialog;
        // The KeyboardHelper is created here, before inflation; onViewInflated then gives it its
        // focus listener and binds it to the plate field.
        keyboardHelper = new KeyboardHelper(context);
    }

    /**
     * Sends an element click event for the add-plate guide page with the given element name.
     */
    private void trackElementClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "引导页A（添加车牌号）")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }

    /**
     * This must run after the province, number and type views have been found, because init
     * receives them directly. A new helper replaces any earlier one.
     */
    private void setupPlateHelper(){
        plateHelper = new LicenceInputHelper();
        plateHelper.init(provinceView, plateEdit, licenseTypeGroup, null);
        plateHelper.setChangeListener(new LicenceInputHelper.LicenceListener() {
            @Override
            public void afterLicenseChanged(Editable s) {
                // The type style is refreshed before the change is forwarded, so the outside
                // listener runs only after the style has been updated.
                updateLicenseType();
                if (inputListener != null) {
                    inputListener.afterLicenseChanged(s);
                }
            }

            @Override
            public void onLicenseCityChanged(City city) {
                if (inputListener != null) {
                    inputListener.onLicenseCityChanged(city);
                }
            }
        });
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        provinceView = findViewById(R.id.province);
        plateEdit = findViewById(R.id.number);
        licenseTypeGroup = findViewById(R.id.license_type_group);
        vehicleNameView = findViewById(R.id.tv_vehicle_name);
        vehicleTypeView = findViewById(R.id.tv_vehicle_type);
        tipView = findViewById(R.id.tv_recognize_tip);

        photoPlaceholder = findViewById(R.id.ll_photo_placeholder);
        photoLayout = findViewById(R.id.ll_photo_layout);
        keyboardLayout = findViewById(R.id.ll_keyboard);
        inputLayout = findViewById(R.id.rl_edit_layout);
        photoView = findViewById(R.id.iv_photo);
        clearButton = findViewById(R.id.iv_clear);

        final BaseKeyboard licenseKeyboard = new SecureKeyboardBuilder(context, R.xml.keyboard_shift);
        // Only a key whose label is 确定 is handled here, and it hides the keyboard. Keys with a
        // null or empty label, and all other keys, do nothing in this listener.
        licenseKeyboard.setKeyListener(new BaseKeyboard.KeyboardKeyListener(){
            @Override
            public void onKeyPressed(int keyCode, Keyboard.Key key) {
                if(key != null && !TextUtils.isEmpty(key.label)) {
                    if ("确定".equals(key.label)) {
                        hideKeyboard();
                    }
                }
            }
        });

        keyboardHelper.setFocusListener(new KeyboardHelper.KeyboardFocusListener() {
            @Override
            public void onKeyboardStateChanged(boolean keyboardShowing) {
                // When the keyboard appears, the city popup is dismissed so the two are not left
                // open together.
                if (keyboardShowing && cityDialog != null) {
                    cityDialog.dismiss();
                }
            }

            @Override
            public void onEditFocusChanged(EditText view, boolean focus) {
                if (view != null) {
                    // The clear button is shown only when the plate field gains focus while it
                    // holds non-blank text. Focus moving to any other field, or the plate field
                    // losing focus, hides the button. A null view changes nothing.
                    if (view.getId() == R.id.number && focus) {//车牌号获得焦点
                        if (!StringUtils.isBlank(plateEdit.getText().toString())) {//有输入的内容
                            clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.GONE);
                        }
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // These tags put an action code and the 确定 label on the plate field. The label matches the
        // one the key listener above checks to hide the keyboard.
        plateEdit.setTag(R.integer.tag_key_action_code, context.getResources().getInteger(R.integer.keyboard_det));
        plateEdit.setTag(R.integer.tag_key_action_label, "确定");
        keyboardHelper.bindKeyboard(plateEdit, licenseKeyboard);

        // This runs after the keyboard is bound and before the touch and text listeners are added,
        // when all view fields are set.
        setupPlateHelper();

        plateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is tracked, giving one event per tap. Returning false leaves the
                // touch unconsumed, so the EditText still handles focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    trackElementClick("引导页A（添加车牌号）—填写车牌号");
                }
                return false;
            }
        });

        plateEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (!TextUtils.isEmpty(plateEdit.getText())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Every edit resets the text colour to text_primary, which undoes an earlier
                // setTextError.
                plateEdit.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            }
        });

    }

    public void clearPlate() {
        // Setting empty text fires the text watcher, which hides the clear button and resets the
        // text colour.
        plateEdit.setText("");
    }

    public LicenceInputHelper getPlateHelper(){
        return plateHelper;
    }

    /**
     * 车牌输入框取得焦点，由绑定的键盘弹出
     */
    public void showKeyboard(){
        plateEdit.requestFocus();
    }

    public void hideKeyboard(){
        // Nothing happens when the keyboard is not showing.
        if(keyboardHelper != null && keyboardHelper.isKeyboardShowing()) {
            keyboardHelper.hide();
        }
    }

    public void showVehicle(Vehicle vehicle){
        String name = VehicleUtils.getBrandAndTypeName(vehicle);
        // A null or empty brand and type name shows a placeholder hint, clears the text and hides
        // the type label.
        if(name == null || name.length() == 0){
            vehicleNameView.setHint("暂无我的车款");
            vehicleNameView.setText(null);
            vehicleTypeView.setVisibility(View.GONE);
        }else {
            vehicleNameView.setText(name);

            // If the vehicle has no sub type, the type is null, which hides the type label and
            // sets its text to null.
            String type = vehicle.getVehicle_sub_type() == null ? null :
                    vehicle.getVehicle_sub_type().getDetail_type();
            vehicleTypeView.setVisibility(StringUtils.isNotBlank(type) ? View.VISIBLE : View.GONE);
            vehicleTypeView.setText(type);
        }
    }

    public void updateLicenseType(){
        // Before inflation plateHelper is null, so the call does nothing.
        if(plateHelper == null) return;
        // The style defaults to small vehicle and switches to VEHICLE_TYPE_NEW_POWER only when the
        // full license passes isValidVehicleCode.
        VehicleUtils.VehicleLicenseType type = VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_SMALL;
        if(VehicleUtils.isValidVehicleCode(plateHelper.getFullLicense())) {
            type = VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_NEW_POWER;
        }
        plateHelper.updateStyleForType(type);
    }

    public void onPlateInput(String plate) {
        // The first character is taken as the province, so the plate must not be empty;
        // substring(0, 1) throws on an empty string.
        String province = plate.substring(0, 1);
        Object item = null;
        if(cityDialog != null) {
            item = cityDialog.findAlias(province);
        }
        // When no popup exists or the first character is not a known alias, the whole plate goes
        // into the number field as typed. Otherwise the field is cleared first and setLicense
        // receives the full plate, prefix included.
        if (item == null) {
            plateEdit.setText(plate);
        } else {
            plateEdit.setText("");
            plateHelper.setLicense(plate);
        }
    }

    public void setInputListener(LicenceInputHelper.LicenceListener listener){
        inputListener = listener;
    }

    public void setRecognitionHint(boolean success) {
        if (success) {
            // Only the hint text changes; any text already in the field stays.
            plateEdit.setHint("请输入车牌号码");
        } else {
            plateEdit.setHint("未能识别车牌号");
        }
    }

    public void showPhoto(File photo){
        // A null file leaves the placeholder and the previous photo as they were.
        if(photo == null) return;
        photoPlaceholder.setVisibility(View.GONE);
        photoLayout.setVisibility(View.VISIBLE);
        // A new time-based signature on each call, together with no disk cache, makes Glide decode
        // the file again even when the same path now holds a new photo.
        ImageLoader.loadFile(context, photo)
                .signature(new ObjectKey(System.currentTimeMillis()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCorners(ScreenUtils.dpToPx(context, 5)))
                .placeholder(R.drawable.event_picture_default_bg)
                .into(photoView);
    }
    public void setTextNormal(){
        // This colour lasts only until the next edit, when the text watcher switches it to
        // text_primary.
        plateEdit.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_normal));
    }

    public void  setTextError(){
        // Like setTextNormal, the error colour is replaced by text_primary on the next text
        // change.
        plateEdit.setTextColor(AppContext.getContext().getResources().getColor(R.color.errorRed));
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_input_plate;
    }
}
