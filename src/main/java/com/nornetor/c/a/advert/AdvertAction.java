/*
 * Ad request that also holds a screen object, fixed at construction and returned by getAdvert;
 * every other constructor argument goes unchanged to AdRequest.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdPlacement;
import com.nornetor.advert.AdRequest;
import com.nornetor.ui.screens.ScreenBase;

// Request that carries a screen.
public class AdvertAction extends AdRequest {
  private final ScreenBase advert;
  
  public AdvertAction(AdPlacement system, AdAdapter adapter, int index,
      ScreenBase advert, int priority, int type) {
    super(system, adapter, index, priority, type);
    this.advert = advert;
  }

  public final ScreenBase getAdvert() {
    return advert;
  }
}
