package com.nornetor.billing;

import com.nornetor.array.ObjectArray;
import com.nornetor.engine.GameEngine;
import com.nornetor.c.flags.FlagMatcher;
import com.nornetor.c.io.Persistent;
import com.nornetor.core.util.Disposable;
import com.nornetor.c.log.Log2;
import com.nornetor.c.pool.ObjectPool;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.pool.Recycler;
import com.nornetor.property.PropertyHolder;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceUtil;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.text.StringUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Base class for managing product purchases, the resulting purchase events, and the persistence of purchase state.
 */
public abstract class PurchaseManager implements Persistent, Recycler, Disposable, PropertyHolder {
    /**
     * Key under which this manager's record is read and written through ResourceUtil.
     */
    private static final String resourceKey = PathUtil.resolve("dpsf", "grab", null);
    private int requestFlags;
    private int completedFlags;
    private int failedFlags;
    private boolean restoreReady;
    private boolean needsSync;
    private final PropertyMap settings = new PropertyMap(8);
    /**
     * States: -1 before start, 1 request running, 2 ready, 3 last request failed, 4 after a status
     * 3 event. isActive is false only for -1 and 4.
     */
    private int currentState = -1;
    private final ObjectArray listeners = new ObjectArray(2, 2);
    private ObjectArray transactions = new ObjectArray(16, 32);
    /**
     * Persisted and restored through writeTo and readFrom.
     */
    private int nextTransactionId = 1000;
    /**
     * Parallel to pendingValues: the record at each index belongs to the payload at the same
     * index. Both lists are guarded by the lock on pendingRecords.
     */
    private ObjectArray pendingRecords = new ObjectArray(8, 16);
    private ObjectArray pendingValues = new ObjectArray(8, 16);
    private final FlagMatcher pool = new FlagMatcher(1, 32);
    private final GameEngine context;
    private final ProductCatalog catalog;
    private final ObjectPool eventQueue;

    public PurchaseManager(final GameEngine context, final ProductCatalog catalog) {
        this.context = context;
        this.catalog = catalog;
        // Events are queued here and handed back through recycle when onUpdate drains the queue.
        eventQueue = new ObjectPool(32);
        eventQueue.setListener(this);
        initSettings(settings);
    }

    @Override
    public void dispose() {
    }

