package com.nornetor.billing;

/**
 * A PurchaseListener can be registered with a PurchaseManager to receive PurchaseEvent objects, if interested.
 * <p/>
 * See PurchaseManager.addListener and PurchaseManager.removeListener.
 */
public interface PurchaseListener {
    /**
     * Called from PurchaseManager.recycle as queued events are drained.
     */
    public void onPurchaseEvent(PurchaseEvent event);
}
