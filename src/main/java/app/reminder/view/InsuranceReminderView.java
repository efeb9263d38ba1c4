/*
 * Insurance reminder frame that adds an edit action to the title bar. It shows the next insurance
 * date, the days left, the push state, company details and a service banner. bind stores the
 * record and company, then refreshView redraws every part from them, so each bind replaces the
 * whole display. The banner takes the first entry of VehicleManager's services and keeps it for
 * getService.
 */
package app.reminder.view;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.vehicle.manager.VehicleManager;
import cn.briletia.common.collection.ReadWriteList;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.model.beans.life.InsuranceCompany;
import cn.briletia.martin.model.beans.main.service.SimpleService;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInsuranceInfo;

public class InsuranceReminderView extends BaseFrameView {
    private TextView nextInsuranceView = null;
    private TextView daysLeftView = null;
    private ImageView productIcon = null;
    private TextView productNameView = null;

    /**
     * Set only by bind. refreshView dereferences it, so bind needs a non-null record.
     */
    private VehicleInsuranceInfo insuranceInfo = null;
    private InsuranceCompany product = null;
    private ToggleButton pushToggle = null;
    private View serviceLayout = null;
    private ImageView serviceImage = null;

    private SimpleService service = null;

    @Override
    public int getLayoutId2() {
        return R.layout.view_insurance_reminder;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("保险提醒");
        createTextView("编辑", 0).setId(R.id.tv_edit);
        nextInsuranceView = findViewById2(R.id.tv_next_insurance_time);
        daysLeftView = findViewById2(R.id.tv_days_left);
        productIcon = findViewById2(R.id.iv_company_icon);
        productNameView = findViewById2(R.id.tv_company_info);
        pushToggle = findViewById2(R.id.tg_insurance_push);

        serviceLayout = findViewById2(R.id.ll_service_info);
        serviceImage = findViewById2(R.id.iv_service_thumbnail);
    }

    public InsuranceReminderView(Activity activity) {
        super(activity);
    }

    private void refreshView(){
        // The record holds seconds; this scales them to milliseconds for formatting and
        // comparison.
        long timeSamp = insuranceInfo.getNext_insurance_time() * 1000;
        long nowSamp = System.currentTimeMillis();
        nextInsuranceView.setText("下次保险时间：" + TimeUtils3.formatDate(timeSamp));
        // Days are counted only while the expiry is still ahead and not today
        int days = 0;
        // With expiry tomorrow, now minus expiry is negative and the days differ, so daysBetween
        // supplies the count. With expiry today or already past, the branch is skipped and the
        // label reads 0.
        if(!TimeUtils3.isSameDay(nowSamp, timeSamp) && (nowSamp - timeSamp) <= 0){
            days = TimeUtils3.daysBetween(nowSamp, timeSamp);
        }

        daysLeftView.setText("距离保险到期还有：" + days + "天");
        // An attached checked-change listener fires here if the state changes, so binding after
        // attaching can trigger it.
        pushToggle.setChecked(insuranceInfo.isInsurance_push());

        // A null product clears the icon and name, as on a first bind.
        if(product != null){
            productIcon.setImageResource(product.getIconResId());
            // The company name and phone are joined by a single space.
            productNameView.setText(product.getName() + " " +product.getPhone());
        } else {
            productIcon.setImageDrawable(null);
            productNameView.setText("");
        }
        // When a later refresh finds no services, the banner is hidden but service keeps its
        // earlier value.
        ReadWriteList<SimpleService> services = VehicleManager.getInstance().getServices();
        if(services != null && services.size() > 0){
            serviceLayout.setVisibility(View.VISIBLE);
            service = services.get(0);
            ImageLoader
                    .loadUrl(getRootView().getContext(), service.getImage_url())
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .into(serviceImage);
        } else {
            serviceLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Must follow inflation, since refreshView writes to the inflated views.
     */
    public void bind(VehicleInsuranceInfo insuranceInfo, InsuranceCompany product){
        this.insuranceInfo = insuranceInfo;
        this.product = product;
        refreshView();
    }

    /**
     * Before inflation the listener is dropped, not stored for later.
     */
    public void setPushCheckedListener(CompoundButton.OnCheckedChangeListener listener){
        if(pushToggle != null){
            pushToggle.setOnCheckedChangeListener(listener);
        }
    }

    public SimpleService getService() {
        return service;
    }
}
