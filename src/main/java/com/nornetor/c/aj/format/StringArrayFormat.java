/*
 * Formats lines straight from a String array, with no TagNamer (the base gets null). The count
 * constructor starts with every entry null, to be filled through setItem; format returns whatever
 * is stored, null included.
 */
package com.nornetor.c.aj.format;

public class StringArrayFormat extends ValueFormat {

    protected String[] items;
    
    public StringArrayFormat(String[] items) {
        super(null);
        this.items = items;
    }
    
    public StringArrayFormat(int count) {
        this(new String[count]);
    }
    
    public int size() {
        return items.length;
    }
    
    public void setItem(int index, String item) {
        items[index] = item;
    }

    public String format(int lineNumber) {
        return items[lineNumber];
    }

}
