/*
 * Connects the purchase manager to an asynchronous BillingHelper. start creates the helper, and
 * every store answer comes back through one of the listener callbacks. onRequestDone queries the
 * store for catalog products not flagged 64. onPurchasesQueried copies prices into those products
 * and sends owned purchases through launchPurchase, which acknowledges each one and either
 * consumes it or reports it as a transaction. The helper exists only between start and dispose, so
 * buyProduct and onRequestDone need start to have run first.
 */
package com.nornetor.android.purchase.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornetor.android.appcore.ActivityResultListener;
import com.nornetor.android.purchase.billing.model.BillingHelper;
import com.nornetor.android.purchase.billing.model.BillingHelper.ConsumeListener;
import com.nornetor.android.purchase.billing.model.BillingHelper.QueryListener;
import com.nornetor.android.purchase.billing.model.BillingHelper.SetupListener;
import com.nornetor.android.purchase.billing.model.BillingHelper.VerifyListener;
import com.nornetor.android.purchase.billing.model.BillingResponse;
import com.nornetor.android.purchase.billing.model.Inventory;
import com.nornetor.android.purchase.billing.model.Purchase;
import com.nornetor.android.purchase.billing.model.SkuDetails;
import com.nornetor.billing.ProductCatalog;
import com.nornetor.billing.Product;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.engine.GameEngine;
import com.nornetor.property.PropertyMap;

import java.util.ArrayList;
import java.util.List;

public class BillingController extends PurchaseManager implements ActivityResultListener, SetupListener, QueryListener, ConsumeListener, VerifyListener
{
    private final Activity             activity;
    private final BillingService       billingService;
    private final String               licenseKey;

    /**
     * Passed as the request code of the purchase flow that helper.launch starts.
     */
    private final int                  requestCode = 10001;

    /**
     * Null until start and again after dispose; onActivityResult and onVerifyFinished check for
     * null before using it.
     */
    private BillingHelper              helper;
    /**
     * Set by buyProduct, then read and cleared by onConsumeFinished when its callback arrives
     * without a Purchase.
     */
    private String                     pendingSku;

    public BillingController(GameEngine engine, ProductCatalog ProductCatalog, Activity activity, BillingService billingService, String licenseKey)
    {
        super(engine, ProductCatalog);

        this.activity = activity;
        this.billingService = billingService;
        this.licenseKey = licenseKey;
    }

    @Override
    public void dispose()
    {
        super.dispose();

        helper.close();
        // With the helper gone, later onActivityResult calls return false and onVerifyFinished
        // ignores late callbacks.
        helper = null;
    }

    @Override
    protected void initSettings(PropertyMap properties)
    {
        super.initSettings(properties);

        properties.putValue("SERVICE_NAME_TEXT_ID", Integer.valueOf(1634624621));

        properties.putBoolean("ENTER_CONSUMABLES_ENABLED", true);
    }

    @Override
    protected void onCatalogChanged(ProductCatalog catalog)
    {
        super.onCatalogChanged(catalog);
    }

    @Override
    public void start()
    {
        super.start();

        Context appContext = activity.getApplicationContext();
        BillingHelper.bindBilling(billingService);

        // Built only after the service is bound, so the helper is created once the binding is in
        // place.
        helper = new BillingHelper(appContext, licenseKey);

        // The setup result arrives later through onSetupFinished.
        helper.setSetupListener(this);
    }

    @Override
    protected boolean buyProduct(final Product product)
    {
        // Stores the catalog SKU, while the store flow below is given the product's display title
        // as its identifier.
        pendingSku = product.getSku();

        final BillingController controller = this;

        // The launch is posted to the UI thread, and true is returned before the flow finishes;
        // its outcome comes back through the listener callbacks.
        activity.runOnUiThread
        (   new Runnable()
            {
                @Override
                public void run()
                {
                    helper.launch(activity, product.getDisplayTitle(), requestCode, controller);
                }

            }//Runnable

        );//runOnUiThread

        return true;
    }

