/*
 * Checked exception that wraps a BillingResponse and uses that response's message as its own.
 * Every constructor leads into the (response, cause) one, with the cause left null when none is
 * given.
 */
package com.nornetor.android.purchase.billing.model;

public class BillingResponseException extends Exception
{
    BillingResponse error;

    public BillingResponseException(BillingResponse error)
    {
        this(error, null);
    }

    public BillingResponseException(int code, String message)
    {
        this(new BillingResponse(code, message));
    }

    public BillingResponseException(BillingResponse error, Exception cause)
    {
        super(error.getMessage(), cause);

        this.error = error;
    }

    public BillingResponseException(int code, String message, Exception cause)
    {
        this(new BillingResponse(code, message), cause);
    }

    /**
     * Returns the response given at construction.
     */
    public BillingResponse getError()
    {
        return error;
    }
}
