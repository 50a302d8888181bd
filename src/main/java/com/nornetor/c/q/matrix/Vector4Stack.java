/*
 * Stores a transform's rotation as a quaternion in matrixCache, created as identity on the first
 * rotation call. The setters overwrite it from axis-angle values, from raw components, from two
 * vectors or from three axes, and setColumnFrom multiplies an incoming quaternion into it. Each
 * setter then sets bit 4 of dirtyMask and increments version. The queries report identity until
 * the cache exists. A static pool lends temporary transforms through acquire and release.
 */
package com.nornetor.c.q.matrix;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.math.Quaternion;
import com.nornetor.math.vector.Vector3;

public class Vector4Stack extends ComposedTransform {
	
	private static final float[] scratch;
	
	static {
		// Static, so every instance shares this buffer for the increment quaternion built in
		// setRotationAxis.
		scratch = Quaternion.identity();
	}
	
	public Vector4Stack() {
		super(64);
	}
	
	public Vector4Stack(Vector4Stack source) {
		super(source);
	}
	
	public Object copy() {
		return new Vector4Stack(this);
	}
	
	public int getComponentCount() {
		return 4;
	}
	
	protected void copyFrom(Transform node) {
		copyFrom((Vector4Stack)node);
	}
	
	protected void copyFrom(Vector4Stack source) {
		super.copyFrom(source);
	}
	
	public void resetIdentity() {
		super.resetIdentity();
		if (null != matrixCache) {
			System.arraycopy(Quaternion.IDENTITY, 0, matrixCache, 0, 4);
		}
	}
	
	public void invalidate() {
		super.invalidate();
		if (null != matrixCache) {
			System.arraycopy(Quaternion.IDENTITY, 0, matrixCache, 0, 4);
		}
	}
	
	protected final void initCache() {
		matrixCache = Quaternion.identity();
		Quaternion.setIdentity(matrixCache);
	}

	protected final int getKindCode() {
		return 0;
	}
	
	public void setRotation(float x, float y, float z, float angle) {
		if (null == matrixCache) {
			initCache();
		}
		Quaternion.setAxisAngle(matrixCache, x, y, z, angle);
		// flag 4 marks the rotation as changed
		dirtyMask |= 4;
		version++;
	}
	
	public void applyRotation(float x, float y, float z, float w) {
		if (null == matrixCache) {
			initCache();
		}
		// Copies the four components verbatim in x, y, z, w order, without normalizing them.
		matrixCache[0] = x; matrixCache[1] = y; matrixCache[2] = z; matrixCache[3] = w;
		dirtyMask |= 4;
		version++;
	}
	
	public void setBounds(Vector3 min, Vector3 max) {
		if (null == matrixCache) {
			initCache();
		}
		ComposedTransform.setRotationFromVectors(min, max);
		ComposedTransform.storeQuaternion(matrixCache);
		dirtyMask |= 4;
		version++;
	}
	
	public void setBasis(Vector3 left, Vector3 normal, Vector3 forward) {
		if (null == matrixCache) {
			initCache();
		}
		ComposedTransform.setRotationFromAxes(left, normal, forward);
		ComposedTransform.storeQuaternion(matrixCache);
		dirtyMask |= 4;
		version++;
	}
	
	public void fillDefaultRotation(float[] store) {
		if (null == matrixCache) {
			// With no cache this copies MathUtil.IDENTITY_QUAT; otherwise it converts the stored
			// quaternion into axis-angle form in store.
			System.arraycopy(MathUtil.IDENTITY_QUAT, 0, store, 0, 4);
		} else {
			Quaternion.toAxisAngle(matrixCache, store);
		}
	}

	public void copyIdentity(float[] store) {
		if (null == matrixCache) {
			System.arraycopy(Quaternion.IDENTITY, 0, store, 0, 4);
		} else {
			System.arraycopy(matrixCache, 0, store, 0, 4);
		}
	}
	
	public void setRotationAxis(int axis, float a, float b, float c, float d) {
		// Builds the increment in the shared scratch quaternion and then composes it into the
		// stored rotation; the axis number is only passed along.
		Quaternion.setAxisAngle(scratch, a, b, c, d);
		setColumnFrom(axis, scratch);
	}
	
	public void setColumnFrom(int ordinal, float[] source) {
		if (null == matrixCache) {
			initCache();
		}
		// The stored quaternion is both the first operand and the output, and source is the second
		// operand. Quaternion products do not commute, so swapping the operands would change the
		// result.
		Quaternion.multiply(matrixCache, source, matrixCache);
		dirtyMask |= 4;
		version++;
	}
	
	/**
	 * Sixteen static slots, filled lazily. depth counts the slots in use, so releases must mirror
	 * acquires in reverse order.
	 */
	private static final ComposedTransform[] pool = new ComposedTransform[16];
	private static int depth = 0;
	
	/**
	 * Type 1 comes from Matrix4.fromPool(0); any other value gets the next slot of this class's
	 * pool, created on first use. For example, two acquires with type 0 hand out slots 0 and 1 and
	 * leave depth at 2.
	 */
	public Transform acquire(int previously) {
		RotatableTransform feed;
		// type 1 is served from the Matrix4 pool, everything else from this class's own pool
		if (previously == 1) {
			feed = Matrix4.fromPool(0);
		} else {
			if (null == pool[depth]) {
				pool[depth] = new Vector4Stack();
			}
			feed = pool[depth++];
		}
		return feed;
	}
	
	/**
	 * Must receive the same type as the matching acquire: type 1 returns to the Matrix4 pool, and
	 * any other type moves depth back by one.
	 */
	public void release(int next) {
		if (next == 1) {
			Matrix4.toPool(0);
		} else {
			--depth;
		}
	}

}
