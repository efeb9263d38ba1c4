package cn.briletia.martin.activity.refuel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * 选择油枪号：列出所选油号的油枪，点一个即选定并关闭
 */
public class DeviceNumDialogFragment extends DialogFragment {
    private String[] deviceNums = new String[0];
    private int selectedIndex = -1;
    private OnDeviceNumSelectedListener listener;

    public interface OnDeviceNumSelectedListener {
        void onDeviceNumSelected(String deviceNum);
    }

    public void setListener(OnDeviceNumSelectedListener listener) {
        this.listener = listener;
    }

    public void setDeviceNums(String[] deviceNums, int selectedIndex) {
        this.deviceNums = deviceNums;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = new String[deviceNums.length];
        for (int i = 0; i < deviceNums.length; i++) {
            items[i] = deviceNums[i] + "号";
        }
        return new AlertDialog.Builder(getActivity()).setTitle("请选择油枪号")
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        if (listener != null) {
                            listener.onDeviceNumSelected(deviceNums[which]);
                        }
                        dismiss();
                    }
                }).create();
    }
}
