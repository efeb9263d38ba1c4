/*
 * Keeps one shared, account-independent list of recommended articles in the recommend table.
 * insertList hands off to insertNews, which empties the whole table and writes the new batch in
 * one transaction, each row keyed by article id and stamped with the insert time. loadRecent reads
 * back at most ten rows ordered by that time stamp.
 */
package app.news.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.news.beans.ArticleNews;

import java.util.ArrayList;
import java.util.List;

public class RecommendNewsCache extends BaseBeanDao<ArticleNews> {
	public static AppDatabase.TableDefinition table = new AppDatabase.TableDefinition(
			"recommend",
			"CREATE TABLE recommend(_id TEXT PRIMARY KEY , article_id LONG, _time LONG, _data TEXT )"
	);

	public RecommendNewsCache(Context ctx) {
		super(ctx);
	}

	@Override
	public void clearTable() {
		// Deletes every row, since this table has no username column; errors are logged and
		// swallowed.
		SQLiteStatement statement = null;
		try {
			String sql = "delete from " + getTableName();
			statement = getDatabase().compileStatement(sql);
			statement.execute();
		} catch (Exception e) {
			Log.v("DBHandler", "deleteAll failed:", e);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	@Override
	protected Class<ArticleNews> getBeanClass() {
		return ArticleNews.class;
	}

	@Override
	public int insertList(List<ArticleNews> theList) {
		return insertNews(theList);
	}

	public int insertNews(List<ArticleNews> theList) {

		int rs = 0;
		final SQLiteDatabase db = getDatabase();

		if (theList == null || db == null) {
			return 0;
		}

		// The table is emptied before the transaction begins, so a failed batch leaves it empty
		// rather than restoring the old rows.
		clearTable();
		db.beginTransaction();

		try {
			final int count = countRows();
			for (final ArticleNews entity : theList) {
				final ContentValues values = toContentValues(entity);
				values.put("_data", JsonUtils2.toJson(entity));
				values.put("article_id", entity.getArticle_id());
				db.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Difference in countRows() across the loop; stays 0 if an insert throws and the
			// transaction is rolled back.
			rs = countRows() - count;
			db.setTransactionSuccessful();

		} catch (final Exception e) {
			Log.i("DBHandler", "Fail to insert(). ", e);
		} finally {
			db.endTransaction();
		}

		return rs;
	}

	@Override
	protected ContentValues toContentValues(final ArticleNews entity) {
		final ContentValues values = new ContentValues();
		// The key is the article id alone, so a repeated id within one batch replaces the earlier
		// row under CONFLICT_REPLACE.
		values.put("_id", entity.getArticle_id());
		// _time is taken per entity, so rows of one batch may share a value or differ by a few
		// milliseconds.
		values.put("_time", System.currentTimeMillis());
		return values;
	}

	@Override
	protected String getTableName() {
		return "recommend";
	}

	public List<ArticleNews> loadRecent() {
		final List<ArticleNews> rs = new ArrayList<ArticleNews>();
		Cursor c = null;
		try {
			// Ascending _time with limit 0,10 returns up to ten rows with the smallest time
			// stamps, that is the earliest inserted.
			String sql = " select * from " + getTableName() + " order by _time limit 0,10";
			c = getDatabase().rawQuery(sql, null);
			while (c.moveToNext()) {
				rs.add(readBean(c));
			}
		} catch (Exception e) {
			Log.v("DBHandler", "", e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}
		return rs;
	}

}
