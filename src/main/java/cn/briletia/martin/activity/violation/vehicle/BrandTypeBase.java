package cn.briletia.martin.activity.violation.vehicle;

import android.os.Bundle;
import android.os.Handler;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.briletia.common.task.BaseTask;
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

	protected ExpandableAdapter<T> adapter;

	private Handler handler;
	private Runnable refreshRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Local data is shown directly; only an empty local list triggers a network fetch.
		items = loadLocalItems();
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
		adapter = createAdapter(groupByLabel(items));
		expandableListView.setAdapter(adapter);

		// handler is never set here, so the refresh post runs only if it is set elsewhere.
		if (handler != null)
			handler.post(refreshRunnable);
	}

	/**
	 * 将数据分组.
	 */
	protected abstract List<LabelList<T>> groupByLabel(List<T> items);

	protected abstract ExpandableAdapter<T> createAdapter(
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

	public static abstract class ExpandableAdapter<T> extends
			BaseExpandableListAdapter {

	}
}
