package com.nornetor.engine.util;

import com.nornetor.array.ObjectArray;

/**
 * A growing list of nodes.
 */
public class NodeList extends ObjectArray {
	public NodeList() {
		super();
	}
}
