/*
 * Request without placement or adapter that also listens for element events. On an event with
 * order 2 it opens the store title URL from the game's frame limiter. getTitle picks one of two
 * strings at random, merging the second with the APP_NAME property.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdRequest;
import com.nornetor.engine.GameEngine;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;

public class AdvertDialog extends AdRequest implements Visitor {
  private GameEngine game;

  protected AdvertDialog() {
    super(null, null, 0, 0, 0);
  }
  
  @Override
  public boolean acceptAll(Element e, int dt, int order) {
    return true;
  }

  @Override
  public void visitAll(Element e, int dt, int order) {
    // acceptAll lets every element through, so only the order filter decides.
    if (order == 2) {
      game.openUrl(game.getFrameLimiter().getStoreTitle());
    }
  }

  public String getTitle() {
    String result;
    // Each call draws anew, so repeated calls can return different titles.
    int variant = MathUtil.nextInt(2);
    if (variant == 0) {
      result = game.getWidgetFactory().getStrings().getString(1835365424);
    } else {
      String template = game.getWidgetFactory().getStrings().getString(1835365425);
      result = StringUtil.addDistinctChars(template, game.getProperties().getProperty("APP_NAME"));
    }
    return result;
  }
}
