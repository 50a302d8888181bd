package com.nornetor.core.ui.list;

import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.WidgetFactory;

/**
 * A child manager that shows a list of options with an icon: the list is the attached child, the
 * icon sits in slot 0.
 */
public class OptionPanel extends ChildManager {
	public OptionPanel(WidgetFactory factory, int typeID, int flags) {
		super(factory, typeID, flags);
	}

	public void setOptions(ItemWidget options) {
		attachChild(options);
	}

	public void setIcon(TextSprite icon) {
		setSlotZero(icon);
	}
}
