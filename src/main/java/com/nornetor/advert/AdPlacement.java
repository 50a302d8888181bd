/*
 * Abstract holder of the adapters for one placement, bound at construction to an AdHost that
 * creates its ad instances. Subclasses turn each AdapterSpec into an adapter through
 * createAdapter, and added adapters start in state 1. createRequest finds the adapter for a
 * query's ad type, moves it along its states and returns a request with its id and ranking in
 * one-element out arrays; showOn and hideFrom forward to the same adapter. Adapters opened with
 * flag 1 sit in activeAdapters, which is changed only under its own lock.
 */
package com.nornetor.advert;

import com.nornetor.array.ObjectArray;
import com.nornetor.core.util.Disposable;
import com.nornetor.c.element.Element;
import com.nornetor.engine.AppScreen;
import com.nornetor.c.lookup.CellArrayFactory;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ProgressiveInitializer;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceUtil;

public abstract class AdPlacement extends Element implements ProgressiveInitializer, Disposable {
	/**
	 * Static initialisers run in text order from a counter starting at 0, so these are 0, 1, 2 and
	 * 3; TypedAdPlacement.KIND_FIFTH takes the next value.
	 */
	public static final int KIND_FIRST = nextKindId(), KIND_SECOND = nextKindId(), KIND_THIRD = nextKindId(), KIND_FOURTH = nextKindId();
	private static int nextId;

	private AdManager manager;
	/**
	 * Stays -1 until setAdType; removeFlags(-1) labels it "INVALID".
	 */
	private int adType = -1;
	protected ObjectArray adapters = new ObjectArray(4, 8, CellArrayFactory.getInstance());
	protected ObjectArray activeAdapters = new ObjectArray(2, 4, CellArrayFactory.getInstance());
	private final AdHost host;

	public AdPlacement(String debugTag, AdHost host) {
		super(1200);
		setName(debugTag);
		this.host = host;
		// Registers with the host so AdInstance.getPlacement reaches this placement.
		this.host.setPlacement(this);
	}

	@Override
	public void dispose() {
		loadAdapters();
	}

	void setManager(AdManager manager) {
		this.manager = manager;
	}

	// ----------------------------------------------------------------
	//  Actions
	// ----------------------------------------------------------------

	/**
	 * Hook run once the placement's resources are first initialised.
	 */
	protected void onInit() {
	}

	public void markReady() {
		addFlags(256);
	}

	public void onPause() {
	}

	public void getPlacement() {

	}

	public void onDestroy() {
	}

	public boolean isAvailable() {
		return false;
	}

	public final void setStatus(int status) {
		addFlags(status);
	}

	public final AdHost getHost() {
		return host;
	}

	/**
	 * Returns the host; AdRequest.createInstance creates instances through it.
	 */
	public final AdHost getPriority() {
		return host;
	}

	// ----------------------------------------------------------------
	//  Models
	// ----------------------------------------------------------------

	protected void addAdapters(AdapterSpec[] specs) {
		for (int n = 0; n < specs.length; n++) {
			AdAdapter adapter = createAdapter(specs[n]);
			if (adapter != null) {
				addAdapter(adapter);
			}
		}
	}

	protected void addAdapter(AdAdapter adapter) {
		adapters.add(adapter);
		// State 1 makes the first createRequest call onRequested before anything is served.
		adapter.setState(1);
	}

	/**
	 * Finds the adapter keyed by (adType, 0), or null when none matches; despite the name it
	 * changes no state.
	 */
	protected final AdAdapter setState(int adType) {
		int result = GridUtils.indexOfMatchIn(adapters, true, adType, 0);
		return result == -1 ? null : (AdAdapter) adapters.get(result);
	}

	// ----------------------------------------------------------------
	//  Queries
	// ----------------------------------------------------------------

	public void loadAdapters() {
		int count = adapters.size();
		for (int n = 0; n < count; n++) {
			AdAdapter adapter = (AdAdapter) adapters.get(n);
			adapter.load();
		}
	}

	public static int nextKindId() {
		int result = nextId;
		nextId++;
		return result;
	}

