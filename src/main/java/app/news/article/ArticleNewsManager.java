/*
 * Keeps article-news state in memory and mirrors most changes to local tables: per-account article
 * lists, reading history, favorites, subscribed themes, per-account theme choices, per-account
 * pending action records, and article lists per classify id. onLoad fills the maps from the DAOs
 * and starts the classify fetch. Public mutators change a map at once on the calling thread and
 * post the matching DAO write through postToExecutor. Per-account maps are keyed by the account
 * key AccountManager reports at call time, so the same call lands in a different bucket after a
 * login change. onUserChanged handles that change by reloading from the DAOs or by merging guest
 * data.
 */
package app.news.article;

import android.util.SparseArray;

import androidx.collection.LongSparseArray;

import cn.briletia.account.model.User;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.martin.cache.CacheRepository;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsUpdate;
import cn.briletia.news.beans.Classify;
import cn.briletia.news.beans.ClassifyResponse;

import app.news.cache.ArticleThemeDao;
import app.news.cache.ClassifyDao;
import app.news.cache.FavoriteDao;
import app.news.cache.InformationUpdateDao;
import app.news.cache.InformationCache;
import app.news.cache.RecommendNewsCache;
import app.news.cache.ThemeSubscriptionCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

/**
 * One shared instance serves the app; its maps are what the getters read, while the DAOs hold the
 * persisted copy.
 */
public class ArticleNewsManager extends CacheRepository {

	/**
	 * Maps an account key to that account's articles keyed by article id; LinkedHashMap keeps
	 * first-insertion order, and putting an existing id again replaces the value without moving
	 * it.
	 */
	private Map<String, LinkedHashMap<Long, ArticleNews>> userNewsCache = new HashMap<>();
	/**
	 * Favorites keyed by article id, shared by all accounts rather than split per account.
	 */
	private Map<Long, ArticleNews> favoriteNews = new LinkedHashMap<>();
	/**
	 * Subscribed themes keyed by theme id, also shared by all accounts.
	 */
	private Map<Integer, ArticleNewsTheme> subscribedThemes = new LinkedHashMap<>();
	/**
	 * Reading history keyed by article id, in the order ids were first added.
	 */
	private LinkedHashMap<Long, ArticleNews> historyNews = new LinkedHashMap<>();

	/**
	 * Maps an account key to the theme choices that buildPendingSyncTasks sends to the server.
	 */
	private Map<String, List<ArticleNewsTheme>> userThemes = new HashMap<>();
	/**
	 * Maps an account key to pending action records keyed by article id; LongSparseArray keeps
	 * keys sorted, so valueAt order follows ascending article id.
	 */
	private Map<String, LongSparseArray<ArticleNewsUpdate>> userUpdates = new HashMap<>();

	/**
	 * Maps a classify id to its article list; every access holds this object's monitor because
	 * saveClassifyNews writes it from the executor thread.
	 */
	private SparseArray<List<ArticleNews>> newsByClassify = new SparseArray<>();

	private InformationCache userNewsDao = new InformationCache(AppContext.get());
	private RecommendNewsCache historyNewsDao = new RecommendNewsCache(AppContext.get());
	private InformationUpdateDao userUpdateDao = new InformationUpdateDao(AppContext.get());
	private ArticleThemeDao userThemeDao = new ArticleThemeDao(AppContext.get());
	private FavoriteDao favoriteNewsDao = new FavoriteDao(AppContext.get());
	private ThemeSubscriptionCache subscribedThemeDao = new ThemeSubscriptionCache(AppContext.get());
	private ClassifyDao classifyNewsDao = new ClassifyDao(AppContext.get());

	/**
	 * Null until the cache job or the network job delivers a response.
	 */
	private ClassifyResponse classifyResponse;

	private ArticleNewsManager() {
		EventBus.getDefault().register(this);
	}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and class
	 * initialisation guarantees only one is made.
	 */
	private static class Holder {
		static ArticleNewsManager instance = new ArticleNewsManager();
	}

	public static ArticleNewsManager getInstance() {
		return Holder.instance;
	}

