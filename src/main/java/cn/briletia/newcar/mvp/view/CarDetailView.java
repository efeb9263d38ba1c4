/*
 * Builds and fills the vehicle-series detail screen: a ListView whose headers hold the cover,
 * price, share area and a year tab strip, whose rows come from ModelAdapter, and whose footers
 * hold up to three similar-series cards and an ad banner. onViewInflated must run before any bind
 * or setter, since it looks up or creates every view the other methods touch. bindDetail flattens
 * the year→engine→model tree into carModels, hands the same year-group list to both the tab strip
 * and the adapter, and sends analytics events for ads it shows. Row and card taps go out through
 * CarDetailListener, while compare toggles are applied here to CompareListManager.
 */
package cn.briletia.newcar.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.FlowLayout;
import cn.briletia.martin.widget.simpletablayout.LinearScrollTabLayout;
import cn.briletia.martin.widget.simpletablayout.OnTabSelectedListener;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.EngineGroup;
import cn.briletia.newcar.model.ModelGroup;
import cn.briletia.newcar.model.VehicleStyleDetailModel;
import cn.briletia.newcar.model.VehicleStyleRecommend;
import cn.briletia.newcar.model.param.QueryVehiclePriceParams;
import cn.briletia.newcar.model.selection.CompareListManager;
import cn.briletia.newcar.widget.CarYearTab;
import cn.briletia.newcar.widget.price.MessageDialog;
import cn.briletia.newcar.widget.price.QueryPriceDialog;
import app.ad.banner.AdBannerView;
import app.newcar.adapter.ModelAdapter;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class CarDetailView extends BaseFrameView
        implements ModelAdapter.OnModelActionListener {

    private TextView cityText; // 当前城市 Toolbar
    private ImageView coverImage; // 封面
    private TextView picNumText;  // 图集张数
    private TextView priceRangeText; // 指导价
    private TextView infoText;
    private TextView msgCountText;  // 数量角标
    private TextView followButton; // 关注
    private View recommendLayout;   // 类似车系（推荐）
    private TextView shareCaptionText;   // 分享文案
    private View shareLayout;   // 分享区域
    private View modelEntryView;
    private ImageView shareIconImage;  // 分享图标
    private ImageView closeImage;
    private TextView recommendText;
    private ImageView floatIcon;  // 悬浮图标
    private ListView listView;
    private FlowLayout seriesFlowLayout; // 类似车系
    private ModelAdapter modelAdapter;
    private LinearScrollTabLayout yearTabLayout;

    /**
     * Attached to every year tab built in bindYearTabs, so tab taps reach the owner; the owner
     * reflects the choice back through selectTab.
     */
    private OnTabSelectedListener tabSelectedListener;

    private QueryPriceDialog queryPriceDialog;
    private MessageDialog messageDialog;

    /**
     * Set only by setCity, and only for a city with a non-blank name; bindDetail reads its name
     * for the ask-price dialog title, so a valid setCity call must come first whenever the dialog
     * is requested.
     */
    private WeicheCity currentCity;
    /**
     * Once true it stays true, so later bindDetail calls on this view never show the ask-price
     * dialog again.
     */
    private boolean askPriceDialogShown;

    private View errorLayout;  //错误信息提示
    private AdBannerView adFooter;   //底部广告view
    private TextView recommendTitleText;  // 类似车系标题
    /**
     * Replaced in bindDetail by the model's own list; the tab strip and the adapter both read this
     * list, so tab i always stands for group i.
     */
    private List<ModelGroup> modelGroups;
    /**
     * Cleared and refilled on each bindDetail; getCarModels returns this same list, so a caller
     * holding it sees later refills.
     */
    private List<CarModel> carModels;
    /**
     * Only the city id is filled in here, by setCity.
     */
    private QueryVehiclePriceParams queryParams;
    /**
     * May be null; every callback checks it before use.
     */
    private CarDetailListener listener;

    // 广告埋点
    private void trackAdClick(int position, String modular, String link, String adConfigurationForm) {
        SensorsTracker.create("adConfigurationClick")    // 广告点击
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-车型详情页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, modular)
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, adConfigurationForm)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
                .send();
    }

    /**
     * Takes form before link, the reverse of trackAdClick; both send the same five properties.
     */
    private void trackAdShow(int position, String modular, String adConfigurationForm, String link) {
        SensorsTracker.create("adConfigurationShow")    // 广告曝光
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-车型详情页")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, modular)
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, position + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, adConfigurationForm)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
                .send();
    }

    /**
     * Inflates one similar-series card, sizes its thumbnail, binds name and price, and appends it
     * to seriesFlowLayout; a null series adds nothing.
     */
    private void addSeriesView(CarSeries series, int position) {
        if (series == null) return;

        View subView = LayoutInflater.from(context).inflate(R.layout.item_car_detail_series, seriesFlowLayout, false);

        ImageView thumb = subView.findViewById(R.id.image);
        TextView name = subView.findViewById(R.id.type_name_text);
        TextView priceRange = subView.findViewById(R.id.price_range_text);

        // 按屏幕宽度计算缩略图尺寸
        LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams) thumb.getLayoutParams();
        // Both sides come from screen width minus 61dp: height takes 2/9 and width 1/3, a 2:3
        // height-to-width ratio. On a 1080px screen at 3x density, 1080 − 183 = 897, giving 199 by
        // 299 after integer division.
        thumbParams.height = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 61.0f)) * 2 / 9;
        thumbParams.width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 61.0f)) / 3;
        thumb.setLayoutParams(thumbParams);

        ImageLoader.loadUrl(context, series.getThumb()).into(thumb);

        name.setText(series.getName());
        priceRange.setText(series.getPriceRange());
        // Only cards flagged 1 count as ads; the same flag gates the click event below.
        if (series.getSpecial() == 1) {  // 广告
            // trackAdShow adds 1 itself, so the show event reports index + 1 like the click event
            // below.
            trackAdShow(position, "新车-车型详情页-相似车系推荐", "车系形式", series.getTarget());
        }

        // The ad click is sent before delegating, so it is recorded even when listener is null.
        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (series.getSpecial() == 1) {  // 广告
                    trackAdClick(position, "新车-车型详情页-相似车系推荐", series.getTarget(), "车系形式");
                }
                if (listener != null) {
                    listener.onCarSeriesDetailClicked(series);
                }
            }
        });

        seriesFlowLayout.addView(subView);
    }

    private void trackElementBrowse(String elementName) {
        SensorsTracker.create("appElementBrowsing") // 元素浏览
                .putString(AnalyticsEventKeys.Common.pageName, "新车-车型详情页")
                .putString(AnalyticsEventKeys.Common.elementName, elementName)
                .send();
    }

    /**
     * A null recommend object, a null list or an empty list all hide the whole footer block and
     * leave any old cards in place.
     */
    private void bindRecommend(VehicleStyleRecommend recom) {
        if (recom == null || recom.getList() == null || recom.getList().size() == 0) {
            recommendLayout.setVisibility(View.GONE);
            return;
        }

        recommendLayout.setVisibility(View.VISIBLE);
        // bindDetail can run more than once, so earlier cards are cleared first; without this they
        // would pile up.
        seriesFlowLayout.removeAllViews();
        recommendTitleText.setText(recom.getTitle());

        int size = recom.getList().size();
        // Caps the cards at three: a list of five adds indices 0, 1 and 2 only.
        for (int index = 0; index < size && index < 3; ++index) {
            addSeriesView(recom.getList().get(index), index);
        }
    }

    /**
     * Added after the recommend footer in onViewInflated, so the banner sits below it. The cast
     * needs the view's context to be an Activity, or it throws ClassCastException.
     */
    private void initAdFooter() {
        View footer = LayoutInflater.from(context).inflate(
                R.layout.view_car_detail_ad_footer, null, false);
        listView.addFooterView(footer);
        adFooter = new AdBannerView((Activity) context, 0, false);
        adFooter.setRootView(footer);
    }

    /**
     * The cover's params are cast to FrameLayout.LayoutParams, so the header layout must keep the
     * cover inside a FrameLayout.
     */
    private void initHeaderView() {
        View headView = LayoutInflater.from(context).inflate(
                R.layout.view_car_detail_header, null, false);
        coverImage = headView.findViewById(R.id.cover_image);
        picNumText = headView.findViewById(R.id.pic_num_text);
        priceRangeText = headView.findViewById(R.id.price_range_text);
        infoText = headView.findViewById(R.id.info_text);
        recommendText = headView.findViewById(R.id.recommend_text);
        shareCaptionText = headView.findViewById(R.id.share_btn);
        shareIconImage = headView.findViewById(R.id.share_image);
        shareLayout = headView.findViewById(R.id.share_layout);
        modelEntryView = headView.findViewById(R.id.model_entry_view);
        closeImage = headView.findViewById(R.id.close_image);
        //动态计算宽高
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        // Cover height is 5/9 of screen width, for example 1080 × 5 / 9 = 600px.
        layoutParams.height = ScreenUtils.getScreenWidth(context) * 5 / 9;
        coverImage.setLayoutParams(layoutParams);

        // Must be added before initTabHeader runs so the tab strip appears under the cover.
        listView.addHeaderView(headView);
    }

    /**
     * Adds the year strip as the second header, left-aligned with 15dp start padding; its tabs are
     * filled later by bindYearTabs.
     */
    private void initTabHeader() {
        yearTabLayout = (LinearScrollTabLayout)
                LayoutInflater.from(context).inflate(R.layout.view_linear_scroll_tab, null, false);
        yearTabLayout.setPadding(ScreenUtils.dpToPx(context, 15.0f), 0, 0, 0);
        yearTabLayout.setDisplayWays(LinearScrollTabLayout.Mode.LEFT);
        listView.addHeaderView(yearTabLayout);
    }

    /**
     * City label added to the base view's content area; setCity supplies its text.
     */
    private void initTitleView() {
        cityText = new TextView(context);
        cityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cityText.setTextColor(Color.parseColor("#000000"));
        addViewToContent(cityText, null);
    }

    /**
     * Starts visible; bindRecommend shows or hides it on each bind.
     */
    private void initRecommendFooter() {
        recommendLayout = LayoutInflater.from(context).inflate(R.layout.view_car_detail_recommend, null, false);
        seriesFlowLayout = recommendLayout.findViewById(R.id.series_flow_layout);
        recommendTitleText = recommendLayout.findViewById(R.id.title);

        listView.addFooterView(recommendLayout);
    }

    /**
     * Both listeners are stored as given; the lists and params start empty so the getters never
     * return null before the first bind.
     */
    public CarDetailView(Context context, OnTabSelectedListener onTabSelectedListener, CarDetailListener listener) {
        super(context);
        this.tabSelectedListener = onTabSelectedListener;
        this.listener = listener;
        modelGroups = new ArrayList<>();
        carModels = new ArrayList<>();
        queryParams = new QueryVehiclePriceParams();
    }

    /**
     * Skips nulls at every level and keeps order year by year, then engine by engine. Two year
     * groups with two engine groups of three models each yield 12 models.
     */
    private void collectCarModels(VehicleStyleDetailModel model) {
        carModels.clear();
        if (model.getModelYearGroups() != null) {
            for (ModelGroup yearGroup : model.getModelYearGroups()) {
                if (yearGroup != null && yearGroup.getEngineGroups() != null) {
                    for (EngineGroup engineGroup : yearGroup.getEngineGroups()) {
                        if (engineGroup != null && engineGroup.getList() != null) {
                            carModels.addAll(engineGroup.getList());
                        }
                    }
                }
            }
        }
    }

    /**
     * A blank cover URL sets the placeholder as background; otherwise the placeholder shows while
     * loading and on error.
     */
    private void bindHeader(VehicleStyleDetailModel model) {
        //封面赋值
        if (StringUtils.isNotBlank(model.getCover())) {
            ImageLoader.loadUrl(context, model.getCover())
                    .placeholder(R.drawable.car_cover_placeholder)
                    .error(R.drawable.car_cover_placeholder).into(coverImage);
        } else {
            coverImage.setBackgroundResource(R.drawable.car_cover_placeholder);
        }
        priceRangeText.setText(model.getGuidePriceRange());
        // Made visible again because showErrorView hides it.
        picNumText.setVisibility(View.VISIBLE);
        picNumText.setText(model.getPicNum() + "张");
        // 分享位置赋值
        if (model.getShare() != null && !StringUtils.isBlank(model.getShare().getIcon())
                && !StringUtils.isBlank(model.getShare().getCaption())) {
            shareLayout.setVisibility(View.VISIBLE);
            shareCaptionText.setText(model.getShare().getCaption());
            ImageLoader.loadUrl(context, model.getShare().getIcon()).centerCrop().into(shareIconImage);
        } else {
            shareLayout.setVisibility(View.GONE);
        }
        infoText.setText(model.getInfo());
    }

    /**
     * Rebuilds every tab from scratch so a rebind never leaves stale years.
     */
    private void bindYearTabs() {
        yearTabLayout.removeAllTabs();
        int size = modelGroups.size();
        for (int index = 0; index < size; ++index) {
            CarYearTab tab = new CarYearTab(context);
            tab.setTitle(modelGroups.get(index).getYearTab());
            tab.addListener(tabSelectedListener);
            yearTabLayout.addTab(tab);
        }
    }

    /**
     * isNeedRemove chooses removal by cmid or adding the whole model; the comparison event is sent
     * in both cases.
     */
    @Override
    public void onCompareToggle(CarModel model) {
        if (model.isNeedRemove()) {
            CompareListManager.getInstance().removeModel(model.getCmid());
        } else {
            // 车型加入对比
            CompareListManager.getInstance().addToCompare(model);
        }
        // 车型对比 埋点
        SensorsTracker.create("vehicleComparison")
                .putString(AnalyticsEventKeys.Common.pageName, "新车-车型详情页")
                .putString(AnalyticsEventKeys.NewCar.carBrand, model.getBrand())
                .putString(AnalyticsEventKeys.NewCar.carModels, model.getSerieName())
                .putString(AnalyticsEventKeys.NewCar.carDetail, model.getName())
                .send();
    }

    /**
     * The toast text comes from the state before the flip: a selected button shows the unfollow
     * text and then becomes unselected. Only the button state changes here.
     */
    public void toggleFollow() {
        ToastUtils.makeText(context, followButton.isSelected() ? "取消关注成功" : "关注成功").show();
        followButton.setSelected(!followButton.isSelected());
    }

    public List<CarModel> getCarModels() {
        return carModels;
    }

    /**
     * The button's selected state is the only record of follow status in this class.
     */
    public boolean isFollowed() {
        return followButton.isSelected();
    }

    public AdBannerView getAdFooter() {
        return adFooter;
    }

    public QueryVehiclePriceParams getQueryParams() {
        return queryParams;
    }

    public void hideErrorView() {
        errorLayout.setVisibility(View.GONE);
    }

    public void dismissAskPrice() {
        queryPriceDialog.dismiss();
    }

    /**
     * Order matters: views and the adapter come first, then headers (cover before tabs) and
     * footers (recommend before ad), which sets their on-screen order. The dialog is created here,
     * so setDialogPriceInfo, dismissAskPrice and hideAskPriceDialog need this to have run.
     */
    @Override
    protected void onViewInflated() {
        initTitleView();

        errorLayout = findViewById2(R.id.error_layout);
        followButton = (TextView) findViewById2(R.id.follow_button);
        msgCountText = (TextView) findViewById2(R.id.msg_count_text);
        listView = (ListView) findViewById2(R.id.list_view);
        floatIcon = (ImageView) findViewById2(R.id.float_icon);
        modelAdapter = new ModelAdapter(getContext(), 1);
        modelAdapter.setOnModelActionListener(this);
        listView.setAdapter(modelAdapter);

        queryPriceDialog = new QueryPriceDialog(context);

        initHeaderView();
        initTabHeader();
        initRecommendFooter();
        initAdFooter();
    }

    @Override
    public void onDetailClick(CarModel model) {
        if (listener != null) {
            listener.onCarModelClicked(model);
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_car_detail;
    }

    @Override
    public void onPriceInquiry(CarModel model) {
        if (listener != null) {
            listener.onQuoteClicked(model);
        }
    }

    /**
     * Only redraws rows; it does not change the adapter's data.
     */
    public void notifyListChanged() {
        modelAdapter.notifyDataSetChanged();
    }

    /**
     * A null model is ignored and the screen keeps its previous content.
     */
    public void bindDetail(VehicleStyleDetailModel model) {
        if (model == null)
            return;

        // The model-entry view shows only when there is at least one year group.
        if (model.getModelYearGroups() == null
                || model.getModelYearGroups().size() == 0) {
            modelEntryView.setVisibility(View.GONE);
        } else {
            modelEntryView.setVisibility(View.VISIBLE);
        }
        // Flattening reads the model's groups directly, so it does not depend on the replacement
        // below.
        collectCarModels(model);
        // Keeps the model's own list; a null list is replaced by an empty one.
        modelGroups = model.getModelYearGroups() != null
                ? model.getModelYearGroups() : new ArrayList<ModelGroup>();
        // 年款标签与车型列表
        bindYearTabs();
        modelAdapter.setModelGroups(modelGroups);
        // 类似车系
        bindRecommend(model.getRecom());
        //封面
        bindHeader(model);
        setTitle(model.getName());

        // 询底价弹框只弹出一次
        if (!askPriceDialogShown && model.getAskPriceDialog() == 1) {
            queryPriceDialog.setTitleWithArgs(currentCity.getName(), model.getName());
            queryPriceDialog.show();
            askPriceDialogShown = true;
            // 询底价 埋点
            trackElementBrowse("新车-车型详情页-询价弹窗");
        }
        //关注 1是已关注
        if (model.getIsFollowed() == 1) {
            followButton.setSelected(true);
        }

        // 显示广告悬浮图标
        if (model.getFloatIcon() != null) {
            floatIcon.setVisibility(View.VISIBLE);
            // 广告悬浮图标 埋点
            trackAdShow(1, "新车-车型详情页-悬浮icon",
                    "icon图片", model.getFloatIcon().getTarget());
            ImageLoader.loadUrl(context, model.getFloatIcon().getIconUrl()).placeholder(0).error(0).into(floatIcon);
        }
    }

    /**
     * A positive count shows the badge, for example 3 shows "3"; zero or a negative count hides
     * it.
     */
    public void setCount(int count) {
        if (count > 0) {
            msgCountText.setVisibility(View.VISIBLE);
            msgCountText.setText(String.valueOf(count));
        } else {
            msgCountText.setVisibility(View.GONE);
        }
    }

    public void setDialogPriceInfo(QueryPriceDialog.OnQueryPriceListener listener) {
        queryPriceDialog.setOnQueryPriceListener(listener);
    }

    /**
     * A null city or blank name is ignored and the previous city stays; otherwise the id goes into
     * queryParams as a string.
     */
    public void setCity(WeicheCity city) {
        if (city != null && !StringUtils.isBlank(city.getName())) {  // 有效性防御
            this.currentCity = city;
            queryParams.setCityid(String.valueOf(city.getId()));
            cityText.setText(city.getName());
        }
    }

    /**
     * Calls the dialog's showCountdown; unlike dismissAskPrice it does not dismiss the dialog
     * here.
     */
    public void hideAskPriceDialog() {
        queryPriceDialog.showCountdown();
    }

    /**
     * Hides the parts that bindHeader and bindDetail show again on the next bind; hideErrorView
     * only hides the error layout.
     */
    public void showErrorView() {
        modelEntryView.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        picNumText.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        TextView status = (TextView) findViewById2(R.id.status_text);
        ImageView errIcon = (ImageView) findViewById2(R.id.err_icon);
        status.setText("网络不给力，请点击重试！");
        errIcon.setImageResource(R.drawable.status_error);
    }

    /**
     * The message dialog is created on first use and reused after that; the exposure event is sent
     * each time it shows.
     */
    public void showQuoteSuccess() {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(context);
        }

        trackElementBrowse("新车-车型详情页-询价成功弹窗");
        messageDialog.show();
    }

    /**
     * The adapter picks the group first, then redraws; the index follows modelGroups order, which
     * matches the tab order.
     */
    public void selectTab(int groupIndex) {
        modelAdapter.selectGroup(groupIndex);
        modelAdapter.notifyDataSetChanged();
    }

    public interface CarDetailListener {
        void onCarModelClicked(CarModel model);

        void onQuoteClicked(CarModel model);

        void onCarSeriesDetailClicked(CarSeries mCarModelList);
    }
}
