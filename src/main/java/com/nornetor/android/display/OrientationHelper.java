package com.nornetor.android.display;

import com.nornetor.scene.node.LayoutUtil;

public abstract class OrientationHelper extends LayoutUtil {
		// Maps landscape screen orientations to 0, portrait ones to 1 and anything else to -1
		static public int toOrientation(final int aDisplayOrientation) {
			// -1 is kept for every value not listed in the cases below.
			int result = -1;
			switch(aDisplayOrientation) {
			case 0:
			case 6:
			case 8:
				result = 0;
				break;
			case 1:
			case 7:
			case 9:
				result = 1;
				break;
			}
			return result;
	}
}
