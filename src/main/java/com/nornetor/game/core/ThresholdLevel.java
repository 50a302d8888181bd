package com.nornetor.game.core;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.io.RecordIo;
import com.nornetor.c.aj.format.ValueFormat;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Level graded by score thresholds, keeping the peak score reached.
 */
public class ThresholdLevel extends StructLevel
{
    /**
     * Integer.MIN_VALUE means no score is recorded. findThresholdRank and hasProgressData test for
     * it.
     */
    private int peak = Integer.MIN_VALUE;
    private int thresholds[];    
    private String lookupName;

    /**
     * Constructs a threshold level.
     * @param levelCount the level tag.
     * @param name the source of the level name.
     * @param tag the level index.
     * @param linkedLevels the level tags of the levels linked to this one.
     */
    public ThresholdLevel(int levelCount, ValueFormat name, final int tag, final int linkedLevels[])
    {
        super(levelCount, name, tag, linkedLevels);
    }
    // copy-on-call
    public ThresholdLevel(ThresholdLevel src)
    {
        super(src);
        peak = src.peak;
        thresholds = ArrayUtil.cloneArray(src.thresholds);
        lookupName = src.lookupName;
    }
    @Override
    public Object copy()
    {
        return new ThresholdLevel(this);
    }

    /**
     * Sets the int thresholds that separate the grades.
     */
    public void setThresholds(int thresholds[])
    {
        // Stored without copying, so setThreshold and caller changes to the array affect ranks.
        // The grade count follows the length, and is 0 for null.
        this.thresholds = thresholds;
        if(thresholds == null)
            setGradeCount(0);
        else
            setGradeCount(thresholds.length);
        
    }
    public final void setThreshold(int index, int grade)
    {
        thresholds[index] = grade;
    }
    public final int getThreshold(int index)
    {
        return thresholds[index];
    }
    /**
     * Gets a copy of the threshold array.
     */
    public final int[] getThresholds()
    {
        return ArrayUtil.cloneArray(thresholds);
    }
    public int getMinValue(int grade)
    {
        return 0;
    }
    public int getScoreCap(int levelIndex)
    {
        return 10000;
    }
    public int getLimitValue(int levelIndex)
    {
        return 101;
    }    

    /**
     * Returns the index of the last threshold passed by the score, or -1,
     * and stores the progress ratio towards the next threshold in result[0].
     */
    public final int findThresholdRank(int score, float result[])
    {
        // Example: thresholds 100, 200, 300 and score 250 pass two and stop at 300 with ratio
        // (250-200)/(300-200)=0.5, returning 1. Score 50 gives -1 with ratio 0.5; score 350 gives
        // 2 with ratio 0.
        int passed = 0;
        int value_index = -1;
        float result_ratio = 0;
        // A missing peak, or no thresholds, gives -1 and ratio 0.
        if(score != Integer.MIN_VALUE && thresholds != null)
        {
            // Stops at the first threshold not passed, so later ones are not examined. The ranks
            // assume ascending thresholds.
            for(int c = 0; c < thresholds.length; ++ c)
            {
                int next_level = thresholds[c];
                // a threshold of 2147483646 is never passed
                if(next_level == 2147483646 || score < next_level)
                {
                    int min_level = c == 0 ? 0 : thresholds[c-1];
                    result_ratio = 
                        ((float)(score - min_level))/(next_level-min_level);
                    break;
                }
                else
                    ++ passed;
            }
            if(passed > 0)
                value_index = passed-1;
        }
        if(result != null)
            result[0] = result_ratio;
        return value_index;
    }
    /**
     * Return the threshold rank of a score.
     */
    public final int getThresholdIndex(int score)
    {
        return findThresholdRank(score, null);
    }

    public void setPeak(int peak)
    {
        // The peak is stored even when it is lower than before, but the best grade is only ever
        // raised.
        this.peak = peak;
        if(peak != Integer.MIN_VALUE)
        {
            // note: the rank is -1 if no threshold has been passed.
            final int thresholdRank = getThresholdIndex(peak);
            if(thresholdRank > getBestGrade())
                setBestGrade(thresholdRank);
        }
    }
    public final int getPeak()
    {
        return peak;
    }
    public final int getThresholdCount()
    {
        return getGradeCount();
    }
    public final int getLimit()
    {
        return getGradeCount();
    }
    /**
     * The recorded peak; Integer.MIN_VALUE when none.
     */
    public final int getCaptureLimit()
    {
        return peak;
    }
    public final String getLookupName()
    {
        return lookupName;
    }

    //
    // implement RecordSerializer
    //
    @Override
    protected boolean hasProgressData()
    {
        // A level is saved once it has a peak.
        return super.hasProgressData() ||
            peak != Integer.MIN_VALUE;
    }
    private static final int c_levelrec_peak = 0;
    @Override
    public void writeRecord(DataOutput secure)
    {
        try
        {
            super.writeRecord(secure);
            // Written as record 0, after the base record 1.
            RecordIo.writeShortValue(secure, c_levelrec_peak);
            secure.writeInt(peak);
        }
        catch(Throwable x)
        {
            throw rethrow(x);
        }
    }
    @Override
    public void readRecord(DataInput secure, int version)
    {
        try
        {
            switch(version)
            {
                case c_levelrec_peak:
                    // setPeak also derives the best grade from the thresholds. They must be set
                    // before loading, or the rank is -1.
                    setPeak(secure.readInt());
                    break;
                default:
                    super.readRecord(secure, version);
            }
        }
        catch(Throwable x)
        {
            throw rethrow(x);
        }
    }
    @Override
    public void mergeBestFrom(StructLevel other)
    {
        super.mergeBestFrom(other);
        // other must be a ThresholdLevel. The peak is raised directly, not through setPeak, so the
        // best grade comes only from the base merge.
        ThresholdLevel level = (ThresholdLevel)other;
        peak = Math.max(peak, level.peak);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Same unchecked rethrow as in StructLevel.
        throw (T) thrown;
    }
}
