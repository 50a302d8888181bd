/*
 * Static helpers for the XmlPull API. A shared namespace-aware factory builds parsers and
 * serializers. The other methods read and write float arrays and float attributes, copy attributes
 * to and from a Hashtable, and advance a parser to a given event or tag. Checked parser and
 * serializer exceptions are rethrown unchanged through sneakyThrow, so callers see them
 * undeclared.
 */
package com.nornetor.xml.util;

import com.nornetor.c.text.StringUtil;
import com.nornetor.packing.ArrayUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**Utility class for working w. XML.
 */
public abstract class XmlUtil {
    /**
     * Used by both newPullParser and newSerializer; it stays null if newInstance fails in the
     * static block.
     */
    private static XmlPullParserFactory factory;
    
    static {
        try {
            factory = XmlPullParserFactory.newInstance();
            // Every parser made here inherits namespace processing, so getName() and require()
            // work on local names.
            factory.setNamespaceAware(true);
        } catch (XmlPullParserException xpe) {
            //factory stays null
        }
    }
    
    public static XmlPullParser newPullParser() {
        XmlPullParser parser = null;
        try {
            // On a factory error the message is printed and null is returned, so callers must
            // check the result.
            parser = factory.newPullParser();
        } catch (XmlPullParserException xpe) {
            System.out.println(xpe.toString());
            xpe.printStackTrace();
        }
        return parser;
    }
    
    public static XmlSerializer newSerializer() {
        XmlSerializer ser = null;
        try {
            ser = factory.newSerializer();
        } catch (XmlPullParserException xpe) {
            System.out.println(xpe.toString());
            xpe.printStackTrace();
        }
        return ser;
    }

    /**Current tag must be start tag, for an array element.  Content is
     *assumed to be text.
     */
    public static float[] readFloatArray(XmlPullParser parser, char separator) {
        try {
            // Moves onto the text event and parses only that first text. The parser is left there,
            // not on the end tag, unless the element is empty.
            if (parser.next() == XmlPullParser.END_TAG) {
                return new float[0];
            }
            // Only this first text event is read; it is trimmed and passed to parseFloats from
            // index 0 with the separator.
            String s = parser.getText().trim();
            return ArrayUtils.parseFloats(s, 0, separator);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public static void writeFloatArray(XmlSerializer ser, float[] a, 
        char separator) {
        
        try {
            // The separator goes only between values: {1.0f, 2.5f} with ',' writes "1.0,2.5", and
            // an empty array writes nothing.
            for (int n = 0; n < a.length; n++) {
                ser.text(Float.toString(a[n]));
                if (n < (a.length - 1)) {
                    ser.text(separator + "");
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public static void writeFloatArrayTag(XmlSerializer ser, String ns, 
        String tag, float[] a, char separator) {
        try {
            // Wraps the values as text content, for example <tag>1.0,2.5</tag>.
            ser.startTag(ns, tag);
            writeFloatArray(ser, a, separator);
            ser.endTag(ns, tag);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**Returns the value of the named attribute, or null if it is absent.
     */
    public static String getAttribute(XmlPullParser parser, String name) {
        // Exact-name linear scan; the first match wins, and null signals absence to the float
        // helpers below.
        int nAttributes = parser.getAttributeCount();
        for (int n = 0; n < nAttributes; n++) {
            String attribName = parser.getAttributeName(n);
            if (attribName.equals(name)) {
                return parser.getAttributeValue(n);
            }
        }
        return null;
    }

    public static void writeFloatAttribute(XmlSerializer ser, String ns,
        String key, float value, String nullValString, float nullVal) {
        try {
            // The sentinel nullVal is written as nullValString instead of a number.
            String valString = (value != nullVal) ? Float.toString(value) 
                : nullValString;
            ser.attribute(ns, key, valString);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public static float getFloatAttribute(XmlPullParser parser, String key,
        float defaultVal, String nullValString, float nullVal) {
        String s = getAttribute(parser, key);
        if (s != null) {
            // Reverses writeFloatAttribute: nullValString maps back to nullVal and other text goes
            // to Float.parseFloat, which throws NumberFormatException on bad text. A missing
            // attribute keeps defaultVal.
            defaultVal = (s.equals(nullValString)) ? nullVal : Float.parseFloat(s);
        }
        return defaultVal;
    }
    
    public static float getFloatAttributeOrDefault(XmlPullParser parser, 
        String key, float val) {
        String s = getAttribute(parser, key);
        return (s == null) ? val : Float.parseFloat(s);
    }
    
    /**Call when the parser is positioned on the start tag.
     *@param store -- optional table.
     *@return -- hashtable of attribute names/values, null if these aren't any 
     *  (watch out when the table is ignored).
     *@param ignoreKeys -- keys to ignore, if any
     */
    public static Hashtable readAttributes(XmlPullParser parser, 
        Hashtable store, String[] ignoreKeys) {
        int nAttributes = parser.getAttributeCount();
        Hashtable res;
        // With no attributes the result is null even when store was given.
        if (nAttributes == 0) {
            res = null;
        } else {
            // Entries go into store if one is given; otherwise a table is created on the first key
            // that is not ignored. If every key is ignored and store is null, the result stays
            // null.
            res = store;
            for (int n = 0; n < nAttributes; n++) {
                String key = parser.getAttributeName(n);
                if ((ignoreKeys == null) ||
                    (StringUtil.indexOf(ignoreKeys, key) == -1)) {
                    if (res == null) {
                        res = new Hashtable(nAttributes);
                    }
                    String value = parser.getAttributeValue(n);
                    res.put(key, value);
                }
            }
        }
        return res;
    }
    
    public static int writeAttributes(XmlSerializer ser, String ns, 
        Hashtable attributes) {
        try {
            // The returned count is the table size. Hashtable key enumeration has no fixed order,
            // so the written order can differ from the read order.
            int nAttributes = attributes.size();
            if (nAttributes != 0) {
                Enumeration e = attributes.keys();
                while (e.hasMoreElements()) {
                    String key = (String)e.nextElement();
                    ser.attribute(ns, key, (String)attributes.get(key));
                }
            }
            return nAttributes;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public static void skipToEvent(XmlPullParser parser, int evt) {
        try {
            // Returns at once if the parser is already on evt.
            while (parser.getEventType() != evt) {
                parser.next();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public static void skipToTag(XmlPullParser parser, int evt, String name) {
        try {
            // Both the event type and the name must match. skipToTag(p, END_TAG, "a") passes over
            // end tags of other names and stops at the first one named "a".
            while ((parser.getEventType() != evt) ||
                !(parser.getName().equals(name))) {
               parser.next();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**Rethrows t without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure makes the cast unchecked at runtime, so t is thrown as is. The RuntimeException
        // return type lets callers write "throw sneakyThrow(t)".
        throw (T) t;
    }
}
