package com.nornetor.game.core;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.io.RecordIo;
import com.nornetor.c.io.RecordSerializer;
import com.nornetor.c.log.Log2;
import com.nornetor.c.lookup.CellRegistry;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.property.PropertyMap;
import com.nornetor.tag.Tagged;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.core.util.Copyable;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Basic structural level that can be linked to other levels.
 */
public abstract class StructLevel extends BitFlags
    implements RecordSerializer, Tagged, Copyable
{
    /** corresponding to logical set */
    private LevelSet2 levelSet;
    /**
     * Number of grades; a valid best grade runs from 0 to gradeCount-1.
     */
    private int gradeCount = 0;
    /**
     * -1 means no grade has been reached yet.
     */
    private int bestGrade = -1;
    private final ValueFormat nameSource;

    /** level tags of the levels linked to this one */
    protected final int linkedLevels[];

    private int levelId;
    private int levelIndex;

    //
    // construction
    //

    /**
     * Constructs a structural level.
     *
     * @param levelId the level tag.
     * @param nameSource the source of the level name.
     * @param levelIndex level index.
     * @param linkedLevels the level tags of the levels linked to this one.
     */
    public StructLevel(int levelId,
        ValueFormat nameSource,
        int levelIndex,
        int linkedLevels[])
    {
        setLevelId(levelId);
        this.nameSource = nameSource;
        this.linkedLevels = linkedLevels;
        setLevelIndex(levelIndex);
    }

    /**
     * The owning set is not copied; LevelSet2's copy constructor links the copies to the new set.
     * The name source is shared.
     */
    public StructLevel(StructLevel src)
    {
        super(src);
        levelId = src.levelId;
        nameSource = src.nameSource;
        levelIndex = src.levelIndex;
        linkedLevels = ArrayUtil.cloneArray(src.linkedLevels);
        gradeCount = src.gradeCount;
        bestGrade = src.bestGrade;
    }
    void setLevelSet(LevelSet2 grp)
    {
        this.levelSet = grp;
    }
    public final LevelSet2 getLevelSet()
    {
        return levelSet;
    }
    public void setLevelId(int mapIndex)
    {
        this.levelId = mapIndex;
    }
    @Override
    public final int tagCode()
    {
        return levelId;
    }

    public final int getCode()
    {
        return tagCode();
    }
    public final LevelSet2 getContent()
    {
        return levelSet;
    }
    public final boolean hasFeature(int flags)
    {
        return hasAnyFlag2(flags);
    }
    public boolean hasFlag(int flags)
    {
        return hasAnyFlag2(flags);
    }

    public final String getName()
    {
        return nameSource.format(0);
    }

    /**
     * Flag 2, which markLevel uses to store the unlock state.
     */
    public void setCompleted(boolean complete)
    {
        if(complete)
            addFlags(2);
        else
            removeFlags(2);
    }
    public final boolean isCompleted()
    {
        return hasAnyFlag2(2);
    }
    public final void setGradeCount(int gradeCount)
    {
        this.gradeCount = gradeCount;
    }
    public final int getGradeCount()
    {
        return gradeCount;
    }
    protected void setBestGrade(int grade)
    {
        this.bestGrade = grade;
    }
    public final int getBestGrade()
    {
        return bestGrade;
    }
    /**
     * With gradeCount 0, only -1 passes.
     */
    protected boolean isValidGrade(int testIndex)
    {
        return testIndex == -1 || (testIndex >= 0 && testIndex < gradeCount);
    }
    public boolean hasBestGrade()
    {
        return bestGrade != -1;
    }
    /**
     * Gets the sum of the grade counts from a collection of levels.
     */
    public static int sumGradeCounts(StructLevel levels[])
    {
        // Levels with flag2 bit 32 add nothing. Example: grade counts 3, 2 and 4, with the middle
        // level flagged, give 7.
        int stepSum = 0;
        for(int c = 0; c < levels.length; ++ c)
        {
            StructLevel level = levels[c];
            if(!level.hasAnyFlag2(32))
                stepSum += level.getGradeCount();
        }
        return stepSum;
    }

    public void setLevelIndex(int index)
    {
        levelIndex = index;
    }
    public final int getLevelIndex()
    {
        return levelIndex;
    }

    /**
     * Returns true if level has any internal state that needs writing.
     */
    protected boolean hasProgressData()
    {
        // Base levels never report progress data, so LevelSet2.writeRecord skips them.
        return false;
    }

    //
    // add core capabilities
    //
    private static final int c_levelrec_default = 1;
    @Override
    public void writeRecord(DataOutput secure)
    {
        try
        {
            // Record 1 holds the best grade; ThresholdLevel writes record 0 after it.
            RecordIo.writeShortValue(secure, c_levelrec_default);
            secure.writeInt(bestGrade);
        }
        catch(Throwable x)
        {
            throw rethrow(x);
        }
    }
    @Override
    public void readRecord(DataInput secure, int recordVersion)
    {
        try
        {
            // Unknown record numbers are ignored without reading their data.
            switch(recordVersion)
            {
                case c_levelrec_default:
                    int levelGrade = secure.readInt();
                    // A stored grade outside the current grade range goes to
                    // Log2.throwIllegalState instead of being applied.
                    if(!isValidGrade(levelGrade))
                    {
                        Log2.throwIllegalState("GameStructLevel", "readData",
                            "Invalid result grade: " + levelGrade);
                    }
                    else if(levelGrade > bestGrade)
                    {
                        // Loading only raises the best grade, never lowers it.
                        setBestGrade(levelGrade);
                    }
                    break;
            }
        }
        catch(Throwable x)
        {
            throw rethrow(x);
        }
    }
    public void mergeBestFrom(StructLevel other)
    {
        // Keeps the higher grade, so -1 loses to any real grade.
        bestGrade = Math.max(bestGrade, other.bestGrade);
    }

    //
    // level display support
    //
    public final PairSet createDisplay(int difficulty)
    {
        // Starts empty; subclasses fill it in updateDisplay.
        PairSet entries = new PairSet(32, 32);
        updateDisplay(entries, difficulty);
        return entries;
    }
    public final PairSet getPairs(int difficulty)
    {
        return createDisplay(difficulty);
    }
    public final PairSet getTemplate(int difficulty)
    {
        return createDisplay(difficulty);
    }
    public final PairSet createStartPairs(PairSet entries, CellRegistry config, PropertyMap map2)
    {
        return filterVisible(entries, config, map2);
    }
    public void updateDisplay(PairSet entries, int difficulty)
    {
    }
    /**
     * Keeps only the display entries whose cells are flagged visible
     * and, when a property map is given, are eligible for this level.
     * Returns null if no entry is kept.
     */
     public final PairSet filterVisible(PairSet entries, CellRegistry config, PropertyMap map2)
    {
        // A null map marks the overview: eligibility is not tested and lastLevel stays false.
        final boolean container = map2 != null;
        // True when the map's LEVEL/INTID entry equals this level's tag. The default -1 applies
        // when the entry is missing.
        final boolean lastLevel = container ? 
            map2.getIntOrDefault(
                GameResults.buildKey("LEVEL", "INTID"), -1) == tagCode() : false;
        int len = entries.size();
        PairSet hiddenEntries = null;
        for(int c=0; c < len; ++ c)
        {
            int cellKey = entries.keyAt(c);
            int operation = entries.valueAt(c);
            LevelCell display = (LevelCell)config.find(cellKey, operation);
            if(display != null && display.hasFlag(1))
            {
                // overview display passes a null map
                if(!container || isEligible(display, map2, lastLevel))
                {
                    if(hiddenEntries == null)
                    {
                        // Allocated at the first kept entry, with room for the len-c entries still
                        // left, which is the most that can be kept. No kept entry, or empty input,
                        // returns null.
                        hiddenEntries = new PairSet(len-c);
                    }
                    hiddenEntries.addPair(cellKey, operation);
                }
            }
        }
        return hiddenEntries;
    }

    /**
     * Tests whether a display cell is shown for this level. Defaults to true.
     * @param last true if this level is the last level recorded in the property map.
     */
    protected boolean isEligible(LevelCell display, PropertyMap map2, boolean last)
    {
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Same unchecked rethrow as in LevelSetContainer.
        throw (T) thrown;
    }
}
