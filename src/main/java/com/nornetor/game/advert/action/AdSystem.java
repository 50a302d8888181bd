package com.nornetor.game.advert.action;

import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdRequest;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.a.advert.AdvertActionFactory;
import com.nornetor.c.a.advert.AdvertSystem;

/**
 * Advert system of the menus: hands out advert ids and names the slot kinds that slotFor returns.
 */
public abstract class AdSystem extends AdvertSystem {
  /** Random pick among the released adverts (used by interstitials). */
  protected static final int levelSetSlot = KIND_FIRST;
  /** Sequence of the released adverts, shown in three of four requests. */
  protected static final int defaultSlot = KIND_SECOND;
  /** Sequence of the released adverts. */
  protected static final int promptSlot = KIND_THIRD;
  /** Cycling sequence of the released adverts, in place of hidden settings. */
  protected static final int settingsHiddenSlot = KIND_FOURTH;

  public AdSystem(AdvertActionFactory owner, PurchaseManager host, int index) {
    super(owner, host, index);
  }

  /** @return a new advert id */
  protected static int nextId() {
    return nextKindId();
  }

  /** Add an advert that the slots can offer. */
  protected final void addAdapter(AdRequest advert) {
    startLoad(advert);
  }

  /** @return the adapter registered for an ad type, or null */
  protected final AdAdapter findAdapter(int adType) {
    return setState(adType);
  }
}
