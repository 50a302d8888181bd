package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.vending.billing.UnpaidBillingService;
import com.nornetor.billing.ProductCatalog;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.scene.SceneNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The store from the main menu, with a store service that answers unpaid: it lists the catalogue's
 * products at the service's prices, a card's item opens the purchase menu (2045) with them all, a
 * tap on a card's buy item ends unpaid, a tap on restore finds nothing, back returns.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {

    /** The store's stand-in, noting what is asked of it. */
    static class Store extends UnpaidBillingService {
        String bought;
        int restores;
        @Override public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
            bought = sku;
            return super.getBuyIntent(version, pkg, sku, type, payload);
        }
        @Override public Bundle getPurchases(int version, String pkg, String type, String token) {
            restores++;
            return super.getPurchases(version, pkg, type, token);
        }
    }

    @Test
    public void storeListsTheCatalogueABuyEndsUnpaidAndBackReturns() throws Exception {
        Store service = new Store();
        StartDriver start = new StartDriver();
        start.store = service;
        start.launch();
        start.idle(300);
        assertTrue(start.screen(), start.screen().startsWith("2004 "));
        start.run(new String[] {"tap", "740", "348"});
        start.idle(60);
        assertTrue(start.screen(), start.screen().startsWith("2013 "));
        PurchaseManager store = start.engine.getEffectsManager();
        ProductCatalog catalog = store.getCatalog();
        assertEquals(catalog.getProductCount(), cards(start.engine.getBaseScreen().getCurrentScene()));
        assertEquals("1.00", catalog.findProductBySku("levelset_key_open_2").getDescription());
        // The first card's item opens the purchase menu (2045) with every product; back returns.
        start.run(new String[] {"tap", "491", "190"});
        start.idle(60);
        assertTrue(start.screen(), start.screen().startsWith("2045 "));
        assertEquals(catalog.getProductCount(), cards(start.engine.getBaseScreen().getCurrentScene()));
        start.run(new String[] {"back"});
        start.idle(60);
        assertTrue(start.screen(), start.screen().startsWith("2013 "));
        // The list scrolls up to the first card's buy item, which asks the store and ends unpaid.
        start.run(new String[] {"drag", "300", "450", "300", "100"});
        start.idle(30);
        start.run(new String[] {"tap", "301", "390"});
        start.idle(30);
        assertEquals("the buy ended unpaid", 0, catalog.findProductBySku(service.bought).getState());
        int restores = service.restores;
        start.run(new String[] {"tap", "308", "445"});
        start.idle(90);
        assertEquals(restores + 1, service.restores);
        assertEquals(2, store.getState());
        assertTrue(start.screen(), start.screen().startsWith("2013 "));
        for (int i = 0; i < catalog.getProductCount(); i++)
            assertFalse(catalog.getProduct(i).getSku(), catalog.getProduct(i).isPurchased());
        start.run(new String[] {"back"});
        start.idle(60);
        assertTrue(start.screen(), start.screen().startsWith("2004 "));
        start.controller.pause().stop().destroy();
    }

    /** The product cards on the screen: those with a buy item (slot 4 of the card's layout). */
    static int cards(SceneNode n) {
        int count = n instanceof ColorCardsView && n.getChildSlot(0).getChildSlot(4) != null ? 1 : 0;
        for (int i = 0; i < n.getChildCapacity(); i++)
            if (n.getChildSlot(i) != null)
                count += cards(n.getChildSlot(i));
        return count;
    }
}
