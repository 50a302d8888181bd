package com.nornetor.android.bundle;

import android.os.Bundle;

import com.nornetor.property.PropertyMap;

import java.util.Enumeration;

public abstract class BundleUtils
{
  /**
   * Converts a PropertyMap object into an Android Bundle.
   * 
   * @param props the property map to convert.
   * @param createEmpty if <code>props</code> is null, create an empty Bundle object instead of returning null.
   * 
   * @return a Bundle object based on the incoming <code>props</code>.
   */
  public static Bundle toBundle(PropertyMap props, boolean createEmpty) {
    Bundle result = null;
    // A null map gives null unless createEmpty is set; a non-null map always gives a Bundle, which
    // is empty when the map has no keys.
    if (props != null) {
      Enumeration e = props.keys();
      result = new Bundle();
      while(e.hasMoreElements()) {
        // Keys are cast to String, so a non-String key throws ClassCastException; every value is
        // stored as a string.
        String name = (String)e.nextElement();
        String val = props.getString(name);
        result.putString(name, val);
      }
    }
    else {
      if (createEmpty) {
        result = new Bundle();
      }
    }
    return result;
  }
}
