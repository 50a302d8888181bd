/*
 * Each mapping ends with a default case, so an unknown code still gives a status.
 */
package com.nornetor.android.purchase.billing;

// Maps billing service response codes to purchase manager status values.
public abstract class ResponseCodes
{
    /**
     * Codes 0, 3, 4 and 5 pass through unchanged, codes 1 and -1005 both give 1, and any other
     * code gives 6.
     */
    public static int mapPurchaseResponse(int code)
    {
        int      status;

        switch(code)
        {
            case -1005:
            case 1:

                status = 1;

                break;

            case 0:

                status = 0;

                break;

            case 3:

                status = 3;

                break;

            case 4:

                status = 4;

                break;

            case 5:

                status = 5;

                break;

            default:

                status = 6;

                break;

        }//switch

        return status;
    }

    /**
     * Only code 0 counts as success (status 0); every other code gives 1.
     */
    public static int mapConsumeResponse(int code)
    {
        int      status;

        switch(code)
        {
            case 0:

                status = 0;

                break;

            default:

                status = 1;

                break;

        }//switch

        return status;
    }

    /**
     * Codes 0 and 2 pass through unchanged, and any other code gives 1.
     */
    public static int mapAckResponse(int code)
    {
        int      status;

        switch(code)
        {
            case 0:

                status = 0;

                break;

            case 2:

                status = 2;

                break;

            default:

                status = 1;

                break;

        }//switch

        return status;
    }

}//ResponseCodes
