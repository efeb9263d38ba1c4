/*
 * Keeps one process-wide SQLite helper for the database named "martin", along with the list of
 * every table the app creates in it. A static block fills that list once, when the class loads.
 * onCreate runs each entry's CREATE statement. onUpgrade and onDowngrade drop every listed table
 * except three kept ones, then call onCreate to rebuild. getInstance opens the database once and
 * turns on write-ahead logging, and the table classes reach the database through it. close does
 * nothing, and the get*Database overrides return null instead of throwing, so one connection stays
 * open for the process and callers see null when opening fails.
 */
package cn.briletia.martin.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import app.db.MessageDao;
import app.db.OrderDao;
import app.db.MessageSyncer;
import app.news.cache.ArticleThemeDao;
import app.news.cache.ClassifyDao;
import app.news.cache.FavoriteDao;
import app.news.cache.InformationCache;
import app.news.cache.InformationUpdateDao;
import app.news.cache.RecommendNewsCache;
import app.news.cache.ThemeSubscriptionCache;
import app.article.store.ArticleDbHandler;
import app.article.store.ArticleInfoDbHandler;
import app.article.store.ArticleUpdateDbHandler;
import app.article.store.CommentInfoDbHandler;
import app.article.store.FavoriteArticleDbHandler;
import oil.station.db.OilStationMessageDao;
import app.storage.PaymentVehicleDao;
import app.storage.VehicleDao;
import app.storage.ViolationDao;

import java.util.ArrayList;
import java.util.List;

public class AppDatabase extends SQLiteOpenHelper {
    /**
     * Pairs a table name with the SQL that creates it. onUpgrade drops tables by this name, and
     * the kept-table checks compare against it.
     */
    public static class TableDefinition{
        public String name;
        public String createSql;
        public TableDefinition(String name, String createSql) {
            this.name = name;
            this.createSql = createSql;
        }

