/*
 * Parses sprite sheet XML in a fixed order. Images come first, then regions that refer to the
 * images, then frames that refer to the regions, then animations that refer to the frames; each
 * stage needs the arrays from the one before. build copies every table into an array, encodes each
 * one, and packs the four results with FrameSheet.pack. load returns null when parsing throws an
 * Exception.
 */
package com.nornetor.graphics.sprite.xml;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.packing.ShortArrayStore;
import com.nornetor.graphics.sprite.FrameSheet;
import com.nornetor.xml.util.XmlUtil;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class SpriteSheetLoader
{
    protected SpriteSheetLoader(XmlPullParser input,byte xmlData[])
    {
        try
        {
            // The bytes are decoded as UTF-8 whatever the document itself declares.
            input.setInput(new ByteArrayInputStream(xmlData),"UTF-8");
            glyphTable = XmlDataImageFile.readImageList(input);

            // The image table is copied into an array because the region reader resolves its
            // references against an array.
            XmlDataImageFile images[] =
                new XmlDataImageFile[glyphTable.getSize()];
            glyphTable.copyTo(images);

            XmlDataImageRegion subImages[] =
                XmlDataImageRegion.readRegions(input,images);
            imageTable.addAll(subImages);


            XmlDataFrame frames[] =
                XmlDataFrame.readFrames(input,subImages);
            frameTable.addAll(frames);

            animationTable = AnimationReader.parseAnimations(input,frames);
        }
        catch(Throwable e)
        {
            throw rethrow(e);
        }
    }

    public static SpriteSheetLoader load(byte xml[])
    {
        XmlPullParser input = XmlUtil.newPullParser();
        SpriteSheetLoader frameSheet = null;

        try
        {
            // load catches only Exception, so an Error thrown while parsing still propagates to
            // the caller.
            frameSheet = new SpriteSheetLoader(input,xml);
        }
        catch(Exception e)
        {
            // A failed parse yields null
        }

        return( frameSheet);
    }

    public ShortArrayStore build()
    {
        // Each array is sized from its table so that copyTo fills it exactly.
        XmlDataImageFile images[] = new XmlDataImageFile[glyphTable.getSize()];
        XmlDataImageRegion subImages[] = new XmlDataImageRegion[imageTable.getSize()];
        XmlDataFrame frames[] = new XmlDataFrame[frameTable.getSize()];
        AnimationReader seqs[] = new AnimationReader[animationTable.getSize()];
        ShortArrayStore pool;

        glyphTable.copyTo(images);
        imageTable.copyTo(subImages);
        frameTable.copyTo(frames);
        animationTable.copyTo(seqs);

        // Each encoded pool is converted to a short array before packing
        pool = FrameSheet.pack(
            (short[])ArrayUtil.resizeArray(
                XmlDataImageFile.encodeImages(images),1),
            (short[])ArrayUtil.resizeArray(
                XmlDataImageRegion.encodeRegions(subImages),1),
            (short[])ArrayUtil.resizeArray(
                XmlDataFrame.encodeFrames(frames),1),
            (short[])ArrayUtil.resizeArray(
                AnimationReader.flatten(seqs),1));

        return( pool);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    private ObjectArray glyphTable = new ObjectArray(10,10);
    private ObjectArray imageTable = new ObjectArray(32,32);
    private ObjectArray frameTable = new ObjectArray(64,64);
    private ObjectArray animationTable = new ObjectArray(32,32);
}
