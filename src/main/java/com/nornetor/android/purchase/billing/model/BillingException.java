/*
 * Checked exception with an optional message and no other state.
 */
package com.nornetor.android.purchase.billing.model;

public class BillingException extends Exception
{
    public BillingException()
    {
    }

    public BillingException(String message)
    {
        super(message);
    }
}
