/*
 * Edits the address and remark of one endpoint of a trip segment. initViews reads the segment and
 * which endpoint from the intent, then posts a request for suggested addresses whose results
 * replace the option list, with the current address selected, through the handler. The remark is
 * edited in UpdateAddrDetailDialog and comes back through onActivityResult. On confirm a change is
 * sent with PlateTask, written into the segment on success, and the segment is returned to the
 * calling screen with an is_data_changed flag.
 */
package cn.briletia.martin.activity.life.onroad;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.json.Location;
import cn.briletia.martin.model.beans.life.onroad.Segment;
import cn.briletia.martin.model.beans.life.onroad.SuggestAddresses;
import cn.briletia.martin.task.base.PlateTask;
import cn.briletia.martin.task.base.ReminderTask;

import java.util.ArrayList;
import java.util.List;

public class UpdateAddrDialog extends OnRoadDialogActivity {
    public static final int SUCCESS_MSG = 1; // 成功消息
    public static final int FAIL_MSG = 0; // 失败消息
    public static final int REQUEST_ADDR_DETAIL = 33;
    public static final String FROM = "from";

    private String address = null; // 地点全称
    private String remark = null; // 地点备注
    private String originalRemark = null; //原始备注
    private int addressIndex = 0;

    private String fromPage;
    private Segment segment;
    private boolean isStartPoint;
    private int locationId;
    private Handler handler;

