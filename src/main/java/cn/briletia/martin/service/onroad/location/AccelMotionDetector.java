/*
 * Classifies the device as still or moving from accelerometer readings kept for the last 30
 * seconds. addSample stores each reading and pairs it with the reading before it; each pair
 * records how far the three-axis vector moved between the two. getAccelStatus prunes both lists,
 * checks that there is enough recent data covering a long enough span, and then has isStill
 * compare the spread of pair distances over overlapping windows of about 5 seconds. Running
 * baseline and active averages of pair distances are also updated on every new pair.
 */
package cn.briletia.martin.service.onroad.location;

import android.content.Context;

import cn.briletia.common.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AccelMotionDetector {
    private static AccelMotionDetector instance = null;
    private Context appContext;

    /**
     * Copies only the first three values, so a longer array is accepted and later changes to the
     * caller's array do not reach the sample; the timestamp is taken when the sample is built, not
     * from the sensor event.
     */
    private class AccelSample {
        float[] values = new float[3];
        long timestamp;

        public AccelSample(float[] values) {
            timestamp = System.currentTimeMillis();
            for (int i = 0; i < 3; i++) {
                this.values[i] = values[i];
            }
        }
    }

    /**
     * distance is the Euclidean distance between the two readings, e.g. (0,0,9.8) and
     * (0.3,0.4,9.8) give sqrt(0.09+0.16)=0.5; timeDelta is the absolute gap between the two
     * timestamps.
     */
    private class SamplePair {
        public SamplePair(AccelSample first, AccelSample second) {
            this.first = first;
            this.second = second;
            timeDelta = Math.abs(first.timestamp - second.timestamp);

            float deltaSquareSum = 0.0f;
            for (int i = 0; i < 3; i++) {
                deltaSquareSum += (first.values[i] - second.values[i])
                        * (first.values[i] - second.values[i]);
            }
            distance = (float)Math.sqrt(deltaSquareSum);
        }

        AccelSample first;
        AccelSample second;
        long timeDelta;
        float distance;
    }

    /**
     * Both lists are only appended at the tail and trimmed at the head, so the oldest entry is
     * always first; the stale-removal loops rely on this and stop at the first entry that is not
     * stale.
     */
    private LinkedList<AccelSample> samples = new LinkedList<AccelSample>();
    private LinkedList<SamplePair> pairs = new LinkedList<SamplePair>();
    /**
     * getAccelStatus needs at least this many samples and this many pairs inside the 30-second
     * window.
     */
    private int minSamples = 30;
    private long activeCount;
    private long baselineCount;
    private float activeAverage;
    private float baselineAverage;

    private void removeStaleSamples() {
        if (samples.isEmpty()) {
            return;
        }
        long deadLine = System.currentTimeMillis() - 1000 * 30;
        AccelSample pair = samples.getFirst();
        while (pair.timestamp < deadLine) {
            samples.removeFirst();
            if (samples.isEmpty()) {
                return;
            }
            pair = samples.getFirst();
        }
    }

    private void removeStalePairs() {
        if (pairs.isEmpty()) {
            return;
        }
        long deadLine = System.currentTimeMillis() - 1000 * 30;
        SamplePair pair = pairs.getFirst();
        // A pair's first sample is the newer one (see addSample), so a pair is kept while its
        // newer sample is less than 30 seconds old.
        while (pair.first.timestamp < deadLine) {
            pairs.removeFirst();
            if (pairs.isEmpty()) {
                return;
            }
            pair = pairs.getFirst();
        }
    }

    /**
     * Keeps the application context rather than the caller's context.
     */
    private AccelMotionDetector(Context context) {
        this.appContext = context.getApplicationContext();
    }
    public static AccelMotionDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (AccelMotionDetector.class) {
                if (instance == null) {
                    instance = new AccelMotionDetector(context);
                }
            }
        }
        return instance;
    }

    private double mean(List<Double> sequence) {
        int size = sequence.size();
        if (size == 0) {
            return 0;
        }
        double sum = 0;
        for (Double value : sequence) {
            sum += value;
        }
        return sum / size;
    }

    private double variance(List<Double> sequence) {
        int size = sequence.size();
        // Sample variance, dividing by n-1; zero values or one value give 0. For example, {1,3}
        // has mean 2 and variance (1+1)/1 = 2.
        if (size <= 1) {
            return 0;
        }
        double mean = mean(sequence);
        double sum = 0;
        for (Double value :sequence) {
            sum += (value - mean)*(value - mean);
        }
        return sum / (size - 1);
    }

    private double pairDistanceVariance(List<SamplePair> sequence, int startIndex, int endIndex) {
        List<Double> dists = new ArrayList<Double>();
        // endIndex is exclusive.
        for (int i = startIndex; i < endIndex; i++) {
            dists.add(0.0 + sequence.get(i).distance);
        }
        return variance(dists);
    }

    private boolean isStill() {
        int size = pairs.size();
        if (size < 2) {
            return false;
        }

        // variance of pair distances over overlapping windows of about 5 seconds
        List<Double> variances = new ArrayList<Double>();
        SamplePair currentValue = pairs.get(0);
        long startTime = currentValue.first.timestamp;
        long endTime = currentValue.second.timestamp;
        int variantStartIndex = 0;
        // A window closes at pair i once the time from the window's start to pair i's second
        // sample reaches 5 seconds; its variance covers pairs from variantStartIndex up to, but
        // not including, i.
        for (int i = 0; i < size; i++)
        {
            endTime = pairs.get(i).second.timestamp;
            if (endTime - startTime >= 5000) {
                variances.add(pairDistanceVariance(pairs, variantStartIndex, i));
                // The next window starts halfway between the old start and i, so consecutive
                // windows overlap by about half: a window from 0 that closes at i=20 makes the
                // next one start at 10.
                variantStartIndex = (variantStartIndex+i) / 2;
                startTime = pairs.get(variantStartIndex).first.timestamp;
            }
        }
        // The window still open after the loop is measured too, and it stops before the last pair.
        variances.add(pairDistanceVariance(pairs, variantStartIndex, size-1));

        int jingzhi = 0;
        for (Double value : variances) {
            if (value <= 0.015) {
                jingzhi ++;
            }
        }
        // Still when at least 0.7273 of the windows have variance at or below 0.015: 3 quiet
        // windows out of 4 give 0.75 and pass, while 5 out of 7 give 0.714 and fail.
        float level = (jingzhi*1.0f / variances.size());
        return level >= 0.7273f;
    }

    private void updateAverages(SamplePair currentValue) {
        if (currentValue == null) {
            return;
        }

        float distance = currentValue.distance;
        // Running mean of distances between 0.05 and 0.2. For example, a baselineAverage of 0.1
        // over 2 values plus a new 0.16 gives (0.2+0.16)/3 = 0.12.
        if (distance >= 0.05f && distance <= 0.2f) {
            baselineAverage = (baselineAverage * baselineCount + distance) /
                    (++baselineCount);
        }

        // Compares against the baseline just updated above, so the active mean only takes
        // distances between the current baseline and 0.2.
        if (distance >= baselineAverage && distance <= 0.2f) {
            activeAverage = (activeAverage * activeCount + distance) /
                    (++activeCount);
        }
    }

    public void addSample(float[] values) {
        if (values == null || values.length < 3) {
            return;
        }
        AccelSample sample = new AccelSample(values);

        // The sample is stored and the window pruned before pairing, so a pair is only formed with
        // a previous sample that is still inside the 30 seconds.
        samples.add(sample);
        removeStaleSamples();
        if (samples.size() < 2) {
            return;
        }

        // getLast comes first, so pair.first is the newer sample and pair.second is the one before
        // it.
        SamplePair currentValue = new SamplePair(samples.getLast(), samples.get(samples.size()-2));
        pairs.add(currentValue);
        removeStalePairs();

        updateAverages(currentValue);
    }

    public PowerController.AccelStatus getAccelStatus() {
        // Prunes again because entries may have aged out since the last addSample call.
        removeStaleSamples();
        removeStalePairs();

        if (samples.size() < minSamples
                || pairs.size() < minSamples) {
            Logger.debugDefaultTag("Accel data not enough. delta size= " + pairs.size());
            return PowerController.AccelStatus.ACCEL_UNAVAILABLE;
        }

        AccelSample last = samples.getLast();
        long expireTime = System.currentTimeMillis() - last.timestamp;
        // Data is rejected when the newest sample is 5 seconds old or more, or when the window
        // spans 10 seconds or less; only then is isStill consulted.
        if (expireTime >= 5 * 1000) {
            Logger.debugDefaultTag("Aceel data out of date.");
            return PowerController.AccelStatus.ACCEL_UNAVAILABLE;
        }

        AccelSample first = samples.getFirst();
        long timeSpread = last.timestamp - first.timestamp;
        if (timeSpread <= 10 * 1000) {
            Logger.debugDefaultTag("Aceel data spread narrowly. ");
            return PowerController.AccelStatus.ACCEL_UNAVAILABLE;
        }

        return isStill() ? PowerController.AccelStatus.ACCEL_STILL : PowerController.AccelStatus.ACCEL_MOVE;
    }
}
