/*
 * Format whose default values come from fixed tables: writeColumn copies from the 4x4 identity and
 * writeRow copies zeros.
 */
package com.nornetor.engine.math.format;

import com.nornetor.math.vector.Vector3;

public abstract class IdentityFormat extends VertexFormat {
	protected static final float[] zeros = {0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0};
	protected static final float[] identity = {1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1};
	
	private static final int[] diagonalIndices = {0, 5, 10};
	
	protected final Vector3 scratchA = new Vector3(); // A scratch point
	protected final Vector3 scratchB = new Vector3(); // A scratch point
	protected final Vector3 scratchC = new Vector3(); // A scratch point
	protected final Vector3 scratchD = new Vector3(); // A scratch point
	
	protected final float[] bufferA;
	protected final float[] bufferB;
	protected final float[] bufferC;
	
	{	//	Create scratch buffers
		bufferA = createDefaultPixels();
		bufferB = createDefaultPixels();
		bufferC = createDefaultPixels();
	}

	public IdentityFormat(int w, int h, int d, int channels, int[] strides) {
		super(w, h, d, channels, strides);
	}
	
	public static final float[] getIdentity() { return identity; }

	/** The dimension count of the default shapes. */
	public final int getDefault() { return componentCount(); }
	
	@Override
	public final void writeRow(float[] outbuf, int inputMask) {
		// When mask bit 8 is set, area values are copied, otherwise channels values: 16 or 12 for
		// DefaultFormat. Either count must not exceed the 16-value tables.
		System.arraycopy(zeros, 0, outbuf, 0, (inputMask & 8) == 0 ? channels : area);
	}
	
	@Override
	public final void writeColumn(float[] outbuf, int inputMask) {
		System.arraycopy(identity, 0, outbuf, 0, (inputMask & 8) == 0 ? channels : area);
	}
}
