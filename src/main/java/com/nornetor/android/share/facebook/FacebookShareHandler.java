/*
 * Connects FacebookGraphBase to the Facebook SDK on Android: login state, graph requests, share
 * dialogs and app-request dialogs. onShow must run first, since it sets up callbackManager and the
 * access token tracker that feed login changes into onAccessTokenChanged and updateState.
 * onRequestFields and onRequestScore build graph requests with this object as their callback and
 * execute them on the UI thread. Each response body then reaches parseFriendsPage through a(r).
 * Share and app-request dialogs are built from a PendingUpdate or the APP_NAME property and are
 * likewise shown from the UI thread.
 */
package com.nornetor.android.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.nornetor.android.appcore.ActivityResultListener;
import com.nornetor.android.bundle.BundleUtils;
import com.nornetor.android.display.canvas.BitmapImage;
import com.nornetor.engine.GameEngine;
import com.nornetor.property.PropertyMap;
import com.nornetor.ui.screens.PendingUpdate;
import com.nornetor.c.ad.facebook.FacebookGraphBase;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.d;
import com.facebook.e;
import com.facebook.h;
import com.facebook.login.g;
import com.facebook.m;
import com.facebook.r;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.x;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;

public class FacebookShareHandler extends FacebookGraphBase implements ActivityResultListener, GraphRequest.b
{
  /**
   * Null until onShow runs. onActivityResult and the app-request dialog in fetchFriends both use
   * it, so they depend on onShow having been called.
   */
  private e callbackManager;
  private d accessTokenTracker;
  private x profileTracker;
  /**
   * Both callbacks are created once per handler and reused by every onShow and fetchFriends call.
   */
  private LoginCallback loginCallback = new LoginCallback();
  private ShareDialogCallback shareCallback = new ShareDialogCallback();
  private final Activity activity;
  
  /**
   * Constructor.
   * 
   * @param engine a GameEngine reference.
   * @param activity an Activity reference.
   */
  public FacebookShareHandler(GameEngine engine, Activity activity) {
    super(engine);
    this.activity = activity;
  }

  /**
   * Check if Facebook is supported on this platform.
   * 
   * @return <code>true</code> if Facebook is supported on the current platform.
   */
  public static boolean isFacebookSupported() {
    // Support is tied to API level 15 or higher.
    return (Build.VERSION.SDK_INT >= 15);
  }

  // Inherited.
  @Override
  public void dispose() {
    super.dispose();
    // Each tracker is touched only if it was created, so disposing before onShow skips them.
    if (accessTokenTracker != null) {
      accessTokenTracker.b();
    }
    if (profileTracker != null) {
      profileTracker.a();
    }
  }

  // Get the application Activity.
  protected final Activity getActivity() {
    return this.activity;
  }

  // Inherited.
  @Override
  protected String resolveUrl(String url) {
    // A URL the installed Facebook app can open is preferred. getFacebookUrl returns null when
    // that app is missing or below its version threshold, and then the inherited resolution is
    // used.
    String facebook_url = FacebookUrlHandler.getFacebookUrl(url, activity);
    if (facebook_url == null) {
      facebook_url = super.resolveUrl(url);
    }
    return facebook_url;
  }
  
  // Inherited.
  @Override
  public void onShow() {
    super.onShow();
    final Activity activity = getActivity();
    m.a(activity.getApplicationContext());
    setUserId(m.j());
    callbackManager = e.a_2.a();
    g.c().a(callbackManager, loginCallback);
    // A tracker left from an earlier onShow gets b() before the field is replaced, so repeated
    // shows do not leave old trackers behind.
    if (accessTokenTracker != null) {
      accessTokenTracker.b();
    }
    accessTokenTracker = new d() {
      @Override
      protected void a(AccessToken oldAccessToken, AccessToken newAccessToken) {
        onAccessTokenChanged(oldAccessToken, newAccessToken);
      }
    };
    // If a token already exists, the logged-in state is restored at once instead of waiting for a
    // tracker event.
    if (AccessToken.a() != null) {
      updateState(true);
    }
  }

  // Inherited.
  @Override
  public void onHide()
  {
    super.onHide();
    com.facebook.a.g.b(getActivity());
  }
  
  // Inherited.
  @Override
  public void onDestroy() {
    super.onDestroy();
    com.facebook.a.g.a(getActivity());
  }
  
  // Called when account events occur.
  private void onAccessTokenChanged(AccessToken old_token, AccessToken new_token) {
    // A non-null new token means logged in; a null one clears state through reset2.
    if (new_token != null) {
      updateState(true);
    }
    else {
    	reset2();
    }
  }
  @Override
  protected void updateState(boolean loggedIn)
  {
    super.updateState(loggedIn);
    if (loggedIn) {
    	AccessToken access_token = AccessToken.a();
      if (access_token != null) {
        Set<String> perms = access_token.d();
        // A null permission set becomes an empty array, so setPermissions always receives a
        // non-null array.
        if (perms == null) {
          setPermissions(new String[0]);
        }
        else {
            String[] permissions = perms.toArray(new String[perms.size()]);
          setPermissions(permissions);
        }
        setScoreKey(access_token.i());
        // Scores are requested only after a logged-in update with a current token; a false update
        // just passes through to the superclass.
        requestScores();
      }
    }
  }
  