	/**
	 * Creates and stores an empty map for an unseen account key, so callers never get null and
	 * their later puts stay in the cache.
	 */
	private LinkedHashMap<Long, ArticleNews> currentUserNews() {
		final String accountKeyStr = AccountManager.getInstance().getAccountKey();
		LinkedHashMap<Long, ArticleNews> userNews = userNewsCache.get(accountKeyStr);
		if (userNews == null) {
			userNews = new LinkedHashMap<>();
			userNewsCache.put(accountKeyStr, userNews);
		}
		return userNews;
	}

	/**
	 * The cache result only replaces classifyResponse; a network result replaces it and rebuilds
	 * the lists, and a network error still rebuilds from whatever response the cache job left, so
	 * the lists come from the database when offline.
	 */
	private void fetchClassify() {
		JobSet jobs = new JobSet();
		CacheJob<ClassifyResponse> cacheClassifyJob = new CacheJob<>(ApiRequests.getClassify());
		cacheClassifyJob.setCacheCallback(new Action1<ClassifyResponse>() {
			@Override
			public void call(ClassifyResponse classifyResponse) {
				ArticleNewsManager.this.classifyResponse = classifyResponse;
			}
		});
		ApiJob<ClassifyResponse> netClassifyJob = new ApiJob<>(ApiRequests.getClassify());
		netClassifyJob.setOnNext(new Action1<ClassifyResponse>() {
			@Override
			public void call(ClassifyResponse response) {
				ArticleNewsManager.this.classifyResponse = response;
				refreshClassifyNews();
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				refreshClassifyNews();
			}
		});
		// 先执行缓存任务,再执行网络请求
		jobs.add(cacheClassifyJob).add(netClassifyJob).setOrderExpression("A>B").execute();
	}


	/**
	 * For each classify in the current response, reloads its articles from the database; an empty
	 * result removes the id, so getNewsByClassify then returns null instead of an empty list.
	 * Classify ids missing from the response keep their old entries. The DAO must return a
	 * non-null list here.
	 */
	private void refreshClassifyNews() {
		if (classifyResponse != null) {
			List<Classify> classifyList = classifyResponse.getClassify();
			if (classifyList != null && !classifyList.isEmpty()) {
				for (Classify classify : classifyList) {
					int classifyId = classify.getClassify_id();
					List<ArticleNews> newsList = classifyNewsDao.getNewsByClassify(classifyId);
					// The lock is taken per id, so readers may see some ids refreshed and others
					// not yet.
					synchronized (newsByClassify) {
						if (newsList.isEmpty()) {
							newsByClassify.remove(classifyId);
						} else {
							newsByClassify.put(classifyId, newsList);
						}
					}
				}
			}
		}
	}

	/**
	 * An empty database result clears the map; otherwise rows are added or overwritten, and
	 * in-memory favorites absent from the database stay.
	 */
	private void loadFavorites() {
		List<ArticleNews> uss = favoriteNewsDao.getFavorites();
		if (uss == null || uss.size() == 0) {
			favoriteNews.clear();
		} else {
			for (ArticleNews us : uss) {
				favoriteNews.put(us.getArticle_id(), us);
			}
		}
	}

	/**
	 * A null result leaves the map unchanged; loaded rows are merged into what the map already
	 * holds.
	 */
	private void loadHistory() {
		List<ArticleNews> uss = historyNewsDao.loadRecent();
		if (uss == null) {
			return;
		}
		for (ArticleNews us : uss) {
			historyNews.put(us.getArticle_id(), us);
		}
	}

	/**
	 * Same rule as loadFavorites: empty clears, otherwise merge by theme id.
	 */
	private void loadThemes() {
		List<ArticleNewsTheme> ust = subscribedThemeDao.loadThemes();
		if (ust == null || ust.size() <= 0) {
			subscribedThemes.clear();
		} else {
			for (ArticleNewsTheme theme : ust) {
				subscribedThemes.put(theme.getTheme_id(), theme);
			}
		}
	}

	/**
	 * Builds one fresh map per stored username and replaces any map already cached under that key.
	 */
	private void loadUserNews() {
		List<String> users = userNewsDao.loadUsernames();
		if (users == null || users.size() <= 0) {
			return;
		}
		for (int i = 0; i < users.size(); i++) {
			String accountKey = users.get(i);
			LinkedHashMap<Long, ArticleNews> linkedHashMap = new LinkedHashMap<Long, ArticleNews>();

			// The DAO must return a non-null list for each username it listed.
			List<ArticleNews> uns = userNewsDao.loadByUsername(accountKey);
			for (int j = 0; j < uns.size(); j++) {
				ArticleNews un = uns.get(j);
				linkedHashMap.put(un.getArticle_id(), un);
			}
			userNewsCache.put(accountKey, linkedHashMap);
		}
	}

