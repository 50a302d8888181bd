/*
 * Finds, counts and gathers CellKey entries by their row and column, and converts between key
 * lists, PairSet, text and TriplePairSet. matchesKey treats -2 as a wildcard on either side, and
 * the index, collect and shape scans all build on it over a half-open range [from, to) of a
 * CellKey array. The ObjectArray variants scan from 0 either to getNonNullCount() or to size(),
 * depending on nonNullOnly. parsePairs and formatPairs go through a Dictionary that maps names to
 * ids and back. toTriples counts how often each (key, value) pair occurs.
 */
package com.nornetor.c.lookup;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.text.StringUtil;

public abstract class GridUtils {
	
	// -2 on either side of a comparison acts as a wildcard
	public static boolean matchesKey (int rowIn, int colIn, int wantedRow, int wantedCol) {
		// Example: rowIn 3 with wantedRow -2 passes the row test, and colIn 5 then needs wantedCol
		// 5 or -2; wantedCol 4 gives false.
		return (rowIn == -2 || wantedRow == -2 || wantedRow == rowIn) && (colIn == -2 || wantedCol == -2 || wantedCol == colIn);
	}
	public static boolean matchesCell (CellKey key, int wantedRow, int wantedCol) {
		return matchesKey(key.row(), key.column(), wantedRow, wantedCol);
	}
	/**
	 * Returns the first index in [from, to) whose non-null key matches, or -1 when none does or
	 * from >= to.
	 */
	public static int indexOfMatch (CellKey[] data, int from, int to, int wantedRow, int wantedCol) {
		while (from < to) {
			CellKey key = data[from];
			if (key != null) {
				if (matchesCell(key, wantedRow, wantedCol)) { 
					return from;
				}
			}
			from++;
		}
		return -1;
	}
	public static int indexOfMatchIn (ObjectArray data, boolean nonNullOnly, int wantedRow, int wantedCol) {
		return nonNullOnly 
				? indexOfMatch((CellKey[])data.getArray(), 0, data.getNonNullCount(), wantedRow, wantedCol)
				: indexOfMatch((CellKey[])data.getArray(), 0, data.size(), wantedRow, wantedCol);
	}
	/**
	 * Counts the matching non-null keys in [from, to), appending them to dest in index order; a
	 * null dest only counts.
	 */
	public static int collectMatches (CellKey[] keys, int from, int to, int wantedRow, int wantedCol, ObjectArray dest) {
		int nMatches = 0;
		while (true) {
			if (from < to) {
				CellKey key = keys[from];
				if (key != null) {
					if (matchesCell(key, wantedRow, wantedCol)) {
						if (dest != null) {
							dest.add(key);
						}
						nMatches++;
					}
				}
			} else {
				break;
			}
			from++;
		}
		return nMatches;
	}
	public static int collectMatchesIn (ObjectArray data, boolean nonNullOnly, int wantedRow, int wantedCol, ObjectArray dest) {
		return nonNullOnly 
				? collectMatches((CellKey[])data.getArray(), 0, data.getNonNullCount(), wantedRow, wantedCol, dest)
				: collectMatches((CellKey[])data.getArray(), 0, data.size(), wantedRow, wantedCol, dest);
	}
	/**
	 * Like collectMatches but needs the exact (row, column) pair to be in wanted, so -2 is not a
	 * wildcard here.
	 */
	public static int collectByShape (CellKey[] keys, int from, int to, PairSet wanted, ObjectArray dest) {
		int nMatches = 0;
		while (from < to) {
			CellKey key = keys[from];
			if (key != null) {
				if (wanted.containsPair(key.row(), key.column())) {
					if (dest != null) {
						dest.add(key);
					}
					nMatches++;
				}
			}
			from++;
		}
		return nMatches;
	}
	public static int collectByShapeIn (ObjectArray data, boolean nonNullOnly, PairSet wanted, ObjectArray dest) {
		return nonNullOnly
				? collectByShape((CellKey[])data.getArray(), 0, data.getNonNullCount(), wanted, dest)
				: collectByShape((CellKey[])data.getArray(), 0, data.size(), wanted, dest);
	}
	public static PairSet addCellPairs (PairSet dest, ObjectArray data) {
		int nKeys = data.getNonNullCount();
		int keysSeen = 0;
		int i = 0;
		// Stops once it has seen as many non-null keys as getNonNullCount reports, so null gaps
		// are skipped and nothing after the last counted key is read.
		while (keysSeen < nKeys) {
			CellKey key = (CellKey)data.get(i);
			if (key != null) {
				dest.addPair(key.row(), key.column());
				keysSeen++;
			}
			i++;
		}
		return dest;
	}
	public static PairSet toPairSet (ObjectArray data) {
		PairSet ps = new PairSet(data.size(), 0);
		addCellPairs(ps, data);
		return ps;
	}
	/**
	 * Reads tokens two at a time: the first is resolved with idOf to a key, the second with
	 * valueIdOf under that key. Example: "a,b,c,d" with ',' gives the pairs for (a,b) and (c,d).
	 */
	public static PairSet parsePairs (PairSet dest, String data, char sep, Dictionary nameMap) {
		int i = 0;
		String[] tokens = StringUtil.split(data, sep, true);
		if (dest == null) {
			// One pair per two tokens, so this sizes the new set to the pair count.
			dest = new PairSet(tokens.length / 2, 0);
		}
		while (i < tokens.length) {
			String tok = tokens[i++];
			int key = nameMap.idOf(tok);
			tok = tokens[i++];
			int value = nameMap.valueIdOf(key, tok);
			dest.addPair(key, value);
		}
		return dest;
	}
	public static PairSet parsePairs (String data, char sep, Dictionary nameMap) {
		return parsePairs(null, data, sep, nameMap);
	}
	/**
	 * The same sep joins each name to its value and the pairs to each other, which is the
	 * alternating layout parsePairs reads. Example: two pairs give "n1,v1,n2,v2".
	 */
	public static String formatPairs(PairSet data, char sep, Dictionary nameMap) {
		String str = "";
		int nPairs = data.size();
		for (int i = 0; i < nPairs; i++) {
			str += formatPair(data.keyAt(i), data.valueAt(i), sep, nameMap);
			if (i < nPairs -1) {
				str += sep;
			}
		}
		return str;
	}
	public static String formatPair (int key, int value, char sep, Dictionary nameMap) {
		return nameMap.nameOf(key) + sep + nameMap.valueNameOf(key, value);
	}
	/**
	 * Returns null for an empty source. Otherwise each distinct (key, value) gets one triple whose
	 * third column counts its occurrences: (1,2),(1,2),(3,4) becomes (1,2,2),(3,4,1).
	 */
	public static TriplePairSet toTriples (PairSet src) {
		TriplePairSet ts = null;
		int nPairs = src.size();
		if (nPairs != 0) {
			ts = new TriplePairSet(nPairs,nPairs);
			for (int i = 0; i < nPairs; i++) {
				int key = src.keyAt(i);
				int value = src.valueAt(i);
				// A linear lookup, so an earlier triple for the same pair has its count raised
				// instead of being duplicated.
				int n = ts.indexOf(key, value);
				if (n == -1) {
					ts.addTriple(key, value, 1);
				} else {
					int x = 1;
					int prevCount = ts.get(n, 2);
					ts.set(prevCount + x, n, 2);
				}
			}
		}
		return ts;
	}
	public static PairSet addProductRules (PairSet dest, ObjectArray products) {
		return addCellPairs(dest, products);
	}
	public static PairSet parseTypes (String data, char sep, Dictionary nameMap) {
		return parsePairs(data, sep, nameMap);
	}
	public static String formatTypes (PairSet data, char sep, Dictionary nameMap) {
		return formatPairs(data, sep, nameMap);
	}
	public static PairSet copyPairs (PairSet src) {
		return new PairSet(src);
	}
	/**
	 * Like toTriples, but an empty source gives an empty set.
	 */
	public static TriplePairSet from (PairSet src) {
		TriplePairSet ts = toTriples(src);
		return ts != null ? ts : new TriplePairSet(0, 1);
	}
}
