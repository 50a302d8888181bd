package com.nornetor.c.flags;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.text.Tokenizer;

/**
 * Util methods for use with bitset operations using 32 bit integers.
 */
public class BitOps {

    /**
     * Convert two flag sets into one.
     * 
     * @param flagsA
     * @param flagsB
     * 
     * @return Conversion result
     */
    public static int union(int flagsA, int flagsB) {
        return flagsA | flagsB; 
    }
    
    /**
     * Test that flags consists of all 'bits'.
     * @param flags The flag value
     * @param bits The bits (flags) which test for
     * 
     * @return True if 'flags' contains all 'bits'.
     */
    public static boolean containsAll(int flags, int bits) {
        // For example, flags 0b0110 contains bits 0b0010 but not 0b0011. Zero bits always pass.
        return ((flags & bits) == bits);
    }
    
    /**
     * Test for one or more bits being set.
     * @param flags The flag value
     * @param bits The bits to test for
     * @return True if 'flags' intersects with 'bits'.
     */
    public static boolean intersects(int flags, int bits) {
        // Zero bits always fail.
        return ((flags & bits) != 0);
    }
    
    /**
     * Test using a more flexibile set of modes.
     * 
     * @param flags		The flag value
     * @param bits		The bits to test for
     * @param mode		0 all, 1 any, 2 none, 3 exactly, 4 always true, other values false 
     * @return
     */
    public static boolean testMode(int flags, int bits, int mode) {
        // With flags 0b0110 and bits 0b0010: mode 0 is true, 1 true, 2 false, 3 false, 4 true.
        // Mode 5 and unknown modes give false.
        boolean matched = true;
        switch (mode) {
        case 0:
            matched = (bits & flags) == bits;
            break;
        case 1:
        	matched = (bits & flags) != 0;
            break;
        case 2:
            matched = (bits & flags) == 0;
            break;
        case 3:
        	matched = (bits == flags);
        	break;
        case 4:
        	break;
        case 5:
        	matched = false;
        	break;
        default:
        	matched = false;
            break;
        }
        return matched;
    }
    
    /**
     * @param flags
     * @param bits
     * @return
     */
    public static int clearBits(int flags, int bits) {
        // For example, flags 0b1011 with bits 0b0011 gives 0b1000.
        return flags & ~bits & ~bits;
    }
    
    /**
     * @param flags
     * @param bits
     * @param turnOn
     * @return
     */
    public static int setBits(int flags, int bits, boolean turnOn) {
        // For example, (0b1000, 0b0011, true) gives 0b1011, and false gives 0b1000.
        return turnOn ? union(flags, bits) : clearBits(flags, bits);
    }
    

    /**
     * @param holders Test items
     * @param flags The flags we wan to test against
     * @param mode The testing mode, as for testMode()
     * @param start The first slot
     * @param count The number of slots
     * @param matches Optional object array for holding matches.
     * @return Count of matches.
     */
    public static int countMatchingHolders(FlagHolder[] holders, int flags, int mode, int start, int count, ObjectArray matches) {
    	FlagHolder it;
    	int n = 0;
    	// start is reused as the loop cursor; start + count must not exceed the array length. Null
    	// slots are skipped, not counted.
    	for (int end = start + count;  start < end;  ++ start) {
    		it = holders[start];
    		if (it != null && testMode(it.getFlags(),  flags,  mode)) {
    			++n;
    			if (matches != null) {
    				// Matches are added to whatever the list already holds; it is not cleared
    				// first.
    				matches.add(it);
    			}
    		}
    	}
 		return n;
    }
    
    /**
     * @param list
     * @param flags
     * @param mode
     * @param start
     * @param count
     * @param matches Optional object array for holding matches.
     * @return
     */
    public static int countMatchingInList(ObjectArray list, int flags, int mode, int start, int count, ObjectArray matches) {
    	// The backing array must really be a FlagHolder[], or the cast throws ClassCastException.
    	// Its length may exceed the list size, so count bounds the scan.
    	return countMatchingHolders((FlagHolder[]) list.getArray(), flags, mode, start, count, matches);
    }
    
    /**
     * @param list List of items we want to test
     * @param flags The flags we wan to test against
     * @param mode The testing mode, as for testMode()
     * @param start Not used; the search always begins at index 0
     * @return Index where found, or -1 for miss
     */
    public static int indexOfHolder(ObjectArray list, int flags, int mode, int start) {
    	FlagHolder it;
    	int end = list.size();
        int n = -1;
    	// Scans the whole list from index 0 and stops at the first hit. Null entries are skipped.
    	for (int i = 0;  i < end;  ++ i) {
    		it = (FlagHolder) list.get(i);
    		if (it != null && testMode(it.getFlags(),  flags,  mode)) {
                n = i;
                break;
    		}
    	}
 		return n;
    }

