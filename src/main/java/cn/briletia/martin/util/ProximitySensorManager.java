package cn.briletia.martin.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 距离传感器：有页面 start 时注册监听，最后一个页面 stop 后注销；读数交给 listener
 */
public class ProximitySensorManager implements SensorEventListener {

	private static ProximitySensorManager instance;

	private final SensorManager sensorManager;
	private final Sensor sensor;
	private final Set<Object> owners = new HashSet<Object>();
	private SensorValuesListener listener;

	public interface SensorValuesListener {
		void onValuesChanged(Sensor sensor, float[] values);
	}

	private ProximitySensorManager(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	public static synchronized ProximitySensorManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProximitySensorManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setListener(SensorValuesListener listener) {
		this.listener = listener;
	}

	public void start(Object owner) {
		if (owners.add(owner) && owners.size() == 1 && sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stop(Object owner) {
		if (owners.remove(owner) && owners.isEmpty() && sensor != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener != null) {
			listener.onValuesChanged(event.sensor, event.values);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
