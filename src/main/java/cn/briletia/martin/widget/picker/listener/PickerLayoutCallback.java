package cn.briletia.martin.widget.picker.listener;

import android.view.View;

/**
 * Lets the caller bind its own buttons in the picker's custom layout once it is inflated.
 */
public interface PickerLayoutCallback {
    void customLayout(View anchor);
}
