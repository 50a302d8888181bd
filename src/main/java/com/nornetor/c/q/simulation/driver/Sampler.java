package com.nornetor.c.q.simulation.driver;

import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.math.vector.Vector3;

/**
 * Factory that passes its two stored values along when creating a body.
 */
public abstract class Sampler extends BehaviorFactory {
  private int sampleCount, sampleRate;


  public Sampler (int sampleCount, int sampleRate) {
    this.sampleCount = sampleCount;
    this.sampleRate = sampleRate;
  }
  
  
  @Override
  public Body newLimitAt (Vector3 offset) {
    // The same stored count and rate are passed on every call; only the offset varies.
    return newLimit (sampleCount, sampleRate, offset);
  }
}
