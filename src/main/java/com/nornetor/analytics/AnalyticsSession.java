/*
 * Keeps a per-install analytics record: a small property map with a run counter and start and stop
 * timestamps, restored from and saved back to a ResourceBank, plus an in-memory event counter.
 * Construction restores, bumps the run number and saves at once. startApp reports the run number
 * as an event, and dispose stamps the stop time and saves again. Subclasses hook the lifecycle
 * through the empty on-methods and deliver events by overriding sendEvent.
 */
package com.nornetor.analytics;

import com.nornetor.c.io.Persistent;
import com.nornetor.core.util.Disposable;
import com.nornetor.property.PropertyHolder;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceUtil;
import com.nornetor.c.aa.path.PathUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class AnalyticsSession implements Persistent, Disposable, PropertyHolder
{
  public AnalyticsSession(ResourceBank storage)
  {
    this.storage = storage;
    prefix = null;
    properties = new PropertyMap(4);
    // Restore runs before the run-number check so that a stored count is seen. On first launch the
    // key is absent, so the count starts at 0 and the first start time is stamped; later launches
    // add one, e.g. a stored 3 becomes 4.
    restore();
    if(properties.getValue("AppRunNumber") == null)
    {
      properties.putInt("AppRunNumber", 0);
      properties.putLong("AppStartTimeFirst", System.currentTimeMillis());
    }
    else
    {
      int runNum = properties.getInt("AppRunNumber") + 1;
      properties.putInt("AppRunNumber", runNum);
    }
    save();
  }
  
  public void setProductInfo(String productName, String productVersion)
  {
    this.productName = productName;
    this.productVersion = productVersion;
  }
  
  public final void beforeStart()
  {
    onBeforeStart();
  }
  
  protected void onBeforeStart()
  {}
  
  public final void startApp()
  {
    onStartApp();
    // The run number goes out as the subject string, e.g. run 4 sends subject "4" with size 0.
    trackEvent("App", "START", "" + properties.getInt("AppRunNumber"), 0);
  }
  
  protected void onStartApp()
  {}
  
  public final void resumeApp()
  {
    onResume();
  }
  
  protected void onResume()
  {}
  
  @Override
  public final void dispose()
  {
    // The counter is cleared only when events were tracked and shouldReset allows it; the stop
    // time is stamped before save so that it gets persisted.
    if(hasEvents())
      resetCount();
    onStop();
    save();
  }
  
  protected void onStop()
  {
    properties.putLong("AppStopTimeLast", System.currentTimeMillis());
  }
  
  public final void trackName(String eventName)
  {
    onEvent((prefix != null) ? prefix + eventName : eventName);
    eventCount++;
  }
  
  protected void onEvent(String eventName)
  {}
  
  public void trackEvent(String eventType, String actionName, String subject, int size)
  {
    // With a prefix, the type becomes prefix, a dot and the type; trackName joins prefix and name
    // with no dot.
    sendEvent((prefix != null) ? prefix + '.' + eventType : eventType, actionName, subject, size);
    eventCount++;
  }
  
  public void sendEvent(String eventType, String actionName, String subject, int size)
  {}
  
  public final void logEvent(String eventType, String actionName, String subject, int size)
  {
    trackEvent(eventType, actionName, subject, size);
  }
  
  public boolean hasEvents()
  {
    return eventCount > 0;
  }
  
  public boolean isOverLimit()
  {
    // With the default limit of 32, this is true from the 33rd tracked event onward.
    return eventCount > eventLimit;
  }
  
  public final void resetCount()
  {
    if(shouldReset())
      eventCount = 0;
  }
  
  protected boolean shouldReset()
  {
    return true;
  }
  
  public boolean restore()
  {
    return ResourceUtil.readRecord(this, storage, analyticsCategory, 11, 0, null);
  }
  
  public boolean save()
  {
    return ResourceUtil.loadRecord(this, storage, analyticsCategory, 11, 0, null);
  }
  
  @Override
  public void writeTo(DataOutput dOut)
  {
    // Only the property map is serialized; the event count and product info are not part of the
    // record.
    properties.writeTo(dOut);
  }
  
  @Override
  public void readFrom(DataInput dIn) throws IOException
  {
    properties.readFrom(dIn);
  }
  
  @Override
  public final PropertyMap getPropertyMap()
  {
    return properties;
  }
  
  public boolean isTestMode()
  {
    return false;
  }
  
  protected static final String analyticsCategory = PathUtil.resolve("dpsf", "analytics", null);
  protected String productName;
  protected String productVersion;
  private int eventCount;
  private int eventLimit = 32;
  private final ResourceBank storage;
  protected final String prefix;
  protected final PropertyMap properties;
}
