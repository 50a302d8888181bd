package com.nornetor.android.resource;

import com.nornetor.resource.ResourceBank;

/**
 * A {@link ResourceBank} based on the <code>Thread</code> API.  Creates
 * a separate thread which repeatedly updates the bank's loaders
 * until the bank is disposed.
 * 
 * @see ResourceBank
 */
public class ResourceBankPoller extends ResourceBank implements Runnable
{
  private Thread thread;
  private volatile boolean stopped;
  
  /**
   * Constructor.
   */
  public ResourceBankPoller() {
    // The field is always null while the constructor runs, so each instance starts its own polling
    // thread.
    if (thread == null) {
      thread = new Thread(this, "ResourceBankAndroid");
      thread.start();
    }
  }
  
  /**
   * Disposes the bank and stops the polling thread.
   */
  @Override
  public void dispose() {
    super.dispose();
    stopped = true;
  }
  
  /** {@inheritDoc} */
  @Override
  public void run()
  {
    // Polls about every 250 ms until dispose sets stopped; an interrupt only cuts the current
    // sleep short.
    while(!stopped) {
      updateLoaders();
      try {Thread.sleep(250);} catch(InterruptedException ie) {}
    }
  }
}
