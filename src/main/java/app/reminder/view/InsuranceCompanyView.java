/*
 * Insurance company picker that lists companies through an InsuranceAdapter, which also holds the
 * selection. A row tap, selectByName or selectItem sets the selected entry, and
 * getSelectedCompanyName reads it back. The adapter is created in onViewInflated, so the other
 * public methods depend on inflation.
 */
package app.reminder.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.violation.ui.InsuranceAdapter;
import cn.briletia.martin.model.beans.life.InsuranceCompany;
import cn.briletia.martin.mvp.view.base.BaseFrameView;

public class InsuranceCompanyView extends BaseFrameView {
    private ListView companyListView;
    private InsuranceAdapter companyAdapter;

    public InsuranceCompanyView(Activity activity) {
        super(activity);
    }

    /**
     * Only forwards the name to the adapter's selectByName. This class adds nothing to the list.
     */
    public void addCompany(String name){
        companyAdapter.selectByName(name);
    }

    public void setSelectedIndex(int index){
        companyAdapter.selectItem(index);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setTitle("保险公司");

        companyListView = findViewById2(R.id.lv_company);
        companyAdapter = new InsuranceAdapter(getRootView().getContext());
        companyListView.setAdapter(companyAdapter);
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter alone records the tapped position. No callback leaves this view.
                companyAdapter.setSelectedPosition(position);
            }
        });
    }

    /**
     * Returns an empty string, not null, when nothing is selected.
     */
    public String getSelectedCompanyName(){
        InsuranceCompany company = companyAdapter.getSelectedItem();
        if(company != null){
            return company.getName();
        }
        return "";
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_insurance_company;
    }
}
