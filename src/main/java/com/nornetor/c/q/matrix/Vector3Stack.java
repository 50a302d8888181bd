/*
 * Stores a transform's rotation as three angles in matrixCache, an array allocated on the first
 * rotation call. setRotation replaces the angles with those the ComposedTransform static helpers
 * compute from four inputs, while setRotationAxis adds the computed angles onto the stored ones.
 * Both set bit 4 of dirtyMask and increment version. Until the cache exists, the query methods
 * copy identity constants; afterwards they defer to getSample().
 */
package com.nornetor.c.q.matrix;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.math.Quaternion;

public class Vector3Stack extends ComposedTransform {
	
	/**
	 * Static, so one buffer serves every instance; it holds the increment angles in
	 * setRotationAxis.
	 */
	private static final float[] scratch;
	
	static {
		scratch = new float[3];
	}
	
	public Vector3Stack() {
		super(128);
	}
	
	public Vector3Stack(Vector3Stack source) {
		super(source);
	}
	
	public Object copy() {
		return new Vector3Stack(this);
	}
	
	public int getComponentCount() {
		return 3;
	}
	
	protected void copyFrom(Transform node) {
		copyFrom((Vector3Stack)node);
	}
	
	protected void copyFrom(Vector3Stack source) {
		super.copyFrom(source);
	}
	
	public void resetIdentity() {
		super.resetIdentity();
		// Zeroes the angles only if the cache was ever allocated; otherwise it stays null until
		// the next rotation call.
		if (null != matrixCache) {
			System.arraycopy(MathUtil.ZERO_VEC3, 0, matrixCache, 0, 3);
		}
	}
	
	public void invalidate() {
		super.invalidate();
		if (null != matrixCache) {
			System.arraycopy(MathUtil.ZERO_VEC3, 0, matrixCache, 0, 3);
		}
	}
	
	protected final void initCache() {
		matrixCache = new float[3];
	}

	protected final int getKindCode() {
		return 1;
	}
	
	public void setRotation(float x, float y, float z, float w) {
		if (null == matrixCache) {
			initCache();
		}
		ComposedTransform.setAxisAngleRotation(x, y, z, w);
		ComposedTransform.storeAngles(matrixCache);
		// flag 4 marks the rotation as changed
		dirtyMask |= 4;
		version++;
	}
		
	public void fillDefaultRotation(float[] store) {
		if (null == matrixCache) {
			System.arraycopy(MathUtil.IDENTITY_QUAT, 0, store, 0, 4);
		} else {
			getSample().fillDefaultRotation(store);
		}
	}

	public void copyIdentity(float[] store) {
		if (null == matrixCache) {
			System.arraycopy(Quaternion.IDENTITY, 0, store, 0, 4);
		} else {
			getSample().copyIdentity(store);
		}
	}
	
	public void setRotationAxis(int ordinal, float a, float b, float c, float d) {
		if (null == matrixCache) {
			initCache();
		}
		ComposedTransform.setAxisAngleRotation(a, b, c, d);
		ComposedTransform.storeAngles(scratch);
		// Adds each increment angle to the stored one. For example, stored angles (0.1, 0, 0) plus
		// an increment of (0.2, 0, 0) give (0.3, 0, 0).
		matrixCache[2] = matrixCache[2] + scratch[2];
		matrixCache[0] = matrixCache[0] + scratch[0];
		matrixCache[1] = matrixCache[1] + scratch[1];
		dirtyMask |= 4;
		version++;
	}
	
}
