/*
 * Builds the hot-recommend service grid inside a container. setServices clears the container and
 * hides the root view when there are fewer than two services. With eight or more, the first four
 * become two pair rows and items four to seven become one four-column row, and anything past the
 * eighth is not shown. With fewer, it builds one pair row per two items, and an odd last item is
 * dropped. bindItem fills each item view and attaches a click handler that calls the callback,
 * hides the update flag and sends an analytics event. onViewInflated must run first, because it
 * sets container and inflater.
 */
package cn.briletia.martin.mvp.view.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.model.beans.main.HomeHotRecommendService;
import cn.briletia.martin.model.beans.main.HomeHotRecommendTag;
import cn.briletia.martin.model.beans.main.service.BaseService.ServiceCallback;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.flag.FlagTextView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.util.List;

import org.android.agoo.huawei.R;

public class HotRecommendSection extends BaseView {
    /**
     * Cap on how many services are laid out.
     */
    private final int maxCount = 8;
    private final int pairSize = 2;
    private LinearLayout container;
    private LayoutInflater inflater;
    private List<HomeHotRecommendService> services;
    private ServiceCallback clickListener;
    private final int pairLayoutRes = R.layout.layout_service_pair_horizontal;
    private final int rowLayoutRes = R.layout.layout_service_row;
    private final int itemLayoutRes = R.layout.layout_service_item;

    /**
     * Positions are sent 1-based, so the first item reports 1.
     */
    private void trackClick(String event, int position, HomeHotRecommendService service) {
        SensorsTracker.create(event)
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "首页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "首页-热门频道")
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, "频道图片")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, service.getUrl())
                .send();
    }

    @SuppressWarnings("ConstantConditions")
    private void bindItem(View itemView, final HomeHotRecommendService service) {
        if (itemView == null) {
            return;
        }
        // Index in the full list, so analytics positions follow the display order across pair rows
        // and the four-column row; for equal entries indexOf returns the first match.
        final int position = services.indexOf(service);
        final FlagTextView titleTv = itemView.findViewById(R.id.tips_netnews_title_text);
        titleTv.setFlagEnabled(true);
        TextView brief = itemView.findViewById(R.id.tips_netnews_brief_text);
        ImageView logo = itemView.findViewById(R.id.tips_netnews_picture_img);
        final ImageView tagImage = itemView.findViewById(R.id.tip_tag_image);
        titleTv.setText(service.getTitle());
        brief.setText(service.getSummary());
        HomeHotRecommendTag tag = service.getTag();
        // Tag image priority: the tag's own image URL, then the built-in new-logo drawable when
        // display_ad_tip is 1, otherwise hidden.
        if (tagImage != null) {
            if (tag != null && StringUtils.isNotEmpty(tag.getImage_url())) {
                tagImage.setVisibility(View.VISIBLE);
                ImageLoader.loadUrl(rootView.getContext(), tag.getImage_url())
                        .placeholder(0)
                        .error(0)
                        .into(tagImage);
            } else {
                if (service.getDisplay_ad_tip() == 1) {
                    tagImage.setVisibility(View.VISIBLE);
                    tagImage.setImageDrawable(rootView.getContext().getResources().getDrawable(R.drawable.tip_new_logo));
                } else {
                    tagImage.setVisibility(View.GONE);
                }
            }
        }
        if (logo != null) {
            DrawableImageViewTarget logoImage = new DrawableImageViewTarget(logo);
            ImageLoader.loadUrl(rootView.getContext(), service.getImage_url())
                    .error(R.drawable.icon_web_service)
                    .placeholder(R.drawable.icon_web_service)
                    .into(logoImage);
        }
        // The flag is keyed by the hot_service string plus the service id, so each service keeps
        // its own update state.
        titleTv.setFlagName(AppContext.getContext().getString(R.string.hot_service) + "_" + service.getHot_service_id());
        titleTv.setFlagEnabled(true);
        // A display_update of 1 shows the flag with the update time; any other value hides it.
        if (service.getDisplay_update() == 1) {
            titleTv.updateFlag(service.getDisplay_update_time());
        } else {
            titleTv.hideFlag();
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional, but the flag is hidden and the click tracked either
                // way.
                if (clickListener != null) clickListener.onServiceResult(service);
                titleTv.hideFlag();
                trackClick("adConfigurationClick", position, service);
            }
        });
    }

    private View createPairRow(HomeHotRecommendService... services) {
        // Anything other than exactly two services yields null, which the callers skip.
        if (services == null || services.length == 0 || services.length != pairSize) {
            return null;
        }
        View result = inflater.inflate(pairLayoutRes, null);
        View left = result.findViewById(R.id.left_item);
        View right = result.findViewById(R.id.right_item);
        try {
            bindItem(left, services[0]);
            bindItem(right, services[1]);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return result;
    }

    private View createRow(List<HomeHotRecommendService> services) {
        if (services == null || services.isEmpty()) {
            return null;
        }
        View result = inflater.inflate(rowLayoutRes, null);
        LinearLayout row = result.findViewById(R.id.hot_recommend_row);
        // A weight sum of 4, with each child at width 0 and weight 1, gives every item a quarter
        // of the row.
        row.setWeightSum(4);
        // The count is rounded down to even, e.g. 3 services give 2 items and 4 give 4.
        int size = services.size() / pairSize;
        for (int position = 0; position < size * pairSize; position++) {
            View v = inflater.inflate(itemLayoutRes, null);
            bindItem(v, services.get(position));
            // The fourth item is the last column, so its divider is hidden.
            if (position == 3) {
                v.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            row.addView(v, params);
        }
        return result;
    }

    @Override
    protected void onViewInflated() {
        container = findViewById(R.id.home_hot_recommend_container);
        inflater = LayoutInflater.from(rootView.getContext());
    }

    public void setServices(List<HomeHotRecommendService> services) {
        this.services = services;
        // An empty or single-item list shows nothing at all.
        if (this.services == null || this.services.size() <= 1) {
            container.removeAllViews();
            hideRootView();
            return;
        }

        container.removeAllViews();
        int size;
        if (services.size() >= maxCount) {
            // the first items are shown as pairs, the rest up to maxCount share one row
            for (int i = 0; i < maxCount; i++) {
                // Trace: i=0 pairs items 0 and 1, then the inner and loop increments bring i to 2,
                // which pairs 2 and 3; at i=4 the else branch runs.
                if (i < maxCount / 2) {
                    View row = createPairRow(services.get(i), services.get(i + 1));
                    if (row != null) {
                        container.addView(row);
                    }
                    i++;
                } else {
                    // Items 4 to 7 go into one row, and return ends the loop, so nothing past
                    // maxCount is laid out.
                    View row = createRow(services.subList(i, maxCount));
                    if (row != null) {
                        container.addView(row);
                    }
                    return;
                }
            }
        } else {
            // Example: 5 services give size 2, so pairs (0,1) and (2,3) are built and item 4 is
            // not shown.
            size = services.size() / 2;
            int count = 0;
            while (count < size * 2) {
                View row = createPairRow(services.get(count), services.get(count + 1));
                if (row != null) {
                    container.addView(row);
                }
                count = count + pairSize;
            }
        }


    }

    public void setClickListener(ServiceCallback callback) {
        // May be null; the item click handler checks for that.
        this.clickListener = callback;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
