/*
 * Ad instance that turns a request group into one child instance per request. With priority 1 all
 * of them sit side by side in their own slots. Otherwise one random instance fills a single slot
 * and is swapped for the next after cycleLength of accumulated dt, wrapping at the end. Bounds,
 * drawing and release cover every instance, not only the visible one.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdHost;
import com.nornetor.advert.AdInstance;
import com.nornetor.advert.AdRequest;
import com.nornetor.advert.AdRequestGroup;
import com.nornetor.engine.AppScreen;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.core.scene.render.SpanRenderer;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.core.util.DisposeUtil;

public class AdvertCycle extends AdInstance {
  private final int cycleLength;
  private final AdInstance[] tasks;
  /**
   * Starts at cycleLength; in priority 1 mode nothing resets it, so the first tick with row 0 at
   * once calls selectTask(0).
   */
  private int counter;
  /**
   * -1 means nothing chosen yet, so the first advance lands on index 0.
   */
  private int currentIndex = -1;

  public AdvertCycle(AdHost owner, int type, int priority, AdRequestGroup adInfo, int cycleLengthMs) {
    super(owner, type, priority, adInfo);
    int adCount = adInfo.getRequestCount();
    AdInstance[] tasks = new AdInstance[adCount];
    for (int i = 0; i < adCount; ++i) {
      AdRequest child = adInfo.getRequest(i);
      AdInstance task = child.createInstance();
      tasks[i] = task;
    }
    this.tasks = tasks;
    this.cycleLength = cycleLengthMs;
    this.counter = cycleLengthMs;
    setFlags(2, 4);
    // Any priority other than 1 shows a single rotating slot, starting at a random index in
    // 0..length-1.
    if (priority == 1) {
      initSlots(this.tasks.length, false);
      setChildrenAt(0, this.tasks);
    } else {
      initSlots(1, false);
      int index = MathUtil.nextInt(this.tasks.length);
      this.selectTask(index);
    }
  }
  
  @Override
  public void dispose() {
    removeAllChildren();
    DisposeUtil.disposeArray(tasks, false);
    super.dispose();
  }

  @Override
  protected void onDepthChanged(int dt) {
    super.onDepthChanged(dt);
    // Time only adds up while row is 0. Example: with 3 tasks and currentIndex 2, nextIndex is 3,
    // which equals the length and wraps to 0.
    if (row == 0) {
      counter += dt;
      if (counter >= cycleLength) {
        int nextIndex = currentIndex + 1;
        this.selectTask(nextIndex == tasks.length ? 0 : nextIndex);
      }
    }
  }

  private void selectTask(int index) {
    // Choosing the index already shown leaves the child alone but still restarts the timer.
    if (currentIndex != index) {
      currentIndex = index;
      setChild(0, tasks[currentIndex]);
    }
    this.counter = 0;
  }

  @Override
  protected Box3 transform(Box3 region, Box3 tmp) {
    // The box grows over the visible tasks, then its vertical extent is scaled by 1.5; for example
    // minY -2 and maxY 4 become -3 and 6.
    tmp.initExpandToFit();
    NodeUtils.anyVisibleChild(tmp, this.tasks, tasks.length);
    tmp.minY *= 1.5F;
    tmp.maxY = 1.5F * tmp.maxY;
    return tmp;
  }
  
  @Override
  protected void addListener(Box3 info) {
    if (children != null) {
      WidgetFactory renderer = ((AdvertActionFactory)owner).applyRules();
      // Children are laid out with a spacing of 20 times the factory's average scale.
      SpanRenderer.fillSpan(children, Vector3.ZERO, 0,
          Float.NEGATIVE_INFINITY, renderer.getAverageScale() * 20.0F, 36, Float.NEGATIVE_INFINITY);
    }
  }

  @Override
  public void onAttach() {
    super.onAttach();

    // Only the instance in slot 0 is left as is; every other task gets the default dispatch.
    AdInstance chosen = (AdInstance)getChildSlot(0);
    for (int i = 0; i < tasks.length; ++i) {
      AdInstance task = tasks[i];
      if (task != chosen) {
        NodeUtils.dispatchDefault(task);
      }
    }
  }

  @Override
  public void drawView(AppScreen platform, PairSet info) {
    super.drawView(platform, info);
    // Every task is drawn, including those not in a slot.
    for (int i = 0; i < tasks.length; ++i) {
      tasks[i].drawView(platform, info);
    }
  }
  
  @Override
  public void release2() {
    super.release2();
    for (int i = 0; i < tasks.length; ++i) {
      tasks[i].release2();
    }
}
}
