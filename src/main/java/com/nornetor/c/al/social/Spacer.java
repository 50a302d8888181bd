/*
 * Creates a type-501 node that only sets flag bit 32 in set 2 and turns flag 1 off.
 */
package com.nornetor.c.al.social;

import com.nornetor.c.scene.SwappableEntity;
import com.nornetor.ui.list.WidgetFactory;

public class Spacer extends SwappableEntity {

	public Spacer(WidgetFactory factory) {
		super(factory, 501, 0);

		orFlags(2, 32);
		setFlag(1, false);
	}
}