    @Override
    protected void onRequestDone(int status)
    {
        final ProductCatalog catalog = getCatalog();
        int count = catalog.getProductCount();
        final List<String> list = new ArrayList<>();

        // The display titles serve as store SKUs; for example, three products with one flagged 64
        // give a list of two titles.
        for(int index = 0; index < count; index++)
        {
            Product product = catalog.getProduct(index);

            // products flagged 64 are skipped by the store query
            if(product.hasAnyFlag(64) == false)
            {
                list.add(product.getDisplayTitle());
            }

        }//for

        final BillingController controller = this;

        activity.runOnUiThread
        (   new Runnable()
            {
                @Override
                public void run()
                {
                    // The answer comes back through onPurchasesQueried, which walks the catalog
                    // with the same flag-64 filter, so both loops see the same products.
                    helper.queryInventory(true, list, controller);
                }

            }//Runnable

        );//runOnUiThread
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns false when no helper exists, so the result is reported as not handled.
        return (helper == null) ? false : helper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSetupFinished(BillingResponse response)
    {
        int   status;

        if(response.isSuccess() == false)
        {
            // failure is reported through the mapped status below
        }

        // The status is derived from the response code whether or not setup succeeded; for
        // example, code 0 gives status 0 and code -1005 gives status 1.
        status = ResponseCodes.mapPurchaseResponse(response.getCode());

        notifyStatus(status);
    }

    @Override
    public void onPurchasesQueried(BillingResponse response, Inventory inventory)
    {
        int status;
        Product product;

        if(response.isSuccess() == false)
        {
            // Status 6 is the same value that mapPurchaseResponse gives for unrecognized codes.
            markFlags(6, getRequestFlags());
        }
        else
        {
            markFlags(0, getRequestFlags());
            final ProductCatalog catalog = getCatalog();
            int count = catalog.getProductCount();

            for(int index = 0; index < count; index++)
            {
                product = catalog.getProduct(index);

                if(product.hasAnyFlag(64) == false)
                {
                    String sku = product.getDisplayTitle();
                    SkuDetails skud = inventory.getSkuDetails(sku);

                    if(skud != null)
                    {
                        // The store's price string is kept in the product's description field.
                        product.setDescription(skud.getPrice());
                    }

                    if(inventory.hasPurchase(sku))
                    {
                        Purchase purchase = inventory.getPurchase(sku);
                        int purchaseState = purchase.getPurchaseState();

                        // Purchase states 0 and 2 pass through unchanged, and any other state
                        // becomes 1.
                        status = ResponseCodes.mapAckResponse(purchaseState);

                        launchPurchase(purchase, status);
                    }
                    else
                    {
                        // A product that is not owned is reported with state 1.
                        notifyStateChange(product, 1);
                    }
                }

            }//for
        }
    }



    @Override
    public void onConsumeFinished(BillingResponse response, Purchase purchase)
    {
        // Only code 0 gives status 0; every other code gives 1.
        int status = ResponseCodes.mapConsumeResponse(response.getCode());

        if(purchase == null)
        {
            // With no Purchase to go by, the product is found from the SKU saved by buyProduct.
            String sku = pendingSku;
            Product product = getCatalog().findProductBySku(sku);

            notifyStateChange(product, status);
        }
        else
        {
            // Purchases are matched to products by title, in line with the display titles used as
            // store SKUs.
            Product product = getCatalog().findProductByTitle(purchase.getSku());

            if(product != null)
            {
                if( (status == 0) ||
                    (status == 2))
                {
                    launchPurchase(purchase, status);
                }
                else
                {
                    notifyStateChange(product, status);
                }
            }
        }

        // Cleared in both branches, so each buy is matched with at most one consume callback.
        pendingSku = null;
    }

    @Override
    public void onVerifyFinished(Purchase purchase, BillingResponse response)
    {
        if(helper != null)
        {
            if(response.isSuccess() == true)
            {
                String sku = purchase.getSku();
                Product product = getCatalog().findProductByTitle(sku);

                if(product != null)
                {
                    // A verified purchase is always reported with status 0.
                    notifyTransaction(product, 0, purchase.getTime(), purchase.getOrderId(), purchase);
                }
            }
        }
    }

    private boolean acknowledgePurchase(Purchase purchase)
    {
        boolean flag = true;

        purchase.acknowledge();

        return flag;
    }

    /**
     * Purchases whose SKU matches no catalog title are dropped without any notification.
     */
    private void launchPurchase(Purchase purchase, int status)
    {
        String sku = purchase.getSku();
        Product product = getCatalog().findProductByTitle(sku);

        if(product != null)
        {
            if(acknowledgePurchase(purchase) == true)
            {
                // products flagged 32 are consumed before the transaction is reported
                if(product.hasAnyFlag(32))
                {
                    // The consume answer comes back through onConsumeFinished, which reports the
                    // outcome.
                    helper.consume(purchase, this);
                }
                else
                {
                    notifyTransaction(product, status, purchase.getTime(), purchase.getOrderId(), purchase);
                }
            }
            else
            {
                notifyStateChange(product, 1);
            }
        }
    }
}
