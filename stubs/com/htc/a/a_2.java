// Stand-in for the HTC stereoscopic display settings (outside code that cannot be had here).
// This device has no stereoscopic panel: only format 0 (plain 2D) can be set, on a valid surface.
package com.htc.a;

import android.view.Surface;

public class a_2 {
	/** Sets the stereoscopic 3D format of a surface; true when it was set. */
	public static boolean a(Surface surface, int format) {
		return format == 0 && surface != null && surface.isValid();
	}
}