  // Inherited.
  @Override
  protected void onRequestFields(String collectionName, PropertyMap fields) {
    // The request uses the current token and reports to a(r) on this object. A null fields map
    // skips the Bundle conversion entirely.
    final GraphRequest rq = GraphRequest.a(AccessToken.a(), collectionName, this);
    if (fields != null) {
      rq.a(BundleUtils.toBundle(fields, false));
    }
    Runnable r = new Runnable() {
      @Override
      public void run() {
        // runOnUiThread runs this at once when already on the UI thread; otherwise it is queued
        // and the caller returns before the request runs.
        rq.j();
      }
    };
    activity.runOnUiThread(r);
  }

  // Inherited.
  @Override
  protected void onRequestScore(String appId, JSONObject score) {
    // Score posts use the same callback as field requests, so their responses also go to
    // parseFriendsPage.
    final GraphRequest rq = GraphRequest.a(AccessToken.a(), appId, score, this);
    Runnable r = new Runnable() {
      @Override
      public void run() {
        rq.j();
      }
    };
    activity.runOnUiThread(r);
  }

  // Inherited.
  @Override
  public boolean loadFriends(PendingUpdate u) {
    ShareContent content = null;
    // A picture takes precedence: the link and text are then ignored and a photo share is built
    // from the bitmap. This requires the picture to be a BitmapImage.
    if (u.picture != null) {
      BitmapImage img = (BitmapImage)u.picture;
      SharePhoto photo = new SharePhoto.a_2().a(img.getBitmap()).c();
      content = new SharePhotoContent.a_2().a(photo).a();
    }
    else
    if (u.itemUri != null) {
      ShareLinkContent.a_2 share_link = new ShareLinkContent.a_2().a(Uri.parse(u.itemUri));
      if (u.key != null) {
        share_link.d(u.key);
      }
      if (u.itemName != null) {
        share_link.d(u.itemName);
      }
      content = share_link.a();
    }
    boolean success = false;
    if (content != null) {
      com.facebook.share.widget.d share_dialog = new com.facebook.share.widget.d(getActivity());
      boolean canShow = share_dialog.a(content);
      if (canShow) {
        share_dialog.b(content);
      }
      // true means share content was built, not that the dialog could be shown. With neither a
      // picture nor an itemUri, false is returned.
      success = true;
    }
    return success;
  }
  
  // Inherited.
  @Override
  public void start() {
    super.start();
    g.c().a(getActivity(), Arrays.asList(destroyItems()));
    g.c().b(getActivity(), Arrays.asList(getPublishPermissions()));
  }
  
  // Inherited.
  @Override
  public void finish() {
    super.finish();
    g.c().d();
    reset2();
  }
  
  
  // Inherited.
  @Override
  protected boolean fetchFriends() {
    // APP_NAME is read on the caller's thread and captured, while the dialog is built later on the
    // UI thread.
    PropertyMap pmap = getContext().getProperties();
    final String appName = pmap.getString("APP_NAME");
    Runnable r = new Runnable() {
      @Override
      public void run() {
        // isActive is checked again inside the Runnable because the handler may become inactive
        // between posting and running.
        if (isActive()) {
          GameRequestContent content = new GameRequestContent.b().a(appName).a(GameRequestContent.c.APP_NON_USERS).a();
          com.facebook.share.widget.a_2 request_dialog = new com.facebook.share.widget.a_2(getActivity());
          request_dialog.a(callbackManager, shareCallback);
          boolean canShow = request_dialog.a(content);
          if (canShow) {
            request_dialog.b(content);
          }
        }
      }
    };
    getActivity().runOnUiThread(r);
    // Returns true as soon as the Runnable is posted, before any dialog appears.
    return true;
  }
  
  
  // Handle the result of an Activity start.
  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return callbackManager.a(requestCode, resultCode, data);
  }

  
  // Facebook graph request handler.
  @Override
  public void a(r response) {
    // A response with no JSON body is ignored.
    JSONObject result = response.b();
    if (result != null) {
      parseFriendsPage(result);
    }
  }
  
  
  /**
   * Login result callback; a cancelled or failed login resets the login state.
   */
  class LoginCallback implements h<com.facebook.login.h> {
    /**
     * Success is not handled here. The logged-in update comes from the access token tracker or
     * from the token check in onShow, while cancel and error both pass false.
     */
    @Override
    public void a(final com.facebook.login.h loginResult) {}

    @Override
    public void a() {
      updateState(false);
    }

    @Override
    public void a(com.facebook.j exception) {
      updateState(false);
    }
  }
  /**
   * All three methods are empty; the class exists to be registered for the app-request dialog in
   * fetchFriends.
   */
  class ShareDialogCallback implements h<com.facebook.share.widget.a_2.a_3> {
    @Override
    public void a(final com.facebook.share.widget.a_2.a_3 sharer_result) {}

    @Override
    public void a() {}

    @Override
    public void a(com.facebook.j exception) {}
  }
}
