/*
 * Fans one object out to sinks. notifyAll sends it to each listener whose flags pass
 * BitOps.testMode with the given mask and expected value, and notifyRange sends each non-null
 * array element in a range to one sink.
 */
package com.nornetor.core.util;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitOps;

public class ListenerUtil {

	public static void notifyAll(ObjectArray target, Object n, int mask,
			int expected) {
		int count = target.size();
		AbstractSink listener;
		for (int i = 0; i < count; i++) {
			listener = (AbstractSink) target.get(i);
			if (BitOps.testMode(listener.getFlags(), mask, expected)) {
				listener.accept(n);
			}
		}
	}

	public static void notifyRange(Object[] all, int from, int n,
			AbstractSink sink) {
		int to = from + n;
		for (int i = from; i < to; i++) {
			if (all[i] != null) {
				sink.accept(all[i]);
			}
		}
	}
}
