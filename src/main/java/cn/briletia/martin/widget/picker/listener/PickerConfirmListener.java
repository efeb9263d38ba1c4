package cn.briletia.martin.widget.picker.listener;

import android.view.View;

/**
 * Told the selected index of each wheel when the picker confirms; anchor is the picker's view.
 */
public interface PickerConfirmListener {
    void onConfirm(int firstIndex, int secondIndex, int thirdIndex, View anchor);
}
