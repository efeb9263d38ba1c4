/*
 * Form for the license points query that exposes plate, engine and frame number inputs and a query
 * date through getters and setters. After onViewInflated finds the views, initListeners adds
 * clear-button visibility for the plate and engine fields and a one-shot clear of both, armed by
 * setPendingClear.
 */
package app.license.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.mvp.view.base.BaseFrameView;

public class LicenseQueryView extends BaseFrameView {

    private EditText engineNumberInput, plateNumberInput, frameNumberInput;
    private TextView queryDateText;
    private long queryDate;

    /**
     * When true, the next touch on the plate or engine field empties both fields and resets the
     * flag.
     */
    private boolean pendingClear = false;
    private ImageButton clearEngineButton, clearPlateButton;

    public LicenseQueryView(Activity activity) {
        super(activity);
    }

    private void initListeners() {
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pendingClear) {
                    plateNumberInput.setText("");
                    engineNumberInput.setText("");
                    pendingClear = false;
                    // Both branches return false, so the touch still reaches the EditText for
                    // focus and cursor handling.
                    return false;
                }
                return false;
            }
        };

        plateNumberInput.setOnTouchListener(onTouchListener);
        engineNumberInput.setOnTouchListener(onTouchListener);

        plateNumberInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button is GONE for blank text and VISIBLE otherwise; text set through
                // setPlateNumber also passes through this watcher.
                clearPlateButton.setVisibility(StringUtils.isBlank(s.toString()) ? View.GONE
                        : View.VISIBLE);
            }
        });

        engineNumberInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                clearEngineButton.setVisibility(StringUtils.isBlank(s.toString()) ? View.GONE
                        : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onViewInflated() {
        setTitle("驾驶证查分");

        plateNumberInput = findViewById2(R.id.edit_plate_number);
        engineNumberInput = findViewById2(R.id.edit_engine_number);
        // The frame number field gets no clear button and no touch listener.
        frameNumberInput = findViewById2(R.id.edit_frame_number);
        queryDateText = findViewById2(R.id.text_query_date);
        clearPlateButton = findViewById2(R.id.button_clear_plate);
        clearEngineButton = findViewById2(R.id.button_clear_engine);

        // Must run after the lookups above because the listeners use these fields.
        initListeners();
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_license_query;
    }

    public String getEngineNumber() {
        return engineNumberInput.getText().toString();
    }

    public String getPlateNumber() {
        return plateNumberInput.getText().toString();
    }

    public String getFrameNumber() {
        return frameNumberInput.getText().toString();
    }

    public long getQueryDate() {
        return queryDate;
    }

    public void setEngineNumber(String number) {
        engineNumberInput.setText(number);
    }

    public void setPlateNumber(String number) {
        plateNumberInput.setText(number);
    }

    public void setFrameNumber(String number) {
        frameNumberInput.setText(number);
    }

    public void setQueryDate(long date) {
        // The raw value is kept for getQueryDate, and only the displayed text is formatted.
        this.queryDate = date;
        this.queryDateText.setText(TimeUtils3.formatDate(date));
    }

    public void setPendingClear(boolean pendingClear) {
        this.pendingClear = pendingClear;
    }

    public void addDeleteMenuItem() {
        // Creates the text view through the base class helper and gives it the menu_licence_delete
        // id.
        View tv = createTextView("删除", 0);
        tv.setId(R.id.menu_licence_delete);
    }
}
