/*
 * Ad host that builds the displayed object for each request kind. createTask switches on the
 * numeric object type, casts adInfo to the matching request class and wraps its content in an
 * AdInstance. Label, product and dialog requests each get one list item from the factory returned
 * by applyRules, all with metric 2 and style value 36. Type 1254 becomes a rotating AdvertCycle,
 * and unknown types fall back to AdHost. dispatch and initialize only forward to the superclass.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdHost;
import com.nornetor.advert.AdInstance;
import com.nornetor.advert.AdRequest;
import com.nornetor.advert.AdRequestGroup;
import com.nornetor.billing.Product;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;

public class AdvertActionFactory extends AdHost {

  public AdvertActionFactory(GameEngine game) {
    super(game);
  }

  /**
   * adInfo must be of the class that objectType implies; a mismatched pair throws
   * ClassCastException inside the switch.
   */
  @Override
  protected Object createTask(int objectType, int priority, Object adInfo) {
    Object result;
    switch (objectType) {
    case 1250: {
      AdInstance spawn = new AdInstance(this, objectType, priority, (AdRequest)adInfo);
      result = spawn;
      // One child slot, then flags 2 and 128, the same setup AdvertListener uses in its
      // constructor.
      spawn.initSlots(1, false);
      spawn.setFlags(2, 128);
      break;
    }

    case 1251: {
      AdvertLabel action = (AdvertLabel)adInfo;
      AdInstance spawn = createInstance(action);
      result = spawn;

      WidgetFactory renderer = applyRules();
      // The source name, formatted with argument 0, becomes the item's named key, and the label
      // text is copied onto the model.
      StyleState model = new StyleState(
          renderer.createNamedKey(action.getSourceName()), renderer.getMetric(2),
          36);
      model.label = action.getLabel();

      spawn.setItem(renderer.createItem(0, model));
      break;
    }

    case 1252: {
      AdvertLoadAction action = (AdvertLoadAction)adInfo;
      Product target = action.getTarget();
      AdInstance spawn = createInstance(action);
      
      WidgetFactory renderer = applyRules();
      // The product's sort order serves as the string id looked up in the factory's resources for
      // the label text.
      TextFormat labelFormat = new TextFormat(renderer.getResources2().getString(target.getSortOrder()));
      StyleState model = new StyleState(labelFormat, renderer.getMetric(2), 36);
      SelectableNode label = renderer.createItem(0, model);

      // A click on the label fires action 2 aimed at the owning AdvertSystem's index with the
      // product as argument, so getPlacement() must be an AdvertSystem here.
      label.getColliderField().setAction(2, ((AdvertSystem)getPlacement()).index, 0, ScreenArgs.ofObject(target));
      spawn.setItem(label);
      result = spawn;
      break;
    }

    case 1253: {
      AdvertDialog action = (AdvertDialog)adInfo;
      AdInstance spawn = createInstance((AdRequest)action);
      result = spawn;

      WidgetFactory renderer = applyRules();
      StyleState model = new StyleState(
          new TextFormat(action.getTitle()),
          renderer.getMetric(2),
          36);
      SelectableNode label = renderer.createItem(0, model);
      // The dialog request itself listens on the label, so its visitAll runs on the label's
      // events.
      label.addVisitor(action);
      
      spawn.setItem(label);
      break;
    }
    
    case 1254: {
      // 20000 becomes the cycle length that AdvertCycle compares against the dt it accumulates.
      result = new AdvertCycle(this, objectType, priority, (AdRequestGroup)adInfo, 20000);
      break;
    }
    
    default: {
      result = super.createTask(objectType, priority, adInfo);
    }
    }
    return result;
  }

  @Override
  public void dispatch(ResourceBank bank, PairSet info) {
    super.dispatch(bank, info);
  }

  @Override
  public void initialize(ResourceBank bank) {
    super.initialize(bank);
  }
}
