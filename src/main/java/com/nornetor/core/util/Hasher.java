/*
 * Contract whose int result Comparisons turns into ordering tests, with 0 read as a match.
 */
package com.nornetor.core.util;

public interface Hasher {

	int hashOf(Object datum);

}
