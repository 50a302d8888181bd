/*
 * Type ids map straight to names, while values within a type are resolved through the entry for
 * the type id and the RangeMaps added to it by defineRange. Without flag 1, an unknown id comes
 * back as its decimal text (42 as "42") and a numeric name parses back to its id. The value -2 and
 * the name ANY map to each other, and a null value name maps to 0.
 */
package com.nornetor.c.lookup;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitFlags;

/**
 * Associates names with integer ids.
 * Uses an internal mutable list searched linearly.
 * When flag 1 is set, unknown ids and names are not converted
 * to or from numbers.
 */
public class NameDictionary extends BitFlags implements Dictionary {

    private ObjectArray entries = new ObjectArray(16, 32);

    /**
     * Returns entry for id, using linear search,
     * or null if none.
     */
    private DictionaryEntry findById(int id) {
        DictionaryEntry result = null;
        for (int i = 0, n = entries.getSize(); i < n; ++i) {
            DictionaryEntry e = (DictionaryEntry) entries.get(i);
            // Because define appends without checking, the earliest definition of a duplicate id
            // is the one found.
            if (e.id == id) {
                result = e;
                break;
            }
        }
        return result;
    }

    /**
     * Returns entry for name, using linear search,
     * or null if none.
     */
    private DictionaryEntry findByName(String name) {
        DictionaryEntry result = null;
        for (int i = 0, n = entries.getSize(); i < n; ++i) {
            DictionaryEntry e = (DictionaryEntry) entries.get(i);
            if (e.name.equals(name)) {
                result = e;
                break;
            }
        }
        return result;
    }


    private void addEntry(DictionaryEntry m) {
        entries.add(m);
    }


    public void define(int id, String name) {
        // Appends even when the id or name is already defined; lookups keep returning the earliest
        // match.
        addEntry(new DictionaryEntry(id, name));
    }

    public void defineAll(int startId, String[] names) {
        for (int i = 0; i < names.length; ++i) {
            final String name = names[i];
            // Null names are skipped but still use up their id: {"a", null, "c"} starting at 10
            // defines 10 and 12.
            if (name != null) addEntry(new DictionaryEntry(startId + i, name));
        }

    }

    public void defineRange(int type, int startId, String[] items) {
        // The type must already be defined. For an unknown type findById returns null and the
        // addResolver call throws NullPointerException.
        findById(type).addResolver(new RangeMap(startId, items));
    }

    public String nameOf(int id) {
        final DictionaryEntry de = findById(id);
        return de != null ? de.name : hasAnyFlag2(1) ? null : String.valueOf(id);
    }

    public int idOf(String name) {
        final DictionaryEntry de = findByName(name);
        if (de != null) return de.id;
        if (!hasAnyFlag2(1)) {
            try {
                // A defined name wins over numeric parsing. Otherwise "17" gives 17, and a
                // non-numeric name falls through to -1.
                return Integer.parseInt(name);
            } catch (NumberFormatException ex) {
                // not numeric
            }
        }
        return -1;
    }

    // returns null if no simple name is found
    public String valueNameOf(int type, int value) {
        String result;
        // -2 is shown as ANY, the name that idOf(type, value) maps back to -2.
        if (value == -2) {
            result = "ANY";
        } else {
            final DictionaryEntry e = findById(type);
            // An unknown type yields null before the numeric fallback is tried.
            result = e == null ? null : e.nameFor(value);
            if (result == null && !hasAnyFlag2(1)) {
                result = String.valueOf(value);
            }
        }
        return result;
    }

    public int valueIdOf(int type, String value) {
        return idOf(type, value);
    }

    public int subIdOf(int type, String value) {
        return idOf(type, value);
    }

    public int idOf(int type, String value) {
        int result;
        if (value == null) {
            // A null value name gives 0, not -1.
            result = 0;
        } else
        if (value.equals("ANY")) {
            result = -2;
        } else {
            final DictionaryEntry e = findById(type);
            // Example: after defineRange(5, 100, {"lo", "hi"}), the name "hi" under type 5 gives
            // 101.
            result = e == null ? -1 : e.idFor(value);
            if (result == -1 && !hasAnyFlag2(1)) {
                try {
                    result = Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    // not numeric; stays -1
                }
            }
        }
        return result;

    }

    public String getName(int type, int value, String defaultValue) {
        return qualifiedName(type, value, defaultValue);
    }

    public String qualifiedName(int type, int value, String defaultValue) {
        // Example: if type 5 is named size and value 101 under it is hi, the result is size:hi, or
        // size:hi:x with default x. If the type has no name, the default alone is returned.
        String typeLabel = nameOf(type);
        if (typeLabel != null) {
            final String valueLabel = valueNameOf(type, value);
            if (valueLabel != null) typeLabel = typeLabel + ':' + valueLabel;
        }
        if (defaultValue == null) return typeLabel;
        return typeLabel != null ? typeLabel + ':' + defaultValue : defaultValue;

    }

}
