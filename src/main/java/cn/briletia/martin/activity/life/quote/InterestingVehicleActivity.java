/*
 * Lists vehicle types similar to one given type and model in a paged pull-to-refresh list, and
 * tapping one opens its model list. The activity acts as the PageLoader callback: the reload task
 * fetches page 0 and replaces the adapter contents, showing an empty view when nothing comes back.
 * The append task fetches the next page, adds it, and marks the end on an empty result. The type
 * and model ids come from intent extras, and a lazily inflated error view reloads the list when
 * clicked.
 */
package cn.briletia.martin.activity.life.quote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.base.ApiTask;
import cn.briletia.martin.task.base.SimilarVehicleTypesTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageable.listview.ListAdapterHelper;
import cn.briletia.martin.widget.pageable.binder.ListAdapter2;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.martin.widget.pageable.binder.PageLoaderViewHolder;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableListView;

import java.util.List;

/**
 * 感兴趣的车型页面.
 */
public class InterestingVehicleActivity extends BaseFrameActivity implements PageLoader.PageLoaderCallback {

    public static final String EXTRA_VEHICLE_TYPE_ID = "extra_vehicle_type_id";
    public static final String EXTRA_VEHICLE_MODEL_ID = "extra_vehicle_model_id";

    private PageLoader pageLoader;
    private VehicleListAdapter adapter;
    private PullRefreshLayout refreshLayout;
    private PullableListView listView;

    private View emptyView;
    private ViewStub errorStub;
    private View errorView;

    /**
     * Both stay -1 when the intent lacks the extra and are passed to the task unchanged.
     */
    private int vehicleTypeId, vehicleModelId;

    private void readIntentExtras() {
        Intent intent = getIntent();
        vehicleModelId = intent.getIntExtra(EXTRA_VEHICLE_MODEL_ID, -1);
        vehicleTypeId = intent.getIntExtra(EXTRA_VEHICLE_TYPE_ID, -1);
    }

