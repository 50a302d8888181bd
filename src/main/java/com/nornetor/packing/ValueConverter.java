/*
 * Defines conversion among byte, short, int and float, plus a scaled integer form. MaskConverter,
 * ShiftConverter and ScaledConverter each implement it with their own range rules.
 */
package com.nornetor.packing;

public interface ValueConverter
{

	//////////// types to type
	public abstract byte toByte( byte n );
	public abstract short toShort( byte n );
	public abstract int toInt( byte n );
	/**
	 * Converts to the scaled integer form, whose unit is set by the implementation's size.
	 */
	public abstract int toIntScaled( byte n );
	public abstract float toFloat( byte n );


	public abstract byte toByte( short n );
	public abstract short toShort( short n );
	public abstract int toInt( short n );
	public abstract int toIntScaled( short n );
	public abstract float toFloat( short n );


	public abstract byte toByte( int n );
	public abstract short toShort( int n );
	public abstract int toInt( int n );
	public abstract int toIntScaled( int n );
	public abstract float toFloat( int n );


	public abstract byte toByte( float n );
	public abstract short toShort( float n );
	public abstract int toInt( float n );
	public abstract int toIntScaled( float n );
	public abstract float toFloat( float n );



	/**
	 * Maps a scaled integer back toward the plain range; in MaskConverter and ShiftConverter this
	 * is a right shift by log2(size).
	 */
	public abstract int shiftRightBits( int n );

	public abstract int toRawInt( int scaledInt );


	public abstract float toFloatScaled( int scaledInt );
}
