package com.nornetor.android.resource.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.nornetor.c.aa.path.PathUtil;

import java.io.IOException;
import java.io.InputStream;

public abstract class AssetUtils
{
  /**
   * Converts a cloud-style URL into an asset path.
   * 
   * @param path the URL to convert.
   * 
   * @return an asset path based on the given URL.
   */
  public static String toAssetPath(String path) {
    // Asset paths are relative to the assets root, so the scheme and leading slash are dropped.
    return PathUtil.stripSchemeAndSlash(path);
  }
  
  /**
   * Opens an asset with a corresponding resource URL path.
   * 
   * @param context the application context.
   * @param path the URL path to open.
   * 
   * @return the opened asset.
   */
  public static InputStream openAsset(Context context, String path) {
    // A missing or unreadable asset surfaces as a RuntimeException rather than a null stream.
    path = toAssetPath(path);
    InputStream is = null;
    try {
      is = context.getAssets().open(path);
    }
    catch(IOException e) {
      throw new RuntimeException(e);
    }
    return is;
  }
  
  /**
   * Get an AssetFileDescriptor.
   * 
   * @param context the application context.
   * @param path the URL path to open.
   * 
   * @return a descriptor for the asset.
   */
  public static AssetFileDescriptor openAssetFd(Context context, String path) {
    path = toAssetPath(path);
    AssetFileDescriptor afd = null;
    try {
      // openFd only works for assets stored uncompressed in the package; otherwise the IOException
      // is rethrown unchecked.
      afd = context.getAssets().openFd(path);
    }
    catch(IOException e) {
      throw new RuntimeException(e);
    }
    return afd;
  }
}
