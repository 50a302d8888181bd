/*
 * Converts among byte, short, int and float by treating bytes and shorts as unsigned and casting
 * the rest. It also has a fixed-point form, where an integer is shifted left by log2(size) and a
 * float is multiplied by size. toFloatScaled reverses that by multiplying by 1/size.
 */
package com.nornetor.packing;

public class MaskConverter implements ValueConverter
{
	private int size, shift;
	private float sizeFloat, inverseSize;
	public MaskConverter( int size )
	{
		this.size = size;
		// size is expected to be a power of two; for the default 65536, shift is 16 and
		// inverseSize is 1/65536.
		shift = BitUtils.log2( size );
		sizeFloat = (float)size;
		inverseSize = 1 / sizeFloat;
	}
	public MaskConverter()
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
		return (short) (0xff & nRap);
	}
	public final int toInt( byte nRap )
	{
		return 0xff & nRap;
	}
	public final int toIntScaled( byte nRap )
	{
		// Moves the unsigned byte into the scaled form: 0xff with shift 16 gives 16711680.
		return (0xff&(int)nRap) << shift;
	}
	public final float toFloat( byte nRap )
	{
		return (float) (0xff & nRap);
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
		return 0xffff&(int)nRap;
	}
	public final int toIntScaled( short nRap )
	{
		return (0xffff&(int)nRap) << shift;
	}
	public final float toFloat( short nRap )
	{
		return (float) (0xffff&(int)nRap);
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
		// Float to fixed point: 0.5 with size 65536 gives 32768, and toFloatScaled(32768) gives
		// 0.5 back.
		return (int) (sizeFloat * nRap);
	}
	public final float toFloat( float nRap )
	{
		return nRap;
	}



	public final int shiftRightBits( int rap )
	{
		return rap >> shift;
	}
	public final int toRawInt( int scaledInt )
	{
		return scaledInt;
	}


	public final float toFloatScaled( int scaledInt )
	{
		return (float)scaledInt * inverseSize;
	}


}
