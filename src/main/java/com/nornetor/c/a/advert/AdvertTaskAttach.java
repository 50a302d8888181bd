/*
 * Task adapter whose payload must be an AdvertListener. After the base class has shown or hidden
 * it, the listener's layer is attached to or detached from the screen.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdInstance;
import com.nornetor.advert.AdPlacement;
import com.nornetor.engine.AppScreen;

public class AdvertTaskAttach extends AdvertTaskBase {
  public AdvertTaskAttach(AdPlacement system, int devRole, int priority, float estimatedProfit) {
    super(system, devRole, priority, estimatedProfit);
  }
  
  @Override
  protected boolean showOn(AppScreen platform, AdInstance payload) {
    boolean result = super.showOn(platform, payload);
    if (result) {
      AdvertListener listener = (AdvertListener)payload;
      listener.attach(platform, true);
    }
    return result;
  }
  
  @Override
  protected boolean hideFrom(AppScreen platform, AdInstance payload) {
    boolean result = super.hideFrom(platform, payload);
    if (result) {
      AdvertListener listener = (AdvertListener)payload;
      listener.attach(platform, false);
      // Hiding an adapter whose role is 1210 also reports a click through onClicked(null).
      if (this.getRole() == 1210) {
        onClicked(null);
      }
    }
    return result;
  }
}
