package cn.briletia.martin.widget.picker.view;

import android.content.Context;

import cn.briletia.martin.widget.picker.listener.PickerConfirmListener;
import cn.briletia.martin.widget.picker.listener.PickerLayoutCallback;
import cn.briletia.martin.widget.picker.listener.PickerSelectListener;

/**
 * Collects the options of a {@link WheelPicker}: its layout (which holds a container with the id
 * optionspicker for the wheels), listeners and the wheels' look. The wheels are platform
 * NumberPickers, which draw their own text and dividers: of the look options the background colour
 * and cyclic apply.
 */
public class WheelPickerBuilder {
    final Context context;
    final PickerConfirmListener confirmListener;
    PickerLayoutCallback layoutCallback;
    PickerSelectListener selectListener;
    int layoutRes;
    boolean cancelable = true;
    boolean cyclic;
    int dividerColorRes;
    int textColorOutRes;
    int textColorCenterRes;
    int bgColorRes;
    int contentTextSize = 18;
    float lineSpacingMultiplier = 1.6f;

    public WheelPickerBuilder(Context context, PickerConfirmListener confirmListener) {
        this.context = context;
        this.confirmListener = confirmListener;
    }

    public WheelPickerBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public WheelPickerBuilder setLayoutRes(int layoutRes, PickerLayoutCallback layoutCallback, PickerSelectListener selectListener) {
        this.layoutRes = layoutRes;
        this.layoutCallback = layoutCallback;
        this.selectListener = selectListener;
        return this;
    }

    public WheelPickerBuilder setDividerColor(int colorRes) {
        this.dividerColorRes = colorRes;
        return this;
    }

    public WheelPickerBuilder setContentTextSize(int sizeSp) {
        this.contentTextSize = sizeSp;
        return this;
    }

    public WheelPickerBuilder setTextColorOut(int colorRes) {
        this.textColorOutRes = colorRes;
        return this;
    }

    public WheelPickerBuilder setTextColorCenter(int colorRes) {
        this.textColorCenterRes = colorRes;
        return this;
    }

    public WheelPickerBuilder setBgColor(int colorRes) {
        this.bgColorRes = colorRes;
        return this;
    }

    public WheelPickerBuilder setLineSpacingMultiplier(float multiplier) {
        this.lineSpacingMultiplier = multiplier;
        return this;
    }

    public WheelPickerBuilder setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public WheelPicker build() {
        return new WheelPicker(this);
    }
}
