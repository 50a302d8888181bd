/*
 * Ad instance whose single child is built late. bind stores a style model and subtype and sets a
 * view keyed by 508 and that subtype. release2 then fills an empty slot 0 with the screen's button
 * for the subtype when the model's value is a ScreenBase, or else with a widget item. bind must
 * therefore come before the first release2 on an empty slot.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdHost;
import com.nornetor.advert.AdInstance;
import com.nornetor.advert.AdRequest;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.ui.screens.ScreenBase;
import com.nornetor.ui.list.StyleState;

public class AdvertSpawn extends AdInstance {
  private StyleState model;
  private int slotIndex;
  
  public AdvertSpawn(AdHost owner, int type, int priority, AdRequest adInfo) {
    super(owner, type, priority, adInfo);
    initSlots(1, false);
  }

  public void bind(int subtype, StyleState model) {
    this.model = model;
    this.slotIndex = subtype;
    setView(new PairSet(new int[] {508, slotIndex}));
  }

  @Override
  public void release2() {
    super.release2();
    if (getChildSlot(0) == null) {
      setChild(0, model.value instanceof ScreenBase ?
          ((ScreenBase)model.value).getButtonForSubtype(this.slotIndex) :
          getWidgetFactory().createItem(this.slotIndex, this.model));
      
      setFlags(2, 128);
    }
  }
}