    /**
     * On success the suggestions replace items through setMData and SUCCESS_MSG lets the handler
     * update the selection; on failure FAIL_MSG makes it show a toast.
     */
    private void loadSuggestions(int locationId){ // 获取建议列表
        ReminderTask reminderTask = new ReminderTask(this,locationId);
        reminderTask.setShowProgress(true);
        reminderTask.setListener(new BaseTask.TaskListener() {
            Message message = new Message();
            @Override
            public void onSuccess(BaseTask task, Object resultObject) {

                SuggestAddresses reminderObj = (SuggestAddresses) reminderTask.getResult();
                setMData(reminderObj.getSuggest_addresses());
                message.what = SUCCESS_MSG;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(BaseTask task, Object resultObject) {
                message.what = FAIL_MSG;
                handler.sendMessage(message);
            }
        });
        reminderTask.execute();
    }

    public static boolean isEmptyString(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Null and empty count as equal: isSameString(null, "") is true, isSameString(null, "a") is
     * false.
     */
    public static boolean isSameString(String oldVal, String newVal) {
        if (isEmptyString(oldVal) && isEmptyString(newVal))
            return true;
        else if (isEmptyString(oldVal) || isEmptyString(newVal))
            return false;
        else return oldVal.equals(newVal);
    }

    /**
     * On success the new values are copied into the chosen endpoint before finishing with
     * is_data_changed true; if that endpoint is missing the callback returns and the dialog stays
     * open. On failure only a toast is shown.
     */
    private void updateAddress(int locationId, final String addr, final String remark) {
        PlateTask rationTask = new PlateTask(this, locationId, addr, remark);
        rationTask.setShowProgress(true);
        rationTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object resultObject) {
                Intent intent = new Intent();
                if(isStartPoint){
                    if (segment != null && segment.getStart_point() != null) {
                        segment.getStart_point().setAddress(addr);
                        segment.getStart_point().setRemark(remark);
                    } else
                        return;
                } else {
                    if (segment != null && segment.getEnd_point() != null) {
                        segment.getEnd_point().setAddress(addr);
                        segment.getEnd_point().setRemark(remark);
                    } else
                        return;
                }
                finishWithResult(intent, true);
            }

            @Override
            public void onFailure(BaseTask task, Object resultObject) {
                ToastUtils.makeText(UpdateAddrDialog.this, "更新失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
        rationTask.execute();
    }


    /**
     * The target class depends on fromPage; the intent is only handed back as result data,
     * carrying the possibly updated segment and the changed flag.
     */
    private void finishWithResult(Intent returnIntent, boolean isDataChanged){
        if ("DrivingDetailsActivity".equals(fromPage)) {
            returnIntent.setClass(this, DrivingDetailsActivity.class);
        } else {
            returnIntent.setClass(this, TimeLineActivity.class);
        }

        returnIntent.putExtra("is_data_changed", isDataChanged);
        returnIntent.putExtra("segment", segment);

        setResult(RESULT_DIALOG, returnIntent);
        finish();
    }

    /**
     * A missing location clears address and remarks but leaves locationId as it was.
     */
    private void fillFromLocation(Location location) {
        if (location == null) {
            originalRemark = remark = "";
            address = "";
            return;
        }
        address = location.getAddress();
        originalRemark = remark = location.getRemark();
        locationId = location.getLocation_id();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Created here so the task callbacks can pass suggestion results to it as messages.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case SUCCESS_MSG:
                        // If the current address is not among the suggestions it is inserted at
                        // index 0; addressIndex records its slot so onClick can tell whether the
                        // user picked another one.
                        if(items.contains(address)) {
                            addressIndex = items.indexOf(address);
                            optionAdapter.clearSelected();
                            optionAdapter.addSelected(address);
                        } else {
                            addressIndex = 0;
                            items.add(0, address);
                            optionAdapter.clearSelected();
                            optionAdapter.addSelected(address);
                        }
                        optionAdapter.notifyDataSetChanged();
                        break;
                    case FAIL_MSG:
                        ToastUtils.makeText(UpdateAddrDialog.this, "无法获得地址信息", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        Intent intent = getIntent();
        if(intent!=null){
            fromPage = intent.getStringExtra(FROM);
            segment = (Segment) intent.getSerializableExtra("segment");
            // Defaults to the start point when the extra is absent.
            isStartPoint = intent.getBooleanExtra("is_start_point", true);
            if (segment != null)
                fillFromLocation(isStartPoint ? segment.getStart_point() : segment.getEnd_point());
            // locationId starts at 0, so this also passes when no location set it; posting defers
            // the request until initViews has returned.
            if(locationId>=0){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadSuggestions(locationId);
                    }
                });
            }
            // An existing remark is shown in the hint text.
            if(!isEmptyString(remark)){
                hintText.setText(remark);
            }
        }
    }

    @Override
    protected synchronized List<String> createItems() {
        // A fresh list stored in items; setMData later refills this same instance.
        items = new ArrayList<String>();
        return items;
    }

    @Override
    protected OnRoadDialogActivity.OnRoadDialogType getDialogType() {
        return OnRoadDialogActivity.OnRoadDialogType.UPDATE_ADDR;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes the remark chosen in UpdateAddrDetailDialog; remark becomes null if the extra is
        // absent, which isSameString treats as empty.
        if(requestCode == REQUEST_ADDR_DETAIL && resultCode == RESULT_DETAIL){
            if(data == null)
                return;
            remark = data.getStringExtra("addr_detail");
            if(remark != null)
                hintText.setText(remark);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent returnIntent = new Intent();
        switch (v.getId()) {
            case R.id.cancel_button:
                finishWithResult(returnIntent, false);
                break;
            case R.id.addr_detail_entry:
                returnIntent.setClass(this, UpdateAddrDetailDialog.class);
                returnIntent.putExtra("addr_detail", remark);
                startActivityForResult(returnIntent, REQUEST_ADDR_DETAIL);
                break;
            case R.id.confirm_button:
                // No request is sent when the remark equals the original and the selection is
                // absent or still the initial address. Example: original remark null, new remark
                // empty and selectedIndex equal to addressIndex finish with is_data_changed false.
                if (isSameString(originalRemark, remark) && (selectedIndex == -1 || selectedIndex == addressIndex)) {
                    finishWithResult(returnIntent, false);
                    return;
                }
                // Without a selection the endpoint's current address is sent.
                if(selectedIndex != -1)
                    address = items.get(selectedIndex); // 使用选中的地址
                updateAddress(locationId, address, remark);
                break;
        }
    }

    /**
     * Clears and refills the existing list rather than replacing it, keeping the instance
     * createItems returned.
     */
    public synchronized void setMData(List<String> mData) {
        items.clear();
        items.addAll(mData);
    }
}
