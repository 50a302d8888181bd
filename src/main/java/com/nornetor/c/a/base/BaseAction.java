/*
 * Abstract typed placement that adds flags 576 to each instance at construction and passes name
 * and host on.
 */
package com.nornetor.c.a.base;

import com.nornetor.advert.AdHost;
import com.nornetor.advert.TypedAdPlacement;

public abstract class BaseAction extends TypedAdPlacement {
  public BaseAction(String name, AdHost developAdapter) {
    super(name, developAdapter);
    addFlags(576);
  }
}
