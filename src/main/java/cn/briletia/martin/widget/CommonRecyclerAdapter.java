package cn.briletia.martin.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用 RecyclerView adapter：数据条目的类型为 1；hasAddButton 为 true 时末尾多一个类型 2 的“添加”条目。
 * 子类给出布局（或自己创建 holder）、绑定数据和处理点击。
 */
public abstract class CommonRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_ADD_BUTTON = 2;

    protected Context context;
    protected List<T> items = new ArrayList<>();

    public CommonRecyclerAdapter(Context context) {
        this.context = context;
    }

    protected abstract int getItemLayout(int itemType);

    protected abstract void bindViewHolder(VH holder, T item, int index);

    protected void onItemClick(View view, int index, T item) {
    }

    protected boolean hasAddButton() {
        return false;
    }

    @SuppressWarnings("unchecked")
    protected VH createViewHolder(int itemType) {
        View view = LayoutInflater.from(context).inflate(getItemLayout(itemType), null);
        return (VH) new CommonViewHolder(view);
    }

    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return items;
    }

    public T getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_ADD_BUTTON;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasAddButton() ? 1 : 0);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VH holder = createViewHolder(viewType);
        if (holder.itemView.getLayoutParams() == null) {
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        final T item = getItem(position);
        bindViewHolder(holder, item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    onItemClick(v, index, getItem(index));
                }
            }
        });
    }

    public static class CommonViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public CommonViewHolder(View itemView) {
            super(itemView);
        }

        public View findView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
