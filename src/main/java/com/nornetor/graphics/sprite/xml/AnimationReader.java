/*
 * Reads one animation element from its XML attributes. It resolves frame labels against frames
 * that were read earlier, either from an explicit "frames" list or from a start label plus a
 * count. The chosen frames and durations are copied in, and their total duration goes to
 * setEndAction. flatten packs a group of animations into one int table, an offset header followed
 * by one record per animation, and parseAnimations reads every child element through the shared
 * factory.
 */
package com.nornetor.graphics.sprite.xml;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.n.animation.RepeatingAnimation;
import com.nornetor.tag.TagSearch;
import com.nornetor.tag.TagUtil;
import com.nornetor.c.text.Tokenizer;
import com.nornetor.core.util.Supplier;
import com.nornetor.xml.XmlDataObject;

import org.xmlpull.v1.XmlPullParser;

public class AnimationReader extends RepeatingAnimation
{
    @Override
    public void read(XmlPullParser input,Object set)
    {
        String str;
        // The set argument must be the XmlDataFrame array read before; any other type throws
        // ClassCastException.
        XmlDataFrame frameList[] = (XmlDataFrame[])set;
        XmlDataFrame selectedFrames[] = null;
        int individualFrames[] = null;
        int duration = 0;
        int frameIndex = -1;
        int nFrames = 0;
        String baseName = null;
        int nAttrs = input.getAttributeCount();

        for (int i = 0; i < nAttrs; i++)
        {
            String attrKey = input.getAttributeName(i);
            String attrValue = input.getAttributeValue(i);

            // Attributes that the base class accepts are consumed first and skip the checks below.
            if (applyAttribute(attrKey,attrValue))
                continue;

            if (attrKey.compareTo("frames") == 0)
            {
                // The list is comma-separated, and a '-' anywhere in it turns on per-frame
                // durations: "a-100,b" with frameDuration 80 gives [100, 80]. The fallback reads
                // duration as it is at that moment, so frameDuration must come before "frames" in
                // the attribute order, or the unsuffixed entry throws.
                boolean permuteFrames = (attrValue.indexOf('-') != -1);
                String frameLabels[] =
                    (new Tokenizer(attrValue,',')).getTokens();
                selectedFrames = new XmlDataFrame[frameLabels.length];

                if (permuteFrames)
                    individualFrames = new int[frameLabels.length];

                for (int j = 0; j < frameLabels.length; j++)
                {
                    str = frameLabels[j];

                    if (permuteFrames)
                    {
                        frameIndex = str.indexOf('-');

                        if (frameIndex != -1)
                        {
                            individualFrames[j] = Integer.parseInt(
                                str.substring(frameIndex+1));
                            str = str.substring(0,frameIndex);
                        }
                        else if (duration != 0)
                            individualFrames[j] = duration;
                        else
                        {
                            throw new IllegalArgumentException(
                                "XmlDataAnimation.read(): Unspecified " +
                                "individual frame duration with no global " +
                                "setting to fall back on!");
                        }
                    }

                    // Each label must name a frame already in frameList; otherwise reading fails
                    // with IllegalArgumentException.
                    frameIndex = TagSearch.indexOfNamed(frameList,str,0);

                    if (frameIndex != -1)
                        selectedFrames[j] = frameList[frameIndex];
                    else
                    {
                        throw new IllegalArgumentException(
                            "XmlDataAnimation.read(): Invalid frame " +
                            "label - " + str);
                    }
                }
            }
            else if (attrKey.compareTo("frameLabelStart") == 0)
                baseName = attrValue;
            else if (attrKey.compareTo("nFrames") == 0)
                nFrames = Integer.parseInt(attrValue);
            else if (attrKey.compareTo("frameDuration") == 0)
                duration = Integer.parseInt(attrValue);
            else
            {
                throw new IllegalArgumentException(
                    "XmlDataAnimation.read(): Invalid attribute in XML: " +
                    attrKey);
            }
        }

        // Without per-frame durations, a single-element array holds the shared frameDuration, and
        // that duration must be nonzero.
        if (individualFrames == null)
        {
            if (duration == 0)
            {
                throw new IllegalArgumentException("XmlDataAnimation." +
                    "read(): No frame duration specified!");
            }
            else
                individualFrames = new int[]{ duration };
        }

        if (selectedFrames != null)
        {
            // When nFrames is also given, it must equal the number of listed labels.
            if ((nFrames > 0) && (selectedFrames.length != nFrames))
            {
                throw new IllegalArgumentException(
                    "XmlDataAnimation.read(): Individual frame " +
                    "total and specified number of frames do not match!");
            }
        }
        else if ((baseName == null) || (nFrames <= 0))
        {
            throw new IllegalArgumentException(
                "XmlDataAnimation.read(): strFrameLabelStart=" + baseName +
                " nFrames=" + nFrames);
        }
        else if (selectedFrames == null)
        {
            selectedFrames = new XmlDataFrame[nFrames];
            String labelPrefix = XmlDataObject.baseName(baseName);

            int startIndex = parseIndex(baseName,labelPrefix);

            // The labels are the prefix followed by consecutive numbers: with start index 3 and
            // nFrames 2, they are prefix+"3" and prefix+"4".
            for (int i = 0; i < nFrames; i++)
            {
                str = labelPrefix + (startIndex+i);
                frameIndex = TagSearch.indexOfNamed(frameList,str,0);

                if (frameIndex != -1)
                    selectedFrames[i] = frameList[frameIndex];
                else
                {
                    throw new IllegalArgumentException(
                        "XmlDataAnimation.read(): Invalid frame " +
                        "label - " + str);
                }
            }
        }

        // Frames must be set before durations, because setDurations computes the total from
        // frames.length.
        setFrames(selectedFrames);
        setDurations(individualFrames);
    }

