package com.nornetor.core.ui.resize;

/**
 * A handle that resizes the node it is attached to.
 */
public interface Resizer {
}
