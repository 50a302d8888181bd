package com.nornetor.advert;

import com.nornetor.array.FloatArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.billing.Product;
import com.nornetor.billing.ProductCatalog;
import com.nornetor.billing.PurchaseEvent;
import com.nornetor.billing.PurchaseListener;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.core.util.Disposable;
import com.nornetor.core.util.DisposeUtil;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.GameEngine;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ProgressiveInitializer;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceUtil;

/**
 * Owns the placements and rules, and keeps one pending request and one shown instance per ad type
 * 1210 to 1213.
 */
public class AdManager implements ProgressiveInitializer, Disposable, PurchaseListener {
	private final GameEngine app;
	private ObjectArray placements = new ObjectArray(2, 2);
	private ObjectArray filters = new ObjectArray(4, 8);
	private static final int COUNT_BEFORE_INSTANCES = 4;
	private AdRequest[] requests = new AdRequest[COUNT_BEFORE_INSTANCES];
	private AdInstance[] instances= new AdInstance[COUNT_BEFORE_INSTANCES];
	/**
	 * Reused by applyLayer so each placement gets its depth once.
	 */
	private ObjectArray waiting = new ObjectArray(COUNT_BEFORE_INSTANCES, COUNT_BEFORE_INSTANCES);
	private ObjectArray listeners = new ObjectArray(0, 4);


	public AdManager(GameEngine app) {
		this.app = app;
		PurchaseManager purchaseManager = app.getEffectsManager();
		// Without a purchase manager isAdFree is always false.
		if (purchaseManager != null) purchaseManager.addListener(this);
		addRule(new NoAdsFilter(this));				// no ads after a purchase
	}

	@Override
	public void dispose() {
		DisposeUtil.disposeList(placements);
	}

	public final GameEngine getApp() {
		return app;
	}

	public void loadAll() {
		boolean isAdFree = isAdFree();
		int count = placements.size();
		for (int n = 0; n < count; n++) {
			AdPlacement placement = (AdPlacement) placements.get(n);
			// When ad-free, placements with flag 64 are not marked ready, so the pause, resume,
			// destroy and hasReadyAd passes skip them.
			if (!isAdFree || !placement.hasAnyFlag(64)) {
				placement.markReady();
			}
		}
	}

	public void pauseAll() {
		int count = placements.size();
		for (int n = 0; n < count; n++) {
			AdPlacement placement = (AdPlacement) placements.get(n);
			if (placement.hasAnyFlag(256)) {
				placement.onPause();
			}
		}
	}

	public void resumeAll() {
		int count = placements.size();
		for (int n = 0; n < count; n++) {
			AdPlacement placement = (AdPlacement) placements.get(n);
			if (placement.hasAnyFlag(256)) {
				placement.getPlacement();
			}
		}
	}

	public void destroyAll() {
		int count = placements.size();
		for (int n = 0; n < count; n++) {
			AdPlacement placement = (AdPlacement) placements.get(n);
			if (placement.hasAnyFlag(256)) {
				placement.onDestroy();
			}
		}
	}

	// ----------------------------------------------------------------
	//  Query
	// ----------------------------------------------------------------

	final boolean isAdFree() {
		PurchaseManager purchaseManager = app.getEffectsManager();
		if (purchaseManager != null) {
			ProductCatalog catalog = purchaseManager.getCatalog();
			Product removeAdverts = catalog.findProductBySku("remove_adverts");
			Product buyApp = catalog.findProductBySku("app_basic");
			// Either product counts; a product missing from the catalog counts as not bought.
			return (removeAdverts != null && removeAdverts.isPurchased()) || (buyApp != null && buyApp.isPurchased());
		}
		else return false;
	}

