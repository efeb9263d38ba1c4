/*
 * Collects a vehicle's VIN and engine number and its small or large class for a guide page, with a
 * custom on-screen keyboard. The constructor makes the keyboard helper, and onViewInflated then
 * finds the views, installs input filters, text and touch watchers, the radio listener and the
 * keyboard. showRequiredFields must come after that, because it shows only the input groups the
 * given vehicle needs and binds the keyboard to them. fillFromOcr fills the fields and class from
 * a recognition result. highlightVin and highlightEngine turn a field red until its next edit, and
 * the getters read the entered values back.
 */
package app.violation.plateinput;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.keyboard.KeyboardHelper;
import cn.briletia.martin.widget.keyboard.SecureKeyboardBuilder;
import cn.briletia.martin.widget.keyboard.BaseKeyboard;
import cn.briletia.violation.activity.vehicle.GuideDialog;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleNum;
import cn.briletia.violation.ocr.camera.OcrResultModel;
import cn.briletia.violation.util.VehicleUtils;

public class VehicleNumberInputView extends BaseView {
    private KeyboardHelper keyboardHelper;
    private ViewGroup engineGroup, bodyGroup;
    private View bodyView, engineView;
    private EditText engineInput, vinInput;
    private ImageView engineClearButton, vinClearButton;
    private RadioGroup vehicleTypeGroup;
    private RadioButton smallRadio, largeRadio;
    private SecureKeyboardBuilder keyboard;

    private Context context;

    /**
     * True from highlightVin until the next VIN edit that happens while a listener is set, so
     * onInputChanged fires once per highlight.
     */
    private boolean vinHighlighted = false;
    private boolean engineHighlighted = false;

    /**
     * Hints shown when recognition fails, used by setEngineHint(false) and setVinHint(false).
     */
    private String engineRecognizeFailHint = "未能识别发动机号";
    private String vinRecognizeFailHint = "未能识别车架号";

    /**
     * Starts as SMALL and is changed by the radio group and by fillFromOcr.
     */
    private Vehicle.VehicleSeriesType seriesType = Vehicle.VehicleSeriesType.SMALL;

    public interface InputChangeListener{
        void onInputChanged();
    }
    private InputChangeListener listener;

    public VehicleNumberInputView(Context context){
        this.context = context;
        this.keyboardHelper = new KeyboardHelper(context);
    }

