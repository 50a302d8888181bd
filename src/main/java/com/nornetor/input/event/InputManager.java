/*
 * Buffers control and pointer events in two bounded rings and dispatches them to one EventHandler
 * per processInputEvents call. Producers write into preallocated pooled events (controlEvents,
 * pointerEvents) and push them onto activeQueue. processInputEvents swaps activeQueue to the other
 * ring, so new input lands there while the old ring is drained. Pointer events drive a
 * PointerTrack chosen by pointer key, and control press and release events keep a map of held
 * control ids. Subclasses supply configuration and sources through configure and the create
 * methods. The expected order is: construct, open the sources, set the listener, then call update
 * and processInputEvents each cycle.
 */
package com.nornetor.input.event;

import com.nornetor.array.IntArray;
import com.nornetor.c.al.b.buffers.EventQueue;
import com.nornetor.c.al.b.controls.BaseController;
import com.nornetor.c.al.b.events.IndexedEvent;
import com.nornetor.c.al.b.tasks.BaseTask;
import com.nornetor.c.log.Log2;
import com.nornetor.c.pool.PoolArrays;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.core.util.Disposable;
import com.nornetor.core.buffer.RingIndexBuffer;
import com.nornetor.property.PropertyMap;
import com.nornetor.scene.node.Widget;
import com.nornetor.tag.TagUtil;

import java.util.Enumeration;

public abstract class InputManager implements Disposable {

  /**
   * Set by the most recent constructor and returned by getInstance.
   */
  private static InputManager instance;

  /**
   * Capacity of each ring and of its matching pendingEvents row.
   */
  private static final int QUEUE_SIZE = 20;
  /**
   * Sizes the pools: 16 pointer events and 16 >> 1 = 8 control events; it is also passed to the
   * IntArray maps.
   */
  private static final int IMAX_EVENT_COUNT = 16;
  
  /**
   * Stamped by update and at the end of each processInputEvents call.
   */
  protected long lastUpdateTime;
  private EventQueue primarySource;
  private BaseTask accessory;
  private BaseController auxInput;

  private Widget display;
  private float scale;
  private float touchRadius;
  private final int tapTimeout;
  private EventHandler listener;
  /**
   * Two rings of slot indices; pendingEvents[n][slot] holds the event queued at that slot of
   * queues[n].
   */
  private RingIndexBuffer[] queues;
  private PooledObject[][] pendingEvents;
  private RingIndexBuffer activeQueue;
  private int idCounter;
  /**
   * Round-robin pool of reusable control events; controlHead is the next one to fill and advances
   * only when an offer succeeds.
   */
  private IndexedEvent[] controlEvents;
  private int controlHead;
  /**
   * Parallel lists: ids of held controls and their state, with 1 meaning pressed; a release
   * removes both entries.
   */
  private IntArray controlIdMap, controlStateMap;
  private PointerEvent[] pointerEvents;
  private int pointerHead;
  /**
   * One track per possible pointer; the count comes from NUM_POINTERS_MAX, which is 0 under the
   * default configure.
   */
  private final PointerTrack[] pointers;
  private PointerEnumeration pointerEnumeration;
  protected PropertyMap config;
  
  /**
   * Sets up the config, the rings, the pools and the pointer tracks.
   */
  protected InputManager () {
    queues = new RingIndexBuffer[2];
    pendingEvents = new PooledObject[2][];
    controlEvents = new IndexedEvent[IMAX_EVENT_COUNT >> 1];
    controlIdMap = new IntArray (IMAX_EVENT_COUNT, IMAX_EVENT_COUNT << 1);
    controlStateMap = new IntArray (IMAX_EVENT_COUNT, IMAX_EVENT_COUNT << 1);
    pointerEvents = new PointerEvent[IMAX_EVENT_COUNT];
    pointerEnumeration = new PointerEnumeration ();
    touchRadius = 40f;
    tapTimeout = 250;
    // Published before the rest of construction finishes.
    instance = this;
    config = new PropertyMap (8);
    // Runs before the rings and pools exist, so an override may only fill the map;
    // NUM_POINTERS_MAX is read from it below.
    configure (config);
    for (int i = 0; i < 2; ++i) {
      queues[i] = new RingIndexBuffer (QUEUE_SIZE);
      // A bounded ring makes push return -1 when full, which offerEvent treats as a dropped event.
      queues[i].setBounded (true);
      pendingEvents[i] = new PooledObject[QUEUE_SIZE];
    }
    activeQueue = queues[0];
    for (int i = 0; i < controlEvents.length; ++i)
      controlEvents[i] = new IndexedEvent ();
    for (int i = 0; i < pointerEvents.length; ++i)
      pointerEvents[i] = new PointerEvent ();
    int n = config.getInt ("NUM_POINTERS_MAX");
    pointers = new PointerTrack[n];
    for (int p = 0; p < n; ++p) {
      pointers[p] = new PointerTrack (this);
      // Gives each track id -1, the marker findPointer looks for when it needs a free track.
      pointers[p].release ();
    }
  }

