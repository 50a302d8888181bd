/*
 * A keyed store that reports existing keys and saves byte arrays.
 */
package com.nornetor.ui.screens;

public interface DataSink extends Activatable
{
	public void setListener(Listener listener);

	boolean exists(String key);
	boolean save(String key, byte[] bytes);
}
