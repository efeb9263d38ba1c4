package cn.briletia.finance.mvp.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.briletia.finance.model.beans.SpecialColumn;
import cn.briletia.finance.mvp.presenter.SpecialColumnActivity;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.mvp.view.base.BaseView;

import java.util.List;

/**
 * 理财首页的“专业团队”：每个专栏一行（专栏名、专家），点开专栏页。
 */
public class ProGroupsView extends BaseView {
    private final Fragment fragment;
    private BaseService.OnServiceClickListener listener;

    public ProGroupsView(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(BaseService.OnServiceClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        ((TextView) findViewById2(R.id.tv_pro_groups_title)).setText(title);
    }

    /**
     * null 清空
     */
    public void setData(List<SpecialColumn> columns) {
        ViewGroup container = findViewById2(R.id.ll_pro_groups);
        container.removeAllViews();
        if (columns == null) {
            return;
        }
        for (final SpecialColumn column : columns) {
            View row = LayoutInflater.from(container.getContext()).inflate(R.layout.item_finance_record, container, false);
            ((TextView) row.findViewById(R.id.tv_record_title)).setText(column.getName());
            ((TextView) row.findViewById(R.id.tv_record_summary)).setText(column.getSpecialist_name());
            row.setOnClickListener(v -> {
                if (fragment.getActivity() == null) return;
                Intent intent = new Intent(fragment.getActivity(), SpecialColumnActivity.class);
                intent.putExtra("extra_column_id", column.getId());
                fragment.startActivity(intent);
            });
            container.addView(row);
        }
    }

    public void release() {
        listener = null;
    }
}
