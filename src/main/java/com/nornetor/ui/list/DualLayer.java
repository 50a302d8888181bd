/*
 * Drawable scene node that keeps two PairSet layers, which are filled incrementally and merged on
 * demand. Drawing is forwarded to the abstract render. A change of shape runs applyLayout, which
 * calls layout, and then arrangeChildren, all empty hooks by default. The default and item nodes
 * are reached through the abstract attachPrimary, attachSecondary, getFirstWidget and
 * getSecondWidget. The factory and engine come from the root node, which must be a WidgetFactory.
 */
package com.nornetor.ui.list;

import com.nornetor.engine.GameEngine;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Drawable;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.visit.Visitor;

public abstract class DualLayer extends SceneNode implements Drawable {

	/**
	 * Two layers, indexed 0 and 1; each stays null until non-null data is first added to it, and
	 * any other index throws.
	 */
	private PairSet[] layers;
		
	public DualLayer (GameWorld world, int kind, int flags, Holder holder) {
		super(world,  kind, flags);
		layers = new PairSet[2];
	}
	public final WidgetFactory getWidget () {
		return (WidgetFactory)getRoot();
	}
	protected final GameEngine getRenderer () {
		return getWidget().getContext();
	}
	private final void initLayer (int i, PairSet data) {
		if (data == null) {
			layers[i] = new PairSet(0, 8);
		} else {
			int nKeys = data.size();
			// The new layer is sized to the data, with a second argument of at least 8, before the
			// data is copied in.
			layers[i] = new PairSet(nKeys, Math.max(nKeys, 8));
			layers[i].addAll(data);
		}
	}
	protected final void setFilter (int i, PairSet data) {
		addToLayer(i, data);
	}
	protected final void setPairs (int i, PairSet data) {
		addToLayer(i, data);
	}
	/**
	 * The first non-null data creates the layer as a copy; later data is merged with
	 * addAllMissing. Null data is ignored, so a layer that never received data stays null.
	 */
	protected final void addToLayer (int i, PairSet data) {
		if (data != null) {
			if (layers[i] == null) {
				initLayer(i, data);
			} else {
				layers[i].addAllMissing(data);
			}
		}
	}	
	public final PairSet getLayer(int i) {
		return layers[i];
	}
	public final PairSet mergeLayers() {
		return PairSet.union(layers);
	}
	public final int getLayerCount() {
		return getStateTime();
	}
	public final WidgetFactory getWidgetFactory () {
		return getWidget();
	}
	public final WidgetFactory getFactory () {
		return getWidget();
	}
	protected final GameEngine getEngine () {
		return getRenderer();
	}
	public final PairSet getPairs(int i) {
		return getLayer(i);
	}
	public final void setDefaultNode (SceneNode node) {
		attachPrimary(node);
	}
	public final void setItemNode (SceneNode node) {
		attachSecondary(node);
	}
	public final SceneNode getDefaultNode () {
		return getFirstWidget();
	}
	public final SceneNode getItemNode () {
		return getSecondWidget();
	}
	/**
	 * Empties the default and item nodes; the layer's own structure stays built.
	 */
	public final void clear () {
		attachPrimary(null);
		attachSecondary(null);
	}
	public final void prepare () {
		update();
	}
	public final void addVisitor (Visitor visitor) {
		addListener(visitor);
	}
	/**
	 * The shape of this node is computed by computeBounds.
	 */
	@Override
	protected Box3 computeShape(Box3 proposed, Box3 buffer) {
		return computeBounds(proposed, buffer);
	}
	/**
	 * The default keeps the superclass shape; subclasses change the shape by overriding this hook
	 * rather than computeShape.
	 */
	protected Box3 computeBounds(Box3 source, Box3 target) {
		return super.computeShape(source, target);
	}
	/**
	 * A new shape lays the children out: applyLayout, then arrangeChildren.
	 */
	@Override
	protected void onShapeChanged(Box3 adjusted) {
		// The superclass handles the new shape first, so both layout hooks see the updated node.
		super.onShapeChanged(adjusted);
		applyLayout(adjusted);
		arrangeChildren(adjusted);
	}
	protected void applyLayout(Box3 bounds) {
		layout(bounds);
	}
	protected void layout(Box3 bounds) {
	}
	public void arrangeChildren(Box3 bounds) {
	}
	@Override
	public void draw(Canvas2 canvas, Transform matrix, int alpha) {
		// The alpha value reaches render as its index parameter.
		render(canvas, matrix, alpha);
	}
	public abstract void render(Canvas2 canvas, Transform matrix, int index);
	public abstract void buildChildren();
	public abstract void clearChildren();
	public abstract void setFirstWidget(SceneNode node);
	public abstract void setLeadingChild(SceneNode node);
	public abstract SceneNode getLeadingChild();
	public abstract SceneNode getFirstWidget();
	public abstract SceneNode getSecondWidget();
	public abstract ChildManager getChildManager();
	public abstract void computeBounds (Box3 dest);
	public abstract void update();
	public abstract void reset();
	public abstract void attachPrimary (SceneNode user);
	public abstract void attachSecondary (SceneNode user);
}
