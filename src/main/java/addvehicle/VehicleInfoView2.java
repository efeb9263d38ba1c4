/*
 * Drives the add/edit vehicle form: a plate split into a province label and a suffix input
 * (managed by LicenceInputHelper), engine and body number inputs, a small/large vehicle type, and
 * a photo of the vehicle licence. onViewInflated binds the widgets, attaches watchers and keyboard
 * listeners, copies the Vehicle into them through fillVehicleData, and then clears dataChanged so
 * that only later edits count. Camera OCR results come in through fillFromOcrResult, and
 * saveToVehicle writes the inputs back into the same Vehicle object. The newRecord flag switches
 * modes: when true the plate is read-only, the OCR mask is shown, and an OCR plate must equal the
 * existing one. The engineUnrecognized/bodyUnrecognized flags and licenseType/seriesType are
 * shared state that the hint and plate-style refreshes read.
 */
package addvehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.violation.ui.ProAliasAdapter;
import app.violation.ocr.CaptureFileUtils;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.location.city.model.City;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityDataManager;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.LicenceInputHelper;
import cn.briletia.martin.widget.keyboard.KeyboardHelper;
import cn.briletia.martin.widget.keyboard.SecureKeyboardBuilder;
import cn.briletia.martin.widget.keyboard.BaseKeyboard;
import cn.briletia.violation.model.beans.violation.vehicle.ProAlias;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleNum;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSeriesItem;
import cn.briletia.violation.mvp.dialog.AliasPopupWindow;
import cn.briletia.violation.mvp.dialog.HintDialog;
import cn.briletia.violation.mvp.dialog.SelectVehicleTypeDialog;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;
import cn.briletia.violation.ocr.camera.CameraActivity;
import cn.briletia.violation.ocr.camera.OcrResultModel;
import cn.briletia.violation.util.VehicleUtils;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.List;

import static cn.briletia.violation.util.VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_LARGE;
import static cn.briletia.violation.util.VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_NEW_POWER;
import static cn.briletia.violation.util.VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_SMALL;

/**
 * Implements the type-dialog callback so onSelected receives the user's choice. The Vehicle given
 * to the constructor is changed in place by setters here, so the caller sees every edit without a
 * copy.
 */
public class VehicleInfoView2 extends BaseView implements SelectVehicleTypeDialog.VehicleTypeListener<VehicleSeriesItem> {
    /**
     * Cast to AppCompatActivity when showing dialogs, so it must be one.
     */
    private Context context;
    private Vehicle vehicle;
    /**
     * 车牌工具类
     */
    private LicenceInputHelper plateHelper;
    /**
     * 对应界面切换全部使用这个tag标识
     */
    private boolean newRecord;
    /**
     * 是否刚刚改变过内容
     */
    private boolean dataChanged;

    private InputMethodManager inputMethodManager;
    /**
     * 自定义键盘辅助类
     */
    private KeyboardHelper keyboard;

    /**
     * 车型显示
     */
    private TextView vehicleTypeText;
    /**
     * 车牌省份切换
     */
    private TextView plateLabel;
    /**
     * 车牌号码输入框
     */
    private EditText plateNumberInput;
    /**
     * 车牌类型选择
     */
    private RadioGroup plateTypeGroup;
    /**
     * 拍照对应的蒙层
     */
    private View ocrMaskView;

    /**
     * 车型选择对话框
     */
    private SelectVehicleTypeDialog vehicleTypeDialog;
    /**
     * 车牌归属地选择对话框
     */
    private AliasPopupWindow aliasDialog;
    {
        //默认用小型车做展示
        licenseType = VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_SMALL;
        // Runs before the constructor body, and the fields at their declarations below have no
        // initializers, so these small-vehicle defaults hold until fillVehicleData reads the
        // vehicle's real type.
        seriesType = Vehicle.VehicleSeriesType.SMALL;
    }



    private LinearLayout licenseImageLayout;
    private LinearLayout photoLayout;
    private LinearLayout scanLayout;
    private RelativeLayout cameraLayout;
    private ImageView licenseImage;
    /**
     * 选择车型的外层容器--实际控件是vehicleTypeText
     */
    private LinearLayout vehicleTypeLayout;
    private Intent launchIntent;
    /**
     * Shows the validation messages from validateNumber and checkPlateNumber.
     */
    private DialogHelper toaster;
    private VehicleUtils.VehicleLicenseType licenseType;
    private Vehicle.VehicleSeriesType seriesType;

