/*
 * Single callback, with no arguments, telling a listener that something changed.
 */
package com.nornetor.advert;

public interface AdListener {
	void onChanged();
}
