/*
 * Static comparison helpers built on Hasher, whose hashOf result matches turns into six ordering
 * tests plus always and never. indexOfMatch and findMatch scan an ObjectArray for the first Hasher
 * that passes a test against a probe. findOrAdd uses the equality test to reuse an existing entry
 * or append the new one, and equalObjects gives a null-safe equals.
 */
package com.nornetor.core.util;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.log.Log2;

public abstract class Comparisons {

	public final static String testSymbol(int t) {
		String out;
		switch (t) {
			case 1:
				out = "<";
			break;
			case 2:
				out = "==";
			break;
			case 3:
				out = "<=";
			break;
			case 4:
				out = ">";
			break;
			case 5:
				out = "!=";
			break;
			case 6:
				out = ">=";
			break;
			default:
				// If the logging call returns, an unknown code yields an empty string.
				Log2.throwArgumentError("ComparisonUtil", "getTestSymbol",
						"No appropriate symbol for test: " + t);
				out = "";
			break;
		}
		return out;
	}

	public static int indexOfMatch(ObjectArray toMatch, Hasher op,
			int test) {
		// n counts the non-null slots, and the scan walks the backing array until n of them have
		// been checked, so gaps are skipped and the result is a backing-array index. With [null,
		// A, null, B] it tests A at 1, then B at 3, and stops.
		int out = -1, n = toMatch.getNonNullCount();
		if (n > 0) {
			Object[] all = toMatch.getArray();
			for (int j = 0, i = 0; j < n; i++) {
				if (all[i] != null) {
					// The probe is op and each entry is the argument to hashOf, so the test reads
					// each entry relative to the probe.
					if (matches(op, (Hasher) all[i], test)) {
						out = i;
						break;
					}
					j++;
				}
			}
		}
		return out;
	}

	public static Hasher findMatch(ObjectArray toMatch, Hasher op,
			int test) {
		Hasher out;
		int i = indexOfMatch(toMatch, op, test);
		if (i == -1) {
			out = null;
		} else {
			out = (Hasher) toMatch.get(i);
		}
		return out;
	}

	public static Hasher findOrAdd(ObjectArray toMatch, Hasher out) {
		// Code 2 is equality and passes only when hashOf returns 0; a match replaces the argument,
		// and otherwise the argument is appended and returned unchanged.
		Hasher op = findMatch(toMatch, out, 2);
		if (op != null) {
			out = op;
		} else {
			toMatch.add(out);
		}
		return out;
	}

	public static boolean sameHash(Hasher op, Hasher data) {
		boolean out = true;
		if (op == null) {
			out = data == null;
		} else if (data == null) {
			out = false;
		} else {
			// Unlike matches, two references to the same object still go through hashOf.
			out = op.hashOf(data) == 0;
		}
		return out;
	}

	public static boolean areEqual(Object o1, Object o2) {
		return equalObjects(o1, o2);
	}

	public static boolean equalObjects(Object o1, Object o2) {
		boolean out = false;
		if (o1 == null) {
			out = o2 == null;
		} else if (o2 != null) {
			out = o1.equals(o2);
		}
		return out;
	}

	// testType codes as in testSymbol; 7 always passes, 0 never does.
	// c is 0 when equal, 1 when less, 2 when greater and -1 when not comparable.
	public static boolean matches(Hasher op, Hasher data, int testType) {
		boolean out = true;
		if (testType == 7) {
		} else if (testType == 0) {
			out = false;
		} else {
			int c;
			if (op == null && data == null) {
				c = 0;
			} else if (op == null || data == null) {
				c = -1;
			} else if (op == data) {
				c = 0;
			} else {
				c = op.hashOf(data);
			}
			if (c == -1) {
				out = false;
			} else {
				// Code 2 and any unlisted code fall to default and demand equality. A null on only
				// one side gave -1 above, which fails every code here, != included. A c of 1
				// passes codes 1, 3 and 5 and fails 2, 4 and 6.
				switch (testType) {
					default:
						if (c != 0) {
							out = false;
						}
					break;
					case 5:
						if (c == 0) {
							out = false;
						}
					break;
					case 1:
						if (c != 1) {
							out = false;
						}
					break;
					case 3:
						out = c == 1 || c == 0;
					break;
					case 4:
						if (c != 2) {
							out = false;
						}
					break;
					case 6:
						out = c == 2 || c == 0;
					break;
				}
			}
		}
		return out;
	}

}
