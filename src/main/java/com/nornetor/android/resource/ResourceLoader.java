/*
 * Loads and saves resource bytes for ResourceEntry objects, choosing where they live by the scheme
 * of the entry name. startLoad reads synchronously through loadBinary and reports the result to
 * the entry as state 0: a UTF-8 string for entries with a non-zero type, otherwise raw bytes.
 * continueLoad writes through saveBinary and reports state 2 with a Boolean. Names with the cloud
 * scheme skip both paths and go to the superclass. Reading handles class, dpsf, session, assets
 * and net schemes, while writing handles only dpsf and session; session files sit under the
 * context cache directory at the path from buildResourcePath.
 */
package com.nornetor.android.resource;

import android.content.Context;

import com.nornetor.android.resource.asset.AssetUtils;
import com.nornetor.c.io.HashtableIo;
import com.nornetor.c.log.Log2;
import com.nornetor.core.url.UrlUtil;
import com.nornetor.resource.CloudResourceLoader;
import com.nornetor.resource.ResourceEntry;
import com.nornetor.c.aa.path.PathUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ResourceLoader extends CloudResourceLoader
{
  /**
   * Needed for the private files, cache and asset schemes; the class and net schemes do not use
   * it.
   */
  private Context context;
  
  public ResourceLoader(Context c) {
    this.context = c;
  }
  
  /** {@inheritDoc} */
  @Override
  public void startLoad(ResourceEntry re)
  {
    // The cloud check comes first because loadBinary and saveBinary have no cloud case.
    if (PathUtil.getScheme(re.getName()).equals("cloud")) {
      super.startLoad(re);
    }
    else {
      byte[] binary = loadBinary(re.getName());
      // Loaded bytes with a non-zero type are decoded as UTF-8 text. Type 0, or a null result from
      // loadBinary, passes the raw value, so the entry can receive null for state 0 when nothing
      // was found.
      if ((binary != null) && (re.getType() != 0)) {
        try {
          String str = new String(binary, "UTF-8");
          re.notifyState(0, str);
        }
        catch(java.io.UnsupportedEncodingException e) {
          // Every Java platform must support UTF-8, so this branch is not reached in practice.
          throw new RuntimeException(e);
        }
      }
      else {
        re.notifyState(0, binary);
      }
    }
  }
  
  /**
   * Loads a resource file into memory synchronously.
   * 
   * @param path the virtual URL path of the resource to load.
   * 
   * @return a byte array containing the contents of the given resource file,
   *   or <code>null</code> if nothing was loaded.
   */
  protected byte[] loadBinary(String path)
  {
    InputStream is = null;
    byte[] data = null;
    // Any scheme outside the five below leaves data null, and startLoad then reports that null.
    String scheme = PathUtil.getScheme(path);
    try {
      if (scheme.equals("class")) {
        // getResourceAsStream resolves a path without a leading slash relative to this class's
        // package. A missing resource gives null, so data stays null.
        path = PathUtil.stripScheme(path);
        is = getClass().getResourceAsStream(path);
        if (is != null) {
          data = HashtableIo.readAll(is);
        }
      }
      else if (scheme.equals("dpsf")) {
        // dpsf names map to a file in the app's private files directory; a missing file raises
        // FileNotFoundException.
        path = PathUtil.stripSchemeAndSlash(path);
        is = context.openFileInput(path);
        if (is != null) {
          data = HashtableIo.readAll(is);
        }
      }
      else if (scheme.equals("session")) {
        // Session files are read from the same place under the cache directory that saveBinary
        // writes to, so a session save followed by a load returns the same bytes.
        path = buildResourcePath(path);
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, path);
        is = new FileInputStream(file);
        if (is != null) {
          data = HashtableIo.readAll(is);
        }
      }
      else if (scheme.equals("assets")) {
        path = AssetUtils.toAssetPath(path);
        is = context.getAssets().open(path);
        if (is != null) {
          // The array is sized by available(), and exactly that many bytes are read into it,
          // rather than reading to the end of the stream.
          data = new byte[is.available()];
          HashtableIo.readFully(is, data, data.length);
        }
      }
      else if (scheme.equals("net")) {
        path = PathUtil.stripSchemeAndSlash(path);
        // The scheme is stripped and the rest resolved with http before opening. getContent must
        // yield an InputStream, or the cast throws ClassCastException.
        path = UrlUtil.resolve("http", path);
        URL url = new URL(path);
        is = (InputStream)url.openConnection().getContent();
        if (is != null) {
          data = HashtableIo.readAll(is);
        }
      }
    }
    catch(FileNotFoundException e) {
      // FileNotFoundException is a subclass of IOException, so this catch must come before the
      // general one. Missing files go to Log2.throwIoError with the message instead of being
      // wrapped.
      Log2.throwIoError(
        "ResourceLoaderNative", 
        "loadBinary", 
        e.getMessage());
    }
    catch(IOException e) {
      throw new RuntimeException(e);
    }
    finally {
      // Whichever branch opened the stream, it is closed here. A close failure is rethrown
      // unchecked and replaces any exception already in flight.
      if (is != null) {
        try {
          is.close();
        }
        catch(java.io.IOException e) {
          throw new RuntimeException(e);
        }
      }
    }
    return data;
  }

  /** {@inheritDoc} */
  @Override
  public void continueLoad(ResourceEntry re, Object data)
  {
    if (PathUtil.getScheme(re.getName()).equals("cloud")) {
      super.continueLoad(re, data);
    }
    else {
      // data must be a byte array or null; any other object fails this cast.
      byte[] binary = (byte[])data;
      boolean saved = saveBinary(re.getName(), binary);
      // False here means the scheme had no writable target.
      re.notifyState(
        2, 
        saved ? Boolean.TRUE : Boolean.FALSE);
    }
  }
  
  /**
   * Save binary data.
   * 
   * @param path the resource URL to save to.
   * @param data the binary data to save to the given path.
   * 
   * @return <code>true</code> if save was successful, <code>false</code> otherwise.
   */
  protected boolean saveBinary(String path, byte[] data) {
    boolean result = false;
    OutputStream os = null;
    DataOutputStream dos = null;
    try {
      String scheme = PathUtil.getScheme(path);
      // Only dpsf and session create an output stream. For any other scheme os stays null, nothing
      // is written, and false is returned.
      if (scheme.equals("dpsf")) {
        path = PathUtil.stripSchemeAndSlash(path);
        // MODE_PRIVATE replaces any existing file of that name.
        os = context.openFileOutput(path, Context.MODE_PRIVATE);
      }
      else if (scheme.equals("session")) {
        path = buildResourcePath(path);
        String parent = PathUtil.parentPath(path);
        File cacheDir = context.getCacheDir();
        File dataDir = new File(cacheDir, parent);
        // Missing parent directories under the cache directory are created before the file is
        // opened; an existing directory skips mkdirs.
        if (!dataDir.exists() && !dataDir.mkdirs()) {
          Log2.throwIoError(
            "ResourceLoaderNative", 
            "saveResource", 
            "Failed to create directory: " + parent);
        }
        File file = new File(cacheDir, path);
        os = new FileOutputStream(file);
      }
      if (os != null) {
        dos = new DataOutputStream(os);
        dos.write(data, 0, data.length);
        result = true;
      }
    }
    catch(IOException e) {
      throw new RuntimeException(e);
    }
    finally {
      // dos wraps os, so it is closed first, and os is then closed as well.
      if (dos != null) {
        try {
          dos.close();
        }
        catch(java.io.IOException e) {
          throw new RuntimeException(e);
        }
      }
      if (os != null) {
        try {
          os.close();
        }
        catch(java.io.IOException e) {
          throw new RuntimeException(e);
        }
      }
    }
    return result;
  }

  /**
   * Converts a URL path to a ResourceBank path.
   * 
   * @param path the URL path to incorporate into the resource path.
   * 
   * @return a resource path based on the given URL.
   */
  public static String buildResourcePath(String path) {
    // The scheme becomes the first directory, so a session name maps to a path starting with
    // session/ inside the cache directory. This keeps it apart from files of other schemes.
    return PathUtil.getScheme(path) + "/" + 
      PathUtil.stripSchemeAndSlash(path);
  }
}
