package com.nornetor.c.q.simulation.driver;

import com.nornetor.c.q.simulation.Body;
import com.nornetor.math.vector.Vector3;

/**
 * Body that keeps a fixed offset and forwards each step together with two stored values.
 */
public abstract class Trajectory extends Body {
  private final Vector3 offset;
  private int baseValue;
  private int scale;


  public Trajectory (int sampleCount, int sampleRate, Vector3 offset) {
    // Both values are fixed after construction and are handed to computeStep on every step.
    this.baseValue = sampleCount;
    this.scale = sampleRate;
    this.offset = new Vector3 (offset);
  }


  @Override
  public final void writeState (Vector3 output) {
    // Always writes the construction offset, whatever steps have run.
    output.set (offset);
  }


  @Override
  protected final void applyStep (int delta) {
    computeStep (delta, baseValue, scale);
  }


  /**
   * Steps the trajectory forward.
   * 
   * @param delta Step length
   * @param baseValue Base value
   * @param scale Scale factor
   */
  protected abstract void computeStep (int delta, int baseValue, int scale);
}
