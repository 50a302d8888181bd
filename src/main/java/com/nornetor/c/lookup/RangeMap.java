/*
 * IdMap over consecutive ids: names[i] belongs to id firstId + i. nameOf is a subtraction plus a
 * bounds check; idOf searches the array.
 */
package com.nornetor.c.lookup;

import com.nornetor.c.text.StringUtil;

/**
 * Simple map exploiting contiguous start values.
 */
class RangeMap extends IdMap {
    
    public final int firstId;
    public final String[] names;
    
    public RangeMap(int firstId, String[] names) {
        this.firstId = firstId;
        this.names = names;
    }
    
    public String nameOf(int value) {
        final int pos = value - firstId;
        // With firstId 100 and names {"lo", "hi"}, 101 gives "hi", while 99 or 102 gives null.
        return pos >= 0 && pos < names.length ? names[pos] : null;
    }
    
    public final int idOf(String name) {
        final int pos = StringUtil.indexOf(names, name);
        // The array position from StringUtil.indexOf is turned back into an id; -1 stays -1.
        return pos != -1 ? firstId + pos : -1;
    }
 
}
