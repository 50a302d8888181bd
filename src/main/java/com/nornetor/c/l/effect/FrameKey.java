/*
 * Key frame data read by ClipNode.layoutFrame to place one child sprite.
 */
package com.nornetor.c.l.effect;

public class FrameKey 
{
	public ShapeDef sprite;
	public float offset;
	public int side;
	public float origin;
	public float minValue;
	public float maxValue;
	public float rotation;

}