  @Override
  public void dispose () {
    flushEvents ();
    if (primarySource != null) {
      primarySource.dispose ();
      primarySource = null;
    }
    if (accessory != null) {
      accessory.dispose ();
      accessory = null;
    }
    if (auxInput != null) {
      auxInput.dispose ();
      auxInput = null;
    }
  }
  
  public static InputManager getInstance () { return instance;}

  protected void configure ( PropertyMap p) {
    p.putBoolean ("POINTER_DEVICE_ENABLED", false);
    p.putInt ("NUM_POINTERS_MAX", 0);
  }
  
  public final PropertyMap getConfig () { return config;}
  
  /**
   * Example: an average display size of 360 gives scale 2 and a touch radius of 80.
   */
  public void setDisplay ( Widget newDisplay) {
    display = newDisplay;
    setScale (display.getAverageSize (), 180f);
  }
  
  /**
   * Touch slop scales with the display: touchRadius = 40 * height / reference.
   */
  protected void setScale ( float height, float reference) {
    scale = height / reference;
    touchRadius = 40f * scale;
  }
  
  public final float getScale () { return scale;}
  
  public void openSource () {
    primarySource = createPrimarySource ();
  }
  
  /**
   * The accessory is created only when both config strings are present; the aux input factory is
   * always called and may return null.
   */
  public void openAccessories () {
    String sAppId, sAccTypes;
    sAppId = config.getString ("METALCOMPASS_APP_ID");
    sAccTypes = config.getString ("METALCOMPASS_ACCESSORY_TYPES");
    if (sAppId != null && sAccTypes != null) {
      accessory = createAccessory (sAppId, sAccTypes);
    }
    auxInput = createAuxInput ();
  }

  /**
   * Reactivates every open source on each call; pause is the matching deactivate.
   */
  public void update () {
    lastUpdateTime = now ();
    if (primarySource != null)
      primarySource.activate ();
    if (accessory != null)
      accessory.activate ();
    if (auxInput != null)
      auxInput.activate ();
  }
  
  public void pause () {
    if (primarySource != null)
      primarySource.deactivate ();
    if (accessory != null)
      accessory.deactivate ();
    if (auxInput != null)
      auxInput.deactivate ();
  }
  
  protected EventQueue createPrimarySource () { return null;}
  public final EventQueue getPrimarySource () { return primarySource;}
  public final EventQueue getEventQueue () { return primarySource;}

  /**
   * The display size that setScale measured against 180.
   */
  public final float getExtent () { return scale * 180f;}
  
  public BaseTask createAccessory ( String appId, String accTypes) {
    return null;
  }
  
  public final BaseTask getAccessory () { return accessory;}
  
  public BaseController createAuxInput () {
    return null;
  }
  
  public void setListener ( EventHandler l) { listener = l;}
  
  /**
   * Only a pooled event whose dirty flag is set is reused; offerEvent clears it on queueing, so a
   * still-queued slot makes this call drop the event.
   */
  public final void enqueueControl ( int eType, long t, int controlId) {
    IndexedEvent e = controlEvents[controlHead];
    if (e.dirty) {
      e.id = eType;
      e.timestamp = t;
      e.keyCode = controlId; 
      if (offer (e)) {
        if (++controlHead == controlEvents.length)
          controlHead = 0;
      }
    }
  }
  
