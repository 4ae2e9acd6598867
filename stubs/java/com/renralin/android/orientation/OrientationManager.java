/*
 * Stand-in for a class of the augmented-reality library com.renralin.android, which no registry
 * serves: only the members the app calls, written from its callers.
 */
package com.renralin.android.orientation;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer and the magnetic field and reports the device's orientation.
 */
public class OrientationManager implements SensorEventListener {

	public enum AxisMode {
		/** the device lies flat, as a compass */
		MODE_COMPASS,
		/** the device stands up, its camera looking ahead */
		MODE_AR
	}

	public interface OnOrientationChangedListener {
		void onOrientationChanged(Orientation orientation);
	}

	private final SensorManager sensorManager;
	private final AxisMode mode;
	private final OnOrientationChangedListener listener;
	private float[] gravity;
	private float[] geomagnetic;

	public OrientationManager(Activity activity, AxisMode mode, OnOrientationChangedListener listener) {
		this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		this.mode = mode;
		this.listener = listener;
	}

	public static int getPhoneRotation(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getRotation();
	}

	public void startSensor() {
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	}

	public void stopSensor() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) gravity = event.values.clone();
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) geomagnetic = event.values.clone();
		if (gravity == null || geomagnetic == null) return;
		float[] r = new float[9];
		if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) return;
		if (mode == AxisMode.MODE_AR) {
			float[] remapped = new float[9];
			SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
			r = remapped;
		}
		float[] values = new float[3];
		SensorManager.getOrientation(r, values);
		listener.onOrientationChanged(new Orientation(values[1], values[0], values[2]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
