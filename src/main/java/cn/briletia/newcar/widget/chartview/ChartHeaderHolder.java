/*
 * Base holder for every chart cell; initView runs from the constructor, before any subclass field
 * initializers have run.
 */
package cn.briletia.newcar.widget.chartview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ChartHeaderHolder extends RecyclerView.ViewHolder {
    
    public ChartHeaderHolder(View itemView) {
        super(itemView);
        initView();
    }

    protected abstract void initView();
}