    private void initListView() {
        refreshLayout = findViewById(R.id.swipe_refresh_list);
        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogManager.getInstance(InterestingVehicleActivity.this).logEvent("1164");

                // ListView positions count header rows but the adapter does not, so headers are
                // subtracted before the lookup.
                int pt = position - listView.getHeaderViewsCount();
                CarQuoteVehicleType type = adapter.getItem(pt);
                openModelList(type);
            }
        });
        PageLoader.PageLoaderBuilder builder = new PageLoader.PageLoaderBuilder();
        builder.setCallback(this);
        builder.setViewHolder(new PageLoaderViewHolder(refreshLayout, listView));
        adapter = new VehicleListAdapter();
        builder.setAdapter(adapter);
        ListLoadingHelper helper = new ListLoadingHelper(this);
        ListAdapterHelper listAdapterHelper = new ListAdapterHelper(listView, helper);
        builder.setAdapterHelper(listAdapterHelper);
        builder.setAutoLoad(false);
        pageLoader = builder.build();
        // Starts the first load. The reload callbacks use emptyView and errorStub, which initViews
        // assigns only after initListView returns, so the callbacks must not run before then.
        pageLoader.refresh(true);
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and reused; its clicks
     * reach onClick, which reloads when the id is layout_error_view.
     */
    private void showErrorView() {
        if (errorView == null) {
            errorView = errorStub.inflate();
            errorView.setOnClickListener(this);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void openModelList(final CarQuoteVehicleType type) {
        Intent i = new Intent(InterestingVehicleActivity.this, QuoteModelListActivity.class);
        i.putExtra("VEHICLE_TYPE_NAME", type.getName());
        i.putExtra("VEHICLE_TYPE_ID", type.getVehicle_type_id());
        startActivity(i);
    }

    @Override
    public ApiTask createAppendPageTask() {
        // Pages are zero-based with 20 items each, so the next page comes from the item count: 20
        // items give ceil(1.0) = 1, 40 give 2, and 45 give ceil(2.25) = 3.
        int pageNum = (int) Math.ceil(adapter.getCount() * 1.0f / 20.0f);
        final SimilarVehicleTypesTask task = new SimilarVehicleTypesTask(this, vehicleTypeId,
                vehicleModelId, pageNum, 20);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask target, Object data) {
                hideErrorView();
                List<CarQuoteVehicleType> subVehicleTypes = task.getSimilarVehicleTypes();
                // A null or empty page tells the loader there is nothing more to append.
                if (subVehicleTypes != null && subVehicleTypes.size() > 0) {
                    adapter.addAll(subVehicleTypes);
                }else {
                    pageLoader.setHasMore(false);
                }
            }

            // A failed append leaves the items already loaded in place.
            @Override
            public void onFail(BaseTask target, Object data) {
            }
        });
        return task;
    }

    @Override
    public ApiTask createReloadPageTask() {
        final SimilarVehicleTypesTask task = new SimilarVehicleTypesTask(this, vehicleTypeId,
                vehicleModelId, 0, 20);
        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask target, Object data) {
                hideErrorView();
                List<CarQuoteVehicleType> subVehicleTypes = task.getSimilarVehicleTypes();
                // A non-empty first page replaces all items and hides the empty view; otherwise
                // the list is cleared and the empty view shown.
                if (subVehicleTypes != null &&subVehicleTypes.size() != 0) {
                    adapter.replaceAll(subVehicleTypes);
                    emptyView.setVisibility(View.GONE);
                } else {
                    adapter.clearData();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(BaseTask target, Object data) {
                // A failed reload shows the error view and clears any earlier items, so it is not
                // drawn over a stale list.
                showErrorView();
                adapter.clearData();
            }
        });
        return task;
    }

    @Override
    protected void initViews() {
        setTitle("感兴趣的车");
        readIntentExtras();
        initListView();

        errorStub = findViewById(R.id.stub_error_view);
        emptyView = findViewById(R.id.layout_empty_data);
        ImageView emptyImageView = emptyView.findViewById(R.id.iv_default_image);
        emptyImageView.setImageResource(R.drawable.default_no_quoted_price);
        TextView emptyTitleText = emptyView.findViewById(R.id.tv_default_title);
        emptyTitleText.setText("暂无数据");
        TextView emptyReasonText = emptyView.findViewById(R.id.tv_default_reason);
        // The reason line is set to an empty string, so only the image and title give the empty
        // state.
        emptyReasonText.setText("");
    }

    @Override
    public void onClick(View view) {
        // Only the error view reloads here; every other click goes on to the base class.
        if (view.getId() == R.id.layout_error_view) {
            pageLoader.refresh(true);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.getInstance(this).logEvent("1163");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pageLoader is still null if the activity is destroyed before initViews has run.
        if (pageLoader != null) {
            pageLoader.cancelTasks();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_quote_vehicle_model_list;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    /**
     * Without a holder, the views are looked up again on each bind of a recycled row.
     */
    private class VehicleListAdapter extends ListAdapter2<CarQuoteVehicleType> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(InterestingVehicleActivity.this, R.layout.list_item_related_model, null);
            }

            ImageView image = convertView.findViewById(R.id.iv_related_car_model);
            TextView nameText = convertView.findViewById(R.id.tv_car_model_name);
            TextView brandText = convertView.findViewById(R.id.tv_related_car_brand);
            TextView priceText = convertView.findViewById(R.id.tv_car_model_price);

            CarQuoteVehicleType type = getItem(position);
            ImageLoader.loadUrl(AppContext.getContext(), type.getImage_url())
                    .placeholder(R.drawable.icon_car_position_default)
                    .error(R.drawable.icon_car_position_default)
                    .into(image);
            nameText.setText(type.getName());
            brandText.setText(type.getSub_brand_name());
            priceText.setText(MartinStringUtils.formatPriceRange(type.getMin_price(), type.getMax_price()));

            return convertView;
        }
    }
}
