package app.fault.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.kizuna.model.beans.CarFault;
import cn.briletia.kizuna.model.beans.FaultGroup;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部指示灯页：每组一个标题和四列的指示灯格子，点一个指示灯交给 AllFaultView。
 */
public class AllFaultPresenter extends BaseView {
    private final Context context;
    private final AllFaultView faultView;
    private LinearLayout groupContainer;

    public interface AllFaultView {
        void onFaultClick(CarFault carFault);
    }

    public AllFaultPresenter(Context context, AllFaultView faultView) {
        this.context = context;
        this.faultView = faultView;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_all_fault;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        groupContainer = findViewById2(R.id.ll_fault_groups);
        ((TextView) findViewById2(R.id.tv_fault_title)).setText("全部指示灯");
    }

    public void setStatusBarHeight(int height) {
        View header = findViewById2(R.id.fault_header);
        header.setPadding(header.getPaddingLeft(), height, header.getPaddingRight(), header.getPaddingBottom());
    }

    public void setFaultGroups(List<FaultGroup> groups) {
        groupContainer.removeAllViews();
        if (groups == null) {
            return;
        }
        for (FaultGroup group : groups) {
            TextView title = new TextView(context);
            title.setText(group.getName());
            title.setTextColor(0xFF333333);
            title.setPadding(0, 24, 0, 12);
            groupContainer.addView(title);

            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new GridLayoutManager(context, 4));
            list.setNestedScrollingEnabled(false);
            list.setAdapter(new FaultAdapter(group.getIndicators()));
            groupContainer.addView(list);
        }
    }

    private class FaultAdapter extends RecyclerView.Adapter<FaultHolder> {
        private final List<CarFault> faults;

        FaultAdapter(List<CarFault> faults) {
            this.faults = faults == null ? new ArrayList<CarFault>() : faults;
        }

        @NonNull
        @Override
        public FaultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FaultHolder(LayoutInflater.from(context).inflate(R.layout.item_fault, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FaultHolder holder, int position) {
            final CarFault fault = faults.get(position);
            holder.nameView.setText(fault.getName());
            ImageLoader.loadUrl(context, fault.getIcon()).placeholder(0).error(0).into(holder.iconView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (faultView != null) {
                        faultView.onFaultClick(fault);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return faults.size();
        }
    }

    private static class FaultHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;

        FaultHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.fault_icon_view);
            nameView = itemView.findViewById(R.id.name_view);
        }
    }
}
