/*
 * Holds the numeric codes of the version 2 market billing service as enums. Each constant keeps
 * the integer the service sends, so a raw code can be mapped back to its constant.
 */
package com.nornetor.android.purchase.androidmarket;

/**
 * Codes of the market billing service (version 2).
 */
public class BillingConstants
{
  public enum ResponseCode
  {
    RESULT_OK(0), RESULT_USER_CANCELED(1), RESULT_SERVICE_UNAVAILABLE(2), RESULT_BILLING_UNAVAILABLE(3),
    RESULT_ITEM_UNAVAILABLE(4), RESULT_DEVELOPER_ERROR(5), RESULT_ERROR(6);

    private final int code;

    ResponseCode(int code)
    {
      this.code = code;
    }

    public int getCode()
    {
      return code;
    }

    /** Unknown codes count as RESULT_ERROR. */
    public static ResponseCode valueOf(int code)
    {
      // Checks each constant's code in declaration order; 9, for example, matches none of the
      // codes 0 to 6.
      for (ResponseCode rc : values())
        if (rc.code == code)
          return rc;
      return RESULT_ERROR;
    }
  }

  public enum PurchaseState
  {
    PURCHASED(0), CANCELED(1), REFUNDED(2);

    private final int state;

    PurchaseState(int state)
    {
      this.state = state;
    }

    public int getState()
    {
      return state;
    }
  }
}