    public void setFrames(XmlDataFrame frames[])
    {
        this.frames = new XmlDataFrame[frames.length];
        System.arraycopy(frames,0,this.frames,0,this.frames.length);
    }

    public void setDurations(int durations[])
    {
        this.durations = new int[durations.length];
        System.arraycopy(durations,0,this.durations,0,this.durations.length);
        setEndAction(computeTotalDuration());
    }

    public int getFrameCount()
    {
        return( this.frames.length);
    }

    public XmlDataFrame getFrame(int index)
    {
        return( this.frames[index]);
    }

    /**
     * A one-frame animation with a shared duration also counts as per-frame here, since both
     * lengths are 1.
     */
    public boolean hasPerFrameDurations()
    {
        return( this.frames.length == this.durations.length);
    }

    public int getDuration(int index)
    {
        return( this.frames.length == this.durations.length ?
                this.durations[index] : this.durations[0]);
    }

    /**
     * A shared duration is multiplied by the frame count: 4 frames at 100 give 400. Per-frame
     * durations [100, 50, 50] are summed to 200.
     */
    private int computeTotalDuration()
    {
        int result = 0;
        int nFrames = frames.length;

        if (durations.length == 1)
            result = nFrames * durations[0];
        else
        {
            result = ArrayUtil.sum(
                durations,0,durations.length);
        }

        return( result);
    }

    public static ObjectArray parseAnimations(XmlPullParser input,
                                              XmlDataFrame frames[])
    {
        return( readChildren(
            input,factory,
            "animations","animation",frames,32,11));
    }

    /**
     * Layout: packed[0] holds the count, and packed[1..n] hold each record's offset. Each record
     * holds the high and low halves of the tag code, the repeat mode, the end action, the frame
     * count, and then the shared duration or -2. Frame tag codes follow, each paired with its own
     * duration when durations are per-frame. One 2-frame shared animation needs 1+1+6+2 = 10 ints
     * and starts at offset 2; with per-frame durations it needs 12.
     */
    public static int[] flatten(AnimationReader seqs[])
    {
        AnimationReader seq;
        int start = 1 + seqs.length;
        int nFrames;
        int step;
        int[] packed;
        boolean hasFrameTimes;

        for (int i = 0; i < seqs.length; i++)
        {
            seq = seqs[i];
            nFrames = seq.getFrameCount();
            // code high,code low,repeatMode,endAction,nFrames,duration,frames
            start += 4 + 2 + nFrames;

            // one duration per frame
            if (seq.hasPerFrameDurations())
                start += nFrames;
        }

        packed = new int[start];
        packed[0] = seqs.length;

        // The second pass starts writing right after the header, as the sizing pass assumed.
        start = 1 + seqs.length;

        for (int i = 0; i < seqs.length; i++)
        {
            seq = seqs[i];
            packed[i + 1] = start;

            int tagCode = seq.tagCode();
            int fourCC_high = TagUtil.highHalf(tagCode);
            int fourCC_low = TagUtil.lowHalf(tagCode);

            packed[start + 0] = fourCC_high;
            packed[start + 1] = fourCC_low;
            packed[start + 2] = seq.getRepeatMode();
            packed[start + 3] = seq.getEndAction();

            nFrames = seq.getFrameCount();
            packed[start + 4] = nFrames;

            hasFrameTimes = seq.hasPerFrameDurations();

            if (hasFrameTimes)
            {
                // -2 tells readers that a duration follows each frame code, which is why step is
                // 2.
                packed[start + 5] = -2;
                step = 2;
            }
            else
            {
                packed[start + 5] = seq.getDuration(0);
                step = 1;
            }

            start += 4 + 2;

            for (int j = 0; j < nFrames; j++)
            {
                packed[start + 0] = seq.getFrame(j).tagCode();

                if (hasFrameTimes)
                    packed[start + 1] = seq.getDuration(j);

                start += step;
            }
        }

        return( packed);
    }

    private XmlDataFrame frames[];
    private int durations[];

    private final static Supplier factory = new AnimationFactory();
}
