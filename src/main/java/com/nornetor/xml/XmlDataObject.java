package com.nornetor.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.element.Element;
import com.nornetor.c.flags.BitOps;
import com.nornetor.c.flags.FlagDefinition;
import com.nornetor.core.util.Supplier;
import com.nornetor.tag.TagSearch;
import com.nornetor.tag.TagUtil;

import org.xmlpull.v1.XmlPullParser;

/**Base class for data objects read from the attributes of XML elements.
 */
public class XmlDataObject extends Element {
    private int position;
    private String comment;
    private String version;
    private FlagDefinition[] children;
    
    public XmlDataObject() {
        super(0);
    }
    
    @Override
    protected int defaultWordCount() {
        return 2;
    }
    
    /**0 for first in line, so forth.*/
    public void setPosition(int n) {
        position = n;
    }

    public final int getPosition() {
        return position;
    }
    @Override
    public void ensureCapacity(int nChildren) {
        super.ensureCapacity(nChildren);
        // Replaces the array and drops any definitions set earlier. Call this before setChild(),
        // which throws until then because children starts null.
        children = new FlagDefinition[nChildren];
    }

    protected void setChild(int n, FlagDefinition fd) {
        children[n] = fd;
    }   
        
    /**Applies each attribute of the current start tag.
     *@throws IllegalArgumentException -- for an attribute that is not recognised
     */
    public void read(XmlPullParser parser, Object meta) {
        // Attributes are applied in document order, so those before an unrecognised one are
        // already applied when the exception is thrown.
        int nAttributes = parser.getAttributeCount();
        for (int n = 0; n < nAttributes; n++) {
            String name = parser.getAttributeName(n); 
            String val = parser.getAttributeValue(n);
            if (!applyAttribute(name, val)) {
                throw new IllegalArgumentException(
                    "XmlDataObject.read(): Invalid attribute in XML: " + name);
            }
        }
    }

    /*
     *Applies one attribute; returns false if the name is not recognised.
     */
    protected boolean applyAttribute(String name, String val) {
        int idx;
        
        boolean res = true;
        // Fixed names are matched before child definitions, so a definition named "label", "type"
        // or the like is never reached. "type" and "subType" throw unless parseType() or
        // parseSubType() is overridden.
        if (name.equals("label")) {
            setName(val);
        } else if (name.equals("intID")) {
            setFlags(parseId(val));
        } else if (name.equals("intIDNum")) {
            setFlags(Integer.parseInt(val));
        } else if (name.equals("type")) {
            setColumn(parseType(val));
        } else if (name.equals("subType")) {
            setRow(parseSubType(val));
        } else if (name.compareTo("comment") == 0) {
            comment = val;
        } else if (name.equals("version")) {
            version = val;
        } else if ((idx = indexOfChild(name)) != -1) { 
            orFlags(idx, parseChildValue(val, idx));
        } else {
            res = false;
        }
        return res;
    }

    public static String baseName(String s) {
        // Strips trailing digits: "row12" gives "row", and "123" and "" both give "".
        int n = s.length() - 1;
        while (n >= 0 && Character.isDigit(s.charAt(n))) {
            n--;
        }
        return (n < 0) ? "" : s.substring(0, n + 1);
    }
    
    public static int parseIndex(String s, String prefix) {
        return Integer.parseInt(s.substring(prefix.length()));
    }
    
    public void attachTo(ObjectArray parent) {
        //override if participant in parent/child relationships.
    }
    
    public int parseId(String val) {
        return TagUtil.tagFromString(val);
    }

    public int parseType(String val) {
        throw new IllegalArgumentException(
            "XmlDataObject.parseType(): Invalid value: " + val);
    }
    
    public int parseSubType(String val) {
        throw new IllegalArgumentException(
            "XmlDataObject.parseSubType(): Invalid value: " + val);
    }
 
    private int indexOfChild(String name) {
        return (children == null) ? -1 : TagSearch.indexOfNamed(children, name, 0);
    }
    
    protected int parseChildValue(String val, int n) {
        FlagDefinition fd = children[n];
        // Splits val on ',' and maps the names through the names and values of the definition at
        // n.
        return BitOps.parseFlagString(val, ',', fd.getNames(), fd.getValues());
    }
    
    /**Reads a sequence of child elements, each created by the factory, into
     *an array.  Bits of childHeadingMod:
     *-1: update each child's flags from its name.
     *-2: call nextTag() after reading each child.
     *-4: when pcName is null, skip to the first start tag.
     *-8: call attachTo() on each child with the result array.
     * 
     * @param pcName -- If non-null, the next tag must be a start tag of
     *  this name
     * @param childName -- name of elements for children
     * @param meta -- passed to each child's read()
     * @param capacity -- sizing of the result array
     */
    public static ObjectArray readChildren(XmlPullParser parser, 
        Supplier factory, String pcName, String childName, Object meta, 
        int capacity, int childHeadingMod) {

        try {
            ObjectArray palette = new ObjectArray(capacity, capacity);
            boolean applyTags = BitOps.containsAll(childHeadingMod, 1);
            boolean attach = BitOps.containsAll(childHeadingMod, 8);
            boolean nextTag = BitOps.containsAll(childHeadingMod, 2);
            
            // With pcName, the very next tag must be that start tag. Otherwise bit 4 skips end
            // tags until a start tag is found.
            if (pcName != null) {
                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null, pcName);
            } else if (BitOps.containsAll(childHeadingMod, 4)) {
                while (parser.nextTag() != XmlPullParser.START_TAG) {
                    //nothing   
                }
            }
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                parser.require(XmlPullParser.START_TAG, null, childName);
                XmlDataObject el = (XmlDataObject)factory.get();
                el.read(parser, meta);
                if (applyTags) {
                    el.updateFlagsFromName();
                }
                if (attach) {
                    // attachTo() runs before the child is added, so the array does not yet hold
                    // it.
                    el.attachTo(palette);
                }
                // Position equals the child's index in the array, counting from 0.
                el.setPosition(palette.size());
                palette.add(el);
                // After read() the child is still on its start tag. Without bit 2, read() must
                // leave it on its end tag or require() throws. nextTag() allows only whitespace in
                // between.
                if (nextTag) {
                    parser.nextTag();
                }
                parser.require(XmlPullParser.END_TAG, null, childName);
            }
            return palette;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**Rethrows t without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Checked parser and I/O exceptions are rethrown unchanged without a throws clause. The
        // erased cast never fails, and the return type lets callers write throw sneakyThrow(t).
        throw (T) t;
    }
}
