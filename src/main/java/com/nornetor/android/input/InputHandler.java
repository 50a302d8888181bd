/*
 * Turns Android key and touch events into engine control and pointer events, queued through the
 * inherited enqueueControl and enqueuePointer. Accelerometer input arrives through the SensorInput
 * made as the primary source. findPointer maps key codes to engine values. The onKey handlers use
 * it, and onKeyEvent also checks the key-map character against the held meta state.
 * pointerDownTimes keeps, per pointer id, the id taken from nextId at touch-down, so later move,
 * up and cancel events carry the same id. Every timestamp is the inherited lastUpdateTime, and
 * coordinates below 1 are raised to 1.
 */
package com.nornetor.android.input;

import android.app.Activity;
import android.hardware.SensorEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nornetor.android.input.sensor.SensorInput;
import com.nornetor.c.al.b.buffers.EventQueue;
import com.nornetor.input.event.InputManager;
import com.nornetor.property.PropertyMap;

/**
 * The Android input manager.  Responsible for capturing motion and key events
 * and enqueueing them appropriately in an event queue.
 *
 */
public class InputHandler extends InputManager {
	private Activity activity;
	private int[] pointerDownTimes;
	private int metaState;
	private KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
	
	@Override
	protected EventQueue createPrimarySource() {
		return new SensorInput(this, activity);
	}

	@Override
	protected void configure(PropertyMap map) { 
		super.configure(map);
		map.putBoolean("POINTER_DEVICE_ENABLED",	true);
		map.putInt("NUM_POINTERS_MAX", 12);	
	}
	
	/**
	 * An event stream for pointers, sensors, and keyboards.
	 * @param a the host activity
	 */
	public InputHandler(Activity a) {
		activity = a;

		// Sized from NUM_POINTERS_MAX, which configure sets to 12; onMotionEvent ignores any
		// pointer id at or above this length.
		pointerDownTimes = new int[config.getInt("NUM_POINTERS_MAX")];
	}
	
	/**
	 * Maps an Android key code to the engine's key value.
	 */
	public int findPointer(int keyCode) {
		// Integer.MIN_VALUE marks an unmapped key, and every caller tests for it before
		// enqueueing.
		int out = Integer.MIN_VALUE;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:				out = 65541;											break;
		case KeyEvent.KEYCODE_STAR:				out = '*';												break;
		case 18:								out = '#';												break;
		case KeyEvent.KEYCODE_DPAD_UP:			out = 65536;											break;
		case KeyEvent.KEYCODE_DPAD_DOWN:		out = 65537;											break;
		case KeyEvent.KEYCODE_DPAD_LEFT:		out = 65538;											break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:		out = 65539;											break;
		case KeyEvent.KEYCODE_DPAD_CENTER:		out = 65540;											break;
		case KeyEvent.KEYCODE_ALT_LEFT:
		case KeyEvent.KEYCODE_ALT_RIGHT:		out = Integer.MIN_VALUE + 3;							break;
		case KeyEvent.KEYCODE_SHIFT_LEFT:
		case KeyEvent.KEYCODE_SHIFT_RIGHT:		out = Integer.MIN_VALUE + 2;							break;
		case KeyEvent.KEYCODE_SPACE:			out = 32;												break;
		case KeyEvent.KEYCODE_DEL:			    out = 8;												break;

		default:
			// Key codes 7 to 16 are KEYCODE_0 to KEYCODE_9, so keyCode 10 gives '0' + 3 = '3'.
			// Codes 29 to 54 are KEYCODE_A to KEYCODE_Z, so 31 gives 'C'.
			if (keyCode > 6 &&  keyCode < 17)		out = '0' + (keyCode - KeyEvent.KEYCODE_0) ;		else 
			if (keyCode > 28 && keyCode < 55)		out = 'A' + (keyCode - KeyEvent.KEYCODE_A);		
			
			break;
		}	