	/**
	 * Clearing first drops accounts that no longer have rows; an account whose theme list is null
	 * stays absent until currentUserThemes creates it.
	 */
	private void loadUserThemes() {
		userThemes.clear();
		List<String> usernames = userThemeDao.getDistinctUsernames();
		if (usernames == null || usernames.size() <= 0) {
			return;
		}
		for (int i = 0; i < usernames.size(); i++) {
			String accountKey = usernames.get(i);
			List<ArticleNewsTheme> themes = userThemeDao.getThemesByUsername(accountKey);
			if (themes != null) {
				userThemes.put(accountKey, themes);
			}
		}
	}

	/**
	 * Same pattern as loadUserThemes; accounts with a null update list are skipped and later get a
	 * fresh empty array from currentUserUpdates.
	 */
	private void loadUserUpdates() {
		userUpdates.clear();
		List<String> users = userUpdateDao.getDistinctUsers();
		if (users == null || users.size() <= 0) {
			return;
		}
		for (int i = 0; i < users.size(); i++) {
			String accountKey = users.get(i);
			List<ArticleNewsUpdate> updates = userUpdateDao.getUpdatesByUser(accountKey);
			if (updates == null) {
				continue;
			}
			LongSparseArray<ArticleNewsUpdate> linkedHashMap = new LongSparseArray<>();
			for (ArticleNewsUpdate update : updates) {
				linkedHashMap.put(update.getArticle_id(), update);
			}
			userUpdates.put(accountKey, linkedHashMap);
		}
	}

	private LongSparseArray<ArticleNewsUpdate> currentUserUpdates() {
		String accountKey = AccountManager.getInstance().getAccountKey();
		LongSparseArray<ArticleNewsUpdate> updates = userUpdates.get(accountKey);
		if (updates == null) {
			updates = new LongSparseArray<>();
			userUpdates.put(accountKey, updates);
		}
		return updates;
	}

	/**
	 * Copies favorite, like and comment state from the article; share and view counts are not set
	 * here, so addShare and addView set them afterwards. A null article yields a bare update.
	 */
	private ArticleNewsUpdate newUpdateFrom(ArticleNews un) {
		ArticleNewsUpdate update = new ArticleNewsUpdate();
		if (un == null) {
			return update;
		}
		update.setArticle_id(un.getArticle_id());
		update.setFavorite_count(un.getFavorite_count());
		update.setFavorite(un.isFavorite());
		update.setLike(un.isLiked());
		update.setLike_count(un.getLike_count());
		update.setComment_count(un.getComment_count());
		return update;
	}

