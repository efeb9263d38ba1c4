/*
 * Feed row that asks the list to refresh when tapped. A tap on the whole item calls the
 * OnRefreshListener and then sends an analytics click event that uses pageId as the page name.
 * With no listener, a tap does nothing and sends no event.
 */
package cn.briletia.news.mvp.holder;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.view.View;

import cn.briletia.martin.util.analytics.sensors.SensorsTracker;

public class RefreshBarHolder extends BaseViewHolder {

    private OnRefreshListener refreshListener;

    private String pageId;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public RefreshBarHolder(View itemView, OnRefreshListener refreshListener, String pageId) {
        super(itemView);
        this.refreshListener = refreshListener;
        this.pageId = pageId;
        // Both fields are read through RefreshBarHolder.this when a tap happens, not captured from
        // the constructor parameters.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RefreshBarHolder.this.refreshListener != null) {
                    RefreshBarHolder.this.refreshListener.onRefresh();
                    SensorsTracker.create("appElementClick")
                            .putString(AnalyticsEventKeys.Common.pageName, RefreshBarHolder.this.pageId)
                            .putString(AnalyticsEventKeys.OldDriver.clickButton, "刷新栏")
                            .send();
                }
            }
        });
        init();
    }

    private void init() {

    }

    @Override
    public HolderType getHolderType() {
        return HolderType.RefreshBarViewHolder;
    }
}
