/*
 * Loads level documents into FpLevelXml objects and writes them back. readXml accepts a document
 * whose root is fp_level with version "1.0", takes the header-only choice from the
 * LOAD_HEADER_ONLY option of the host entry, and adds the parsed level to the destination list.
 * writeXml hands the element back to its own serialize. The shape manager is stored through
 * setLevelInfo and read back by subclasses with getLevelInfo.
 */
package com.nornetor.c.l.c.c.xml;

import com.nornetor.resource.ResourceEntry;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.c.l.parse.ElementFactory;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.xml.util.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/* 
    Handles loading and saving of FpLevelXml
*/
 
public abstract class LevelXmlReader extends ElementFactory {

    
    // container ----------------------------

    private ShapeManager shapeManager;
    
    
    // A C C E S S
    
    public LevelXmlReader(  ResourceBank resources) {
                               
        super( resources, 16, null);
        // The constructor turns on the single-result mode.
        setHeaderOnly( true);
        
    }    
    
    
    public void setLevelInfo(ShapeManager m) {
        
        shapeManager = m;
    }
    
    protected final ShapeManager getLevelInfo() {
        return shapeManager;
    }
    

    
    // P A R S E   X M L 
    
    @Override
    protected void readXml( XmlPullParser xpp, ObjectArray dest) {
        
        try {
            
            int evType = xpp.getEventType();
        
            if (evType == XmlPullParser.START_DOCUMENT) {

                // Moves from the document start to the root element, which must be a start tag for
                // getName to return a name.
                xpp.next();

                evType = xpp.getEventType();
                
                String name = xpp.getName();
                                                
                if (name.equals("fp_level")) { 
                    
                    String version = XmlUtil.getAttribute( xpp, "version");
                    
                    PropertyMap options = (PropertyMap) getHost().getPropertyMap();
                    
                    
                    // False when the host has no property map or the option isn't set, so the full
                    // level is loaded.
                    boolean headerOnly = options != null && options.getBoolean("LOAD_HEADER_ONLY");
                    
                    
                    // Only version "1.0" is read; a root with any other version leaves dest
                    // unchanged.
                    if ( version.equals("1.0")) {
                    
                        FpLevelXml  level = (FpLevelXml) parseItem( xpp, headerOnly);                
                                                        
                        dest.add( level);
                    }
                }
            }                
        }
        catch (Throwable e) {
            
            // Checked parser exceptions are rethrown unchanged without a throws clause.
            throw rethrow( e);
            
        }

    }
    
    
    @Override
    protected void writeXml( XmlSerializer xs, int version, Object xmlElement) {
        
        ( (FpLevelXml) xmlElement).serialize( xs);
        
    }
    
    
    // rethrows checked parser exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown) throws T {
        
        throw (T) thrown;
    }

    /** Each level file gives one level. */
    protected final void setHeaderOnly(boolean single) {
        setSingleResult(single);
    }

    /** The entry being loaded, which carries the load options. */
    protected final ResourceEntry getHost() {
        return popContext();
    }
}
