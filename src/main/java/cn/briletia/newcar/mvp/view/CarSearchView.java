/*
 * Builds the car search screen: a search bar with filtered input, a default area of hot tags and
 * search history, a suggestion list shown while typing, and a paged result list driven by
 * ListLoader. User actions go out through CarSearchCallback. The owner feeds data back with
 * showHotTags, showHistory, showAssociateList and showResults, and switches sections with
 * setPageState. Views are found and wired in onViewInflated, so the show and state methods work
 * only after inflation. Typing schedules a delayed loading state that a later edit or hideLoading
 * cancels, and most taps and section switches also send analytics events.
 */
package cn.briletia.newcar.mvp.view;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.FlowLayout;
import cn.briletia.martin.widget.loading.ScrollLoadingDrawable;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.newcar.model.CarSeries;
import app.newcar.adapter.CarSeriesAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements the adapter's click listener so taps on result rows pass through here for tracking
 * before they reach the callback.
 */
public class CarSearchView extends BaseView implements CarSeriesAdapter.OnSeriesClickListener {
    /**
     * Implemented by the owner; every call on it is guarded by a null check, so a null listener
     * just drops the events.
     */
    public interface CarSearchCallback {
        void onKeywordChanged(String keyword);
        void onClearHistoryClicked();
        void onSearchClicked(String keyword);
        void onCarSeriesClick(CarSeries carSeries);
        void onCarSeriesQuoteClick(CarSeries carSeries);
    }
    private Context context;
    private CarSearchCallback listener;

    private View searchBar;
    private View defaultContainer;
    private View hotContainer;
    private View historyContainer;
    private View associateContainer;
    private View resultContainer;
    private View loadingView;
    private View emptyView;
    private View errorView;

    private EditText searchInput;
    private View clearInputButton;
    private FlowLayout hotFlowLayout;
    private ListView historyList;
    private TextView clearHistoryButton;
    private ListView associateList;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView resultList;
    private ScrollLoadingDrawable loadingDrawable;

    private ArrayAdapter<String> historyAdapter;
    private ArrayAdapter<CarSeries> associateAdapter;
    private CarSeriesAdapter resultAdapter;

