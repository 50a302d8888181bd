/*
 * Holds a 4x4 float transform as sixteen named elements plus a bit mask recording which groups may
 * differ from identity, and most operations branch on that mask to skip untouched elements.
 * Builders write elements from angles, quaternions, basis vectors or projection parameters and
 * then assign the mask. Combiners such as multiplyInto, setProduct, translateBy and scaleBy update
 * elements and mask together. Readers such as decompose, setInverse and the point and vertex
 * transforms trust the mask to decide which terms to apply. Scratch matrices and vectors and a
 * 16-slot stack of pooled matrices are static and shared by every instance, so calls that use them
 * must not overlap, and pooled matrices go back in reverse order of borrowing.
 */
package com.nornetor.c.q.matrix;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Sphere;
import com.nornetor.c.q.math.Quaternion;
import com.nornetor.math.vector.Vector3;

/**
 * Invariant the fast paths depend on: every element of a group whose bit is clear must hold its
 * identity value, because methods such as addToVector, transformVertices, scale and getDeterminant
 * skip those elements entirely; code that writes elements directly must also set the matching bit.
 */
public final class Matrix4 extends RotatableTransform {
	/**
	 * Index of the next pool slot to hand out; fromPool advances it and toPool steps it back, so
	 * it also counts the matrices currently borrowed.
	 */
	private static int poolIndex = 0;
	/**
	 * Lazily filled stack of at most 16 borrowed matrices; a 17th nested borrow indexes past the
	 * array and throws ArrayIndexOutOfBoundsException.
	 */
	private static final Matrix4[] pool = new Matrix4[16];
	protected static final Matrix4 IDENTITY = new Matrix4();
	/**
	 * Scratch rotation rebuilt by each setRotationAxis call.
	 */
	protected static final Matrix4 tempRotation = new Matrix4();
	/**
	 * Scratch copy that decompose divides the scale out of.
	 */
	protected static final Matrix4 tempMatrix = new Matrix4();
	/**
	 * tempVecA to tempVecC hold the basis vectors while setBounds builds them; tempVecD holds the
	 * direction computed by setBasis, kept apart because setBounds overwrites the other three.
	 */
	protected static final Vector3 tempVecA = new Vector3();
	protected static final Vector3 tempVecB = new Vector3();
	protected static final Vector3 tempVecC = new Vector3();
	protected static final Vector3 tempVecD = new Vector3();

	/*
	 * Elements are named m<row><column>. Bits of dirtyMask: 1 translation, 2 scale, 4 rotation,
	 * 8 perspective row.
	 */
	private float m01;
	private float m02;
	private float m10;
	private float m12;
	private float m20;
	private float m21;
	private float m03;
	private float m13;
	private float m23;
	private float m30;
	private float m31;
	private float m32;
	private float m00;
	private float m11;
	private float m22;
	private float m33;

	/**
	 * Only the diagonal is set to 1, because Java zero-initialises the other twelve floats, which
	 * leaves the identity values.
	 */
	public Matrix4() {
		super(15);

		m00 = 1.f;
		m11 = 1.f;
		m22 = 1.f;
		m33 = 1.f;
	}

	public Matrix4(final Matrix4 other) {
		super(other);

		setMatrix(other);
	}

	@Override
	public Object copy() {
		return new Matrix4(this);
	}

	@Override
	public final int getComponentCount() {
		return 3;
	}

	@Override
	protected final void copyFrom(final Transform other) {
		setMatrix((Matrix4) other);
	}

	/**
	 * Copies all sixteen elements and the flag mask, so the copy takes the same fast paths;
	 * passing this itself leaves it unchanged.
	 */
	public final void setMatrix(final Matrix4 other) {
		m00 = other.m00;
		m01 = other.m01;
		m02 = other.m02;

		m10 = other.m10;
		m11 = other.m11;
		m12 = other.m12;

		m20 = other.m20;
		m21 = other.m21;
		m22 = other.m22;

		m03 = other.m03;
		m13 = other.m13;
		m23 = other.m23;

		m30 = other.m30;
		m31 = other.m31;
		m32 = other.m32;
		m33 = other.m33;

		dirtyMask = other.dirtyMask;
	}

	@Override
	protected Matrix4 getSample() {
		return this;
	}

	@Override
	public final void resetIdentity() {
		m00 = 1.f;
		m01 = 0.f;
		m02 = 0.f;
		m10 = 0.f;
		m11 = 1.f;
		m12 = 0.f;
		m20 = 0.f;
		m21 = 0.f;
		m22 = 1.f;

		m03 = 0.f;
		m13 = 0.f;
		m23 = 0.f;

		m30 = 0.f;
		m31 = 0.f;
		m32 = 0.f;
		m33 = 1.f;

		dirtyMask = 0;
	}

	@Override
	protected final void applySample(final Matrix4 other) {
		setMatrix(other);
	}

	/**
	 * A matrixOrder of 0 ignores arr and resets to identity. Any other value reads arr row-major,
	 * arr[4*row + column], and is stored as the flag mask, so it must name the groups arr really
	 * fills; 15 marks all four.
	 */
	public final void setFromArray(final float[] arr, final int matrixOrder) {

		if (matrixOrder == 0) {
			resetIdentity();
		} else {
			m00 = arr[0];
			m01 = arr[1];
			m02 = arr[2];

			m10 = arr[4];
			m11 = arr[5];
			m12 = arr[6];

			m20 = arr[8];
			m21 = arr[9];
			m22 = arr[10];

			m03 = arr[3];
			m13 = arr[7];
			m23 = arr[11];

			m30 = arr[12];
			m31 = arr[13];
			m32 = arr[14];
			m33 = arr[15];

			dirtyMask = (short) matrixOrder;
		}

	}

	/**
	 * Order 0 writes row-major, arr[4*row + column]; any other order writes the transpose,
	 * arr[4*column + row], so arr[12..14] then hold the translation. All sixteen entries are
	 * written whatever the mask says.
	 */
	@Override
	public final void writeMatrix(final float[] arr, final int matrixOrder) {
		if (matrixOrder == 0) {
			arr[0] = m00;
			arr[1] = m01;
			arr[2] = m02;

			arr[4] = m10;
			arr[5] = m11;
			arr[6] = m12;

			arr[8] = m20;
			arr[9] = m21;
			arr[10] = m22;

			arr[3] = m03;
			arr[7] = m13;
			arr[11] = m23;

			arr[12] = m30;
			arr[13] = m31;
			arr[14] = m32;
			arr[15] = m33;
		} else {
			arr[0] = m00;
			arr[1] = m10;
			arr[2] = m20;

			arr[4] = m01;
			arr[5] = m11;
			arr[6] = m21;

			arr[8] = m02;
			arr[9] = m12;
			arr[10] = m22;

			arr[3] = m30;
			arr[7] = m31;
			arr[11] = m32;

			arr[12] = m03;
			arr[13] = m13;
			arr[14] = m23;
			arr[15] = m33;
		}
	}

	/**
	 * Order 0 makes this = this * sample, so sample acts first on points; any other order makes
	 * this = sample * this. multiplyInto takes its operands as (result, right, left).
	 */
	@Override
	protected final void blendSample(final int order, final Matrix4 sample) {
		if (order == 0) {
			multiplyInto(this, sample, this);
		} else {
			multiplyInto(this, this, sample);
		}
	}

	@Override
	public final void setTranslationXYZ(final float x, final float y, final float z) {
		// Writes only the translation column and sets bit 1 even for (0, 0, 0).
		m03 = x;
		m13 = y;
		m23 = z;

		dirtyMask |= 1;
	}

	@Override
	public final void setAxis(final int axis, final float value) {

		dirtyMask |= 1;

		// Axis 1 selects y and 2 selects z; 0 and any other value fall through to x, the same
		// mapping getComponent uses.
		if (axis == 1) {
			m13 = value;
		} else if (axis == 2) {
			m23 = value;
		} else {
			m03 = value;
		}

	}

