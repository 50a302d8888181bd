package com.nornetor.ui.list;

/**
 * Key codes 6 to 10 are rejected; every other key code is accepted.
 */
public abstract class NavigationKeys {
	public static boolean acceptsKey(int keyCode) {
		switch (keyCode) {
		// The five cases fall through to a single rejection.
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			return false;
		}
		return true;
	}

}
