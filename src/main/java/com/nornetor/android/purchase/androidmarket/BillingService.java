/*
 * Connects to the version 2 market billing service and forwards its results to
 * PurchaseManagerAndroidMarket. initialize must run before start, since binding and every request
 * use the stored context, manager and binder adapter. Once bound, onServiceConnected asks whether
 * billing is supported and sets the manager's restore flag. requestPurchase and
 * restoreTransactions each send one request through send and report its response code to the
 * manager.
 */
package com.nornetor.android.purchase.androidmarket;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Sends requests to the market billing service (version 2) and passes its answers to the
 * purchase manager. Purchase state notifications are not handled: this path credits no purchase.
 */
public class BillingService implements ServiceConnection
{
  /** A notification sent by the market about a purchase. */
  public static class Notification
  {
    public final String notificationId;

    public Notification(String notificationId)
    {
      this.notificationId = notificationId;
    }
  }

  /** The market's answer to a purchase request. */
  public static class PurchaseResponse
  {
    public final long requestId;
    public final String sku;

    public PurchaseResponse(long requestId, String sku)
    {
      this.requestId = requestId;
      this.sku = sku;
    }
  }

  private Context context;
  private PurchaseManagerAndroidMarket manager;
  /**
   * Turns the raw binder into the service interface and carries each request Bundle to it.
   */
  private IMarketBilling marketBilling;
  private IInterface service;

  public void initialize(Context context, PurchaseManagerAndroidMarket manager, IMarketBilling marketBilling)
  {
    this.context = context;
    this.manager = manager;
    this.marketBilling = marketBilling;
  }

  /** Binds to the market; restoring is enabled once billing is reported supported. */
  public void start()
  {
    Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
    intent.setPackage("com.android.vending");
    // When the bind cannot even start, onServiceConnected never runs, so restoring is switched off
    // here.
    if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE))
      manager.setRestoreEnabled(false);
  }

  public void stop()
  {
    if (service != null)
    {
      // The null check keeps unbindService from running when no connection was made or it has
      // already been dropped.
      context.unbindService(this);
      service = null;
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    service = (binder == null) ? null : marketBilling.asInterface(binder);
    // With a null binder, service stays null, send returns null and responseCode gives
    // RESULT_SERVICE_UNAVAILABLE, so restoring ends up disabled.
    Bundle response = send("CHECK_BILLING_SUPPORTED", null);
    manager.setRestoreEnabled(responseCode(response) == BillingConstants.ResponseCode.RESULT_OK);
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    service = null;
  }

  public void requestPurchase(String sku, String developerPayload)
  {
    Bundle request = new Bundle();
    request.putString("ITEM_ID", sku);
    if (developerPayload != null)
      request.putString("DEVELOPER_PAYLOAD", developerPayload);
    Bundle response = send("REQUEST_PURCHASE", request);
    BillingConstants.ResponseCode code = responseCode(response);
    PendingIntent buyIntent = (response == null) ? null : (PendingIntent) response.getParcelable("PURCHASE_INTENT");
    // The buy page opens only for RESULT_OK with a PURCHASE_INTENT present; the manager is told
    // the outcome either way.
    if (code == BillingConstants.ResponseCode.RESULT_OK && buyIntent != null)
      manager.launchBuyPage(buyIntent, new Intent());
    // Without a response, or without REQUEST_ID in it, the reported request id is -1.
    long requestId = (response == null) ? -1 : response.getLong("REQUEST_ID", -1);
    manager.onPurchaseResponse(context, new PurchaseResponse(requestId, sku), code);
  }

  public void restoreTransactions()
  {
    Bundle request = new Bundle();
    // Each restore request carries a fresh random nonce.
    request.putLong("NONCE", new java.security.SecureRandom().nextLong());
    Bundle response = send("RESTORE_TRANSACTIONS", request);
    manager.onPurchaseResponse(context, null, responseCode(response));
  }

  private Bundle send(String method, Bundle extras)
  {
    // While not bound or after a disconnect no request is made, and callers get null.
    if (service == null)
      return null;
    Bundle request = new Bundle();
    request.putString("BILLING_REQUEST", method);
    request.putInt("API_VERSION", 2);
    request.putString("PACKAGE_NAME", context.getPackageName());
    // Extras are added after the standard keys, so an extra with the same key replaces that key's
    // value.
    if (extras != null)
      request.putAll(extras);
    return marketBilling.sendBillingRequest(service, request);
  }

  private static BillingConstants.ResponseCode responseCode(Bundle response)
  {
    // A missing bundle reads as RESULT_SERVICE_UNAVAILABLE; a bundle without RESPONSE_CODE falls
    // back to code 6 and so to RESULT_ERROR.
    return (response == null) ? BillingConstants.ResponseCode.RESULT_SERVICE_UNAVAILABLE
        : BillingConstants.ResponseCode.valueOf(response.getInt("RESPONSE_CODE", BillingConstants.ResponseCode.RESULT_ERROR.getCode()));
  }
}