    /**
     * Sends an appElementClick event with a fixed page name and the given element name.
     */
    private void trackElementClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "引导页B（添加车架号）")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }
    /**
     * true shows the normal prompt and false shows the recognition-failed hint. The view must
     * already be inflated.
     */
    public void setVinHint(boolean state){
        if(state) vinInput.setHint("输入完整车架号");
        else vinInput.setHint(vinRecognizeFailHint);
    }

    public void setEngineHint(boolean state)
    {
        if(state) engineInput.setHint("输入完整发动机号");
        else engineInput.setHint(engineRecognizeFailHint);
    }


    /**
     * Vehicle class comes from characters in the recognised type text. For example, text
     * containing 小 or 微 gives SMALL, text containing 重 but neither of those gives LARGE, and any
     * other non-empty text gives SMALL. Because the SMALL test runs first, text holding both 小 and
     * 大 is SMALL. A null or empty type leaves the class and radios as they were.
     */
    public void fillFromOcr(OcrResultModel.WordsResult result){

        if(result.getVehicleType() != null && !TextUtils.isEmpty(result.getVehicleType().getWords())){
            String vehicleType = result.getVehicleType().getWords();

            if(vehicleType.contains("微") || vehicleType.contains("小")){
                seriesType = Vehicle.VehicleSeriesType.SMALL;
                smallRadio.setChecked(true);
            } else if(vehicleType.contains("中") || vehicleType.contains("大") || vehicleType.contains("重")){
                seriesType = Vehicle.VehicleSeriesType.LARGE;
                largeRadio.setChecked(true);
            }else{
                seriesType = Vehicle.VehicleSeriesType.SMALL;
                smallRadio.setChecked(true);
            }
        }

        // Hints are reset to the normal prompt on each call, so a failed hint from earlier is
        // replaced. Each setText below also fires the text watchers, which reset the colour and
        // clear-button state.
        setEngineHint(true);
        OcrResultModel.WordsResult.WordsBean engineNumberBean = result.getEngineNumber();
        if(engineNumberBean != null && !TextUtils.isEmpty(engineNumberBean.getWords())){
            // Recognised text is uppercased here as well as by the AllCaps filter. A missing or
            // empty result clears the field.
            String engineNumberString = engineNumberBean.getWords().toUpperCase();
            engineInput.setText(engineNumberString);
        } else {
            engineInput.setText("");
        }

        setVinHint(true);

        OcrResultModel.WordsResult.WordsBean vinBean = result.getVehicleIdentificationCode();
        if(vinBean != null && !TextUtils.isEmpty(vinBean.getWords())){
            String vinString = vinBean.getWords().toUpperCase();
            vinInput.setText(vinString);
        } else {
            vinInput.setText("");
        }
    }

    /**
     * Red marks the VIN as needing attention. The text watcher restores the default colour on the
     * next change.
     */
    public void highlightVin(){
        vinHighlighted = true;
        vinInput.setTextColor(AppContext.getInstance().getResources().getColor(R.color.highlight_red));
    }

    public void highlightEngine(){
        engineHighlighted = true;
        engineInput.setTextColor(AppContext.getInstance().getResources().getColor(R.color.highlight_red));
    }

    /**
     * Groups are only ever made visible here, never hidden, so a group shown by one call stays
     * visible after later calls.
     */
    public void showRequiredFields(Vehicle vehicle){
        // 显示该车需要填写的车架号/发动机号输入项，并为可见的输入框绑定键盘
        for(VehicleNum num : VehicleUtils.getAvailableNumTypes(vehicle)){
            View keyView = null;
            ViewGroup input = null;
            switch (num){
                case BODY:
                    input = bodyGroup;
                    keyView = bodyView;
                    break;
                case ENGINE:
                    input = engineGroup;
                    keyView = engineView;
                    break;
                default:
                    break;
            }
            if(input != null) input.setVisibility(View.VISIBLE);
            if(keyView != null) keyView.setVisibility(View.VISIBLE);
        }

        // 标记键盘动作键的类型与文字
        if(bodyGroup.getVisibility() == View.VISIBLE){
            if(engineGroup.getVisibility() == View.VISIBLE){
                vinInput.setTag(R.integer.tag_key_action_code, context.getResources().getInteger(R.integer.keyboard_next_code));
                vinInput.setTag(R.integer.tag_key_action_label, "下一项");

                engineInput.setTag(R.integer.tag_key_action_code, context.getResources().getInteger(R.integer.keyboard_next_code));
                engineInput.setTag(R.integer.tag_key_action_label, "确定");

                keyboardHelper.bindKeyboard(vinInput, keyboard);
                keyboardHelper.bindKeyboard(engineInput, keyboard);
            } else {
                vinInput.setTag(R.integer.tag_key_action_code, context.getResources().getInteger(R.integer.keyboard_next_code));
                vinInput.setTag(R.integer.tag_key_action_label, "确定");
                keyboardHelper.bindKeyboard(vinInput, keyboard);
            }
        } else {
            if(engineGroup.getVisibility() == View.VISIBLE){
                engineInput.setTag(R.integer.tag_key_action_code, context.getResources().getInteger(R.integer.keyboard_next_code));
                engineInput.setTag(R.integer.tag_key_action_label, "确定");
                keyboardHelper.bindKeyboard(engineInput, keyboard);
            }
        }
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        engineGroup = findViewById(R.id.engine_group);
        bodyGroup = findViewById(R.id.body_group);
        bodyView = findViewById(R.id.body_key_view);
        engineInput = findViewById(R.id.engine_number_input);
        engineView = findViewById(R.id.engine_key_view);
        vinInput = findViewById(R.id.vin_input);
        smallRadio = findViewById(R.id.small_agent);
        largeRadio = findViewById(R.id.large_agent);
        engineClearButton = findViewById(R.id.engine_clear_button);
        vinClearButton = findViewById(R.id.vin_clear_button);

        // Filters run in array order: the VIN passes the plate character filter and the engine
        // number the space-trim filter, and each result is then uppercased.
        vinInput.setFilters(new InputFilter[]{VehicleUtils.getPlateCharFilter(), new InputFilter.AllCaps()});
        engineInput.setFilters(new InputFilter[]{VehicleUtils.getSpaceTrimFilter(), new InputFilter.AllCaps()});

        // Returning false lets the EditText still handle the touch for focus and cursor. Tracking
        // only on ACTION_UP sends one event per tap.
        vinInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                    trackElementClick("引导页B（添加车架号）—填写车架号");
                return false;
            }
        });

        engineInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                    trackElementClick("引导页B（添加车架号）—填写发动机号");
                return false;
            }
        });

        // Any edit, including setText and clearing, resets the red highlight colour. The clear
        // button shows only while the field is non-empty.
        vinInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                vinInput.setTextColor(AppContext.getInstance().getResources().getColor(R.color.input_text_default));
                if(vinHighlighted && listener != null){
                    listener.onInputChanged();
                    vinHighlighted = false;
                }
                if(!TextUtils.isEmpty(vinInput.getText())) vinClearButton.setVisibility(View.VISIBLE);
                else vinClearButton.setVisibility(View.GONE);
            }
        });
        engineInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                engineInput.setTextColor(AppContext.getInstance().getResources().getColor(R.color.input_text_default));
                if(engineHighlighted && listener != null){
                    listener.onInputChanged();
                    engineHighlighted = false;
                }
                if(!TextUtils.isEmpty(engineInput.getText())) engineClearButton.setVisibility(View.VISIBLE);
                else engineClearButton.setVisibility(View.GONE);
            }
        });

        vehicleTypeGroup = findViewById(R.id.vehicle_type_group);
        // Only the two known radio ids change seriesType, and any other id is ignored.
        vehicleTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.large_agent:
                        seriesType = Vehicle.VehicleSeriesType.LARGE;
                        break;
                    case R.id.small_agent:
                        seriesType = Vehicle.VehicleSeriesType.SMALL;
                        break;
                }
            }
        });

        // The key listener hides the keyboard only when the pressed key's label is the confirm
        // text. All other keys are left to the keyboard itself.
        keyboard = new SecureKeyboardBuilder(context, R.xml.keyboard_vehicle_number);

        keyboard.setKeyListener(new BaseKeyboard.KeyboardKeyListener() {
            @Override
            public void onKeyPressed(int primaryCode, Keyboard.Key key) {
                if(key != null && !TextUtils.isEmpty(key.label) && "确定".equals(key.label))
                    hideKeyboard();
            }
        });

        keyboardHelper.setFocusListener(new KeyboardHelper.KeyboardFocusListener() {
            @Override
            public void onKeyboardStateChanged(boolean visible) {

            }

            @Override
            public void onEditFocusChanged(EditText editText, boolean focusIn) {
                if(editText != null){
                    if((editText.getId() == R.id.vin_input) && focusIn && !StringUtils.isBlank(vinInput.getText().toString()))
                        vinClearButton.setVisibility(View.VISIBLE);
                    else vinClearButton.setVisibility(View.GONE);

                    if((editText.getId() == R.id.engine_number_input) && focusIn && !StringUtils.isBlank(engineInput.getText().toString()))
                        engineClearButton.setVisibility(View.VISIBLE);
                    else engineClearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 行驶证上发动机号、车架号位置的示意图
     */
    public void showEngineNumHelp(){
        showHelpImage(R.drawable.img_help_engine2);
    }

    public void showBodyNumHelp(){
        showHelpImage(R.drawable.img_help_body2);
    }

    /**
     * Each call builds and shows a new dialog with the given image.
     */
    private void showHelpImage(int resId){
        GuideDialog dialog = new GuideDialog(context);
        dialog.setImageResId(resId);
        dialog.show();
    }

    /**
     * setText("") fires the watcher, which hides the clear button.
     */
    public void clearVin(){
        vinInput.setText("");
    }

    public void clearEngine(){
        engineInput.setText("");
    }

    public EditText getVinInput() {
        return vinInput;
    }

    /**
     * Returns an empty string before inflation, when vinInput is still null.
     */
    public String getVin(){
        return vinInput != null ? vinInput.getText().toString() : "";
    }

    public EditText getEngineInput() {
        return engineInput;
    }

    public String getEngineNumber(){
        return engineInput != null ? engineInput.getText().toString() : "";
    }

    public Vehicle.VehicleSeriesType getSeriesType() {
        return seriesType;
    }

    /**
     * Hides only while the helper reports the keyboard is showing. Otherwise this does nothing.
     */
    public void hideKeyboard(){
        if(keyboardHelper!=null && keyboardHelper.isKeyboardShowing()){
            keyboardHelper.hide();
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_vehicle_number_input;
    }
}
