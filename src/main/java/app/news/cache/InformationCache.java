/*
 * Caches article lists per account in the information table, storing each article as JSON under a
 * key that joins its article id with an account key. Writes go through insertList, which replaces
 * the signed-in account's rows via insertForUser and then trims that account down to 100 rows.
 * Reads come back through loadByUsername, and loadUsernames lists the accounts that have rows. The
 * account key is fetched from AccountManager on each call, so clearTable, insertList and
 * toContentValues all act on whichever account is signed in at that moment.
 */
package app.news.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.news.beans.ArticleNews;

import java.util.ArrayList;
import java.util.List;

public class InformationCache extends BaseBeanDao<ArticleNews> {
	/**
	 * Schema for the information table; article_id is kept apart from _data so rows can be ranked
	 * by it when trimming.
	 */
	public static AppDatabase.TableDefinition table = new AppDatabase.TableDefinition(
			"information",
			"CREATE TABLE information(_id TEXT PRIMARY KEY , username TEXT, article_id LONG, _data TEXT )"
	);

	public InformationCache(Context ctx) {
		super(ctx);
	}

	@Override
	public void clearTable() {
		// Deletes only the signed-in account's rows, not the whole table.
		deleteByUsername(AccountManager.getInstance().getAccountKey());
	}

	@Override
	protected Class<ArticleNews> getBeanClass() {
		return ArticleNews.class;
	}

	@Override
	public int insertList(List<ArticleNews> theList) {
		int rs = insertForUser(theList, AccountManager.getInstance().getAccountKey());
		// keep only the current account's 100 rows with the highest article ids
		String username = AccountManager.getInstance().getAccountKey();
		// Example: with 130 rows for the account, the inner query orders them by article_id
		// descending and skips the first 100, so the 30 lowest ids are deleted; at 100 rows or
		// fewer the count test fails and nothing is removed.
		String sql="delete from "+getTableName()+" where username = ? and (select count( _data ) from "+getTableName()+" where username = ? )> 100 and _id in (select _id from "
				+getTableName()+" where username = ? order by article_id desc limit (select count(_data) from "+getTableName()+" where username = ?) offset 100 )  ";
		// The trim ranks only the current account's rows, so other accounts keep their rows.
		getDatabase().execSQL(sql, new Object[]{username, username, username, username});
		return rs;
	}

	/**
	 * A null username binds SQL NULL, and username = NULL matches no row, so nothing is deleted.
	 * Failures are logged and swallowed, and the statement is closed either way.
	 */
	public void deleteByUsername(String username) {
		SQLiteStatement statement = null;
		try {
			String sql = "delete from " + getTableName() + " where username = ?";
			statement = getDatabase().compileStatement(sql);
			if (username == null) {
				statement.bindNull(1);
			} else {
				statement.bindString(1, username);
			}
			statement.execute();
		} catch (Exception e) {
			Log.v("DBHandler", "deleteAll failed:", e);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	/**
	 * Returns the change in countRows() across the inserts, or 0 if the list or database is null
	 * or an insert throws, in which case the transaction is rolled back.
	 */
	public int insertForUser(List<ArticleNews> theList,String username) {
		int rs = 0;
		final SQLiteDatabase db = getDatabase();
		if (theList == null || db == null) {
			return 0;
		}
		// clearTable removes the signed-in account's rows before the transaction starts, so that
		// delete stays even if the inserts later roll back.
		clearTable();
		db.beginTransaction();
		try {
			final int count = countRows();
			for (final ArticleNews entity : theList) {
				final ContentValues values = toContentValues(entity);
				// Overwrites the key set in toContentValues: article 42 for user "bob" gives
				// "42bob", and CONFLICT_REPLACE replaces any existing row with that key.
				values.put("_id", entity.getArticle_id() + username);
				values.put("_data", JsonUtils2.toJson(entity));
				values.put("username", username);
				values.put("article_id", entity.getArticle_id());
				db.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			final int count2 = countRows();
			rs = count2 - count;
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
		final String username = AccountManager.getInstance().getAccountKey();
		// Composite key uses the current account; insertForUser sets it from its username argument.
		values.put("_id", entity.getArticle_id() + username);
		return values;
	}

	@Override
	protected String getTableName() {
		return "information";
	}

	public List<ArticleNews> loadByUsername(String username) {
		final List<ArticleNews> rs = new ArrayList<>();
		Cursor c = null;
		String[] fields = new String[]{"_id", "_data"};
		try {
			c = getDatabase().query(getTableName(), fields, "username=?",
					new String[]{username}, null, null, null);
			// Rows come back in no set order; an exception part-way through leaves the rows read
			// so far in the result.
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

	public List<String> loadUsernames() {
		final String sql = "SELECT DISTINCT username FROM " + getTableName();
		Cursor cursor = null;
		// Stays null if rawQuery gives no cursor; unlike the other readers, query errors are not
		// caught and reach the caller.
		List<String> rs = null;
		try {
			cursor = getDatabase().rawQuery(sql, null);
			if (cursor != null) {
				rs = new ArrayList<>(cursor.getCount());
				while (cursor.moveToNext()) {
					rs.add(cursor.getString(cursor.getColumnIndex("username")));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rs;
	}

}
