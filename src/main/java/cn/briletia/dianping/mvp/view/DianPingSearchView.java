/*
 * Drives the search screen's views. Once the layout is inflated it finds its widgets and wires the
 * input box, history, hot-key, suggestion and result-list widgets. It forwards user actions to a
 * SearchCallback and does no searching itself. The owner pushes data in through showHistory,
 * showHotKeys, showAssociationKeys and showShopList, and switches panels with showState. Typing
 * posts loadingRunnable on the main handler with a delay; each edit, and each state that stops
 * loading, cancels that pending post, so the spinner appears only after input pauses. The widget
 * fields stay null until onViewInflated has run, so the other methods depend on it having run
 * first.
 */
package cn.briletia.dianping.mvp.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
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
import cn.briletia.dianping.model.DianPingConfig;
import cn.briletia.dianping.model.DianPingConfigManager;
import cn.briletia.dianping.model.DianPingShopInfo;
import cn.briletia.dianping.model.ShopItem;
import cn.briletia.dianping.model.search.AssociationKey;
import cn.briletia.dianping.model.search.HotSearchKey;
import cn.briletia.dianping.model.search.HotSearchKeyList;
import cn.briletia.dianping.mvp.adapter.DianPingShopAdapter;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.widget.loading.ScrollLoadingDrawable;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.martin.widget.taglayout.TagItem;
import cn.briletia.martin.widget.taglayout.TagLayout;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DianPingSearchView extends BaseView implements DianPingShopAdapter.ShopActionListener {
    /**
     * The first three values choose which of the three main panels is visible. The other four only
     * toggle the loading, empty, blank and error containers and leave the main panels as they are.
     */
    public enum PageState {
        STATE_DEFAULT,
        STATE_SEARCHING,
        STATE_RESULT,
        STATE_LOADING,
        STATE_EMPTY,
        STATE_ERROR,
        STATE_BLANK
    }

    /**
     * Receives the user actions. Each call site checks for a null listener first, so a view built
     * with a null callback simply ignores them.
     */
    public interface SearchCallback {
        void onAssociationClick(String string);

        void onSearchClicked(String keyword, String source);

        void onKeywordChanged(String keyword);

        void onHotKeyClicked(String keyword);

        void onClearHistoryClicked();

        void onHistoryClicked(String history);

        void onGoodClicked(ShopItem shopItem);

        void onShopClick(DianPingShopInfo shop);

        void toEventWebPage(String target);
    }

    /**
     * Accepts or rejects an inserted chunk as a whole: returning null keeps the source text
     * unchanged, and returning the empty string drops all of it.
     */
    InputFilter keywordFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]‘·’");

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // find() looks for the pattern anywhere in the inserted text, so a match in the middle
            // of a pasted string discards the entire paste, not just the matching characters.
            Matcher matcher = pattern.matcher(source);
            if (!matcher.find()) {
                return null;
            } else {
                return "";
            }
        }
    };

    private Context context;
    private SearchCallback listener;
    private ScrollLoadingDrawable loadingDrawable;
    private View loadingView;

    private View searchPanel;
    private View defaultView;
    private View hotKeysContainer;
    private View historyContainer;
    private View searchingView;
    private View resultView;
    private View emptyView;
    private View blankView;
    private View errorView;
    private TagLayout hotKeysLayout;
    private TagLayout historyLayout;
    private ImageView clearHistoryButton;
    private EditText searchInput;
    private View clearButton;
    private ArrayAdapter<AssociationKey> associationAdapter;
    private ListView associationList;
    private RecyclerView resultRecycler;
    private DianPingShopAdapter shopAdapter;
    private ListLoader refreshHelper;
    private SmartRefreshLayout refreshLayout;
    private TextView titleText;
    private ListLoader.ConditionFilterDelegate refreshListener;

    /**
     * Only stores its arguments, and the widgets are looked up later in onViewInflated.
     * refreshListener must be held here because setupResultList hands it to the ListLoader.
     */
    public DianPingSearchView(Context context, SearchCallback listener,
                              ListLoader.ConditionFilterDelegate refreshListener) {
        this.context = context;
        this.listener = listener;
        this.refreshListener = refreshListener;
        context.getResources().getColor(R.color.text_color_additional);
    }

    /**
     * Posted with a one-second delay from the text watcher. removeCallbacks in the watcher and in
     * stopLoading keep at most one post pending.
     */
    private Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            showState(PageState.STATE_LOADING);
        }
    };

    /**
     * Every state except STATE_LOADING reaches this, either directly or through hideResultViews.
     * Cancelling the runnable here matters: a post still waiting would otherwise flip the page
     * back to loading up to a second after a result was shown.
     */
    private void stopLoading() {
        loadingView.setVisibility(View.GONE);
        loadingDrawable.stop();
        AppContext.getMainHandler().removeCallbacks(loadingRunnable);
    }

    /**
     * Resets the overlays so that switching main panels never leaves an empty, error, blank or
     * loading container showing from the previous search.
     */
    private void hideResultViews() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        stopLoading();
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        searchPanel = findViewById(R.id.search_main);
        defaultView = findViewById(R.id.view_state_default);
        hotKeysContainer = findViewById(R.id.container_hot_keys);
        historyContainer = findViewById(R.id.container_history);
        searchingView = findViewById(R.id.view_state_searching);
        resultView = findViewById(R.id.view_state_result);
        loadingView = findViewById(R.id.container_loading);
        emptyView = findViewById(R.id.container_empty);
        blankView = findViewById(R.id.container_blank);
        titleText = findViewById(R.id.text_title);
        errorView = findViewById(R.id.container_error);
        searchInput = findViewById(R.id.edit_input);
        clearButton = findViewById(R.id.clear_button);

        hotKeysLayout = findViewById(R.id.layout_hot_keys);
        historyLayout = findViewById(R.id.layout_history);
        hotKeysLayout.setDefaultTagItemLayout(R.layout.item_tag_search_view);
        historyLayout.setDefaultTagItemLayout(R.layout.item_tag_search_view);
        clearHistoryButton = findViewById(R.id.button_clear_history);
        associationList = findViewById(R.id.list_association);
        refreshLayout = findViewById(R.id.layout_refresh);
        resultRecycler = findViewById(R.id.recycler_result);
        // Must exist before any showState call can reach stopLoading, which calls stop() on it.
        loadingDrawable = new ScrollLoadingDrawable(context);
        ((ImageView)findViewById(R.id.image_loading)).setImageDrawable(loadingDrawable);
        // The setup calls dereference the fields found above, so all the lookups have to come
        // first.
        setupSearchInput();
        setupClearHistory();
        setupAssociationList();
        setupResultList();
    }

    // 清除搜索历史
    private void setupClearHistory() {
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClearHistoryClicked();
                }
            }
        });
    }

    // 设置搜索框内容输入
    private void setupSearchInput() {
        DianPingConfig config = DianPingConfigManager.INSTANCE.getDianPingConfig();
        searchInput.setHint(config != null ? config.getSearch_placeholder() : "");
        searchInput.setFilters(new InputFilter[]{keywordFilter});
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Cancelling first restarts the one-second timer on every edit. Blank input leaves
                // it cancelled, so clearing the box never ends in the loading state.
                AppContext.getMainHandler().removeCallbacks(loadingRunnable);
                if (StringUtils.isBlank(editable.toString().trim())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    // 输入停顿一秒后显示加载状态
                    AppContext.getMainHandler().postDelayed(loadingRunnable, 1000);
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    // The keyword is trimmed, so "  abc " is reported as "abc" and an all-space
                    // input as an empty string.
                    listener.onKeywordChanged(editable.toString().trim());
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed, and other actions return false so
                // default handling still runs. With a null listener the search action is still
                // consumed but nothing happens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (listener != null) {
                       String inputKeyword = searchInput.getText().toString();
                        if (StringUtils.isBlank(inputKeyword)) {
                            // Blank input falls back to the hint, which setupSearchInput filled
                            // from the config placeholder. setText runs the text watcher first, so
                            // onKeywordChanged fires before onSearchClicked. If the hint is blank
                            // too, the box is set to it and no search is reported.
                            String defaultKeyword = searchInput.getHint().toString();
                            searchInput.setText(defaultKeyword);
                            if (StringUtils.isNotBlank(defaultKeyword)) {
                                listener.onSearchClicked(defaultKeyword, "默认搜索词");
                            }
                        } else {
                            // Unlike onKeywordChanged, this keyword is sent untrimmed, so
                            // surrounding spaces reach the callback.
                            listener.onSearchClicked(inputKeyword, "输入词");
                        }

                    }
                    return true;
                }

                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empties the box. The text watcher then hides this button, cancels the
                // loading timer and reports an empty keyword.
                searchInput.setText("");
            }
        });
    }

    // 设置搜索结果列表
    private void setupResultList() {
        // Pull-to-refresh is turned off, but the layout still goes to ListLoader. ListLoader also
        // gets refreshListener as its task provider and shopAdapter as its data clearer, so the
        // adapter must be created before the builder runs.
        refreshLayout.setEnableRefresh(false);
        resultRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        shopAdapter = new DianPingShopAdapter();
        shopAdapter.setListener(this);
        resultRecycler.setAdapter(shopAdapter);
        refreshHelper = new ListLoader.ListBinderBuilder(context)
                .setTaskProvider(refreshListener)
                .setRefreshLayout(refreshLayout)
                .setDataClearer(shopAdapter)
                .build();
    }

    /**
     * Null until the view is inflated, because setupResultList creates it.
     */
    public ListLoader getRefreshHelper() {
        return refreshHelper;
    }

    public RefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Adapter clicks are relayed to the owner's callback; onShopClicked maps to onShopClick.
     */
    @Override
    public void onGoodClicked(ShopItem shopItem) {
        if (listener != null) {
            listener.onGoodClicked(shopItem);
        }
    }

    @Override
    public void onShopClicked(DianPingShopInfo shop) {
        if (listener != null) {
            listener.onShopClick(shop);
        }
    }

    // 设置联想词列表
    private void setupAssociationList() {
        associationAdapter = new ArrayAdapter<>(context, R.layout.item_text, R.id.text_item);
        associationList.setAdapter(associationAdapter);
        associationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is skipped. A key with a non-blank target never fills the input.
                AssociationKey associationKey = associationAdapter.getItem(position);
                if (associationKey == null) {
                    return;
                }
                // A key with a target opens a web page instead of searching.
                if (listener != null && StringUtils.isNotBlank(associationKey.getTarget())) {
                    listener.toEventWebPage(associationKey.getTarget());
                } else {
                    // The input is filled only when a listener exists. setText runs the watcher
                    // before onAssociationClick, so the owner sees onKeywordChanged with the
                    // trimmed text first.
                    if (listener != null) {
                        searchInput.setText(associationKey.getText());
                        listener.onAssociationClick(associationKey.getText());
                    }
                }
            }
        });
    }

    /**
     * Compares the event position with the panel bounds taken from its window location. The
     * comparisons are strict, so a touch exactly on an edge counts as outside. Example: a panel at
     * left 0 with width 200 gives right 200, so x = 0 or x = 200 returns true, while x = 100 with
     * y inside returns false.
     */
    public boolean isOutsideSearchPanel(MotionEvent event) {
        int[] location = {0, 0};
        searchPanel.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + searchPanel.getHeight();
        int right = left + searchPanel.getWidth();
        return !(event.getX() > left) || !(event.getX() < right)
                || !(event.getY() > top) || !(event.getY() < bottom);
    }

    // 展示联想词
    public void showAssociationKeys(ArrayList<AssociationKey> keys) {
        // Clears before adding, so each call replaces the previous suggestions instead of
        // appending to them.
        associationAdapter.clear();
        associationAdapter.addAll(keys);
    }

    // 添加历史记录词
    public void showHistory(List<String> history) {
        // Clearing first makes repeated calls replace the tags instead of appending. A null or
        // empty list hides the whole history container.
        historyLayout.clearTags();
        if (history != null && !history.isEmpty()) {
            for (String word : history) {
                historyLayout.addTag(word);
            }
            historyContainer.setVisibility(View.VISIBLE);
        } else {
            historyContainer.setVisibility(View.GONE);
        }

        // The click listener is set again on every call and replaces the previous one. The tag
        // text goes into the box before it is reported as the history pick.
        historyLayout.setOnTagClickListener(new TagLayout.OnTagClickListener() {
            @Override
            public void onTagClick(TagItem tagItem) {
                searchInput.setText(tagItem.getText());
                if (listener != null) {
                    listener.onHistoryClicked(tagItem.getText());
                }
            }
        });
    }

    // 添加热搜词
    public void showHotKeys(HotSearchKeyList hotKeys) {
        // Same replace-then-fill rule as the history. A null or empty list hides the hot-key
        // container.
        hotKeysLayout.clearTags();
        if (hotKeys != null && !hotKeys.isEmpty()) {
            for (HotSearchKey key : hotKeys) {
                hotKeysLayout.addTagWithTag(key.getWord(), R.layout.item_tag_search_view,
                        -1, key);
            }
            hotKeysContainer.setVisibility(View.VISIBLE);
        } else {
            hotKeysContainer.setVisibility(View.GONE);
        }

        hotKeysLayout.setOnTagClickListener(new TagLayout.OnTagClickListener() {
            @Override
            public void onTagClick(TagItem tagItem) {
                // Each tag carries its HotSearchKey as the tag object, set by addTagWithTag above.
                HotSearchKey hotSearchKey = (HotSearchKey) tagItem.getTag();
                // A hot key with a non-blank target opens the page instead of searching.
                if (listener != null && StringUtils.isNotBlank(hotSearchKey.getTarget())) {
                    listener.toEventWebPage(hotSearchKey.getTarget());
                } else {
                    if (listener != null) {
                        searchInput.setText(hotSearchKey.getWord());
                        // The keyword is read back from the box rather than from the key, so it is
                        // the text after keywordFilter has run during setText. A word the filter
                        // rejects is reported as an empty string.
                        listener.onHotKeyClicked(searchInput.getText().toString());
                    }
                }
            }
        });
    }

    // 展示商户列表
    public void showShopList(List<DianPingShopInfo> shopInfoList, boolean fromRest) {
        // fromRest is passed inverted to updateShops. The list jumps back to the first item only
        // when fromRest is false.
        shopAdapter.updateShops(shopInfoList, !fromRest);
        if (!fromRest) {
            resultRecycler.scrollToPosition(0);
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_dianping_search;
    }

    /**
     * The three main-panel states also call hideResultViews, which cancels a pending loading post.
     */
    public void showState(PageState state) {
        switch (state) {
            case STATE_DEFAULT:
                defaultView.setVisibility(View.VISIBLE);
                searchingView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                hideResultViews();
                break;
            case STATE_SEARCHING:
                defaultView.setVisibility(View.GONE);
                searchingView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                hideResultViews();
                break;
            case STATE_RESULT:
                defaultView.setVisibility(View.GONE);
                searchingView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                hideResultViews();
                break;
            // Loading only toggles the overlays and leaves the main panels unchanged, so it shows
            // inside whichever panel is current. The drawable keeps animating until stopLoading.
            case STATE_LOADING:
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingDrawable.start();
                break;
            // Each remaining state shows exactly one overlay and stops loading.
            case STATE_EMPTY:
                blankView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                stopLoading();
                break;
            case STATE_BLANK:
                blankView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                stopLoading();
                break;
            case STATE_ERROR:
                blankView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                stopLoading();
                break;
        }
    }
}