    /**
     * 车牌号码后缀输入框标签
     */
    private TextView plateNumberLabel;
    /**
     * 发动机号码标签
     */
    private TextView engineLabel;
    /**
     * 车体号码标签
     */
    private TextView bodyLabel;
    private LinearLayout engineLayout;
    private LinearLayout bodyLayout;
    /**
     * 车辆发动机号输入框
     */
    private EditText engineInput;
    /**
     * 车辆车架号
     */
    private EditText bodyInput;
    //车牌号码，清除按钮
    private ImageView plateClearIcon;
    //发动机号码，清除按钮
    private ImageView engineClearIcon;
    //车架号，清除按钮
    private ImageView bodyClearIcon;
    /**
     * 行驶证帮助图标
     */
    private ImageView helpIcon;
    /**
     * 行驶证扫码图标
     */
    private ImageView cameraIcon;

    /**
     * The next two strings replace the usual length hint when OCR could not read a number.
     */
    private String unrecognizedEngineHint = "未能识别发动机号";
    private String unrecognizedBodyHint = "未能识别车架号";
    /**
     * While true, refreshNumberHint keeps the "not recognized" hint instead of the length hint.
     * Only a later successful recognition clears it.
     */
    private boolean engineUnrecognized = false;
    private boolean bodyUnrecognized = false;

    /**
     * 显示车牌归属地选择
     */
    public void showAliasPicker() {
        showAliasDialog();
    }

    /**
     * A null alias is ignored. Otherwise only the province prefix on the helper changes, and the
     * form is marked as edited.
     */
    public void applyAlias(ProAlias alias) {
        if (alias != null) {
            plateHelper.setProvince(alias.getAlias());
            dataChanged = true;
        }
    }

    public void showVehicleTypeDialog() {
        // The dialog is created once and then reused. Registering this view as listener routes the
        // pick to onSelected.
        if (vehicleTypeDialog == null) {
            vehicleTypeDialog = SelectVehicleTypeDialog.newInstance();
            vehicleTypeDialog.setListener(this);
        }
        // The current seriesType is passed so the dialog opens on the type already in use.
        vehicleTypeDialog.showWithSeriesType(((AppCompatActivity)context).getSupportFragmentManager(),"selectVehicleDialog",seriesType);
    }

    /**
     * 确认输入的监听
     */
    private ConfirmListener confirmListener;

    /**
     * Fired when the custom keyboard's 确定 key is pressed (see onViewInflated).
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    public void setConfirmListener(VehicleInfoView2.ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    /**
     * Only stores its arguments. The widget fields stay null until onViewInflated, so UI methods
     * must not be called before then.
     */
    public VehicleInfoView2(Context context, Intent intent, DialogHelper toaster, Vehicle vehicle, LicenceInputHelper plateHelper, boolean newRecord, InputMethodManager inputMethodManager,KeyboardHelper keyboard) {
        this.context = context;
        this.launchIntent = intent;
        this.toaster = toaster;
        this.vehicle = vehicle;
        this.plateHelper = plateHelper;
        this.newRecord = newRecord;
        this.inputMethodManager = inputMethodManager;
        this.keyboard = keyboard;
    }

    /**
     * 车辆车架号的识别状态改变
     */
    public void onBodyRecognitionChanged(boolean engineValid) {
        // The parameter governs the body field despite its name. With true the flag clears and the
        // normal length hint is recomputed; with false the "not recognized" hint is set and kept
        // by later refreshes.
        if (engineValid) {
            bodyUnrecognized = false;
            refreshNumberHint(bodyLayout, bodyInput, VehicleNum.BODY);
        } else {
            bodyUnrecognized = true;
            bodyInput.setHint(unrecognizedBodyHint);
        }
    }

    /**
     * Same flow as the body version, for the engine field.
     */
    public void onEngineRecognitionChanged(boolean engineValid) {
        if (engineValid) {
            engineUnrecognized = false;
            refreshNumberHint(engineLayout, engineInput, VehicleNum.ENGINE);
        } else {
            engineUnrecognized = true;
            engineInput.setHint(unrecognizedEngineHint);
        }
    }

