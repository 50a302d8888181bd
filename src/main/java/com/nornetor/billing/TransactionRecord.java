/*
 * Holds one transaction's id, result code, time and product SKU. PurchaseManager builds it from a
 * transaction event, treats two records as the same only when both id and result code match, and
 * persists it through saveState under keys built from "TRANSACTION" and the id. On reload it is
 * created with the package-private constructor, filled by loadState and kept only if isValid
 * holds.
 */
package com.nornetor.billing;

import com.nornetor.tag.Named;
import com.nornetor.property.PropertyMap;
import com.nornetor.property.PropertyUtils;

/**
 * Record for a single purchase transaction: its id, result code, time and the SKU of the purchased product.
 */
public class TransactionRecord implements Named {
    private String transactionId;
    private int resultCode;
    private long timeMillis;
    private String productSku;

    public TransactionRecord(String tag, int status, long when, String sku) {
        this.transactionId = tag;
        this.resultCode = status;
        this.timeMillis = when;
        this.productSku = sku;
    }

    /**
     * The values -1, Long.MIN_VALUE and null mark fields as unset, so a record whose stored keys
     * are missing fails isValid.
     */
    TransactionRecord() {
        transactionId = null;
        resultCode = -1;
        timeMillis = Long.MIN_VALUE;
        productSku = null;
    }

    public final String getProductSku() {
        return productSku;
    }

    public final int getResultCode() {
        return resultCode;
    }

    @Override
    public final String getTag() {
        return transactionId;
    }

    /**
     * Only result codes 0 and 2 pass, which are PURCHASED and REFUNDED in StateCodes; a CANCELED
     * record (1) is never kept after loading.
     */
    public boolean isValid() {
        /*check transaction id*/
        boolean valid = transactionId != null;
        if (valid) {
            /*check flags*/
            valid = resultCode == 0 || resultCode == 2;
        }
        if (valid) {
            /*check time*/
            valid = timeMillis != Long.MIN_VALUE;
        }
        if (valid) {
            /*check sku*/
            valid = productSku != null;
        }
        return valid;
    }

    /**
     * The result code is written as its state name rather than a number, so loadState must map it
     * back with StateCodes.parseState.
     */
    public void saveState(PropertyMap writer) {
        String keyTail = PropertyUtils.joinUnderscore("TRANSACTION", transactionId);
        /*transaction product result*/
        writer.putString(PropertyUtils.joinDot("PURCHASE_RESULT", keyTail), StateCodes.stateName(resultCode));
        /*transaction timestamp*/
        writer.putLong(PropertyUtils.joinDot("TIME", keyTail), timeMillis);
        /*product entitlement sku*/
        writer.putString(PropertyUtils.joinDot("SKU", keyTail), productSku);
    }

    /**
     * The id is not a stored value but is passed in from the TRANSACTION_IDS list and used to
     * build the keys. A missing result key keeps -1 and a missing time keeps Long.MIN_VALUE, so
     * either makes isValid fail.
     */
    public void loadState(PropertyMap reader, String transactionId) {
        this.transactionId = transactionId;
        String keyTail = PropertyUtils.joinUnderscore("TRANSACTION", transactionId);
        /*transaction product result*/
        String ks = reader.getString(PropertyUtils.joinDot("PURCHASE_RESULT", keyTail));
        if (ks != null) {
            resultCode = StateCodes.parseState(ks);
        }
        /*transaction timestamp*/
        timeMillis = reader.getLongOrDefault(PropertyUtils.joinDot("TIME", keyTail), timeMillis);
        /*product entitlement sku*/
        productSku = reader.getString(PropertyUtils.joinDot("SKU", keyTail));
    }
}
