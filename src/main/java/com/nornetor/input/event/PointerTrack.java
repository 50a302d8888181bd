/*
 * Records one pointer's samples (type, time, x, y) in parallel arrays whose slots are handed out
 * by a bounded ring, growing from 256 to 1024 entries. updateState also keeps the press origin,
 * the largest movement on each axis, the held button bits and the start time, which InputManager
 * uses for tap detection. Velocity is computed lazily from at most three samples, and the
 * calibration rays and scalers map points for the current axis index. The track is identified
 * through tagCode; -1 marks it free.
 */
package com.nornetor.input.event;

import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.core.buffer.RingIndexBuffer;
import com.nornetor.math.vector.Vector3;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.scene.node.Scaler;
import com.nornetor.tag.Tagged;

public class PointerTrack implements Tagged {

  private static final int HISTORY_MIN_SIZE = 256;
  private static final int HISTORY_MAX_SIZE = 1024;

  private int pointerId;
  /**
   * Ring of slot indices into types, times and coords; coords holds x at 2 * slot and y at 2 *
   * slot + 1.
   */
  private RingIndexBuffer history;
  private int[] types;
  private long[] times;
  private float[] coords;
  private Ray3D[] calibrations;
  private Scaler[] axisMaps;
  private int axisIndex;
  private float sensitivity;

  /**
   * Slot of the last recorded sample; getX, getY, getLastType and getLastTime all read it.
   */
  private int newest;
  private float velocityX, velocityY;
  private boolean velocityDirty;
  private float startX, startY;
  private float maxDeltaX, maxDeltaY;
  private long startTime;

  boolean grabbed;
  private boolean cancelled;
  private boolean enabled;
  /**
   * Bit mask of held buttons; startTime is set only when the mask goes from 0 to non-zero.
   */
  private int buttonState;
  private final InputManager owner;
  
  /**
   * The arrays are allocated before the ring so the ring's capacity equals their length of 256.
   */
  public PointerTrack ( InputManager p) {
    owner = p;
    allocateHistory (HISTORY_MIN_SIZE);
    history = new RingIndexBuffer (types.length);
    history.setBounded (true);
    velocityDirty = true;
  }
  
  public final InputManager getOwner () { 
    return owner;
    }

  private void allocateHistory ( int size) {
    types = new int[size];
    times = new long[size];
    coords = new float[size * 2];
  }
  
  public void setPointerId ( int id) {
    pointerId = id;
  }

  @Override
  public final int tagCode () { 
    return pointerId;
    }
  
  /**
   * A press restarts the origin, the maxima and the history; any other type widens the maxima.
   * Example: starting at x 100, moves to 130 and then 90 leave maxDeltaX at 30.
   */
  public void updateState ( int eType, float x, float y, long t, int button) {
    // 16: press, 32: release
    if (eType == 16) {
      startX = x;
      startY = y;
      maxDeltaX = 0;
      maxDeltaY = 0;
      cancelled = false;
      history.clear ();
      // A second button pressed while one is held keeps the original start time, so getDuration
      // spans the whole gesture.
      if (buttonState == 0)
        startTime = t;
      buttonState |= button;
    } else {
      if (eType == 32)
        buttonState &= ~button;
      float dx = Math.abs (x - startX);
      float dy = Math.abs (y - startY);
      if (dx > maxDeltaX) maxDeltaX = dx;
      if (dy > maxDeltaY) maxDeltaY = dy;
    }
    int slot = history.push ();
    // When the ring is full the arrays double, 256 to 512 to 1024, copying the old contents to the
    // front; at 1024 the ring is made unbounded and pushed again instead of growing.
    if (slot == -1) {
      int oldCapacity = history.capacity ();
      if (oldCapacity == HISTORY_MAX_SIZE)
        history.setBounded (false);
      else {
        int newCapacity = MathUtil.clamp (oldCapacity * 2, 0, HISTORY_MAX_SIZE);
        int[] tempTypes = types;
        long[] tempTimes = times;
        float[] tempCoords = coords;
        allocateHistory (newCapacity);
        System.arraycopy (tempTypes, 0, types, 0, tempTypes.length);
        System.arraycopy (tempTimes, 0, times, 0, tempTimes.length);
        System.arraycopy (tempCoords, 0, coords, 0, tempCoords.length);
        history.grow (newCapacity, oldCapacity);
      }
      slot = history.push ();
    }
    types[slot] = eType;
    times[slot] = t;
    coords[slot << 1] = x;
    coords[(slot << 1) + 1] = y;
    newest = slot;
    velocityDirty = true;
  }

  /**
   * Leaves coords and newest untouched, so getX and getY still return the last position afterward.
   */
  void reset ( int id) {
    setPointerId (id);
    history.clear ();
    startTime = 0;
    buttonState = 0;
    velocityDirty = true;
    cancelled = grabbed = enabled = false;
  }