    /**
     * 用OCR识别结果填充车辆信息
     * @return 车牌与车辆不符时返回false
     */
    public boolean fillFromOcrResult(OcrResultModel.WordsResult element) {
        // A true result means the OCR plate did not match the existing vehicle and a dialog is
        // already showing, so no other field is touched and the method reports false.
        if (applyPlateWords(element.getLicensePlateNumber())) {
            return false;
        }
        // The type text is only examined when OCR returned a non-empty value. Otherwise the
        // current type is left alone.
        if (element.getVehicleType() != null && !TextUtils.isEmpty(element.getVehicleType().getWords())) {
            String result = element.getVehicleType().getWords();

            // Keyword order decides the result. Any text containing 微 or 小 becomes small even if
            // it also has 大, for example 小型轿车 → small. Text with 中, 大 or 重, such as 重型半挂牵引车,
            // becomes large. Anything else falls back to small.
            if (result.contains("微") || result.contains("小")) {
                vehicleTypeText.setText("小型车辆");
                licenseType = VEHICLE_TYPE_SMALL;
                vehicle.setVehicle_series_type(Vehicle.VehicleSeriesType.SMALL);
            } else if (result.contains("中") || result.contains("大") || result.contains("重")) {
                vehicleTypeText.setText("大型车辆");
                licenseType = VEHICLE_TYPE_LARGE;
                vehicle.setVehicle_series_type(Vehicle.VehicleSeriesType.LARGE);
            } else {
                vehicleTypeText.setText("小型车辆");
                licenseType = VEHICLE_TYPE_SMALL;
                vehicle.setVehicle_series_type(Vehicle.VehicleSeriesType.SMALL);
            }
        }
        // The engine text is only filled, upper-cased, when OCR read something. The recognition
        // flag and hint are updated either way, so an empty read leaves the old text under a "not
        // recognized" hint.
        boolean engineValide = false;
        OcrResultModel.WordsResult.WordsBean engineInfo = element.getEngineNumber();
        if (engineInfo != null && !TextUtils.isEmpty(engineInfo.getWords())) {
            engineValide = true;
        }
        if (engineValide) {
            engineInput.setText(engineInfo.getWords().toUpperCase());
        }
        onEngineRecognitionChanged(engineValide);

        // Same handling as the engine number, for the vehicle identification code that goes into
        // the body input.
        boolean bodyValide = false;
        OcrResultModel.WordsResult.WordsBean codeInfo = element.getVehicleIdentificationCode();
        if (codeInfo != null && !TextUtils.isEmpty(codeInfo.getWords())) {
            bodyValide = true;
        }
        if (bodyValide) {
            bodyInput.setText(codeInfo.getWords().toUpperCase());
        }
        onBodyRecognitionChanged(bodyValide);

        // The setText calls above fire the watchers, which show clear icons. This hides them again
        // on every input that does not have focus.
        hideClearIcons();
        dataChanged = true;
        return true;
    }

    /**
     * 根据车牌识别结果设置车牌输入框的提示
     * @param recognized 是否识别成功
     */
    public void setPlateHint(boolean recognized) {
        // Only the hint changes; the plate text itself is never touched here.
        if (recognized) {
            plateNumberInput.setHint("请输入车牌号码");
        } else {
            plateNumberInput.setHint("未能识别车牌号");
        }
    }