	/**
	 * Order 0 post-multiplies by a translation, this = this * T(x,y,z), so the offset is first
	 * mapped through the upper 3x3 and added to the translation column; any other order
	 * pre-multiplies, this = T * this. Example: with only scale 2 set, translateBy(0, 1, 0, 0)
	 * adds 2 to m03, while translateBy(1, 1, 0, 0) adds 1.
	 */
	@Override
	public final void translateBy(final int order, final float x, final float y, final float z) {

		if (order == 0) {
			// All three branches compute the same product: with the rotation bit clear the
			// off-diagonals are zero, and with scale also clear the diagonal is 1, so the cheaper
			// forms drop those terms.
			if ((dirtyMask & 4) != 0) {
				m03 += m00 * x + m01 * y + m02 * z;
				m13 += m10 * x + m11 * y + m12 * z;
				m23 += m20 * x + m21 * y + m22 * z;
			} else if ((dirtyMask & 2) != 0) {
				m03 += m00 * x;
				m13 += m11 * y;
				m23 += m22 * z;
			} else {
				m03 += x;
				m13 += y;
				m23 += z;
			}

			// Row 3 times the offset lands in m33; without the perspective bit row 3 is (0,0,0,1)
			// and m33 stays 1.
			if ((dirtyMask & 8) != 0) {
				m33 += m30 * x + m31 * y + m32 * z;
			}

		} else if ((dirtyMask & 8) != 0) {
			// T * this adds x, y and z times row 3 to rows 0, 1 and 2 respectively.
			final float r30 = m30;
			final float r31 = m31;
			final float r32 = m32;
			final float r33 = m33;

			m00 += x * r30;
			m01 += x * r31;
			m02 += x * r32;
			m03 += x * r33;

			m10 += y * r30;
			m11 += y * r31;
			m12 += y * r32;
			m13 += y * r33;

			m20 = r30 * z + m20;
			m21 += r31 * z;
			m22 += z * r32;
			m23 += z * r33;

		} else {
			// Without a perspective row, row 3 is (0,0,0,1), so T * this reduces to adding the
			// offset to the translation column.
			m03 += x;
			m13 += y;
			m23 += z;
		}

		dirtyMask |= 1;

	}

	@Override
	public final void getTranslationArray(final float[] arr) {
		arr[0] = m03;
		arr[1] = m13;
		arr[2] = m23;
	}

	@Override
	public void getTranslation(final Vector3 v) {
		v.x = m03;
		v.y = m13;
		v.z = m23;

	}

	/**
	 * Same index mapping as setAxis: 1 gives y, 2 gives z, anything else x.
	 */
	@Override
	public float getComponent(final int i) {
		if (i == 1) {
			return m13;
		} else if (i == 2) {
			return m23;
		} else {
			return m03;
		}

	}

	/**
	 * Skips the reset only when the mask says translation alone, since then every other element
	 * already holds identity and only the translation needs overwriting; any other mask gets a
	 * full reset first.
	 */
	public final void setToTranslation(final float x, final float y, final float z) {
		if (dirtyMask != 1) {
			resetIdentity();
		}

		setTranslationXYZ(x, y, z);

	}

	/**
	 * Writes the diagonal only and keeps whatever rotation sits in the off-diagonals, so on a
	 * rotated matrix the result is not R * S.
	 */
	@Override
	public void setScale(final float x, final float y, final float z) {
		m00 = x;
		m11 = y;
		m22 = z;

		dirtyMask |= 2;
	}

	@Override
	public void setScaleComponent(final int axis, final float value) {
		dirtyMask |= 2;

		if (axis == 1) {
			m11 = value;
		} else if (axis == 2) {
			m22 = value;
		} else {
			m00 = value;
		}

	}

	/**
	 * Lengths of rows 0, 1 and 2 of the upper 3x3, whereas decompose measures columns; the two
	 * agree for R * S only when the scale is uniform. Example: diagonal (2, 3, 4) with no rotation
	 * gives 2, 3, 4.
	 */
	@Override
	public final void fillOnesArray(final float[] arr) {
		arr[0] = Vector3.length(m00, m01, m02);
		arr[1] = Vector3.length(m10, m11, m12);
		arr[2] = Vector3.length(m20, m21, m22);
	}

	@Override
	public void fillOnes(final Vector3 dst) {
		dst.x = Vector3.length(m00, m01, m02);
		dst.y = Vector3.length(m10, m11, m12);
		dst.z = Vector3.length(m20, m21, m22);
	}

	/**
	 * Axis 0 and 1 measure rows 0 and 1; every other value measures row 2.
	 */
	@Override
	public final float getScaleComponent(final int axis) {
		switch (axis) {
			case 0:
				return Vector3.length(m00, m01, m02);

			case 1:
				return Vector3.length(m10, m11, m12);

			default:
				return Vector3.length(m20, m21, m22);

		}
	}

	/**
	 * Returns the shared diagonal value when m00, m11 and m22 are all equal and Float.MAX_VALUE
	 * otherwise. Off-diagonals are not inspected, so a rotation can yield MAX_VALUE: 90 degrees
	 * about z leaves diagonal (0, 0, 1).
	 */
	@Override
	public final float getScaleX() {

		if (m00 == m11 && m11 == m22) {
			return m00;
		}

		return Float.MAX_VALUE;
	}

	/**
	 * Largest row length of the upper 3x3, compared on squared lengths so only one square root is
	 * taken; a squared length within 1e-5 of 1 returns exactly 1. Example: squared row lengths 4,
	 * 1 and 9 give sqrt(9) = 3. addTo uses it to scale a sphere radius.
	 */
	@Override
	public final float getScaleY() {
		float val = m00 * m00 + m01 * m01 + m02 * m02;

		final float z = m10 * m10 + m11 * m11 + m12 * m12;

		if (val > z) {
			val = val;
		} else {
			val = z;
		}

		final float v = m20 * m20 + m21 * m21 + m22 * m22;

		if (val > v) {
			val = val;
		} else {
			val = v;
		}

		if (Math.abs(val - 1.f) < 0.00001f) {
			return 1.f;
		}

		return (float) Math.sqrt(val);
	}

	/**
	 * Same as getScaleY but compares rows 0 and 1 only, so row 2 never affects the result.
	 */
	@Override
	public final float getScaleZ() {
		float val = m00 * m00 + m01 * m01 + m02 * m02;

		final float x = m10 * m10 + m11 * m11 + m12 * m12;

		if (val > x) {
			val = val;
		} else {
			val = x;
		}

		if (Math.abs(val - 1.f) < 0.00001f) {
			return 1.f;
		}

		return (float) Math.sqrt(val);
	}

	/**
	 * Multiplies every stored element by x, visiting only flagged groups; without the perspective
	 * bit row 3 stays (0,0,0,1), so only the top three rows scale. setInverse uses it to divide an
	 * adjugate by the determinant.
	 */
	public final void scale(final float x) {

		m00 *= x;
		m11 *= x;
		m22 *= x;

		if ((dirtyMask & 4) != 0) {
			m01 *= x;
			m02 *= x;

			m10 *= x;
			m12 *= x;

			m20 *= x;
			m21 *= x;
		}

		if ((dirtyMask & 1) != 0) {
			m03 *= x;
			m13 *= x;
			m23 *= x;
		}

		if ((dirtyMask & 8) != 0) {
			m30 *= x;
			m31 *= x;
			m32 *= x;
			m33 *= x;
		}

		dirtyMask |= 2;
	}

	/**
	 * Order 0 is this = this * S(a,b,c): columns 0, 1 and 2 scale by a, b and c, row 3's first
	 * three entries included, and the translation column is untouched. Any other order is S *
	 * this: rows 0, 1 and 2 scale, translation entries included, and row 3 is untouched. Example:
	 * translation (1,1,1) becomes (2,2,2) under scaleBy(1, 2, 2, 2) but stays under order 0.
	 */
	@Override
	public final void scaleBy(final int order, final float a, final float b, final float c) {
		if (order == 0) {
			m00 *= a;
			m11 *= b;
			m22 *= c;

			// Off-diagonals are zero unless the rotation bit is set, so only then do they need
			// scaling.
			if ((dirtyMask & 4) != 0) {
				m01 *= b;
				m02 *= c;
				m10 *= a;
				m12 *= c;
				m20 *= a;
				m21 *= b;
			}

			if ((dirtyMask & 8) != 0) {
				m30 *= a;
				m31 *= b;
				m32 *= c;

			}

		} else {
			m00 *= a;
			m11 *= b;
			m22 *= c;
			if ((dirtyMask & 4) != 0) {
				m01 *= a;
				m02 *= a;
				m10 *= b;
				m12 *= b;
				m20 *= c;
				m21 *= c;
			}
			if ((dirtyMask & 1) != 0) {
				m03 *= a;
				m13 *= b;
				m23 *= c;
			}

		}

		dirtyMask |= 2;

	}

	/**
	 * Same reset rule as setToTranslation, keyed on a scale-only mask.
	 */
	public final void setToScale(final float x, final float y, final float z) {
		if (dirtyMask != 2) {
			resetIdentity();
		}

		setScale(x, y, z);
	}

