/*
 * Lets the user switch a trip segment between two travel modes, Car at index 0 and Bus at index 1,
 * and returns the segment with an is_data_changed flag under RESULT_DIALOG. initContent reads the
 * segment and preselects its current mode; onClick finishes unchanged when nothing new is chosen,
 * and otherwise submitMode sends the change with TransModeTask.
 */
package cn.briletia.martin.activity.life.onroad;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.life.onroad.Segment;
import cn.briletia.martin.model.beans.life.onroad.TransMode;
import cn.briletia.martin.task.base.TransModeTask;

import java.util.ArrayList;
import java.util.List;

public class UpdateModeDialog extends OnRoadDialogActivity{
    private int segmentId;
    private Segment segment;
    private int modeIndex;

    private void submitMode() {
        // Index 0 maps to Car and any other index to Bus, matching the order in createItems.
        final TransMode mode = selectedIndex == 0 ? TransMode.Car : TransMode.Bus;
        TransModeTask transModeTask = new TransModeTask(this, segmentId, mode);
        transModeTask.setShowProgress(true);
        transModeTask.setListener(new BaseTask.TaskListener() {
            Intent intent = new Intent();
            // On success the segment's mode is updated before it is returned with is_data_changed
            // true.
            @Override
            public void onSuccess(BaseTask task, Object resultObject) {

                TransMode transMode = selectedIndex == 0 ? TransMode.Car : TransMode.Bus;
                segment.setMode(transMode.getValue());
                intent.putExtra("segment", segment);
                intent.putExtra("is_data_changed", true);
                setResult(RESULT_DIALOG, intent);
                finish();
                // Both outcomes close with no enter animation and guide_next_out as the exit.
                overridePendingTransition(0, cn.briletia.martin.R.anim.guide_next_out);
            }

            @Override
            public void onFailure(BaseTask task, Object resultObject) {
                intent.putExtra("is_data_changed", false);
                intent.putExtra("segment", segment);
                ToastUtils.makeText(UpdateModeDialog.this, "更新状态失败，请重试！", Toast.LENGTH_SHORT).show();
                setResult(RESULT_DIALOG,intent);
                finish();
                overridePendingTransition(0, cn.briletia.martin.R.anim.guide_next_out);
            }
        });
        transModeTask.execute();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initContent() {
        super.initContent();
        Intent intent = getIntent();
        if(intent != null){
            segment = (Segment) intent.getSerializableExtra("segment");
            segmentId = segment.getSegment_id();
            // Any mode other than Car is shown as index 1.
            modeIndex = TransMode.findByValue(segment.getMode()) == TransMode.Car ? 0 : 1;
        }
        // Marks the current mode as selected in the option list.
        optionAdapter.clearSelected();
        optionAdapter.addSelected(items.get(modeIndex));
        optionAdapter.notifyDataSetChanged();
    }

    @Override
    protected List<String> createItems() {
        List<String> items = new ArrayList<String>();
        items.add("驾车");
        items.add("乘车");
        return items;
    }

    @Override
    protected OnRoadDialogActivity.OnRoadDialogType getDialogType() {
        return OnRoadDialogActivity.OnRoadDialogType.UPADATE_MODE;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent returnIntent = new Intent();
        switch (v.getId()){
            case R.id.cancel_button:
                returnIntent.putExtra("is_data_changed", false);
                returnIntent.putExtra("segment", segment);
                setResult(RESULT_DIALOG,returnIntent);
                finish();
                break;
            case R.id.confirm_button:
                // No selection, or the same mode, returns without a request.
                if(selectedIndex == -1 || modeIndex == selectedIndex){
                    returnIntent.putExtra("is_data_changed", false);
                    returnIntent.putExtra("segment", segment);
                    setResult(RESULT_DIALOG,returnIntent);
                    finish();
                } else {
                    submitMode();
                }
                break;
        }
    }
}
