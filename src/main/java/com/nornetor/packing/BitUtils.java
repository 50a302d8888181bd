package com.nornetor.packing;

public class BitUtils
{
    /**
     * log2
     * Calculates the logarithm for base 2.
     *
     * @param n power of two or zero.
     * @return log2 of n or -1 if n is invalid.
     */
    public static int log2(int n) {
        // Zero passes this check, so log2(0) returns 32 rather than -1.
        if ( !isPowerOfTwo(n) )
          return -1;
        else
            return trailingZeros(n);
    }

    /**
     * isPowerOfTwo.
     * Tests if an int is a power of two (zero also passes).
     *
     * @param n int to test.
     * @return True if n is a power of two and in which case the log2 will tell you which one,
     * otherwise false.
     */
    public static boolean isPowerOfTwo(int n) {
        // (n-1)&n clears the lowest set bit, so it is zero only when at most one bit is set, e.g.
        // 8: 7&8 = 0.
        return (((n - 1) & n) == 0);
    }

    /**
     * trailingZeros.
     * Calculates the number of trailing zeros (32 for zero).
     */
    public static int trailingZeros( int n ) {
        // n-1 flips the lowest set bit and every zero below it; masking with ~n keeps only those
        // lower bits, e.g. n=8: 7 & ~8 = 7, three bits, so 3.
        int n2 = n - 1;
        int trailingBits = n2 & ~n;
        int c = 0;
        // Unsigned shift lets the all-ones mask from n=0 end after 32 steps.
        for(int shift = trailingBits; shift != 0; shift >>>= 1)
          c++;
        return c;
    }

    /**
     * nextPowerOfTwo.
     * Returns the next power of 2.
     *
     * @param n int to adjust.
     * @return Next power of 2.
     */
    public static int nextPowerOfTwo(int n) {
        int ret = 1;
        // n of 1 or less gives 1; e.g. 5 gives 8, 8 gives 8.
        while ( ret > 0 && ret < n )
          ret <<= 1;
        return ret;
    }


    public static int repeatBits(int bits, int times)
    {
    	int ret = 0;
    	for ( int i=0; i<times; ++i )
    	{
    		// e.g. bits=0b101, times=2: 0b101 | 0b1010 = 0b1111.
    		ret |= bits<<i;
    	}
    	return ret;
    }



    public static int countMatchingBits(int mask, int value, int len)
    {
    	int count = 0;
    	for ( int i=0; i<len; ++i )
    	{
    		// Counts the shifts i in [0,len) where value<<i overlaps mask.
    		if ( ((value<<i) & mask) != 0 )
    			++count;
    	}
    	return count;
    }



	/**
	 * Returns how much must be added to n to reach the next multiple of scale,
	 * where scale is a power of two.
	 */
	public static final int alignPadding( int n, int scale )
	{
		int mod = scale - 1;
		// Masking with scale-1 is n mod scale for a power-of-two scale, e.g. n=13, scale=8: 5,
		// padding 3.
		n = n & mod;
		return n == 0 ? 0 : scale - n;
	}


    public static final void xorBytes( byte[] buf, int start, int len, byte xorBits )
    {
    	int end = start+len;
    	while ( start<end )
    	{
    		// XORing twice with the same byte restores the data, so one call both encodes and
    		// decodes.
    		buf[start] ^= xorBits;
    		++start;
    	}
    }

    /**
     * Mode 1 XORs each byte with the low byte of the key's character sum;
     * other modes leave the data unchanged.
     */
    public static final void xorWithKey( byte[] data, int start, int len, int mode, String key )
    {
    	switch ( mode )
    	{
    		case 1:
    		{
		    	// Only the low eight bits of the sum are kept.
		    	byte seed = (byte)sumChars(key.toCharArray());
		    	xorBytes( data, start, len, seed );
    		}
    		break;
    	}
    }

    /**
     * Sums all the elements in a character array.
     * @param in Input value.
     * @return Output value.
     */
    private static int sumChars(char[] in)
    {
        int sum = 0;
        for (char t : in)
        {
            sum += t;
        }
        return sum;
    }




    public static final void applyXorKey( byte[] data, int start, int len, int mode, String key )
    {
    	xorWithKey( data, start, len, mode, key );
    }


    public static boolean isZeroOrOne( int i )
    {
    	switch ( i )
    	{
    		case 0:
    		case 1:
    			return true;
    	}
    	return false;
    }
}
