/*
 * An activatable object that can be asked to refresh itself.
 */
package com.nornetor.ui.screens;

public interface Refreshable extends Activatable
{
	public void refresh();
}
