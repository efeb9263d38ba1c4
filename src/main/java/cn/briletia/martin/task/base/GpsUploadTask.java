/*
 * Uploads stored GPS points and mode routes in batches. request() queries PowerSettings with the
 * creation time and the two TimeRange objects, and keeps only the points inside the mode range. It
 * uploads those points with the modes, logs them when debugging, and saves both ranges back. It
 * repeats until both queries come back empty or ten rounds have run, then returns 1 unless an
 * exception escapes.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.beans.life.onroad.GPSPoint;
import cn.briletia.martin.model.json.ModeRoute;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.util.LogManager;

import java.util.ArrayList;
import java.util.List;

public class GpsUploadTask extends ApiTask {
    /**
     * Captured once when the task is built and passed to every query, so all rounds use the same
     * time.
     */
    private long createdAt = System.currentTimeMillis();
    private PowerSettings settings;
    private PowerSettings.TimeRange gpsRange;
    private PowerSettings.TimeRange modeRange;

    public GpsUploadTask(Context context) {
        super(context);
        settings = PowerSettings.getInstance(context);
        gpsRange = new PowerSettings.TimeRange();
        modeRange = new PowerSettings.TimeRange();
    }

    /**
     * Writes one log line for each uploaded point and each non-null mode route, and only when
     * debug logging is on.
     */
    private void logUploads(List<GPSPoint> data, List<ModeRoute> modes) {
        if (!Logger.debugEnabled) {
            return;
        }
        if (data != null) {
            for (GPSPoint p : data) {
                if (p == null) {
                    return;
                }
                LogManager.writeLog("gps_upload", new Object[]{Logger.formatTime(p.getTime()), p.getLatitude(),
                        p.getLongitude(), p.getSpeed(), p.getTime()});
            }
        }
        if (modes == null) {
            return;
        }
        for (ModeRoute route : modes) {
            if (route == null) {
                continue;
            }
            LogManager.writeLog("mode_upload", new Object[]{Logger.formatTime(route.getStart_time()),
                    Logger.formatTime(route.getEnd_time()), route.getMode(), route.getStart_time(),
                    route.getEnd_time()});
        }
    }

    @Override
    protected Object request() throws CustomException {

        // Caps one run at ten upload rounds.
        for (int i = 0; i < 10; ++i) {
            List<GPSPoint> points = settings.queryGpsPoints(createdAt, gpsRange);
            final List<ModeRoute> modes = settings.queryModeRoutes(createdAt, modeRange);

            if (points.isEmpty() && modes.isEmpty()) {
                break;
            }
            List<GPSPoint> data = new ArrayList<>();
            data.clear();

            // keep only the points inside the mode range
            for (int j = 0; j < points.size(); ++j) {
                GPSPoint point = points.get(j);
                if (modeRange.start <= point.getTime() && point.getTime() <= modeRange.end) {
                    data.add(point);
                } else if (point.getTime() > modeRange.end) {
                    break;
                }
            }

            // Moves the end of the GPS range to the time of the last kept point and leaves its
            // start as it was. With no kept points the range is saved unchanged.
            if (data.size() > 0) {
                gpsRange.set(gpsRange.start, (data.get(data.size() - 1).getTime()));
            }

            CachedRequests.loadRequest(ApiRequests.uploadOnroadRawData(data, modes));
            logUploads(data, modes);
            settings.saveGpsRange(gpsRange);
            settings.saveModeRange(modeRange);
        }

        return 1;
    }
}
