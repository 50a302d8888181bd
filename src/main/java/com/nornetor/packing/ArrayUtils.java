/*
 * Maps primitive arrays to small integer type codes and back: typeCodeOf and lengthOf inspect an
 * array's runtime class, newArray allocates an array from a code, and elementSize reads the byte
 * width per element from a table indexed by code. Codes may carry flag bits 0x40 and 0x80, which
 * typeCode strips before any lookup. parseFloats and joinFloats convert float arrays to and from
 * text split by a separator.
 */
package com.nornetor.packing;

import com.nornetor.c.text.StringUtil;

public abstract class ArrayUtils
{
	private static final int BYTE	= 0;
	private static final int SHORT	= 1;
	private static final int INT		= 2;
	private static final int LONG	= 3;

	private static final int FLOAT	= 4;
	private static final int DOUBLE	= 5;

	private static final int NUM_TYPES = DOUBLE + 1;
	/**
	 * Byte width per element, indexed by type code and filled in by the static block below, so
	 * only codes 0 to 5 have an entry.
	 */
	private static final int[] ELEMENT_SIZES = new int[ NUM_TYPES ];
	static
	{
		ELEMENT_SIZES[BYTE]		= 1;
		ELEMENT_SIZES[SHORT]	= 2;
		ELEMENT_SIZES[INT]		= 4;
		ELEMENT_SIZES[LONG]		= 8;

		ELEMENT_SIZES[FLOAT]	= 4;
		ELEMENT_SIZES[DOUBLE]	= 8;
	}

	private static final int SIGNED				= 1<<7;


	/** Return the common type code for an array, with the flag bits 0x40 and 0x80 cleared
	 */
	public static int typeCode( int nTypeCode )
	{
		// Every other bit is kept, so 0x82 (INT with SIGNED set) gives 2.
		return nTypeCode & ~0xc0;
	}

	public static boolean hasExtraFlag( int nTypeCode )
	{
		return (nTypeCode & SIGNED) != 0;
	}

	public static int getFormat( Object src )
	{
		return typeCodeOf( src );
	}

	public static int getLength( Object src )
	{
		return lengthOf( src );
	}

	/**
	 * Returns -1 for null or for any array type other than the six listed; -1 has no entry in
	 * ELEMENT_SIZES.
	 */
	public static int typeCodeOf( Object src )
	{
		return
			(src instanceof byte[]) ? BYTE :
			(src instanceof short[]) ? SHORT :
			(src instanceof int[]) ? INT :
			(src instanceof long[]) ? LONG :

			(src instanceof float[]) ? FLOAT :
			(src instanceof double[]) ? DOUBLE :
			(-1);
	}

	/**
	 * Returns 0 for null or an unsupported type, the same as for an empty array.
	 */
	public static int lengthOf( Object src )
	{
		return
			(src instanceof byte[]) ? ((byte[])src).length :
			(src instanceof short[]) ? ((short[])src).length :
			(src instanceof int[]) ? ((int[])src).length :
			(src instanceof long[]) ? ((long[])src).length :

			(src instanceof float[]) ? ((float[])src).length :
			(src instanceof double[]) ? ((double[])src).length :
			(0);
	}

	public static Object newArray( int nTypeCode, int nLen )
	{

        // Flags are stripped first, so a signed code allocates the same array type as its plain
        // code; an unknown code returns null.
        switch( ArrayUtils.typeCode(nTypeCode) )
        {
            case ArrayUtils.BYTE:
                return new byte[nLen];
            case ArrayUtils.SHORT:
                return new short[nLen];
            case ArrayUtils.INT:
                return new int[nLen];
            case ArrayUtils.LONG:
                return new long[nLen];

            case ArrayUtils.FLOAT:
                return new float[nLen];
            case ArrayUtils.DOUBLE:
                return new double[nLen];

			default:
				return null;
        }
	}


	public static int elementSize( int nTypeCode )
	{
		return ELEMENT_SIZES[typeCode(nTypeCode)];
	}

	public static int toInt( boolean v )
	{
		return v ? 1 : 0;
	}

	public static boolean isNonZero( int i )
	{
		return i != 0;
	}


    /**
     * parse up a series of floats delimited by sep.
     * If fewer values than numFloats are present, the last one fills the remaining slots.
     *
     * @param str       string to be parsed
     * @param numFloats number of floats, or 0 to count them from the delimiters
     * @param sep       delimiter
     * @return array of floats
     */
    public static float[] parseFloats(
        String str, int numFloats, char sep )
    {
        // With no count given, the count is the number of separators plus one: "1,2,3" gives 3.
        if ( numFloats == 0 )
            numFloats = StringUtil.countChar( str, sep ) + 1;
        float[] result = new float[numFloats];
        int i=0;
        String strRem = str;
        do
        {
        	int pos = strRem.indexOf( sep );
        	// Once no separator is left, strRem stops changing, so each later pass parses the same
        	// last piece: "1,2" with numFloats 3 gives 1, 2, 2.
        	if ( pos == -1 )
        	{
        		result[i] = Float.parseFloat( strRem.substring(0,strRem.length()) );
        	}
        	else
        	{
	        	String strCurrent = strRem.substring(0,pos);
	        	result[i] = Float.parseFloat( strCurrent );
	        	strRem = strRem.substring(pos+1);
        	}
        }
        while ( ++i < numFloats );


        return result;
    }

	public static String joinFloats(float[] values, int offset, int length, char separator)
	{
		StringBuffer text = new StringBuffer();
		// end is the index of the last value written: values {1,2,3} with offset 1 and length 2
		// give end 2 and the text "2.0,3.0" for separator ','. The early return on length 0 keeps
		// values[end] from being read.
		int end = offset + length - 1;
		if (length == 0)
			return text.toString();
		for (int i = offset; i < end; i++)
		{
			text.append(values[i]);
			text.append(separator);
		}
		text.append(values[end]);
		return text.toString();
	}


}
