/*
 * Forms the base of an activity that shows a list of T as grouped, expandable sections, and
 * subclasses supply the data, the grouping and the adapter. onCreate asks loadItems for data; an
 * empty list starts the task from createLoadTask, which on success calls initContent, and a
 * non-empty list goes straight to initContent. initContent groups the items into labelled lists,
 * sets the adapter, then polls every 100 ms until the list has a height before expanding groups.
 * Group clicks are consumed here and keep the clicked header at the same vertical offset.
 */
package cn.briletia.violation.activity.vehicle;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.task.base.ApiTask;

import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  定义了对ExpandableList的一些基础操作
 */
public abstract class BrandTypeBase<T> extends BaseFrameActivity implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {
    protected ExpandableListView listView;
    protected List<T> items;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_expandable_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = findViewById(R.id.expandable_list);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
    }

    protected boolean hasTitleMenu() {
        return false;
    }

    /**
     * One group: a list of children plus the label for its header.
     */
    public static class LabelList<T> extends ArrayList<T> {
        private String mLabel;

        public LabelList(String label) {
            mLabel = label;
        }

        public String getLabel() {
            return mLabel;
        }
    }

    protected abstract List<LabelList<T>> buildGroups(List<T> items);

    protected void initContent() {
        // Regroups whatever the items field holds when it is called, so this also works after the
        // load task finishes.
        ExpandableLabelAdapter<T> adapter = createAdapter(buildGroups(items));
        listView.setAdapter(adapter);

        handler.post(expandRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = loadItems();
        // An empty list is the signal to fetch from the network instead of showing an empty
        // screen.
        if (items.size() == 0) {
            loadData();
        }
        else {
            initContent();
        }
    }

    protected void loadData() {
        ApiTask apiTask = createLoadTask();
        apiTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                initContent();
            }

            @Override
            public void onFail(BaseTask task, Object error) {

            }
        });
        apiTask.execute();
    }

    /**
     * @return 列表的数据源。如果返回空数据，则调用createLoadTask加载数据，否则直接显示数据。
     */
    protected abstract List<T> loadItems();

    /**
     * @return 加载数据的ApiTask
     */
    protected abstract ApiTask createLoadTask();

    /**
     * @return 列表显示的Adapter。子类根据需要展示的内容调整显示
     */
    protected abstract ExpandableLabelAdapter<T> createAdapter(List<LabelList<T>> groups);

    private boolean expanded = false;
    private void toggleExpand() {
        setExpanded(!expanded);
    }

    private void setExpanded(boolean expanded) {
        for (int i = 1; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
                listView.expandGroup(i);
        }
    }

    private Handler handler = new Handler();
    private Runnable expandRunnable = new Runnable() {
        @Override
        public void run() {
            // Expanding before layout has given the list a height is put off by re-posting every
            // 100 ms until the height is non-zero.
            if (listView.getHeight() == 0) {//列表尚未完成布局时稍后重试
                handler.postDelayed(this, 100);
            }
            else {
                setExpanded(true);
            }
        }
    };

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        // The header's top is captured before expanding changes the layout, so the selection below
        // can put the group back at the same offset.
        int groupTop = view.getTop();
        toggleExpand();
        int flatPos = expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
        expandableListView.setSelectionFromTop(flatPos, groupTop);
        // Returning true stops the list's own expand or collapse on a group click.
        return true;
    }

    public static abstract class ExpandableLabelAdapter<T> extends BaseExpandableListAdapter {}
}
