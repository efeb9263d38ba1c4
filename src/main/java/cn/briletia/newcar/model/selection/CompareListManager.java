/*
 * Process-wide singleton that keeps the car models added for comparison, newest first, plus a set
 * of model ids marked as selected, and persists both to preferences as JSON. onLoad restores them.
 * Each mutator is synchronized, updates memory, schedules a background save and posts a
 * CompareChangedEvent so listeners can refresh. Save tasks serialize under the same lock, so they
 * read a consistent snapshot and never interleave with a mutation.
 */
package cn.briletia.newcar.model.selection;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.cache.CacheRepository;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.condition.CompareChangedEvent;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CompareListManager extends CacheRepository {

	private static final String COMPARE_LIST_KEY = PrefKeys.buildKey("pref_new_car_model_compare_list");
	private static final String LAST_SELECTED_IDS_KEY = PrefKeys.buildKey("refs_last_selected_ids");

	private HashSet<String> selectedCmids = new HashSet<>(); //上次选中的车型id
	/**
	 * Not null after onLoad; the most recently added model sits at index 0.
	 */
	private List<CarModel> compareModels;

	public static CompareListManager getInstance() {
		return CompareManagerHolder.INSTANCE;
	}

	@Override
	protected void onLoad() {
		loadCompareModels();
		loadSelectedIds();
	}

	private void loadSelectedIds() {
		String idsJson = PreferenceUtils.getString(LAST_SELECTED_IDS_KEY, "");
		// A null or empty result leaves the set unchanged; loaded ids are merged into the current
		// set, not swapped in.
		HashSet<String> ids = JsonUtils2.fromJsonType(idsJson, new TypeToken<HashSet<String>>() {
		}.getType());
		if (ids != null && !ids.isEmpty()) {
			selectedCmids.addAll(ids);
		}
	}

	private void loadCompareModels() {
		String json = PreferenceUtils.getString(COMPARE_LIST_KEY, "");
		compareModels = JsonUtils2.fromJsonType(json, new TypeToken<ArrayList<CarModel>>() {
		}.getType());
		if (compareModels == null) {
			compareModels = new ArrayList<>();
		}
	}

	public synchronized int addToCompare(CarModel model) {
		// Removing first, by CarModel's equals, makes re-adding a model move it to the front
		// instead of duplicating it.
		compareModels.remove(model);
		compareModels.add(0, model);

		// Selection is capped at 10, so the model can be added without being selected;
		// setSelected's return value is ignored here.
		setSelected(model.getCmid(), true);

		saveCompareModels();

		EventBus.getDefault().post(new CompareChangedEvent());

		return compareModels.size();
	}

	public int getSelectedCount() {
		return selectedCmids.size();
	}

	/**
	 * The result follows compare-list order; selected ids with no matching model are skipped, so
	 * its size can be below getSelectedCount.
	 */
	public List<CarModel> getSelectedModels() {
		List<CarModel> selected = new ArrayList<>();
		for (CarModel model : compareModels) {
			String cmid = model.getCmid();
			if (selectedCmids.contains(cmid)) {
				selected.add(model);
			}
		}
		return selected;
	}

	public int getCompareCount() {
		return compareModels.size();
	}

	public List<CarModel> getCompareModels() {
		// Returns the backing list itself, so changes made through it are neither saved nor
		// announced.
		return compareModels;
	}

	public boolean containsModel(CarModel model) {
		if (model == null) return false;
		for (CarModel temp : compareModels) {
			// Matches by cmid rather than by equals, unlike addToCompare; a null model gives
			// false.
			if (temp.getCmid().equals(model.getCmid())) {
				return true;
			}
		}
		return false;
	}

	public boolean isSelected(String cmid) {
		return selectedCmids.contains(cmid);
	}

	public synchronized boolean setSelected(String cmid, boolean selected) {
		if (selected) {
			// Refuses duplicates and a selection that already holds 10 ids: with 10 selected, a
			// new id returns false and nothing is saved or posted.
			if (selectedCmids.contains(cmid) || selectedCmids.size() >= 10) {
				return false;
			}
			selectedCmids.add(cmid);
			saveSelectedIds();
			EventBus.getDefault().post(new CompareChangedEvent());
			return true;
		} else {
			// Deselecting always reports true and still saves and posts, even if the id was not
			// selected.
			selectedCmids.remove(cmid);
			saveSelectedIds();
			EventBus.getDefault().post(new CompareChangedEvent());
			return true;
		}
	}

	public synchronized void clearAll() {
		// Does nothing when the compare list is already empty, even if selected ids remain.
		if (compareModels.size() > 0) {
			compareModels.clear();
			selectedCmids.clear();
			saveCompareModels();
			saveSelectedIds();
			EventBus.getDefault().post(new CompareChangedEvent());
		}
	}

	/**
	 * cmid must not be null, since it is the receiver of equals below.
	 */
	public synchronized int removeModel(String cmid) {
		CarModel toRemove = null;
		for (CarModel temp : compareModels) {
			String modelCmid = temp.getCmid();
			// Uses an exact id match.
			// Only the first match is removed.
			if (cmid.equals(modelCmid)) {
				selectedCmids.remove(modelCmid);
				toRemove = temp;
				break;
			}
		}
		// With no match toRemove stays null, remove returns false, and nothing is saved or posted.
		if (compareModels.remove(toRemove)) {
			saveCompareModels();
			saveSelectedIds();
			EventBus.getDefault().post(new CompareChangedEvent());
		}
		return compareModels.size();
	}

	public synchronized int removeModels(HashSet<String> needRemove) {
		List<CarModel> toRemove = new ArrayList<>();
		for (CarModel temp : compareModels) {
			String modelCmid = temp.getCmid();
			if (needRemove.contains(modelCmid)) {
				toRemove.add(temp);
				// Ids in needRemove that match no model are left in the selection.
				selectedCmids.remove(modelCmid);
			}
		}
		// removeAll is true only if at least one model was removed.
		if (compareModels.removeAll(toRemove)) {
			saveCompareModels();
			saveSelectedIds();
			EventBus.getDefault().post(new CompareChangedEvent());
		}
		return compareModels.size();
	}

	private void saveSelectedIds() {
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				String json;
				// The lock covers only serialization; the preference write runs outside it so
				// mutators are not held up by storage.
				synchronized (CompareListManager.this) {
					json = JsonUtils2.toJson(selectedCmids);
				}
				PreferenceUtils.putString(LAST_SELECTED_IDS_KEY, json);
			}
		});
	}

	private void saveCompareModels() {
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				String json;
				synchronized (CompareListManager.this) {
					json = JsonUtils2.toJson(compareModels);
				}
				PreferenceUtils.putString(COMPARE_LIST_KEY, json);
			}
		});
	}

	private static class CompareManagerHolder {
		/**
		 * The holder defers construction until the first getInstance call, and class
		 * initialization makes it happen once.
		 */
		static CompareListManager INSTANCE = new CompareListManager();
	}
}
