package com.nornetor.billing;

import com.nornetor.c.pool.PooledObject;

/**
 * Event passed to PurchaseListeners. The id selects the kind: 0 status, 2 request done, 3
 * transaction. unitCount carries the status or result code.
 */
public class PurchaseEvent extends PooledObject {
    public Product product;
    public int unitCount;
    public TransactionRecord transaction;
    public Object payload2;

    /**
     * Called by the containing ObjectPool to restore initial state upon recycling. This implementation also clears the reference to the involved product.
     */
    @Override
    public void reset() {
        super.reset();
        // Only the product reference is cleared here.
        product = null;
    }

    /**
     * Initialize this PurchaseEvent.
     */
    public void initialize(final int id, final Product product, final int status, final long timeMillis) {
        this.id = id;
        this.product = product;
        this.unitCount = status;
        this.timestamp = timeMillis;
    }

    public void setTransaction(final TransactionRecord transaction, final Object payload) {
        this.transaction = transaction;
        payload2 = payload;
    }
}