  /**
   * Pointer events from this entry point go to activeQueue with sourceIndex Integer.MIN_VALUE.
   */
  public final void enqueuePointer ( int eType, long t, int controlId, 
    int pointerKey, float deltaX, float deltaY, int extra) {
    enqueuePointerFromSource (eType, t, controlId, pointerKey, deltaX, deltaY,
      extra, Integer.MIN_VALUE, activeQueue);  
  }
  
  /**
   * The row of pendingEvents is picked by comparing identity with queues[0]; returns false and
   * leaves the event untouched when the ring is full.
   */
  private boolean offerEvent ( PooledObject e, RingIndexBuffer queue) {
    boolean ok = true;
    synchronized (queue) {
      int slot = queue.push ();
      if (slot != -1) {
        int n = queue == queues[0] ? 0 : 1;
        e.dirty = false;
        pendingEvents[n][slot] = e;
      }
      ok = slot != -1;
    }
    return ok;
  }
  
  public final boolean offer ( PooledObject e) {
    return offerEvent (e, activeQueue);
  }
  
  /**
   * Locks the target queue, then the pointer pool, and fills the next pooled PointerEvent;
   * controlId becomes flags, where bit 1 releases the track after dispatch and bit 2 marks it
   * grabbed.
   */
  private void enqueuePointerFromSource ( int eType, long t, int controlId, 
    int pointerKey, float deltaX, float deltaY, int extra,
    int sourceIndex, RingIndexBuffer queue) {
    synchronized (queue) {
      synchronized (pointerEvents) {
        PointerEvent e = pointerEvents[pointerHead];
        if (e.dirty) {
          e.id = eType;
          e.timestamp = t;
          e.flags = controlId;
          e.pointerKey = pointerKey;
          e.deltaX = deltaX;
          e.deltaY = deltaY;
          e.extra = extra;
          e.sourceIndex = sourceIndex;
          if (offerEvent (e, queue)) {
            if (++pointerHead == pointerEvents.length)
              pointerHead = 0;
          }
        }
      }
    }
  }

  /**
   * Clears both rings under the activeQueue lock and releases the events still pending, then frees
   * every pointer track.
   */
  public void flushEvents () {
    synchronized (activeQueue) {
      for (int i = 0; i < 2; ++i) {
        queues[i].clear ();
        PoolArrays.releaseAll (pendingEvents[i]);
      }
    }
    for (int p = 0; p < pointers.length; ++p)
      pointers[p].release ();
  }
  
  public final long now () { return System.currentTimeMillis ();}
  
