package com.nornetor.c.q.geometry;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;

public abstract class Geometry extends GeometricShape3D {
	/**
	 * Static scratch shared by every instance and subclass.
	 */
	protected static final int[] sizes = new int[3];
	protected static final Vector3 scratchA = new Vector3();
	protected static final Vector3 scratchB = new Vector3();
	private static final Vector3 scratchC = new Vector3();
	
	public abstract void fillSpans(short[] spans, byte[] values, int offset, int length, int origin, int scale);
	public abstract void fillSpans(short[] spans, int[] values, int offset, int length, int origin, int scale);
	public abstract void fillSpans(short[] spans, short[] values, int offset, int length, int origin, int scale);
	public abstract void fillSpans(short[] spans, float[] values, int offset, int length, int origin, int scale);
	
	public abstract float getX();
	public abstract float getY();
	public abstract float getZ();
	
	/**
	 * dispatch to the typed fillSpans for the given data type
	 * (0 byte, 1 short, 66 int, 4 float). other types are ignored.
	 * 
	 * @param spans - the span array
	 * @param data - the data array
	 * @param start - the first index into data
	 * @param count - the number of samples
	 * @param type - the type of data
	 * @param location - the offset into the span array
	 * @param scale - the scale
	 */
	public void fillSpans(short[] spans, Object data, int start, int count, int type, int location, int scale) {
		switch (type) {
		case 0: fillSpans(spans, (byte[])data, start, count, location, scale); break;
		case 1: fillSpans(spans, (short[])data, start, count, location, scale); break;
		case 66: fillSpans(spans, (int[])data, start, count, location, scale); break;
		case 4: fillSpans(spans, (float[])data, start, count, location, scale); break;
		}
	}

	
	/**
	 * apply the given transform into this node.
	 * 
	 * @param transform - the transform to apply
	 */
	@Override
	public void transform(Transform transform) {
		// Only the origin point is transformed, and the node is translated by its displacement.
		// Example: an origin of (1,0,0) mapped to (3,2,0) translates by (2,2,0).
		float x = getX();
		float y = getY();
		float z = getZ();

		scratchC.x = x;
		scratchC.y = y;
		scratchC.z = z;

		transform.addToVector(scratchC, 1);
		x = scratchC.x - x;
		y = scratchC.y - y;
		z = scratchC.z - z;
		translate(x, y, z);
	}
}
