/*
 * Base screen for a two-level list where every group has a label and stays expanded. onCreate asks
 * the subclass for locally stored items. If there are none, it runs the subclass fetch task and,
 * on success, reads the local items again. The task must therefore leave its data where
 * loadLocalItems finds it. showList passes the items through groupByLabel into LabelList groups,
 * wraps them in the subclass adapter and expands every group.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆品牌、型号.
 */
public abstract class BrandTypeBase<T> extends BaseFrameActivity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	protected List<T> items;

	protected ExpandableListView expandableListView;

	protected LabelListAdapter<T> adapter;

	private Handler handler;
	private Runnable refreshRunnable;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_expandable_list;
	}

	@Override
	protected void initViews() {
		super.initViews();
		expandableListView = findViewById(R.id.expandable_list);
		expandableListView.setOnGroupClickListener(this);
		expandableListView.setOnChildClickListener(this);
	}

	/**
	 * 分组始终展开，点击标签不收起.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes the tap, so a group is never collapsed by clicking its header.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		items = loadLocalItems();
		// Local data is shown at once. An empty list triggers the fetch instead, and nothing is
		// listed until that fetch succeeds.
		if (items.size() == 0)
			fetchRemoteItems();
		else {
			showList();
		}
	}

	/**
	 * 获取最新的数据.
	 */
	protected void fetchRemoteItems() {
		BaseTask task = createFetchTask();
		task.setCallback(new BaseTask.TaskListener() {
			@Override
			public void onSuccess(BaseTask baseTask, Object result) {
				items = loadLocalItems();
				showList();
			}

			@Override
			public void onFail(BaseTask baseTask, Object error) {
			}
		});
		task.execute();
	}

	/**
	 * 将数据列出来.
	 */
	protected void showList() {
		// A new adapter is built on every call, so each refresh regroups the whole item list.
		adapter = createAdapter(groupByLabel(items));
		expandableListView.setAdapter(adapter);
		// Every group is expanded once the adapter is in place. Because onGroupClick consumes
		// taps, the groups stay open.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}

		if (handler != null)
			handler.post(refreshRunnable);
	}

	/**
	 * 将数据分组.
	 */
	protected abstract List<LabelList<T>> groupByLabel(List<T> items);

	protected abstract LabelListAdapter<T> createAdapter(
			List<LabelList<T>> items);

	protected abstract List<T> loadLocalItems();

	protected abstract BaseTask createFetchTask();

	/**
	 * 带标签的列表.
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

	/**
	 * 分组列表：组头显示标签，子项用给定的布局.
	 */
	public static abstract class LabelListAdapter<T> extends
			BaseExpandableListAdapter {
		private final LayoutInflater inflater;
		private final List<LabelList<T>> groups;
		private final int childLayout;

		public LabelListAdapter(Context context, List<LabelList<T>> groups, int childLayout) {
			this.inflater = LayoutInflater.from(context);
			this.groups = groups;
			this.childLayout = childLayout;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).size();
		}

		@Override
		public LabelList<T> getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public T getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Reuses the recycled header when one is given, otherwise inflates the platform
			// one-line item. Either way, text1 is set to the group label.
			View view = convertView != null ? convertView
					: inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
			((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getLabel());
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			// Only inflates or reuses childLayout; no item data is bound to the view here.
			return convertView != null ? convertView : inflater.inflate(childLayout, parent, false);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
