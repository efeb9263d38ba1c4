/*
 * Wraps one accelerometer reading with its creation time in milliseconds and its vector length,
 * both fixed at construction.
 */
package cn.briletia.martin.service.onroad;

public class AccelSample {
    private long timestamp;
    private double magnitude;
    private float[] values;

    public AccelSample(float[] values) {
        this.values = values;
        this.timestamp = System.currentTimeMillis();
        // Squares are summed in float, then rooted in double; e.g. components 3, 4, 0 give
        // magnitude 5.
        float sumSq = 0.0F;
        for (float v : this.values) {
            sumSq += v * v;
        }
        magnitude = Math.sqrt(sumSq);
    }

    public double getMagnitude() {
        return magnitude;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
