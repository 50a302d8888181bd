/*
 * A mutable 3D float vector whose operations mostly write their result into this instance,
 * alongside shared constant vectors. Values move in and out through float arrays at an offset, or
 * come from signed bytes or shorts scaled to about [-1, 1]. A static pool of 32 instances lends
 * temporaries: obtain or acquireTemp hands out the next slot, and release, releaseTemp or
 * releaseMany give slots back in reverse order, all through one shared counter.
 */
package com.nornetor.math.vector;

public class Vector3 extends FloatVector {
	
	public static final Vector3 ZERO = new Vector3(0, 0, 0);
	/**
	 * Refers to the same object as ZERO.
	 */
	public static final Vector3 ORIGIN = ZERO;
	public static final Vector3 UNIT_X = new Vector3(1, 0, 0);
	public static final Vector3 UNIT_Y = new Vector3(0, 1, 0);
	public static final Vector3 UNIT_Z = new Vector3(0, 0, 1);
	public static final Vector3 NEG_UNIT_X = new Vector3(-1, 0, 0);
	public static final Vector3 NEG_UNIT_Y = new Vector3(0, -1, 0);
	public static final Vector3 NEG_UNIT_Z = new Vector3(0, 0, -1);
	public static final Vector3 ONE = new Vector3(1, 1, 1);
	
	private static final float[] scratch;
	
	static {
		scratch = new float[3];
	}
	
	public float x;
	public float y;
	public float z;
	
