/*
 * Lists the car models of one chosen ModelGroup: each engine group of that group is a section
 * headed by its label, and its models are the rows. setModelGroups stores the groups and
 * selectGroup picks which one every count, header and row reads from; with no group selected,
 * counts are zero. Compare mode 1, set only by the two-argument constructor, switches to the
 * compare layout and adds a compare toggle, a price-inquiry label and discount text, with the
 * compare state read from CompareListManager. Taps on the left action, the tag and the whole row
 * are forwarded to OnModelActionListener.
 */
package app.newcar.adapter;

import android.content.Context;
import android.view.View;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.pageable.binder.AdapterItemListener;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.ModelGroup;
import cn.briletia.newcar.model.selection.CompareListManager;

import java.util.ArrayList;
import java.util.List;

public class ModelAdapter extends CarSectionAdapter implements AdapterItemListener<ModelGroup> {

	private List<ModelGroup> modelGroups;
	private OnModelActionListener listener;
	private ModelGroup selectedGroup;
	/**
	 * Index of the chosen group; it starts at 0 and is kept across reloads so setModelGroups can
	 * reselect the same position.
	 */
	private int selectedIndex;
	/**
	 * Only the value 1 is tested anywhere; any other value gives the plain layout and skips all
	 * compare-only binding.
	 */
	private int compareMode = 0;
	private Context context;

	public ModelAdapter(Context context) {
		super(context);
		this.context = context;
		modelGroups = new ArrayList<>();
	}

	public ModelAdapter(Context context, int mode) {
		super(context);
		this.context = context;
		modelGroups = new ArrayList<>();
		this.compareMode = mode;
	}


	@Override
	public int getChildLayoutId() {
		if (compareMode == 1) {
			return R.layout.item_model_compare;
		}
		return R.layout.item_model;
	}

