package com.nornetor.c.q.simulation;

import com.nornetor.array.ObjectArray;
import com.nornetor.math.vector.Vector3;
import com.nornetor.core.util.Disposable;

/**
 * Base for a simulation that is advanced in steps. Body pairs and updates queued between steps
 * are handled on each advance, followed by the subclass's processing of the queue.
 */
public abstract class Body implements Disposable {
  private ObjectArray pairs = new ObjectArray (8, 16);
  private ObjectArray updates = new ObjectArray (8, 16);
  private final ObjectArray queue = new ObjectArray (256, 512);
  private int inputCount, outputCount;
  protected Visitor config;
  private int elapsed;


  /**
   * Order matters: step, pairs, then updates, and only after those is the queue cleared and
   * refilled by the subclass. Counts are read from the queue filled in this same call, and elapsed
   * grows last, so the subclass sees the previous total.
   */
  public void advance (int delta) {
    applyStep (delta);
    resolvePairs ();
    finishUpdates ();
    queue.clear ();
    processQueue (queue);
    collectCounts (queue);
    elapsed += delta;
  }


  private void collectCounts (ObjectArray queue) {
    Object[] array = queue.getArray ();
    int n = queue.size ();
    int inputs = 0;
    int outputs = 0;

    // Counts entries with bit 2 set, and among those the ones that also have bit 4 set
    for (int i = 0; i < n; i++) {
      // Every queue entry must be a RigidBody or the cast throws. Bit 4 counts only together with
      // bit 2.
      int info = ((RigidBody) array[i]).updateState ();
      if ((info & 2) != 0) {
        inputs++;
        if ((info & 4) != 0)
          ++outputs;
      }
    }

    // Example: 5 entries with bit 2, of which 2 also have bit 4, gives setCounts (5, 2).
    setCounts (inputs, outputs);
  }


  protected abstract void processQueue (ObjectArray inputs);
  protected abstract void applyStep (int delta);


  public final int getElapsed () {
    return elapsed;
  }


  public final void setConfig (Visitor config) {
    this.config = config;
  }


  public final void addPair (RigidBody a, RigidBody b) {
    pairs.add (a);
    pairs.add (b);
  }


  private void resolvePairs () {
    ObjectArray pairs = this.pairs;
    int n = pairs.size ();

    // Pairs are stored flat as a, b, a, b; addPair always adds two, so the size stays even and i
    // steps by two.
    for (int i = 0; i < n; ) {
      RigidBody a = (RigidBody) pairs.get (i++);
      RigidBody b = (RigidBody) pairs.get (i++);

      // A pair is resolved only when both bodies have a listener; other pairs are dropped by the
      // clear below.
      if (a.getListener () != null) {
        if (b.getListener () != null)
          resolvePair (a, b);
      }
    }

    pairs.clear ();
  }


  public abstract void resolvePair (RigidBody a, RigidBody b);


  public void addUpdate (RigidBody part) {
    updates.add (part);
  }


  private void finishUpdates () {
    ObjectArray updates = this.updates;
    int n = updates.size ();

    for (int i = 0; i < n; i++) {
      RigidBody b = (RigidBody) updates.get (i);
      // Bodies without a listener are skipped and still removed from the list.
      if (b.getListener () != null)
        b.popPosition ();
    }

    updates.clear ();
  }


  protected void setCounts (int step, int total) {
    inputCount = step;
    outputCount = total;
  }


  /**
   * After collectCounts this is never negative, since outputs are a subset of inputs; 5 and 2 give
   * 3.
   */
  public final int getNetCount () {
    return inputCount - outputCount;
  }


  public abstract void writeState (Vector3 output);


  public final void writeVelocity (Vector3 output) {
    writeState (output);
  }


  /**
   * Bodies still moving without an active handler, as counted on the last advance.
   */
  public final int getActiveCount () {
    return getNetCount ();
  }


  @Override
  public void dispose () {}
}
