/*
 * Shows the vehicle types of one car brand as a list split into sections by sub-brand, above an
 * optional entry that opens the brand's second-hand vehicle page. loadBrand stores the brand and
 * redraws at once from CarQuoteCache, then runs a ServiceTask for the brand id. On success the
 * response is written into that cache and refreshContent rebuilds the adapter from the cache
 * again, so the list only ever reads from the cache. On failure, an inline retry link is shown
 * only when the list is empty, and it calls loadBrand again. initViews must run before loadBrand
 * or setRetryListener, because both use views it looks up, and loadTask is cancelled before each
 * new load and on detach.
 */
package cn.briletia.martin.activity.life.quote;

import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.model.beans.life.quote.CarQuoteBrand;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleTypesResp;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.request.ServiceTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener;
import cn.briletia.martin.widget.indexlist.IndexListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarTypeFragment extends BaseFragment {
    private ListView listView;
    private ViewGroup secondHandContainer;
    private TextView secondHandTitle, secondHandPrice;
    private ProgressBar loadingBar;
    private CarTypeAdapter adapter;
    private View retryView;
    private TextView errorText;
    private ServiceTask loadTask;
    /**
     * The brand last passed to loadBrand; refreshContent and the retry link both read it, so it
     * must be set before either runs.
     */
    private CarQuoteBrand brand;
    private BaseFragment retryListener;

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findView(R.id.list_view);
        adapter = new CarTypeAdapter();
        listView.setAdapter(adapter);
        secondHandContainer = (ViewGroup) findView(R.id.rl_quote_container);
        secondHandTitle = (TextView) findView(R.id.tv_export_car_title);
        secondHandPrice = (TextView) findView(R.id.tv_car_model_price);
        loadingBar = (ProgressBar) findView(R.id.pb_car_type_loading);
        retryView = findView(R.id.layout_retry);
        errorText = (TextView) findView(R.id.tv_car_type_error);
        // LinkMovementMethod is what lets the ClickableSpan built in showLoadError receive taps;
        // without it the retry text would not respond.
        errorText.setMovementMethod(LinkMovementMethod.getInstance());
        listView.setOnItemClickListener(new SectionItemClickListener() {
            @Override
            public void onSectionItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id) {
                LogManager.getInstance(AppContext.getContext()).logEvent("1138");

                // The two positions index a sub-brand section and a type inside it, in the order
                // CarTypeAdapter.setVehicleTypes built them.
                CarQuoteVehicleType type = adapter.getItemInSection(groupPosition, childPosition);
                // Uses the same extra keys as InterestingVehicleActivity.openModelList, so both
                // screens open QuoteModelListActivity the same way.
                Intent i = new Intent(getActivity(), QuoteModelListActivity.class);
                i.putExtra("VEHICLE_TYPE_NAME", type.getName());
                i.putExtra("VEHICLE_TYPE_ID", type.getVehicle_type_id());
                startActivity(i);
            }

            @Override
            public void onSectionHeaderClick(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onHeaderViewClick(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onFooterClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * retryView is assigned in initViews, so this must be called after it; the given fragment
     * handles clicks on the retry layout.
     */
    public void setRetryListener(final BaseFragment listener) {
        this.retryListener = listener;
        retryView.setOnClickListener(retryListener);
    }

    public void loadBrand(final CarQuoteBrand brand) {
        this.brand = brand;
        errorText.setVisibility(View.GONE);
        // Draws whatever the cache already holds for this brand, so a brand loaded earlier appears
        // before the request finishes.
        refreshContent();
        // The spinner is shown only when the cache gave nothing to display.
        if (adapter.isEmpty()) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Any request still pending from an earlier call is cancelled before loadTask is replaced.
        TaskUtils.cancelTask(loadTask);
        // Without an attached activity no request is made, and only the cached content drawn above
        // remains.
        if (getActivity() == null) {
            return;
        }
        loadTask = new ServiceTask(getActivity(), brand.getBrand_id());
        loadTask.setCacheFlags(true, true);
        loadTask.setShowProgress(false);
        loadTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask target, Object data) {
                // A null response or a null list leaves the cache unchanged, but the spinner is
                // still hidden and the list redrawn from the cache.
                CarQuoteVehicleTypesResp r = (CarQuoteVehicleTypesResp) loadTask.getResult();
                if (r != null && r.getVehicle_types() != null) {
                    // An empty list is cached too, so later redraws of this brand show an empty
                    // list rather than an older one.
                    CarQuoteCache.getInstance().setVehicleTypes(brand, r.getVehicle_types());
                    if (r.getVehicle_types().size() == 0) {
                        errorText.setText("暂无该品牌车型，敬请期待");
                        errorText.setVisibility(View.VISIBLE);
                    }else {
                        errorText.setVisibility(View.GONE);
                    }
                }
                loadingBar.setVisibility(View.GONE);
                refreshContent();
            }

            @Override
            public void onFail(BaseTask target, Object data) {
                // The error text appears only when nothing is listed, so a list drawn from the
                // cache stays visible after a failed refresh.
                loadingBar.setVisibility(View.GONE);
                if (adapter.isEmpty()) {
                    errorText.setVisibility(View.VISIBLE);
                    showLoadError();
                }
            }
        });
        loadTask.execute();
    }

    /**
     * Reads the brand field, so it needs loadBrand to have set it; both the second-hand entry and
     * the list are rebuilt on each call.
     */
    private void refreshContent() {
        if (StringUtils.isNotBlank(brand.getSecond_hand_vehicle_url())) {
            secondHandContainer.setVisibility(View.VISIBLE);
            secondHandTitle.setText(brand.getName() + "二手车");
            String price;
            // Prices are in units of ten thousand yuan: 3.5 gives "3.50万元起", while 0.8 is
            // multiplied to 8000 and gives "8000元起".
            if (brand.getSecond_hand_vehicle_min_price() >= 1) {
                price = String.format("%.2f万元起", brand.getSecond_hand_vehicle_min_price());
            } else {
                price = String.format("%.0f元起", brand.getSecond_hand_vehicle_min_price() * 10000);
            }
            secondHandPrice.setText(price);
            // The listener is replaced on each refresh and reads the brand field when clicked, so
            // it opens the URL of the brand current at that moment.
            secondHandContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogManager.getInstance(AppContext.getContext()).logEvent("1137");

                    RedirectUtils.openUrl(getActivity(), brand.getSecond_hand_vehicle_url());
                }
            });
        }else {
            secondHandContainer.setVisibility(View.GONE);
        }

        // setVehicleTypes treats a null list as empty, leaving zero sections.
        List<CarQuoteVehicleType> types = CarQuoteCache.getInstance().getVehicleTypes(brand);
        adapter.setVehicleTypes(types);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the message in two parts, with click and colour spans over the whole retry part;
     * tapping it reruns loadBrand for the same brand.
     */
    private void showLoadError() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("数据加载失败，");
        SpannableString reload = SpannableString.valueOf("点击重试");
        reload.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                loadBrand(brand);
            }
        }, 0, reload.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // getResources needs the fragment attached, which holds while onFail can still run because
        // the task is cancelled in onDetach.
        reload.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.light_black)), 0, reload.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(reload);
        errorText.setText(builder);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TaskUtils.cancelTask(loadTask);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_car_type;
    }


    /**
     * Keeps two structures in step: a map from sub-brand name to its types, and a list of names in
     * first-seen order that fixes section order, since HashMap has no order.
     */
    private class CarTypeAdapter extends IndexListAdapter {
        private final Map<String, List<CarQuoteVehicleType>> vehicleTypesBySubBrand = new HashMap<>();
        private final List<String> subBrandNames = new ArrayList<>();

        public CarTypeAdapter() {
        }

        @Override
        public String getSection(int section) {
            // An out-of-range section gives an empty title instead of throwing.
            if (section >= getSectionCount()) {
                return "";
            }
            return subBrandNames.get(section);
        }

        /**
         * Rebuilds both structures from scratch. Example: types A(sub X), B(sub Y), C(sub X) give
         * sections [X, Y] with X = [A, C] and Y = [B]; a null list gives no sections. A null
         * sub-brand name also works, as its own section key.
         */
        public void setVehicleTypes(final List<CarQuoteVehicleType> types) {
            vehicleTypesBySubBrand.clear();
            subBrandNames.clear();
            if (types != null) {
                for (CarQuoteVehicleType type : types) {
                    String subBrandName = type.getSub_brand_name();
                    List<CarQuoteVehicleType> vehicleTypeList = vehicleTypesBySubBrand.get(subBrandName);
                    if (vehicleTypeList == null) {
                        vehicleTypeList = new ArrayList<>();
                        vehicleTypesBySubBrand.put(subBrandName, vehicleTypeList);
                    }
                    vehicleTypeList.add(type);

                    // Keeps each name once, so every sub-brand forms exactly one section however
                    // many types it has.
                    if (!subBrandNames.contains(subBrandName)) {
                        subBrandNames.add(subBrandName);
                    }
                }
            }
        }

        @Override
        public CarQuoteVehicleType getItemInSection(final int groupPosition, final int childPosition) {
            // Unlike getSection and getCountInSection there is no range check here, so callers
            // must pass positions inside the current data.
            String subBrandName = subBrandNames.get(groupPosition);
            return vehicleTypesBySubBrand.get(subBrandName).get(childPosition);
        }

        @Override
        public int getCountInSection(int section) {
            if (section >= getSectionCount()) {
                return 0;
            }
            String subBrandName = subBrandNames.get(section);
            return vehicleTypesBySubBrand.get(subBrandName).size();
        }

        @Override
        public int getSectionCount() {
            return subBrandNames.size();
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            // Recycled header rows carry their HeaderHolder as a tag, so lookups happen only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.list_item_related_model_header, null);
                holder = new HeaderHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            String title = getSection(section);
            holder.titleText.setText(title);

            return convertView;
        }

        @Override
        public View getSectionItemView(int section, int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.list_item_vehicle_model, null);
                itemHolder = new ItemHolder(convertView);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            // Rows are reused across positions, so every field is set again on each bind.
            CarQuoteVehicleType type = this.getItemInSection(section, position);
            ImageLoader.loadUrl(getContext(), type.getImage_url())
                    .placeholder(R.drawable.icon_car_position_default)
                    .error(R.drawable.icon_car_position_default)
                    .into(itemHolder.image);
            itemHolder.nameText.setText(type.getName());
            itemHolder.priceText.setText(MartinStringUtils.formatPriceRange(type.getMin_price(), type.getMax_price()));

            // The last item of a section that is followed by another section has no divider
            boolean hideDivider = position == this.getCountInSection(section) - 1
                    && section != this.getSectionCount() - 1;
            // The VISIBLE branch is needed because a recycled row may still have the divider
            // hidden from its previous position.
            if (hideDivider) {
                itemHolder.divider.setVisibility(View.GONE);
            } else {
                itemHolder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class HeaderHolder {
            TextView titleText;

            HeaderHolder(View view) {
                titleText = view.findViewById(R.id.tv_student_company_list_header);
            }
        }

        private class ItemHolder {
            ImageView image;
            TextView nameText;
            TextView priceText;
            View divider;

            ItemHolder(View view) {
                image = view.findViewById(R.id.iv_car_model_image);
                nameText = view.findViewById(R.id.tv_car_model_name);
                priceText = view.findViewById(R.id.tv_car_model_price);
                divider = view.findViewById(R.id.line);
            }
        }
    }
}
