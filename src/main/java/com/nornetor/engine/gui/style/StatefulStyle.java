package com.nornetor.engine.gui.style;

import com.nornetor.ui.list.StyleState;

/**
 * A style that also carries the state the styled element starts in.
 */
public class StatefulStyle extends StyleState {
	public int state;
}
