/*
 * Level XML element that registers shape qualifiers once loaded. Clouds-1 gets no qualifier, both
 * hill sheets get the level's hillShapeQualifier attribute, and the machine sheets get no
 * qualifier when the image file names contain "Machines". Both constructors pass 0 as the extra
 * integer argument to FpLevelXml.
 */
package com.galnerio.fling.rig.scenery;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.c.l.c.c.xml.FpLevelXml;
import com.nornetor.c.lookup.Dictionary;
import com.nornetor.property.PropertyMap;

import org.xmlpull.v1.XmlPullParser;

public class CloudsAndHills extends FpLevelXml {

    /** @see FpLevelXml#FpLevelXml(XmlPullParser, Dictionary, ShapeManager, boolean, float, int) */
    public CloudsAndHills(XmlPullParser in, Dictionary dictionary, ShapeManager shapes, boolean selectiveRead, float oneMetre) {
        super(in, dictionary, shapes, selectiveRead, oneMetre, 0);
    }


    /** @see FpLevelXml#FpLevelXml(Dictionary,ShapeManager,int,float,int,int[],ObjectArray,PropertyMap) */
    public CloudsAndHills(Dictionary dictionary, ShapeManager shapes, int worldType, float oneMetre, int[] gradeNames, ObjectArray entities, PropertyMap options) {
        super(dictionary, shapes, worldType, oneMetre, 0, gradeNames, entities, options);
    }



    @Override
    protected void onLoaded() {
        super.onLoaded();

        // Registered after the base load, so the loaded attributes and image names are available.
        addShapeQualifier("Clouds-1", null);

        // The same attribute name that SkyBackground reads from the vehicle properties to pick
        // hill shapes.
        String variant = getAttribute("hillShapeQualifier");
        addShapeQualifier("Hills-1", variant);
        addShapeQualifier("Hills-2", variant);

        // The machine sheets are qualified only when the loaded image file names contain
        // "Machines".
        if (getShapeStoreImageFileNames().contains("Machines")) {
            addShapeQualifier("Machines-Damage", null);
            addShapeQualifier("Machine-Parts", null);
        }

    }
}
