/*
 * Builds a PartScene with a fixed 0 argument and four fixed fractional constants.
 */
package com.galnerio.fling.app;

import com.nornetor.audio.cue.panel.PartScene;
import com.nornetor.c.named.NamedValue;
import com.nornetor.ui.list.WidgetFactory;

public class FlingBody extends PartScene
{
	public FlingBody(WidgetFactory callback, NamedValue strip)
	{
		super(callback, 0, strip, 
				0.425f,
				0.65f,
				0.75f,
				0.75f);
	}
}
