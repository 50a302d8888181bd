package com.nornetor.android.purchase.androidmarket;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.nornetor.billing.Product;
import com.nornetor.billing.ProductCatalog;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.log.Log2;
import com.nornetor.property.PropertyMap;

import java.lang.reflect.Method;

/**
 * A class to manage the Android Market purchase venue
 */
public class PurchaseManagerAndroidMarket extends PurchaseManager
{
  // The activity we use to launch the market purchase UI
  private Activity activity;  
  
  // Talks to the market billing service
  private BillingService billingService;
  
  // Post UI requests to this handler
  private Handler handler;
  
  private IMarketBilling marketBilling;

  
  @Override
  public void dispose()
  {
    super.dispose();
    billingService.stop();
  }

  /**
   * Called to populate a property map to describe ourselves
   */
  @Override
  protected void initSettings(PropertyMap event)
  {
  	super.initSettings(event);
    event.putValue("SERVICE_NAME_TEXT_ID", 1634624621);
    event.putValue("SERVICE_IMAGE_SMALL_PATH", (Object) "AndroidMarket/marketlogo.png");
    event.putInt("SERVICE_IMAGE_SMALL_SIZE_X", 256);
    event.putValue("SERVICE_IMAGE_SMALL_SIZE_Y", 60);
  }

  /**
   * Protected constructor.
   */
  protected PurchaseManagerAndroidMarket() 
  {
    super(null, null);
  }
  
  /**
   * Called when the catalog has been updated.
   *
   * @see com.nornetor.billing.PurchaseManager#onCatalogChanged(com.nornetor.billing.ProductCatalog)
   */
  @Override
  protected void onCatalogChanged(ProductCatalog newCatalog)
  {
    super.onCatalogChanged(newCatalog);
  }

  /**
   * Creates an instance of the BillingService to handle all sorts of messages
   * thrown at us by the Market service
   *
   */
  @Override
  public void start()
  {
    super.start();
    // Start up the market billing service, extracting android-specific info
    Context context = activity.getApplicationContext();
    billingService = new BillingService();
    billingService.initialize(context, this, marketBilling);

    handler = new Handler();
    
    billingService.start();
  }

  /**
   * Called when the symbolic ID of the product returned by getCatalog() is selected.
   * @see com.nornetor.billing.PurchaseManager#buyProduct(com.nornetor.billing.Product)
   */
  @Override
  protected boolean buyProduct(final Product product)
  {
    final String sku = product.getSku();
    handler.post(new Runnable() {
      public void run()
      {
        // Request to buy this product.
        billingService.requestPurchase(sku, null);
      }
    });
    return (true);
  }


  /**
   * Posts a request to restore transactions.
   */
  @Override
  protected void onRequestDone(int flags)
  {
    handler.post(new Runnable() {
      public void run()
      {
        billingService.restoreTransactions();
      }
    });
  }  

    /**
     * Reflective startIntentSender call, used when available
     */
    private static final Class[] startIntentSenderSignature = { IntentSender.class, Intent.class, int.class, int.class, int.class };
    private Method startIntentSenderMethod;
    private Object[] startIntentSenderArgs;


    /**
   * Launches the purchase page for the given pending intent.
   * @param buyIntent
   */
  private void startBuyPageActivity(PendingIntent buyIntent, Intent intent) {
      if(startIntentSenderMethod != null){

          try {
              startIntentSenderArgs[0] = buyIntent.getIntentSender();
              startIntentSenderArgs[1] = intent;
              startIntentSenderArgs[2] = Integer.valueOf(0);
              startIntentSenderArgs[3] = Integer.valueOf(0);
              startIntentSenderArgs[4] = Integer.valueOf(0);
              startIntentSenderMethod.invoke(activity, startIntentSenderArgs);
          }  catch (Exception e) {
              Log2.log("PurchaseManagerAndroidMarket", "startBuyPageActivity", "error starting activity"+e );
          }

      }
      else {
          try {
              buyIntent.send(activity, 0 /* code */, intent);
          } catch (PendingIntent.CanceledException e) {
              Log2.log("PurchaseManagerAndroidMarket", "startBuyPageActivity", "error starting activity"+e );
          }
      }
  }

  
  
  /**
   * Called to update our state to match that of the marketplace
   *
   */
  void setRestoreEnabled(boolean on)
  {
        notifyStatus(on ? 0 : 6);

  }

  /**
   * Launches the buy page for the given pending intent
   * @param buyIntent
   */
  void launchBuyPage(PendingIntent buyIntent, Intent intent)
  {
    startBuyPageActivity(buyIntent, intent);
  }
 


  /**
   * Reports a purchase state change for a product in our catalog.
   */
  void handlePurchaseState(Context context, BillingConstants.PurchaseState purchaseState, String skuStr, String message, long purchaseTime, String signature)
  {
    // See if we have this sku in our catalog
    Product product = getCatalog().findProductBySku(skuStr);
    if(product != null)
    {
      notifyTransaction(product, purchaseState.getState(), purchaseTime, message, null);
    }
  }

  /**
   * Notification responses need no handling here.
   * @param context
   * @param notification
   * @param responseCode
   */
  void onNotify(Context context, BillingService.Notification notification, BillingConstants.ResponseCode responseCode)
  {
  }
  

  
  
  /**
   * Passes the response code of a purchase request on with the current request flags.
   * @param context
   * @param purchaseResponse
   * @param responseCode
   */
  void onPurchaseResponse(Context context, BillingService.PurchaseResponse purchaseResponse, BillingConstants.ResponseCode responseCode)
  {
    markFlags(responseCode.getCode(), getRequestFlags());
  }
}
