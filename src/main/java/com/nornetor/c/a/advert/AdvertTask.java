/*
 * Concrete AdvertTaskBase that adds no behaviour; all four constructor arguments pass straight
 * through.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdPlacement;

public class AdvertTask extends AdvertTaskBase {
  public AdvertTask(AdPlacement system, int devRole, int priority, float estimatedProfit) {
    super(system, devRole, priority, estimatedProfit);
  }  
}
