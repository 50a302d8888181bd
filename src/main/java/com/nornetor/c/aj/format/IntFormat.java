/*
 * Formats one int code as its name through the inherited TagNamer. size is always 1 and format
 * ignores the requested line.
 */
package com.nornetor.c.aj.format;

import com.nornetor.tag.TagNamer;

public class IntFormat extends ValueFormat {

    protected int value;
    
    public IntFormat(TagNamer formatter, int value) {
        super(formatter);
        this.value = value;
    }

    public int size() {
        return 1;
    }

    public String format(int lineNumber) {
        return formatter.tagName(value);
    }
    
    public final int getValue() {
        return value;
    }

}