  /**
   * Id -1 marks the track free for InputManager.findPointer.
   */
  public void release () {
    reset (-1);
  }

  /**
   * Drops the recorded samples; the track stays in use.
   */
  public final void clear () {
    history.clear ();
    velocityDirty = true;
  }

  /**
   * Writes the newest position into v.
   */
  public final void readPoint ( Vector3 v) {
    v.x = getX ();
    v.y = getY ();
  }
  
  /**
   * Sums the differences between consecutive ring positions 0 to 2 and scales them to units per
   * second. Example: x values 120, 110, 100 at times 40, 20, 0 give dx 20 and dt 40, so 20 * 1000
   * / 40 = 500. With fewer than two samples dx stays 0 and dt falls back to 50, giving 0.
   */
  protected void computeVelocity () {
    int count = history.size ();
    if (count >= 3)
      count = 3;
    float dx = 0, dy = 0, dt = 0;
    for (int i = 0; i < count - 1; ++i) {
      int slot1 = history.indexAt (i), slot2 = history.indexAt (i + 1);
      dx += (coords[slot1 << 1] - coords[slot2 << 1]);
      dy += (coords[(slot1 << 1) + 1] - coords[(slot2 << 1) + 1]);
      dt += (int)(times[slot1] - times[slot2]);
    }
    if (dt == 0)
      dt = 50;
    velocityX = dx * 1000 / dt;
    velocityY = dy * 1000 / dt;
    velocityDirty = false;
  }

  public final float getX () { return coords[newest << 1];}
  public final float getY () { return coords[(newest << 1) + 1];}
  /**
   * An age with no sample falls back to the newest slot.
   */
  public final float getPastX ( int age) {
    int slot = history.indexAt (age);
    if (slot == -1)
      slot = newest;
    return coords[slot << 1];
  }
  
  public final float getPastY ( int age) {
    int slot = history.indexAt (age);
    if (slot == -1)
      slot = newest;
    return coords[(slot << 1) + 1];
  }
  
  public float getVelocity ( int axis) {
    if (velocityDirty)
      computeVelocity ();
    return axis == 0 ? velocityX : velocityY;
  }
  
  public float getMaxDelta ( int axis) {
    return axis == 0 ? maxDeltaX : maxDeltaY;
  }
  
  /**
   * Maps or, unless dimension is 1, unmaps count x,y pairs in place with the scaler for axisIndex;
   * setCalibration must have supplied axisMaps.
   */
  public void transform ( float[] coords, int count, int dimension) {
    int i = 0, n = count << 1;
    for ( ; i < n; i += 2) {
      if (dimension == 1) {
        coords[i] = axisMaps[axisIndex].mapX (coords[i]);
        coords[i + 1] = axisMaps[axisIndex].mapY (coords[i + 1]);
      } else {
        coords[i] = axisMaps[axisIndex].unmapX (coords[i]);
        coords[i + 1] = axisMaps[axisIndex].unmapY (coords[i + 1]);
      }
    }
  }
  
  public final void setCalibration ( Ray3D[] rays, Scaler[] scalers) {
    calibrations = rays;
    axisMaps = scalers;
  }
  
  public final void setAxis ( int axis) {
    axisIndex = axis;
  }
  
  public void setGain ( float gain) {
    sensitivity = gain;
  }

  /**
   * Requires setCalibration first; sensitivity comes from setGain.
   */
  public final void applyTransform ( Vector3 v) {
    calibrations[axisIndex].pointAt (v, sensitivity);
  }
 
  public final void cancel () {
    cancelled = true;
  }
  
  public final boolean isCancelled () { return cancelled;}

  public final void setEnabled ( boolean newEnabled) {
    enabled = newEnabled;
  }
  
  public final boolean isEnabled () { return enabled;}

  public final boolean isGrabbed () { return grabbed;}

  public final boolean isReady () { return true;}

  /**
   * Writes the difference between ring positions 0 and 1 only when at least two samples exist;
   * otherwise delta is left untouched and false is returned.
   */
  public final boolean getDelta ( float[] delta) {
    boolean moved = false;
    if (history.size () >= 2) {
      int slot1 = history.indexAt (0), slot2 = history.indexAt (1);
      delta[0] = coords[slot1 << 1] - coords[slot2 << 1];
      delta[1] = coords[(slot1 << 1) + 1] - coords[(slot2 << 1) + 1];
      moved = true;
    }
    return moved;
  }
  
  public final int getLastType () { return types[newest]; }
  public final long getLastTime () { return times[newest];}
  
  /**
   * Time from the gesture's first button press to the newest sample, truncated to int;
   * InputManager compares it with a 250 tap timeout.
   */
  public final int getDuration () { return (int)(times[newest] - startTime);}
}