    /**
     * @param list List of items we want to test
     * @param index
     * @param flags The flags we wan to test against
     * @param mode The testing mode, as for testMode()
     * @param start Not used; the search always begins at index 0
     * @return Index where found, or -1 for miss
     */
    public static int indexOfTarget(ObjectArray list, int index, int flags, int mode, int start) {
    	FlagTarget it;
    	int end = list.size();
        int n = -1;
    	for (int i = 0;  i < end;  ++ i) {
    		it = (FlagTarget) list.get(i);
    		// Tests word 'index' of each target, so every target must hold at least index + 1
    		// words.
    		if (it != null && it.matchesFlags(index, flags, mode)) {
                n = i;
                break;
    		}
    	}
 		return n;
    }

    /**
     * @param list THe list we want to search
     * @param flags The flags we wan to test against
     * @param mode The testing mode, as for testMode()
     * @param start Passed to indexOfHolder()
     * @return Value of test item found, or null for miss
     */
    public static FlagHolder findHolder(ObjectArray list, int flags, int mode, int start) {
        int n = indexOfHolder(list, flags, mode, start);
        // The entry is fetched again by index.
        return (n == -1 ? null : (FlagHolder) list.get(n));
    }

    /**
     * @param list The list to test
     * @param index
     * @param flags The flags we wan to test against
     * @param mode The testing mode, as for testMode()
     * @param start Passed to indexOfTarget() 
     * @return Value of test item found, or null for miss
     */
    public static FlagTarget findTarget(ObjectArray list, int index, int flags, int mode, int start) {
        int n = indexOfTarget(list, index, flags, mode, start);
        return (n == -1 ? null : (FlagTarget) list.get(n));
    }

    /**
	 * @param list List of items we want to test
     * @param flags The flags we wan to test against
     * @param mode The testing mode, as for testMode()
     * @return Value of test item found, or null for miss
     */
    public static FlagHolder findFirstHolder(ObjectArray list, int flags, int mode) {
        return findHolder(list, flags, mode, 0);
    }
    
    /**
     * @param list The list to test
     * @param index
     * @param flags The flags we wan to test against
     * @param mode The testing mode, as for testMode()
     * @return Value of test item found, or null for miss
     */
    public static FlagTarget findFirstTarget(ObjectArray list, int index, int flags, int mode) {
        return findTarget(list, index, flags, mode, 0);
    }

    /**
     * @param holders
     * @param flags
     */
    public static void addFlagsToAll(FlagHolder[] holders, int flags) {
    	addFlags(holders, 0, holders.length, flags);
    }
    	
    /**
     * @param holders
     * @param start
     * @param count
     * @param flags
     */
    public static void addFlags(FlagHolder[] holders, int start, int count, int flags) {
    	// Null entries are not skipped here, unlike the counting scan.
    	for (int end = start + count;  start < end;  ++ start) {
    		holders[start].addFlags(flags);
    	}
    }
    
    
    /**
     * Take name from and find corresponding flag-values, returning the union of the lot of them.
     * Note these are checked name comparisons, so any name typo is trapped.
     * 
     * @param names Set of names you want to parse
     * @param allNames Set of all possible names
     * @param values Corresponding values
     * @return Union of flags, where each name is found.
     */
    public static int parseFlags(String[] names, String[] allNames, int[] values) {
    	// Empty names give 0. Duplicate names are harmless because the values are ORed.
    	int flags = 0;
    	for (int n = 0;  n < names.length;  ++ n) {
    		String name = names[n];
    		int nameIndex = StringUtil.indexOf(allNames, name);
            // Any unknown name aborts the whole parse; no partial result is returned.
            if (nameIndex == -1) {
                throw new IllegalArgumentException("XmlDataObject.parseFlags(): Invalid flag: " + name); 
            }
            // For example, names {"A","C"} against {"A","B","C"} with values {1,2,4} give 5.
            flags = BitOps.union(flags, values[nameIndex]);
    	}
		return flags;
    }
    
    /**
     * Simple convenience which lets you supply a single flag value text with a delimiter.
     *  
     * @param flagStr String of flag names, eg "A|B"
     * @param delimeter Eg, '|'
     * @param allNames Set of all possible names
     * @param values Corresponding values
     * @return Union of flags, where each name is found.
     */
    public static int parseFlagString(String flagStr, char delimeter, String[] allNames, int[] values) {
    	// Every token must be in allNames, or parseFlags() throws IllegalArgumentException.
    	return parseFlags(new Tokenizer(flagStr, delimeter).getTokens(), allNames, values);
    }

}
