/*
 * Ad request holding a value format and a label text; getSourceName formats the source with
 * argument 0, which AdvertActionFactory turns into an item key.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdAdapter;
import com.nornetor.advert.AdPlacement;
import com.nornetor.advert.AdRequest;
import com.nornetor.c.aj.format.ValueFormat;

public class AdvertLabel extends AdRequest {
  private ValueFormat source;
  private String label;
  
  public AdvertLabel(AdPlacement system, AdAdapter adapter, int index,
      ValueFormat bindings, String label, int priority, int type) {
    super(system, adapter, index, priority, type);
    this.source = bindings;
    this.label = label;
  }
  
  public String getSourceName() {
    return source.format(0);
  }

  public String getLabel() {
    return label;
  }
}
