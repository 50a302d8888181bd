/*
 * Callback that receives one float value per onValue call.
 */
package com.nornetor.core.util;

public interface FloatListener {

	void onValue(float value);

}