	/**
	 * 在后台保存当前用户的资讯操作记录(分享、浏览、收藏、点赞)
	 */
	public void syncUpdates() {
		final LongSparseArray<ArticleNewsUpdate> updates = currentUserUpdates();
		if (updates.size() <= 0) {
			return;
		}
		// The copy is taken on the calling thread so the background insert sees the values of this
		// moment; each mutator calls this, so every change writes the whole pending set of the
		// current account again.
		final List<ArticleNewsUpdate> updateList = new ArrayList<>();
		for (int i = 0; i < updates.size(); i++) {
			updateList.add(updates.valueAt(i));
		}
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				userUpdateDao.insertUpdatesForCurrentUser(updateList);
			}
		});
	}

	/**
	 * Adds the pending local shares to the article's own count, e.g. getShare_count 10 plus two
	 * recorded shares returns 12; with no record the article's count is returned unchanged.
	 */
	public int getTotalShareCount(ArticleNews un) {
		if (un == null) {
			return 0;
		}
		int shareCount = un.getShare_count();
		long articleId = un.getArticle_id();
		LongSparseArray<ArticleNewsUpdate> updates = currentUserUpdates();
		if (updates.indexOfKey(articleId) >= 0) {
			ArticleNewsUpdate update = updates.get(articleId);
			shareCount = un.getShare_count() + update.getShare_count();
		}
		return shareCount;
	}

	public ClassifyResponse getClassifyResponse() {
		return classifyResponse;
	}

	/**
	 * Builds up to two jobs without running them, so the caller must execute them. Each job clears
	 * its pending data only in onNext, so a failed request leaves the data for the next build; the
	 * list is empty when nothing is pending.
	 */
	public List<ApiJob> buildPendingSyncTasks() {
		List<ApiJob> jobs = new ArrayList<>();
		List<ArticleNewsUpdate> updates = getUpdateList();
		if (updates != null && !updates.isEmpty()) {
			ApiJob job = new ApiJob<>(ApiRequests.updateArticleStatus(updates));
			job.setOnNext(new Action1() {
				@Override
				public void call(Object o) {
					clearUserUpdates();
				}
			});
			jobs.add(job);
		}

		List<ArticleNewsTheme> themes = currentUserThemes();
		if (themes != null && !themes.isEmpty()) {
			ApiJob job = new ApiJob<>(ApiRequests.updateThemeSubscriptions(themes));
			job.setOnNext(new Action1() {
				@Override
				public void call(Object o) {
					clearUserThemes();
				}
			});
			jobs.add(job);
		}
		return jobs;
	}

	/**
	 * First share of an article creates a record with share_count 1, the next share raises it to
	 * 2; put is needed because a new record is not yet in the array.
	 */
	public void addShare(ArticleNews un) {
		if (un == null) {
			return;
		}
		long id = un.getArticle_id();
		LongSparseArray<ArticleNewsUpdate> updates = currentUserUpdates();
		ArticleNewsUpdate update;
		if (updates.indexOfKey(id) >= 0) {
			update = updates.get(id);
			update.setShare_count(update.getShare_count() + 1);
		} else {
			update = newUpdateFrom(un);
			update.setShare_count(1);
		}
		updates.put(id, update);
		syncUpdates();
	}

	/**
	 * Same flow as addShare, counting views instead of shares.
	 */
	public void addView(ArticleNews un) {
		if (un == null) {
			return;
		}
		long id = un.getArticle_id();
		LongSparseArray<ArticleNewsUpdate> updates = currentUserUpdates();
		ArticleNewsUpdate update;
		if (updates.indexOfKey(id) >= 0) {
			update = updates.get(id);
			update.setView_count(update.getView_count() + 1);
		} else {
			update = newUpdateFrom(un);
			update.setView_count(1);
		}
		updates.put(id, update);
		syncUpdates();
	}

	/**
	 * Save and re-read both run on the executor, so the in-memory entry becomes what the DAO reads
	 * back, not the passed list, and appears only after the task finishes.
	 */
	public void saveClassifyNews(final int classifyId, final List<ArticleNews> newsList) {

		postToExecutor(new Runnable() {
			@Override
			public void run() {
				classifyNewsDao.saveNews(newsList, classifyId);
				List<ArticleNews> saved = classifyNewsDao.getNewsByClassify(classifyId);
				synchronized (newsByClassify) {
					newsByClassify.put(classifyId, saved);
				}
			}
		});
	}

	/**
	 * Updates or appends the theme in the account's list, then adds it to or removes it from the
	 * shared subscribed map and table according to isSubscribing, and always saves it to the
	 * per-account table.
	 */
	public void setThemeSubscription(final ArticleNewsTheme theme) {
		if (theme == null) {
			return;
		}
		List<ArticleNewsTheme> themes = currentUserThemes();
		String accountKey = AccountManager.getInstance().getAccountKey();
		if (themes != null) {
			boolean existed = false;
			for (ArticleNewsTheme th : themes) {
				// Themes match by id; only allow_push and subscribing are copied onto the stored
				// object, other fields of the passed theme are not.
				if (th.getTheme_id() == theme.getTheme_id()) {
					th.setAllow_push(theme.isAllow_push());
					th.setSubscribing(theme.isSubscribing());
					existed = true;
					break;
				}
			}
			if (!existed) {
				themes.add(theme);
			}
		} else {
			themes = new ArrayList<>();
			themes.add(theme);
			userThemes.put(accountKey, themes);
		}
		if (theme.isSubscribing()) {
			subscribedThemes.put(theme.getTheme_id(), theme);
			postToExecutor(new Runnable() {
				@Override
				public void run() {
					subscribedThemeDao.saveTheme(theme);
				}
			});
		} else {
			subscribedThemes.remove(theme.getTheme_id());
			postToExecutor(new Runnable() {
				@Override
				public void run() {
					subscribedThemeDao.deleteById(theme.getTheme_id());
				}
			});
		}
		// Runs in both branches, so the per-account table holds the theme whether it is subscribed
		// or not.
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				userThemeDao.saveTheme(theme);
			}
		});
	}

	public void addFavoriteNews(List<ArticleNews> favoriteList) {
		putFavoriteNews(favoriteList, false);
	}

	/**
	 * syncOnly true updates only the in-memory map and skips the DAO write; an empty or null list
	 * does nothing.
	 */
	public void putFavoriteNews(final List<ArticleNews> favoriteList, boolean syncOnly) {
		if (favoriteList == null || favoriteList.isEmpty()) {
			return;
		}
		for (int i = 0; i < favoriteList.size(); i++) {
			ArticleNews us = favoriteList.get(i);
			favoriteNews.put(us.getArticle_id(), us);
		}
		if (!syncOnly) {
			postToExecutor(new Runnable() {
				@Override
				public void run() {
					favoriteNewsDao.addFavorites(favoriteList);
				}
			});
		}
	}

	public void addHistoryNews(List<ArticleNews> newsLis) {
		putHistoryNews(newsLis, false);
	}

	/**
	 * onlySync works like syncOnly in putFavoriteNews: true updates memory only.
	 */
	public void putHistoryNews(final List<ArticleNews> newsList, boolean onlySync) {
		if (newsList == null || newsList.isEmpty()) {
			return;
		}
		for (int i = 0; i < newsList.size(); i++) {
			ArticleNews un = newsList.get(i);
			historyNews.put(un.getArticle_id(), un);
		}
		if (!onlySync) {
			postToExecutor(new Runnable() {
				@Override
				public void run() {
					historyNewsDao.insertList(newsList);
				}
			});
		}
	}

	public void addSubscribedThemes(List<ArticleNewsTheme> themes) {
		putSubscribedThemes(themes, false);
	}

	/**
	 * Same add-then-optionally-persist flow, keyed by theme id.
	 */
	public void putSubscribedThemes(final List<ArticleNewsTheme> themes, boolean syncOnly) {
		if (themes == null || themes.size() == 0) {
			return;
		}
		for (ArticleNewsTheme th : themes) {
			subscribedThemes.put(th.getTheme_id(), th);
		}
		if (!syncOnly) {
			postToExecutor(new Runnable() {
				@Override
				public void run() {
					subscribedThemeDao.saveThemes(themes);
				}
			});
		}
	}

	public void addUserNews(List<ArticleNews> newsList) {
		putUserNews(newsList, false);
	}

	/**
	 * Articles go into the current account's map, and the DAO insert is posted unless syncOnly is
	 * true.
	 */
	public void putUserNews(final List<ArticleNews> newsList, boolean syncOnly) {
		if (newsList == null || newsList.isEmpty()) {
			return;
		}
		LinkedHashMap<Long, ArticleNews> userNews = currentUserNews();
		for (int i = 0; i < newsList.size(); i++) {
			ArticleNews us = newsList.get(i);
			userNews.put(us.getArticle_id(), us);
		}
		if (!syncOnly) {
			postToExecutor(new Runnable() {
				@Override
				public void run() {
					userNewsDao.insertList(newsList);
				}
			});
		}
	}

	/**
	 * Returns a new list in ascending article id order; empty when no record is pending.
	 */
	public List<ArticleNewsUpdate> getUpdateList() {
		List<ArticleNewsUpdate> updateList = new ArrayList<>();
		LongSparseArray<ArticleNewsUpdate> updates = currentUserUpdates();
		for (int i = 0; i < updates.size(); i++) {
			updateList.add(updates.valueAt(i));
		}
		return updateList;
	}


	/**
	 * May return null; the returned list is the stored one itself, shared with this cache.
	 */
	public List<ArticleNews> getNewsByClassify(int classifyId) {
		synchronized (newsByClassify) {
			return newsByClassify.get(classifyId);
		}
	}

	/**
	 * Creates and stores an empty list for an unseen account, so the result is never null.
	 */
	public List<ArticleNewsTheme> currentUserThemes() {
		List<ArticleNewsTheme> themes = userThemes.get(AccountManager.getInstance().getAccountKey());
		if (themes == null) {
			themes = new ArrayList<>();
			userThemes.put(AccountManager.getInstance().getAccountKey(), themes);
		}
		return themes;
	}

	/**
	 * fetchClassify only starts its jobs; the loads below run synchronously right after, and the
	 * classify lists are rebuilt only when the network job finishes.
	 */
	@Override
	protected void onLoad() {
		fetchClassify();
		loadUserNews();
		loadHistory();
		loadUserUpdates();
		loadUserThemes();
		loadFavorites();
		loadThemes();
	}

	/**
	 * applyUpdate changes the cached objects in place, so the returned entries are the same
	 * objects held in favoriteNews.
	 */
	public List<ArticleNews> getFavoriteNewsList() {
		List<ArticleNews> us = new ArrayList<>();
		for (long id : favoriteNews.keySet()) {
			ArticleNews un = favoriteNews.get(id);
			if (un == null) {
				continue;
			}
			us.add(applyUpdate(un));
		}
		return us;
	}

	/**
	 * Same as getFavoriteNewsList, over history in first-insertion order.
	 */
	public List<ArticleNews> getHistoryNewsList() {
		List<ArticleNews> us = new ArrayList<>();
		Iterator<Long> keySet = historyNews.keySet().iterator();
		while (keySet.hasNext()) {
			Long id = keySet.next();
			ArticleNews un = historyNews.get(id);
			if (un == null) {
				continue;
			}
			us.add(applyUpdate(un));
		}
		return us;
	}

	/**
	 * Insertion order of the LinkedHashMap; the theme objects themselves are returned, not copies.
	 */
	public List<ArticleNewsTheme> getSubscribedThemeList() {
		List<ArticleNewsTheme> ths = new ArrayList<>();
		Iterator<Integer> keySet = subscribedThemes.keySet().iterator();
		while (keySet.hasNext()) {
			int id = keySet.next();
			ArticleNewsTheme th = subscribedThemes.get(id);
			ths.add(th);
		}
		return ths;
	}

	/**
	 * Never null; empty when the current account has no articles.
	 */
	public List<ArticleNews> getUserNewsList() {
		List<ArticleNews> us = new ArrayList<>();
		LinkedHashMap<Long, ArticleNews> userNews = currentUserNews();
		if (userNews == null || userNews.isEmpty()) {
			return us;
		}
		Iterator<Long> keySet = userNews.keySet().iterator();
		while (keySet.hasNext()) {
			Long id = keySet.next();
			ArticleNews un = userNews.get(id);
			if (un == null) {
				continue;
			}
			us.add(applyUpdate(un));
		}
		return us;
	}

	/**
	 * Null entries are skipped; the list itself must not be null.
	 */
	public List<ArticleNews> toNewsWithUpdates(List<ArticleNews> list) {
		List<ArticleNews> newsList = new ArrayList<>();
		for (ArticleNews news : list) {
			if (news == null) {
				continue;
			}
			newsList.add(applyUpdate(news));
		}
		return newsList;
	}

	/**
	 * 将设备标识下记录的操作和主题合并到当前账号
	 */
	public void mergeGuestData(User user) {
		// Only the null check uses the user argument; the target bucket comes from the current
		// account key.
		if (user == null) {
			return;
		}
		// Device records overwrite the account's records for the same article id, e.g. if both
		// hold article 5 the device record wins.
		LongSparseArray<ArticleNewsUpdate> deviceList = userUpdates.get(AppInfoUtils.getDeviceId(AppContext.get()));
		LongSparseArray<ArticleNewsUpdate> userupdatelist = currentUserUpdates();
		if (deviceList != null && deviceList.size() > 0) {
			for (int i = 0; i < deviceList.size(); i++) {
				ArticleNewsUpdate update = deviceList.valueAt(i);
				userupdatelist.put(update.getArticle_id(), update);
			}
		}
		// The device bucket is emptied but kept in the map.
		if (deviceList != null) {
			deviceList.clear();
		}
		// Both calls read the account key when the task runs: rows are moved to the account, then
		// any left under the device id are deleted.
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				userUpdateDao.migrateUser(AccountManager.getInstance().getAccountKey(), AppInfoUtils.getDeviceId(AppContext.get()));
				userUpdateDao.deleteByUser(AppInfoUtils.getDeviceId(AppContext.get()));
			}
		});
		// Device themes are appended after the account's own themes, in their stored order.
		List<ArticleNewsTheme> deviceThemes = userThemes.get(AppInfoUtils.getDeviceId(AppContext.get()));
		List<ArticleNewsTheme> userthemes = currentUserThemes();
		if (deviceThemes != null && deviceThemes.size() > 0) {
			for (int i = 0; i < deviceThemes.size(); i++) {
				userthemes.add(deviceThemes.get(i));
			}
		}
		if (deviceThemes != null) {
			deviceThemes.clear();
		}
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				userThemeDao.replaceUsername(AccountManager.getInstance().getAccountKey(), AppInfoUtils.getDeviceId(AppContext.get()));
				userThemeDao.deleteByUsername(AppInfoUtils.getDeviceId(AppContext.get()));
			}
		});
	}

	/**
	 * Favorite state and count come from the caller; the record is created from the article if
	 * missing, and the favorites map and table follow the new state.
	 */
	public void setFavorite(final ArticleNews un, boolean favorite, int favoriteCount) {
		if (un == null) {
			return;
		}
		long id = un.getArticle_id();
		LongSparseArray<ArticleNewsUpdate> updates = currentUserUpdates();
		ArticleNewsUpdate update;
		if (updates.indexOfKey(id) >= 0) {
			update = updates.get(id);
		} else {
			update = newUpdateFrom(un);
		}

		// A valid record becomes invalid when its stored favorite differs from the article's, e.g.
		// record true and article false; an invalid record becomes valid again on the next call.
		if (update.isFavoriteValid()) {
			if (update.isFavorite() != un.isFavorite()) {
				update.setFavoriteValid(false);
			}
		} else {
			update.setFavoriteValid(true);
		}

		update.setFavorite(favorite);
		update.setFavorite_count(favoriteCount);
		if (favorite) {
			favoriteNews.put(un.getArticle_id(), un);
			postToExecutor(new Runnable() {
				@Override
				public void run() {
					favoriteNewsDao.addFavorite(un);
				}
			});
		} else {
			if (favoriteNews != null) {
				favoriteNews.remove(un.getArticle_id());
			}
			postToExecutor(new Runnable() {
				@Override
				public void run() {
					favoriteNewsDao.removeFavorite(un.getArticle_id());
				}
			});
		}
		// Put is needed when the record was just created by newUpdateFrom.
		updates.put(id, update);
		syncUpdates();
	}


	/**
	 * Changes the passed object in place and returns it; like, favorite and comment data are
	 * overlaid, while share and view counts are not.
	 */
	public ArticleNews applyUpdate(ArticleNews news) {
		if (news == null) {
			return null;
		}
		LongSparseArray<ArticleNewsUpdate> updateMap = currentUserUpdates();
		if (updateMap.indexOfKey(news.getArticle_id()) >= 0) {
			ArticleNewsUpdate update = updateMap.get(news.getArticle_id());
			news.setLike_count(update.getLike_count());
			news.setFavorite_count(update.getFavorite_count());
			news.setComment_count(update.getComment_count());
			news.setFavorite(update.isFavorite());
			news.setLiked(update.isLike());
		}
		return news;
	}

	/**
	 * Same validity toggling and record flow as setFavorite, for the like flag and count.
	 */
	public void setLike(ArticleNews us, boolean like, int like_count) {
		if (us == null) {
			return;
		}
		long id = us.getArticle_id();
		LongSparseArray<ArticleNewsUpdate> updates = currentUserUpdates();
		ArticleNewsUpdate update;
		if (updates.indexOfKey(id) >= 0) {
			update = updates.get(id);
		} else {
			update = newUpdateFrom(us);
		}

		if (update.isLikeValid()) {
			if (update.isLike() != us.isLiked()) {
				update.setLikeValid(false);
			}
		} else {
			update.setLikeValid(true);
		}
		update.setLike(like);
		update.setLike_count(like_count);
		updates.put(id, update);
		syncUpdates();
	}

	/**
	 * When flag is set and fromUser is non-empty, guest data is merged and nothing is reloaded;
	 * otherwise the per-account and shared maps are reloaded from the DAOs for the now-current
	 * key, leaving user news and history as they were.
	 */
	@Subscribe
	public void onUserChanged(UserPairEvent pair) {
		if (pair == null) {
			return;
		}
		if (pair.fromUser != null && !pair.fromUser.isEmpty() && pair.flag) {
			mergeGuestData(pair.fromUser);
			return;
		}
		loadUserThemes();
		loadUserUpdates();
		loadFavorites();
		loadThemes();
		refreshClassifyNews();
	}

	/**
	 * Memory is cleared now; the database delete runs later under the account key read when the
	 * task runs.
	 */
	public void clearUserThemes() {
		currentUserThemes().clear();
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				userThemeDao.deleteByUsername(AccountManager.getInstance().getAccountKey());
			}
		});
	}

	/**
	 * Same clear-now, delete-later order as clearUserThemes.
	 */
	public void clearUserUpdates() {
		currentUserUpdates().clear();
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				userUpdateDao.deleteByUser(AccountManager.getInstance().getAccountKey());
			}
		});
	}

	/**
	 * The entry is removed under the lock first, so readers get null before the database rows go.
	 */
	public void removeClassifyNews(final int classifyId) {
		synchronized (newsByClassify) {
			newsByClassify.remove(classifyId);
		}
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				classifyNewsDao.deleteByClassify(classifyId);
			}
		});
	}

	/**
	 * Unlike the other clear methods, the table is cleared on the calling thread.
	 */
	public void clearSubscribedThemes() {
		subscribedThemes.clear();
		subscribedThemeDao.clearTable();
	}

	/**
	 * The database delete is posted only when the id was in memory, so an id missing from the map
	 * leaves the table untouched.
	 */
	public void removeFavoriteNews(final long newsId) {
		Iterator<Map.Entry<Long, ArticleNews>> iterator = favoriteNews.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, ArticleNews> entry = iterator.next();
			if (entry.getKey() == newsId) {
				iterator.remove();
				postToExecutor(new Runnable() {
					@Override
					public void run() {
						favoriteNewsDao.removeFavorite(newsId);
					}
				});
				return;
			}
		}
	}

	/**
	 * Memory clears at once; the table is cleared on the executor.
	 */
	public void clearFavorites() {
		favoriteNews.clear();
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				favoriteNewsDao.clearTable();
			}
		});
	}

	/**
	 * Same order as clearFavorites, for history.
	 */
	public void clearHistory() {
		historyNews.clear();
		postToExecutor(new Runnable() {
			@Override
			public void run() {
				historyNewsDao.clearTable();
			}
		});
	}

	/**
	 * Only the current account's map is emptied; its entry stays in userNewsCache as an empty map.
	 */
	public void clearUserNews() {
		final String accountKey = AccountManager.getInstance().getAccountKey();
		Iterator<Map.Entry<String, LinkedHashMap<Long, ArticleNews>>> entries = userNewsCache.entrySet()
				.iterator();
		while (entries.hasNext()) {
			Map.Entry<String, LinkedHashMap<Long, ArticleNews>> cache = entries.next();
			String key = cache.getKey();
			LinkedHashMap<Long, ArticleNews> userNews = cache.getValue();
			if (key.equals(accountKey)) {
				userNews.clear();
				postToExecutor(new Runnable() {
					@Override
					public void run() {
						userNewsDao.deleteByUsername(accountKey);
					}
				});
			}
		}
	}

	/**
	 * Unlike currentUserThemes, this creates no entry; returns null for an unknown account or
	 * theme id.
	 */
	public ArticleNewsTheme getUserTheme(int themeId) {
		List<ArticleNewsTheme> themes = userThemes.get(AccountManager.getInstance().getAccountKey());
		if (themes == null) {
			return null;
		}
		for (ArticleNewsTheme p : themes) {
			if (p.getTheme_id() == themeId) {
				return p;
			}
		}
		return null;
	}
}
