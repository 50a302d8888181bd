package com.nornetor.core.events;

import com.nornetor.c.al.b.events.IndexedEvent;

/**
 * Input event handed to widgets.
 */
public class InputEvent extends IndexedEvent {
}