	/**
	 * Replaces v with |M| v, using absolute values of the upper 3x3; for half-extents v this gives
	 * the half-extents of the axis-aligned box around the transformed box. Example: 90 degrees
	 * about z turns (1, 2, 3) into (2, 1, 3). Translation is ignored and an identity mask leaves v
	 * unchanged.
	 */
	@Override
	public final void accumulate(final Vector3 v) {

		if ((dirtyMask & 4) != 0) {
			final float vx = v.x;
			final float vy = v.y;
			final float vz = v.z;

			v.x = Math.abs(m00) * vx + Math.abs(m01) * vy + Math.abs(m02) * vz;
			v.y = Math.abs(m10) * vx + Math.abs(m11) * vy + Math.abs(m12) * vz;
			v.z = Math.abs(m20) * vx + Math.abs(m21) * vy + Math.abs(m22) * vz;

		} else if ((dirtyMask & 2) != 0) {
			v.x *= Math.abs(m00);
			v.y *= Math.abs(m11);
			v.z *= Math.abs(m22);

		}

	}

	/**
	 * True only when the chosen row of the upper 3x3 has a negative diagonal entry and exact zeros
	 * elsewhere, e.g. row 0 = (-1, 0, 0); axis 0 tests row 0, 1 tests row 1 and any other value
	 * row 2. Comparisons are exact, so any rounding residue gives false.
	 */
	@Override
	public final boolean isSupported(final int axis) {

		if (axis == 0) {
			if (m00 < 0.f && m01 == 0.f && m02 == 0.f) {
				return true;
			}
		} else if (axis == 1) {
			if (m10 == 0.f && m11 < 0.f && m12 == 0.f) {
				return true;
			}
		} else if (m20 == 0.f && m21 == 0.f && m22 < 0.f) {
			return true;
		}

		return false;
	}

	/**
	 * Resets the upper 3x3 to identity and clears only the rotation bit; translation, row 3 and
	 * the scale bit are left as they were.
	 */
	@Override
	public final void invalidate() {
		m00 = 1.f;
		m01 = 0.f;
		m02 = 0.f;

		m10 = 0.f;
		m11 = 1.f;
		m12 = 0.f;

		m20 = 0.f;
		m21 = 0.f;
		m22 = 1.f;

		dirtyMask &= ~4;
	}

	/**
	 * Rodrigues' rotation about an axis that must already be unit length, as setRotation2 ensures.
	 * Only the upper 3x3 is written; the mask is left to the caller. Example: angle pi/2 about
	 * (0,0,1) gives m01 = -1, m10 = 1, m00 = m11 = 0 and m22 = 1.
	 */
	protected final void setAxisAngle(final float angle, final float axisX, final float axisY, final float axisZ) {
		final float cosa = (float) Math.cos(angle);
		final float sina = (float) Math.sin(angle);

		final float sx = axisX * sina;
		final float sy = axisY * sina;
		final float sz = sina * axisZ;
		final float icos = 1.f - cosa;
		final float q01 = axisX * axisY * icos;
		final float q02 = axisX * axisZ * icos;
		final float q12 = axisY * axisZ * icos;

		m00 = axisX * axisX * icos + cosa;
		m01 = q01 - sz;
		m02 = q02 + sy;

		m10 = sz + q01;
		m11 = axisY * axisY * icos + cosa;
		m12 = q12 - sx;

		m20 = q02 - sy;
		m21 = q12 + sx;
		m22 = cosa + axisZ * axisZ * icos;
	}

	/**
	 * Rotation from a quaternion (x, y, z, w), which must be unit length for a pure rotation; only
	 * the upper 3x3 is written. Example: (0, 0, 0, 1) gives identity, and (0, 0, 0.707, 0.707)
	 * gives m00 = 0 and m01 = -1, the 90 degree z rotation.
	 */
	protected final void setQuaternion(final float x, final float y, final float z, final float w) {
		final float xx = 2.f * x * x;
		final float yy = 2.f * y * y;
		final float zz = 2.f * z * z;

		final float xy = 2.f * x * y;
		final float xz = 2.f * x * z;
		final float xw = 2.f * x * w;
		final float yz = 2.f * y * z;
		final float yw = 2.f * y * w;
		final float zw = 2.f * z * w;

		m00 = 1.f - (yy + zz);
		m01 = xy - zw;
		m02 = xz + yw;

		m10 = xy + zw;
		m11 = 1.f - (zz + xx);
		m12 = yz - xw;

		m20 = xz - yw;
		m21 = yz + xw;
		m22 = 1.f - (xx + yy);

	}

	/**
	 * Zero angles skip their sin and cos calls, and heading 0 takes a short form equal to the
	 * general one with sin 0 and cos 1. The general form puts -sin(heading) in m12, roll in the
	 * m02/m22 ratio and pitch in the m10/m11 ratio, which getEulerAngles reads back. Only the
	 * upper 3x3 is written.
	 */
	protected final void setEulerAngles(final float pitch, final float heading, final float roll) {
		float cosRoll;
		float sinRoll;

		if (roll == 0.f) {
			sinRoll = 0.f;
			cosRoll = 1.f;
		} else {
			cosRoll = (float) Math.cos(roll);
			sinRoll = (float) Math.sin(roll);
		}

		float cosPitch;
		float sinPitch;

		if (pitch == 0.f) {
			cosPitch = 1.f;
			sinPitch = 0.f;
		} else {
			cosPitch = (float) Math.cos(pitch);
			sinPitch = (float) Math.sin(pitch);
		}

		if (heading == 0.f) {
			m00 = cosRoll * cosPitch;
			m01 = -cosRoll * sinPitch;
			m02 = sinRoll;

			m10 = sinPitch;
			m11 = cosPitch;
			m12 = 0.f;

			m20 = -sinRoll * cosPitch;
			m21 = sinPitch * sinRoll;
			m22 = cosRoll;

		} else {
			final float cosYaw = (float) Math.cos(heading);
			final float sinYaw = (float) Math.sin(heading);

			m00 = sinRoll * sinYaw * sinPitch + cosRoll * cosPitch;
			m01 = sinRoll * sinYaw * cosPitch - cosRoll * sinPitch;
			m02 = sinRoll * cosYaw;

			m10 = cosYaw * sinPitch;
			m11 = cosYaw * cosPitch;
			m12 = -sinYaw;

			m20 = cosRoll * sinYaw * sinPitch - sinRoll * cosPitch;
			m21 = sinPitch * sinRoll + cosPitch * (sinYaw * cosRoll);
			m22 = cosRoll * cosYaw;

		}

	}

	/**
	 * Third column becomes the negated unit bounds1, first column the unit cross product of unit
	 * bounds1 with bounds2, second column first x unit bounds1, which is already unit because both
	 * factors are perpendicular unit vectors. Translation and row 3 are then cleared and only the
	 * rotation bit is kept.
	 */
	@Override
	public void setBounds(final Vector3 bounds1, final Vector3 bounds2) {
		tempVecC.set(bounds1);
		tempVecC.normalize();

		tempVecA.setCross(tempVecC, bounds2);
		tempVecA.normalize();

		tempVecB.setCross(tempVecA, tempVecC);

		m00 = tempVecA.x;
		m10 = tempVecA.y;
		m20 = tempVecA.z;

		m01 = tempVecB.x;
		m11 = tempVecB.y;
		m21 = tempVecB.z;

		m02 = -tempVecC.x;
		m12 = -tempVecC.y;
		m22 = -tempVecC.z;

		// The assignment to dirtyMask below replaces the whole mask, dropping the translation bit
		// this call sets.
		setTranslationXYZ(0.f, 0.f, 0.f);
		resetPerspective();
		dirtyMask = 4;
	}

	/**
	 * Uses bounds2 - bounds1 as the direction and bounds3 as the second vector for setBounds;
	 * bounds1 only shapes the direction and does not become the translation, which stays zero.
	 */
	@Override
	public final void setBasis(final Vector3 bounds1, final Vector3 bounds2, final Vector3 bounds3) {
		tempVecD.setDifference(bounds2, bounds1);
		setBounds(tempVecD, bounds3);

		dirtyMask = 4;
	}

	/**
	 * Angle 0 gives identity whatever the axis; otherwise the axis is normalised unless its length
	 * is exactly 1, translation and row 3 are cleared, and the mask becomes rotation only, so the
	 * whole matrix is replaced.
	 */
	@Override
	public final void setRotation2(final float angle, final float x, final float y, final float z) {

		if (angle != 0.f) {
			final float length = Vector3.length(x, y, z);

			if (length == 1.f) {
				setAxisAngle(angle, x, y, z);
			} else {
				setAxisAngle(angle, x / length, y / length, z / length);
			}

			if ((dirtyMask & 1) != 0) {
				setTranslationXYZ(0.f, 0.f, 0.f);
			}

			if ((dirtyMask & 8) != 0) {
				resetPerspective();
			}

			dirtyMask = 4;
		} else {
			resetIdentity();
		}
	}

