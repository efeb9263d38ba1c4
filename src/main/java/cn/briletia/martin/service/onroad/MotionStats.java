/*
 * Keeps oldest-first queues of GPS fixes and accelerometer samples, pruning from the head on each
 * add: samples older than 12 seconds by creation time, fixes older than 24 seconds by the receipt
 * time addGpsPoint stores in their extras. Statistics use whatever the queues hold when called,
 * computed from sample magnitudes or from consecutive fixes. Adding, pruning and every statistic
 * each lock the instance.
 */
package cn.briletia.martin.service.onroad;

import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;

import cn.briletia.martin.util.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MotionStats {
    /**
     * Extras key under which addGpsPoint records the system time a fix was received.
     */
    public static String TIME_EXTRA_KEY = "EXTRA_TIME_SYS";
    /**
     * 12 000 ms for samples; fixes are kept for twice this, 24 000 ms.
     */
    private final long accelWindowMillis = 12 * 1000;
    private LinkedList<Location> gpsPoints;
    private LinkedList<AccelSample> accelSamples;

    public MotionStats() {
        gpsPoints = new LinkedList<>();
        accelSamples = new LinkedList<>();
    }

    private List<Double> accelMagnitudes() {
        List<Double> mags = new ArrayList<>();
        for (AccelSample s : accelSamples) {
            mags.add(s.getMagnitude());
        }
        return mags;
    }

    /**
     * Population variance about a caller-supplied center m, dividing by n; an empty list gives 0.
     */
    private double variance(List<Double> s, double m) {
        int n = s.size();
        if (n == 0) {
            return 0.0D;
        }

        double var = 0.0D;
        int i = 0;
        for (i = 0; i < n; i++) {
            double v = s.get(i).doubleValue();
            var += (v - m) * (v - m);
        }
        var /= n;

        return var;
    }

    /**
     * Gives 0 when the fix or its extras are absent, and Bundle.getLong also gives 0 for a missing
     * key, so such fixes fall before the GPS cutoff.
     */
    private long readTimeExtra(Location loc) {
        if (loc == null) {
            return 0;
        }
        if (loc.getExtras() == null) {
            return 0;
        }
        return loc.getExtras().getLong(TIME_EXTRA_KEY);
    }

    private double mean(List<Double> s) {
        int n = s.size();
        if (n == 0) {
            return 0.0D;
        }

        double mean = 0.0D;
        int i = 0;
        for (i = 0; i < n; i++) {
            mean += s.get(i).doubleValue();
        }
        mean /= n;
        return mean;
    }

    /**
     * Sorts the given list in place and, for an even size, takes the upper middle element, e.g.
     * [1, 2, 3, 4] gives index 2, value 3.
     */
    private double median(List<Double> samples) {
        Collections.sort(samples);
        if (samples.size() > 0) {
            return samples.get(samples.size() / 2);
        }
        return 0.0D;
    }

    /**
     * Divides by n - 1; e.g. [1, 3] has mean 2 and gives (1 + 1) / 1 = 2, while fewer than two
     * values give 0.
     */
    private double sampleVariance(List<Double> samples) {
        int n = samples.size();
        if (n <= 1) {
            return 0.0D;
        }
        double sum = 0.0D;
        double mean = mean(samples);
        for (Double d : samples) {
            sum += (d - mean) * (d - mean);
        }
        sum /= (n - 1);
        return sum;
    }

    private synchronized void pruneGpsPoints() {
        long validTime = System.currentTimeMillis() - 2 * accelWindowMillis;
        String logStr = "BeforeRemoveGpsPoints. size=" + gpsPoints.size() + " They are: ";
        for (Location location : gpsPoints) {
            logStr += location.getTime() + ", ";
        }
        logStr += " || ValidTime = " + validTime;

        int removeCount = 0;
        // Counting stops at the first fix inside the window, so only a leading run is removed;
        // this relies on offer appending fixes in receipt order.
        for (Location loc : gpsPoints) {
            if (readTimeExtra(loc) < validTime) {
                removeCount++;
            } else {
                break;
            }
        }

        for (int i = 0; i < removeCount; i++) {
            gpsPoints.remove();
        }
        logStr += "   AfterRemoveGpsPoints, size=" + gpsPoints.size();
        LogManager.writeLogValue("removeGps",logStr);
    }

    private synchronized void pruneAccelSamples() {
        long validTime = System.currentTimeMillis() - accelWindowMillis;
        int removeCount = 0;
        for (AccelSample sample : accelSamples) {
            if (sample.getTimestamp() < validTime) {
                removeCount++;
            } else {
                break;
            }
        }
        for (int i = 0; i < removeCount; i++) {
            accelSamples.remove();
        }
    }

    public synchronized void addAccelSample(AccelSample accelSample) {
        accelSamples.offer(accelSample);
        pruneAccelSamples();
    }

    public synchronized void addGpsPoint(Location gpsLoc) {
        if (gpsLoc == null) {
            return;
        }
        // Replaces any extras the caller's Location carried with a bundle holding only the receipt
        // time.
        Bundle extras = new Bundle();
        extras.putLong(TIME_EXTRA_KEY, System.currentTimeMillis());
        gpsLoc.setExtras(extras);
        gpsPoints.offer(gpsLoc);
        pruneGpsPoints();
    }

    public void pruneAll() {
        pruneGpsPoints();
        pruneAccelSamples();
    }

    public synchronized double gravityCorrectedMean() {
        List<Double> accelValues = accelMagnitudes();
        for (int i = 0; i < accelValues.size(); i++) {
            // Subtracting a fixed constant before averaging shifts the mean by that constant, but
            // an empty window still gives 0.
            accelValues.set(i, accelValues.get(i) - 9.806650161743164);
        }
        return mean(accelValues);
    }

    public synchronized double gravityCorrectedVariance() {
        // Deviation is measured from SensorManager.GRAVITY_EARTH rather than the window mean,
        // dividing by n.
        return variance(accelMagnitudes(), SensorManager.GRAVITY_EARTH);
    }

    public synchronized double meanAccel() {
        return mean(accelMagnitudes());
    }

    public synchronized double accelVariance() {
        return sampleVariance(accelMagnitudes());
    }

    /**
     * Speeds between consecutive fixes use fix times, not receipt times, and their median is
     * returned; fewer than two fixes give 0.
     */
    public synchronized double medianGpsAcceleration() {
        Location lastLoc = null;
        List<Double> gpsAccel = new ArrayList<>();
        for (Location loc : gpsPoints) {
            if (lastLoc != null) {
                // Distance divided by elapsed time, scaled to per second; the result is a speed in
                // m/s despite the method name. Two points with equal times are skipped.
                long dt = loc.getTime() - lastLoc.getTime();
                if (dt != 0) {
                    // e.g. 30 m over 2000 ms gives 30 / 2000 * 1000 = 15 m/s.
                    double speed = lastLoc.distanceTo(loc) / dt * 1000.0f;
                    gpsAccel.add(speed);
                }
            }
            lastLoc = loc;
        }
        return median(gpsAccel);
    }

    /**
     * Total path distance over total elapsed time between consecutive fixes, in m/s; if that is
     * below 1e-6 and some fixes report a speed, the mean reported speed is used instead, e.g. a
     * stationary pair reporting 2 and 4 gives 3.
     */
    public synchronized double averageSpeed() {
        Location lastLoc = null;
        double distance = 0.0;
        double timeSec = 0.0;
        double speed = 0.0;
        double gpsSpeed = 0.0;
        int gspSpeedCount = 0;
        for (Location loc : gpsPoints) {
            if (loc.hasSpeed()) {
                gpsSpeed += loc.getSpeed();
                gspSpeedCount++;
            }

            if (lastLoc != null) {
                distance += lastLoc.distanceTo(loc);
                // Floating-point division keeps the sub-second part of each interval, e.g. 1500 ms
                // counts as 1.5 s.
                timeSec += (loc.getTime() - lastLoc.getTime()) / 1000.0;
            }
            lastLoc = loc;
        }

        if (timeSec > 0) {
            speed = distance / timeSec;
        }
        if ((gspSpeedCount > 0) && (speed < 1.0e-6)) {
            speed = gpsSpeed / gspSpeedCount;
        }

        String speedLogStr = "CalcSpeed: " + speed + " GpsSpeed: ";
        for (Location loc : gpsPoints) {
            speedLogStr += loc.getSpeed() + " ";
        }
        speedLogStr += "AvgGpsSpeed: " + (gpsSpeed / gspSpeedCount + 0.00005f);
        LogManager.writeLogValue("speed_record", speedLogStr);
        return speed;
    }
}
