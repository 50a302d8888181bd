/*
 * Integer counterpart of the float range format: it spreads count values from min to max and
 * renders the value for an index through the inherited text and StringUtil. indexOf maps a value
 * back to its step with MathUtil.stepIndex, and the three-argument constructor makes one step per
 * integer.
 */
package com.nornetor.c.aj.format;

import com.nornetor.c.text.StringUtil;
import com.nornetor.c.text.TextSink;
import com.nornetor.mathutil.MathUtil;

public class IntRangeFormat extends TextFormat {

    private int min, max, count;
    
    public IntRangeFormat(String label, int min, int max, int count) {
        super(label);
        this.min = min;
        this.max = max;
        this.count = count;
    }
    
    public IntRangeFormat(String label, int min, int max) {
        // One step per integer: min 3 and max 7 give count 7 - 3 + 1 = 5, so the values are 3, 4,
        // 5, 6 and 7.
        this(label, min, max, max - min + 1);
    }
    
    public int size() {
        return count;
    }

    public String format(int lineNumber) {
        return formatValue(valueAt(lineNumber));
    }
    
    public String formatValue(int x) {
        return StringUtil.formatSingle(super.format(0), new Integer(x));
    }
    
    // large counts are computed in long arithmetic
    public int valueAt(int in) {
        // The product is formed in long before dividing, so it cannot overflow int, and the
        // quotient is truncated toward zero. Example: min 0, max 10, count 4, index 2 gives 20 / 3
        // = 6. A count of 1 returns min and avoids a division by zero.
        return count == 1 ? min : 
            count < 65535 ? 
                    min + (int) ((long) (max - min) * in / (count - 1)) :
                    min + (int) ((long) in * (long) (max - min) / (count - 1))
        ;
    }
    
    public int indexOf(int value) {
        return MathUtil.stepIndex(value, min, max, count);
    }
    
    public void appendTo(StringBuffer sb, int lineNumber) {
        StringBuffer prefix = StringUtil.acquireBuffer();
        StringBuffer suffix = StringUtil.acquireBuffer();
        prefix.append(super.format(0));
        suffix.append(valueAt(lineNumber));
        StringUtil.formatInPlace(prefix, suffix);
        StringUtil.appendBuffer(sb, prefix);
        StringUtil.releaseBuffers(2);
    }
    
    public void writeTo(TextSink writer) {
        writer.accept(super.format(0));
        // As in the float version, the label is followed by a fixed digit string, here without a
        // decimal point.
        writer.accept("0123456789");
    }


}
