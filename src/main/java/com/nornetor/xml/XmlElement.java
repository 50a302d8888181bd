package com.nornetor.xml;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.log.Log2;
import com.nornetor.core.util.Disposable;
import com.nornetor.xml.util.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * A parsed XML element.
 *
 */
public abstract class XmlElement implements Disposable {
    /**
     * Set by parseElements() for XmlElement results and cleared by dispose().
     */
    XmlElement parent;
    
    @Override
    public void dispose() {
        parent = null;
    }
    
    public void setParent(XmlElement el) {
        parent = el;
    }
    
    /**Optional routine for parsing nested content elements...
     * 
     * @param mode -- bit 1: collect all matching children into an array;
     *  bit 2: stop after the first matching element.
     * @return -- object from parseChildElement() or array of same
     * @see parseContent()
     */
    protected final Object parseElements(XmlPullParser parser, XmlElement parent,
        String[] validChildren, int mode, Object user) {

        try {
            Object res = null;
            // Starts from the current event without advancing, so a start tag the caller is
            // already on is considered.
            int evt = parser.getEventType();
            ObjectArray objects = null;
            boolean done = false;
            do {
                // The scan stops at the first end tag, the end of the document, or a start tag not
                // in validChildren, and leaves the parser on it.
                switch (evt) {
                    case XmlPullParser.END_DOCUMENT:
                    case XmlPullParser.END_TAG:
                        done = true;
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ((validChildren == null) ||
                            (ArrayUtil.indexOfEqual(validChildren, name) != -1)) {
                            // With bit 2 the child's end tag is not skipped, so the parser stays
                            // where parseContent() left it.
                            if ((mode & 2) != 0) {
                                done = true; //stop after this element
                            }
                            Object o = parseChildElement(parser, user, done);
                            if (o != null) {
                                if (o instanceof XmlElement) {
                                    ((XmlElement)o).setParent(parent);
                                }
                                if ((mode & 1) != 0) {
                                    if (objects == null) {
                                        objects = new ObjectArray(8, 8);
                                    }
                                    objects.add(o);
                                    // The parser moved inside parseChildElement(), so the event
                                    // must be read again.
                                    evt = parser.getEventType();
                                } else {
                                    // Without bit 1 the first non-null result is returned. Null
                                    // results are skipped and the scan goes on.
                                    return o;
                                }
                            } else {
                                evt = parser.getEventType();
                            }
                        } else {
                            done = true; //no match
                        }
                        break;
                    default:
                        evt = parser.next();
                       break;
                }
            } while (!done);
            // When nothing is collected the result is null, not an empty array, so
            // parseElementArray() can return null.
            if (objects == null) {
                res = null;
            } else {
                Object[] o = new Object[objects.size()];
                res = o;
                objects.copyTo(o);
            }
            return res;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**Call this one to parse an array of children.
     */
    protected final Object[] parseElementArray(XmlPullParser parser,
        XmlElement parent, String name, Object user) {
        // Mode 1 yields only Object[] or null, so the cast cannot fail.
        return (Object[])parseElements(parser, parent, 
            (name == null) ? null : new String[] { name },
            1, user);
    }

    protected final Object[] parseElementArray(XmlPullParser parser,
        XmlElement parent, String name) {
        return parseElementArray(parser, parent, name, null);
    }
 
    /**Call this one to parse a single element.
     */
    protected final Object parseElement(XmlPullParser parser, 
        XmlElement parent, String name, int mode, Object user) {
        return parseElements(parser, parent, 
            (name == null) ? null : new String[] { name }, mode, user);
    }
    
    protected final Object parseElement(XmlPullParser parser,
        XmlElement parent, String name) {
        // Mode 0 returns the first matching non-null result, with the parser past its end tag.
        return parseElement(parser, parent, name, 0, null);
    }
       
    /**@param expectEnd -- If true, the parser is left where parseContent()
     *  leaves it; otherwise it is advanced past the element's end tag.
     * @return -- object returned by parseContent()
     */
    private final Object parseChildElement(XmlPullParser parser, Object user, 
        boolean expectEnd) {

        try {
            // This is called only while the parser is on a start tag, so it does not move the
            // parser.
            XmlUtil.skipToEvent(parser, XmlPullParser.START_TAG);
            String name = parser.getName();
            Object res = parseContent(parser, name, user);
            if (!expectEnd) {
                // Stops at the first end tag with this name, so parseContent() must consume any
                // nested element of the same name.
                XmlUtil.skipToTag(parser, XmlPullParser.END_TAG, name);
                parser.next();
            }
            return res;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**Parses a single element whose content is an Integer; returns nullVal
     *if there is none.
     */
    protected final int parseIntElement(XmlPullParser parser,
        XmlElement parent, String name, int nullVal) {
        int val = nullVal;
        Object o = parseElement(parser, parent, name);
        if (o != null) {
            // parseContent() must return an Integer for this name, or the cast throws
            // ClassCastException.
            val = ((Integer)o).intValue();
        }
        return val;
    }    
    
    /**Parses a single element whose content is a Float; returns nullVal
     *if there is none.
     */
    protected final float parseFloatElement(XmlPullParser parser,
        XmlElement parent, String name, float nullVal) {
        float val = nullVal;
        Object o = parseElement(parser, parent, name);
        if (o != null) {
            val = ((Float)o).floatValue();
        }
        return val;
    }    

    /**Called with the parser on the element's start tag, in order
     *to read the contents within the start and end tags.
     */
    protected abstract Object parseContent(XmlPullParser parser, String tagName,
        Object user);    
        
    /**Subclasses that can be written override this.
     */
    public void serialize(XmlSerializer ser) {
        Log2.throwUnsupportedState("XmlElement", "serialize", 
            "Base implementation cannot be called!");
    }
    
    public static void serializeChildren(XmlSerializer ser, 
        ObjectArray children) {
        int nChildren = children.size();
        for (int n = 0; n < nChildren; n++) {
            // Every child must be an XmlElement. Children are written in array order.
            XmlElement el = (XmlElement)children.get(n);
            el.serialize(ser);
        }
    }

    /**Rethrows t without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The erased cast never fails, so t is rethrown as it is, checked or not.
        throw (T) t;
    }
}
