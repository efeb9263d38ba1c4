/*
 * Lets the user switch a segment's transport mode between two options, row 0 for car and row 1 for
 * bus. setupList reads the segment from the intent and checks the row of its current mode. OK
 * sends ModeUpdateTask only when a different row is selected. Otherwise both buttons return result
 * code 31 with is_data_changed false and the original segment.
 */
package cn.briletia.martin.activity.onroad;

import android.content.Intent;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.model.json.Segment;
import cn.briletia.martin.model.json.TransMode;
import cn.briletia.martin.task.restful.ModeUpdateTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改方式的窗口
 */
public class UpdateModeDialog extends OnRoadDialogActivity {
    private int segmentId;
    /**
     * Row index of the segment's mode when the dialog opened: 0 for car, 1 for any other mode.
     */
    private int modeIndex;
    Segment segment;

    private void requestModeUpdate() {
        // Row 0 maps to car; any other selected row maps to bus.
        TransMode mode = (selectedIndex == 0 ? TransMode.Car : TransMode.Bus);
        ModeUpdateTask task = new ModeUpdateTask(this, segmentId, mode);
        task.setShowProgress(true);
        task.setCallback(new ModeCallback(this));
        task.execute();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                intent.putExtra("is_data_changed", false);
                intent.putExtra("segment", segment);
                setResult(31, intent);
                finish();
                break;

            case R.id.dialog_button_ok:
                // No selection, or the original row, closes without a request.
                if (selectedIndex == -1 || modeIndex == selectedIndex) {
                    intent.putExtra("is_data_changed", false);
                    intent.putExtra("segment", segment);
                    setResult(31, intent);
                    finish();
                } else {
                    requestModeUpdate();
                }
                break;
        }
    }

    @Override
    protected List<String> getItems() {
        List<String> items = new ArrayList<String>();
        items.add("驾车");
        items.add("乘车");
        return items;
    }

    @Override
    protected void setupList() {
        super.setupList();

        Intent modeIntent = getIntent();
        if (modeIntent != null) {
            segment = (Segment) modeIntent.getSerializableExtra("segment");
            segmentId = segment.getSegment_id();
            // Any mode that findByValue does not resolve to car is shown as row 1.
            modeIndex = (TransMode.findByValue(segment.getMode()) == TransMode.Car ? 0 : 1);
        }

        adapter.clearChecked();
        // Runs after super.setupList, so the items list exists when the current mode's row is
        // checked and the list refreshed.
        adapter.setChecked(items.get(modeIndex));
        adapter.notifyDataSetChanged();

    }

    @Override
    protected OnRoadDialogType getDialogType() {
        return OnRoadDialogType.UPADATE_MODE;
    }

}
