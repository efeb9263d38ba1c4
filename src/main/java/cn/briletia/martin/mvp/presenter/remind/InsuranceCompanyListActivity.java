/*
 * Shows a list of insurance companies and returns the chosen name to the screen that started it.
 * The caller's current choice arrives in "extra_cnsurance_company_name". A non-empty name is
 * passed to the view's addCompany to place the list; otherwise the first entry is selected.
 * Confirming writes the selected name back under the same key with RESULT_OK.
 */
package cn.briletia.martin.mvp.presenter.remind;

import android.os.Bundle;
import android.view.View;

import app.reminder.view.InsuranceCompanyView;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.StringUtils2;

public class InsuranceCompanyListActivity extends BasePresenterActivity {

    @Override
    protected BaseView createView() {
        return createListView();
    }

    protected InsuranceCompanyView createListView() {
        return new InsuranceCompanyView(this);
    }

    @Override
    public void onPresenterCreate(Bundle savedInstanceState) {
        super.onPresenterCreate(savedInstanceState);
        ((InsuranceCompanyView) contentView).setClickListeners(this, R.id.btn_confirm);
        String company_name = getIntent().getStringExtra("extra_cnsurance_company_name");

        //列表定位
        if (StringUtils2.isNotEmpty(company_name)) {
            ((InsuranceCompanyView) contentView).addCompany(company_name);
        } else {
            ((InsuranceCompanyView) contentView).setSelectedIndex(0);
        }
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                String company_name = ((InsuranceCompanyView) contentView).getSelectedCompanyName();
                // The launching intent is reused as the result, so its other extras go back too,
                // and the selected name overwrites the one that was sent in.
                getIntent().putExtra("extra_cnsurance_company_name", company_name);
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            default:
                super._onClick(v);
        }
    }

}
