/*
 * Converts among byte, short, int and float with plain Java casts, so smaller types are
 * sign-extended, not masked. The scaled form is the value shifted left by log2(size).
 * shiftRightBits undoes the shift with an arithmetic right shift, and toFloatScaled divides by
 * size through the stored reciprocal.
 */
package com.nornetor.packing;

public class ShiftConverter implements ValueConverter
{
	private int size, shift;
	private float sizeFloat, inverseSize;
	public ShiftConverter( int size )
	{
		this.size = size;
		shift = BitUtils.log2( size );
		sizeFloat = (float)size;
		inverseSize = 1 / sizeFloat;
	}
	public ShiftConverter()
	{
		this( 65536 );
	}

	//////// from byte
	public final byte toByte( byte nRap )
	{
		return nRap;
	}
	public final short toShort( byte nRap )
	{
		return (short) nRap;
	}
	public final int toInt( byte nRap )
	{
		return (int) nRap;
	}
	public final int toIntScaled( byte nRap )
	{
		// The sign is kept: byte -2 with shift 16 gives -131072, and shiftRightBits(-131072) gives
		// -2 again.
		return nRap << shift;
	}
	public final float toFloat( byte nRap )
	{
		return nRap;
	}



	//////// from short
	public final byte toByte( short nRap )
	{
		return (byte) nRap;
	}
	public final short toShort( short nRap )
	{
		return nRap;
	}
	public final int toInt( short nRap )
	{
		return (int) nRap;
	}
	public final int toIntScaled( short nRap )
	{
		return (int) nRap << shift;
	}
	public final float toFloat( short nRap )
	{
		return (float) nRap;
	}



	//////// from int
	public final byte toByte( int nRap )
	{
		return (byte) nRap;
	}
	public final short toShort( int nRap )
	{
		return (short) nRap;
	}
	public final int toInt( int nRap )
	{
		return nRap;
	}
	public final int toIntScaled( int nRap )
	{
		return nRap << shift;
	}
	public final float toFloat( int nRap )
	{
		return (float) nRap;
	}



	//////// from float
	public final byte toByte( float nRap )
	{
		return (byte) nRap;
	}
	public final short toShort( float nRap )
	{
		return (short) nRap;
	}
	public final int toInt( float nRap )
	{
		return (int) nRap;
	}
	public final int toIntScaled( float nRap )
	{
		// Float to fixed point: 1.5 with size 65536 gives 98304, and toFloatScaled(98304) gives
		// 1.5.
		return (int) (sizeFloat * nRap);
	}
	public final float toFloat( float nRap )
	{
		return nRap;
	}


	public final int shiftRightBits( int rap )
	{
		// The arithmetic shift keeps negative values negative, which matches the signed left
		// shifts in toIntScaled.
		return rap >> shift;
	}
	public final int toRawInt( int scaledInt )
	{
		return scaledInt;
	}


	public final float toFloatScaled( int scaledInt )
	{
		return (float) scaledInt * inverseSize;
	}


}