	/**
	 * Converts the upper 3x3, read as a pure rotation, to dst = [angle, x, y, z]. A near-symmetric
	 * matrix, each off-diagonal pair within 0.01, is either the identity or a half-turn, where the
	 * general axis formula divides by zero, so those cases are handled first.
	 */
	@Override
	public final void fillDefaultRotation(final float[] dst) {
		final float r00 = m00;
		final float r01 = m01;
		final float r02 = m02;

		final float r10 = m10;
		final float r11 = m11;
		final float r12 = m12;

		final float r20 = m20;
		final float r21 = m21;
		final float r22 = m22;

		float angle;
		float x;
		float y;
		float z;

		// singularity case
		if (Math.abs(r01 - r10) < 0.01f && Math.abs(r02 - r20) < 0.01f && Math.abs(r12 - r21) < 0.01f) {
			// singularity case #1
			if (Math.abs(r01 + r10) < 0.1f && Math.abs(r02 + r20) < 0.1f && Math.abs(r12 + r21) < 0.1f
				&& Math.abs(r00 + r11 + r22 - 3) < 0.1f) {
				// Near identity: off-diagonal sums within 0.1 and the trace within 0.1 of 3.
				MathUtil.setIdentityAxisAngle(dst);

				return;
			}

			// singularity case #2
			angle = 3.1415927f;

			// For a half-turn the diagonal gives the squared axis components, (1 + r_ii) / 2, and
			// off-diagonal sums give their pairwise products, so the largest component comes from
			// a square root and the others are divided by it. Example: diagonal (1, -1, -1) gives
			// xx = 1, yy = zz = 0 and axis (1, 0, 0).
			final float xx = (1 + r00) / 2;
			final float yy = (1 + r11) / 2;
			final float zz = (1 + r22) / 2;
			final float xy = (r01 + r10) / 4;
			final float xz = (r02 + r20) / 4;
			final float yz = (r12 + r21) / 4;

			if ((xx > yy) && (xx > zz)) { // m00 is the largest diagonal term
				// A largest squared component below 0.01 leaves no usable divisor, so a fixed unit
				// axis with the other two components equal is written instead.
				if (xx < 0.01f) {
					x = 0;
					y = 0.7071068f;
					z = 0.7071068f;
				} else {
					x = (float) Math.sqrt(xx);
					y = xy / x;
					z = xz / x;
				}
			} else if (yy > zz) { // m11 is the largest diagonal term
				if (yy < 0.01f) {
					x = 0.7071068f;
					y = 0;
					z = 0.7071068f;
				} else {
					y = (float) Math.sqrt(yy);
					x = xy / y;
					z = yz / y;
				}
			} else { // m22 is the largest diagonal term so base result on this
				if (zz < 0.01f) {
					x = 0.7071068f;
					y = 0.7071068f;
					z = 0;
				} else {
					z = (float) Math.sqrt(zz);
					x = xz / z;
					y = yz / z;
				}
			}

		} else {
			// The antisymmetric differences form the axis times 2 sin(angle), and s is their
			// length, so dividing makes the axis unit; s below 0.001 becomes 1 to avoid dividing
			// by zero. Example: 90 degrees about z gives r10 - r01 = 2, s = 2, axis (0, 0, 1),
			// trace 1 and angle acos(0) = pi/2.
			float s = (float) Math.sqrt((r21 - r12) * (r21 - r12) + (r02 - r20) * (r02 - r20)
				+ (r10 - r01) * (r10 - r01));
			if (Math.abs(s) < 0.001f) {
				s = 1;
			}

			// acos( (trace-1) / 2)
			angle = (float) MathUtil.acos((r00 + r11 + r22 - 1) / 2);

			// note axis magnitude will vary
			x = (r21 - r12) / s;
			y = (r02 - r20) / s;
			z = (r10 - r01) / s;
		}

		dst[0] = angle;
		dst[1] = x;
		dst[2] = y;
		dst[3] = z;

	}

	/**
	 * Converts the upper 3x3 rotation to a quaternion stored as (x, y, z, w), the layout
	 * setQuaternion reads. qw, qx and qy hold 1 + m00 - m11 - m22 and the two matching sums, four
	 * times the squared x, y and z, and the largest picks the component found by square root.
	 * Example: 90 degrees about z gives qy = 2, s = 2.828 and dst = (0, 0, 0.707, 0.707).
	 */
	@Override
	public final void copyIdentity(final float[] dst) {
		final float qw = m00 + 1.f - m11 - m22;
		final float qx = 1.f - m00 + m11 - m22;
		final float qy = 1.f - m00 - m11 + m22;

		if ((qw > qx) && (qw > qy)) { // m00 is the largest diagonal term
			final float s = (float) Math.sqrt(qw) * 2.f;

			dst[3] = (m21 - m12) / s;
			dst[0] = 0.25f * s;
			dst[1] = (m01 + m10) / s;
			dst[2] = (m02 + m20) / s;
		} else if ((qx > qw) && (qx > qy)) { // m11 is the largest diagonal term
			final float s = (float) Math.sqrt(qx) * 2.f;

			dst[3] = (m02 - m20) / s;
			dst[0] = (m01 + m10) / s;
			dst[1] = 0.25f * s;
			dst[2] = (m12 + m21) / s;
		} else if (qy > 0.00001f) { // m22 is the largest diagonal term so base result on this
			final float s = (float) Math.sqrt(qy) * 2.f;

			dst[3] = (m10 - m01) / s;
			dst[0] = (m02 + m20) / s;
			dst[1] = (m12 + m21) / s;
			dst[2] = s * 0.25f;
		} else {
			// Reached when none of the first two wins and qy is not above 1e-5, as for the
			// identity, where all three sums are 0.
			Quaternion.setIdentity(dst);
		}
	}

	// gets the equivalent euler angles
	public void getEulerAngles(final float[] arr) {
		// Fills arr as (heading, roll, pitch), the layout setRotationTranslation passes to
		// setEulerAngles: sp is sin(heading), m02/m22 carry roll and m10/m11 carry pitch, each
		// pair scaled by cos(heading).
		final float anglex;
		final float angley;
		final float anglez;

		final float sp = -m12;

		// Within 0.002 of sp = 1 or -1, cos(heading) is near zero and roll and pitch merge into
		// one angle, read from m20 and m00 into arr[1] while arr[2] is set to 0 and heading to
		// plus or minus pi/2.
		if (sp > 0.998f) {
			angley = (float) MathUtil.atan2(-m20, m00);
			anglex = 1.5707964f;
			anglez = 0.f;
		} else if (sp < -0.998) {
			angley = (float) MathUtil.atan2(-m20, m00);
			anglex = -1.5707964f;
			anglez = 0.f;
		} else {
			angley = (float) MathUtil.atan2(m02, m22);
			anglex = (float) MathUtil.asin(sp);
			anglez = (float) MathUtil.atan2(m10, m11);
		}

		arr[0] = anglex;
		arr[1] = angley;
		arr[2] = anglez;
	}

	/**
	 * Order 0 takes the columns of the upper 3x3 as the axes, any other order the rows; null
	 * outputs are skipped. Normalising happens only when asked and the scale bit is set, since
	 * without scale the axes of a rotation are already unit length.
	 */
	public final void extractAxes(final Vector3 xaxis, final Vector3 yaxis, final Vector3 zaxis, final int order, final boolean normalize) {
		if (order == 0) {
			if (xaxis != null) {
				xaxis.x = m00;
				xaxis.y = m10;
				xaxis.z = m20;
			}

			if (yaxis != null) {
				yaxis.x = m01;
				yaxis.y = m11;
				yaxis.z = m21;
			}

			if (zaxis != null) {
				zaxis.x = m02;
				zaxis.y = m12;
				zaxis.z = m22;
			}

		} else {

			if (xaxis != null) {
				xaxis.x = m00;
				xaxis.y = m01;
				xaxis.z = m02;
			}

			if (yaxis != null) {
				yaxis.x = m10;
				yaxis.y = m11;
				yaxis.z = m12;
			}

			if (zaxis != null) {
				zaxis.x = m20;
				zaxis.y = m21;
				zaxis.z = m22;
			}
		}

		if (normalize && (dirtyMask & 2) != 0) {
			if (xaxis != null) {
				xaxis.normalize();
			}

			if (yaxis != null) {
				yaxis.normalize();
			}

			if (zaxis != null) {
				zaxis.normalize();
			}
		}
	}

