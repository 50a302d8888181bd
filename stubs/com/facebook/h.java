// Stand-in for the Facebook SDK's FacebookCallback (outside code that cannot be had here).
package com.facebook;

public interface h<T> {
	/** Success. */
	void a(T result);

	/** Cancelled. */
	void a();

	/** Failed. */
	void a(j error);
}
