package cn.briletia.martin.widget.picker.listener;

/**
 * Told the selected index of each wheel whenever a wheel moves.
 */
public interface PickerSelectListener {
    void onOptionsSelectChanged(int firstIndex, int secondIndex, int thirdIndex);
}
