/*
 * Describes the calls made on a binder-based billing service. asInterface turns an IBinder into
 * the IInterface that every other method takes as its first argument, together with an API version
 * and a package name.
 */
package com.nornetor.android.purchase.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface BillingService
{
    int isBillingSupported(IInterface billingService, int apiVersion, String packageName, String type);

    Bundle getPurchases(IInterface billingService, int apiVersion, String packageName, String type, String continuationToken);

    IInterface asInterface(IBinder service);

    Bundle getBuyIntentExtra(IInterface billingService, int apiVersion, String packageName, String type, Bundle bundle);

    int consumePurchase(IInterface billingService, int apiVersion, String packageName, String purchaseId);

    Bundle getPurchaseHistory(IInterface billingService, int apiVersion, String packageName, String type, String startPurchaseId, String quantity);
}
