/*
 * Lets the user pick a remark for an address from four fixed presets and returns it to the caller
 * under addr_detail with RESULT_DETAIL. initViews preselects the incoming remark and records its
 * preset index, and onClick compares the current selection with that index to decide what to
 * return.
 */
package cn.briletia.martin.activity.life.onroad;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.briletia.common.widget.ToastUtils;

import cn.briletia.martin.R;
import java.util.ArrayList;
import java.util.List;

public class UpdateAddrDetailDialog extends OnRoadDialogActivity {
    /**
     * Static and returned as the same instance by createItems, so every dialog shares it.
     */
    private static List<String> presetOptions = new ArrayList<String>();
    static {
        presetOptions.add("家附近");
        presetOptions.add("公司附近");
        presetOptions.add("学校附近");
        presetOptions.add("老地方");
    }

    private String addrDetail;
    private int initialIndex;

    @Override
    protected void initViews() {
        super.initViews();

        Intent intent = getIntent();
        if(intent!=null){
            addrDetail = intent.getStringExtra("addr_detail");
            if(addrDetail != null && addrDetail.length() != 0){
                optionAdapter.clearSelected();
                optionAdapter.addSelected(addrDetail);
                // indexOf gives -1 when the incoming remark is not a preset, which onClick treats
                // as having no initial remark.
                selectedDetailIndex = initialIndex = presetOptions.indexOf(addrDetail);
            } else {
                selectedDetailIndex = initialIndex = -1;
                optionAdapter.clearSelected();
            }
        }
    }

    @Override
    protected List<String> createItems() {
        return presetOptions;
    }

    @Override
    protected OnRoadDialogActivity.OnRoadDialogType getDialogType() {
        return OnRoadDialogActivity.OnRoadDialogType.UPDATE_ADDR_DETAIL;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent returnIntent = new Intent();
        String remark = "";
        switch (v.getId()){
            case R.id.cancel_button:
                // Cancel returns the incoming remark unchanged.
                returnIntent.putExtra("addr_detail", addrDetail);
                setResult(RESULT_DETAIL,returnIntent);
                finish();
                break;
            case R.id.confirm_button:
                // Example: incoming remark is preset 1 and the user picks preset 2, so preset 2 is
                // returned; with no pick the result stays the empty string.
                if (initialIndex != -1) { // 有初始备注的情况
                    if (selectedDetailIndex != -1) { // 有选择
                        if (selectedDetailIndex != initialIndex) // 选择了新的
                            remark = presetOptions.get(selectedDetailIndex);
                        else //还是初始备注
                            remark = addrDetail;
                    }
                } else if(selectedDetailIndex != -1) { // 没有初始备注的情况
                    remark = presetOptions.get(selectedDetailIndex);
                } else { // 没有初始备注也没选择
                    // Without an initial remark or a selection the dialog stays open.
                    ToastUtils.makeText(this, "您还没有选择备注！", Toast.LENGTH_SHORT).show();
                    return;
                }

                returnIntent.putExtra("addr_detail", remark);
                setResult(RESULT_DETAIL,returnIntent);
                finish();
                break;
        }
    }
}
