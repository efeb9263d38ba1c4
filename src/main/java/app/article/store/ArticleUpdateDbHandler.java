/*
 * Keeps one ArticleUpdate per article in the article_update table, keyed by article id and tagged
 * with the current account key. toContentValues supplies _id and _user for each write made through
 * the base class; getUpdates reads back the current account's rows, and getUpdatesByUser reads any
 * account's. Because the key is the article id alone, two accounts cannot hold separate rows for
 * the same article.
 */
package app.article.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseBeanDao;
import cn.briletia.martin.model.json.ArticleUpdate;

import java.util.ArrayList;

public class ArticleUpdateDbHandler extends BaseBeanDao<ArticleUpdate> {

    private static final String COL_USER = "_user";
    private static final String TABLE_NAME = "article_update";
    public static AppDatabase.TableDefinition schema = new AppDatabase.TableDefinition(
            TABLE_NAME, "CREATE TABLE " + TABLE_NAME + "(" +
            "_id" + " LONG PRIMARY KEY , " +
            COL_USER + " TEXT, " +
            "_data" + " TEXT " +
            ")");


    public ArticleUpdateDbHandler(Context context) {
        super(context);
    }

    @Override
    protected Class<ArticleUpdate> getBeanClass() {
        return ArticleUpdate.class;
    }

    @Override
    protected ContentValues toContentValues(ArticleUpdate update) {
        ContentValues values = new ContentValues();
        String userName =  AccountManager.getInstance().getAccountKey();
        // The article id becomes the primary key, so there is at most one row per article.
        values.put("_id", update.getArticle_id());
        values.put(COL_USER, userName);
        return values;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public ArrayList<ArticleUpdate> getUpdates() {
        String key = AccountManager.getInstance().getAccountKey();
        return getUpdatesByUser(key);
    }

    /**
     * Selects _user and _data but not _id, so readBean only has those two columns to work from.
     * Errors are logged and whatever was read so far is returned, so the list is never null.
     */
    public ArrayList<ArticleUpdate> getUpdatesByUser(String key) {
        ArrayList<ArticleUpdate> cmmdatas = new ArrayList<ArticleUpdate>();
        String[] columns = new String[]{COL_USER, "_data"};
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getTableName(), columns, COL_USER + "=?", new String[]{key}, null, null, null);
            while (cursor.moveToNext()) {
                cmmdatas.add(readBean(cursor));
            }
        } catch (Exception e) {
            Log.v("DBHandler", "", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }
        return cmmdatas;
    }
}
