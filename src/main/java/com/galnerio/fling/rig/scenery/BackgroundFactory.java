/*
 * Level XML reader whose items are CloudsAndHills elements. Items are either parsed from XML or
 * built from a type, fixture ids, parts and properties, and both paths pass 0.5 as the one-metre
 * scale.
 */
package com.galnerio.fling.rig.scenery;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.c.c.xml.LevelXmlReader;
import com.nornetor.c.l.parse.SerializableElement;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;

import org.xmlpull.v1.XmlPullParser;

public class BackgroundFactory extends LevelXmlReader {

    public BackgroundFactory(ResourceBank resources) {
        super(resources);
    }


    /** @see LevelXmlReader#parseItem(XmlPullParser,boolean) */
    @Override
    public SerializableElement parseItem(XmlPullParser in, boolean selectiveRead) {
        // Every parsed item becomes CloudsAndHills, whatever its element type.
        return new CloudsAndHills(in, getFactory(), getLevelInfo(), selectiveRead, 0.5f);
    }


    /**
     * @see LevelXmlReader#createItem(int, int[],com.nornetor.array.ObjectArray,
     *          com.nornetor.property.PropertyMap)
     */
    @Override
    public SerializableElement createItem(int type, int[] fixtureIds, ObjectArray parts, PropertyMap p) {
        // Builds the same class as parsing, with the same 0.5 scale, so both paths yield equal
        // element types.
        return new CloudsAndHills(getFactory(), getLevelInfo(), type, 0.5f, fixtureIds, parts, p);
    }

}
