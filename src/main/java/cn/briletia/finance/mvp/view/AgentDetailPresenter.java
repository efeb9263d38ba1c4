package cn.briletia.finance.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.finance.model.beans.Agent;
import cn.briletia.finance.model.beans.AgentDetail;
import cn.briletia.finance.model.beans.Project;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.martin.widget.pageable.binder.ListLoader;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台详情页：平台信息、“立即投资”和专栏入口，下面是平台的项目列表，上拉由 taskProvider 加载下一页。
 */
public class AgentDetailPresenter extends BaseView {
    private final Context context;
    private final ListLoader.ConditionFilterDelegate taskProvider;
    private final List<Project> projects = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private ProjectAdapter adapter;

    public AgentDetailPresenter(Context context, ListLoader.ConditionFilterDelegate taskProvider) {
        this.context = context;
        this.taskProvider = taskProvider;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_finance_agent_detail;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        refreshLayout = findViewById2(R.id.refresh_layout);
        RecyclerView list = findViewById2(R.id.project_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ProjectAdapter();
        list.setAdapter(adapter);
        new ListLoader.ListBinderBuilder(context)
                .setRefreshLayout(refreshLayout)
                .setContentView(list)
                .setDataClearer(adapter)
                .setTaskProvider(taskProvider)
                .build();
        // 只能上拉加载，不能下拉刷新
        refreshLayout.setEnableRefresh(false);
        if (context instanceof View.OnClickListener) {
            findViewById2(R.id.retry).setOnClickListener((View.OnClickListener) context);
        }
    }

    public RefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void showLoading() {
        findViewById2(R.id.retry).setVisibility(View.GONE);
    }

    public void showError() {
        findViewById2(R.id.retry).setVisibility(View.VISIBLE);
    }

    public void showDetail(AgentDetail detail) {
        Agent agent = detail.getAgent();
        if (agent != null) {
            ((TextView) findViewById2(R.id.tv_agent_name)).setText(agent.getName());
            ((TextView) findViewById2(R.id.tv_agent_company)).setText(agent.getCompany_name());
            ((TextView) findViewById2(R.id.tv_agent_summary)).setText(agent.getHot_title());
            ImageLoader.loadUrl(context, agent.getLogo()).into((ImageView) findViewById2(R.id.iv_agent_logo));
        }
        projects.clear();
        if (detail.getProjects() != null) {
            projects.addAll(detail.getProjects());
        }
        adapter.notifyDataSetChanged();
    }

    public void addProjects(List<Project> list) {
        projects.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private class ProjectAdapter extends RecyclerView.Adapter<ProjectHolder> implements AdapterItemListener<Project> {
        @NonNull
        @Override
        public ProjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ProjectHolder(LayoutInflater.from(context).inflate(R.layout.item_finance_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ProjectHolder holder, int position) {
            final Project project = projects.get(position);
            holder.titleView.setText(project.getName());
            holder.summaryView.setText(project.getIs_freeze() == 1 ? "暂停投资" : project.getHot_title());
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("extra_url", project.getUrl());
                context.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return projects.size();
        }

        @Override
        public void clearData() {
            projects.clear();
            notifyDataSetChanged();
        }
    }

    static class ProjectHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView summaryView;

        ProjectHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_record_title);
            summaryView = itemView.findViewById(R.id.tv_record_summary);
        }
    }
}