  /**
   * Flips the rings, drains the one producers just stopped writing to, then may add generated
   * events for enabled tracks and drains that same ring again.
   */
  public void processInputEvents ( int controlId) {
    if (primarySource != null)
      primarySource.setIndex (controlId);
    int iQueue;
    RingIndexBuffer nextQueue;
    synchronized (activeQueue) {
      // iQueue is the ring to drain; (iQueue + 1) & 1 flips between 0 and 1.
      iQueue = activeQueue == queues[0] ? 0 : 1;
      nextQueue = queues[(iQueue + 1) & 0x01];
      activeQueue = nextQueue;
    }
    // With no listener, queued events are discarded rather than kept.
    if (listener == null)
      flushEvents ();
    else {
      RingIndexBuffer queue = queues[iQueue];
      synchronized (queue) {
        PooledObject[] curPendingEvents;
        if (queue == queues[0])
          curPendingEvents = pendingEvents[0];
        else
          curPendingEvents = pendingEvents[1];
        int c = queue.size ();
        // Long.MAX_VALUE stands for an empty ring; then every qualifying track gets an event
        // stamped with now().
        long newestNonGeneratedEventTime = Long.MAX_VALUE;
        if (c != 0) {
          // The event at ring position 0 sets the time limit below which a track is considered
          // stale.
          int idx = queue.indexAt (0);
          // A bad index is only logged; the array access still follows.
          if (idx < 0 || idx >= queue.capacity ()) 
            Log2.log ("InputJMES", "processInputEvents", "Invalid iNewest: " + idx);
          PooledObject event = curPendingEvents[idx];
          if (event != null)
            newestNonGeneratedEventTime = event.timestamp;
          else
            Log2.log ("InputJMES", "processInputEvents", "Invalid null event at iNewest!");                         
        }
        // Draining first updates each track with this cycle's real events before their last times
        // are checked.
        drainQueue (queue, curPendingEvents);
        long generatedEventTime = newestNonGeneratedEventTime != Long.MAX_VALUE
          ? newestNonGeneratedEventTime : now ();
        // enabled pointers older than the newest queued event get a generated event (type 512)
        for (int i = 0; i < pointers.length; ++i) {
          PointerTrack tracker = pointers[i];
          // 0x290 covers types 16 (press), 128 and 512, so a generated 512 keeps a held track
          // producing one event per cycle until it changes state.
          if (tracker.isEnabled () && (tracker.getLastType () & 0x290) != 0) {
            long t = tracker.getLastTime ();
            if (t < newestNonGeneratedEventTime) {
              // Pushed onto the ring being drained rather than activeQueue, so the second drain
              // dispatches it in this same call; flags 0 keeps the track alive.
              enqueuePointerFromSource (512, 
                generatedEventTime, 0, tracker.tagCode (), tracker.getX (), tracker.getY (), 
                0, Integer.MIN_VALUE, queue);
            }
          }
        }
        drainQueue (queue, curPendingEvents);
      }
    }
    
    lastUpdateTime = now ();
  }

  /**
   * The size is read once, so anything added to this ring during the loop waits for a later drain.
   */
  private void drainQueue ( RingIndexBuffer queue, PooledObject[] curPendingEvents) {
    PooledObject e = null;
    int c = queue.size ();
    while (c > 0) {
      int idx = queue.poll ();
      e = curPendingEvents[idx];
      dispatchEvent (e);
      // Clearing the slot drops the ring's reference to the event once it has been dispatched.
      curPendingEvents[idx] = null;
      --c;
    } 
  }
  
  /**
   * Updates the track or the control map from the event, hands the event to the listener if it
   * accepts it, then releases the track and resets the event.
   */
  private void dispatchEvent ( PooledObject event) {
    int iControlId;
    PointerTrack pointer = null;
    if (event instanceof PointerEvent) {
      PointerEvent pointerEvent = (PointerEvent)event;
      // Binds the event to its track, claiming or recycling one if this key has none; the x and y
      // values are passed to updateState as the position.
      pointer = findPointer (pointerEvent.pointerKey);
      pointerEvent.target = pointer;
      pointer.updateState (pointerEvent.id, pointerEvent.deltaX, pointerEvent.deltaY, pointerEvent.timestamp, pointerEvent.extra);
      pointer.grabbed = (pointerEvent.flags & 2) != 0;
      // a short release close to its press also produces a tap (type 256)
      if (pointerEvent.id == 32) {
        float dx = pointer.getMaxDelta (0), dy = pointer.getMaxDelta (1);
        // Example: with touchRadius 40, a release 10 units from the press point after 200 ms
        // qualifies; a movement of 50 or a duration of 300 does not.
        if (dx <= touchRadius && dy <= touchRadius && pointer.getDuration () <= tapTimeout) {
          // The tap goes to activeQueue, which is the other ring after the swap, so it is
          // dispatched in the next processInputEvents call.
          enqueuePointer (256, event.timestamp, pointerEvent.flags & 1, 
            pointerEvent.pointerKey, pointerEvent.deltaX, pointerEvent.deltaY, pointerEvent.extra);
          // Keeping the track alive lets the tap find the same track through its pointer key.
          pointerEvent.flags &= ~1; // the release flag moves over to the tap event
        }
      }
    } else if (event instanceof IndexedEvent) {
      IndexedEvent keyEvent = (IndexedEvent)event;
      iControlId = keyEvent.keyCode;
      int iSlot;
      // Type 1 records a press, adding the id or resetting its state to 1; type 2 removes the id.
      if (keyEvent.id == 1) {
        iSlot = controlIdMap.binarySearch (iControlId);
        if (iSlot == -1) {
          controlIdMap.add (iControlId);
          controlStateMap.add (1);
        } else {
          controlStateMap.set (1, iSlot);
        }
      } else if (keyEvent.id == 2) {
        iSlot = controlIdMap.binarySearch (iControlId);
        if (iSlot != -1) {
          controlIdMap.removeAt (iSlot);
          controlStateMap.removeAt (iSlot);
        } 
      }
    }
    
    // The listener is non-null here because drainQueue runs only when a listener is set.
    if (listener.accepts (event)) {
      listener.startLoad (event);
    }
    // The release happens after the listener ran, so it still saw the track's final state.
    if (pointer != null && ((event.flags & 1) != 0))
      pointer.release ();
    
    // Reset comes last because the listener and the release check still read the event's fields.
    event.reset ();  
  }
  
