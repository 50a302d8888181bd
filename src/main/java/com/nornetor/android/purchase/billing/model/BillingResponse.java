package com.nornetor.android.purchase.billing.model;

/**
 * Result of a billing operation: a response code (0 is success) and a message.
 */
public class BillingResponse
{
    private final int    code;
    private final String message;

    public BillingResponse(int code, String message)
    {
        this.code = code;
        this.message = (message == null) ? "code " + code : message + " (code " + code + ")";
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isSuccess()
    {
        return code == 0;
    }
}
