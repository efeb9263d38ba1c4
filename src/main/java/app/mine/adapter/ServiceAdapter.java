/*
 * Shows Service entries in a RecyclerView, each with a cover image and a title. createViewHolder
 * inflates the item layout itself, and bindViewHolder loads the image and sets the text. A tap
 * reports the 1-based slot to analytics and then hands control to the service's own click handler,
 * passing the context as an Activity.
 */
package app.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.Service;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.CommonRecyclerAdapter;
import cn.briletia.martin.widget.GradientBgImageView;
import cn.briletia.common.AppContext;

public class ServiceAdapter extends CommonRecyclerAdapter<ServiceAdapter.ServiceViewHolder, Service> {

    public ServiceAdapter(Context context) {
        super(context);
    }

    private void trackClick(String elementName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName,"我的tab页")
                .putString(AnalyticsEventKeys.Common.elementName,elementName)
                .send();
    }

    @Override
    protected int getItemLayout(int itemType) {
        // Returns 0 because createViewHolder below inflates its layout directly.
        return 0;
    }

    @Override
    protected ServiceViewHolder createViewHolder(int itemType) {
        // The layout is inflated with a null parent, so the root's layout_ attributes are not
        // applied from any parent.
        View v = LayoutInflater.from(context).inflate(R.layout.view_holder_mine_service_new, null);
        return new ServiceViewHolder(v);
    }

    @Override
    protected void bindViewHolder(ServiceViewHolder holder, Service concreteItem, int index) {
        // The placeholder and the error image are the same drawable, so a failed load looks the
        // same as one still in progress.
        ImageLoader.loadUrl(AppContext.getContext(), concreteItem.getImage_url())
                .placeholder(R.drawable.loading_default_320_160)
                .error(R.drawable.loading_default_320_160)
                .into(holder.cover);
        holder.title.setText(concreteItem.getTitle());
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder{
        private GradientBgImageView cover;
        private TextView title;
        public ServiceViewHolder(View view) {
            super(view);
            bindViews();
        }

        private void bindViews() {
             cover = itemView.findViewById(R.id.image);
             title = itemView.findViewById(R.id.title);
        }
    }

    @Override
    protected void onItemClick(View view, int index, Service service) {
        // The slot is 1-based, so index 0 is reported as position 1.
        trackClick("我的tab页面-工具位置"+(index+1));
        // The context must be an Activity, or this cast throws ClassCastException.
        service.onServiceClick((Activity) context);
    }
}
