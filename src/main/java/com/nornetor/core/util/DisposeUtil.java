/*
 * Static helpers that call dispose, or finish, on the members of arrays, ranges, ObjectArrays and
 * Hashtables, skipping nulls and entries of other types. The array and range forms can also null
 * out each slot they processed, and the list and table forms empty their container afterwards.
 */
package com.nornetor.core.util;

import com.nornetor.array.ObjectArray;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class DisposeUtil {

    public static void disposeAll(Object[] all, boolean assignNull) {
        for (int i = 0,  n = all.length;i < n;i++) {
            if ((all[i] != null) && (all[i] instanceof Disposable)) {
                ((Disposable) all[i]).dispose();
                // Only disposed slots are cleared; non-Disposable objects stay in place.
                if (assignNull) {
                    all[i] = null;
                }
            }
        }
    }

    public static void disposeRange(Disposable[] item,
            int from,
            int n,
            boolean nullify) {
        // Covers from through from+n-1; a range past the array end throws
        // ArrayIndexOutOfBoundsException after disposing the slots before it.
        int to = from + n;
        for (int i = from; i < to;i++) {
            if (item[i] != null) {
                item[i].dispose();
                if (nullify) {
                    item[i] = null;
                }
            }
        }
    }

    public static void disposeArray(Disposable[] item, boolean nullify) {
        disposeRange(item, 0, item.length, nullify);
    }

    public static void disposeList(ObjectArray toDispose) {
        int n = toDispose.getNonNullCount();
        if (n > 0) {
            Object[] all = toDispose.getArray();
            Object pass;
            // Walks the backing array and counts non-null slots until the live count is reached,
            // so gaps cost nothing; the count is read again on each pass.
            for (int j = 0, i = 0;j < toDispose.getNonNullCount();i++) {
                pass = all[i];
                if (pass != null) {
                    if (pass instanceof Disposable) {
                        ((Disposable) pass).dispose();
                    }
                    j++;
                }
            }
            // Cleared once every entry has been visited; an empty list is left untouched.
            toDispose.clear();
        }
    }

    public static void disposeTable(Hashtable table) {
        // Disposes the values, never the keys, and then clears the table; an empty table is
        // skipped.
        if (table.size() > 0) {
            Object value;
            for (Enumeration values = table.elements();
            values.hasMoreElements();) {
                value = values.nextElement();
                if (value instanceof Disposable) {
                    ((Disposable) value).dispose();
                }
            }
            table.clear();
        }
    }

    public static void finishRange(Finishable[] ff,
            int from,
            int n,
            boolean nullify) {
        // Same range rules as disposeRange, calling finish instead of dispose.
        int to = from + n;
        for (int i = from; i < to;i++) {
            if (ff[i] != null) {
                ff[i].finish();
                if (nullify) {
                    ff[i] = null;
                }
            }
        }
    }

}
