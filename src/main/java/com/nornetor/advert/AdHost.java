/*
 * Game world, built from the engine's resources, display size, audio and hardware ratings, that
 * makes the scene nodes for ads. Node creation runs getOrCreate, createObject, then createTask:
 * type 1250 yields an AdInstance for the request passed as argument, and any other type goes to
 * GameWorld. Each AdPlacement registers itself here when built, and instances reach it through
 * getPlacement.
 */
package com.nornetor.advert;

import com.nornetor.engine.GameEngine;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.node.Disposer;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.resource.ResourceBank;
import com.nornetor.ui.list.WidgetFactory;

public class AdHost extends GameWorld {
	private final GameEngine app;
	private AdPlacement placement;

	public AdHost(GameEngine app) {
		super(app.getResourceBank(), app.getDisplay().getSize(), app.getAudioMixer(), app.getProperties().getInt("CPU_RATING"), app.getProperties().getInt("MEMORY_RATING"));
		this.app = app;
		setDisposer(new Disposer());
	}

	public final WidgetFactory applyRules() {
		return app.getWidgetFactory();
	}

	/**
	 * The resource bank this world loads from.
	 */
	public final ResourceBank getResourceManager() {
		return getCreator();
	}

	/**
	 * Called from the AdPlacement constructor, so the host holds the placement last built on it.
	 */
	final void setPlacement(AdPlacement placement) {
		this.placement = placement;
	}

	protected final AdPlacement getPlacement() {
		return placement;
	}

	protected AdInstance createInstance(AdRequest request) {
		return (AdInstance) getOrCreate(1250, 0, request);			// type, id
	}

	public AdInstance createInstance(int nodeType, int nodeId, AdRequest request) {
		return (AdInstance) getOrCreate(nodeType, nodeId, request);
	}

	@Override
	protected Object createObject(int nodeType, int nodeId, Object arg) {
		return createTask(nodeType, nodeId, arg);
	}

	/**
	 * Builds the node of a type; subclasses add their own types and pass the rest on.
	 */
	protected Object createTask(int nodeType, int nodeId, Object arg) {
		// For type 1250 the argument must be an AdRequest, or the cast fails.
		Object result;
		switch (nodeType) {
			case 1250:
				result = new AdInstance(this, nodeType, nodeId, (AdRequest) arg);
				break;
			default:
				result = super.createObject(nodeType, nodeId, arg);
				break;
		}
		return result;
	}

	/**
	 * Applies the given pairs to this world and its rules.
	 */
	public void dispatch(ResourceBank bank, PairSet info) {
		applyPairs(bank, info);
	}

	/**
	 * Final, but routes through the overridable dispatch, so subclasses also see the requirements.
	 */
	public final void collectRequirements(ResourceBank bank, PairSet requirements) {
		dispatch(bank, requirements);
	}
}
