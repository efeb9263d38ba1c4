package cn.briletia.finance.mvp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.finance.model.beans.InvestmentRecord;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 交易记录页：投资记录列表，上拉加载下一页；没有记录时显示空视图。
 */
public class TransactionRecordView extends BaseView {
    private final Context context;
    private final PresenterListener listener;
    private final List<InvestmentRecord> records = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private RecordAdapter adapter;

    public interface PresenterListener {
        void onLoadRequest(boolean isLoadMore);
    }

    public TransactionRecordView(Context context, PresenterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_finance_transaction_records;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        refreshLayout = findViewById2(R.id.refresh_layout);
        emptyView = findViewById2(R.id.ll_empty_view);
        RecyclerView list = findViewById2(R.id.record_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecordAdapter();
        list.setAdapter(adapter);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(layout -> {
            if (listener != null) listener.onLoadRequest(true);
        });
        emptyView.setOnClickListener(v -> {
            if (listener != null) listener.onLoadRequest(false);
        });
    }

    /**
     * 一页加载完成（true）或失败（false）时收起上拉的加载状态
     */
    public void showLoading(boolean success) {
        refreshLayout.finishLoadMore(success);
    }

    public void setHasMore(boolean hasMore) {
        refreshLayout.setNoMoreData(!hasMore);
    }

    public void showRecords(List<InvestmentRecord> list) {
        records.clear();
        if (list != null) records.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void appendRecords(List<InvestmentRecord> list) {
        if (list != null) records.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void showEmpty() {
        records.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.VISIBLE);
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {
        @NonNull
        @Override
        public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecordHolder(LayoutInflater.from(context).inflate(R.layout.item_finance_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
            InvestmentRecord record = records.get(position);
            holder.titleView.setText(record.getName());
            // investment time is in seconds
            holder.summaryView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                    .format(new Date(record.getInvestment_time() * 1000L)));
            holder.valueView.setText(String.format(Locale.CHINA, "%.2f元", record.getInvestment_money()));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView summaryView;
        final TextView valueView;

        RecordHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_record_title);
            summaryView = itemView.findViewById(R.id.tv_record_summary);
            valueView = itemView.findViewById(R.id.tv_record_value);
        }
    }
}
