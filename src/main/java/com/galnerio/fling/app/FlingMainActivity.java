package com.galnerio.fling.app;

import com.galnerio.fling.rig.scenery.BackgroundFactory;
import com.nornetor.advert.AdManager;
import com.nornetor.android.ads.admob.impl.AdMobAdvertSystem;
import com.nornetor.android.games.GamesClient;
import com.nornetor.core.advert.AdapterConfig;
import com.nornetor.android.purchase.billing.BillingController;
import com.nornetor.billing.ProductCatalog;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.screen.AppPurchase;
import com.nornetor.resource.ResourceBank;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.ui.screens.ScreenBase;

/**
 * The launch activity: the game with Google Play billing.
 */
public class FlingMainActivity extends FlingActivityAndroidGooglePlayIAB
{
	/** Index of this game's entries in the "AppStore" strings. */
	private static final int STORE_ID = 1;

	/**
	 * The store's public key that purchases are verified against. None ships with this build, so
	 * no purchase passes verification.
	 */
	private static final String LICENSE_KEY = null;

	/** The advert network's app id and ad unit id. None ships with this build. */
	private static final String ADVERT_APP_ID = null, ADVERT_UNIT_ID = null;

	@Override
	public BaseScreen createBaseScreen(GameEngine engine)
	{
		return new FlingApp(engine);
	}

	@Override
	public int getPlatformId()
	{
		return STORE_ID;
	}

	/** Google Play's games service besides the base activity's; it posts scores and achievements. */
	@Override
	public ScreenBase createService(GameEngine engine, String screenKey)
	{
		if (!screenKey.equals("GOOGLE"))
			return super.createService(engine, screenKey);
		GamesClient games = new GamesClient(engine, this);
		games.setLeaderboardPosting(true);
		games.setAchievementPostingEnabled(true);
		return games;
	}

	@Override
	public WidgetFactory createWidgetFactory(GameEngine engine)
	{
		return new MainMenuScreen(engine);
	}

	@Override
	public AdManager createAdManager(GameEngine engine)
	{
		AdManager adverts = new FlingContext(engine);
		// The network's placement: rewarded video, interstitial video, interstitial and banner.
		adverts.addPlacement(new AdMobAdvertSystem(engine, ADVERT_APP_ID, new AdapterConfig[] {
			new AdapterConfig(1210, 1, 1f, ADVERT_UNIT_ID), new AdapterConfig(1211, 1, 1f, ADVERT_UNIT_ID),
			new AdapterConfig(1212, 1, 1f, ADVERT_UNIT_ID), new AdapterConfig(1213, 1, 1f, ADVERT_UNIT_ID) }, this));
		// The game's own adverts (the services' links and offers) in the banner's place.
		adverts.addPlacement(FlingUtils.createAnimationSet(engine, new PairSet(new int[] { 1213, 0 })));
		return adverts;
	}

	@Override
	public PurchaseManager createPurchaseManager(GameEngine engine)
	{
		// No app product: the game is free, and the purchases are the ones the skin's store shows.
		ProductCatalog catalog = new AppPurchase(engine, null, 2);
		// Every world but the first can be opened with its own key.
		FlingUtils.addLevelKeys(engine, catalog, 1, 3);
		return new BillingController(engine, catalog, this, this, LICENSE_KEY);
	}

	@Override
	public void onEngineCreated(GameEngine engine)
	{
		super.onEngineCreated(engine);
		FlingUtils.registerLoaders(engine);
		ResourceBank bank = engine.getResourceBank();
		bank.registerLoader(new BackgroundFactory(bank));
	}
}
