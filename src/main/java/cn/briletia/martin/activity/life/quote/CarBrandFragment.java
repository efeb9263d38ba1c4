/*
 * Shows a pull-to-refresh list of car brands for quoting, with a side drawer that lists the types
 * of the brand the user picks. initViews wires the drawer, list, empty-state stub and refresh
 * layout, then calls loadData, whose success callback reads the shared CarQuoteCache and fills the
 * inner CarBrandAdapter, an optional ad header and both host-activity listeners. The list has two
 * fixed sections, a recommendation row and a hot-brand grid, followed by one section per sorted
 * key of the cache's brand map. Picking a brand in the grid or a letter section goes through
 * selectBrand, which hands the brand to the child CarTypeFragment and unlocks and opens the
 * drawer. Closing the drawer deselects the row and locks it closed again.
 */
package cn.briletia.martin.activity.life.quote;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.model.json.carquoter.CarQuoteAd;
import cn.briletia.martin.model.beans.life.quote.CarQuoteBrand;
import cn.briletia.martin.model.beans.life.quote.CarQuoteLatestInfo;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.beans.life.quote.FiltersResponse;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.request.QueryCarQuoteBrandTask;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.indexlist.IndexListAdapter;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener;

import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CarBrandFragment extends BaseFragment {

    /**
     * Preference flag that showHelp checks and hideHelp sets to true, so the help overlay appears
     * at most until it is first hidden.
     */
    public static final String BRAND_HELP_KEY = PrefKeys.keyFor("key_car_quote_brand_help");

    private ListView listView;
    private PullRefreshLayout refreshLayout;
    /**
     * Null until the no-network stub is first inflated; after that showEmptyView and
     * hideInflatedView toggle this view instead of the stub.
     */
    private View inflatedView;
    /**
     * Row highlighted by the last letter-section click; it is unselected on the next such click
     * and whenever the drawer closes.
     */
    private View selectedView;

    private ViewGroup helpContainer;

    private CarTypeFragment carTypeFragment;

    private CarBrandAdapter adapter;

    private View drawerView;
    private DrawerLayout drawerLayout;
    private ViewStub viewStub;

    private CarQuoteInfoListener infoListener;
    private VehicleFiltersListener filtersListener;

    private ImageView adImage;

    /**
     * Holds the most recent load task; the success callback reads its filters, and onDetach
     * cancels it.
     */
    private QueryCarQuoteBrandTask loadTask;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_car_brand;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The drawer stays locked closed except between a brand selection and the next close, so
        // the user cannot swipe it open with no brand loaded.
        drawerLayout = findView(R.id.drawer_layout);
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                showHelp();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Runs on every close, so the help flag is stored and the event logged even if the
                // overlay was never shown.
                hideHelp();
                if (selectedView != null)selectedView.setSelected(false);
                lockDrawer();
            }
        });

        lockDrawer();
        helpContainer = findView(R.id.help_container);

        drawerView = findView(R.id.drawer_car_type);
        ViewGroup.LayoutParams params = drawerView.getLayoutParams();
        // The drawer leaves a 66dp strip of the list visible, e.g. on a 1080px screen with density
        // 3 the strip is 198px and the drawer is 882px wide.
        params.width = ScreenUtils.getScreenWidth(AppContext.getContext()) - ScreenUtils.dpToPx(AppContext.getContext(), 66.0F);
        drawerView.setLayoutParams(params);

        carTypeFragment = (CarTypeFragment) getChildFragmentManager().findFragmentById(R.id.drawer_car_type);
        // This fragment is registered as the child's retry listener; onClick below handles the
        // try-again button id.
        carTypeFragment.setRetryListener(this);

        listView = findView(R.id.content_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll closes the drawer; flings and idle state changes are
                // ignored.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeDrawer();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new SectionItemClickListener() {
            @Override
            public void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Sections 0 and 1 hold a single grid or recommendation row whose cells set their
                // own click handlers, so a click on the row itself is ignored.
                if (section <= 1) {
                    return;
                }
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                view.setSelected(true);
                selectedView = view;
                CarQuoteBrand brand;
                // Once an ad header has been added, the list wraps the adapter in a
                // HeaderViewListAdapter, so the CarBrandAdapter must be unwrapped before the brand
                // can be looked up.
                if (parent.getAdapter() instanceof HeaderViewListAdapter) {
                    brand = (CarQuoteBrand) ((CarBrandAdapter)((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter()).getSectionItem(section, position);
                } else {
                    brand = (CarQuoteBrand) ((CarBrandAdapter) parent.getAdapter()).getSectionItem(section, position);
                }

                selectBrand(brand);
            }

            @Override
            public void onSectionHeaderClick(AdapterView<?> parent, View view, int section, long id) {

            }

            @Override
            public void onHeaderViewClick(AdapterView<?> parent, View view, int section, long id) {

            }

            @Override
            public void onFooterClick(AdapterView<?> parent, View view, int section, long id) {

            }
        });
        viewStub = findView(R.id.no_network_stub);
        viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                // The stub inflates only once; keeping the inflated view lets later failures show
                // it again, and a tap on it hides it and reloads with the progress indicator.
                inflatedView = inflated;
                inflatedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideInflatedView();
                        loadData(true);
                    }
                });
            }
        });
        refreshLayout = findView(R.id.refresh_layout);
        refreshLayout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                // The refresh layout is already showing its own indicator during a pull, so no
                // extra startRefreshing call is made.
                loadData(false);
                return true;
            }
        });

        loadData(true);
    }

    /**
     * Starts one brand query; showProgress only decides whether the refresh indicator is started
     * here, while the task's own progress flag is always set. Returns at once when the fragment is
     * not attached to an activity.
     */
    private void loadData(boolean showProgress) {
        if (getActivity() == null)
            return;

        if (showProgress) {
            refreshLayout.startRefreshing(true);
        }
        loadTask = new QueryCarQuoteBrandTask(getActivity());
        loadTask.setShowProgress(true);
        loadTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                refreshLayout.stopRefreshing(true);
                // The data is read from the CarQuoteCache singleton, not from the callback's
                // result argument.
                CarQuoteLatestInfo info = CarQuoteCache.getInstance().getLatestInfo();
                if (infoListener != null) {
                    infoListener.onCarQuoteLatestInfoChanged(info);
                }

                // Only the first ad is used, and only when its image URL is not blank; otherwise
                // any header added earlier keeps its old ad.
                CarQuoteAd ad = info.getCarQuoteAd(0);
                if (ad != null && StringUtils.isNotBlank(ad.getImage_url())) {
                    showAd(ad);
                }
                List<CarQuoteVehicleType> recommendationList = info.getRecommendations();
                List<CarQuoteBrand> brands = info.getHot_brands();
                // The adapter is created and attached on the first success and reused afterwards;
                // setData calls notifyDataSetChanged itself. On the first load showAd runs before
                // setAdapter, so the header is added before the adapter is attached.
                if (adapter == null) {
                    adapter = new CarBrandAdapter();
                    adapter.setData(recommendationList, brands, CarQuoteCache.getInstance().getBrandsBySpell());
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(recommendationList, brands, CarQuoteCache.getInstance().getBrandsBySpell());
                }
                if (filtersListener != null) {
                    FiltersResponse filtersResponse = loadTask.getFilters();
                    filtersListener.onSelectVehicleFiltersLoaded(filtersResponse);
                }
            }

            @Override
            public void onFailure(BaseTask task, Object result) {
                refreshLayout.stopRefreshing(true);
                // Failures leave any list already shown in place and only overlay the no-network
                // view.
                showEmptyView();
            }
        });
        loadTask.execute();
    }

    /**
     * Adds the ad header at most once and keeps its ImageView; later calls reload the image into
     * it and replace the click handler, so a tap opens the URL of the latest ad.
     */
    private void showAd(final CarQuoteAd ad) {
        if (adImage == null) {
            View view = View.inflate(getActivity(), R.layout.header_car_quote_ad, null);
            adImage = view.findViewById(R.id.image_ad);

            listView.addHeaderView(view);
        }

        ImageLoader.loadUrlInFragment(this, ad.getImage_url())
                .placeholder(R.drawable.drawable_loading_gray_white)
                .error(R.drawable.drawable_loading_gray_white)
                .fitCenter()
                .into(adImage);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectUtils.openUrl(getActivity(), ad.getUrl());
                LogManager.getInstance(AppContext.getContext()).logEvent("1132");
            }
        });
    }

    /**
     * Shared by letter-row clicks and hot-grid clicks: it logs an event, loads the brand into the
     * drawer fragment, then unlocks the drawer and opens it if it is not already open.
     */
    private void selectBrand(CarQuoteBrand brand) {
        LogManager.getInstance(getContext()).logEvent("1539");
        carTypeFragment.loadBrand(brand);
        unlockDrawer();
        if (!this.isDrawerOpen())
            openDrawer();
    }

    private void showHelp() {
        // Once the flag is set the overlay stays hidden on later drawer openings; a tap on the
        // overlay hides it and sets the flag.
        if (PreferenceUtils.getBoolean(BRAND_HELP_KEY)) {
            return;
        }
        helpContainer.setVisibility(View.VISIBLE);
        helpContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp();
            }
        });
    }

    private void hideHelp() {
        LogManager.getInstance(AppContext.getContext()).logEvent("1136");
        helpContainer.setVisibility(View.GONE);
        PreferenceUtils.putBoolean(BRAND_HELP_KEY, true);
    }

    private void showEmptyView() {
        if (inflatedView != null) {
            inflatedView.setVisibility(View.VISIBLE);
        } else {
            // Making the stub visible inflates it the first time, which fires the inflate listener
            // set in initViews.
            viewStub.setVisibility(View.VISIBLE);
        }
    }

    private void hideInflatedView() {
        if (inflatedView != null) {
            inflatedView.setVisibility(View.GONE);
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks swipe gestures until unlockDrawer
     * is called.
     */
    private void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void openDrawer() {
        drawerLayout.openDrawer(drawerView);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogManager.getInstance(activity).logEvent("1256");
        // Each listener is kept only if the host activity implements that interface; otherwise it
        // stays null and the load callback skips it.
        if (activity instanceof CarQuoteInfoListener) {
            infoListener = (CarQuoteInfoListener) activity;
        }
        if (activity instanceof VehicleFiltersListener) {
            filtersListener = (VehicleFiltersListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The try-again button closes the drawer after logging an event; other ids fall
            // through to the base class.
            case R.id.try_again_button:
                LogManager.getInstance(AppContext.getContext()).logEvent("1135");
                closeDrawer();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the last started load so its callback does not run against a detached fragment.
        TaskUtils.cancelTask(loadTask);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the fragment closes the drawer, whose close callback also relocks it and
            // clears the selection.
            closeDrawer();
        }

    }

    /**
     * Flattens the data into sections: index 0 is the recommendation row, index 1 the hot-brand
     * grid, and index 2 onward one section per sorted key of the brand map. The fast-scroll index
     * covers only the keyed sections.
     */
    private class CarBrandAdapter extends IndexListAdapter {

        /**
         * Section titles in display order; entries 0 and 1 are fixed, the rest are the sorted map
         * keys.
         */
        private List<String> sectionKeys;

        private Map<String, List<CarQuoteBrand>> brandsByInitial;

        private List<CarQuoteBrand> brands;

        private List<CarQuoteVehicleType> recommendations;

        public void setData(List<CarQuoteVehicleType> recommendationList, List<CarQuoteBrand> brandList,
                            Map<String, List<CarQuoteBrand>> brandsByInitial) {
            this.brands = brandList;
            this.recommendations = recommendationList;
            this.brandsByInitial = brandsByInitial;
            // Keys are sorted before the two fixed titles are inserted at indices 0 and 1, so
            // those stay first, e.g. keys B, A become the two titles followed by A, B.
            sectionKeys = new ArrayList<>();
            Set<String> keys = brandsByInitial.keySet();
            sectionKeys.addAll(keys);
            Collections.sort(sectionKeys);

            sectionKeys.add(0, "猜你喜欢");
            sectionKeys.add(1, "热门品牌");
            notifyDataSetChanged();
        }

        @Override
        public String getSection(int section) {
            return sectionKeys.get(section);
        }

        @Override
        public int getSectionCount() {
            return sectionKeys.size();
        }

        @Override
        public int getCountInSection(int section) {
            // The two fixed sections each hold one row that draws a whole list; every other
            // section has one row per brand under its key.
            if (section == 0 || section == 1) {
                return 1;
            }
            String key = sectionKeys.get(section);
            return brandsByInitial.get(key).size();
        }

        @Override
        public int getPositionForSection(int section) {
            // Section 0 maps to the header of the first initial.
            if (section == 0) {
                // Index entries are shifted by the two fixed sections, e.g. with keys A, B, C
                // index entry 1 (B) is list section 3.
                return getHeaderPosition(2);
            }
            // the two leading sections are not part of the index
            return getHeaderPosition(section + 2);
        }

        @Override
        public Object getSectionItem(int section, int position) {
            // For the fixed sections the whole list is returned, not a single brand, which is why
            // letter-row clicks skip sections 0 and 1.
            if (section == 0) {
                return recommendations;
            }
            if (section == 1) {
                return brands;
            }
            String key = sectionKeys.get(section);
            return brandsByInitial.get(key).get(position);
        }

        @Override
        public String[] getSections() {
            // Builds the fast-scroll labels from keys alone, e.g. titles t0, t1, A, B, C give A,
            // B, C, which matches the offset in getPositionForSection.
            String[] sections = new String[getSectionCount() - 2];

            for (int i = 0; i < sectionKeys.size() - 2; i ++) {
                sections[i] = sectionKeys.get(i + 2);
            }
            return sections;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.row_car_brand_header, null);
                TitleViewHolder holder = new TitleViewHolder(convertView);
                convertView.setTag(holder);
            }
            TitleViewHolder holder = (TitleViewHolder) convertView.getTag();
            String title = getSection(section);
            holder.titleView.setText(title);
            return convertView;
        }

        @Override
        public View getSectionItemView(int section, int position, View convertView, ViewGroup parent) {
            // View type 0 is the hot-brand grid in section 1, 1 the recommendation row in section
            // 0, and 2 a single brand row.
            int type = getItemViewTypeInSection(section, position);

            switch (type) {
                case 0:
                    return bindHotBrandsGrid(section, position, convertView, parent);
                case 1:
                    return bindRecommendationRow(section, position, convertView, parent);
                default:
                    return bindBrandItem(section, position, convertView, parent);
            }
        }

        /**
         * Binds one brand from a letter section into a recycled or new row with a BrandViewHolder.
         */
        private View bindBrandItem(int section, int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.row_car_brand_item, null);
                BrandViewHolder holder = new BrandViewHolder(convertView);
                convertView.setTag(holder);
            }

            BrandViewHolder holder = (BrandViewHolder) convertView.getTag();
            final CarQuoteBrand brand = (CarQuoteBrand) getSectionItem(section, position);
            ImageLoader.loadUrl(getContext(), brand.getLogo())
                    .placeholder(R.drawable.logo_image_default)
                    .error(R.drawable.logo_image_default)
                    .into(holder.logoView);
            holder.nameView.setText(brand.getName());
            // The divider is hidden on the last row of each section, e.g. in a section of 3 brands
            // only position 2 has no divider; it is set both ways because rows are recycled.
            boolean isLast = position == getCountInSection(section) - 1;
            if (isLast) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private View bindRecommendationRow(int section, int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.row_brand_recommendation, null);
            }
            final ViewGroup viewGroup = convertView.findViewById(R.id.recommendation_container);

            // At most four recommendations are bound, one per child of the container, starting at
            // child 0; a null list binds none.
            final int size = Math.min(4, recommendations == null ? 0 : recommendations.size());
            for (int i = 0; i < size; i ++) {
                View v = viewGroup.getChildAt(i);
                ImageView logoView = v.findViewById(R.id.image_vehicle_type);
                TextView nameView = v.findViewById(R.id.tv_name);

                final CarQuoteVehicleType vehicleType = recommendations.get(i);
                ImageLoader.loadUrl(AppContext.getContext(), vehicleType.getImage_url())
                        .placeholder(R.drawable.logo_image_default)
                        .error(R.drawable.logo_image_default)
                        .into(logoView);
                nameView.setText(vehicleType.getName());
                // Each cell opens the model list for its vehicle type, passing its id and name as
                // extras.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogManager.getInstance(AppContext.getContext()).logEvent("1133");
                        Intent intent = new Intent(getActivity(), QuoteModelListActivity.class);
                        intent.putExtra("VEHICLE_TYPE_ID", vehicleType.getVehicle_type_id());
                        intent.putExtra("VEHICLE_TYPE_NAME", vehicleType.getName());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        private View bindHotBrandsGrid(int section, int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.row_brand_grid, null);
            }

            final ViewGroup viewStart = convertView.findViewById(R.id.child_viewgroup_start);
            final ViewGroup viewEnd = convertView.findViewById(R.id.child_viewgroup_end);

            // Fills at most eight cells: indices 0 to 3 go to the start group and 4 to 7 to the
            // end group at child i % 4, e.g. brand 5 lands in the end group's child 1.
            final int size = Math.min(8, brands == null ? 0 : brands.size());

            for (int i = 0; i < size; i ++) {
                ViewGroup target = i < 4 ? viewStart : viewEnd;

                View v = target.getChildAt(i % 4);

                ImageView logoView = v.findViewById(R.id.image_logo);
                TextView nameView = v.findViewById(R.id.tv_name);

                final CarQuoteBrand brand = brands.get(i);
                ImageLoader.loadUrl(getContext(), brand.getLogo())
                        .placeholder(R.drawable.logo_image_default)
                        .error(R.drawable.logo_image_default)
                        .into(logoView);
                nameView.setText(brand.getName());

                // Grid cells go through selectBrand directly, since the list's item listener
                // ignores section 1.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogManager.getInstance(AppContext.getContext()).logEvent("1134");
                        selectBrand(brand);
                    }
                });
            }
            return convertView;
        }

        /**
         * Must stay consistent with getItemViewTypeCount, which reports three types so the list
         * keeps a separate recycle pool for each.
         */
        @Override
        public int getItemViewTypeInSection(int section, int position) {
            if (section == 0) {
                return 1;
            }
            if (section == 1) {
                return 0;
            }
            return 2;
        }

        @Override
        public int getItemViewTypeCount() {
            return 3;
        }

        private class TitleViewHolder {
            TextView titleView;

            TitleViewHolder(View view) {
                titleView = view.findViewById(R.id.tv_title);
            }
        }

        private class BrandViewHolder {
            ImageView logoView;
            TextView nameView;
            View dividerView;

            BrandViewHolder(View view) {
                logoView = view.findViewById(R.id.image_logo);
                nameView = view.findViewById(R.id.tv_name);
                dividerView = view.findViewById(R.id.line);
            }
        }
    }

    /**
     * Implemented by the host activity to receive the latest quote info after each successful
     * load.
     */
    public interface CarQuoteInfoListener {
        void onCarQuoteLatestInfoChanged(CarQuoteLatestInfo info);
    }


    /**
     * Implemented by the host activity to receive the vehicle filters the load task returns.
     */
    public interface VehicleFiltersListener {
        void onSelectVehicleFiltersLoaded(FiltersResponse filtersResponse);
    }
}
