/*
 * Feeds accelerometer readings into the engine's event queue as sensor slot 0. setCount registers
 * this listener at the fastest rate when a slot starts and unregisters it when it stops.
 * onSensorChanged queues values only for a known sensor whose inherited count is above zero.
 * Timestamps come from the sink, cast to InputHandler.
 */
package com.nornetor.android.input.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.nornetor.android.input.InputHandler;
import com.nornetor.array.ArrayUtil;
import com.nornetor.c.al.b.buffers.EventQueue;
import com.nornetor.input.event.InputManager;

public class SensorInput extends EventQueue implements SensorEventListener {
	private Sensor[] sensors = new Sensor[1];
	private SensorManager sensorManager;

	public SensorInput(InputManager inputHandler, Activity _context) {
		super(inputHandler);
		sensorManager = (SensorManager) _context.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on a device without an accelerometer; setCount then skips
		// registration.
		sensors[0] = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}


	@Override
	public void onAccuracyChanged(Sensor _sensor, int _accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent _sensorEvent) {
		// An identity lookup that gives -1 for any sensor not in the array, so such events are
		// dropped.
		int sensorId = ArrayUtil.indexOfIdentity(sensors, _sensorEvent.sensor);
		if (sensorId != -1 && counts[sensorId] > 0) {	
			// This cast needs the queue's sink to be an InputHandler.
			enqueue(sensorId, ((InputHandler)sink).sensorEventTimestamp(_sensorEvent), _sensorEvent.values);
		}
	}

	
	@Override
	protected void setCount(int i, boolean start) {
		super.setCount(i, start);
		Sensor sensor = sensors[i];

		if (sensor != null) {
			// The superclass count update runs first; registration is then started or stopped
			// according to start.
			if (start)	sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
			else 		sensorManager.unregisterListener(this, sensor);
		}
	}
}