	public Vector3() {}
	public Vector3(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
	public Vector3(Vector3 source) {
		x = source.x; y = source.y; z = source.z;
	}
	
	public final void setZero() {
		x = 0; y = 0; z = 0;
	}
	
	public final boolean isZero() {
		return (x == 0) && (y == 0) && (z == 0);
	}
	
	/**
	 * Uses exact comparison, so -0f counts as zero, but a tiny value such as 1e-30f does not.
	 */
	public static boolean isZero(float x, float y, float z) {
		return (x == 0) && (y == 0) && (z == 0);
	}
	

	public final void setOne() {
		x = 1; y = 1; z = 1;
	}
	
	public final void set(Vector3 other) {
		x = other.x; y = other.y; z = other.z;
	}
	
	public final void setAll(float xyz) {
		x = xyz; y = xyz; z = xyz;
	}

	public final void set(float x, float y, float z) {
		this.x = x; this.y = y; this.z = z;
	}

	public final void setComponents(float x, float y, float z) {
		set(x, y, z);
	}
	
	/**
	 * Ordinal 1 sets y and 2 sets z; any other value, including 3 or a negative, sets x.
	 */
	public final void setComponent(int ordinal, float scalar) {
		switch (ordinal) {
			case 1:
				y = scalar;
				break;
			case 2:
				z = scalar;
				break;
			default:
				x = scalar;
				break;
		}
	}
	
	/**
	 * Reads three consecutive floats from offset, so source needs at least offset + 3 elements.
	 */
	public final Vector3 fromArray(float[] source, int offset) {
		x = source[offset++];
		y = source[offset++];
		z = source[offset];
		return this;
	}

	/**
	 * Writes x, y, z at offset and returns target, so the call can be chained.
	 */
	public final float[] toArray(float[] target, int offset) {
		target[offset++] = x;
		target[offset++] = y;
		target[offset] = z;
		return target;
	}
	
	/**
	 * Same mapping as setComponent: 1 gives y, 2 gives z, and anything else gives x.
	 */
	public final float getComponent(int ordinal) {
		float feed = 0;
		switch (ordinal) {
			case 1:
				feed = y;
				break;
			case 2:
				feed = z;
				break;
			default:
				feed = x;
				break;
		}
		return feed;
	}
	
	public final void negate() {
		x = -x; y = -y; z = -z;
	}
	
	public final void abs() {
		x = Math.abs(x); y = Math.abs(y); z = Math.abs(z);
	}

	public final void addScaled(Vector3 other, float scalar) {
		x += (other.x * scalar);
		y += (other.y * scalar);
		z += (other.z * scalar);		
	}
	
	public final void add(float xx, float yy, float zz) {
		x += xx; y += yy; z += zz;
	}
	
	public final void subtract(Vector3 other) {
		x -= other.x; y -= other.y; z -= other.z;
	}
	
	public final void setDifference(Vector3 a, Vector3 b) {
		x = a.x - b.x;
		y = a.y - b.y;
		z = a.z - b.z;
	}

	public final void scale(float scalar) {
		x *= scalar; y *= scalar; z *= scalar;
	}

	public final void scale(Vector3 source, float scalar) {
		x = source.x * scalar; y = source.y * scalar; z = source.z * scalar;
	}
	
	public final void scaleEach(float scalarX, float scalarY, float scalarZ) {
		x *= scalarX; y *= scalarY; z *= scalarZ;
	}
	
	public final float lengthSquared() {
		return (x * x) + (y * y) + (z * z);
	}
	
	public final float length() {
		float l2 = (x * x) + (y * y) + (z * z);
		// Treats a squared length within 1e-5 of 1 as exactly 1 and skips the square root. For
		// example, 1.000004 returns 1, while 4 returns 2.
		return (Math.abs(l2 - 1f) < 1e-05f) ? 1f: (float)Math.sqrt(l2);
	}
	
	public static float length(float x, float y, float z) {
		float l2 = (x * x) + (y * y) + (z * z);
		return (Math.abs(l2 - 1f) < 1e-05f) ? 1f: (float)Math.sqrt(l2);
	}
	
	/**
	 * Because length returns exactly 1 for near-unit vectors, those are left unscaled, and a zero
	 * vector is left as it is. The value returned is the length before normalizing.
	 */
	public final float normalize() {
		float a = length();
		if (!((0f == a) || (1f == a))) {
			scale(1f / a);
		}
		return a;
	}
	
	public final float dot(Vector3 other) {
		return x * other.x + y * other.y + z * other.z;
	}
	
	/**
	 * Sets this to a × b. For example, UNIT_X × UNIT_Y gives (0, 0, 1).
	 */
	public final void setCross(Vector3 a, Vector3 b) {
		x = a.y * b.z - a.z * b.y;
		y = a.z * b.x - a.x * b.z;
		z = a.x * b.y - a.y * b.x;
	}
	
	/**
	 * Maps each signed byte to about [-1, 1]: positive values divide by 127, so 127 gives 1, and
	 * the rest divide by 128, so -128 gives -1. For example, 64 gives about 0.504.
	 */
	public final void fromBytes(byte[] bytes, int offset) {
		float vx = bytes[offset];
		float vy = bytes[offset + 1];
		float vz = bytes[offset + 2];
		x = (vx > 0) ? (vx / 127.0f) : (vx / 128.0f);
		y = (vy > 0) ? (vy / 127.0f) : (vy / 128.0f);
		z = (vz > 0) ? (vz / 127.0f) : (vz / 128.0f);
	}
	
	/**
	 * Same scheme as fromBytes at 16-bit range: 32767 gives 1, -32768 gives -1, and 0 gives 0.
	 */
	public final void fromShorts(short[] shorts, int offset) {
		float vx = shorts[offset];
		float vy = shorts[offset + 1];
		float vz = shorts[offset + 2];
		x = (vx > 0) ? (vx / 32767.0f) : (vx / 32768.0f);
		y = (vy > 0) ? (vy / 32767.0f) : (vy / 32768.0f);
		z = (vz > 0) ? (vz / 32767.0f) : (vz / 32768.0f);
	}
	
	/**
	 * Scales first, then adds. For example, (1, 2, 3) with scale 2 plus (1, 1, 1) gives (3, 5, 7).
	 */
	public final void scaleAdd(float scale, float xx, float yy, float zz) {
		x = (x * scale) + xx;
		y = (y * scale) + yy;
		z = (z * scale) + zz;
	}
	
	/**
	 * A ratio of 0 yields a and 1 yields b; the ratio is not clamped, so values outside [0, 1]
	 * extrapolate.
	 */
	public final void setLerp(Vector3 a, Vector3 b, float ratio) {
		x = a.x + (b.x - a.x) * ratio;
		y = a.y + (b.y - a.y) * ratio;
		z = a.z + (b.z - a.z) * ratio;
	}
	
	/**
	 * Rotates the x, y part about the z axis and keeps z. Both source components are read before
	 * any write, so source may be this. For example, (1, 0, 0) with cos 0 and sin 1 gives (0, 1,
	 * 0).
	 */
	public final void setRotated(Vector3 source, float cosA, float sinA) {
		float src_x = source.x;
		float src_y = source.y;
		x = (src_x * cosA) - (src_y * sinA);
		y = (src_x * sinA) + (src_y * cosA);
		z = source.z;
	}
	
	/**
	 * The angle is in radians, as Math.cos and Math.sin expect.
	 */
	public final void setRotatedZ(Vector3 source, float angle) {
		float cosA = (float)Math.cos(angle);
		float sinA = (float)Math.sin(angle);
		setRotated(source, cosA, sinA);
	}
	
	/**
	 * Thirty-two static slots, filled lazily. poolIndex counts those handed out. obtain does not
	 * clear a reused vector, so it still holds its last values.
	 */
	private static final Vector3[] pool = new Vector3[32];
	private static int poolIndex = 0;
	
	public static Vector3 obtain() {
		if (null == pool[poolIndex]) {
			pool[poolIndex] = new Vector3();
		}
		return pool[poolIndex++];
	}
	
	public static void release() {
		--poolIndex;
	}
	
	public static Vector3 acquireTemp() {
		return obtain();
	}

	public static void releaseTemp() {
		release();
	}

	/**
	 * Returns the last howMany obtained vectors at once. For example, after three obtains,
	 * releaseMany(3) brings poolIndex back to where it started.
	 */
	public static void releaseMany(int howMany) {
		poolIndex -= howMany;
	}

}
