/*
 * Formats a fixed text as a single line: size is 1 and format returns the same text for any line
 * number. The base gets null because no tags are named.
 */
package com.nornetor.c.aj.format;

public class TextFormat extends ValueFormat {

    private final String text;
    
    public TextFormat(String text) {
        super(null);
        this.text = text;
    }

    public int size() {
        return 1;
    }

    public String format(int lineNumber) {
        return text;
    }

}
