package com.nornetor.game.screen;

import com.nornetor.engine.GameEngine;
import com.nornetor.game.locale.TagCodes;
import com.nornetor.billing.Product;
import com.nornetor.billing.StateCodes;
import com.nornetor.c.aa.bundle.LocalizedStrings;
import com.nornetor.c.aj.format.IntFormat;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;

public abstract class AppPurchases extends StateCodes {
  /** Return a key for the given level index */
  public static String numberedKey(String category, int index) { return joinKeys(category, Integer.toString(index + 1)); }
  /** Return the level index for the given key, or -1 if the key has no number */
  public static int indexOfKey(String key) {
    // Keys are 1-based and indices are 0-based. numberedKey(c, 0) ends in "1", and a suffix of 1
    // gives index 0. Integer.MIN_VALUE from the parse means the key has no number.
    int i = parseSuffixInt(key);
    return i == Integer.MIN_VALUE ? -1 : i-1; 
  }

  /** Create the product with the given id, or null if the id is unknown. */
  public static Product createPurchase(GameEngine main, String productId) {
      // Any id not listed here gives null. Each known product has its own four tag values and
      // shares the last argument 1040.
      Product p = null;
      if (productId.equals("app_basic")) {
        p = new Product(productId, 1886662704, 1886597168, 1885614128, 1885417520, 1040);
      } else if (productId.equals("remove_adverts")) {
        p = new Product(productId, 1886662705, 1886597169, 1885614129, 1885417521, 1040);
        // Only this product gets a token, an integer format built on the localized strings.
        LocalizedStrings lookup = main.getLocalizedStrings();
        ValueFormat[] tokens = { 
            new IntFormat(lookup, 1886741100) 
        };
        p.setTokens(tokens);
      } else if (productId.equals("stereoscopic_3d")) {
        p = new Product(productId, 1886662706, 1886597170, 1885614130, 1885417522, 1040);
      } else if (productId.equals("skeleton_key_master")) {
        p = new Product(productId, 1886662707, 1886597171, 1885614131, 1885417523, 1040);
      } else if (productId.equals("skeleton_key_levelset")) {
        p = new Product(productId, 1886662708, 1886597172, 1885614132, 1885417524, 1040);
      }
      return p;
    }
  /** Create the numbered key product for a levelset, or null if the id is unknown. */
  public static Product createLevelsetKey(String productId, int index) {
    Product p = null;
    // Only "levelset_key_open" is known. The key is numbered with index + 1, and the same number
    // is the display text, so index 0 shows "1".
    if (productId.equals("levelset_key_open")) {
        p = new Product(numberedKey(productId, index), TagCodes.combine(1263808560, 0), TagCodes.combine(1263743024, 0),
            TagCodes.combine(1262759984, 0), 589505315, 1040);
        p.setToken(new TextFormat(Integer.toString(index+1)));
    }    
    return p;
  }
}
