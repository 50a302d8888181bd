package com.nornetor.advert;

import com.nornetor.engine.AppScreen;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.WidgetFactory;

public class AdInstance extends SceneNode {
	private final AdRequest request;
	private PairSet view;

	public AdInstance(AdHost owner, int nodeType, int nodeId, AdRequest request) {
		super(owner, nodeType, nodeId);
		this.request = request;
		
		// Adapters with flag 8 in their second flag set mark every instance they serve with flags
		// 2 to 4.
		if (request.getAdapter().hasAnyFlag2(8)) {
			setFlagsRange(2, 4);
		}
	}

	/**
	 * Sets flags of one flag word.
	 */
	protected final void setFlagsRange(int setIndex, int mask) {
		setFlags(setIndex, mask);
	}

	/**
	 * Makes the child slots; an expandable list grows when a child is added past its size.
	 */
	public final void initSlots(int count, boolean expandable) {
		initChildren(count, expandable);
	}

	/**
	 * Shows the item as this instance's child in slot 0.
	 */
	public final void setItem(SceneNode item) {
		setChild(0, item);
	}

	public final AdRequest getRequest() {
		return request;
	}

	// ----------------------------------------------------------------
	//  Access
	// ----------------------------------------------------------------

	public final AdHost getHost() {
		// The owner is the AdHost passed in by AdHost.createObject, so this cast holds for
		// instances made there.
		return (AdHost) owner;
	}

	public final AdPlacement getPlacement() {
		return getHost().getPlacement();
	}

	public final WidgetFactory getWidgetFactory() {
		return getHost().applyRules();
	}

	@Override
	protected Box3 resolveBounds(Box3 proposed, Box3 buffer) {
		return transform(proposed, buffer);
	}

	/**
	 * The bounds of the instance; by default those of computeBounds. Subclasses that take their
	 * bounds from elsewhere override this.
	 */
	protected Box3 transform(Box3 region, Box3 tmp) {
		return computeBounds(region, tmp);
	}

	@Override
	protected Box3 computeBounds(Box3 boundsOut, Box3 worldBoundsOut) {
		AdAdapter adapter = getRequest().getAdapter();
		
		// The bounds span 0,0 to the adapter's min and max price; the base adapter returns 0 for
		// both, giving an empty box.
		worldBoundsOut.setRect(0F, 0F, adapter.getMinPrice(), adapter.getMaxPrice());
		return worldBoundsOut;
	}

	@Override
	public void applyTransform(MatrixStack stack, boolean computeWorldTransform) {
		super.applyTransform(stack, computeWorldTransform);
		
		// The adapter initialises the instance on every transform pass, after the node's own
		// transform is applied.
		getRequest().getAdapter().initialize(this);
	}

	// ----------------------------------------------------------------
	//  Drawing
	// ----------------------------------------------------------------

	protected void setView(PairSet view) {
		this.view = view;
	}

	public void drawView(AppScreen target, PairSet cellAttrs) {
		if (view != null) {
			// Only pairs missing from cellAttrs are added, so attributes already set there win;
			// with no view nothing changes.
			cellAttrs.addAllMissing(view);
		}
	}

	// ----------------------------------------------------------------
	//  Life-cycle
	// ----------------------------------------------------------------

	public void release2() {
		
	}
}
