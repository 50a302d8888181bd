package com.nornetor.android.share;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.nornetor.android.display.canvas.BitmapImage;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.ui.screens.ItemSelector;

public class ImageShareHelper extends ItemSelector
{
  /**
   * Inserts an image into the device's media store. 
   * 
   * @param image the image to insert.
   * @param title the title to associate with the image.
   * @param description the description to associate with the image.
   * @param activity an Activity reference.
   * 
   * @return a Uri to the inserted image, or null on error.
   */
  public static Uri insertImageToMediaStore(
    ImageData image, 
    String title, 
    String description,
    Activity activity)
  {
    // The image must be a BitmapImage; any other ImageData throws ClassCastException.
    BitmapImage bitmap_image = (BitmapImage)image;
    String url = MediaStore.Images.Media.
      insertImage(
        activity.getContentResolver(), 
        bitmap_image.getBitmap(), 
        title, 
        description);
    // insertImage returns null when the media store insert fails, and that becomes a null Uri.
    return (url == null) ?
      null :
      Uri.parse(url);
  }
}
