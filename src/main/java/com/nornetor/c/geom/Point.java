/*
 * Immutable pair of integer x and y coordinates.
 */
package com.nornetor.c.geom;

public class Point{
	public final int x;
	public final int y;
	public Point(int x, int y){
		this.x = x;
		this.y = y;
	}
}
