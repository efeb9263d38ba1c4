package cn.briletia.martin.util;

import android.text.Editable;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.widget.PlateNumView;

/**
 * Joins the province view, the plate cells and the tail choice into one plate text, e.g. 京A12345.
 * A 粤Z plate ends in 港 or 澳, picked in the radio group (its first button is 港); the group shows
 * only for such a plate, as in LicenceInputHelper.
 */
public class PlateInputBinder {
    private TextView provinceView;
    private PlateNumView plateNumView;
    private RadioGroup tailGroup;

    public void bind(TextView provinceView, PlateNumView plateNumView, RadioGroup tailGroup) {
        this.provinceView = provinceView;
        this.plateNumView = plateNumView;
        this.tailGroup = tailGroup;
        provinceView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateTail();
            }
        });
        plateNumView.setOnInputStateChangedListener(new PlateNumView.OnInputStateListener() {
            @Override
            public void onComplete(String plate) {
            }

            @Override
            public void onInvalidInput() {
            }

            @Override
            public void onChanged(String plate) {
                updateTail();
            }
        });
        tailGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateTail();
            }
        });
        updateTail();
    }

    private boolean isHongKongMacao() {
        return provinceView.getText().toString().startsWith("粤") && plateNumView.getPlateNum().startsWith("Z");
    }

    private void updateTail() {
        boolean tail = isHongKongMacao();
        tailGroup.setVisibility(tail ? View.VISIBLE : View.GONE);
        plateNumView.setNeedAppendTail(tail);
        boolean first = tailGroup.getCheckedRadioButtonId() == tailGroup.getChildAt(0).getId();
        plateNumView.setAppendTail(tail ? (first ? '港' : '澳') : '\0');
    }

    /**
     * The first character goes to the province view, the rest to the cells; a 粤Z plate's last
     * character picks the tail. Blank text clears the cells and keeps the province.
     */
    public void setPlateText(String plate) {
        if (StringUtils.isBlank(plate)) {
            plateNumView.clear();
            updateTail();
            return;
        }
        String number = plate.substring(1);
        if (plate.startsWith("粤Z") && (plate.endsWith("港") || plate.endsWith("澳"))) {
            tailGroup.check(tailGroup.getChildAt(plate.endsWith("港") ? 0 : 1).getId());
            number = number.substring(0, number.length() - 1);
        }
        plateNumView.setPlateNum(number);
        provinceView.setText(plate.substring(0, 1));
        updateTail();
    }

    public String getPlateText() {
        return provinceView.getText().toString() + plateNumView.getPlateNum();
    }
}