    /**
     * Posted with a one-second delay on each non-blank edit, and removed on every edit and by
     * hideLoading, so the loading state appears only if no edit or result arrives within that
     * second. Example: typing three letters 400 ms apart reschedules it twice, and loading shows
     * one second after the last letter.
     */
    private Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            setPageState(PageState.STATE_LOADING);
        }
    };

    /**
     * Built in setupResultList from helperCallback, refreshLayout and resultAdapter, and returned
     * by getHelper.
     */
    private ListLoader helper;
    private ListLoader.ConditionFilterDelegate helperCallback;

    public CarSearchView(Context context, CarSearchCallback listener, ListLoader.ConditionFilterDelegate callback) {
        this.context = context;
        this.listener = listener;
        helperCallback = callback;

        context.getResources().getColor(R.color.text_color_additional);
    }

    private void setupAssociateList() {
        // ArrayAdapter renders each CarSeries through its toString result.
        associateAdapter = new ArrayAdapter<>(context, R.layout.item_car_associate, R.id.associate_text);
        associateList.setAdapter(associateAdapter);
        associateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CarSeries carSeries = associateAdapter.getItem(position);
                // A null item makes the tap a no-op, including tracking.
                if (carSeries == null) return;
                if (listener != null) listener.onCarSeriesClick(carSeries);
                reportElementClick(carSeries.getName(), "新车-搜索页联想词样式", "新车-搜索页联想词样式-联想词", position);
            }
        });
    }

    /**
     * 初始化搜索历史列表
     */
    private void setupHistoryList() {
        // Caps the hot tag area at two lines, although it is set in the history setup.
        hotFlowLayout.setMaxLines(2);
        historyAdapter = new ArrayAdapter<>(context, R.layout.item_car_associate, R.id.associate_text);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String keyword = historyAdapter.getItem(position);
                // Setting the text also fires the text watcher, so onKeywordChanged runs before
                // onSearchClicked and a delayed loading is scheduled.
                searchInput.setText(keyword);
                if (listener != null) listener.onSearchClicked(searchInput.getText().toString());
                reportElementClick(keyword, "新车-搜索页未搜索样式", "新车-搜索页未搜索样式-搜索历史", position);
            }
        });

        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onClearHistoryClicked();
            }
        });
    }

    private void setupSearchInput() {
        // setFilters replaces any filters set in the layout, so keywordFilter is the only one.
        searchInput.setFilters(new InputFilter[]{keywordFilter});
        searchInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);

                AppContext.getHandler().removeCallbacks(loadingRunnable);
                // Blank or whitespace-only text hides the clear button and leaves no loading
                // scheduled; the listener still gets the trimmed text, which is empty in that
                // case.
                if (StringUtils.isBlank(editable.toString().trim())) {
                    clearInputButton.setVisibility(View.INVISIBLE);
                }
                else {
                    AppContext.getHandler().postDelayed(loadingRunnable, 1000);
                    clearInputButton.setVisibility(View.VISIBLE);
                }
                if (listener != null) listener.onKeywordChanged(editable.toString().trim());
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard search action is consumed, and it passes the untrimmed text;
                // other actions return false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (listener != null) listener.onSearchClicked(searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        clearInputButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher, which hides this button and reports an
                // empty keyword.
                searchInput.setText("");
            }
        });
    }

    /**
     * 初始化搜索结果列表
     */
    private void setupResultList() {
        // Reaching the end of the list does not trigger loading more automatically.
        refreshLayout.setEnableAutoLoadMore(false);

        resultList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        resultAdapter = new CarSeriesAdapter(context, this);
        resultList.setAdapter(resultAdapter);

        // The loader takes its tasks from the delegate given to the constructor and uses
        // resultAdapter as its data clearer.
        helper = new ListLoader.ListBinderBuilder(context)
                .setTaskProvider(helperCallback)
                .setRefreshLayout(refreshLayout)
                .setDataClearer(resultAdapter)
                .build();
    }

    /**
     * Tests the event point against the search bar's window rectangle with strict bounds, so
     * points on the edge count as outside. Example: a bar at (0, 50) sized 1080x120 gives top 50
     * and bottom 170; y 100 returns false, while y 170 or 200 returns true. The event coordinates
     * are compared as given, so they must share the window's frame.
     */
    public boolean isTouchOutside(MotionEvent event) {
        int[] location = {0, 0};
        searchBar.getLocationInWindow(location);
        int left = location[0], top = location[1], bottom = top + searchBar.getHeight(), right = left + searchBar.getWidth();
        return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
    }

    public void showAssociateList(List<CarSeries> data) {
        // Replaces all suggestions without changing which section is visible.
        associateAdapter.clear();
        associateAdapter.addAll(data);
    }

    public void showHistory(List<String> data) {
        historyAdapter.clear();
        // Null or empty input clears the old items and hides the history section.
        if (data == null || data.isEmpty()) {
            historyContainer.setVisibility(View.GONE);
            return;
        }
        historyAdapter.addAll(data);
        historyContainer.setVisibility(View.VISIBLE);
    }

    public void showHotTags(List<CarSeries> data) {
        // Null or empty input leaves the current tags and section visibility as they were.
        if (data == null || data.isEmpty()) {
            return;
        }
        hotFlowLayout.removeAllViews();
        for (int i = 0; i < data.size(); i ++) {
            CarSeries carSeries = data.get(i);
            // Null entries are skipped but still use up an index, so later positions keep their
            // list order.
            if (carSeries == null) continue;
            View v = LayoutInflater.from(context).inflate(R.layout.item_car_hot_tag, hotFlowLayout, false);
            TextView textView = v.findViewById(R.id.tag_text);
            ImageView bdRec = v.findViewById(R.id.image_bd_rec);
            textView.setText(carSeries.getName());
            hotFlowLayout.addView(v);
            // A special value of 1 marks a promoted tag: it shows the badge, sends an ad
            // impression when built, and on tap opens its target instead of searching.
            if (carSeries.getSpecial() == 1) {
                reportAdShow(i, "新车-搜索页未搜索样式-热门推荐","文字链", carSeries.getTarget());
                bdRec.setVisibility(View.VISIBLE);
            }
            else {
                bdRec.setVisibility(View.GONE);
            }
            // Captured for the click listener. Positions are reported 1-based: index 0 is sent as
            // 1, both here and by reportAdClick, which adds the 1 itself.
            int finalI = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (carSeries.getSpecial() == 1) {
                        reportAdClick(finalI, "新车-搜索页未搜索样式-热门推荐", "文字链", carSeries.getTarget());
                        RedirectUtils.openUrl(context, carSeries.getTarget());
                    }
                    else {
                        searchInput.setText(carSeries.getName());
                        if (listener != null) listener.onSearchClicked(searchInput.getText().toString());
                        reportElementClick(carSeries.getName(), "新车-搜索页未搜索样式", "新车-搜索页未搜索样式-热门推荐", finalI + 1);
                    }
                }
            });
        }
        hotContainer.setVisibility(View.VISIBLE);
    }

    public void showResults(List<CarSeries> data, boolean more) {
        // When more is true a page is appended; otherwise the list is replaced and scrolled to the
        // top.
        if (more) {
            resultAdapter.addSeries(data);
        }
        else {
            resultAdapter.setSeries(data);
            resultList.scrollToPosition(0);
        }
    }

    public enum PageState {
        STATE_DEFAULT, STATE_SEARCHING, STATE_RESULT, STATE_LOADING, STATE_EMPTY, STATE_ERROR
    }

    /**
     * The first three states switch the main section, clear any overlay and send a page-browsing
     * event. The last three only toggle the loading, empty and error overlays over whichever
     * section is showing.
     */
    public void setPageState(PageState pageState) {
        String associateRemark = "新车-搜索页联想词样式";
        switch (pageState) {
            case STATE_DEFAULT:
                defaultContainer.setVisibility(View.VISIBLE);
                associateContainer.setVisibility(View.GONE);
                resultContainer.setVisibility(View.GONE);
                hideEmptyAndError();
                reportPageBrowsing("新车-搜索页未搜索样式");
                break;
            case STATE_SEARCHING:
                defaultContainer.setVisibility(View.GONE);
                associateContainer.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.GONE);
               hideEmptyAndError();
                reportPageBrowsing(associateRemark);
                break;
            case STATE_RESULT:
                defaultContainer.setVisibility(View.GONE);
                associateContainer.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
                hideEmptyAndError();
                reportPageBrowsing("新车-搜索结果页");
                break;
            case STATE_LOADING:
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // The drawable animates only while loading is shown; hideLoading stops it.
                loadingDrawable.start();
                break;
            case STATE_EMPTY:
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                hideLoading();
                break;
            case STATE_ERROR:
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                hideLoading();
                break;
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingDrawable.stop();
        // Also cancels any pending delayed loading, so it cannot reappear after an empty, error or
        // section state.
        AppContext.getHandler().removeCallbacks(loadingRunnable);
    }

    private void hideEmptyAndError() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        hideLoading();
    }

    @Override
    public int getLayoutId2() {
        return R.layout.layout_search_view;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        // The lookups must precede the setup calls below, which use these views.
        searchBar = findViewById(R.id.top_bar);
        defaultContainer = findViewById(R.id.default_layout);
        hotContainer = findViewById(R.id.hot_layout);
        historyContainer = findViewById(R.id.history_layout);
        associateContainer = findViewById(R.id.associate_layout);
        resultContainer = findViewById(R.id.result_layout);

        loadingView = findViewById(R.id.loading_layout);
        emptyView = findViewById(R.id.empty_layout);
        errorView = findViewById(R.id.error_layout);

        searchInput = findViewById(R.id.search_input);
        clearInputButton = findViewById(R.id.clear_input_button);
        hotFlowLayout = findViewById(R.id.car_series_tag_layout);
        historyList = findViewById(R.id.car_series_history_list);
        clearHistoryButton = findViewById(R.id.clear_history_button);
        associateList = findViewById(R.id.car_series_associate_list);
        refreshLayout = findViewById(R.id.car_series_refresh_layout);
        resultList = findViewById(R.id.car_series_result_list);

        // Created in code so setPageState can start and stop it.
        loadingDrawable = new ScrollLoadingDrawable(context);
        ((ImageView)findViewById(R.id.loading_icon)).setImageDrawable(loadingDrawable);

        setupSearchInput();
        setupHistoryList();
        setupAssociateList();
        // Needs refreshLayout and resultList, and builds the adapter before the loader, which uses
        // it as data clearer.
        setupResultList();
    }

    @Override
    public void onCarSeriesQuoteClick(CarSeries carSeries) {
        if (listener != null) listener.onCarSeriesQuoteClick(carSeries);
    }

    @Override
    public void onCarSeriesClick(CarSeries carSeries, int position) {
        if (listener != null) listener.onCarSeriesClick(carSeries);
        // Tracked positions are 1-based.
        reportElementClick(carSeries.getName(), "新车-搜索结果页", "新车-搜索结果页-车型信息", position + 1);
    }

    private void reportPageBrowsing(String remark) {
        SensorsTracker.create("appPageBrowsing")
                .putString(
                        AnalyticsEventKeys.Common.subordinateChannel,
                        "新车"
                )
                .putString(AnalyticsEventKeys.Common.pageName, remark)
                .send();
    }

    /**
     * Positions are sent 1-based: index 0 becomes 1.
     */
    private void reportAdClick(int adposition, String remark, String form, String link) {
        SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-搜索页未搜索样式")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, remark)
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, adposition + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, form)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
                .send();
    }

    /**
     * Sends the same fields as reportAdClick, as an impression event.
     */
    private void reportAdShow(int adposition, String remark, String form, String link) {
        SensorsTracker.create("adConfigurationShow")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "新车-搜索页未搜索样式")
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, remark)
                .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, adposition + 1)
                .putString(AnalyticsEventKeys.AD.adConfigurationForm, form)
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
                .send();
    }
    /**
     * The arguments are stored crosswise: remakes goes to elementName and elementName goes to
     * reMarks.
     */
    private void reportElementClick(String elementName, String pageName, String remakes, int contentPosition) {
        SensorsTracker.create("appElementClick")
                .putString(
                        AnalyticsEventKeys.Common.pageName,
                        pageName
                )
                .putString(
                        AnalyticsEventKeys.Common.elementName,
                        remakes
                )
                .putNumber(
                        AnalyticsEventKeys.Common.contentPosition,
                        contentPosition
                )
                .putString(AnalyticsEventKeys.Common.reMarks, elementName)
                .send();
    }

    /**
     * Rejects a whole insertion when any character in it falls outside the allowed set of letters,
     * digits, CJK ideographs, underscore, space and the listed punctuation. Returning "" drops the
     * inserted text, and null keeps it unchanged. Example: pasting "abc" passes, while a paste
     * containing one disallowed character inserts nothing.
     */
    InputFilter keywordFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;…~_\\-\"\"/@*+\'()<>{}/[/]()<>{}\\[\\]=%&$|\\/♀♂#¥£¢€\"^` ，。？！：；……～“”、“（）”、（——）‘’＠‘·’＆＊＃《》￥《〈〉》〈＄〉［］￡［］｛｝｛｝￠【】【】％〖〗〖〗／〔〕〔〕＼『』『』＾「」「」｜﹁﹂｀．]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return pattern.matcher(source).find() ? "" : null;
        }
    };

    public ListLoader getHelper() {
        return helper;
    }

    public RefreshLayout getRefreshLayout() {
        return refreshLayout;
    }
}
