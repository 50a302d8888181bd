package com.nornetor.engine.math.format;

public abstract class VertexFormat extends ComponentLayout {
	public VertexFormat(int w, int h, int d, int channels, int[] strides) {
		super(w, h, d, channels, strides);
	}
	
	/**
	 * Fixed at 4, whatever channels value was passed in.
	 */
	public final int componentCount() { return 4; }

	/** Return a buffer of area values. When transpose is 1, the buffer
	 * is filled by writePixels; otherwise it is left zeroed.
	 * 
	 * @return - An allocated buffer.
	 */
	public final float[] createPixels(int transpose) {
		// The buffer holds exactly area values, so writers must not copy more than that.
		final float[] outbuf = new float[area];
		
		if (transpose == 1)
			writePixels(outbuf, 0xf, transpose);

		return outbuf;
	}
	
	/** Same as createPixels(1). */
	public final float[] createDefaultPixels() {
		return createPixels(1);
	}
	
	/** Write the component default values to an out buffer.
	 * 
	 * @param outbuf - The buffer to write to.
	 * 
	 * @param inputMask - The component mask.
	 * 
	 * @param transpose - 1 to call writeColumn, any other value to
	 * call writeRow.
	 */
	public void writePixels(float[] outbuf, int inputMask, int transpose) {
		if (transpose == 1)
			writeColumn(outbuf, inputMask);
		else
			writeRow(outbuf, inputMask);
			
	}
	
	public abstract void writeRow(float[] outbuf, int inputMask);
	
	public abstract void writeColumn(float[] outbuf, int inputMask);
}
