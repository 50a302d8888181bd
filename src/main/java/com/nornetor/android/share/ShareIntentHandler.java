/*
 * Turns a PendingUpdate into an ACTION_SEND chooser. The key becomes the subject and itemUri the
 * text, while a picture is first stored in the media store through ImageShareHelper and then
 * attached as a stream. matches accepts any OrderedList that contains 6, and isActive always
 * returns true.
 */
package com.nornetor.android.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nornetor.ui.screens.OrderedList;
import com.nornetor.ui.screens.PendingUpdate;
import com.nornetor.ui.screens.ScreenHost;

/**
 * Shares updates through an Android chooser intent.
 */
public class ShareIntentHandler implements ScreenHost
{
  private final Activity activity;
  
  /**
   * Constructor.
   * 
   * @param activity an Activity reference.
   */
  public ShareIntentHandler(Activity activity) {
    this.activity = activity;
  }
  
  
  /** {@inheritDoc} */
  @Override
  public final boolean isActive() {
    return true;
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean matches(OrderedList ss) {
    return ss.contains(6);
  }

  /** {@inheritDoc} */
  @Override
  public void handleUpdate(PendingUpdate u) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    if (u.key != null) {
      intent.putExtra(Intent.EXTRA_SUBJECT, u.key);
    }
    if (u.itemUri != null) {
      intent.putExtra(Intent.EXTRA_TEXT, u.itemUri);
      // text/plain is set only when there is text. A picture that is inserted later replaces it
      // with image/png, so the order of these blocks decides the final type.
      intent.setType("text/plain");
    }
    if (u.picture != null) {
      // The title falls back from key to itemUri, and the description from itemUri to itemName;
      // either can end up null.
      String title = (u.key != null) ?
        u.key :
        u.itemUri;
      String description = (u.itemUri != null) ?
        u.itemUri :
        u.itemName;
      Uri picture_uri = ImageShareHelper.insertImageToMediaStore(u.picture, title, description, activity);
      if (picture_uri != null) {
        intent.putExtra(Intent.EXTRA_STREAM, picture_uri);
        intent.setType("image/png");
      }
    }

    if (intent != null) {
      Intent show_intent = Intent.createChooser(intent, null);
      activity.startActivity(show_intent);
    }
    // finish runs right after the chooser starts, without waiting for the user's choice.
    u.finish();
  }
}
