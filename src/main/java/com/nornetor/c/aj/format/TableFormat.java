/*
 * Adds a label to the int-array format: each line combines the label with the name of one tag
 * through StringUtil.formatSingle. writeTo sends the label once, then each tag name in order. The
 * constructors turn an int label into its name with the same TagNamer and build the tag array from
 * a single tag or through TagUtil.fillTags.
 */
package com.nornetor.c.aj.format;

import com.nornetor.c.text.StringUtil;
import com.nornetor.c.text.TextSink;
import com.nornetor.tag.TagNamer;
import com.nornetor.tag.TagUtil;

public class TableFormat extends IntArrayFormat {
    
    private String label;
    

    public TableFormat(TagNamer formatter, String label, int[] tags) {
        super(formatter, tags);
        this.label = label;
    }
    
    public TableFormat(TagNamer formatter, int label, int[] tags) {
        // The label code is turned into text once, here, and the resulting string is what gets
        // stored.
        this(formatter, formatter.tagName(label), tags);
    }
    
    public TableFormat(TagNamer formatter, int label, int tag) {
        this(formatter, label, new int[] {tag});
    }
    
    public TableFormat(TagNamer formatter, String label, int tag, int count) {
        // A new array of length count goes to fillTags and its return value becomes the tag array,
        // so count sets the number of lines.
        this(formatter, label, TagUtil.fillTags(tag, 0, new int[count]));
    }

    public String format(int index) {
        return StringUtil.formatSingle(label, formatter.tagName(valueAt(index)));
    }
    
    public void writeTo(TextSink writer) {
        writer.accept(label);
        for (int i = 0, n = size(); i < n; ++i) {
            writer.accept(formatter.tagName(valueAt(i)));
        }
    }
    

}