	/**
	 * Maps v through the upper 3x3, using the diagonal alone when only scale is flagged; order 1
	 * also adds the translation, as for a point, while any other order leaves it out, as for a
	 * direction. Row 3 is never applied.
	 */
	@Override
	public final void addToVector(final Vector3 v, final int order) {

		if ((dirtyMask & 4) != 0) {
			final float vx = v.x;
			final float vy = v.y;
			final float vz = v.z;

			v.x = m00 * vx + m01 * vy + m02 * vz;
			v.y = m10 * vx + m11 * vy + m12 * vz;
			v.z = m20 * vx + m21 * vy + m22 * vz;

		} else if ((dirtyMask & 2) != 0) {
			v.x *= m00;
			v.y *= m11;
			v.z *= m22;
		}

		if (order == 1) {
			v.x += m03;
			v.y += m13;
			v.z += m23;
		}
	}

	/**
	 * Skips the reset only when the mask is already exactly scale plus translation, since those
	 * are the only elements written here.
	 */
	public final void setScaleTranslation(final float sx, final float sy, final float sz, final float tx, final float ty, final float tz) {
		if (dirtyMask != 3) {
			resetIdentity();
		}

		m00 = sx;
		m11 = sy;
		m22 = sz;

		m03 = tx;
		m13 = ty;
		m23 = tz;

		dirtyMask = 3;
	}

	/**
	 * format 0 reads vals as a quaternion (x, y, z, w); any other value reads vals as (heading,
	 * roll, pitch), the layout getEulerAngles writes. The mask ends as rotation plus translation,
	 * so no scale remains.
	 */
	public final void setRotationTranslation(final float[] vals, final int format, final float x, final float y, final float z) {
		if ((dirtyMask & 8) != 0) {
			resetPerspective();
		}

		if (format == 0) {
			setQuaternion(vals[0], vals[1], vals[2], vals[3]);
		} else {
			setEulerAngles(vals[2], vals[0], vals[1]);
		}

		m03 = x;
		m13 = y;
		m23 = z;

		dirtyMask = 5;
	}

	/**
	 * Bit 4 of groups selects a rotation (format 0 quaternion, 1 Euler as in
	 * setRotationTranslation, anything else axis-angle with electron[0] the angle and an axis
	 * passed on unnormalised, so it must be unit); bit 2 multiplies columns by sx, sy and sz,
	 * giving R * S. Translation is written whatever groups says, and the mask becomes groups & 7,
	 * dropping any perspective bit.
	 */
	@Override
	public final void setFromSampledValues(final float sx, final float sy, final float sz, final float[] electron, final int format, final float tx, final float ty, final float tz, final int groups) {

		if ((dirtyMask & 8) != 0) {
			resetPerspective();
		}

		if ((groups & 4) == 0) {
			invalidate();
		} else if (format == 0) {
			setQuaternion(electron[0], electron[1], electron[2], electron[3]);
		} else if (format == 1) {
			setEulerAngles(electron[2], electron[0], electron[1]);
		} else {
			setAxisAngle(electron[0], electron[1], electron[2], electron[3]);
		}

		if ((groups & 2) != 0) {
			m00 *= sx;
			m10 *= sx;
			m20 *= sx;

			m01 *= sy;
			m11 *= sy;
			m21 *= sy;

			m02 *= sz;
			m12 *= sz;
			m22 *= sz;
		}

		m03 = tx;
		m13 = ty;
		m23 = tz;

		dirtyMask = (short) (groups & 7);
	}

	/**
	 * Without the scale bit the scale is reported as ones and the 3x3 is read as a pure rotation.
	 * Example: a matrix built as R * S with S = (2, 3, 4) reports scale (2, 3, 4) and the rotation
	 * of R.
	 */
	@Override
	public final int decompose(final Vector3 scale, final float[] rotation, final Vector3 translation) {
		getTranslation(translation);

		// Scale is read as column lengths and then divided out of the columns on the
		// shared tempMatrix, so this is not modified. fillDefaultRotation expects a pure rotation.
		if ((dirtyMask & 2) == 0) {
			scale.setOne();

			if ((dirtyMask & 4) == 0) {
				MathUtil.setIdentityAxisAngle(rotation);
			} else {
				fillDefaultRotation(rotation);
			}
		} else {
			scale.x = Vector3.length(m00, m10, m20);
			scale.y = Vector3.length(m01, m11, m21);
			scale.z = Vector3.length(m02, m12, m22);

			if ((dirtyMask & 4) == 0) {
				MathUtil.setIdentityAxisAngle(rotation);
			} else {
				// take the rotation from a copy with the scale divided out
				final Matrix4 unscaled = tempMatrix;
				unscaled.setMatrix(this);
				// scaleBy with order 0 scales columns, matching how the scale was measured, so
				// each column returns to unit length.
				unscaled.scaleBy(0, 1.f / scale.x, 1.f / scale.y, 1.f / scale.z);
				unscaled.fillDefaultRotation(rotation);
			}
		}

		// format code of the rotation written: angle and axis
		return 2;
	}

	/**
	 * Builds the rotation in the shared tempRotation and applies it like blendSample: order 0
	 * gives this = this * R, any other order R * this. With angle 0, R is the identity, yet the
	 * rotation bit is still set afterwards.
	 */
	@Override
	public final void setRotationAxis(final int order, final float angle, final float x, final float y, final float z) {
		if (order == 0) {
			tempRotation.setRotation2(angle, x, y, z);
			multiplyInto(this, tempRotation, this);
		} else {
			tempRotation.setRotation2(angle, x, y, z);
			multiplyInto(this, this, tempRotation);
		}

		dirtyMask |= 4;
	}

	/**
	 * x and y are scaled by 2 zNear over the width and the height (bottom - top), and row 3 = (0,
	 * 0, -1, 0) makes w' = -z. After the divide, z = -zNear maps to -1 and z = -zFar to 1; e.g.
	 * zNear 1, zFar 3 gives m22 = -2, m23 = -3, so z = -3 becomes 3 / 3 = 1. All four bits are
	 * set.
	 */
	public final void setFrustum(final float left, final float right, final float top, final float bottom, final float zNear, final float zFar) {

		m00 = 2.0f * zNear / (right - left);
		m01 = 0.0f;
		m02 = -(right + left) / (right - left);
		m10 = 0.0f;
		m11 = 2.0f * zNear / (bottom - top);
		m12 = -(bottom + top) / (bottom - top);
		m20 = 0.0f;
		m21 = 0.0f;
		m22 = -(zFar + zNear) / (zFar - zNear);
		m03 = 0.0f;
		m13 = 0.0f;
		m23 = -(2.0f * zFar * zNear) / (zFar - zNear);
		m30 = 0.0f;
		m31 = 0.0f;
		m32 = -1.0f;
		m33 = 0.0f;

		dirtyMask = 15;
	}

	/**
	 * Symmetric perspective from the full vertical angle fovy in radians, with the same depth
	 * terms as setFrustum. Example: fovy pi/2 gives tan 1, so m11 = 1 and m00 = 1 / aspect.
	 */
	public final void setPerspective(final float fovy, final float aspect, final float z, final float far) {
		final float tan = (float) Math.tan(fovy / 2.f);

		m00 = 1.f / (aspect * tan);
		m01 = 0;
		m02 = 0;
		m03 = 0;
		m10 = 0;
		m11 = 1.f / tan;
		m12 = 0;
		m13 = 0;
		m20 = 0;
		m21 = 0;
		m22 = -(z + far) / (far - z);
		m23 = -2.f * z * far / (far - z);
		m30 = 0;
		m31 = 0;
		m32 = -1;
		m33 = 0;

		dirtyMask = 15;
	}

	/**
	 * Orthographic box height tall and aspect * height wide, centred on the axis; z = -near maps
	 * to -1 and z = -far to 1, and w stays 1. The mask claims all four groups although row 3 is
	 * identity, so later operations take their general paths.
	 */
	public final void setOrtho(final float height, final float aspect, final float near, final float far) {
		final float depth = far - near;

		m00 = 2.f / (aspect * height);
		m01 = 0;
		m02 = 0;
		m03 = 0;
		m10 = 0;
		m11 = 2.f / height;
		m12 = 0;
		m13 = 0;
		m20 = 0;
		m21 = 0;
		m22 = -2.f / depth;
		m23 = -(near + far) / depth;
		m30 = 0;
		m31 = 0;
		m32 = 0;
		m33 = 1;

		dirtyMask = 15;
	}

