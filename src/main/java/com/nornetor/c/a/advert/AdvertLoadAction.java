package com.nornetor.c.a.advert;

import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdPlacement;
import com.nornetor.advert.AdRequest;
import com.nornetor.billing.Product;

// Request that refers to a product.
public class AdvertLoadAction extends AdRequest {
  /**
   * Compared by identity, not equality, in AdvertSystem.findAdvert.
   */
  private final Product target;
 
  public AdvertLoadAction(AdPlacement system, AdAdapter adapter, int index,
      int priority, int type, Product target) {
    super(system, adapter, index, priority, type);
    this.target = target;
  }

  public Product getTarget() {
    return target;
  }

  /**
   * The id this request is found by in its system.
   */
  public final int getTargetId() {
    return tagCode();
  }
}
