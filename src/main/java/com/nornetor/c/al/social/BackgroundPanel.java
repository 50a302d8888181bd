/*
 * An item widget that uses the panel's text layout 9 as its view and, when laid out, aligns its
 * children from the origin at its own level and scale.
 */
package com.nornetor.c.al.social;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.math.vector.Vector3;
import com.nornetor.core.scene.nodes.Alignment;
import com.nornetor.ui.list.ItemWidget;

public class BackgroundPanel extends ItemWidget {
	
	
	
	public BackgroundPanel(
		SocialSoundPanel list, int row, int column, int tintIndex, float scale
		) {
		super(list, row, column, tintIndex, scale);
		addFlags(16);
		setFlags(2, 128);
		setView(list.getTextLayout(9));
		}





	@Override
	protected void addListener(Box3 bounds) {
		// Nothing is aligned while the widget has no children.
		if (children != null)
			Alignment.align(
				children, Vector3.ZERO, getLevel(),
				Float.NEGATIVE_INFINITY, getScale(), -1,
				Float.NEGATIVE_INFINITY
				);
		}
	
	}
