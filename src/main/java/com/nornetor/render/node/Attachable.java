/*
 * Exposes the entity behind an attached object; the result may be null.
 */
package com.nornetor.render.node;

public abstract interface Attachable
{
  public abstract Entity getEntity();
}
