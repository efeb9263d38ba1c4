/*
 * Process-wide singleton holding up to 10 recently viewed car series, newest first. onLoad
 * restores them from preferences. Each addition schedules a background JSON save and posts a
 * HistoryChangedEvent so views showing the history can refresh.
 */
package cn.briletia.newcar.model.selection;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.cache.CacheRepository;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.condition.HistoryChangedEvent;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;

public class HistoryListManager extends CacheRepository {

	public static final String HISTORY_LIST_KEY = PrefKeys.buildKey("pref_new_car_model_history_list");

	private LinkedList<CarSeries> historySeries;

	public static HistoryListManager getInstance() {
		return HistoryManagerHolder.INSTANCE;
	}

	@Override
	protected void onLoad() {
		String json = PreferenceUtils.getString(HISTORY_LIST_KEY, "");
		historySeries = JsonUtils2.fromJsonType(json, new TypeToken<LinkedList<CarSeries>>() {
		}.getType());
		if (historySeries == null) {
			historySeries = new LinkedList<>();
		}
	}

	public synchronized void addHistory(CarSeries series) {
		// Removing first, by CarSeries's equals, moves a re-viewed series to the front rather than
		// duplicating it.
		historySeries.remove(series);
		historySeries.addFirst(series);
		// With 10 stored, adding an eleventh makes the size 11 and drops the oldest, back to 10.
		if (historySeries.size() > 10) {
			historySeries.removeLast();
		}
		saveHistory();

		EventBus.getDefault().post(new HistoryChangedEvent());
	}

	private void saveHistory() {
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				String json = JsonUtils2.toJson(historySeries);
				PreferenceUtils.putString(HISTORY_LIST_KEY, json);
			}
		});
	}

	public LinkedList<CarSeries> getHistory() {
		// Returns the live list, so callers see later additions without reloading.
		return historySeries;
	}

	private static class HistoryManagerHolder {
		static HistoryListManager INSTANCE = new HistoryListManager();
	}
}
