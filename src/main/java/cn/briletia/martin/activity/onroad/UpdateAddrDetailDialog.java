/*
 * Lets the user pick a location note from four fixed preset texts. The current note arrives in the
 * addr_detail extra, and its index in the presets sets the checked row. Both buttons return result
 * code 32 with addr_detail, except when OK is pressed with nothing selected and no preset match.
 * OK returns the chosen note, and cancel returns the note that came in.
 */
package cn.briletia.martin.activity.onroad;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateAddrDetailDialog extends OnRoadDialogActivity {
    /**
     * Static list shared by every instance and handed to the adapter by getItems.
     */
    private static List<String> presetAddresses = new ArrayList<String>();

    static {
        presetAddresses.add("家附近");
        presetAddresses.add("公司附近");
        presetAddresses.add("学校附近");
        presetAddresses.add("老地方");
    }

    // Data.
    private String detail;
    /**
     * Index of the incoming note in the presets, or -1 when it is empty or matches no preset.
     */
    private int detailIndex;

    @Override
    protected List<String> getItems() {
        return presetAddresses;
    }

    @Override
    protected OnRoadDialogActivity.OnRoadDialogType getDialogType() {
        return OnRoadDialogType.UPDATE_ADDR_DETAIL;
    }

    @Override
    protected void initViews() {
        super.initViews();

        Intent addressIntent = getIntent();
        if (addressIntent != null) {
            detail = addressIntent.getStringExtra("addr_detail");
            // With no incoming note, nothing is checked and both indexes are -1.
            if (detail == null || detail.length() == 0) {
                detailIndex = -1;
                checkedPosition = -1;
                adapter.clearChecked();
            } else {
                adapter.clearChecked();
                adapter.setChecked(detail);

                // indexOf gives -1 for a note that is not a preset, so that note stays checked in
                // the adapter while the indexes treat the dialog as having no known note.
                detailIndex = presetAddresses.indexOf(detail);
                checkedPosition = detailIndex;
            }
        }
    }

    // Events
    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.dialog_button_ok:  // ok button.
                String addr = "";
                // The incoming note is a preset, say index 2. Unchecking everything returns "".
                // Keeping row 2 returns the original text, and picking row 0 returns the first
                // preset.
                if (detailIndex != -1) {  // given detail is in preset addresses.
                    if (checkedPosition == -1) {
                        addr = "";
                    } else if (checkedPosition == detailIndex) {
                        addr = detail;
                    } else {
                        addr = presetAddresses.get(checkedPosition);
                    }
                } else {
                    // With no preset match and nothing checked, the dialog shows a toast and stays
                    // open with no result.
                    if (checkedPosition == -1) {  // nothing selected.
                        ToastUtils.makeText(this, "您还没有选择备注！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    addr = presetAddresses.get(checkedPosition);
                }

                intent.putExtra("addr_detail", addr);
                setResult(32, intent);
                finish();
                break;

            case R.id.dialog_button_cancel:  // cancel button.
                // Cancel returns the incoming note unchanged, which may be null.
                intent.putExtra("addr_detail", detail);
                setResult(32, intent);
                finish();
                break;
        }
    }
}