	public boolean hasReadyAd() {
		boolean result = false;
		
		int count = placements.size();
		for (int n = 0; n < count; n++) {
			AdPlacement placement = (AdPlacement) placements.get(n);
			if (placement.hasAnyFlag(256) && placement.isAvailable()) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	// ----------------------------------------------------------------
	//  Models
	// ----------------------------------------------------------------

	public void addPlacement(AdPlacement placement) {
		placements.add(placement);
		// The back-reference lets adapter clicks reach this manager's listeners.
		placement.setManager(this);
	}

	// ----------------------------------------------------------------
	//  Events / Ads
	// ----------------------------------------------------------------

	private void fillRequests(AppScreen screen, boolean includeMarketing) {
		// Slot n asks for type 1210 + n, e.g. slot 2 is 1212. After one known type yields a
		// request, later known types get null; the banner slot is always asked. Example: no
		// rewarded video but an interstitial video gives slots null, request, null, banner result.
		int fillCount = 0;
		for (int n = 0; n < COUNT_BEFORE_INSTANCES; n++) {
			int adType = 1210 + n;
			boolean isKnown = AdTypes.isKnownType(adType);
			AdRequest request = null;
			// only one request of a known type per fill
			if (fillCount == 0 || isKnown == false) {
				request = createRequest(adType, screen, includeMarketing);
				if (request != null && isKnown) {
					fillCount++;
				}
			}

			// Every slot is overwritten, so requests left from an earlier fill are dropped.
			requests[n] = request;
		}
	}

	public void prepareRequests(AppScreen screen) {
		// Passing false keeps rules from counting this query and skips failure analytics.
		fillRequests(screen, false);
	}

	public void createInstances(AppScreen screen) {
		fillRequests(screen, true);

		// While a message is pending no instance is made and the requests stay until the next fill
		// overwrites them.
		if (!getApp().getBaseScreen().hasPendingMessage()) {
			for (int n = 0; n < COUNT_BEFORE_INSTANCES; n++) {
				if (requests[n] != null) {
					// Any earlier instance in the slot is replaced here without being hidden;
					// showInstances is what hides and disposes them.
					instances[n] = createInstance(screen, requests[n]);
	
					requests[n] = null;
				}
			}
		}
	}

	/**
	 * Hides every current instance from the screen, disposes it and clears its slot.
	 */
	public void showInstances(AppScreen screen) {
		for (int n = 0; n < COUNT_BEFORE_INSTANCES; n++) {
			AdInstance instance = instances[n];
			if (instance != null) {
				AdPlacement placement = instance.getPlacement();
				placement.hideFrom(screen, instance);
				instance.dispose();
				instances[n] = null;
			}
		}
	}

	private AdRequest createRequest(int adType, AppScreen screen, boolean updateGameVars) {
		return findRequest(adType, screen, screen.row(), screen.column(), updateGameVars);
	}

	private AdInstance createInstance(AppScreen screen, AdRequest request) {
		// startLoad may return null, and then nothing is shown.
		AdInstance result = request.getAdapter().startLoad(request);
		if (result != null) {
			AdPlacement placement = request.getPlacement();
			// showOn runs first and always; screen flag 32768 at index 3 is set only when showing
			// worked, the type is 1210 to 1212 and the placement has flag 512.
			if (placement.showOn(screen, result) && AdTypes.isKnownType(request.row()) && placement.hasAnyFlag(512)) {
				screen.orFlags(3, 32768);
			}
		}
		return result;
	}

	public void applyLayer(int layer) {
		waiting.clear();
		for (int n = 0; n < COUNT_BEFORE_INSTANCES; n++) {
			AdInstance instance = instances[n];
			if (instance != null) {
				AdPlacement placement = instance.getPlacement();
				if (!waiting.contains(placement)) {
					placement.setDepth(layer);
					waiting.add(placement);
				}
			}
		}
	}

	public final boolean hasActiveInstance() {
		boolean result = false;
		
		for (int n = 0; n < COUNT_BEFORE_INSTANCES; n++) {
			AdInstance instance = instances[n];
			// Active means the instance's placement has at least one opened adapter.
			if (instance != null && instance.getPlacement().getLoadState()) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	public final boolean hasUnfinishedInstance() {
		boolean result = false;
		
		for (int n = 0; n < COUNT_BEFORE_INSTANCES; n++) {
			AdInstance instance = instances[n];
			// Unfinished means some adapter of the placement has a load state other than 2.
			if (instance != null && instance.getPlacement().hasUnfinishedAdapter()) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	// ----------------------------------------------------------------
	//  Events
	// ----------------------------------------------------------------

	@Override
	public void onPurchaseEvent(PurchaseEvent event) {
	}

	public void drawAll(AppScreen screen, PairSet cellAttrs) {
		int count = placements.size();
		for (int n = 0; n < count; n++) {
			AdPlacement placement = (AdPlacement) placements.get(n);
			placement.onDraw(screen, cellAttrs);
		}
	}

	// ----------------------------------------------------------------
	//  Life-cycle
	// ----------------------------------------------------------------

	@Override
	public void initializeWithProgress(ResourceBank bank, AppScreen screen) {
		ResourceUtil.notifyListeners(bank, placements, screen);
	}

	@Override
	public void initialize(ResourceBank bank) {
		ResourceUtil.initializeResources(bank, placements);
	}

	// ----------------------------------------------------------------
	//  Queries
	// ----------------------------------------------------------------

	public boolean hasAdFor(int adType, int playerState, int dateState) {
		BaseScreen screen = getApp().getBaseScreen();
		// No screen and no counting: rules keep their streaks and NoAdsFilter judges by placement
		// and ad type.
		return findBestRequest(new AdQuery(adType, null, playerState, dateState, screen.getLastResultCode(), screen.getLastResultExtra()), false) != null;
	}

	public final boolean testMode(int adType, int playerState, int dateState) {
		return hasAdFor(adType, playerState, dateState);
	}

	private AdRequest findRequest(int adType, AppScreen screen, int playerState, int dateState, boolean updateGameVars) {
		BaseScreen baseScreen = getApp().getBaseScreen();
		return findBestRequest(new AdQuery(adType, screen, playerState, dateState, baseScreen.getLastResultCode(), baseScreen.getLastResultExtra()), updateGameVars);
	}

	private AdRequest findBestRequest(AdQuery query, boolean updateGameVars) {
		AdRequest result = null;

		int placementCount = placements.size();
		if (placementCount > 0) {
			int attempts = 0;

			// Starting at 0 lets a priority of 0 join the pool; other values below the best seen,
			// including negatives other than -1, are dropped though still counted as attempts.
			int savedPlacementId = 0;
			int savedFailCount = 0;
			ObjectArray savedPlacements = new ObjectArray(placementCount, placementCount);
			FloatArray savedAdapterRankings = new FloatArray(placementCount, placementCount);		// parallel to savedPlacements

			ObjectArray filters = this.filters;
			int[] placementIdInOut = new int[1];
			float[] adapterRankingOut = new float[1];
			for (int n = 0; n < placementCount; n++) {
				// check the placement is allowed
				AdPlacement placement = (AdPlacement) placements.get(n);
				if (filters == null || AdRule.allAllow(filters, query, placement)) {
					AdRequest tmpRequest = placement.createRequest(query, placementIdInOut, adapterRankingOut);
					// A placement whose adapter is not ready reports 0 with no request, which
					// counts as a failure.
					int isActive = placementIdInOut[0];
					float adapterRanking = adapterRankingOut[0];

					// -1 means the placement took no part in this query
					if (isActive != -1) {
						attempts++;
						// keep only the requests of the highest priority seen so far
						if (tmpRequest == null) {
							savedFailCount++;
						}
						else if (isActive > savedPlacementId) {
							savedPlacements.clear();
							// A fresh ranking array keeps it parallel to savedPlacements after a
							// higher priority appears.
							savedAdapterRankings = new FloatArray(placementCount, placementCount);
							savedPlacements.add(tmpRequest);
							savedAdapterRankings.add(adapterRanking);
							savedPlacementId = isActive;
						}
						else if (isActive == savedPlacementId) {
							savedPlacements.add(tmpRequest);
							savedAdapterRankings.add(adapterRanking);
						}
					}
				}
			}

			switch (savedPlacements.size()) {
				case 0:
					if (attempts > 0 && AdTypes.isKnownType(query.adType) && updateGameVars) {
						// Failures are logged only for known types, in counting queries, when some
						// placement took part; the first placement names the type.
						getApp().getAnalytics().logEvent("Adverts", "getAdvert FAIL", query.describe((AdPlacement)placements.first()), savedFailCount);
					}
					break;

				case 1:
					// trivial case
					result = (AdRequest) savedPlacements.first();
					break;

				default:
					// select a weighted random
					savedAdapterRankings.trimToSize();
					// The picked index is valid for savedPlacements because the two arrays are
					// filled together.
					int index = MathUtil.pickIndex(savedAdapterRankings.toArray());
					result = (AdRequest) savedPlacements.get(index);
					break;
			}

			if (filters != null) {
				if (updateGameVars) {
					// Rules see the result, null included, only for counting queries.
					AdRule.notifyResult(filters, query, result);
				}
			}
		}

		return result;
	}

	public void addRule(AdRule rule) {
		filters.add(rule);
	}

	// ----------------------------------------------------------------
	//  Listeners
	// ----------------------------------------------------------------

	public void addListener(AdListener listener) {
		// Adding the same listener twice has no effect.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	void notifyListeners(AdPlacement placement, AdAdapter adapter) {
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			AdListener listener = (AdListener) listeners.get(i);
			listener.onChanged();
		}
	}
}
