package com.nornetor.c.n.animation;

import com.nornetor.xml.XmlDataObject;

/**
* Base class for any animation that can be repeated.
*/
public abstract class RepeatingAnimation extends XmlDataObject {
	// If animation cycles, indicate how it should repeat.
	private int repeatMode = 0;

	/** Applies an XML attribute. Handles "repeatMode" when the super class does not. */
	@Override
	protected boolean applyAttribute(String anme, String anvalue) {
		// The super class gets the first chance; only attributes it rejects are checked for
		// "repeatMode", and anything else still returns false.
		boolean ok = super.applyAttribute(anme, anvalue);
		if (!ok) {
			// Attribute was not handled by the super class.
			ok=true;
			if (anme.compareTo("repeatMode")==0) {
				// endActionFromString() throws IllegalArgumentException for any text other than
				// "loop", "hold" or "hide", so a bad value aborts the apply instead of returning
				// false.
				setRepeatMode(endActionFromString(anvalue));
			} else {
				ok = false;
			}
		}
		return ok;
	}
	/**
	* Sets what action is performed at the end of the period.
	* @param action 0 to hold, 1 to loop or 2 to hide.
	*/
	public void setEndAction(int action) {
		endAction=action;
	}
	private int endAction;
	/** Gets what action is performed at the end of the period. */
	public final int getEndAction() {
		return endAction;
	}
	/**
	* Sets how the animation repeats. Takes the same values as the end action:
	* 0 to hold, 1 to loop or 2 to hide.
	*/
	public void setRepeatMode(int mode) {
		repeatMode=mode;
	}
	/** Gets current period repeat mode. */
	public final int getRepeatMode() {
		return repeatMode;
	}

	/** Converts "loop", "hold" or "hide" to 1, 0 or 2; throws for any other text. */
	static public int endActionFromString(String text) {
		if (text.compareTo("loop")==0) {
			return 1;
		} else if (text.compareTo("hold")==0) {
			return 0;
		} else if (text.compareTo("hide")==0) {
			return 2;
		}
		throw new IllegalArgumentException("getEndActionFromString(): "+text);
	}
}
