package cn.briletia.martin.mvp.view.remind;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.util.TimeUtils3;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.presenter.remind.RemindEditMode;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.violation.model.beans.violation.vehicle.CustomRemind;

/**
 * 自定义提醒编辑：提醒内容和提醒时间，创建时为空，编辑时显示已保存的提醒。
 */
public class ReminderEditView extends BaseFrameView {
    private EditText contentView;
    private TextView dateView;

    public ReminderEditView(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_custom_reminder_edit;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        contentView = findViewById2(R.id.et_reminder_content);
        dateView = findViewById2(R.id.txt_reminder_date);
    }

    public void bindRemind(RemindEditMode mode, CustomRemind remind) {
        setTitle(mode == RemindEditMode.EDIT ? "编辑提醒" : "添加提醒");
        if (mode == RemindEditMode.EDIT && remind != null) {
            contentView.setText(remind.getTheme());
            // 保存的时间以秒计
            setReminderTime(remind.getTime() * 1000L);
        }
    }

    public void setReminderTime(long timeMillis) {
        dateView.setText(TimeUtils3.formatDateTime(timeMillis));
    }

    public String getReminderContent() {
        return contentView.getText().toString().trim();
    }
}
