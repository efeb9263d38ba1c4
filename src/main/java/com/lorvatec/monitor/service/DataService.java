/*
 * A bound Android service that takes analytics records as string-keyed maps through a generated
 * `DataServiceInterface.Stub`, turns each map into an info object and stores it through the
 * `DbManager` singleton. Clients bind and call the binder's methods. `saveHostOCInfo` also
 * triggers `uploadAppInfo` after its insert. Each binder method catches `Throwable`, so a null map
 * or a value of the wrong type never reaches the caller. Such failures are only logged, and only
 * when `DebugConfig.logEnabled` is set.
 */
package com.lorvatec.monitor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lorvatec.monitor.DebugConfig;
import com.lorvatec.monitor.LogTags;
import com.lorvatec.monitor.db.DbManager;
import com.lorvatec.monitor.info.AppInfoUploader;
import com.lorvatec.monitor.info.EventInfo;
import com.lorvatec.monitor.info.HostOCInfo;
import com.lorvatec.monitor.info.PageInfo;
import com.lorvatec.monitor.log.Logger;

import java.util.Map;

import org.json.JSONObject;

public class DataService extends Service {

    /**
     * The service itself is the `Context` handed to the `DbManager` and `AppInfoUploader`
     * singletons. The stub reads this field at call time, not when the stub is built.
     */
    Context context = this;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub instance, so all clients share one handler.
        return binder;
    }

    private final DataServiceInterface.Stub binder = new DataServiceInterface.Stub() {

        @Override
        public void saveHostOCInfo(Map map) {
            try {
                HostOCInfo hostOCInfo = new HostOCInfo();
                // Values are cast to `String`. A value of another type throws
                // `ClassCastException`, which is caught below, and then nothing is inserted.
                hostOCInfo.setStartTime((String) map.get("AST"));
                hostOCInfo.setEndTime((String) map.get("AET"));
                DbManager.getInstance(context).insertHostOCInfo(hostOCInfo);
                // Runs only after a successful insert, so a failed insert also skips the upload.
                // `uploadAppInfo` catches its own errors.
                uploadAppInfo();
            } catch (Throwable e) {
                if (DebugConfig.logEnabled) {
                    Logger.log(LogTags.DATA_SERVICE, "hostOCInfo: " + e.toString());
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void saveEventInfo(Map map) {
            try {
                EventInfo eventInfo = new EventInfo();
                eventInfo.setId((String) map.get("EI"));
                // The time is taken on the service side when the call arrives, not from the map.
                // The millisecond count becomes a decimal string through concatenation.
                eventInfo.setTime(System.currentTimeMillis() + "");
                eventInfo.setName((String) map.get("EN"));

                // A null or non-`Map` value fails `instanceof` and stores an empty string. A map
                // such as {"k":1} is stored as the JSON text {"k":1}.
                if (map.get("EPD") instanceof Map) {
                    JSONObject jsonObject = new JSONObject((Map) map.get("EPD"));
                    eventInfo.setParams(jsonObject.toString());
                } else {
                    eventInfo.setParams("");
                }

                DbManager.getInstance(context).insertEventInfo(eventInfo);
            } catch (Throwable e) {
                if (DebugConfig.logEnabled) {
                    Logger.log(LogTags.DATA_SERVICE, "eventInfo: " + e.toString());
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void uploadAppInfo() {
            try {
                // Unlike the other methods, a failure here logs only the message, with no stack
                // trace.
                AppInfoUploader.getInstance(context, "").upload(false);
            } catch (Throwable e) {
                if (DebugConfig.logEnabled) {
                    Logger.log(LogTags.DATA_SERVICE, "uploadAppInfo: " + e.toString());
                }
            }
        }

        @Override
        public void savePageInfo(Map map) {
            try {
                PageInfo pageInfo = new PageInfo();
                pageInfo.setPageName((String) map.get("PN"));
                pageInfo.setCt((String) map.get("CT"));
                pageInfo.setStartTime((String) map.get("PST"));
                pageInfo.setEndTime((String) map.get("PET"));
                DbManager.getInstance(context).insertPageInfo(pageInfo);
            } catch (Throwable e) {
                if (DebugConfig.logEnabled) {
                    Logger.log(LogTags.DATA_SERVICE, "pageInfo: " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    };

}