    /**
     * 加载行驶证图片，优先使用图片URL，其次本地文件
     */
    public void loadVehicleLicenseImage(String imageUrl, File file) {
        // Returns without changing any view when neither source is given. When both are given, the
        // URL wins.
        if (TextUtils.isEmpty(imageUrl) && file == null) {
            return;
        }
        //隐藏添加证照的图标
        licenseImageLayout.setVisibility(View.GONE);
        //隐藏拍照布局
        photoLayout.setVisibility(View.GONE);

        // 5 dp is converted to pixels for the rounded-corner transform, so the corners match
        // across screen densities.
        int round = ScreenUtils.dpToPx(context, 5);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadUrl(context, imageUrl).transform(new RoundedCorners(round)).placeholder(R.drawable.ic_ocr_error).into(licenseImage);
        } else if (file != null) {
            // The camera always writes to the same file path, so a time-based signature and no
            // disk cache make Glide decode the new capture instead of a cached image of the old
            // one.
            ImageLoader.loadFile(context, file).signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new RoundedCorners(round)).placeholder(R.drawable.ic_ocr_error).into(licenseImage);
        }
    }

    /**
     * Copies the Vehicle into the widgets. It must run after the widgets and aliasDialog are bound
     * in onViewInflated, because it dereferences both.
     */
    private void fillVehicleData() {
        //初始化车辆的类型
        seriesType = vehicle.getVehicle_series_type();

        // Only LARGE selects large; any other value, including null, shows small.
        if (seriesType == Vehicle.VehicleSeriesType.LARGE) {
            vehicleTypeText.setText("大型车辆");
            licenseType = VEHICLE_TYPE_LARGE;
        } else {
            vehicleTypeText.setText("小型车辆");
            licenseType = VEHICLE_TYPE_SMALL;
        }

        //对于车牌信息，需要提前特殊处理，规格化处理
        plateHelper.setReadOnly(newRecord);
        plateHelper.init(plateLabel, plateNumberInput, plateTypeGroup, null);
        String licensePlateNumber = vehicle.getLicense_plate_num();
        if (!TextUtils.isEmpty(licensePlateNumber)) {
            // The stored plate is applied only when its first character is a province known to the
            // alias popup. Otherwise the plate inputs stay empty. An empty or null plate skips
            // this step.
            if (aliasDialog != null && aliasDialog.findAlias(licensePlateNumber.substring(0, 1)) != null) {
                //只有在归属地中存在的情况,才填入
                plateHelper.setLicense(vehicle.getLicense_plate_num());
            }
        }
        // These setText calls trip the watchers and set dataChanged. onViewInflated resets the
        // flag after this method returns.
        bodyInput.setText(vehicle.getBody_num());
        engineInput.setText(vehicle.getEngine_num());

        //使用电子数据（图片URL|本地文件）
        loadVehicleLicenseImage(vehicle.getVehicle_license_image(), null);

        //确保省份设置完成后，在单独调整对应的内容
        plateHelper.setChangeListener(new LicenceInputHelper.LicenceListener() {
            @Override
            public void afterLicenseChanged(Editable question) {
                updateLicenseType();
            }

            @Override
            public void onLicenseCityChanged(City city) {
                // On a province/city change, the vehicle's driving cities become that single city.
                // Hints are then recomputed from the updated vehicle, and any error colour on the
                // plate is cleared.
                dataChanged = true;

                updateDrivingCity(city);

                refreshNumberHints();

                plateNumberInput.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color_primary));
                plateNumberLabel.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color_primary));
            }
        });

        //恢复由于引擎或者车架号失败高亮显示的那个
        if (newRecord && vehicle.getVehicle_info_ok() != 0){
            setTextColors(ContextCompat.getColor(context, R.color.text_error_color_light), bodyInput, engineInput, bodyLabel, engineLabel);
        }
        // Hints and the plate style are refreshed last, after the plate and numbers are in place,
        // because both read the current vehicle and plate.
        refreshNumberHints();

        updateLicenseType();
    }

    /**
     * The sign of getNumLength picks the layout. 0 asks for the full number; a positive n asks for
     * the last n characters, for example 6 gives 请输入 + name + 后6位; a negative value hides the row
     * and its input. When hidden, hint stays null, so the input's previous hint is kept.
     */
    private void refreshNumberHint(LinearLayout layout, TextView inputHint, VehicleNum numType) {
        if (layout == null || inputHint == null) {
            return;
        }
        int len = VehicleUtils.getNumLength(vehicle, numType);
        String hint = null;
        if (len == 0) {
            layout.setVisibility(View.VISIBLE);
            inputHint.setVisibility(View.VISIBLE);
            hint = "请输入完整" + numType.getName();
        } else if (len > 0) {
            layout.setVisibility(View.VISIBLE);
            inputHint.setVisibility(View.VISIBLE);
            hint = "请输入" + numType.getName() + "后" + len + "位";
        } else {
            layout.setVisibility(View.GONE);
            inputHint.setVisibility(View.GONE);
        }

        // A pending "not recognized" state wins over the computed hint, so a refresh does not hide
        // an OCR failure.
        if (VehicleNum.ENGINE == numType) {
            if (engineUnrecognized) {
                engineInput.setHint(unrecognizedEngineHint);
            } else if (!TextUtils.isEmpty(hint)) {
                engineInput.setHint(hint);
            }
        } else if (VehicleNum.BODY == numType) {
            if (bodyUnrecognized) {
                bodyInput.setHint(unrecognizedBodyHint);
            } else if (!TextUtils.isEmpty(hint)) {
                bodyInput.setHint(hint);
            }
        }

        // Row visibility may have just changed, so the keyboard action chain is rebuilt.
        bindImeActions();
    }

    /**
     * Assumes getDriving_cities() returns a non-null, mutable list. The list is emptied in place,
     * so a null city leaves the vehicle with no driving city at all.
     */
    private void updateDrivingCity(City city) {
        List<Integer> drivingCities = vehicle.getDriving_cities();
        drivingCities.clear();

        if (city == null) {
            return;
        }
        drivingCities.add(city.getCity_id());
    }

    /**
     * Rebuilt lazily because onDestroyView drops the popup. It opens anchored to rootView with the
     * current province highlighted.
     */
    private void showAliasDialog() {
        if (aliasDialog == null) {
            aliasDialog = new AliasPopupWindow(context, new ProAliasAdapter.OnAliasClickListener() {
                @Override
                public void onAliasClick(int position, ProAlias alias) {
                    applyAlias(alias);
                    aliasDialog.dismiss();
                }
            });
        }

        aliasDialog.show(rootView, plateHelper.getProvince());
    }

    private void refreshNumberHints() {
        refreshNumberHint(engineLayout, engineInput, VehicleNum.ENGINE);
        refreshNumberHint(bodyLayout, bodyInput, VehicleNum.BODY);
    }

    /**
     * 隐藏没有焦点的输入框的清除按钮
     */
    private void hideClearIcons() {
        if (!plateNumberInput.isFocused()) {
            plateClearIcon.setVisibility(View.GONE);
        }
        if (!engineInput.isFocused()) {
            engineClearIcon.setVisibility(View.GONE);
        }
        if (!bodyInput.isFocused()) {
            bodyClearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 设置键盘的切换方式
     */
    private void bindImeActions() {
        //两个都增加下一步绑定
        if (engineLayout.getVisibility() == View.VISIBLE) {
            plateNumberInput.setTag(R.id.tag_ime_action_id, context.getResources().getInteger(R.integer.tag_ime__action_next_int));
            plateNumberInput.setTag(R.id.tag_ime_action_text, "下一项");
            showKeyboardFor(plateNumberInput);
            if (bodyLayout.getVisibility() == View.VISIBLE) {
                engineInput.setTag(R.id.tag_ime_action_id, context.getResources().getInteger(R.integer.tag_ime__action_next_int));
                engineInput.setTag(R.id.tag_ime_action_text, "下一项");
                showKeyboardFor(engineInput);
                bodyInput.setTag(R.id.tag_ime_action_id, context.getResources().getInteger(R.integer.tag_ime__action_next_int));
                bodyInput.setTag(R.id.tag_ime_action_text, "确定");
                showKeyboardFor(bodyInput);
            } else {
                engineInput.setTag(R.id.tag_ime_action_id, context.getResources().getInteger(R.integer.tag_ime__action_next_int));
                engineInput.setTag(R.id.tag_ime_action_text, "确定");
                showKeyboardFor(engineInput);
            }
        } else if (bodyLayout.getVisibility() == View.VISIBLE) {
            plateNumberInput.setTag(R.id.tag_ime_action_id,context.getResources().getInteger(R.integer.tag_ime__action_next_int));
            plateNumberInput.setTag(R.id.tag_ime_action_text, "下一项");
            showKeyboardFor(plateNumberInput);
            //初始化那第二个（结束）
            bodyInput.setTag(R.id.tag_ime_action_id,context.getResources().getInteger(R.integer.tag_ime__action_next_int));
            bodyInput.setTag(R.id.tag_ime_action_text, "确定");
            showKeyboardFor(bodyInput);
        } else {
            plateNumberInput.setTag(R.id.tag_ime_action_id,context.getResources().getInteger(R.integer.tag_ime__action_next_int));
            plateNumberInput.setTag(R.id.tag_ime_action_text, "确定");
            showKeyboardFor(plateNumberInput);
        }
    }

    /**
     * 使用OCR识别的车牌号填入车牌
     * @param word  车牌内容的组合
     * @return 车牌与已有车辆不符并弹出提示时返回true
     */
    private boolean applyPlateWords(OcrResultModel.WordsResult.WordsBean word) {
        // A null or empty OCR plate changes nothing and does not block the rest of the fill.
        if (word == null || TextUtils.isEmpty(word.getWords())) {
            return false;
        }

        String result = word.getWords();
        if (TextUtils.isEmpty(result)){
            setPlateHint(false);
        } else {
            setPlateHint(true);
            // For an existing record the plate is read-only. An identical OCR plate is accepted
            // silently, while any difference shows the mismatch dialog and returns true, so
            // fillFromOcrResult stops.
            if (newRecord) {
                if (result.equals(plateHelper.getFullLicense())) {
                    //车牌号相同，则可以正常识别
                } else {
                    HintDialog hintDialog = HintDialog.newInstance();
                    hintDialog.setImage(true, -1).setMessage("行驶证与车辆不符，请删除车辆后重新添加")
                            .setCancelButton(false, "", null)
                            .setConfirmButton(true, "关闭", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hintDialog.dismiss();
                                }
                            });
                    hintDialog.show(((AppCompatActivity)context).getSupportFragmentManager(),"hintDialog");
                    return true;
                }
            } else {
                //检测归属地是否在可用的归属地中
                String key = result.substring(0, 1);
                if (aliasDialog.findAlias(key) == null) {
                    addCurrentCity();
                    restoreDrivingCity();
                    //不在归属地范围内，直接填入输入框
                    plateNumberInput.setText(result);
                } else {
                    plateNumberInput.setText("");
                    //直接使用组合内容，将自动填入补全的归属地
                    plateHelper.setLicense(result);
                }
                dataChanged = true;
            }
        }
        return false;
    }


    /**
     * Only the focused input gets the keyboard, so rebinding tags never moves focus.
     */
    private void showKeyboardFor(EditText targetInput) {
        if (targetInput.hasFocus()) {
            keyboard.showKeyboard(targetInput);
        }
    }

    /**
     * 批量设置文字颜色
     */
    private void setTextColors(int errorColor, TextView... inputs) {
        for (TextView input : inputs) {
            input.setTextColor(errorColor);
        }
    }

    /**
     * 校验单个号码输入框，可选弹出错误提示
     */
    private boolean validateNumber(EditText inputText, VehicleNum numType, boolean showToast) {
        String errorText = VehicleUtils.getInputErrorHint(context, inputText, vehicle, numType);
        if (showToast && errorText != null) {
            toaster.showMessage(errorText, true);
        }
        return errorText == null;
    }

    /**
     * Only the first stored city is used to set the plate province, and the plate style is
     * refreshed after. A null or empty list changes nothing.
     */
    public void restoreDrivingCity() {
        List<Integer> cities = vehicle.getDriving_cities();
        if (cities == null || cities.size() == 0) {
            return;
        }

        //从行驶城市中抽取车牌归属地
        City city = CityDataManager.getInstance().getCityById(cities.get(0));
        plateHelper.setProvinceFromCity(city);
        updateLicenseType();
    }

    /**
     * 加入车辆所在的城市
     */
    public void addCurrentCity() {
        ICity currentCity = LocationManager2.getInstance().getCurrentCity();
        if (currentCity != null) {
            vehicle.addToDriving_cities(currentCity.getId());
            refreshNumberHints();
        }
    }

    /**
     * Copies raw input text with no trimming or validation. validateNumberField and
     * checkPlateNumber are separate calls.
     */
    public void saveToVehicle() {
        //保存车架号，发动机号，车牌号
        vehicle.setBody_num(bodyInput.getText().toString());
        vehicle.setEngine_num(engineInput.getText().toString());
        vehicle.setLicense_plate_num(plateHelper.getFullLicense());
    }

    /**
     * True after any user or OCR change since onViewInflated finished.
     */
    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * 车型选择回调（LARGE/SMALL）
     */
    @Override
    public void onSelected(VehicleSeriesItem data) {
        if (data != null) {
            dataChanged = true;
            vehicleTypeText.setText(data.getName());
            seriesType = data.getSeriesType();
            if (data.getSeriesType() == Vehicle.VehicleSeriesType.SMALL) {
                vehicle.setVehicle_series_type(Vehicle.VehicleSeriesType.SMALL);
                licenseType = VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_SMALL;
            } else if (data.getSeriesType() == Vehicle.VehicleSeriesType.LARGE) {
                vehicle.setVehicle_series_type(Vehicle.VehicleSeriesType.LARGE);
                licenseType = VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_LARGE;
            }
            //由于更新了对应的数据，所以直接刷新一次界面
            updateLicenseType();
        }
    }

    /**
     * 刷新车牌背景色
     */
    public void updateLicenseType() {
        if (plateHelper == null) {
            return;
        }

        //通过刷新终版车牌，确定车牌背景
        VehicleUtils.VehicleLicenseType realLicenseType = VehicleUtils.isValidVehicleCode(plateHelper.getFullLicense()) ? VEHICLE_TYPE_NEW_POWER : licenseType;
        //通过车牌号和车辆类型，定背景色
        plateHelper.updateStyleForType(realLicenseType);
    }

    /**
     * Switching to true locks the plate and hides its clear icon. Switching to false only updates
     * the flag; the plate stays as configured and the plate watcher from onViewInflated is not
     * added.
     */
    public void setNewRecord(boolean newRecord) {
        this.newRecord = newRecord;
        if (newRecord) {
            plateHelper.setReadOnly(true);
            plateClearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 启动相机进行行驶证的拍摄
     */
    public void openCamera(Activity activity) {
        // The capture is written to the path from CaptureFileUtils. The result comes back to the
        // calling activity's onActivityResult under REQUEST_CODE_VEHICLE_LICENSE, and that
        // activity must pass it on, for example to loadVehicleLicenseImage and fillFromOcrResult.
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("outputFilePath", CaptureFileUtils.getSaveFile(AppContext.getContext()).getAbsolutePath());
        intent.putExtra("contentType", "general");
        intent.putExtra("fromCode", 202);
        //activity回调触发指定事件回调
        activity.startActivityForResult(intent, AddVehicleActivityNew.REQUEST_CODE_VEHICLE_LICENSE);
    }

    /**
     * Order matters here. Widgets are bound first, then the alias popup that fillVehicleData and
     * applyPlateWords query, then the listeners, then the data fill. dataChanged is reset only at
     * the very end, so programmatic fills do not count as edits.
     */
    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        licenseImageLayout = findViewById2(R.id.vehicle_license_add_layout);
        photoLayout = findViewById2(R.id.vehicle_photo_layout);
        scanLayout = findViewById2(R.id.vehicle_scan_layout);
        cameraLayout = findViewById2(R.id.vehicle_camera_layout);
        licenseImage = findViewById2(R.id.vehicle_license_image);
        vehicleTypeLayout = findViewById2(R.id.layout_vehicle_type);
        vehicleTypeText = findViewById2(R.id.vehicle_type_text);
        plateNumberLabel = findViewById2(R.id.txt_license_plate_num_label);
        engineLabel = findViewById2(R.id.txt_engine_num_label);
        bodyLabel = findViewById2(R.id.txt_body_num_label);

        plateLabel = findViewById2(R.id.txt_license_label);
        plateNumberInput = findViewById2(R.id.edit_license_num);
        ocrMaskView = findViewById2(R.id.vehicle_ocr_mask);
        engineLayout = findViewById2(R.id.layout_engine_input);
        bodyLayout = findViewById2(R.id.layout_body_input);

        engineInput = findViewById2(R.id.edit_engine_num);
        bodyInput = findViewById2(R.id.edit_body_num);
        //不同车牌输入框，有不同的清除按钮
        plateClearIcon = findViewById2(R.id.btn_clear_license_input);
        engineClearIcon = findViewById2(R.id.btn_clear_engine_input);
        bodyClearIcon = findViewById2(R.id.btn_clear_body_input);
        helpIcon = findViewById2(R.id.img_vehicle_help);
        cameraIcon = findViewById2(R.id.img_camera);

        plateTypeGroup = findViewById2(R.id.rg_plate_type);

        //初始化默认的车牌归属地弹窗
        aliasDialog = new AliasPopupWindow(context, new ProAliasAdapter.OnAliasClickListener() {
            @Override
            public void onAliasClick(int position, ProAlias alias) {
                applyAlias(alias);
                aliasDialog.dismiss();
            }
        });

        // For a new record the OCR mask covers the scan header, and plate edits get no watcher, so they
        // neither mark changes nor toggle the clear button.
        if (newRecord) {
            ocrMaskView.setVisibility(View.VISIBLE);
        } else {
            ocrMaskView.setVisibility(View.GONE);
            plateNumberInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);
                    dataChanged = true;
                    if (!TextUtils.isEmpty(plateNumberInput.getText())) {
                        plateClearIcon.setVisibility(View.VISIBLE);
                    } else {
                        plateClearIcon.setVisibility(View.GONE);
                    }

                    plateNumberInput.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color_primary));
                    plateNumberLabel.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color_primary));
                }
            });
        }
        // Any engine edit toggles its clear icon by emptiness, drops the error colour set by
        // validation, and marks the form changed. The body watcher below does the same for the
        // body field.
        engineInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (!TextUtils.isEmpty(engineInput.getText())) {
                    engineClearIcon.setVisibility(View.VISIBLE);
                } else {
                    engineClearIcon.setVisibility(View.GONE);
                }

                engineLabel.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color_primary));
                engineInput.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color_primary));

                dataChanged = true;
            }
        });

        bodyInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                LogUtils.d(bodyInput.getText());
                if (!TextUtils.isEmpty(bodyInput.getText())) {
                    bodyClearIcon.setVisibility(View.VISIBLE);
                } else {
                    bodyClearIcon.setVisibility(View.GONE);
                }
                bodyLabel.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color_primary));
                bodyInput.setTextColor(ContextCompat.getColor(context, R.color.text_normal_color_primary));

                dataChanged = true;
            }
        });

        // Only a key labelled 确定 is handled, and only while a confirmListener is set. The keyboard
        // is hidden before onConfirm runs.
        new SecureKeyboardBuilder(context, R.xml.vehicle_num_keyboard)
                .setKeyListener(new BaseKeyboard.KeyboardKeyListener() {//根据按键的label处理确定键
                    @Override
                    public void onKeyPressed(int primaryCode, Keyboard.Key key) {
                        if (key != null && !TextUtils.isEmpty(key.label) && "确定".equals(key.label)) {
                            if (confirmListener != null) {
                                keyboard.hide();
                                confirmListener.onConfirm();
                            }
                        }
                    }
                });
        //键盘显示及输入框焦点变化的监听
        if (keyboard != null) {
            keyboard.setFocusListener(new KeyboardHelper.KeyboardFocusListener() {
                @Override
                public void onKeyboardStateChanged(boolean show) {
                    if (show) {
                        //键盘显示时，关闭车牌归属地窗口
                        if (aliasDialog != null) {
                            aliasDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onEditFocusChanged(EditText editText, boolean hasFocus) {
                    // A clear icon is visible only when its own input is the one gaining focus and
                    // holds text. The others are hidden on every focus change.
                    if (editText != null) {
                        //车牌后面的输入部分，有焦点，清除按钮
                        if (editText.getId() == R.id.edit_license_num && hasFocus && !StringUtils.isEmpty(plateNumberInput.getText().toString())) {
                            plateClearIcon.setVisibility(View.VISIBLE);
                        } else {
                            plateClearIcon.setVisibility(View.GONE);
                        }

                        if (editText.getId() == R.id.edit_engine_num && hasFocus && !StringUtils.isEmpty(engineInput.getText().toString())) {
                            engineClearIcon.setVisibility(View.VISIBLE);
                        } else {
                            engineClearIcon.setVisibility(View.GONE);
                        }
                        if (editText.getId() == R.id.edit_body_num && hasFocus && !StringUtils.isEmpty(bodyInput.getText().toString())) {
                            bodyClearIcon.setVisibility(View.VISIBLE);
                        } else {
                            bodyClearIcon.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }


        //设置键盘动作键的tag
        plateNumberInput.setTag(R.id.tag_ime_action_id,context.getResources().getInteger(R.integer.tag_ime__action_next_int));
        plateNumberInput.setTag(R.id.tag_ime_action_text, "下一项");

        engineInput.setTag(R.id.tag_ime_action_id,context.getResources().getInteger(R.integer.tag_ime__action_next_int));
        engineInput.setTag(R.id.tag_ime_action_text, "下一项");
        //初始化那第二个（结束）
        bodyInput.setTag(R.id.tag_ime_action_id,context.getResources().getInteger(R.integer.tag_ime__action_next_int));
        bodyInput.setTag(R.id.tag_ime_action_text, "确定");


        //刷入车辆内容到控件上
        fillVehicleData();
        // Only editable records restore the province from stored cities and add the current city.
        if (!newRecord) {
            //恢复车牌归属地
            restoreDrivingCity();
            //添加当前城市为车辆城市
            addCurrentCity();
        }

        //隐藏图标
        hideClearIcons();
        // Must stay last, so the watcher-triggered changes from the fills above are discarded.
        dataChanged = false;
    }

    /**
     * ENGINE and BODY map to their inputs; any other type passes a null input to VehicleUtils. On
     * failure, the message is shown and the row turns the error colour until the next edit.
     * Returns true when valid.
     */
    public boolean validateNumberField(VehicleNum numType) {
        EditText inputText;
        if (numType == VehicleNum.ENGINE) {
            inputText = engineInput;
        } else if (numType == VehicleNum.BODY) {
            inputText = bodyInput;
        } else {
            inputText = null;
        }
        boolean success = validateNumber(inputText, numType, true);
        if (!success) {
            if (numType == VehicleNum.ENGINE) {
                engineLabel.setTextColor(ContextCompat.getColor(context, R.color.text_error_color_light));
                engineInput.setTextColor(ContextCompat.getColor(context, R.color.text_error_color_light));
            } else if (numType == VehicleNum.BODY) {
                bodyLabel.setTextColor(ContextCompat.getColor(context, R.color.text_error_color_light));
                bodyInput.setTextColor(ContextCompat.getColor(context, R.color.text_error_color_light));
            }
        }
        return success;
    }

    /**
     * Besides the given ids, a fixed set of views shares one listener, so the listener must tell
     * them apart by view id. Call this only after onViewInflated.
     */
    @Override
    public void setClickListeners(View.OnClickListener listener, int... ids) {
        super.setClickListeners(listener, ids);

        vehicleTypeLayout.setOnClickListener(listener);
        plateLabel.setOnClickListener(listener);

        bodyClearIcon.setOnClickListener(listener);
        engineClearIcon.setOnClickListener(listener);

        licenseImageLayout.setOnClickListener(listener);
        scanLayout.setOnClickListener(listener);

        cameraLayout.setOnClickListener(listener);
        helpIcon.setOnClickListener(listener);
        cameraIcon.setOnClickListener(listener);

        plateClearIcon.setOnClickListener(listener);
        ocrMaskView.setOnClickListener(listener);
    }

    /**
     * Drops both dialogs. showVehicleTypeDialog and showAliasDialog rebuild them on next use.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        vehicleTypeDialog = null;
        aliasDialog = null;
    }

    /**
     * Incomplete plates turn the plate row red and show a toast. Colours reset on the next plate
     * edit or city change.
     */
    public boolean checkPlateNumber() {
        if (!plateHelper.isLicenseComplete()) {
            plateNumberInput.setTextColor(ContextCompat.getColor(context, R.color.text_error_color_light));
            plateNumberLabel.setTextColor(ContextCompat.getColor(context, R.color.text_error_color_light));
            toaster.showMessage("请输入完整的车牌号码", true);
            return false;
        }
        return true;
    }

    /**
     * Clearing fires the plate watcher, which hides the clear icon and marks a change, but that
     * watcher exists only for editable records.
     */
    public void clearPlateNumber() {
        plateNumberInput.setText("");
    }

    /**
     * Clearing fires the body watcher, so the clear icon hides and dataChanged becomes true.
     */
    public void clearBodyNumber() {
        bodyInput.setText("");
    }

    /**
     * Same as the body clear: the engine watcher hides the icon and marks the form changed.
     */
    public void clearEngineNumber() {
        engineInput.setText("");
    }
}
