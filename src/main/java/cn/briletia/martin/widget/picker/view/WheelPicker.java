package cn.briletia.martin.widget.picker.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.wheel.item.WheelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with two linked wheels: the second wheel lists the entries of the item selected in
 * the first. Every move is reported to the select listener; confirmSelection reports the current
 * indexes to the confirm listener.
 */
public class WheelPicker {
    private final WheelPickerBuilder options;
    private final Dialog dialog;
    private final View rootView;
    private final NumberPicker firstWheel;
    private final NumberPicker secondWheel;
    private List<? extends WheelItem> firstItems = new ArrayList<>();
    private List<? extends List<? extends WheelItem>> secondItems = new ArrayList<>();

    WheelPicker(WheelPickerBuilder options) {
        this.options = options;
        dialog = new Dialog(options.context, R.style.TransparentBottomDialog);
        dialog.setCancelable(options.cancelable);
        dialog.setCanceledOnTouchOutside(options.cancelable);
        rootView = View.inflate(options.context, options.layoutRes, null);
        ViewGroup container = rootView.findViewById(R.id.optionspicker);
        if (options.bgColorRes != 0) {
            container.setBackgroundColor(ContextCompat.getColor(options.context, options.bgColorRes));
        }
        firstWheel = createWheel(container);
        secondWheel = createWheel(container);
        firstWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecondWheel(newVal, 0);
                notifySelection();
            }
        });
        secondWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifySelection();
            }
        });
        if (options.layoutCallback != null) {
            options.layoutCallback.customLayout(rootView);
        }
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private NumberPicker createWheel(ViewGroup container) {
        NumberPicker wheel = new NumberPicker(options.context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(options.cyclic);
        container.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return wheel;
    }

    private static String[] texts(List<? extends WheelItem> items) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i).getDisplayText();
        }
        return texts;
    }

    private void fill(NumberPicker wheel, List<? extends WheelItem> items, int selected) {
        // the displayed values are cleared before the range shrinks, as NumberPicker requires
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(items.size() - 1, 0));
        wheel.setDisplayedValues(items.isEmpty() ? new String[]{""} : texts(items));
        wheel.setValue(Math.min(Math.max(selected, 0), Math.max(items.size() - 1, 0)));
        wheel.setWrapSelectorWheel(options.cyclic);
    }

    private void fillSecondWheel(int firstIndex, int selected) {
        List<? extends WheelItem> items = firstIndex < secondItems.size()
                ? secondItems.get(firstIndex) : new ArrayList<WheelItem>();
        fill(secondWheel, items, selected);
    }

    private void notifySelection() {
        if (options.selectListener != null) {
            options.selectListener.onOptionsSelectChanged(firstWheel.getValue(), secondWheel.getValue(), 0);
        }
    }

    public void setPicker(List<? extends WheelItem> first, List<? extends List<? extends WheelItem>> second) {
        this.firstItems = first;
        this.secondItems = second;
        fill(firstWheel, firstItems, 0);
        fillSecondWheel(0, 0);
    }

    public void setSelectOptions(int first, int second) {
        fill(firstWheel, firstItems, first);
        fillSecondWheel(firstWheel.getValue(), second);
    }

    public void confirmSelection() {
        if (options.confirmListener != null) {
            options.confirmListener.onConfirm(firstWheel.getValue(), secondWheel.getValue(), 0, rootView);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
