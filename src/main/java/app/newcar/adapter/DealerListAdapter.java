/*
 * Shows one of several dealer groups as a checkbox list and keeps a separate selection of dealer
 * ids for each group. setDealerGroups installs the groups and resets per-group state: an empty id
 * set, and a pending flag that lets the first three rows auto-select as they bind. selectGroup
 * switches the visible group and the distance display, then rebinds; getItem and getCount read
 * only the selected group. Taps toggle a dealer's did in the current group's set, refuse to drop
 * the last one, clear the pending flag and send an analytics event. getSelectedIds exposes the
 * current set.
 */
package app.newcar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.newcar.holder.CarCardViewHolder;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.BaseViewHolderAdapter;
import cn.briletia.newcar.model.Dealer;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

// 经销商列表
public class DealerListAdapter extends BaseViewHolderAdapter<CarCardViewHolder> {
    /**
     * Keyed by group index; each set holds the dids of the checked dealers in that group. Entries
     * exist only for indices created by setDealerGroups, and binding and clicks read the current
     * group's set directly.
     */
    private Map<Integer, HashSet<Integer>> selectedIds;
    private Context context;
    /**
     * Each inner list is one group; only the one at selectedIndex is shown.
     */
    private List<List<Dealer>> dealerGroups;
    /**
     * Index into dealerGroups and the key for both per-group maps; starts at 0.
     */
    private int selectedIndex = 0;
    /**
     * Per group, true until the user changes the selection or a row at position 3 or later binds.
     * While it is true, binding rows 0 to 2 adds their dids to the selection.
     */
    private Map<Integer,Boolean> pendingSelect;
    /**
     * When true, each row's tag shows the dealer distance followed by km.
     */
    private boolean showDistance;

    public DealerListAdapter(Context context) {
        this.context = context;
        dealerGroups = new ArrayList<>();
        selectedIds = new HashMap<>();
        pendingSelect = new HashMap<>();
        // The first-line indent equals the title logo width plus 5 dp of spacing, so the title
        // text starts to the right of the logo.
        indentWidth = context.getResources().getDimensionPixelSize(
                R.dimen.vh_car_card_title_logo_width);
        spacing = ScreenUtils.dpToPx(context, 5.0f);
    }


