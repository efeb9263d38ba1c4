/*
 * Reads article ids stored in the article_info table for one account. getArticleIds passes the
 * current account key to getArticleIdsByUser, which runs the query and returns an empty list
 * rather than null when nothing matches or the query fails.
 */
package app.article.store;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.martin.database.BaseTable;

import java.util.ArrayList;
import java.util.List;

public class ArticleInfoDbHandler extends BaseTable {

    private static final String TABLE_NAME = "article_info";
    private static final String COL_USER = "_user";
    private static final String COL_COMMENT_ID = "article_id";

    public static AppDatabase.TableDefinition schema = new AppDatabase.TableDefinition(TABLE_NAME, "CREATE TABLE " + TABLE_NAME + "(" +
            "_id" + " TEXT PRIMARY KEY , " +
            COL_COMMENT_ID + " LONG, " +
            COL_USER + " TEXT" +
            ")                                                                     ");

    public ArticleInfoDbHandler(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public List<Long> getArticleIds() {
        String userName = AccountManager.getInstance().getAccountKey();
        return getArticleIdsByUser(userName);
    }

    /**
     * Synchronized on this handler, so concurrent readers query one at a time. Appending "" turns
     * a null readUser into the text "null", which then only matches rows stored with that literal
     * user. Ids come back in SQLite's row order, as no ORDER BY is given.
     */
    public synchronized List<Long> getArticleIdsByUser(String readUser) {
        String[] columns = new String[]{COL_COMMENT_ID};
        String[] selectionArgs = new String[]{readUser + ""};
        Cursor cursor = null;
        List<Long> articleIds = new ArrayList<Long>();
        try {
            cursor = getDatabase().query(TABLE_NAME, columns, COL_USER + " = ?", selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                // Read with getLong, matching the LONG column in the schema.
                long articleId = cursor.getLong(cursor.getColumnIndex(COL_COMMENT_ID));
                articleIds.add(articleId);
            }
        } catch (Exception ex) {
            Log.i("DBHandler", "", ex);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }
        return articleIds;
    }
}
