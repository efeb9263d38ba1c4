/*
 * Keeps mode routes, each with a start time, an end time and a mode, in the moderoute table.
 * Routes are written through the BaseBeanDao insert path, which also stores each route as JSON in
 * _data. queryRoutes reads routes back from the start, end and mode columns only and reports the
 * time span they cover through the TimeRange it is given. deleteRoutes removes the routes that lie
 * wholly inside a TimeRange.
 */
package cn.briletia.martin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.briletia.martin.driving.PowerSettings.TimeRange;
import cn.briletia.martin.model.json.ModeRoute;

import java.util.ArrayList;
import java.util.List;

public class ModeRouteDao extends BaseBeanDao<ModeRoute> {
    public static class RouteTable {
        public static final String NAME = "moderoute";
        public static final String START = "start";
        public static final String END = "end";
        public static final String MODE = "mode";
        public static final String TAG = "tag";
        public static final String ID = "_id";
        public static final String DATA = "_data";
        private RouteTable() {}
    }
    public ModeRouteDao(Context context) {
        super(context);
    }

    public static AppDatabase.TableDefinition MODE_ROUTE_TABLE = new AppDatabase.TableDefinition(RouteTable.NAME,
            "CREATE TABLE " + RouteTable.NAME + "(" +
                  RouteTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RouteTable.DATA + " LONG, "
                + RouteTable.START + " LONG, "
                + RouteTable.END + " LONG, "
                + RouteTable.MODE + " INTEGER, "
                + RouteTable.TAG + " SHORT"
                + ")                                                                     "
    );

    @Override
    protected Class<ModeRoute> getBeanClass() {
        return ModeRoute.class;
    }

    @Override
    protected ContentValues toContentValues(ModeRoute mode) {
        ContentValues res = new ContentValues();

        res.put(RouteTable.START, mode.getStart_time());
        res.put(RouteTable.END, mode.getEnd_time());
        res.put(RouteTable.MODE, mode.getMode());
        res.put(RouteTable.TAG, 0);
        return res;
    }

    /**
     * Returns null only for a null cursor; if a column is missing, the exception is swallowed and
     * a partly filled route is returned.
     */
    public ModeRoute readRoute(Cursor cursor) {
        ModeRoute route = null;
        if (cursor == null) return route;
        route = new ModeRoute();
        try {
            route.setStart_time(cursor.getLong(cursor.getColumnIndex(RouteTable.START)));
            route.setEnd_time(cursor.getLong(cursor.getColumnIndex(RouteTable.END)));
            route.setMode(cursor.getInt(cursor.getColumnIndex(RouteTable.MODE)));
        } catch (Exception e) {
        }
        return route;
    }

    public List<ModeRoute> queryRoutes(long start, TimeRange unreadRange, int minReadCount) {
        String table = RouteTable.NAME;
        String[] columns = new String[] {
                RouteTable.START, RouteTable.END, RouteTable.MODE
        };
        // Takes routes starting at or before start, earliest first, at most minReadCount of them.
        String selection = RouteTable.START + " <= ?";
        String[] selectionArgs = new String[]{"" + start};
        String groupby = null;
        String having = null;
        String orderBy = RouteTable.START + " asc";
        String limit = "" + minReadCount;

        Cursor cursor = null;
        try {
            cursor = getDatabase().query(table, columns, selection, selectionArgs, groupby, having, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ModeRoute> routes = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ModeRoute route = readRoute(cursor);
                routes.add(route);
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        // Rows are sorted by start ascending, so the span runs from the first row's start to the
        // later of the first and last rows' ends: rows (10, 20) and (30, 40) set unreadRange to
        // (10, 40). With no rows, unreadRange is left as it was.
        if (!routes.isEmpty()) {
            long startT = routes.get(0).getStart_time();
            long endT = routes.get(routes.size() - 1).getStart_time();
            long readEnd = routes.get(0).getEnd_time();
            long readStart = routes.get(routes.size() - 1).getEnd_time();
            unreadRange.set(Math.min(startT, endT), Math.max(readEnd, readStart));
        }
        return routes;
    }

    public int deleteRoutes(TimeRange range) {
        if (range == null) return 0;
        String table = RouteTable.NAME;
        // Only routes lying wholly inside the range are removed: with range (10, 40), a route (30,
        // 50) stays.
        String where = RouteTable.START + " >= ? and " + RouteTable.END + " <= ?";
        String[] whereArgs = {"" + range.start, "" + range.end};
        int res = 0;
        try {
            SQLiteDatabase db = getDatabase();
            res = db.delete(table, where, whereArgs);
        } catch (Exception e) {
        }
        // Returns the number of deleted rows, or 0 when the delete throws.
        return res;
    }

    @Override
    protected String getTableName() {
        return RouteTable.NAME;
    }
}
