/*
 * Drives version 3 in-app billing through the static BillingService facade, which must be
 * installed with bindBilling before any helper connects. setSetupListener binds and reports
 * support; once service is set, queryInventory, launch and consume call the facade synchronously
 * and answer their listeners with a BillingResponse. launch stores a request code and listener
 * that handleActivityResult later uses up to turn the buy page's result into a Purchase. Purchases
 * from both the owned-items query and the buy page count as successful only when verify accepts
 * them against the licence key.
 */
package com.nornetor.android.purchase.billing.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.nornetor.android.purchase.billing.BillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3): binds to it, queries owned items
 * and item details, launches a purchase and checks each purchase's signature against the
 * licence key before it is reported.
 */
public class BillingHelper
{
    public interface SetupListener
    {
        void onSetupFinished(BillingResponse response);
    }

    public interface QueryListener
    {
        void onPurchasesQueried(BillingResponse response, Inventory inventory);
    }

    public interface ConsumeListener
    {
        void onConsumeFinished(BillingResponse response, Purchase purchase);
    }

    public interface VerifyListener
    {
        void onVerifyFinished(Purchase purchase, BillingResponse response);
    }

    private static final int    API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";

    /**
     * Shared by every helper instance; onServiceConnected dereferences it, so bindBilling has to
     * run first.
     */
    private static BillingService billingService;

    /**
     * The application context is kept, so the helper does not hold on to the Activity or other
     * context it was given.
     */
    private final Context        context;
    private final String         licenseKey;
    private IInterface           service;
    private ServiceConnection    connection;
    /**
     * requestCode and purchaseListener are set together by launch; purchaseListener is null until
     * then and after each result, which is how handleActivityResult tells whether a purchase is
     * pending.
     */
    private int                  requestCode;
    private ConsumeListener      purchaseListener;

    /** The service calls go through this facade, which the activity implements. */
    public static void bindBilling(BillingService facade)
    {
        billingService = facade;
    }

    public BillingHelper(Context context, String licenseKey)
    {
        this.context = context.getApplicationContext();
        this.licenseKey = licenseKey;
    }