    /**
     * The hooks run before the state becomes 2. queryRestore runs last, and its result decides on
     * the next status 0 event whether flag 2 is requested.
     */
    public void start() {
        onCatalogAttached(catalog);
        onCatalogChanged(catalog);
        setState(2);
        restoreReady = queryRestore();
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onReset() {
    }

    public void onRelease() {
    }

    protected void setState(final int state) {
        currentState = state;
    }

    public final int getState() {
        return currentState;
    }

    public final boolean isActive() {
        boolean b;
        switch (currentState) {
            case -1:
            case 4:
                b = false;
                break;
            default:
                b = true;
                break;
        }
        return b;
    }

    /**
     * Override if you need to add your own Property set default values, or adjust default values for configuration items of a given class.
     *
     * @param writer The PropertyMap to receive the entries.
     */
    protected void initSettings(final PropertyMap writer) {
        writer.putBoolean("RESTORE_PURCHASES_ENABLED", true);
        writer.putBoolean("ENTER_PURCHASE_CODE_ENABLED", false);
        writer.putBoolean("ENTER_CONSUMABLES_ENABLED", false);
        writer.putBoolean("HIDE_REDUNDANT", false);
        writer.putBoolean("VISIBLE", true);
    }

    @Override
    public final PropertyMap getPropertyMap() {
        return settings;
    }

    protected final GameEngine getContext() {
        return context;
    }

    /**
     * Returns the ProductCatalog currently associated with this PurchaseManager.
     *
     * @return The ProductCatalog.
     */
    public final ProductCatalog getCatalog() {
        return catalog;
    }

    protected final void onCatalogAttached(ProductCatalog catalog) {
    }

    /**
     * Called from start with the ProductCatalog, does nothing by default.
     */
    protected void onCatalogChanged(ProductCatalog newCatalog) {
    }

    /**
     * Returns the purchased Product count of the catalog, or 0 if the PurchaseManager is not active (isActive returns false).
     *
     * @return The purchased Product count, or 0.
     */
    public final int getPurchasedCount() {
        return isActive() ? catalog.getPurchasedCount() : 0;
    }

    /**
     * Attempt to make a Product purchase, this method succeeds if the PurchaseManager is currently in the ready state, and if buyProduct accepts the Product.
     *
     * @param p The Product to purchase.
     * @return True if the purchase request is accepted, false otherwise.
     */
    public final boolean requestPurchase(final Product p) {
        boolean result;
        // Purchases are only accepted in the ready state. The product is marked purchasing before
        // buyProduct runs and reset to 0 if buyProduct rejects it. If buyProduct throws, the
        // product stays at 1.
        if (currentState == 2) {
            p.setState(1);
            result = buyProduct(p);
            if (!result) {
                p.setState(0);
            }
        } else {
            result = false;
        }
        return result;
    }

    protected abstract boolean buyProduct(Product product);

    /**
     * Starts a request for the given flags. If flag 2 is set, the products are reset and transactions of refunded products are dropped first.
     *
     * @param requestFlags The flags to request.
     */
    public final void beginRequest(final int requestFlags) {
        // Results of any earlier request are discarded. With flag 2, stale transactions are
        // cleared before onRequestDone is called, so the subclass starts from reset products.
        this.requestFlags = requestFlags;
        completedFlags = failedFlags = 0;
        setState(1);
        if ((requestFlags & 2) != 0) {
            clearStaleTransactions();
        }
        onRequestDone(requestFlags);
    }

    /**
     * Returns the last request flags set.
     *
     * @return The request flags.
     */
    protected final int getRequestFlags() {
        return requestFlags;
    }

    /**
     * Records the result for the given request flags, once all requested flags are done a request-done event is queued.
     */
    protected final void markFlags(final int result, final int flags) {
        // Any nonzero result counts as a failure. The done event is queued only when the marked
        // flags equal requestFlags exactly. Example: for request 3, markFlags(0, 1) then
        // markFlags(5, 2) gives 1 | 2 = 3 and queues result 6. Marking a flag outside the request,
        // such as 4, makes the union 7, and then no event is queued.
        if (result == 0) {
            completedFlags |= flags;
        } else {
            failedFlags |= flags;
        }
        if ((completedFlags | failedFlags) == requestFlags) {
            if (failedFlags != 0) {
                notifyRequestDone(6);
            } else {
                notifyRequestDone(0);
            }
        }
    }

    public final void restorePurchases() {
        beginRequest(2);
    }

    /**
     * Returns whether restoring purchases is possible. The default implementation returns false.
     *
     * @return True if purchases can be restored.
     */
    public boolean canRestore() {
        return false;
    }

    /**
     * Called to cancel, does nothing by default.
     */
    public void onCancel() {
    }

    private void clearStaleTransactions() {
        catalog.resetProducts();
        TransactionRecord transaction;
        int numTransactions = transactions.getNonNullCount();
        // Walks backwards so that removeAt does not shift entries not yet visited. All products
        // are reset first, then records whose product has flag 16 are dropped.
        for (int i = numTransactions - 1; i >= 0; i--) {
            transaction = (TransactionRecord) transactions.get(i);
            final String sku = transaction.getProductSku();
            Product product = catalog.findProductBySku(sku);
            if (product.hasAnyFlag(16)) {
                transactions.removeAt(i);
            }
        }
    }

    /**
     * Used to fire a status change event without data other than the status code and the current system time.
     *
     * @param status The status code.
     */
    protected final void notifyStatus(final int status) {
        // Status events have id 0 and no product.
        PurchaseEvent event = new PurchaseEvent();
        event.initialize(0, null, status, System.currentTimeMillis());
        dispatchEvent(event);
    }

    /**
     * Send a transaction event. A TransactionRecord is attached only if transactionId is non-null and the status is 0 or 2.
     *
     * @param product          The product associated with the given transaction.
     * @param status           The status code.
     * @param when             The time of the transaction.
     * @param transactionId    The transaction Id.
     * @param transactionToken The payload passed along with the transaction.
     */
    protected final void notifyTransaction(final Product product, final int status, final long when, final String transactionId, final Object transactionToken) {
        PurchaseEvent event = new PurchaseEvent();
        event.initialize(3, product, status, when);
        // Only results 0 and 2 get a record, matching what TransactionRecord.isValid accepts and
        // what StateCodes.stateName can name.
        if (transactionId != null && (status == 0 || status == 2)) {
            event.setTransaction(new TransactionRecord(transactionId, status, when, product.getSku()), transactionToken);
        }
        dispatchEvent(event);
    }

    /**
     * Sends a transaction event without transaction data, using the current system time.
     *
     * @param product The product associated with the event.
     * @param status  The status code.
     */
    protected final void notifyStateChange(final Product product, final int status) {
        notifyTransaction(product, status, System.currentTimeMillis(), null, null);
    }

    /**
     * The player asked to enter a purchase code. Purchase managers that take codes override this;
     * the default has none to take and just reports the request done.
     */
    public void notifyRequestDone() {
        notifyRequestDone(0);
    }

    private final void notifyRequestDone(final int result) {
        PurchaseEvent event = new PurchaseEvent();
        event.initialize(2, null, result, System.currentTimeMillis());
        dispatchEvent(event);
    }

    private void dispatchEvent(final PurchaseEvent event) {
        // Listeners are not called here; they run when onUpdate drains the queue.
        eventQueue.offer(event);
    }

    /**
     * Marks whether the purchase state should be synchronized on the next update.
     *
     * @param flag The synchronization flag.
     */
    protected void setNeedsSync(boolean flag) {
        needsSync = flag;
    }

    /**
     * Draining first lets transactions handled in this update set needsSync and be synced in the
     * same call.
     */
    public void onUpdate(final int delta) {
        //drain queued events.
        eventQueue.drain();
        if (needsSync) {
            queryPurchases();
            flushPending();
            // Cleared last, so a sync request raised while querying or flushing is cleared along
            // with it.
            setNeedsSync(false);
        }
    }

    /**
     * Handles a queued PurchaseEvent drained from the pool, and passes it on to the registered listeners.
     *
     * @param object The PooledObject to recycle.
     */
    @Override
    public void recycle(PooledObject object) {
        PurchaseEvent event = (PurchaseEvent) object;
        // Ids: 0 status, 2 request done, 3 transaction. Any other id is only passed to listeners.
        switch (object.id) {
            case 0:
                switch (event.unitCount) {
                    case 0:
                        // Flag 2 (restore) is added only when queryRestore returned false and
                        // restoring is enabled. Otherwise only flag 1 is requested.
                        beginRequest(!restoreReady && getPropertyMap().getBoolean("RESTORE_PURCHASES_ENABLED") ? 3 : 1);
                        notifyListeners((PurchaseEvent) object);
                        // Each inner case returns right after notifying, so listeners get the
                        // event exactly once.
                        return;
                    case 3:
                        setState(4);
                        notifyListeners((PurchaseEvent) object);
                        return;
                    default:
                        notifyListeners((PurchaseEvent) object);
                        return;
                }
            case 2:
                // A nonzero result from markFlags leaves the manager in state 3 instead of ready.
                if (event.unitCount != 0) {
                    setState(3);
                } else {
                    setState(2);
                }
                break;
            case 3:
                int status = event.unitCount;
                // Events without a record, such as those from notifyStateChange, reset the product
                // to unpurchased.
                if (event.transaction != null) {
                    processTransaction(event.transaction, event.payload2, event.product);
                } else {
                    event.product.setState(0);
                }
                setNeedsSync(true);
                break;
        }
        notifyListeners((PurchaseEvent) object);
    }

    /**
     * Add the given PurchaseListener to the internal listener queue, if it was not registered before.
     *
     * @param listener The listener to add.
     */
    public void addListener(final PurchaseListener listener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the given PurchaseListener from the internal listener queue.
     *
     * @param listener The listener to remove.
     */
    public void removeListener(final PurchaseListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(final PurchaseEvent event) {
        int n = listeners.getNonNullCount();
        for (int i = 0; i < n; i++) {
            ((PurchaseListener) listeners.get(i)).onPurchaseEvent(event);
        }
    }

    private void processTransaction(TransactionRecord transaction, final Object payload, final Product product) {
        int status = transaction.getResultCode();
        // Only new records change state; a repeat of the same id and result code changes nothing.
        // For a purchase, a flag 32 product gets its units and returns to 0 so it can be bought
        // again. Other products become purchased (2).
        if (status == 0) {
            boolean newRecord = registerTransaction(transaction);
            if (newRecord) {
                if (product.hasAnyFlag(32)) {
                    /*adjust units, then set unpurchased from purchasing*/
                    adjustUnits(status, product);
                    product.setState(0);
                } else {
                    /*set purchased state*/
                    product.setState(2);
                }
                storeTransaction(transaction, payload);
            }
        } else if (status == 2) {
            // A refund removes units from flag 32 products and always sets state 0.
            boolean newRecord = registerTransaction(transaction);
            if (newRecord) {
                /*adjust units*/
                if (product.hasAnyFlag(32)) {
                    adjustUnits(status, product);
                }
                /*set unpurchased*/
                product.setState(0);
                storeTransaction(transaction, payload);
            }
        } else {
            /*any other status only resets the product*/
            product.setState(0);
        }
    }

    private void adjustUnits(final int status, Product product) {
        // Example with unit size 5 and 3 held: a purchase adds 5 to purchased and gives 8 held. A
        // refund gives 3 - 5 = -2, which is stored as 0, and leaves the purchased count unchanged.
        // The group Consumable always gets the full 5 or -5 and clamps at 0 itself.
        int n, units = product.getUnitsHeld();
        if (status == 0) {
            n = product.getUnitSize();
            product.setUnitsPurchased(product.getUnitsPurchased() + n);
            product.setUnitsHeld(units + n);
        } else {
            n = -product.getUnitSize();
            units += n;
            product.setUnitsHeld(units < 0 ? 0 : units);
        }
        String tag = product.getGroupId();
        if (tag != null) {
            final Consumable consumable = catalog.findConsumable(tag);
            consumable.applyUnits(this, n);
        }
    }

    private TransactionRecord findTransaction(TransactionRecord transaction) {
        String key = transaction.getTag();
        int flagVal = transaction.getResultCode();
        TransactionRecord tx;
        int i = -1;
        int numTransactions = transactions.getNonNullCount();
        for (int index = 0; index < numTransactions; index++) {
            tx = (TransactionRecord) transactions.get(index);
            // A match needs both the id and the result code. A refund (2) sharing the id of an
            // earlier purchase (0) therefore still counts as new.
            if (key.equals(tx.getTag())) {
                if (flagVal == tx.getResultCode()) {
                    i = index;
                    break;
                }
            }
        }
        //return the item, if found
        return i == -1 ? null : (TransactionRecord) transactions.get(i);
    }

    private void addTransaction(TransactionRecord transaction) {
        transactions.add(transaction);
    }

    private boolean registerTransaction(TransactionRecord transaction) {
        boolean result;
        if (findTransaction(transaction) == null) {
            addTransaction(transaction);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private void storeTransaction(TransactionRecord transaction, final Object payload) {
        // Uses the same lock as flushPending so that records and payloads stay paired.
        synchronized (pendingRecords) {
            pendingRecords.add(transaction);
            pendingValues.add(payload);
        }
    }

    /**
     * Called with the pending transaction records and their payloads, if this returns true both are cleared. The default implementation returns true.
     *
     * @param records The ObjectArray of pending TransactionRecords.
     * @param values  The ObjectArray of the payloads belonging to the records.
     * @return True if the pending records and payloads should be cleared.
     */
    protected boolean shouldSync(ObjectArray records, ObjectArray values) {
        return true;
    }

    private void flushPending() {
        synchronized (pendingRecords) {
            final int numTransactions = pendingRecords.getNonNullCount();
            if (numTransactions > 0) {
                // If shouldSync returns false, the pending entries are kept and offered again on
                // the next sync.
                if (shouldSync(pendingRecords, pendingValues)) {
                    pendingRecords.clear();
                    pendingValues.clear();
                }
            }
        }
    }

    protected abstract void onRequestDone(int flags);

    public final FlagMatcher getPool() {
        return pool;
    }

    /**
     * Reads the stored record of this PurchaseManager through ResourceUtil.readRecord.
     *
     * @return The result of ResourceUtil.readRecord.
     */
    public boolean queryRestore() {
        ResourceBank bank = getContext().getResourceBank();
        // start keeps this result as restoreReady.
        return ResourceUtil.readRecord(this, bank, resourceKey, 11, bank.getVersion(), bank.getSource());
    }

    /**
     * Passes the record of this PurchaseManager to ResourceUtil.loadRecord.
     *
     * @return The result of ResourceUtil.loadRecord.
     */
    public boolean queryPurchases() {
        ResourceBank bank = getContext().getResourceBank();
        return ResourceUtil.loadRecord(this, bank, resourceKey, 11, bank.getVersion(), bank.getSource());
    }

    private static final String VALIDATE = "VALIDATE";
    private static final String MARKER_OBJECTS = "";

    /**
     * Stream layout: VALIDATE, the end marker, then one PropertyMap holding products, transactions
     * and consumables. Product state goes only into the map; nothing is written between VALIDATE
     * and the marker.
     */
    @Override
    public void writeTo(DataOutput out) throws IOException {
        /*write code for verification*/
        out.writeUTF(VALIDATE);
        /*write product state and transaction history to the stream*/
        PropertyMap writer = new PropertyMap(32);
        final int numProducts = catalog.getProductCount();
        ObjectArray upsells = new ObjectArray(numProducts, 0);
        Product p;
        boolean valid;
        for (int i = 0; i < numProducts; i++) {
            p = catalog.getProduct(i);
            // setState(2) sets flag 128 and nothing here clears it, so a product that was once
            // purchased passes this test.
            valid = p.hasAnyFlag(128) || p.getUnitsPurchased() > 0;
            /*only products that are persistent or have purchased units, and lack flag 64, are written*/
            if (valid) {
                if (!p.hasAnyFlag(64)) {
                    p.saveState(writer);
                    upsells.add(p.getSku());
                }
            }
        }
        /*Persist the list of written product SKUs*/
        if (upsells.getNonNullCount() > 0) {
            // SKUs are joined with ',' here and split on ',' in readFrom, so a SKU must not
            // contain a comma. The same applies to transaction ids.
            writer.putValue("PRODUCT_SKUS", StringUtil.joinList(upsells, ','));
        }
        /*mark the end of the product records*/
        out.writeUTF(MARKER_OBJECTS);
        /*Persist transaction id sequence state*/
        writer.putInt("TRANSACTION_ID_LOCAL_NEXT", nextTransactionId);
        /*Persist transaction entitlement data*/
        TransactionRecord tx;
        final int numTransactions = transactions.getNonNullCount();
        if (numTransactions > 0) {
            String[] txIds = new String[numTransactions];
            for (int i = 0; i < numTransactions; i++) {
                tx = (TransactionRecord) transactions.get(i);
                // Each record's result code must be between 0 and 2 for StateCodes.stateName.
                tx.saveState(writer);
                txIds[i] = tx.getTag();
            }
            /*Mark the sequence of available transactionIds to write*/
            writer.putValue("TRANSACTION_IDS", StringUtil.join(txIds, ','));
        }
        final int numConsumables = catalog.getConsumableCount();
        for (int i = 0; i < numConsumables; i++) {
            catalog.getConsumable(i).saveState(writer);
        }
        writer.writeTo(out);
    }

    @Override
    public void readFrom(DataInput in) throws IOException {
        /*read code for verification*/
        String verify = in.readUTF();
        // A stream that does not start with VALIDATE fails before any state changes.
        if (!verify.equals(VALIDATE)) {
            throw new IOException("Record store corrupted!");
        }
        /*read product records until the end marker*/
        String s;
        Product p;
        while (true) {
            s = in.readUTF();
            if (s.equals(MARKER_OBJECTS)) {
                break;
            }
            p = catalog.findProductBySku(s);
            if (p != null) {
                p.readFrom(in);
            }
        }
        /*Read the property map*/
        try {
            PropertyMap reader = new PropertyMap(32);
            // An IOException from this point on is swallowed, leaving whatever was loaded before
            // it.
            reader.readFrom(in);
            /*Read purchase entitlements*/
            Product product;
            String productSkus = reader.getString("PRODUCT_SKUS");
            if (productSkus != null) {
                String[] skus = StringUtil.split(productSkus, ',', false);
                for (int i = 0; i < skus.length; i++) {
                    String sku = skus[i];
                    product = catalog.findProductBySku(sku);
                    if (product != null) {
                        // Products not in the catalog are skipped, and missing keys keep their
                        // current values.
                        product.loadState(reader);
                        if (!product.isValid()) {
                            Log2.throwIllegalState("PurchaseManager", "fromStream", "Invalid prooduct: " + sku);
                        }
                    }
                }
            }
            /*Read transaction id sequence state*/
            nextTransactionId = reader.getIntOrDefault("TRANSACTION_ID_LOCAL_NEXT", nextTransactionId);
            /*Read the stored transactions*/
            String txIds = reader.getString("TRANSACTION_IDS");
            if (txIds != null) {
                String[] array = StringUtil.split(txIds, ',', false);
                TransactionRecord tx;
                String txId;
                for (int i = 0; i < array.length; i++) {
                    txId = array[i];
                    tx = new TransactionRecord();
                    tx.loadState(reader, txId);
                    // Records with a missing or unknown result, time or SKU are dropped. Valid
                    // ones are appended to the current list.
                    if (tx.isValid()) {
                        transactions.add(tx);
                    }
                }
            }
            final int numConsumables = catalog.getConsumableCount();
            for (int i = 0; i < numConsumables; i++) {
                catalog.getConsumable(i).loadState(reader);
            }
        } catch (IOException e) {
            //ignore
        }
    }
}
