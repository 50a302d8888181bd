/*
 * Adapter that asks its AdvertSystem to resolve each query. It caches the resulting request, a
 * fresh instance of it and the state code, and createRequest hands them back later. A failed
 * resolve sets state 1, which clears all three. Drawing and startLoad go to the cached instance.
 * initializeWithProgress in state 2 marks that instance with flag 1048576, and a later initialize
 * that finds the mark in state 2 calls onError.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdInstance;
import com.nornetor.advert.AdPlacement;
import com.nornetor.advert.AdQuery;
import com.nornetor.advert.AdRequest;
import com.nornetor.engine.AppScreen;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ResourceBank;

public abstract class AdvertTaskBase extends AdAdapter {
  private AdRequest current;
  private AdInstance currentTask;
  private int currentSlot;

  public AdvertTaskBase(AdPlacement system, int devRole, int priority, float estimatedProfit) {
    super(system, devRole, priority, estimatedProfit);
    addFlags(4);
  }

  @Override
  public void onRequested(AdQuery info) {
    AdvertSystem system = (AdvertSystem)getPlacement();
    // The -1 survives only when resolve skips the write, as it does for unknown ad types.
    int[] cmd = new int[] {-1};
    AdRequest action = system.resolve(info, cmd);
    if (action != null) {
      super.onRequested(info);
      this.current = action;
      this.currentTask = current.createInstance();
      this.currentSlot = cmd[0];
    } else {
      setState(1);
    }
  }

  @Override
  protected AdRequest createRequest(AdQuery info, int[] cmd, float[] profit) {
    // Returns the cached request and state code with the adapter's rating as profit; the query is
    // not consulted again.
    cmd[0] = currentSlot;
    profit[0] = getRating();
    return current;
  }
  
  @Override
  public void setState(int state) {
    super.setState(state);
    if (state == 1) {
      current = null;
      currentSlot = -1;
      currentTask = null;
    }
  }

  @Override
  protected void onDraw(AppScreen platform, PairSet info) {
    if (this.currentTask != null) {
      this.currentTask.drawView(platform, info);
    }
  }

  @Override
  protected AdInstance startLoad(AdRequest ad) {
    // Releases and returns the cached instance, or null when none is cached; the ad argument is
    // not read.
    if (this.currentTask != null) {
      this.currentTask.release2();
    }
    return this.currentTask;
  }

  @Override
  public void initialize(ResourceBank manager) {
    super.initialize(manager);
    // The flag checked here is the one initializeWithProgress sets while in state 2.
    if (getState() == 2) {
      if (this.currentTask.hasAnyFlag(1048576)) {
        onError(null);
      }
    }
  }

  @Override
  public void initializeWithProgress(ResourceBank manager, AppScreen feedback) {
    super.initializeWithProgress(manager, feedback);
    if (getState() == 2) {
      currentTask.addFlags(1048576);
    }
  }
}
