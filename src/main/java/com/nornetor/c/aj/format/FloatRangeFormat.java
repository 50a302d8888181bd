/*
 * Formats count evenly spaced float values from min to max. valueAt turns an index into a value,
 * and format and appendTo combine that value with the inherited text (super.format(0)) through
 * StringUtil. indexOf maps a value back to a step index through MathUtil.stepIndex.
 */
package com.nornetor.c.aj.format;

import com.nornetor.c.text.StringUtil;
import com.nornetor.c.text.TextSink;
import com.nornetor.mathutil.MathUtil;

public class FloatRangeFormat extends TextFormat {

    private float min, max;
    private int count;
    
    public FloatRangeFormat(String label, float min, float max, int count) {
        super(label);
        this.min = min;
        this.max = max;
        this.count = count;
    }
    
    public int size() {
        return count;
    }

    public String format(int lineNumber) {
        return formatValue(valueAt(lineNumber));
    }
    
    public String formatValue(float x) {
        return StringUtil.formatSingle(super.format(0), new Float(x));
    }
    
    public float valueAt(int index) {
        if (count == 1) {
            return min;
        }
        // Linear interpolation: with min 0, max 1 and count 5, index 2 gives 0 + (2 / 4) * 1 =
        // 0.5. The count of 1 case above returns min and avoids dividing by zero here.
        return min + ((float) index / (count - 1)) * (max - min);
    }
    
    public int indexOf(float x) {
        return MathUtil.stepIndex(x, min, max, count);
    }
    
    public void appendTo(StringBuffer sb, int lineNumber) {
        // The two buffers acquired here are released together by releaseBuffers(2), after the
        // result has been copied into sb.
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
        // Unlike the base writeTo, this sends the sink the label text and then a fixed string of
        // the digits and the decimal point, rather than each formatted value.
        writer.accept("0123456789.");
    }
    

}
