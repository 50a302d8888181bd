/*
 * Converts by proportion, so each type's range maps onto the others'. Narrowing from int keeps the
 * high bits, widening from byte or short multiplies by a ratio of the ranges, and floats are
 * fractions of the full range. The scaled form has size steps, and rightShift, which is 32 minus
 * log2(size), takes it from the top of an int.
 */
package com.nornetor.packing;

public class ScaledConverter implements ValueConverter
{
	private int size, shift, rightShift;
	private float sizeFloat, inverseSize;
	public ScaledConverter( int size )
	{
		this.size = size;
		shift = BitUtils.log2( size );
		rightShift = 32-shift;
		sizeFloat = (float)size;
		inverseSize = 1 / sizeFloat;
	}
	public ScaledConverter()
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
		// 0xffff/0xff is 257, so byte 1 gives 257 and byte 127 gives 32639.
		return (short) (0xffff * nRap / 0xff);
	}
	public final int toInt( byte nRap )
	{
		return (int) (nRap * 0xffffffffL / 0xffL);
	}
	public final int toIntScaled( byte nRap )
	{
		return size * nRap / 0xff;
	}

	public final float toFloat( byte nRap )
	{
		return (float) nRap / (float)0xff;
	}



	//////// from short
	public final byte toByte( short nRap )
	{
		// Keeps the top 8 of the unsigned 16 bits: 0x1234 gives 0x12.
		return (byte) (((0xffff&(int)nRap)) >> 8);
	}
	public final short toShort( short nRap )
	{
		return nRap;
	}
	public final int toInt( short nRap )
	{
		return nRap * 0xffff / 0xffff;
	}
	public final int toIntScaled( short nRap )
	{
		// The default size skips the division; size 256 maps 32767 to 127.
		return (size != 65536) ? ((int)nRap * size / 0xffff) : nRap;
	}
	public float toFloat( short nRap )
	{
		return (float) nRap/(float)0xffff;
	}



	//////// from int
	public final byte toByte( int nRap )
	{
		return (byte) (nRap >> 24);
	}
	public final short toShort( int nRap )
	{
		return (short) (nRap >> 16);
	}
	public final int toInt( int nRap )
	{
		return nRap;
	}
	public final int toIntScaled( int nRap )
	{
		// The unsigned shift keeps the top log2(size) bits: with rightShift 16, 0x80000000 gives
		// 32768.
		return nRap >>> rightShift;
	}
	public final float toFloat( int nRap )
	{
		return nRap / (float)0xffffffffL;
	}



	public final int shiftRightBits( int nVal )
	{
		// Long arithmetic keeps the product from overflowing an int: 32768 with size 65536 gives
		// 2147483647.
		return (int) (nVal * 0xffffffffL / size);
	}
	public final int toRawInt( int scaledInt )
	{
		return scaledInt;
	}


	public final float toFloatScaled( int scaledInt )
	{
		return (float)scaledInt * inverseSize;
	}


	//////// from float
	public final byte toByte( float nRap )
	{
		return (byte) (nRap * (float)0xff);
	}
	public final short toShort( float nRap )
	{
		return (short) (nRap * (float)0xffff);
	}
	public final int toInt( float nRap )
	{
		return (int) ((float)0xffffffffL * nRap);
	}
	public final int toIntScaled( float nRap )
	{
		return (int) (sizeFloat * nRap);
	}
	public final float toFloat( float nRap )
	{
		return nRap;
	}

}