        /**
         * Two definitions are equal when their names match and are non-null, whatever their SQL.
         * Against any other type it falls back to Object identity.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof TableDefinition) {
                return name != null && name.equals(((TableDefinition) o).name);
            }
            return super.equals(o);
        }
    }

    /**
     * Created lazily under the class lock in getInstance and never reset to null in this class.
     */
    private static AppDatabase instance = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
            SQLiteDatabase db = instance.getWritableDatabase();
            // The override below returns null when opening fails, so write-ahead logging is only
            // enabled on a database that actually opened.
            if (db != null) {
                db.enableWriteAheadLogging();
            }
        }
        return instance;
    }

    /**
     * Registration order is the order in which onCreate creates tables and onUpgrade drops them.
     */
    private static List<TableDefinition> tables = new ArrayList<>();
    static {
    	//vehicle
    	registerTable(VehicleDao.schema);
    	registerTable(ViolationDao.schema);
		//message
		registerTable(MessageDao.CREATE_TABLE_SQL);
		//order
		registerTable(OrderDao.CREATE_TABLE_SQL);
		//gps
        registerTable(GpsTable.TABLE);
        //mode
        registerTable(ModeRouteDao.MODE_ROUTE_TABLE);
        registerTable(RouteByDayDao.ROUTE_BY_DAY_TABLE);
        //wifi
        registerTable(WifiBssidHandler.schema);
        //week report
		registerTable(WeeklySummaryDao.WEEKLY_SUMMARY_TABLE);
        registerTable(LocationTable.TABLE);
        //article
        registerTable(ArticleDbHandler.schema);
        //limiting
        registerTable(TailLimitVehicleDao.TAIL_LIMIT_TABLE);
        //insurance
        registerTable(InsuranceDao.INSURANCE_TABLE);
        //city_taillimit
        registerTable(CityTailLimitTable.TABLE);
        //vehicle
        registerTable(PaymentVehicleDao.schema);
        //article2
        registerTable(ArticleInfoDbHandler.schema);
        registerTable(CommentInfoDbHandler.schema);
        registerTable(ArticleUpdateDbHandler.schema);
        registerTable(FavoriteArticleDbHandler.favoriteSchema);
        //message sync
        registerTable(MessageSyncer.CREATE_TABLE_SQL);
        //event
        registerTable(EventTable.TABLE);
        //car quote
        registerTable(CarQuoteGarageTable.TABLE);

        registerTable(UpdateTimeDao.UPDATE_TIME_TABLE);
        //Service Event
        registerTable(ServiceEventDao.SERVICE_EVENT_TABLE);
        //oil station message
        registerTable(OilStationMessageDao.TABLE_INFO);

        registerTable(ThemeSubscriptionCache.table);
        registerTable(InformationCache.table);
        registerTable(RecommendNewsCache.table);
        registerTable(InformationUpdateDao.TABLE);
        registerTable(ArticleThemeDao.TABLE);
        registerTable(FavoriteDao.TABLE);
        registerTable(ClassifyDao.TABLE);
    }

    private static void registerTable(TableDefinition table) {
        tables.add(table);
    }

    //private singleton constructor; close() is overridden
    private AppDatabase(Context context) {
        // When the version stored in the database file differs from 69, SQLiteOpenHelper calls
        // onUpgrade or onDowngrade, and both rebuild the tables.
        super(context, "martin", null, 69);
    }

    /**
     * Calls to close on the helper leave the shared connection open, because every table class
     * keeps reusing it through getInstance.
     */
    @Override
    public synchronized void close() {
      //do nothing
    }

    @Override
    public SQLiteDatabase getReadableDatabase(){
        // Any Throwable raised while opening, errors included, is swallowed and reported as null.
        try{
            return super.getReadableDatabase();
        }catch(Throwable t){
            // do nothing
        }
        return null;
    }

    @Override
    public SQLiteDatabase getWritableDatabase(){
        // Same null-on-failure rule as getReadableDatabase. BaseTable.getDatabase passes this null
        // on to its callers.
        try{
            return super.getWritableDatabase();
        }catch(Throwable t){
            // do nothing
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table is created inside its own try, so a failing statement is logged and the
        // remaining tables are still created.
        for (TableDefinition table : tables) {
            try {
                String sql = table.createSql;
                //tables kept across upgrades are only created if missing
                if (table.name.equals(UpdateTimeDao.UPDATE_TIME_TABLE.name) ||
                        table.name.equals(EventTable.TABLE.name) ||
                        table.name.equals(MessageSyncer.CREATE_TABLE_SQL.name) ) {
                    // Adjusts a local copy of the SQL; after onUpgrade the kept tables
                    // already exist, so plain CREATE would fail.
                    sql = table.createSql.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS");
                    Log.d("DBHelper","sql:"+sql);
                }
                
                db.execSQL(sql);
            } catch (SQLException e) {
                Log.w("DBHelper", "", e);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled exactly like an upgrade: drop, then recreate.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: moving from an older version to 69 drops carquotegarage and gps along with
        // their rows. The event, update-time and message-sync tables keep their rows. onCreate
        // then recreates the dropped tables and skips the kept ones through IF NOT EXISTS.
        for (TableDefinition table : tables) {
            try {
                // The three kept tables must match the three names that onCreate turns into CREATE
                // TABLE IF NOT EXISTS. A table kept here but not there would make its plain CREATE
                // fail and be logged.
                if (table.name.equals(UpdateTimeDao.UPDATE_TIME_TABLE.name) ||
                        table.name.equals(EventTable.TABLE.name) ||
                        table.name.equals(MessageSyncer.CREATE_TABLE_SQL.name)) {
                    Log.d("DBHelper","equal");
                } else {
                    db.execSQL("DROP TABLE IF EXISTS " + table.name);
                }

            } catch(SQLException e) {
                Log.w("DBHelper", "", e);
            }
        }
        // Must run after the drops so each dropped table comes back with its current SQL.
        onCreate(db);
    }
}
