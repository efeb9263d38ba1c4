package com.lorvatec.monitor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvatec.monitor.info.EventInfo;
import com.lorvatec.monitor.info.HostOCInfo;
import com.lorvatec.monitor.info.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the monitor SDK's local store (vendor SDK, not served): keeps the records the
 * DataService receives in a small SQLite database.
 */
public class DbManager extends SQLiteOpenHelper {
    private static DbManager instance;

    private DbManager(Context context) {
        super(context, "lorvatec_monitor.db", null, 1);
    }

    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE host_oc (start_time TEXT, end_time TEXT)");
        db.execSQL("CREATE TABLE page (page_name TEXT, ct TEXT, start_time TEXT, end_time TEXT)");
        db.execSQL("CREATE TABLE event (event_id TEXT, time TEXT, name TEXT, params TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertHostOCInfo(HostOCInfo info) {
        ContentValues values = new ContentValues();
        values.put("start_time", info.getStartTime());
        values.put("end_time", info.getEndTime());
        getWritableDatabase().insert("host_oc", null, values);
    }

    public void insertPageInfo(PageInfo info) {
        ContentValues values = new ContentValues();
        values.put("page_name", info.getPageName());
        values.put("ct", info.getCt());
        values.put("start_time", info.getStartTime());
        values.put("end_time", info.getEndTime());
        getWritableDatabase().insert("page", null, values);
    }

    public void insertEventInfo(EventInfo info) {
        ContentValues values = new ContentValues();
        values.put("event_id", info.getId());
        values.put("time", info.getTime());
        values.put("name", info.getName());
        values.put("params", info.getParams());
        getWritableDatabase().insert("event", null, values);
    }

    public List<PageInfo> getPageInfos() {
        List<PageInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("page", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                PageInfo info = new PageInfo();
                info.setPageName(c.getString(0));
                info.setCt(c.getString(1));
                info.setStartTime(c.getString(2));
                info.setEndTime(c.getString(3));
                list.add(info);
            }
        }
        return list;
    }

    public List<EventInfo> getEventInfos() {
        List<EventInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("event", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                EventInfo info = new EventInfo();
                info.setId(c.getString(0));
                info.setTime(c.getString(1));
                info.setName(c.getString(2));
                info.setParams(c.getString(3));
                list.add(info);
            }
        }
        return list;
    }

    public List<HostOCInfo> getHostOCInfos() {
        List<HostOCInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("host_oc", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                HostOCInfo info = new HostOCInfo();
                info.setStartTime(c.getString(0));
                info.setEndTime(c.getString(1));
                list.add(info);
            }
        }
        return list;
    }
}
