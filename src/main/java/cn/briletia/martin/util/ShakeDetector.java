/*
 * Detects phone shakes from accelerometer readings. Each reading becomes a Sample, and each
 * consecutive pair of samples becomes a SamplePair holding a weighted distance. Pairs older than
 * 500 ms are trimmed away. At most every 100 ms, the variance of the remaining distances is
 * compared with a threshold. On a shake, the listener fires and a cooldown begins during which
 * readings are dropped; run(), posted on a main-looper Handler, ends the cooldown. start()
 * registers for readings and begins with a cooldown; stop() unregisters.
 */
package cn.briletia.martin.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShakeDetector implements SensorEventListener, Runnable {

	/**
	 * Weights for the squared per-axis differences: x counts fully, y and z count at one tenth.
	 * For example, a difference of (2,2,2) gives 4+0.4+0.4=4.8, so the distance is about 2.19.
	 */
	private static final float[] axisWeights = { 1.0f, .1f, .1f };

	private SensorManager sensorManager;
	private Handler handler;
	private Context context;
	private OnShakeListener listener;
	/**
	 * Set by startCooldown and cleared by run(). While it is true, onSensorChanged ignores events.
	 */
	private boolean cooldown = false;
	private long lastCheckTime;
	private long lastShakeTime;
	private Sample lastSample;
	/**
	 * Pairs are kept in arrival order, oldest first; trimOldSamples depends on this order.
	 */
	private LinkedList<SamplePair> recentSamples = new LinkedList<SamplePair>();

	public interface OnShakeListener {
		void onShake();
	}

	private class Sample {
		float[] values = new float[3];
		/**
		 * Wall-clock time at construction, not the sensor event's timestamp.
		 */
		long timestamp = System.currentTimeMillis();

		public Sample(float[] values) {
			super();
			for (int i = 0; i < 3; i++) {
				// Copies the first three values, so later changes to the caller's array do not
				// affect the sample.
				this.values[i] = values[i];
			}
		}
	}

	private class SamplePair {
		float distance;
		Sample from, to;

		public SamplePair(Sample from, Sample to) {
			super();
			this.from = from;
			this.to = to;

			float sum = 0;
			for (int i = 0; i < 3; i++) {
				sum += (from.values[i] - to.values[i])
						* (from.values[i] - to.values[i]) * axisWeights[i];
			}
			distance = (float) Math.sqrt(sum);
		}
	}

	public ShakeDetector(Context context, OnShakeListener listener) {
		// Keeps the application context, so the detector does not hold on to the caller's
		// Activity.
		this.context = context.getApplicationContext();
		sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);
		// Cooldown resets run on the main thread.
		handler = new Handler(this.context.getMainLooper());
		this.listener = listener;
	}

	private void trimOldSamples() {
		// The window is 500 ms. A stale lastSample is dropped too, so after a pause the next
		// reading starts a new chain instead of being paired with an old one.
		long thres = System.currentTimeMillis() - 500;
		if (lastSample != null && lastSample.timestamp < thres) {
			lastSample = null;
		}

		if (recentSamples.isEmpty()) {
			return;
		}

		Sample first = recentSamples.getFirst().from;
		while (first.timestamp < thres) {
			recentSamples.removeFirst();
			if (recentSamples.isEmpty()) {
				break;
			}
			first = recentSamples.getFirst().from;
		}
	}

	private double mean(List<Double> samples) {
		if (samples.size() == 0) {
			return 0;
		}
		double sum = 0;
		for (Double v : samples) {
			sum += v;
		}

		return sum / samples.size();
	}

	private double currentVariance() {
		List<Double> d = new ArrayList<Double>();
		for (SamplePair p : recentSamples) {
			d.add((double) p.distance);
		}

		return variance(d);
	}

	private double variance(List<Double> samples) {
		// Sample variance, dividing by n-1. It is 0 when there are fewer than two values.
		if (samples.size() <= 1) {
			return 0;
		}
		double mean = mean(samples);
		double m = 0;
		for (Double v : samples) {
			double offset = v - mean;
			m += offset * offset;
		}

		return m / (samples.size() - 1);
	}

	private boolean isShaking() {
		if (recentSamples.size() < 2) {
			return false;
		}
		double v = currentVariance();
		// With fewer than five pairs, the variance must exceed 19; with five or more, 14 is
		// enough. For example, distances 1 and 10 give a mean of 5.5 and a variance of
		// (20.25+20.25)/1=40.5, so this counts as a shake.
		if (recentSamples.size() < 5 && v > 19) {
			return true;
		} else if (recentSamples.size() >= 5 && v > 14) {
			return true;
		}

		return false;
	}

	private void notifyShake() {
		listener.onShake();
	}

	private void startCooldown(long msec) {
		cooldown = true;
		handler.postDelayed(this, msec);
	}	

	public void onSensorValues(float[] values) {
		if (values == null) {
			return;
		}

		if (values.length < 3) {
			return;
		}

		Sample sample = new Sample(values);
		if (lastSample != null) {
			SamplePair pair = new SamplePair(lastSample, sample);
			recentSamples.add(pair);
		}

		lastSample = sample;
		trimOldSamples();

		long currentTime = System.currentTimeMillis();
		// Limits the check to once every 100 ms. Because lastCheckTime starts at 0, the first
		// reading is checked at once.
		if (currentTime - lastCheckTime >= 100) {
			boolean shaking = isShaking();
			if (shaking) {
				lastShakeTime = currentTime;
				startCooldown(3000);
				notifyShake();
			}
			lastCheckTime = currentTime;
		}
	}

	public void start() {
		if (sensorManager == null) {
			return;
		}
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);

		// Ignores readings just after registering: for 3 s if a shake happened in the last 3 s,
		// otherwise for 500 ms. At first, lastShakeTime is 0, so the 500 ms branch is taken.
		long currentTime = System.currentTimeMillis();
		long delaySinceLastShake = currentTime - lastShakeTime;
		if (delaySinceLastShake <= 3000) {
			startCooldown(3000);
		} else {
			startCooldown(500);
		}
	}

	public void stop() {
		if (sensorManager == null) {
			return;
		}
		// Leaves the buffered samples and any pending cooldown reset in place.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!cooldown) {
			onSensorValues(event.values);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void run() {
		// Posted by startCooldown; ends the cooldown.
		cooldown = false;
	}
}
