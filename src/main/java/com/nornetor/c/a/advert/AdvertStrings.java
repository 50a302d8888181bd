/*
 * Request that adds up dt only while active, meaning owner3 is set; names holds the XML tag names
 * that AdvertSystem returns for resource type 4.
 */
package com.nornetor.c.a.advert;

import com.nornetor.advert.AdRequest;
import com.nornetor.graphics.sprite.TileSprite;
import com.nornetor.xml.XmlConstants;

public class AdvertStrings extends AdRequest {
  public final static String[] names = XmlConstants.TAG_NAMES;

  private int count;
  private TileSprite owner3;
  
  protected AdvertStrings() {
    super(null, null, 0, 0, 0);
  }

  @Override
  public void onDepthChanged(int dt) {
    if (isActive()) {
      count += dt;
    }
  }

  public boolean isActive() {
    return owner3 != null;
  }
}
