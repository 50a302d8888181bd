// Stand-in for the LG Real3D SDK's Real3DInfo (outside code that cannot be had here).
package com.a.a;

public class b {
	private final boolean real3D;
	private final int type;
	private final int order;

	/** Stereo on or off, the frame packing type and the eye order. */
	public b(boolean real3D, int type, int order) {
		this.real3D = real3D;
		this.type = type;
		this.order = order;
	}

	public boolean isReal3D() {
		return real3D;
	}

	public int getType() {
		return type;
	}

	public int getOrder() {
		return order;
	}
}
