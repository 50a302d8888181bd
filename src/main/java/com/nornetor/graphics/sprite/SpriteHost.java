package com.nornetor.graphics.sprite;

import com.nornetor.resource.ResourceBank;
import com.nornetor.scene.node.SceneContainer;

/**
 * Container that creates and owns the sprites of a scene; ImageFactory is the one every sprite
 * gets. Its subclasses make nodes in createNode and ask for them by type with newNode.
 */
public abstract class SpriteHost extends SceneContainer {
	protected SpriteHost(ResourceBank bank) {
		super(bank);
	}

	@Override
	protected Object createObject(int key, int type, Object init) {
		return createNode(key, type, init);
	}

	/**
	 * Makes the node of typeId; the base makes the scene's own nodes.
	 */
	protected Object createNode(int typeId, int flags, Object arg) {
		return super.createObject(typeId, flags, arg);
	}

	protected final Object newNode(int typeId) {
		return createOfType(typeId);
	}

	protected final Object newNode(int typeId, int flags) {
		return createEmpty(typeId, flags);
	}

	protected final Object newNode(int typeId, Object arg) {
		return createWithArg(typeId, arg);
	}

	/**
	 * The int at index at of a creation argument, or dflt.
	 */
	protected static int getIntParam(Object arg, int at, int dflt) {
		return intAt(arg, at, dflt);
	}

	protected static int readFlags(Object arg, int at, int dflt) {
		return intAt(arg, at, dflt);
	}

	public final ResourceBank getBank() {
		return getCreator();
	}
}
