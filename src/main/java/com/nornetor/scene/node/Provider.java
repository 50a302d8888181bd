/*
 * Supplies the Controller that a Widget attaches, detaches and focuses.
 */
package com.nornetor.scene.node;

public interface Provider
{
  public Controller provideController ();
}
