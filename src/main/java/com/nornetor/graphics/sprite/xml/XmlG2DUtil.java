package com.nornetor.graphics.sprite.xml;

public class XmlG2DUtil {
	
	/**
	 * Generate anchor value from the specified string, e.g. 
	 * "left,top"; "right,baseline". 
	 */
	public static int parseAnchor(String v) {
		// Splits at the first comma; a value without one makes substring throw
		// StringIndexOutOfBoundsException.
		final int comma = v.indexOf(','); // split into x, y components
		String x = v.substring(0, comma), y = v.substring(comma+1);
		// Horizontal values 1, 2, 4 and vertical 8, 16, 32, 64 are separate bits, so OR keeps
		// both: "left,top" gives 9.
		return parseAnchorX(x) | parseAnchorY(y);
	}

	/**
	 * Generate anchor value representing horizontal alignment from 
	 * the specified string,"left", "right", or "hcenter". 
	 */
	static public int parseAnchorX(String x) {
		int ax;
		// Matching is exact and case-sensitive, with no trimming.
		if (x.compareTo("left") == 0) {
		    ax = 1;
		} else if (x.compareTo("right") == 0) { 
			ax = 2;
		} else if (x.compareTo("hcenter") == 0) {
			ax = 4;
		} else {
		    throw new IllegalArgumentException("XmlG2DUtil.getAnchorXFromString(): "+x);
		}
		return ax;
	}

	/**
	 * Generate anchor value representing vertical alignment from 
	 * the specified string,"top", "bottom", "vcenter", or "baseline". 
	 */
	static public int parseAnchorY(String y) {
		int ay;
		if (y.compareTo("top") == 0) {
			ay = 8;
	    } else if (y.compareTo("bottom") == 0) {
	    	ay = 16;
	    } else if (y.compareTo("vcenter") == 0) {
	    	ay = 32;
	    } else if (y.compareTo("baseline") == 0) {
	    	ay = 64;
	    } else {
	        throw new IllegalArgumentException("XmlG2DUtil.getAnchorYFromString(): "+y);
	    }
		return ay;
	}

	/**
	 * Generate transformation value from the specified string, e.g. "flipX".
	 */
	public static final int parseTransform(String v) {
		// Some names share a value: flipX and mirror give 4, and flipY and mirrorRot180 give 6.
		// Unknown strings throw rather than fall back to none.
		int transform = 0;
		if (v.compareTo("flipX") == 0) {
			transform = 4;
		} else if (v.compareTo("flipY") == 0) {
			transform = 6;
		} else if (v.compareTo("rot90") == 0) {
			transform = 3;
		} else if (v.compareTo("rot180") == 0) {
			transform = 2;
		} else if (v.compareTo("rot270") == 0) {
			transform = 1;
		} else if (v.compareTo("mirror") == 0) {
			transform = 4;
		} else if (v.compareTo("mirrorRot90") == 0) {
			transform = 7;
		} else if (v.compareTo("mirrorRot180") == 0) {
			transform = 6;
		} else if (v.compareTo("mirrorRot270") == 0) {
			transform = 5;
		} else if (v.compareTo("none") == 0) {
			transform = 0;
		} else {
			throw new IllegalArgumentException("XmlG2DUtil.getTransformFromString(): "+v);
		}
		return transform;
	}

}
