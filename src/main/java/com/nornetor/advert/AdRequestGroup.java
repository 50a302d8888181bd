/*
 * Request that also carries an array of sub-requests; getRequest(n) needs 0 <= n <
 * getRequestCount().
 */
package com.nornetor.advert;

public class AdRequestGroup extends AdRequest {
	private final AdRequest[] requests;

	public AdRequestGroup(AdPlacement placement, AdAdapter adapter, int adType, int slotIndex, int slotSize, AdRequest[] requests) {
		super(placement, adapter, adType, slotIndex, slotSize);
		this.requests = requests;
	}

	public final int getRequestCount() {
		return requests.length;
	}

	public final AdRequest getRequest(int n) {
		return requests[n];
	}
}
