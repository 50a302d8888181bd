package com.nornetor.ui.list;

import com.nornetor.engine.GameEngine;
import com.nornetor.scene.node.Drawable;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * Holds two PairSet layers; each stays null until data is first added to it.
 */
public abstract class DualLayer extends SceneNode implements Drawable {

	private PairSet[] layers;
		
	public DualLayer (GameWorld world, int kind, int flags, Holder holder) {
		super(world,  kind, flags);
		layers = new PairSet[2];
	}
	public final WidgetFactory getWidget () {
		return (WidgetFactory)world;
	}
	protected final GameEngine getRenderer () {
		return getWidget().getContext();
	}
	private final void initLayer (int i, PairSet data) {
		// A null data set gives an empty layer. Otherwise the second size argument is never below
		// 8.
		if (data == null) {
			layers[i] = new PairSet(0, 8);
		} else {
			int nKeys = data.size();
			layers[i] = new PairSet(nKeys, Math.max(nKeys, 8));
			layers[i].addAll(data);
		}
	}
	protected final void addToLayer (int i, PairSet data) {
		// Null data is ignored. The first data creates the layer; later data adds only missing
		// pairs, so repeats are not stored twice.
		if (data != null) {
			if (layers[i] == null) {
				initLayer(i, data);
			} else {
				layers[i].addAllMissing(data);
			}
		}
	}	
	public final PairSet getLayer(int i) {
		// Null until addToLayer has created layer i.
		return layers[i];
	}
	public final PairSet mergeLayers() {
		return PairSet.union(layers);
	}
	public final int getLayerCount() {
		// Returns the state time, not the number of layers.
		return getStateTime();
	}
	public abstract SceneNode getFirstWidget();
	public abstract SceneNode getSecondWidget();
	public abstract ChildManager getChildManager();
	public abstract void computeBounds (Box3 dest);
	public abstract void update();
	public abstract void reset();
	public abstract void attachPrimary (SceneNode user);
	public abstract void attachSecondary (SceneNode user);
}
