package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.nornetor.billing.Product;
import com.nornetor.billing.ProductCatalog;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.scene.SceneNode;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {

    /** A store that knows every sku asked, owns nothing and ends every buy unpaid. */
    static class Store extends IInAppBillingService.Stub {
        @Override public int a(int apiVersion, String packageName, String type) { return 0; }

        @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST"))
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"1.00\",\"title\":\"" + sku + "\"}");
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 1);
            return answer;
        }

        @Override public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override public int b(int apiVersion, String packageName, String token) { return 8; }
    }

    @Test
    public void storeListsTheCatalogueABuyEndsUnpaidAndBackReturns() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), new Store());
        StartDriver start = new StartDriver();
        start.launch();
        for (int frames = 0; frames < 400 && !start.screen().startsWith("2004 "); frames += 10)
            start.idle(10);
        start.idle(60);
        start.run(new String[] {"tap", "740", "348"});
        start.idle(60);
        assertTrue(start.screen(), start.screen().startsWith("2013 "));
        PurchaseManager store = start.engine.getEffectsManager();
        ProductCatalog catalog = store.getCatalog();
        assertEquals(6, catalog.getProductCount());
        assertEquals(catalog.getProductCount(), cards(start.engine.getContext().getCurrentScene()));
        Product key = catalog.findProductBySku("levelset_key_open_2");
        assertEquals("1.00", key.getDescription());
        assertTrue(store.requestPurchase(key));
        start.idle(30);
        assertEquals("the buy ended unpaid", 0, key.getState());
        store.restorePurchases();
        start.idle(30);
        assertEquals(2, store.getState());
        for (int i = 0; i < catalog.getProductCount(); i++)
            assertFalse(catalog.getProduct(i).getSku(), catalog.getProduct(i).isPurchased());
        start.run(new String[] {"back"});
        start.idle(60);
        assertTrue(start.screen(), start.screen().startsWith("2004 "));
        start.controller.pause().stop().destroy();
    }

    static int cards(SceneNode n) {
        // A product card has a buy button (slot 4 of its layout).
        int count = n instanceof ColorCardsView && n.getChildSlot(0).getChildSlot(4) != null ? 1 : 0;
        for (int i = 0; i < n.getChildCapacity(); i++)
            if (n.getChildSlot(i) != null)
                count += cards(n.getChildSlot(i));
        return count;
    }
}
