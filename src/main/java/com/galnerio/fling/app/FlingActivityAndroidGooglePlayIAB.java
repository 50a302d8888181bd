/*
 * Adapts the app's BillingService interface to Google Play's IInAppBillingService binder.
 * asInterface turns the bound IBinder into a service proxy. Each other method casts the IInterface
 * it receives back to IInAppBillingService, forwards its arguments unchanged and returns the
 * result as it comes. Callers must pass an IInterface that is an IInAppBillingService, such as one
 * from asInterface, or the cast throws ClassCastException.
 */
package com.galnerio.fling.app;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.android.vending.billing.IInAppBillingService;
import com.nornetor.android.purchase.billing.BillingService;

/**
 * Platform-specific activity for Google Play In-App billing.
 */
public abstract class FlingActivityAndroidGooglePlayIAB extends FlingActivity implements BillingService
{
	@Override
	public IInterface asInterface(IBinder service)
	{
		return IInAppBillingService.Stub.asInterface(service);
	}


	@Override
	public int isBillingSupported(IInterface service, int billingVersion, String productPackage, String productType)
	{
		return ((IInAppBillingService) service).a(billingVersion, productPackage, productType);
	}


	/**
	 * Forwards to the service's getSkuDetails, passing apiVersion, module, productType and bundle
	 * in that order.
	 */
	@Override
	public Bundle getBuyIntentExtra(IInterface service, int apiVersion, String module, String productType, Bundle bundle)
	{
		return ((IInAppBillingService) service).getSkuDetails(apiVersion, module, productType, bundle);
	}


	/**
	 * Forwards to the service's getBuyIntent, with the continuation token and the extra string as
	 * its last two arguments.
	 */
	@Override
	public Bundle getPurchaseHistory(IInterface service, int apiVersion, String module, String productType, String continuationToken, String additionalInfo)
	{
		return ((IInAppBillingService) service).getBuyIntent(apiVersion, module, productType, continuationToken, additionalInfo);
	}


	@Override
	public Bundle getPurchases(IInterface service, int apiVersion, String module, String productType, String continuationToken)
	{
		return ((IInAppBillingService) service).getPurchases(apiVersion, module, productType, continuationToken);
	}


	@Override
	public int consumePurchase(IInterface service, int apiVersion, String module, String purchaseToken)
	{
		return ((IInAppBillingService) service).b(apiVersion, module, purchaseToken);
	}
}
