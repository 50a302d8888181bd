/*
 * Gives read and replace access to the TextLayout an object currently wraps.
 */
package com.nornetor.c.n.text;

public interface InstanceHolder {
   TextLayout getCurrentInstance();

   void setCurrentInstance(TextLayout layout);
}
