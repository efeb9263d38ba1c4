/*
 * Base holder for body rows; initView runs from the constructor, before any subclass field
 * initializers have run.
 */
package cn.briletia.newcar.widget.chartview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ChartItemHolder extends RecyclerView.ViewHolder {

    public ChartItemHolder(View itemView) {
        super(itemView);
        initView();
    }

    protected abstract void initView();
}