	/**
	 * top is the near-plane half-height from fovy, and both horizontal edges move by shift, so
	 * shift 0 gives a frustum symmetric about the axis. setFrustum receives -top as top and top as
	 * bottom, so its height term is positive. Example: zNear 1 with an 800 by 600 viewport gives
	 * shift 0.75.
	 */
	public final void setPerspectiveFov(final float fovy, final float aspect, final float zNear, final float zFar, final float viewportWidth, final float viewportHeight) {

		final float top = (float) (zNear * Math.tan(fovy / 2.0f));
		// horizontal shift of the frustum
		final float shift = zNear / viewportWidth * viewportHeight;

		setFrustum(-aspect * top + shift, aspect * top + shift, -top, top, zNear, zFar);
	}

	/**
	 * Treats each vertex as 2D: only vertices[i] and vertices[i + 1] change, using the upper-left
	 * 2x2 and, for order 1, the x and y translation; z, m02, m12 and row 3 are ignored. count
	 * vertices start at offset, stride floats apart. With neither rotation nor scale bit and order
	 * other than 1, nothing is written.
	 */
	@Override
	public final void transformVertices(final float[] vertices, final int offset, final int count, final int order, final int stride) {

		final int max = offset + count * stride;

		if (order == 1) {
			final float tx = m03;
			final float ty = m13;

			if ((dirtyMask & 4) != 0) {
				final float m00 = this.m00;
				final float m01 = this.m01;
				final float m10 = this.m10;
				final float m11 = this.m11;

				for (int i = offset; i < max; i += stride) {
					final float ix = vertices[i];
					final float iy = vertices[i + 1];

					vertices[i] = m00 * ix + m01 * iy + tx;
					vertices[i + 1] = ix * m10 + iy * m11 + ty;
				}
			} else if ((dirtyMask & 2) != 0) {
				final float m00 = this.m00;
				final float m11 = this.m11;

				for (int i = offset; i < max; i += stride) {
					vertices[i] = vertices[i] * m00 + tx;
					vertices[i + 1] = vertices[i + 1] * m11 + ty;
				}
			} else {
				for (int i = offset; i < max; i += stride) {
					vertices[i] = vertices[i] + tx;
					vertices[i + 1] = vertices[i + 1] + ty;
				}
			}

		} else if ((dirtyMask & 4) != 0) {
			final float m00 = this.m00;
			final float m01 = this.m01;
			final float m10 = this.m10;
			final float m11 = this.m11;

			for (int i = offset; i < max; i += stride) {
				final float ix = vertices[i];
				final float iy = vertices[i + 1];

				vertices[i] = m00 * ix + m01 * iy;
				vertices[i + 1] = ix * m10 + iy * m11;
			}

		} else if ((dirtyMask & 2) != 0) {
			final float m00 = this.m00;
			final float m11 = this.m11;

			for (int i = offset; i < max; i += stride) {
				vertices[i] *= m00;
				vertices[i + 1] *= m11;
			}
		}
	}

	/**
	 * Each point of three floats goes through the upper 3x3, with the translation added for order
	 * 1; the mask tests run per point but take the same branch every time.
	 */
	@Override
	public final void transformPointsStrided(
		final float[] vertices, int offset, final int count, final int order, final int stride) {

		for (int i = 0; i < count; i++) {
			final int a = offset;
			final int b = offset + 1;
			final int c = offset + 2;

			if ((dirtyMask & 4) != 0) {
				final float x = vertices[a];
				final float y = vertices[b];
				final float z = vertices[c];

				vertices[a] = m00 * x + m01 * y + m02 * z;
				vertices[b] = m10 * x + m11 * y + m12 * z;
				vertices[c] = x * m20 + y * m21 + m22 * z;
			} else if ((dirtyMask & 2) != 0) {
				vertices[a] *= m00;
				vertices[b] *= m11;
				vertices[c] *= m22;
			}

			if (order == 1) {
				vertices[a] += m03;
				vertices[b] += m13;
				vertices[c] += m23;
			}

			offset += stride;
		}
	}

	/**
	 * Multiplies each 4-component vector by the whole matrix from cached locals; the w slot is
	 * rewritten only with the perspective bit, since otherwise row 3 is (0,0,0,1) and w is
	 * unchanged. No other bits are consulted.
	 */
	@Override
	public final void applyToPoints(final float[] vecs, int offset, final int count, final int stride) {
		final boolean hasPerspective = (dirtyMask & 8) != 0;
		final float m00 = this.m00;
		final float m01 = this.m01;
		final float m02 = this.m02;
		final float m03 = this.m03;
		final float m10 = this.m10;
		final float m11 = this.m11;
		final float m12 = this.m12;
		final float m13 = this.m13;
		final float m20 = this.m20;
		final float m21 = this.m21;
		final float m22 = this.m22;
		final float m23 = this.m23;
		final float m30 = this.m30;
		final float m31 = this.m31;
		final float m32 = this.m32;
		final float m33 = this.m33;

		float x;
		float y;
		float z;
		float w;

		for (int i = 0; i < count; i++) {
			x = vecs[offset + 0];
			y = vecs[offset + 1];
			z = vecs[offset + 2];
			w = vecs[offset + 3];

			vecs[offset + 0] = m00 * x + m01 * y + m02 * z + m03 * w;

			vecs[offset + 1] = m10 * x + m11 * y + m12 * z + m13 * w;

			vecs[offset + 2] = m20 * x + m21 * y + m22 * z + m23 * w;

			if (hasPerspective) {
				vecs[offset + 3] = x * m30 + y * m31 + m32 * z + m33 * w;
			}

			offset += stride;
		}

	}

	/**
	 * Transforms the centre as a point and multiplies the radius by getScaleY, the largest row
	 * length. Example: uniform scale 2 turns radius 1 into 2. The translation is added whatever
	 * the mask says.
	 */
	@Override
	public final void addTo(final Sphere bounds) {
		if ((dirtyMask & 4) != 0) {
			final float x = bounds.centerX;
			final float y = bounds.centerY;
			final float z = bounds.centerZ;

			bounds.centerX = m00 * x + m01 * y + m02 * z;
			bounds.centerY = m10 * x + m11 * y + m12 * z;
			bounds.centerZ = x * m20 + y * m21 + m22 * z;

			if ((dirtyMask & 2) != 0) {
				bounds.radius *= getScaleY();
			}
		} else if ((dirtyMask & 2) != 0) {
			bounds.centerX *= m00;
			bounds.centerY *= m11;
			bounds.centerZ *= m22;
			bounds.radius *= getScaleY();
		}

		bounds.centerX += m03;
		bounds.centerY += m13;
		bounds.centerZ += m23;
	}

	// index runs row by row, 0 = m00 ... 15 = m33
	@Override
	public final float getElement(final int index) {
		// Index 0 and any value outside 1 to 15 return m00.
		switch (index) {
			case 1:
				return m01;
			case 2:
				return m02;
			case 3:
				return m03;
			case 4:
				return m10;
			case 5:
				return m11;
			case 6:
				return m12;
			case 7:
				return m13;
			case 8:
				return m20;
			case 9:
				return m21;
			case 10:
				return m22;
			case 11:
				return m23;
			case 12:
				return m30;
			case 13:
				return m31;
			case 14:
				return m32;
			case 15:
				return m33;
			default:
				return m00;
		}
	}

	/**
	 * Leaves the mask alone; each caller here assigns the mask afterwards.
	 */
	private final void resetPerspective() {
		m30 = 0.f;
		m31 = 0.f;
		m32 = 0.f;
		m33 = 1.f;
	}

	/**
	 * Without the perspective bit row 3 is (0,0,0,1), so the 4x4 determinant equals the 3x3 one
	 * and the translation column drops out. Example: diagonal scale (2, 3, 4) gives 24.
	 */
	public final float getDeterminant() {
		if ((dirtyMask & 8) != 0) {
			return m03 * m12 * m21 * m30 - m02 * m13 * m21 * m30 - m03 * m11 * m22 * m30 + m01 * m13 * m22 * m30 +
				m02 * m11 * m23 * m30 - m01 * m12 * m23 * m30 - m03 * m12 * m20 * m31 + m02 * m13 * m20 * m31 +
				m03 * m10 * m22 * m31 - m00 * m13 * m22 * m31 - m02 * m10 * m23 * m31 + m00 * m12 * m23 * m31 +
				m03 * m11 * m20 * m32 - m01 * m13 * m20 * m32 - m03 * m10 * m21 * m32 + m00 * m13 * m21 * m32 +
				m01 * m10 * m23 * m32 - m00 * m11 * m23 * m32 - m02 * m11 * m20 * m33 + m01 * m12 * m20 * m33 +
				m02 * m10 * m21 * m33 - m00 * m12 * m21 * m33 - m01 * m10 * m22 * m33 + m00 * m11 * m22 * m33;
		} else {
			return -m02 * m11 * m20 + m01 * m12 * m20 + m02 * m10 * m21 - m00 * m12 * m21 - m01 * m10 * m22 + m00 * m11 * m22;
		}

	}