		return out;
	}
	

	public int findNextActivePointer(int k) {
		return findPointer(k);
	}
	
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		boolean out = false;
		int control = Integer.MIN_VALUE;
		int glyph = Integer.MIN_VALUE;

		// Code 4 (KEYCODE_BACK) is sent as control 65541 with no glyph and no meta-state change.
		if (keyCode == 4) {
			control = 65541;
		}
		else {
			control = findNextActivePointer(keyCode);
			// A key with no Unicode character, such as shift, only stores its meta state for the
			// next key. The character key then reads it and clears it, so the state applies to one
			// key.
			if (event.getUnicodeChar() == 0) {
				metaState = event.getMetaState();
			}
			else {
				glyph = keyCharacterMap.get(keyCode, metaState);
				metaState = 0;
				
				// For example, if findPointer gives 'A' (65) but the map gives 'a' (97) with no
				// shift held, the control is dropped and only the glyph is sent. With shift held
				// both are 65, so both events go out.
				if (glyph != control) control = Integer.MIN_VALUE;
			}
		}
		
		if (control != Integer.MIN_VALUE || glyph != Integer.MIN_VALUE) {
			out = true;
			// Controls go out as event type 1 and glyphs as type 4, with the control sent first
			// when both are present.
			if (control != Integer.MIN_VALUE) enqueueControl(1,	keyEventTimestamp(event), control);	
			if (glyph != Integer.MIN_VALUE) enqueueControl(4,	keyEventTimestamp(event), glyph);
		}

		return out;
	}

	/**
	 * Handle key events.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean out = false;

		int control = findNextActivePointer(keyCode);
		if (control != Integer.MIN_VALUE) {
			out = true;
			// Key presses are queued as event type 2 with the same mapped value, and keys that
			// findPointer cannot map return false.
			enqueueControl(2,	keyEventTimestamp(event), control);			
		}

		return out;
	}

	/**
	 * A key release: onKeyDown is the handler that sends the release (type 2), as GlRenderView
	 * uses it.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return onKeyDown(keyCode, event);
	}

	/**
	 *  Handle the primary motion event type, a pointer touch/release/move
	 */
	public void onMotionEvent(MotionEvent event) {
		int pointerId, pointerIndex;
		float x, y;
		// ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match whichever pointer they concern.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			pointerId = event.getPointerId(0);
			if (pointerId < pointerDownTimes.length) {
				// A fresh id is stored at each touch-down, and the up, cancel and move events that
				// follow reuse it.
				pointerDownTimes[pointerId] = nextId();
				enqueuePointer(16, motionEventTimestamp(event), 0, pointerDownTimes[pointerId], clampX(event.getX()), clampY(event.getY()), 1);
			}
			
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			pointerIndex = event.getActionIndex();
			pointerId = event.getPointerId(pointerIndex);
			if (pointerId < pointerDownTimes.length) {
				pointerDownTimes[pointerId] = nextId();
				enqueuePointer(16, motionEventTimestamp(event), 0, pointerDownTimes[pointerId], clampX(event.getX(pointerIndex)), clampY(event.getY(pointerIndex)), 1);
			}
			
			break;

		case MotionEvent.ACTION_UP:
			pointerId = event.getPointerId(0);
			if (pointerId < pointerDownTimes.length) {
				// Releases are type 32 and reuse the id from the pointer's touch-down.
				enqueuePointer(32, motionEventTimestamp(event), 1, pointerDownTimes[pointerId], clampX(event.getX()), clampY(event.getY()), 1);
			}
			
			break;

		case MotionEvent.ACTION_POINTER_UP:
			pointerIndex = event.getActionIndex();
			pointerId = event.getPointerId(pointerIndex);
			if (pointerId < pointerDownTimes.length) {
				enqueuePointer(32, motionEventTimestamp(event), 1, pointerDownTimes[pointerId], clampX(event.getX(pointerIndex)), clampY(event.getY(pointerIndex)), 1);
			}
			
			break;

		case MotionEvent.ACTION_CANCEL:
			pointerIndex = event.getActionIndex();
			pointerId = event.getPointerId(pointerIndex);
			if (pointerId < pointerDownTimes.length) {
				// Cancel is type 1024 and covers only the pointer at the action index, with a
				// final argument of 0 instead of the 1 used for down and up.
				enqueuePointer(1024, motionEventTimestamp(event), 1, pointerDownTimes[pointerId], clampX(event.getX(pointerIndex)), clampY(event.getY(pointerIndex)), 0);
			} 
			
			break;

		case MotionEvent.ACTION_MOVE:
			// Skip pointers beyond the tracked range, and moves that did not change position
			int pointerCnt = event.getPointerCount();
			int historyLen = event.getHistorySize();
			for (pointerIndex = 0; pointerIndex < pointerCnt; pointerIndex++) {
				pointerId = event.getPointerId(pointerIndex);
				if (pointerId < pointerDownTimes.length) {
					// With no historical samples, every tracked pointer's position is queued as a
					// type 128 move without any comparison.
					if (historyLen == 0) {
						enqueuePointer(128, motionEventTimestamp(event), 0, pointerDownTimes[pointerId],  clampX(event.getX(pointerIndex)), clampY(event.getY(pointerIndex)),  0);
					} 
					else {
						x = clampX(event.getX(pointerIndex));
						y = clampY(event.getY(pointerIndex));

						// Only the first historical sample of the same pointer is compared with
						// the current clamped position.
						if (x != event.getHistoricalX(pointerIndex, 0) || y != event.getHistoricalY(pointerIndex, 0)) {
							enqueuePointer(128, motionEventTimestamp(event), 0, pointerDownTimes[pointerId], x, y, 0);	
						}
					} 
				}
			}
			
			break;
			
		}
	}

	/**
	 * The event argument is ignored, so all events queued within one update share the same
	 * timestamp.
	 */
	public final long keyEventTimestamp(KeyEvent event) { return lastUpdateTime; }
	public final long motionEventTimestamp(MotionEvent event) { return lastUpdateTime; }
	public final long sensorEventTimestamp(SensorEvent event) { return lastUpdateTime; }
	
	/**
	 * There is a lower bound only: 0.4 and -3 both become 1, while 1.5 and larger values pass
	 * unchanged.
	 */
	private float clampX(float x) { return (x < 1) ? 1 : x; }
	private float clampY(float y) { return (y < 1) ? 1 : y; }
}