    private int indentWidth;
    private int spacing;
    /**
     * LeadingMarginSpan.Standard with a rest value of 0 indents only the first line and lets
     * wrapped lines start at the edge. For example, a logo width of 40 px and spacing of 15 px
     * push line one by 55 px.
     */
    private void setIndentedText(TextView textView, String text) {
        SpannableString spannableString = new SpannableString(text);

        // 设置缩进宽度
        spannableString.setSpan(new LeadingMarginSpan.Standard(indentWidth + spacing, 0),
                0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    @Override
    public Dealer getItem(int position) {
        // Returns null when no group exists at selectedIndex or when position is past the end of
        // that group, including before setDealerGroups is called.
        if (dealerGroups != null && dealerGroups.size() > selectedIndex) {
            List<Dealer> items = dealerGroups.get(selectedIndex);
            if (items != null && items.size() > position) {
                return items.get(position);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // Counts only the selected group; a missing group or a null list counts as 0 rows.
        if (dealerGroups != null && dealerGroups.size() > selectedIndex) {
            List<Dealer> items = dealerGroups.get(selectedIndex);
            return items != null ? items.size() : 0;
        } else {
            return 0;
        }
    }

    public HashSet<Integer> getSelectedIds(){
        // Returns the live set for the current group, so a caller changing it also changes which
        // rows show as checked. Returns null when setDealerGroups created no entry for this index.
        return selectedIds.get(selectedIndex);
    }

    /**
     * contentPosition is 1-based, and reMarks tells the groups apart: index 0 is reported as 默认
     * and any other index as 距离最近.
     */
    private void trackSelectClick(int position) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName,"新车-询价页")
                .putString(AnalyticsEventKeys.Common.elementName,"新车-询价页-经销商复选框")
                .putNumber(AnalyticsEventKeys.Common.contentPosition, position+1)
                .putString(AnalyticsEventKeys.Common.reMarks,selectedIndex==0?"默认":"距离最近")
                .send();
    }

    @Override
    public void bindViewHolder(final CarCardViewHolder holder, final int position) {
        Dealer item = getItem(position);
        if (!showDistance) {
            holder.tagText.setVisibility(View.GONE);
        } else {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(item.getDistance() + "km");
        }

        holder.priceText.setText(item.getAddress());
        String name = item.getName();
        holder.titleText.setText(name);
        // A non-blank flag shows the logo and indents the title to make room for it. Both listener
        // methods return false, so Glide still delivers the result to the target; they only hide
        // the logo when loading fails or yields no drawable.
        if (StringUtils.isNotBlank(item.getFlag())) {
            holder.seriesLogo.setVisibility(View.VISIBLE);
            setIndentedText(holder.titleText, name);
            ImageLoader.loadUrl(context, item.getFlag())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.seriesLogo.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource == null) {
                                holder.seriesLogo.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(holder.seriesLogo);
        } else {
            // The logo view is reused across rows, so it is hidden explicitly here. The plain
            // setText above has already replaced any earlier indented title.
            holder.seriesLogo.setVisibility(View.GONE);
        }

        // A blank dealer price hides the divider and leaves the subtitle and detail text
        // untouched. Otherwise the value 暂未提供 is shown as is and any other price gets a 万 suffix,
        // so 12.5 becomes 12.5万; the discount shows as 已降N万 only when it is present.
        if (StringUtils.isBlank(item.getDealerPrice())) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            if ("暂未提供".equals(item.getDealerPrice())) {
                holder.subtitleText.setText("暂未提供");
            } else {
                holder.subtitleText.setText(item.getDealerPrice() + "万");
            }
            if (StringUtils.isBlank(item.getDiscount())) {
                holder.detailText.setVisibility(View.GONE);
            } else {
                holder.detailText.setVisibility(View.VISIBLE);
                holder.detailText.setText("已降" + item.getDiscount() + "万");
            }
        }

        // The check icon is recomputed on every bind from the group's set, because holders are
        // reused across rows.
        if (selectedIds.get(selectedIndex).contains(item.getDid())) {
            holder.brandLogo.setImageResource(R.drawable.ic_check);
        } else {
            holder.brandLogo.setImageResource(R.drawable.ic_uncheck_red);
        }

        // Auto-select phase: while the group's pending flag is true, rows 0, 1 and 2 are checked
        // and their dids are stored. The first bind of any later row turns the flag off for good.
        // Binding positions 0, 1, 2 and 3 in order therefore leaves three dids selected and the
        // flag false.
        if(position<3 && position<=getCount() && pendingSelect.get(selectedIndex)){
            holder.brandLogo.setImageResource(R.drawable.ic_check);
            selectedIds.get(selectedIndex).add(item.getDid());
        }else{
            pendingSelect.put(selectedIndex,false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a checked dealer unchecks it, unless it is the only one left. In that
                // case a toast asks for at least one, and the early return leaves both the
                // selection and the pending flag unchanged.
                if (selectedIds.get(selectedIndex).contains(item.getDid())) {
                    if (selectedIds.get(selectedIndex).size() <= 1) {
                        ToastUtils.makeText(context, "请至少选择1个经销商").show();
                        return;
                    }
                    holder.brandLogo.setImageResource(R.drawable.ic_uncheck_red);
                    selectedIds.get(selectedIndex).remove(item.getDid());
                } else {
                    holder.brandLogo.setImageResource(R.drawable.ic_check);
                    selectedIds.get(selectedIndex).add(item.getDid());
                }
                // Any real change of selection ends the auto-select phase, so later binds of rows
                // 0 to 2 no longer re-add dids the user removed.
                pendingSelect.put(selectedIndex, false);
                trackSelectClick(position);
            }
        });
    }

    @Override
    public CarCardViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.vh_car_card, null, false);
        return new CarCardViewHolder(root);
    }

    /**
     * A null argument is ignored. Otherwise every group gets a fresh empty id set and a pending
     * flag of true. selectedIndex and showDistance are kept and no refresh is triggered, so a
     * selectGroup call is needed to show the new data.
     */
    public void setDealerGroups(List<List<Dealer>> dealerGroups) {
        if (dealerGroups != null) {
            this.dealerGroups = dealerGroups;
            selectedIds.clear();
            for (int i = 0; i < dealerGroups.size(); i++) {
                selectedIds.put(i, new HashSet<>());
                pendingSelect.put(i,true);
            }
        }
    }

    /**
     * Indices above the group count return early; otherwise the new index and distance mode take
     * effect and all rows rebind.
     */
    public void selectGroup(int index, boolean showDistance) {
        if (index > dealerGroups.size()) {
            return;
        }
        this.showDistance = showDistance;
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

}
