/*
 * Receives the Drawable that ListenerEntity hands down in startLoad and insertChild.
 */
package com.nornetor.c.al.scene;

public interface Observer {
	public void startLoad (Drawable drawable);
}
