package com.nornetor.c.aj.format;

import com.nornetor.c.text.TextSink;
import com.nornetor.tag.TagNamer;

public abstract class ValueFormat {
    
    public static final ValueFormat
        EMPTY = new TextFormat(""),
        SPACE = new TextFormat(" "),
        NEWLINE = new TextFormat("\n"),
        DIGITS = new TextFormat("0123456789")
    ;

    protected final TagNamer formatter;
    
    /**
     * @param formatter converter from tag (integer code) value to corresponding name;
     *   may be null if names are not used.
     */    
    public ValueFormat(TagNamer formatter) {
        this.formatter = formatter;
    }
    
    /**
     * Final, so every subclass prints only its first line here.
     */
    public final String toString() {
        return format(0);
    }
    
    public void appendTo(StringBuffer sb, int lineNumber) {
        sb.append(format(lineNumber));
    }
    
    public void writeTo(TextSink writer) {
        int n = size();
        for (int i = 0; i < n; ++i) {
            writer.accept(format(i));
        }
    }
    
    public abstract int size();
    public abstract String format(int index);
}
