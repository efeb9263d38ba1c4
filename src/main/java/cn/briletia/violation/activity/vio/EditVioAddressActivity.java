package cn.briletia.violation.activity.vio;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseMapActivity;
import cn.briletia.martin.task.base.LocationTask;
import cn.briletia.violation.model.beans.violation.vio.Violation;

/**
 * Map screen for marking where a violation happened. It submits the chosen coordinates and returns
 * RESULT_OK on success.
 */
public class EditVioAddressActivity extends BaseMapActivity {
    private Violation violation;
    private Context context;

    private TextView addressView;

    private Button leftToggleButton;
    private Button rightToggleButton;
    /**
     * -1 marks "not chosen"; submitAddress refuses any negative coordinate.
     */
    private double selectedLatitude = -1;
    private double selectedLongitude = -1;
    private boolean toggleState = false;

    private void toggleMode() {
        toggleState = !toggleState;
        // Exactly one of the two toggle buttons is shown as selected at a time.
        leftToggleButton.setSelected(!toggleState);
        rightToggleButton.setSelected(toggleState);
    }

    private void submitAddress(double lat, double lng) {
        // Does nothing without a violation or with a negative coordinate, which also rules out
        // places with negative latitude or longitude.
        if (violation == null || lat < 0 || lng < 0) return;

        LocationTask locationTask = new LocationTask(context, violation.getVehicle_id(),
                                                     violation.getViolation_id(), lat, lng);
        locationTask.setShowProgress(true);
        locationTask.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object content) {
                // Closes only on success; on failure the screen stays open so the user can try
                // again.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(BaseTask task, Object error) {

            }
        });
        locationTask.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_vio_address;
    }

    @Override
    protected void initViews() {
        // The parent class sets up its views first; the listeners below rely on this activity's
        // onClick.
        super.initViews();
        addressView = (TextView) findViewById(R.id.street_address);
        leftToggleButton = (Button) findViewById(R.id.left_toggle);
        rightToggleButton = (Button) findViewById(R.id.right_toggle);

        leftToggleButton.setOnClickListener(this);
        leftToggleButton.setSelected(!toggleState);
        rightToggleButton.setOnClickListener(this);

        findViewById(2131231082).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress(selectedLatitude, selectedLongitude);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Lets the parent handle its own clicks before the toggle buttons are checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_toggle:
            case R.id.right_toggle:
                toggleMode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitleWithIcon("拖动地图选择违章点进行标记", R.drawable.close_white);
        violation = (Violation) getIntent().getSerializableExtra("extra_violation");
        // Without a violation there is nothing to mark, so the screen closes at once.
        if (violation == null) {
            finish();
        }
    }
}
