package com.nornetor.ui.list;

public class SimpleValueView extends ValueView {

	public SimpleValueView(WidgetFactory context, int kind, int ignored) {
		super(context, kind, ignored);
		// Slot 0 holds the layout built first by the factory constructor.
		onPurchaseEvent(context.getSlot(0));
	}

}