    /** Binds to the billing service and reports whether in-app billing is supported. */
    public void setSetupListener(final SetupListener listener)
    {
        connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                // A null binder and a null interface from the facade both end setup with code 3.
                service = (binder == null) ? null : billingService.asInterface(binder);
                if(service == null)
                {
                    listener.onSetupFinished(new BillingResponse(3, "Billing service unavailable on device"));
                    return;
                }
                int code = billingService.isBillingSupported(service, API_VERSION, context.getPackageName(), ITEM_TYPE);
                // Any non-zero code from isBillingSupported is passed through unchanged as the
                // setup result.
                listener.onSetupFinished(new BillingResponse(code, code == 0 ? "Setup successful" : "Billing not supported"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                service = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding fails, the connection is dropped so that close will not try to unbind it.
        if(!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
        {
            connection = null;
            listener.onSetupFinished(new BillingResponse(3, "Billing service unavailable on device"));
        }
    }

    /** Reads the owned items and, when asked, the details of the given skus. */
    public void queryInventory(boolean querySkuDetails, List<String> skus, QueryListener listener)
    {
        Inventory inventory = new Inventory();
        BillingResponse response;
        // Before setup connects nothing is queried; the listener still gets an empty inventory,
        // with code 3.
        if(service == null)
        {
            response = new BillingResponse(3, "Billing service unavailable on device");
        }
        else
        {
            int code = queryPurchases(inventory);
            // Sku details are fetched only when asked and only after owned purchases were read
            // without error; a details failure keeps the purchases already in the inventory.
            if((code == 0) && querySkuDetails)
            {
                code = querySkuDetails(skus, inventory);
            }
            response = new BillingResponse(code, code == 0 ? "Inventory refresh successful" : "Error refreshing inventory");
        }
        listener.onPurchasesQueried(response, inventory);
    }

    /** Asks the service for the buy page of the sku and starts it for a result. */
    public void launch(Activity activity, String sku, int requestCode, ConsumeListener listener)
    {
        if(service == null)
        {
            listener.onConsumeFinished(new BillingResponse(3, "Billing service unavailable on device"), null);
            return;
        }
        // The bundle from this facade call is read for the sku's BUY_INTENT, with an empty
        // developer payload sent along.
        Bundle buyIntentBundle = billingService.getPurchaseHistory(service, API_VERSION, context.getPackageName(), sku, ITEM_TYPE, "");
        int code = responseCode(buyIntentBundle);
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        if((code != 0) || (pendingIntent == null))
        {
            // A success code without a pending intent is reported as 6; any other code is passed
            // on as it is.
            listener.onConsumeFinished(new BillingResponse(code == 0 ? 6 : code, "Unable to buy item"), null);
            return;
        }
        // Stored before the page starts so handleActivityResult can match the result that comes
        // back.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        try
        {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        }
        catch(IntentSender.SendIntentException e)
        {
            // Clearing the listener keeps a later result with the same request code from being
            // taken for this failed launch.
            purchaseListener = null;
            listener.onConsumeFinished(new BillingResponse(-1004, "Failed to send intent"), null);
        }
    }

    /** Handles the buy page's result; false when the request code is not the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning false lets the caller route results of other requests elsewhere; a second
        // result for the same purchase also returns false, because the listener was already
        // cleared.
        if((requestCode != this.requestCode) || (purchaseListener == null))
        {
            return false;
        }
        ConsumeListener listener = purchaseListener;
        // Cleared before any callback, so each launched purchase is reported once.
        purchaseListener = null;

        if((resultCode != Activity.RESULT_OK) || (data == null))
        {
            // Missing data is reported as -1002 and any other cancelled or failed page as -1005,
            // both without a purchase.
            listener.onConsumeFinished(new BillingResponse(data == null ? -1002 : -1005, "User cancelled"), null);
            return true;
        }
        int code = responseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if((code != 0) || (purchaseData == null) || (signature == null))
        {
            // A success code with missing purchase data or signature becomes -1008.
            listener.onConsumeFinished(new BillingResponse(code == 0 ? -1008 : code, "Purchase failed"), null);
            return true;
        }
        try
        {
            Purchase purchase = new Purchase(ITEM_TYPE, purchaseData, signature);
            // A purchase that fails verification is still handed over, but with code -1003 so the
            // listener can tell it apart.
            if(verify(purchaseData, signature))
            {
                listener.onConsumeFinished(new BillingResponse(0, "Success"), purchase);
            }
            else
            {
                listener.onConsumeFinished(new BillingResponse(-1003, "Signature verification failed"), purchase);
            }
        }
        catch(JSONException e)
        {
            // Purchase construction throws JSONException on unparsable purchase data, which is
            // reported as -1002.
            listener.onConsumeFinished(new BillingResponse(-1002, "Failed to parse purchase data"), null);
        }
        return true;
    }

    /** Consumes a purchase so that it can be bought again. */
    public void consume(Purchase purchase, VerifyListener listener)
    {
        // Without a connection the facade is not called and code 3 is reported.
        int code = (service == null) ? 3 : billingService.consumePurchase(service, API_VERSION, context.getPackageName(), purchase.getToken());
        listener.onVerifyFinished(purchase, new BillingResponse(code, code == 0 ? "Successful consume" : "Error consuming"));
    }

    public void close()
    {
        if(connection != null)
        {
            // Unbinds only a connection setSetupListener made; service is cleared either way, so
            // later calls report code 3.
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    private int queryPurchases(Inventory inventory)
    {
        // Owned items arrive in pages: each response may carry a continuation token, and the loop
        // asks again with it until the token is null or empty.
        String continueToken = null;
        do
        {
            Bundle owned = billingService.getPurchases(service, API_VERSION, context.getPackageName(), ITEM_TYPE, continueToken);
            int code = responseCode(owned);
            if(code != 0)
            {
                return code;
            }
            // The two lists are read as parallel, entry i of the data matching entry i of the
            // signatures.
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if((dataList == null) || (signatureList == null))
            {
                return -1002;
            }
            for(int i = 0; i < dataList.size(); i++)
            {
                // Only purchases whose signature checks out are owned.
                if(verify(dataList.get(i), signatureList.get(i)))
                {
                    try
                    {
                        inventory.addPurchase(new Purchase(ITEM_TYPE, dataList.get(i), signatureList.get(i)));
                    }
                    catch(JSONException e)
                    {
                        // One unparsable entry aborts the whole query with -1002, leaving earlier
                        // entries in the inventory.
                        return -1002;
                    }
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        }
        while(continueToken != null && !continueToken.isEmpty());
        return 0;
    }

    private int querySkuDetails(List<String> skus, Inventory inventory)
    {
        // An empty sku list needs no request and counts as success.
        if(skus.isEmpty())
        {
            return 0;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = billingService.getBuyIntentExtra(service, API_VERSION, context.getPackageName(), ITEM_TYPE, query);
        int code = responseCode(details);
        if(code != 0)
        {
            return code;
        }
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if(list == null)
        {
            return -1002;
        }
        for(String json : list)
        {
            try
            {
                // Each DETAILS_LIST entry is a JSON string parsed into a SkuDetails.
                inventory.addSkuDetails(new SkuDetails(ITEM_TYPE, json));
            }
            catch(JSONException e)
            {
                return -1002;
            }
        }
        return 0;
    }

    private static int responseCode(Bundle bundle)
    {
        // For example, an Integer or Long 7 gives 7, a bundle without RESPONSE_CODE gives 0, and a
        // null bundle or a non-number value gives 6.
        Object code = (bundle == null) ? null : bundle.get("RESPONSE_CODE");
        // A missing code means success; the service sends an int, some versions a long.
        return (code instanceof Number) ? ((Number) code).intValue() : (code == null && bundle != null ? 0 : 6);
    }

    /** Checks the store's RSA signature of the purchase data against the licence key. */
    private boolean verify(String signedData, String signature)
    {
        // With no licence key every check fails, so queryPurchases adds nothing and each completed
        // buy is reported with -1003.
        if((licenseKey == null) || licenseKey.isEmpty() || (signature == null) || signature.isEmpty())
        {
            return false;
        }
        try
        {
            // The licence key is decoded as a Base64 X.509 RSA public key; the Base64 signature is
            // checked as SHA1withRSA over the UTF-8 bytes of the purchase data.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(licenseKey)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(signedData.getBytes("UTF-8"));
            return check.verify(Base64.getDecoder().decode(signature));
        }
        catch(Exception e)
        {
            // Any failure to decode the key or signature, or to run the check, counts as a failed
            // verification.
            return false;
        }
    }
}
