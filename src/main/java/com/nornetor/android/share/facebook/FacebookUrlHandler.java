package com.nornetor.android.share.facebook;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nornetor.engine.GameEngine;
import com.nornetor.c.ad.facebook.FacebookService;

public class FacebookUrlHandler extends FacebookService
{
  private final Activity activity;
  
  /**
   * Constructor.
   * 
   * @param engine a GameEngine reference.
   * @param activity an Activity reference.
   */
  public FacebookUrlHandler(GameEngine engine, Activity activity) {
    super(engine);
    this.activity = activity;
  }
  
  
  // Inherited.
  @Override
  protected String resolveUrl(String url) {
    // The installed Facebook app's URL form is preferred, with the inherited resolution as the
    // fallback.
    String facebook_url = getFacebookUrl(url, activity);
    if (facebook_url == null) {
      facebook_url = super.resolveUrl(url);
    }
    return facebook_url;
  }
  
  
  /**
   * Get the given URL as a Facebook URL.
   * 
   * @param url the URL to get as a Facebook URL.
   * @param activity an Activity reference.
   * 
   * @return the given URL wrapped in a Facebook URL, or <code>null</code>
   *   if no suitable Facebook app is installed.
   */
  public static String getFacebookUrl(String url, Activity activity) {
    String facebook_url = null;
    try {
      // If the Facebook app is not installed, NameNotFoundException leaves the result null.
      PackageInfo pi = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
      if (pi.versionCode >= 3002850) {
        facebook_url = "fb://facewebmodal/f?href=" + url;
      }
    }
    catch(PackageManager.NameNotFoundException e) {
    }
    return facebook_url;
  }
}