	protected final AdRequest createRequest(AdQuery query, int[] placementIdInOut, float[] rankingOut) {
		// Results by case: no adapter gives -1 and Float.MAX_VALUE with no request; an adapter not
		// in state 0 gives 0 and 0 with no request; an adapter in state 0 gives its own out-values
		// and request.
		int placementId = -1;
		float ranking = Float.MAX_VALUE;
		AdRequest request = null;

		AdAdapter adapter = setState(query.adType);
		if (adapter != null) {
			// state 1: start a new request
			if (adapter.getStateFor(query) == 1) {
				// The state is read again after this; by default onRequested sets 2, so a fresh
				// adapter yields no request on its first query.
				adapter.onRequested(query);
			}
			// state 0: ready to serve
			if (adapter.getStateFor(query) == 0) {
				// Reset first so an adapter that writes nothing leaves -1 and Float.MAX_VALUE.
				placementIdInOut[0] = -1;
				rankingOut[0] = Float.MAX_VALUE;
				request = adapter.createRequest(query, placementIdInOut, rankingOut);
				placementId = placementIdInOut[0];
				ranking = rankingOut[0];
			}
			else {
				placementId = 0;
				ranking = 0F;
			}
		}

		placementIdInOut[0] = placementId;
		rankingOut[0] = ranking;

		return request;
	}

	// ----------------------------------------------------------------
	//  View Access
	// ----------------------------------------------------------------

	protected boolean showOn(AppScreen context, AdInstance instance) {
		// An adapter must exist for the request's row, as the looked-up adapter is used without a
		// null check.
		return setState(instance.getRequest().row()).showOn(context, instance);
	}

	protected boolean hideFrom(AppScreen context, AdInstance instance) {
		return setState(instance.getRequest().row()).hideFrom(context, instance);
	}

	// ----------------------------------------------------------------
	//  Scene Access
	// ----------------------------------------------------------------

	@Override
	public void setDepth(int depth) {
	}

	// ----------------------------------------------------------------
	//  Load state
	// ----------------------------------------------------------------

	public final boolean getLoadState() {
		// True while at least one adapter opened with flag 1 has not closed.
		return activeAdapters.size() > 0;
	}

	public void addActiveAdapter(AdAdapter adapter) {
		synchronized (activeAdapters) {
			activeAdapters.add(adapter);
		}
	}

	public void removeActiveAdapter(AdAdapter adapter) {
		synchronized (activeAdapters) {
			activeAdapters.remove(adapter);
		}
	}

	protected final boolean hasUnfinishedAdapter() {
		boolean result = false;
		
		int count = adapters.size();
		for (int n = 0; n < count; n++) {
			AdAdapter adapter = (AdAdapter) adapters.get(n);
			// Any load state other than 2 (off) counts as unfinished; the loop stops at the first
			// one.
			if (adapter.getLoadState() != 2) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	// ----------------------------------------------------------------
	//  Listeners
	// ----------------------------------------------------------------

	protected void notifyManager(AdAdapter adapter) {
		// Clicks are dropped until setManager has been called.
		if (manager != null) {
			manager.notifyListeners(this, adapter);
		}
	}

	// ----------------------------------------------------------------
	//  Drawing
	// ----------------------------------------------------------------

	protected void onDraw(AppScreen context, PairSet cellAttrs) {
		int count = adapters.size();
		for (int n = 0; n < count; n++) {
			AdAdapter adapter = (AdAdapter) adapters.get(n);
			adapter.onDraw(context, cellAttrs);
		}
	}
	
	// ----------------------------------------------------------------
	//  Life-cycle
	// ----------------------------------------------------------------

	@Override
	public final void initializeWithProgress(ResourceBank bank, AppScreen context) {
		// The host fills a fresh requirement set before the adapters' listeners are notified.
		PairSet requirements = new PairSet(16, 16);
		host.collectRequirements(bank, requirements);

		ResourceUtil.notifyListeners(bank, adapters, context);
	}

	@Override
	public void initialize(ResourceBank bank) {
		host.attach(bank);

		ResourceUtil.initializeResources(bank, adapters);
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public final int getAdType(){
		return adType;
	}

	// ----------------------------------------------------------------
	//  Helpers
	// ----------------------------------------------------------------

	public String removeFlags(int adType) {
		// Maps an ad type code to a label for AdQuery.describe: 1213 gives "BANNER", codes not
		// listed give "UNKNOWN".
		String result = "UNKNOWN";

		switch (adType) {
			case -1:
				result = "INVALID";
				break;

			case 1210:
				result = "REWARDED_VIDEO";
				break;

			case 1211:
				result = "INTERSTITIAL_VIDEO";
				break;

			case 1212:
				result = "INTERSTITIAL";
				break;

			case 1213:
				result = "BANNER";
				break;

			default:
				break;
		}

		return result;
	}

	/**
	 * May return null to have addAdapters skip that spec.
	 */
	protected abstract AdAdapter createAdapter(AdapterSpec spec);
}
