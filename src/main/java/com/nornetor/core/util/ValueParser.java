/*
 * Parses text into the same boxed type as a sample object, so "42" with an Integer sample gives
 * Integer 42. A String sample returns the text itself, and an unsupported or null sample gives
 * null.
 */
package com.nornetor.core.util;

public abstract class ValueParser {

	public static Object parseLike(String data, Object sample) {
		Object out;
		if (sample instanceof String) {
			out = data;
		} else if (sample instanceof Byte) {
			// Bad numeric text throws NumberFormatException from the parse call.
			out = new Byte(Byte.parseByte(data));
		} else if (sample instanceof Short) {
			out = new Short(Short.parseShort(data));
		} else if (sample instanceof Integer) {
			out = new Integer(Integer.parseInt(data));
		} else if (sample instanceof Long) {
			out = new Long(Long.parseLong(data));
		} else if (sample instanceof Float) {
			out = new Float(Float.parseFloat(data));
		} else if (sample instanceof Double) {
			out = new Double(Double.parseDouble(data));
		} else {
			out = null;
		}
		return out;
	}
}
