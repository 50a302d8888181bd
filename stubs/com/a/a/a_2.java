// Stand-in for the LG Real3D SDK's Real3D surface control (outside code that cannot be had here).
// This device has no stereoscopic panel: only the plain 2D mode can be set.
package com.a.a;

import android.view.SurfaceHolder;

public class a_2 {
	private final SurfaceHolder holder;
	private b info = new b(false, 0, 0);

	public a_2(SurfaceHolder holder) {
		this.holder = holder;
	}

	/** Sets the stereo mode of the surface; false when the device cannot show it. */
	public boolean a(b info) {
		if (info.isReal3D() || holder == null)
			return false;
		this.info = info;
		return true;
	}

	/** The mode in force. */
	public b a() {
		return info;
	}
}
