/*
 * Inspection reminder frame that adds a recalculate action to the title bar. bindInspectionInfo
 * fills its labels, push toggle and thumbnail from an inspection record. The date lines come from
 * second-based times, and the sticker line appears only when its time is useful. The first extra
 * service from the shared VehicleManager instance drives the thumbnail and is kept for getService.
 * The field stays null until a bind finds services.
 */
package app.reminder.view;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.vehicle.manager.VehicleManager;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.model.beans.main.service.SimpleService;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;

public class InspectionReminderView extends BaseFrameView {
    private TextView ruleView = null;
    private TextView nextCheckView = null;
    private TextView nextStampView = null;
    private ToggleButton pushToggle = null;
    private ImageView imageView = null;

    private SimpleService service  = null;

    @Override
    public int getLayoutId2() {
        return R.layout.view_inspection_reminder;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("年检提醒");
        // Gives the created title-bar text a fixed id, so it can be looked up by
        // R.id.tv_recalculate.
        createTextView("重新计算", 0).setId(R.id.tv_recalculate);
        ruleView = findViewById2(R.id.tv_inspection_rule);
        nextCheckView = findViewById2(R.id.tv_next_check_time);
        nextStampView = findViewById2(R.id.tv_next_stamp_time);
        pushToggle = findViewById2(R.id.tg_inspection_push);
        imageView = findViewById2(R.id.iv_inspection_thumbnail);
    }


    public InspectionReminderView(Activity activity) {
        super(activity);
    }

    /**
     * Works only after inflation, because pushToggle is null until onViewInflated runs.
     */
    public void setPushCheckedListener(CompoundButton.OnCheckedChangeListener listener){
        pushToggle.setOnCheckedChangeListener(listener);
    }

    public SimpleService getService() {
        return service;
    }

    public void bindInspectionInfo(VehicleInspectionInfo inspectionInfo){
        if(inspectionInfo == null){
            return;
        }
        // Resolved on each bind through the view's context. It tints part of both date lines.
        int color = getRootView().getContext().getResources().getColor(R.color.color_primary_orange);
        String text = "下次车辆年检时间：" + TimeUtils3.formatDate(inspectionInfo.getNext_check_time() * 1000L) + "前";
        SpannableString spString = new SpannableString(text);
        // Tints characters at indices 2 to 5 of the fixed prefix. The range depends on that
        // prefix's wording, so rewording the prefix moves the highlight. Times arrive in seconds
        // and are scaled by 1000L.
        spString.setSpan(new ForegroundColorSpan(color), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nextCheckView.setText(spString);
        // Zero, negative or same-as-check times hide the sticker line entirely. Only a positive,
        // distinct time shows it.
        if(inspectionInfo.getNext_stamp_time() > 0 && inspectionInfo.getNext_stamp_time() != inspectionInfo.getNext_check_time()){
            String stampText = "下次领年检标时间：" + TimeUtils3.formatDate(inspectionInfo.getNext_stamp_time() * 1000L) + "前";
            SpannableString stampSpan = new SpannableString(stampText);
            stampSpan.setSpan(new ForegroundColorSpan(color), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nextStampView.setText(stampSpan);
            nextStampView.setVisibility(View.VISIBLE);
        } else {
            nextStampView.setVisibility(View.GONE);
        }
        ruleView.setText(inspectionInfo.getRule());
        // A checked-change listener that is already attached fires here whenever the state
        // actually changes. Attaching the listener after the first bind keeps binding from
        // triggering it.
        pushToggle.setChecked(inspectionInfo.isInspection_push());

        // Only the first entry is used. A null or empty list hides the image, but the field keeps
        // any service from an earlier bind.
        ReadWriteList<SimpleService> services = VehicleManager.getInstance().getExtraServices();
        if(services != null && services.size() > 0){
            imageView.setVisibility(View.VISIBLE);
            service = services.get(0);
            // The default image shows while loading and again if loading fails.
            ImageLoader
                    .loadUrl(getRootView().getContext(), service.getImage_url())
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
