package com.galnerio.fling.rig.scenery;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.c.l.c.c.xml.FpLevelXml;
import com.nornetor.c.lookup.Dictionary;
import com.nornetor.property.PropertyMap;

import org.xmlpull.v1.XmlPullParser;

public class CloudsAndHills extends FpLevelXml {

    /** @see FpLevelXml#FpLevelXml(XmlPullParser, Dictionary, ShapeManager, boolean, float, int) */
    public CloudsAndHills(XmlPullParser in, Dictionary rm, ShapeManager sm, boolean selectiveRead, float gravity) {
        // Both constructors pass 0 as the last argument to the superclass.
        super(in, rm, sm, selectiveRead, gravity, 0);
    }


    /** @see FpLevelXml#FpLevelXml(Dictionary,ShapeManager,int,float,int,int[],ObjectArray,PropertyMap) */
    public CloudsAndHills(Dictionary rm, ShapeManager sm, int type, float gravity, int[] fixtureIds, ObjectArray parts, PropertyMap p) {
        super(rm, sm, type, gravity, 0, fixtureIds, parts, p);
    }



    @Override
    protected void onLoaded() {
        super.onLoaded();

        // Clouds get no qualifier. Both hill shapes share the level's hillShapeQualifier
        // attribute.
        addShapeQualifier("Clouds-1", null);

        String variant = getAttribute("hillShapeQualifier");
        addShapeQualifier("Hills-1", variant);
        addShapeQualifier("Hills-2", variant);

        // The machine damage and part qualifiers are added only when the image file names contain
        // "Machines".
        if (getShapeStoreImageFileNames().contains("Machines")) {
            addShapeQualifier("Machines-Damage", null);
            addShapeQualifier("Machine-Parts", null);
        }

    }
}