	/**
	 * Returns false and leaves this unchanged only when the determinant is exactly 0. Without
	 * scale or perspective the inverse is the transpose; otherwise an adjugate is divided by det
	 * through scale(1 / det), skipped when det is 1. matrix may be this, since every branch reads
	 * the source into locals before writing.
	 */
	public boolean setInverse(final Matrix4 matrix) {

		if ((matrix.dirtyMask & 0xa) == 0) {
			// no scale and no perspective: rigid inverse
			setInverseRigid(matrix);
		} else {
			final float det = matrix.getDeterminant();

			if (det == 0.f) {
				return false;
			}

			if ((matrix.dirtyMask & 8) != 0) {
				final float m00 = matrix.m00;
				final float m10 = matrix.m10;
				final float m20 = matrix.m20;
				final float m01 = matrix.m01;
				final float m11 = matrix.m11;
				final float m21 = matrix.m21;
				final float m02 = matrix.m02;
				final float m12 = matrix.m12;
				final float m22 = matrix.m22;
				final float m03 = matrix.m03;
				final float m13 = matrix.m13;
				final float m23 = matrix.m23;
				final float m30 = matrix.m30;
				final float m31 = matrix.m31;
				final float m32 = matrix.m32;
				final float m33 = matrix.m33;

				this.m00 = m12 * m23 * m31 - m13 * m22 * m31 + m13 * m21 * m32 - m11 * m23 * m32 - m12 * m21 * m33 + m11 * m22 * m33;
				this.m01 = m03 * m22 * m31 - m02 * m23 * m31 - m03 * m21 * m32 + m01 * m23 * m32 + m02 * m21 * m33 - m01 * m22 * m33;
				this.m02 = m02 * m13 * m31 - m03 * m12 * m31 + m03 * m11 * m32 - m01 * m13 * m32 - m02 * m11 * m33 + m01 * m12 * m33;
				this.m03 = m03 * m12 * m21 - m02 * m13 * m21 - m03 * m11 * m22 + m01 * m13 * m22 + m02 * m11 * m23 - m01 * m12 * m23;

				this.m10 = m13 * m22 * m30 - m12 * m23 * m30 - m13 * m20 * m32 + m10 * m23 * m32 + m12 * m20 * m33 - m10 * m22 * m33;
				this.m11 = m02 * m23 * m30 - m03 * m22 * m30 + m03 * m20 * m32 - m00 * m23 * m32 - m02 * m20 * m33 + m00 * m22 * m33;
				this.m12 = m03 * m12 * m30 - m02 * m13 * m30 - m03 * m10 * m32 + m00 * m13 * m32 + m02 * m10 * m33 - m00 * m12 * m33;
				this.m13 = m02 * m13 * m20 - m03 * m12 * m20 + m03 * m10 * m22 - m00 * m13 * m22 - m02 * m10 * m23 + m00 * m12 * m23;

				this.m20 = m11 * m23 * m30 - m13 * m21 * m30 + m13 * m20 * m31 - m10 * m23 * m31 - m11 * m20 * m33 + m10 * m21 * m33;
				this.m21 = m03 * m21 * m30 - m01 * m23 * m30 - m03 * m20 * m31 + m00 * m23 * m31 + m01 * m20 * m33 - m00 * m21 * m33;
				this.m22 = m33 * (m00 * m11) + (m01 * m13 * m30 - m03 * m11 * m30 + m03 * m10 * m31 - m00 * m13 * m31 - m01 * m10 * m33);
				this.m23 = m03 * m11 * m20 - m01 * m13 * m20 - m03 * m10 * m21 + m13 * m00 * m21 + m01 * m10 * m23 - m00 * m11 * m23;

				this.m30 = m12 * m21 * m30 - m11 * m22 * m30 - m12 * m20 * m31 + m10 * m22 * m31 + m11 * m20 * m32 - m10 * m21 * m32;
				this.m31 = m01 * m22 * m30 - m02 * m21 * m30 + m02 * m20 * m31 - m00 * m22 * m31 - m01 * m20 * m32 + m00 * m21 * m32;
				this.m32 = m02 * m11 * m30 - m01 * m12 * m30 - m02 * m10 * m31 + m00 * m12 * m31 + m01 * m10 * m32 - m00 * m11 * m32;
				this.m33 = m00 * m11 * m22 + (m01 * m12 * m20 - m20 * (m02 * m11) + m02 * m10 * m21 - m21 * (m00 * m12) - m10 * m01 * m22);

				dirtyMask = 15;
			} else {
				setInverseAffine(matrix);
			}

			// Example: uniform scale 2 with translation (2, 0, 0) has det 8, adjugate diagonal 4
			// and adjugate m03 = -8, so the result is diagonal 0.5 and m03 = -1, the inverse of x
			// -> 2x + 2.
			if (det != 1.f) {
				scale(1.f / det);
			}

		}

		return true;
	}

	/**
	 * The 3x3 is transposed and the translation becomes -(R^T t), or zero without the translation
	 * bit. The mask is copied from the source, whose scale and perspective bits setInverse has
	 * already found clear.
	 */
	protected void setInverseRigid(final Matrix4 matrix) {
		final float m00 = matrix.m00;
		final float m10 = matrix.m10;
		final float m20 = matrix.m20;
		final float m01 = matrix.m01;
		final float m11 = matrix.m11;
		final float m21 = matrix.m21;
		final float m02 = matrix.m02;
		final float m12 = matrix.m12;
		final float m22 = matrix.m22;

		this.m00 = m00;
		this.m01 = m10;
		this.m02 = m20;

		this.m10 = m01;
		this.m11 = m11;
		this.m12 = m21;

		this.m20 = m02;
		this.m21 = m12;
		this.m22 = m22;

		if ((matrix.dirtyMask & 1) == 0) {
			m03 = 0;
			m13 = 0;
			m23 = 0;
		} else {
			final float x = matrix.m03;
			final float y = matrix.m13;
			final float z = matrix.m23;

			m03 = -(m00 * x + m10 * y + m20 * z);
			m13 = -(m01 * x + m11 * y + m21 * z);
			m23 = -(m02 * x + m12 * y + m22 * z);
		}

		dirtyMask = matrix.dirtyMask;
	}

	// adjugate of the affine part; the caller divides by the determinant
	protected void setInverseAffine(final Matrix4 matrix) {
		// The translation column is the adjugate times -t, so after the caller's division it
		// becomes -(M^-1 t).
		final float m00 = matrix.m00;
		final float m10 = matrix.m10;
		final float m20 = matrix.m20;
		final float m01 = matrix.m01;
		final float m11 = matrix.m11;
		final float m21 = matrix.m21;
		final float m02 = matrix.m02;
		final float m12 = matrix.m12;
		final float m22 = matrix.m22;
		final float x = matrix.m03;
		final float y = matrix.m13;
		final float z = matrix.m23;

		this.m00 = -m12 * m21 + m11 * m22;
		this.m01 = m02 * m21 - m01 * m22;
		this.m02 = -m02 * m11 + m01 * m12;

		this.m10 = m12 * m20 - m10 * m22;
		this.m11 = -m02 * m20 + m00 * m22;
		this.m12 = m02 * m10 - m00 * m12;

		this.m20 = -m11 * m20 + m10 * m21;
		this.m21 = m01 * m20 - m00 * m21;
		this.m22 = -m01 * m10 + m00 * m11;

		this.m03 = m12 * m21 * x - m02 * m21 * y - m11 * m22 * x + m01 * m22 * y + m02 * m11 * z - m01 * m12 * z;
		this.m13 = m02 * m20 * y - m12 * m20 * x + m10 * m22 * x - m22 * m00 * y - m02 * m10 * z + m12 * m00 * z;
		this.m23 = m10 * m01 * z + (m11 * m20 * x - m20 * m01 * y - m10 * m21 * x + m21 * m00 * y) - m00 * m11 * z;

		dirtyMask = matrix.dirtyMask;

	}

