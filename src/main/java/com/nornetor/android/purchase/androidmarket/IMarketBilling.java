package com.nornetor.android.purchase.androidmarket;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
* Access to the market billing service interface.
*/
public interface IMarketBilling {
        public IInterface asInterface(IBinder binder);
        public Bundle sendBillingRequest(IInterface service, Bundle info);
}
