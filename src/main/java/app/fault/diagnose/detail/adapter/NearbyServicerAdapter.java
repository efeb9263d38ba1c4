package app.fault.diagnose.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.kizuna.model.beans.NearbyServicer;
import cn.briletia.martin.R;
import cn.briletia.martin.util.DistanceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种门店的列表（type 同 NearbyServicerView），逐页追加；每行可以打电话或导航。
 */
public class NearbyServicerAdapter extends RecyclerView.Adapter<NearbyServicerAdapter.ServicerHolder> {
    private final Context context;
    private final int type;
    private final List<NearbyServicer> servicers = new ArrayList<>();
    private int loadedPages;
    private ServicerActionListener listener;

    public interface ServicerActionListener {
        void onNavigateClick(NearbyServicer servicer);

        void onCallClick(NearbyServicer servicer);
    }

    public NearbyServicerAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setServicerActionListener(ServicerActionListener listener) {
        this.listener = listener;
    }

    public int getType() {
        return type;
    }

    public boolean isEmpty() {
        return servicers.isEmpty();
    }

    /**
     * 下一次加载更多要请求的页（页从 1 开始）
     */
    public int getServicers() {
        return loadedPages + 1;
    }

    /**
     * 第一页：替换全部
     */
    public void setData(List<NearbyServicer> list) {
        servicers.clear();
        if (list != null) {
            servicers.addAll(list);
        }
        loadedPages = 1;
        notifyDataSetChanged();
    }

    /**
     * 之后的页：追加；空页不算一页
     */
    public void appendData(List<NearbyServicer> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        servicers.addAll(list);
        loadedPages++;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ServicerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServicerHolder(LayoutInflater.from(context).inflate(R.layout.item_nearby_servicer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ServicerHolder holder, int position) {
        final NearbyServicer servicer = servicers.get(position);
        holder.nameView.setText(servicer.getName());
        holder.addressView.setText(servicer.getAddress());
        holder.distanceView.setText(DistanceFormatter.formatDistance(servicer.getDistance()));
        holder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCallClick(servicer);
            }
        });
        holder.navigateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNavigateClick(servicer);
            }
        });
    }

    @Override
    public int getItemCount() {
        return servicers.size();
    }

    static class ServicerHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView addressView;
        final TextView distanceView;
        final View callView;
        final View navigateView;

        ServicerHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_servicer_name);
            addressView = itemView.findViewById(R.id.tv_servicer_address);
            distanceView = itemView.findViewById(R.id.tv_servicer_distance);
            callView = itemView.findViewById(R.id.tv_servicer_call);
            navigateView = itemView.findViewById(R.id.tv_servicer_navigate);
        }
    }
}
