package com.nornetor.c.text;

// Receives strings one at a time
public interface TextSink{
	/**
	 * Receives one string per call and returns nothing to the caller.
	 */
	public void accept(String t);
}