  /**
   * True only when the id is present with state 1; released controls are removed, so they read as
   * false.
   */
  public final boolean isControlPressed ( int id) {
    boolean pressed = true;
    int isExist = controlIdMap.binarySearch (id);
    if (isExist != -1)
      pressed = controlStateMap.get (isExist) == 1;
    else 
      pressed = false;
    return pressed;
  }
  
  /**
   * Maps four codes to 1, 3, 2 and 0; any other code gives -1.
   */
  public static final int mapKeyCode ( int code) {
    int n = -1;
    switch (code) {
      case 65536:
        n = 1;
        break;
      case 65537:
        n = 3;
        break;
      case 65538:
        n = 2;
        break;
      case 65539:
        n = 0;
        break;
    }
    return n;
  }
  
  /**
   * Search order: the track already tagged with the key, then a free track (id -1), then one whose
   * last type is 64, then the one with the oldest last time. Any track not already tagged with the
   * key is reset to it.
   */
  private PointerTrack findPointer ( int controlId) {
    int iUnusedPointer = -1;
    PointerTrack pointer = (PointerTrack)TagUtil.findById (pointers, controlId);
    if (pointer == null) {
      pointer = (PointerTrack)TagUtil.findById (pointers, -1);
      if (pointer == null) {
        for (int i = 0; i < pointers.length; ++i) {
          if (pointers[i].getLastType () == 64) {
            pointer = pointers[i];
            break;
          }
        }
        if (pointer == null) {
          long lastEventTime = Long.MAX_VALUE;   
          for (int i = 0; i < pointers.length; ++i) {
            long t = pointers[i].getLastTime ();
            if (t < lastEventTime) {
              lastEventTime = t;
              iUnusedPointer = i;
            }
          }
          pointer = pointers[iUnusedPointer];
        }
      }
      pointer.reset (controlId);
    }
    return pointer;
  }
  
  /**
   * Returns the index of the first track from iStart that is bound to a key and whose last type is
   * not 32 (release), or -1 if there is none.
   */
  private int findNextActivePointer ( int iStart) {
    int iPointer = -1;
    for (int i = iStart; i < pointers.length; ++i) {
      if (pointers[i].tagCode () != -1 && pointers[i].getLastType () 
        != 32) {
        iPointer = i;
        break;
      }
    }
    return iPointer;
  }
  
  /**
   * Hands out increasing ids starting at 0.
   */
  public final int nextId () { return idCounter++;}
  
  /**
   * Returns one shared enumeration, rewound on every call, so a second call restarts any walk in
   * progress.
   */
  public final Enumeration getPointers () {
    pointerEnumeration.reset ();
    return pointerEnumeration;
  }
  
  /**
   * Walks the active tracks; a cursor of -1 ends the walk.
   */
  class PointerEnumeration implements Enumeration {
    
    private int cursor;
    
    void reset () {
      cursor = findNextActivePointer (0);
    }
    
    @Override
    public final boolean hasMoreElements () { 
      return cursor >= 0 && cursor < pointers.length; 
    }
    
    @Override
    public final Object nextElement () {
      PointerTrack pointer = pointers[cursor];
      cursor = findNextActivePointer (cursor + 1);
      return pointer;
    }
  }
}
