/*
 * Shows the station notification list with pull-to-refresh and an empty-state placeholder.
 * onViewInflated sets the title, binds the views and creates the adapter, and every other method
 * uses these, so they must run after inflation. setMessages replaces or appends pages of data.
 * createLoader wires the adapter, refresh layout and list into a ListLoader driven by the caller's
 * delegate. getLastMessageId and getLastOnlineTime read the shown list or the shared message
 * cache.
 */
package app.oil.station.message;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import app.oil.adapter.OilStationMessageAdapter;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.pageable.binder.ListLoader;
import cn.briletia.oil.model.OilStationMessage;
import cn.briletia.oil.model.b.OilMessageCache;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

public class StationMessageView extends BaseFrameView {
    private SmartRefreshLayout refreshLayout;
    private TextView hintView;
    private ListView listView;
    private View emptyView;
    private ImageView iconView2;
    private TextView emptyTextView;
    private OilStationMessageAdapter adapter;

    public StationMessageView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.layout_stations_message;
    }

    // Uses the last shown message, or the first cached one when the list is still empty.
    public int getLastMessageId() {
        boolean isListEmpty;
        // The list counts as empty when the adapter is still null before inflation, when its data
        // is null, or when it has no items. If both the list and the cache are empty, the result
        // is 0.
        if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
            isListEmpty = true;
        } else {
            isListEmpty = false;
        }

        if (!isListEmpty) {
            return adapter.getData().get(adapter.getCount() - 1).getMessageId();
        } else {
            List<OilStationMessage> cacheData = OilMessageCache.getInstance().getMessages();
            boolean isCacheEmpty = cacheData == null || cacheData.size() == 0;
            if (!isCacheEmpty) {
                return cacheData.get(0).getMessageId();
            }
        }
        return 0;
    }

    // Uses the last shown message, or the first cached one when the list is still empty.
    public int getLastOnlineTime() {

        boolean isListEmpty;
        // Uses the same fallback as getLastMessageId but reads the online time, returning 0 when
        // both sources are empty.
        if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
            isListEmpty = true;
        } else {
            isListEmpty = false;
        }

        if (!isListEmpty) {
            return adapter.getData().get(adapter.getCount() - 1).getOnlineTime();
        } else {
            List<OilStationMessage> cacheData = OilMessageCache.getInstance().getMessages();
            boolean isCacheEmpty = cacheData == null || cacheData.size() == 0;
            if (!isCacheEmpty) {
                return cacheData.get(0).getOnlineTime();
            }
        }
        return 0;
    }

    public void setEmptyState(boolean isEmpty, @DrawableRes int resId, CharSequence text) {
        // The icon and text are set even when the placeholder is being hidden. The list and the
        // placeholder always get opposite visibility.
        iconView2.setImageResource(resId);
        emptyTextView.setText(text);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void setMessages(List<OilStationMessage> messages, boolean append) {
        // In append mode, a null or empty page leaves the adapter untouched. Otherwise an empty
        // page clears the data and a non-empty one replaces it. The empty state is not updated
        // here.
        boolean isEmpty = messages == null || messages.size() == 0;

        if (append) {
            if (!isEmpty) {
                adapter.addAll(messages);
            }
        } else {
            if (isEmpty) {
                adapter.clearData();
            } else {
                adapter.replaceAll(messages);
            }
        }
    }

    public void removeMessage(OilStationMessage message, @DrawableRes int imgResId, CharSequence text) {
        adapter.removeItem(message);
        // Shows the placeholder with the given image and text once the last item is removed, and
        // hides it otherwise.
        setEmptyState(adapter.getCount() == 0, imgResId, text);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }


    @Override
    protected void onViewInflated() {
        setTitle("油站通知");

        listView = findViewById(R.id.list_oil_station_message);
        refreshLayout = findViewById(R.id.pull_refresh_layout);
        emptyView = findViewById(R.id.empty_view);
        iconView2 = findViewById(R.id.img_empty_icon2);
        emptyTextView = findViewById(R.id.txt_empty_title);

        hintView = findViewById(R.id.view_screen_hint);
        // The screen hint is hidden whenever the view is inflated.
        hintView.setVisibility(View.GONE);

        // Created at inflation, so setMessages, removeMessage and createLoader all depend on
        // onViewInflated having run.
        adapter = new OilStationMessageAdapter(getContext2());
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public ListLoader createLoader(ListLoader.ConditionFilterDelegate delegate) {
        // The adapter is the loader's data clearer, and the refresh layout and list are the views
        // it drives. The delegate supplies the loading tasks.
        return new ListLoader.ListBinderBuilder(context)
                .setDataClearer(adapter)
                .setRefreshLayout(refreshLayout)
                .setTaskProvider(delegate)
                .setContentView(listView)
                .build();
    }
}
