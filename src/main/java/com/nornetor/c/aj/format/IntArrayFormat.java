/*
 * Formats each element of an int array as a name through the inherited TagNamer. size is the array
 * length and the index picks the element; valueAt gives subclasses such as TableFormat the raw
 * code.
 */
package com.nornetor.c.aj.format;

import com.nornetor.tag.TagNamer;

public class IntArrayFormat extends ValueFormat {

    private int[] values;
    
    public IntArrayFormat(TagNamer formatter, int[] values) {
        super(formatter);
        this.values = values;
    }

    public int size() {
        return values.length;
    }

    public String format(int index) {
        return formatter.tagName(values[index]);
    }
    
    protected final int valueAt(int index) {
        return values[index];
    }

}
