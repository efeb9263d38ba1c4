package cn.briletia.finance.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.finance.model.beans.Agent;
import cn.briletia.finance.mvp.presenter.AgentDetailActivity;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.martin.widget.pageable.binder.ListLoader;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 理财首页一个标签页下的平台列表，上拉由 taskProvider 加载下一页；点平台打开平台详情。
 */
public class AgentListPresenter extends BaseView {
    private final Activity activity;
    private final ListLoader.ConditionFilterDelegate taskProvider;
    private final boolean isSecondPage;
    private final int tabIndex;
    private final List<Agent> agents = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private AgentAdapter adapter;

    public AgentListPresenter(Activity activity, ListLoader.ConditionFilterDelegate taskProvider, boolean isSecondPage, int tabIndex) {
        this.activity = activity;
        this.taskProvider = taskProvider;
        this.isSecondPage = isSecondPage;
        this.tabIndex = tabIndex;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_finance_agent_list;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        refreshLayout = findViewById2(R.id.refresh_layout);
        RecyclerView list = findViewById2(R.id.agent_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new AgentAdapter();
        list.setAdapter(adapter);
        new ListLoader.ListBinderBuilder(activity)
                .setRefreshLayout(refreshLayout)
                .setContentView(list)
                .setDataClearer(adapter)
                .setTaskProvider(taskProvider)
                .build();
        refreshLayout.setEnableRefresh(false);
    }

    public RefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setAgents(List<Agent> list) {
        agents.clear();
        if (list != null) agents.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void addAgents(List<Agent> list) {
        if (list != null) agents.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void release() {
        refreshLayout.setOnRefreshLoadMoreListener(null);
    }

    private class AgentAdapter extends RecyclerView.Adapter<AgentHolder> implements AdapterItemListener<Agent> {
        @NonNull
        @Override
        public AgentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AgentHolder(LayoutInflater.from(activity).inflate(R.layout.item_finance_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AgentHolder holder, int position) {
            final Agent agent = agents.get(position);
            holder.titleView.setText(agent.getName());
            holder.summaryView.setText(agent.getHot_title());
            holder.valueView.setText(agent.getMin_annualized_interval() + "~" + agent.getMax_annualized_interval());
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(activity, AgentDetailActivity.class);
                intent.putExtra("extra_app_key", agent.getApp_key());
                activity.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return agents.size();
        }

        @Override
        public void clearData() {
            agents.clear();
            notifyDataSetChanged();
        }
    }

    static class AgentHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView summaryView;
        final TextView valueView;

        AgentHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_record_title);
            summaryView = itemView.findViewById(R.id.tv_record_summary);
            valueView = itemView.findViewById(R.id.tv_record_value);
        }
    }
}
