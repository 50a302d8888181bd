/*
 * Drives BillingHelper under Robolectric against an in-process UnpaidBillingService that stands in
 * for the store's billing component. Each test binds that service, builds a helper through setUp,
 * which idles the main looper so the asynchronous setup answer reaches the setup field, and then
 * calls query or launch. Those calls take lambdas that copy their results into fields, and the
 * assertions read those fields straight after the call returns. The last test checks the
 * ResponseCodes mapping of raw service codes on its own.
 */
package com.nornetor.android.purchase.billing.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.UnpaidBillingService;
import com.galnerio.fling.app.FlingMainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store path: the launch activity's billing facade, talking to a store that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    /**
     * These are the fields the listener lambdas write into. JUnit builds a fresh test instance for
     * each test, so every field starts null in each test.
     */
    Application app;
    UnpaidBillingService store;
    BillingResponse setup;
    BillingResponse queried;
    Inventory inventory;
    BillingResponse bought;

    @Before
    public void bindStore() {
        app = RuntimeEnvironment.getApplication();
        store = new UnpaidBillingService();
        // Robolectric then hands this stub to any bindService call for the store's billing
        // component; withoutAStoreBillingIsUnavailable rebinds the same name to null.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), store);
        BillingHelper.bindBilling(new FlingMainActivity());
    }

    BillingHelper setUp(String key) {
        BillingHelper helper = new BillingHelper(app, key);
        helper.setSetupListener(response -> setup = response);
        // Idling the main looper runs the queued main-thread work, so the setup listener has fired
        // before the helper is returned; the assertions on setup depend on this.
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    @Test
    public void detailsComeFromTheSkusAskedAndNothingIsOwned() {
        BillingHelper helper = setUp(null);
        assertTrue(setup.isSuccess());
        // The stub answers each sku asked with a price of 1.00 and lists nothing as owned; the
        // callback has run by the time the asserts read queried and inventory.
        helper.queryInventory(true, Arrays.asList("remove_adverts", "levelset_key_open_2"), (r, inv) -> { queried = r; inventory = inv; });
        assertTrue(queried.isSuccess());
        assertEquals("1.00", inventory.getSkuDetails("levelset_key_open_2").getPrice());
        assertFalse(inventory.hasPurchase("remove_adverts"));
    }

    @Test
    public void aPurchaseThatFailsVerificationIsNotOwned() {
        // The store now lists this purchase record with its signature string; setUp(null) gives
        // the helper no licence key to check it against.
        store.own("{\"orderId\":\"1\",\"productId\":\"remove_adverts\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl");
        BillingHelper helper = setUp(null);
        helper.queryInventory(false, new ArrayList<String>(), (r, inv) -> { queried = r; inventory = inv; });
        assertTrue(queried.isSuccess());
        assertFalse("no licence key: nothing verifies", inventory.hasPurchase("remove_adverts"));
    }

    @Test
    public void aBuyEndsUnpaid() {
        BillingHelper helper = setUp(null);
        // The stub's getBuyIntent answers code 1, so the purchase callback has already run with a
        // failed response when launch returns.
        helper.launch(null, "remove_adverts", 10001, (response, purchase) -> bought = response);
        assertNotNull(bought);
        assertFalse(bought.isSuccess());
    }

    @Test
    public void withoutAStoreBillingIsUnavailable() {
        // Binding the component to null leaves no service, and the test expects code 3 both from
        // setup and from a later query.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), null);
        BillingHelper helper = setUp(null);
        assertEquals(3, setup.getCode());
        helper.queryInventory(false, new ArrayList<String>(), (r, inv) -> queried = r);
        assertEquals(3, queried.getCode());
    }

    @Test
    public void serviceCodesMapToThePurchaseStatusTheStoreShows() {
        // 0 bought, 1 (and the helper's -1005) cancelled, 3 to 5 passed on, anything else failed.
        assertEquals(0, com.nornetor.android.purchase.billing.ResponseCodes.mapPurchaseResponse(0));
        assertEquals(1, com.nornetor.android.purchase.billing.ResponseCodes.mapPurchaseResponse(1));
        assertEquals(1, com.nornetor.android.purchase.billing.ResponseCodes.mapPurchaseResponse(-1005));
        assertEquals(3, com.nornetor.android.purchase.billing.ResponseCodes.mapPurchaseResponse(3));
        assertEquals(5, com.nornetor.android.purchase.billing.ResponseCodes.mapPurchaseResponse(5));
        // 7 is none of 0, 1, -1005 or 3 to 5, so it maps to 6.
        assertEquals(6, com.nornetor.android.purchase.billing.ResponseCodes.mapPurchaseResponse(7));
        assertEquals(0, com.nornetor.android.purchase.billing.ResponseCodes.mapConsumeResponse(0));
        // 8 is what the stub's consume answers for a token it does not own, and it maps to 1.
        assertEquals(1, com.nornetor.android.purchase.billing.ResponseCodes.mapConsumeResponse(8));
    }
}
