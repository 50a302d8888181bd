package com.nornetor.core.ui.list;

import com.nornetor.c.al.social.SocialSoundPanel;
import com.nornetor.c.scene.SceneNode;

/**
 * A plain node of the menu panels, made by the panel factory with the given kind.
 */
public class PanelWidget extends SceneNode {
	public PanelWidget(SocialSoundPanel panel, int kind) {
		super(panel, kind);
	}
}