	/**
	 * this = left * right, adding translation and row 3 terms only where the operand masks say
	 * they differ from identity; the result mask is the union of both. Both 3x3 blocks are read
	 * into locals before m00 to m22 are written.
	 */
	public final void setProduct(final Matrix4 left, final Matrix4 right) {
		final float a00 = left.m00;
		final float a10 = left.m10;
		final float a20 = left.m20;
		final float a01 = left.m01;
		final float a11 = left.m11;
		final float a21 = left.m21;
		final float a02 = left.m02;
		final float a12 = left.m12;
		final float a22 = left.m22;
		final float b00 = right.m00;
		final float b10 = right.m10;
		final float b20 = right.m20;
		final float b01 = right.m01;
		final float b11 = right.m11;
		final float b21 = right.m21;
		final float b02 = right.m02;
		final float b12 = right.m12;
		final float b22 = right.m22;

		m00 = a00 * b00 + a01 * b10 + a02 * b20;
		m01 = a00 * b01 + a01 * b11 + a02 * b21;
		m02 = a00 * b02 + a01 * b12 + a02 * b22;
		m10 = a10 * b00 + a11 * b10 + a12 * b20;
		m11 = a10 * b01 + a11 * b11 + a12 * b21;
		m12 = a10 * b02 + a11 * b12 + a12 * b22;
		m20 = a20 * b00 + a21 * b10 + a22 * b20;
		m21 = a20 * b01 + a21 * b11 + a22 * b21;
		m22 = a20 * b02 + a21 * b12 + a22 * b22;

		final float ax = left.m03;
		final float ay = left.m13;
		final float az = left.m23;
		float tx = 0.f;
		float ty = 0.f;
		float tz = 0.f;

		// The product's translation starts as left's 3x3 times right's translation; left's own
		// translation is added later, scaled by right's m33 when right has perspective.
		final boolean rightTranslated = (right.dirtyMask & 1) != 0;

		if (rightTranslated) {
			final float bx = right.m03;
			final float by = right.m13;
			final float bz = right.m23;

			tx = 0.f + (a00 * bx + a01 * by + a02 * bz);
			ty = 0.f + (a10 * bx + a11 * by + a12 * bz);
			tz = 0.f + (bx * a20 + a21 * by + a22 * bz);
		}

		final boolean leftPerspective = (left.dirtyMask & 8) != 0;

		if (leftPerspective) {
			final float a30 = left.m30;
			final float a31 = left.m31;
			final float a32 = left.m32;
			final float a33 = left.m33;

			m30 = a30 * b00 + a31 * b10 + a32 * b20;
			m31 = a30 * b01 + a31 * b11 + a32 * b21;
			m32 = a30 * b02 + a31 * b12 + a32 * b22;

			if (rightTranslated) {
				m33 = right.m03 * a30 + right.m13 * a31 + right.m23 * a32;
			} else {
				m33 = 0.f;
			}

			if ((right.dirtyMask & 8) == 0) {
				m33 += a33;
			}
		}

		// With a perspective row in right, left's translation times right's row 3 feeds rows 0 to
		// 2, and the product's row 3 gains right's row 3 scaled by left's m33, taken as 1 when
		// left has none.
		if ((right.dirtyMask & 8) != 0) {
			final float b30 = right.m30;
			final float b31 = right.m31;
			final float b32 = right.m32;
			final float b33 = right.m33;

			if ((left.dirtyMask & 1) != 0) {
				m00 += ax * b30;
				m01 += ax * b31;
				m02 += ax * b32;
				m10 += ay * b30;
				m11 += ay * b31;
				m12 += ay * b32;
				m20 += az * b30;
				m21 += az * b31;
				m22 += az * b32;
				tx += ax * b33;
				ty += ay * b33;
				tz += az * b33;
			}

			final float leftW;

			if (!leftPerspective) {
				m30 = 0.f;
				m31 = 0.f;
				m32 = 0.f;
				m33 = 0.f;
				leftW = 1.f;
			} else {
				leftW = left.m33;
			}

			if (leftW != 0.f) {
				if (leftW == 1.f) {
					m30 += b30;
					m31 += b31;
					m32 += b32;
					m33 += b33;
				} else {
					m30 = b30 * leftW + m30;
					m31 += b31 * leftW;
					m32 += leftW * b32;
					m33 = leftW * b33 + m33;
				}
			}
		} else {
			tx += ax;
			ty += ay;
			tz += az;

			// this may hold a perspective row from before the call; it is cleared when neither
			// operand supplies one.
			if ((dirtyMask & 8) != 0 && !leftPerspective) {
				resetPerspective();
			}
		}

		m03 = tx;
		m13 = ty;
		m23 = tz;

		dirtyMask = (short) (left.dirtyMask | right.dirtyMask);
	}

	// result = left * right, skipping the parts that are identity
	public static final void multiplyInto(final Matrix4 result, final Matrix4 right, final Matrix4 left) {
		// Parameters arrive as (result, right, left). Both identity resets result; one identity
		// copies the other; two pure translations add offsets, e.g. (1,0,0) and (0,2,0) give
		// (1,2,0); one pure translation applies translateBy to a copy of the other, order 1 for T
		// * right and 0 for left * T; everything else goes to setProduct. Each shortcut skips
		// copying when result already is that operand.
		final int combined = left.dirtyMask | right.dirtyMask;

		if (combined == 0) {
			if (result != left && result != right) {
				result.resetIdentity();
			}
		} else if (left.dirtyMask == 0) {
			if (result != right) {
				result.setMatrix(right);
			}
		} else if (right.dirtyMask == 0) {
			if (result != left) {
				result.setMatrix(left);
			}
		} else if (combined == 1) {
			final float tx = left.m03 + right.m03;
			final float ty = left.m13 + right.m13;
			final float tz = left.m23 + right.m23;

			if (result != left) {
				result.setMatrix(left);
			}

			result.m03 = tx;
			result.m13 = ty;
			result.m23 = tz;
		} else if (left.dirtyMask == 1) {
			final float x = left.m03;
			final float y = left.m13;
			final float z = left.m23;

			if (result != right) {
				result.setMatrix(right);
			}

			result.translateBy(1, x, y, z);
		} else if (right.dirtyMask == 1) {
			final float x = right.m03;
			final float y = right.m13;
			final float z = right.m23;

			if (result != left) {
				result.setMatrix(left);
			}

			result.translateBy(0, x, y, z);
		} else {
			result.setProduct(left, right);
		}
	}

	/**
	 * Inverts in place through setInverse(this); mask 0 is skipped and a singular matrix is left
	 * as it was.
	 */
	@Override
	public final void negate() {
		if (dirtyMask != 0 && !setInverse(this)) {
		}
	}

	/**
	 * Only flagged parts move: the 3x3 off-diagonals with the rotation bit, and the translation
	 * column with row 3's first three entries when translation or perspective is set; the diagonal
	 * and m33 stay. Example: translation (1, 2, 3) ends in row 3 as (1, 2, 3, 1). The mask then
	 * gains the bits from getTypeId.
	 */
	@Override
	public final void transpose() {
		if (dirtyMask != 0) {
			if ((dirtyMask & 4) != 0) {
				final float m01 = this.m01;
				final float m02 = this.m02;
				final float m10 = this.m10;
				final float m12 = this.m12;
				final float m20 = this.m20;
				final float m21 = this.m21;

				this.m01 = m10;
				this.m02 = m20;

				this.m10 = m01;
				this.m12 = m21;

				this.m20 = m02;
				this.m21 = m12;
			}

			if ((dirtyMask & 9) != 0) {
				final float m03 = this.m03;
				final float m13 = this.m13;
				final float m23 = this.m23;
				final float m30 = this.m30;
				final float m31 = this.m31;
				final float m32 = this.m32;

				this.m03 = m30;
				this.m13 = m31;
				this.m23 = m32;

				this.m30 = m03;
				this.m31 = m13;
				this.m32 = m23;
			}

			dirtyMask |= (short) getTypeId();
		}
	}

	/**
	 * fromPool ignores the index passed through here.
	 */
	@Override
	public final Transform acquire(final int index) {
		return fromPool(index);
	}

	@Override
	public final void release(final int from) {
		toPool(from);
	}

	// borrows a matrix from the static pool; the index argument is not used
	public static Matrix4 fromPool(final int index) {
		// Slots are created on first use and later handed out again without a reset, so a borrowed
		// matrix keeps its last user's values and must be fully set before use.
		if (pool[poolIndex] == null) {
			pool[poolIndex] = new Matrix4();
		}

		return pool[poolIndex++];
	}

	/**
	 * Steps back one slot whatever the argument, so releases must come in reverse order of
	 * borrowing, one per borrow; an extra release drives poolIndex negative and the next borrow
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static void toPool(final int index) {
		poolIndex--;
	}

	// The base names of the operations above.

	@Override
	public final int evaluate(final Vector3 scale, final float[] rotation, final Vector3 translation) {
		return decompose(scale, rotation, translation);
	}

	@Override
	public final void fillOnes(final float[] arr) {
		fillOnesArray(arr);
	}

	@Override
	public void setVectors(final Vector3 first, final Vector3 second) {
		setBounds(first, second);
	}
}
