/*
 * Reusable row with a title, a description and a toggle. Each setter writes straight to a view
 * found in onViewInflated, so every setter needs inflation first.
 */
package app.reminder.view;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.briletia.martin.mvp.view.base.BaseFrameView;

public class SwitchItemView extends BaseFrameView {
    private TextView titleView;
    private TextView descriptionView;
    private ToggleButton toggle;

    @Override
    public int getLayoutId2() {
        return R.layout.view_switch_item;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        titleView = findViewById2(R.id.title);
        descriptionView = findViewById2(R.id.tv_description);
        toggle = findViewById2(R.id.tb_push);
    }

    public SwitchItemView(Activity activity) {
        super(activity);
    }

    /**
     * An attached listener fires when this actually changes the state. Setting the state before
     * attaching the listener keeps it silent.
     */
    public void setChecked(boolean isChecked){
        toggle.setChecked(isChecked);
    }

    public void setTitleText(CharSequence text){
        titleView.setText(text);
    }

    public void setDescription(CharSequence text){
        descriptionView.setText(text);
    }

    /**
     * Replaces any earlier listener on the toggle.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        toggle.setOnCheckedChangeListener(listener);
    }

}
