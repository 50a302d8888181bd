package com.nornetor.core.ui.widget;

/**
 * A selectable element of the editing widgets; ui.list.SelectableNode is the one implementation.
 */
public interface WidgetElement {
}
