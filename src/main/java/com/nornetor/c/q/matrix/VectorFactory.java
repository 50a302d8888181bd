/*
 * Maps a type code to a new Transform: 0 gives Translation, 1 UniformScaleTransform, 2
 * Srt2DTransform, 4 the quaternion Vector4Stack, 5 the angle-based Vector3Stack, and any other
 * code, including 3, gives Matrix4.
 */
package com.nornetor.c.q.matrix;

public abstract class VectorFactory {
	
	public static final Transform DEFAULT = new Translation();
	
	public static Transform create(int type) {
		Transform feed;
		switch (type) {
			case 0:
				feed = new Translation();
				break;
			case 1:
				feed = new UniformScaleTransform();
				break;
			case 2:
				feed = new Srt2DTransform();
				break;
			case 4:
				feed = new Vector4Stack();
				break;
			case 5:
				feed = new Vector3Stack();
				break;
			default:
				feed = new Matrix4();
				break;
		}
		return feed;
	}
	
}