	@Override
	protected void bindChildView(final int groupPosition, final int childPosition, final ItemHolder holder, View view) {
		// Each getChildItem call walks selectedGroup again, so every field comes from the group
		// selected at bind time.
		holder.name.setText(getChildItem(groupPosition, childPosition).getName());
		holder.minPrice.setText(getChildItem(groupPosition, childPosition).getMinPrice());
		holder.engine.setText(getChildItem(groupPosition, childPosition).getEngine());
		holder.guidePrice.setText(context.getResources().getString(R.string.guide_price_format, getChildItem(groupPosition, childPosition).getGuidePrice()));

		// The last row of a section hides its divider; INVISIBLE keeps the space. For a section of
		// 3 rows, childPosition 2 equals 3 - 1 and hides it.
		if (childPosition == getSectionItemCount(groupPosition) - 1) {
			holder.actionDivider.setVisibility(View.INVISIBLE);
		} else {
			holder.actionDivider.setVisibility(View.VISIBLE);
		}

		if (compareMode == 1) {
			holder.tag.setText("询底价");

			// The badge tag is set to a Boolean in both branches, because the compare click
			// handler below casts it back to decide which way to toggle.
			if (CompareListManager.getInstance().containsModel(getChildItem(groupPosition, childPosition))) {
				holder.badge.setTag(true);
				holder.badge.setText("取消对比");

				holder.actionRight.setVisibility(View.GONE);
			} else {
				holder.badge.setTag(false);
				holder.badge.setText("对比");

				holder.actionRight.setVisibility(View.VISIBLE);
			}

			// Discount text is hidden when blank or exactly the string "0", and shown as given
			// otherwise.
			if (StringUtils.isBlank(getChildItem(groupPosition, childPosition).getDiscount()) || "0".equals(getChildItem(groupPosition, childPosition).getDiscount())) {
				holder.extra.setVisibility(View.GONE);
			} else {
				holder.extra.setVisibility(View.VISIBLE);
				holder.extra.setText(getChildItem(groupPosition, childPosition).getDiscount());
			}
		}

		// In compare mode the toggle is shown on the row at once: badge text, right action
		// visibility and tag flip before the listener hears of it. setNeedRemove gets true when
		// the model was selected before the click, marking it for removal.
		holder.actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resolved at click time from the current selectedGroup, not captured at bind
				// time.
				final CarModel model = getChildItem(groupPosition, childPosition);
				//点击加入对比
				if (compareMode == 1) {
					boolean isSelected = (boolean) holder.badge.getTag();
					holder.badge.setText(isSelected ? "对比" : "取消对比");
					holder.actionRight.setVisibility(isSelected ? View.VISIBLE : View.GONE);
					holder.badge.setTag(!isSelected);
					model.setNeedRemove(isSelected);
				}
				if (listener != null) {
					listener.onCompareToggle(model);
				}
			}
		});
		holder.tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPriceInquiry(getChildItem(groupPosition, childPosition));
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDetailClick(getChildItem(groupPosition, childPosition));
				}
			}
		});
	}

	/**
	 * With no selection a new empty CarModel is returned instead of null, so callers reading its
	 * fields get no null model.
	 */
	@Override
	public CarModel getChildItem(int groupPosition, int childPosition) {
		if (selectedGroup == null || selectedGroup.getEngineGroups() == null) {
			return new CarModel();
		}
		return selectedGroup.getEngineGroups().get(groupPosition).getList().get(childPosition);
	}

	@Override
	public String getSectionItem(int groupPosition) {
		if (selectedGroup == null || selectedGroup.getEngineGroups() == null) {
			return null;
		}
		return selectedGroup.getEngineGroups().get(groupPosition).getLabel();
	}

	public void setModelGroups(List<ModelGroup> modelGroups) {
		this.modelGroups.clear();
		this.modelGroups.addAll(modelGroups);
		// Selection is kept by index across reloads; if the new list is shorter than that index,
		// the first group is selected instead.
		selectedGroup = null;
		selectGroup(selectedIndex < this.modelGroups.size() ? selectedIndex : 0);
		notifyDataSetChanged();
	}

	public void setOnModelActionListener(OnModelActionListener listener) {
		this.listener = listener;
	}

	/**
	 * An index at or past the end is ignored, leaving both the previous group and selectedIndex in
	 * place. No redraw is triggered here, so callers must notify afterwards.
	 */
	public void selectGroup(int index) {
		if (modelGroups.size() <= index) {
			return;
		}
		selectedIndex = index;
		selectedGroup = modelGroups.get(index);
	}

	@Override
	public void clearData() {
		modelGroups.clear();
		// With the list empty, selectGroup returns at once, so selectedGroup is cleared here and
		// no rows remain countable.
		selectedGroup = null;
		selectGroup(selectedIndex);
		notifyDataSetChanged();
	}

	@Override
	public int getSectionItemCount(int groupPosition) {
		// A null engine group at this position counts as an empty section with 0 rows.
		if (selectedGroup == null || selectedGroup.getEngineGroups() == null || selectedGroup.getEngineGroups().get(groupPosition) == null) {
			return 0;
		} else {
			return selectedGroup.getEngineGroups().get(groupPosition).getList().size();
		}
	}

	@Override
	public int getSectionCount() {
		if (selectedGroup == null || selectedGroup.getEngineGroups() == null) {
			return 0;
		} else {
			return selectedGroup.getEngineGroups().size();
		}
	}

	@Override
	protected void bindHeaderView(int groupPosition, HeaderHolder holder, View view) {
		// The title is set to null when no group is selected, since getSectionItem returns null
		// then.
		holder.title.setText(getSectionItem(groupPosition));
	}

	/**
	 * Receives the model for each of the three row actions; every call is skipped while no
	 * listener is set.
	 */
	public interface OnModelActionListener {
		void onCompareToggle(CarModel model);

		void onPriceInquiry(CarModel model);

		void onDetailClick(CarModel model);
	}
}
