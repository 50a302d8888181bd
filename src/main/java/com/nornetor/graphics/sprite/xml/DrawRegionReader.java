/*
 * Reads one draw_region element. It looks up the named image region in the array of regions read
 * earlier, then takes a position either from explicit drawPosX/drawPosY or from an anchor aligned
 * through LayoutUtil.alignRect. Region, transform and position are then stored through the
 * setters. Any exception, including the checked IOException for a bad label, leaves read unchecked
 * through rethrow.
 */
package com.nornetor.graphics.sprite.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.tag.TagSearch;
import com.nornetor.core.util.Supplier;
import com.nornetor.xml.XmlDataObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public class DrawRegionReader extends XmlDataObject
{
    /**
     * The region is required. An anchor of -1 means no anchor, and Integer.MIN_VALUE means a
     * position was not given. An anchor together with either position throws; without an anchor,
     * unset positions stay Integer.MIN_VALUE and are stored that way.
     */
    protected void applyAttributes(XmlDataImageRegion region,
                                   int drawX,int drawY,
                                   int anchor,int transform)
    {
        if (region == null)
            throw new IllegalArgumentException("XmlDataDrawRegion." +
                "createFromXml(): No image region specified!");

        if (anchor != -1)
        {
            if ((drawX != Integer.MIN_VALUE) ||
                (drawY != Integer.MIN_VALUE))
                throw new IllegalArgumentException("XmlDataDrawRegion." +
                    "createFromXml(): Anchor and drawPosX/Y are mutually" +
                    " exclusive!");
            else
                initializeAnchored(region,anchor,transform);
        }
        else
            initialize(region,drawX,drawY,transform);
    }

    @Override
    public void read(XmlPullParser input,Object set)
    {
        try
        {
            int anchor = -1;
            int drawPosX = Integer.MIN_VALUE;
            int drawPosY = Integer.MIN_VALUE;
            int transform = 0;
            // The set argument must be the XmlDataImageRegion array read earlier.
            XmlDataImageRegion regionList[] = (XmlDataImageRegion[])set;
            XmlDataImageRegion region = null;
            int strip;
            int nAttrs = input.getAttributeCount();

            for (int i = 0; i < nAttrs; i++)
            {
                String attrKey = input.getAttributeName(i);
                String attrValue = input.getAttributeValue(i);

                if (applyAttribute(attrKey,attrValue))
                    continue;

                if (attrKey.compareTo("regLabel") == 0)
                {
                    strip = TagSearch.indexOfNamed(regionList,attrValue,0);

                    if (strip != -1)
                        region = regionList[strip];
                    else
                    {
                        // The catch below rethrows this unchanged, so callers receive the
                        // IOException itself.
                        throw new IOException(
                            "XmlDataDrawRegion.createFromXml(): Invalid image region " +
                            "label - " + attrValue);
                    }
                }
                else if (attrKey.compareTo("anchor") == 0)
                    anchor = XmlG2DUtil.parseAnchor(attrValue);
                else if (attrKey.compareTo("transform") == 0)
                    transform = XmlG2DUtil.parseTransform(attrValue);
                else if (attrKey.compareTo("drawPosX") == 0)
                    drawPosX = Integer.parseInt(attrValue);
                else if (attrKey.compareTo("drawPosY") == 0)
                    drawPosY = Integer.parseInt(attrValue);
                else
                {
                    throw new IllegalArgumentException(
                        "XmlDataDrawRegion(): Invalid attribute in XML: " +
                        attrKey);
                }
            }

            applyAttributes(region,drawPosX,drawPosY,anchor,transform);
        }
        catch(Throwable e)
        {
            // Because the type parameter is erased, the cast inside rethrow does not check
            // anything, and the original exception propagates without being wrapped or declared.
            throw rethrow(e);
        }
    }

    protected void initialize(XmlDataImageRegion region,
                              int drawPosX,int drawPosY,
                              int transform)
    {
        setRegion(region);
        // The transform is stored through setAnchor, so getAnchor returns the transform value.
        setAnchor(transform);
        setDrawPosX(drawPosX);
        setDrawPosY(drawPosY);
    }

    protected void initializeAnchored(XmlDataImageRegion region,
                                      int anchor,
                                      int transform)
    {
        // A region-sized rectangle at the origin is aligned by anchor and transform, and its
        // top-left corner becomes the draw position.
        Rect2D box = new Rect2D();

        LayoutUtil.alignRect(0,0,
            region.getSizeX(),region.getSizeY(),
            anchor,transform,box);

        initialize(region,box.left,box.top,transform);
    }

    public DrawRegionReader()
    {

    }

    public void setRegion(XmlDataImageRegion value)
    {
        this.region = value;
    }

    public XmlDataImageRegion getRegion()
    {
        return( this.region);
    }

    public void setAnchor(int value)
    {
        this.anchor = value;
    }

    public int getAnchor()
    {
        return( this.anchor);
    }

    public void setDrawPosX(int value)
    {
        this.drawPosX = value;
    }

    public int getDrawPosX()
    {
        return( this.drawPosX);
    }

    public void setDrawPosY(int value)
    {
        this.drawPosY = value;
    }

    public int getDrawPosY()
    {
        return( this.drawPosY);
    }

    public static ObjectArray parseDrawRegions(XmlPullParser input,
                                               XmlDataImageRegion regions[])
    {
        // A null parent tag is passed here, while the animation reader passes "animations".
        return( readChildren(
            input,factory,
            null,"draw_region",regions,8,10));
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    private XmlDataImageRegion region;
    private int anchor;
    private int drawPosX;
    private int drawPosY;

    private final static Supplier factory =
        new DrawRegionFactory();
}
