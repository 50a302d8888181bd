package com.nornetor.game.screen;

import com.nornetor.engine.GameEngine;
import com.nornetor.billing.Product;
import com.nornetor.billing.ProductCatalog;
import com.nornetor.property.PropertyMap;

public class AppPurchase extends ProductCatalog {
  public AppPurchase(GameEngine app, String category, int id) {
    super(app, category, id);
  }
  /** Populate a property record with initial values for a default purchase.
   * 
   * @param c the property record to initialise.
   */
  @Override
  protected void writeDefaults(PropertyMap c) {
    super.writeDefaults(c);
    c.putInt("PRICE_LIVES_REFILL", 0);
  }
  /** Add the application product for the configured purchase type. */
  @Override
  protected void onContextReady(GameEngine main) {
    super.onContextReady(main);
    // Type 0 adds the basic app product with a fixed slot, group and state. Type 1 adds it as
    // created, and any other type adds nothing.
    int app_type = getPropertyMap().getInt("PURCHASE_APP_TYPE");
    if (app_type == 0) {
      Product purchase =  AppPurchases.createPurchase(main, "app_basic"); 
      purchase.setSlot(16);
      purchase.addFlags(512);
      purchase.setState(2);
      addProduct(purchase);
    } else if (app_type == 1) {
      addProduct(AppPurchases.createPurchase(main, "app_basic")); 
    } 
  }
}
