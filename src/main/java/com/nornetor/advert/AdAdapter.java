/*
 * Base for one ad source inside an AdPlacement; its row is its ad type and its column 0, so the
 * placement finds it by the pair (adType, 0). It keeps a request state, read by
 * AdPlacement.createRequest and moved by onRequested, onError and onLoadResult. It also keeps a
 * load state, moved by showOn, onOpened and onClosed. showOn and hideFrom put an AdInstance into,
 * or take it out of, the screen's ChildManager slot keyed by the request's row, and flag bits 1, 2
 * and 4 switch optional steps in these methods.
 */
package com.nornetor.advert;

import com.nornetor.engine.AppScreen;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.lookup.CellKey;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ProgressiveInitializer;
import com.nornetor.resource.ResourceBank;
import com.nornetor.ui.list.ChildManager;

public abstract class AdAdapter extends BitFlags implements ProgressiveInitializer, CellKey {
	// state: 0 ready, 1 needs a request, 2 requested, 3 loaded
	private int state = 0;
	// load state: 0 pending, 1 on, 2 off
	private int loadState = 2;
	private final AdPlacement placement;
	private final int adType, priority;
	private final float rating;

	public AdAdapter(AdPlacement placement, int adType, int order, float rating) {
		this.placement = placement;
		this.adType = adType;
		this.priority = order;
		this.rating = rating;
	}

	public void load() {}

	public final AdPlacement getPlacement() {
		return placement;
	}

	@Override
	public final int row() {
		return adType;
	}

	@Override
	public final int column() {
		return 0;
	}

	/**
	 * The ad type this adapter serves.
	 */
	public final int getRole() {
		return row();
	}

	public final int getPriority() {
		return priority;
	}

	public final float getRating() {
		return rating;
	}

	/**
	 * Clears every current bit before adding, so the result holds exactly the given bits: flags 6
	 * followed by setFlags(1) leave 1.
	 */
	protected final void setFlags(int flags) {
		removeFlags(getFlags());
		addFlags(flags);
	}

	// ----------------------------------------------------------------
	//  States
	// ----------------------------------------------------------------

	public void setState(int state) {
		this.state = state;
	}

	protected final int getState() {
		return state;
	}

	public int getStateFor(AdQuery query) {
		return getState();
	}

	protected void setLoadState(int state) {
		loadState = state;
	}

	protected final int getLoadState() {
		return loadState;
	}

	// ----------------------------------------------------------------
	//  View Access
	// ----------------------------------------------------------------

	public float getMinPrice() {
		return 0F;
	}

	public float getMaxPrice() {
		return 0F;
	}

	protected boolean showOn(AppScreen context, AdInstance instance) {
		// Flag 4 puts the adapter back to state 1, so the next AdPlacement.createRequest calls
		// onRequested again.
		if (hasAnyFlag2(4)) {
			setState(1);
		}
		ChildManager childSource = context.getPlayerSource();
		if (childSource instanceof ChildManager) {
			childSource.placeAt(instance.getRequest().row(), instance, context.getTimeout());

			setLoadState(0);
			return true;
		}
		else return false;
	}

	protected boolean hideFrom(AppScreen context, AdInstance instance) {
		ChildManager childSource = context.getPlayerSource();
		if (childSource instanceof ChildManager) {
			ChildManager parentSource = childSource;

			int indexKey = instance.getRequest().row();
			// Clears the slot only while it still holds this very instance, so a newer ad placed
			// in the same slot stays.
			if (parentSource.getAd(indexKey) == instance) {
				parentSource.placeAt(indexKey, null, -1);
				return true;
			}
		}

		return false;
	}

	// ----------------------------------------------------------------
	//  Load state changes
	// ----------------------------------------------------------------

	public void onOpened(Object source) {
		// With flag 1 an open adapter is listed as active, making AdPlacement.getLoadState true
		// until onClosed removes it.
		if (hasAnyFlag2(1)) {
			getPlacement().addActiveAdapter(this);
		}

		setLoadState(1);
	}

	public void onClosed(Object source) {
		if (hasAnyFlag2(1)) {
			getPlacement().removeActiveAdapter(this);
		}

		setLoadState(2);

		// With flag 2 a close starts a new request at once; an override of onRequested must accept
		// the null query passed here.
		if (hasAnyFlag2(2)) {
			onRequested((AdQuery) null);
		}
	}

	public void onClicked(Object source) {
		getPlacement().notifyManager(this);
	}

	public void onRequested(AdQuery query) {
		setState(2);
	}

	/**
	 * Writes priority and rating into the one-element out arrays for AdPlacement.createRequest to
	 * read back. The 1250 and 0 become node type and id in AdRequest.createInstance, and
	 * AdHost.createTask builds an AdInstance for type 1250.
	 */
	protected AdRequest createRequest(AdQuery query, int[] placementIdInOut, float[] rankingOut) {
		AdPlacement placement = getPlacement();

		placementIdInOut[0] = getPriority();
		rankingOut[0] = getRating();

		return new AdRequest(placement, this, placement.getAdType(), 1250, 0);
	}

	public void onError(Object source) {
		setState(0);
	}

	public void onLoadResult(Object source, boolean success) {
		if (success) {
			setState(3);
		}
		else {
			setState(1);
		}
	}

	protected void initialize(AdInstance instance) {
	}

	protected void onDraw(AppScreen context, PairSet cellAttrs) {
	}

	protected AdInstance startLoad(AdRequest request) {
		return request.createInstance();
	}

	@Override
	public void initializeWithProgress(ResourceBank bank, AppScreen context) {

	}

	@Override
	public void initialize(ResourceBank bank) {

	}
}
