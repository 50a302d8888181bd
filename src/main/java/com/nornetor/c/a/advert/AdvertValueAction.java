/*
 * Ad request carrying one int value fixed at construction and read through getValue; all other
 * arguments go unchanged to AdRequest.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdPlacement;
import com.nornetor.advert.AdRequest;

public class AdvertValueAction extends AdRequest {
  private final int value;
 
  public AdvertValueAction(AdPlacement system, AdAdapter adapter, int index,
      int priority, int type, int value) {
    super(system, adapter, index, priority, type);
    this.value = value;
  }
  
  public final int getValue() {
    return value;
  }
}
