package com.nornetor.scene.node;

import com.nornetor.resource.QueuedResourceLoader;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResultListener;

/**
 * Resource loader that holds the controller bound to it.
 *
 */
public abstract class SceneContainer extends QueuedResourceLoader implements ResultListener {
	protected SceneController controller;

	
	/**
	 * @param aBank factory for data required by the game
	 */
	public SceneContainer(ResourceBank aBank) {
		super(aBank, null, null);
	}

	protected void setController(SceneController aController) {
		// This is called from SceneController.setScene.
		controller = aController;
	}
	
	/**
	 * This returns null until a controller binds this scene.
	 */
	public final SceneController applyRules() {
		return controller;
	}

	/**
	 * Creates the object of the given kind.
	 */
	public final Object fetch(int kind) {
		return create(kind);
	}

	public final Object build(int kind, int type, Object init) {
		return createWithDefaultFlags(kind, type, init);
	}
}
