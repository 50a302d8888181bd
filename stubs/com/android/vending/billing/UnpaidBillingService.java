// Stand-in for the store app's in-app billing service, which is outside code that cannot be had
// here. It answers unpaid: the details of each sku asked (titled by its sku, at 1.00), nothing
// owned but what a test's own call to own() adds (consuming takes it away again), and every buy
// ends without payment.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {
	private final ArrayList<String> owned = new ArrayList<>();
	private final ArrayList<String> signatures = new ArrayList<>();

	/** For a test's own call only: the store then lists this signed purchase record as owned. */
	public void own(String purchaseData, String signature) {
		owned.add(purchaseData);
		signatures.add(signature);
	}

	@Override
	public int a(int apiVersion, String packageName, String type) {
		return 0;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skus.getStringArrayList("ITEM_ID_LIST"))
			details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"1.00\",\"title\":\"" + sku + "\"}");
		return answer(0, "DETAILS_LIST", details);
	}

	/** The buyer leaves the payment unfinished: 1, cancelled by the user. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		return answer(1, null, null);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = answer(0, "INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
		return answer;
	}

	/** Consumes the owned record with this token (0); 8, item not owned, when there is none. */
	@Override
	public int b(int apiVersion, String packageName, String purchaseToken) {
		for (int i = 0; i < owned.size(); i++) {
			try {
				if (!purchaseToken.equals(new org.json.JSONObject(owned.get(i)).optString("purchaseToken")))
					continue;
			} catch (org.json.JSONException e) {
				continue;
			}
			owned.remove(i);
			signatures.remove(i);
			return 0;
		}
		return 8;
	}

	private static Bundle answer(int code, String key, ArrayList<String> list) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		if (key != null)
			answer.putStringArrayList(key, list);
		return answer;
	}
}
