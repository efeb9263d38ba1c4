/*
 * Edits the address and note of a segment's start or end point. The segment, the endpoint choice
 * and the source page come from the intent, and applyLocation seeds the address, note and location
 * id. The note is edited in UpdateAddrDetailDialog (request 33, result 32). The address list is
 * filled through fillItems. OK with no change closes straight away, and otherwise it sends the
 * address and note to the server. Every close path goes through finishWithResult with result code
 * 31 and the segment.
 */
package cn.briletia.martin.activity.onroad;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import cn.briletia.martin.R;
import cn.briletia.martin.model.json.Location;
import cn.briletia.martin.model.json.Segment;
import cn.briletia.martin.task.restful.AddressUpdateTask;
import cn.briletia.martin.task.restful.LocationQueryTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改地点备注的窗口
 */

public class UpdateAddrDialog extends OnRoadDialogActivity {
    // Data fields.
    Segment segment;
    /**
     * Defaults to true when the extra is absent, so the start point is edited.
     */
    boolean isStartPoint;
    int locationId;
    String address = null;
    private String remark = null;
    /**
     * originalRemark keeps the note as loaded, so OK can tell whether the user changed it.
     */
    private String originalRemark = null;
    Handler handler;
    /**
     * The address row treated as unchanged; it stays 0.
     */
    int defaultIndex = 0;
    private String fromPage;

    /**
     * A null location clears the address and note but leaves locationId at its current value.
     */
    private void applyLocation(Location location) {
        if (location == null) {
            address = "";
            originalRemark = remark = "";
        } else {
            this.address = location.getAddress();
            originalRemark = remark = location.getRemark();
            locationId = location.getLocation_id();
        }
    }

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Treats null and "" as equal, so an empty note replaced by null counts as no change.
     */
    public static boolean isSameAddress(String one, String two) {
        if (isEmpty(one) && isEmpty(two)) {
            return true;
        }
        if (isEmpty(one) || isEmpty(two)) {
            return false;
        }
        return one.equals(two);
    }

    private void queryLocation(int locationId) {
        LocationQueryTask task = new LocationQueryTask(this, locationId);
        task.setShowProgress(true);
        // LocationCallback is given both this dialog and the task.
        task.setCallback(new LocationCallback(this, task));

        task.execute();
    }

    private void updateAddress(int locationId, String address, String remark) {
        AddressUpdateTask task = new AddressUpdateTask(this, locationId, address, remark);
        task.setShowProgress(true);
        // The callback receives the values that were sent, not the fields as they may be later.
        task.setCallback(new AddressCallback(this, address, remark));
        task.execute();
    }

    /**
     * The result intent targets DrivingDetailsActivity only when the from extra names it, and
     * TimeLineActivity otherwise. Result code 31 is the one TimeLineActivity hands to its day
     * page.
     */
    private void finishWithResult(Intent intent, boolean isChanged) {
        if ("DrivingDetailsActivity" .equals(fromPage)) {
            intent.setClass(this, DrivingDetailsActivity.class);
        } else {
            intent.setClass(this, TimeLineActivity.class);
        }
        intent.putExtra("is_data_changed", isChanged);
        intent.putExtra("segment", segment);

        setResult(31, intent);
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        handler = new DateHandler(this);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        fromPage = intent.getStringExtra("from");

        segment = (Segment) intent.getSerializableExtra("segment");
        isStartPoint = intent.getBooleanExtra("is_start_point", true);
        if (segment != null) {
            applyLocation(isStartPoint ? segment.getStart_point() : segment.getEnd_point());
        }
        // locationId starts at 0, so this query is posted even when no segment was passed.
        if (locationId >= 0) {
            handler.post(new LocationQueryRunnable(this));
        }
        if (!isEmpty(remark)) {
            hintView.setText(remark);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a note result from UpdateAddrDetailDialog is taken; a null note leaves the hint
        // text unchanged.
        if (requestCode != 33 || resultCode != 32 || data == null) {
            return;
        }
        remark = data.getStringExtra("addr_detail");
        if (remark != null) {
            hintView.setText(remark);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.dialog_button_ok: // 确定
                // No request is sent only if the note is unchanged and no address row, or only row
                // 0, is selected. Either change alone leads to an update.
                if (isSameAddress(originalRemark, remark)) {
                    if (selectedIndex == -1 || selectedIndex == defaultIndex) {
                        finishWithResult(intent, false);
                        break;
                    }
                }

                // With no selection, the loaded address is sent together with the new note.
                if (selectedIndex != -1) {
                    address = items.get(selectedIndex);
                }
                updateAddress(locationId, address, remark);
                break;

            case R.id.dialog_button_cancel: // 取消
                finishWithResult(intent, false);
                break;

            case R.id.tv_dialog_add_addr_detail://备注
                intent.setClass(this, UpdateAddrDetailDialog.class);
                intent.putExtra("addr_detail", remark);
                startActivityForResult(intent, 33);
                break;
        }

    }

    // Adapter items.

    @Override
    protected OnRoadDialogType getDialogType() {
        return OnRoadDialogType.UPDATE_ADDR;
    }

    @Override
    protected synchronized List<String> getItems() {
        items = new ArrayList<String>();
        return items;
    }

    public synchronized void fillItems(List<String> newItems) {
        items.clear();
        items.addAll(newItems);
    }

}
