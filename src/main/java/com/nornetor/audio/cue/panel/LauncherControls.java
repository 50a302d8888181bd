/*
 * An EntityControlsBase panel whose only addition is setLauncher, which passes the launcher on to
 * setSourceEntity.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.audio.cue.Launcher;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Editor panel of a launcher part.
 */
public class LauncherControls extends EntityControlsBase {

	public LauncherControls(WidgetFactory factory, int width, int height, SceneContext context) {
		super(factory, width, height, context);
	}

	public void setLauncher(Launcher launcher) {
		setSourceEntity(launcher);
	}
}
