/*
 * Holds one fixed array of levels that form a set, and links each level back to this set on
 * construction and on copy. dispose unlinks them again. A bit-flag search over the levels gives
 * the completed count, and drawAll uses that count to limit which levels are reported to a sink.
 * writeRecord stores only levels that have progress data, each prefixed by its tag code, and ends
 * with a sentinel int; readRecord maps each tag back to an array slot through the shared level
 * table. mergeFrom folds another set's best results into this one, and setLevelGrade moves a level
 * and renumbers the ids it displaced.
 */
package com.nornetor.game.core;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.flags.BitOps;
import com.nornetor.c.io.RecordIo;
import com.nornetor.c.io.RecordSerializer;
import com.nornetor.tag.TagUtil;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.core.util.AbstractSink;
import com.nornetor.core.util.Copyable;
import com.nornetor.core.util.Disposable;
import com.nornetor.core.util.ListenerUtil;
import com.nornetor.core.util.ObjectCopier;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Composition of game structural levels.
 * A level set stores a list of levels and associated name. 
 */
public class LevelSet2 extends BitFlags implements RecordSerializer, Copyable, Disposable
{
    private int storedIndex;
    /**
     * Lazily computed result of getCompletedIndex; -1 means not yet computed, and only
     * getCompletedIndex assigns it.
     */
    private int completedIndex = -1;
    /**
     * Level index that the container's getStartLevel prefers when it is not -1; the copy
     * constructor carries it over.
     */
    private int cachedResult = -1;
    private final int  id;
    private final String name;
    private final ValueFormat nameSource;
    private final StructLevel levels[];
    /**
     * Sum of the grade counts of the levels without flag 32, fixed at construction.
     */
    private final int totalGradeCount;
    private final String headerText;
    private final String footerText;
    
    /** 
     * Creates a levels group.
     */
    public  LevelSet2(int id,
        String name,
                         ValueFormat nameSource,
                         StructLevel levels[],
        String headerText,
        String footerText)
    {
        super();
        this.id = id;
        this.name = name;
        this.nameSource = nameSource;
        this.levels = levels;
        // Each level keeps a back-reference to its set, so the array is linked before the set is
        // used.
        linkLevels(this.levels, this);
        totalGradeCount = StructLevel.sumGradeCounts(levels);
        this.headerText = headerText;
        this.footerText = footerText;
    }
    public  LevelSet2(LevelSet2 src)
    {
        super();
        this.id = src.id;
        this.name = src.name;
        this.nameSource = src.nameSource;
        // The array is rebuilt by ObjectCopier.copyAll and then relinked, so the new levels point
        // to this set rather than to src.
        levels = ObjectCopier.copyAll(src.levels, new StructLevel[src.levels.length]);
        linkLevels(levels, this);
        totalGradeCount = src.totalGradeCount;
        headerText = src.headerText;
        footerText = src.footerText;
        // storedIndex is not carried over, and completedIndex stays -1, so the copy recomputes it
        // on first use.
        cachedResult = src.cachedResult;
    }
    @Override
    public Object copy()
    {
        return new LevelSet2(this);
    }

    protected static void linkLevels(StructLevel levels[], LevelSet2 set)
    {
        for(int c =0; c < levels.length; ++ c)
            levels[c].setLevelSet(set); 
    }
    /**
     * Unlinks the levels from this set.
     */
    @Override
    public void dispose()
    {
        // Passing null clears every level's back-reference to this set.
        linkLevels(levels, null);
    }
    /**
     * Gets the level set name to display in the level set table.
     */
    public final String getTitle()
    {
        // Formats the name source with argument 0; the name field is not used for the title.
        return nameSource.format(0);
    }
    /**
     * Gets the group id. 
     */
    public final int getId()
    {
        return id;
    }
    /**
     * Gets the group name. 
     */
    public final int getIndex()
    {
        return id;
    }
    public final String getName()
    {
        return name;
    }
    
    public final int getLevelCount()
    {
        return levels.length;
    }
    public final int getCompletedIndex()
    {
        // The result of searchLevel(32, 2) is cached on the first call. Callers treat it as a
        // level count and use it as the exclusive end of level ranges.
        if(completedIndex == -1)
            completedIndex = searchLevel(32, 2, null);
        return completedIndex;
    }

    public final StructLevel getLevel(int levelIndex)
    {
        return levels[levelIndex];
    }
    public final int sumGradesUpTo(int gradeIndex)
    {
        return TagUtil.indexOfId(levels, gradeIndex, 0);
    }

    public final int searchLevel(int configBits, int testBits, ObjectArray outcome)
    {
        // getCompletedIndex passes a null outcome and keeps only the returned count.
        return BitOps.countMatchingHolders(levels, configBits, testBits, 0, levels.length, outcome);
    }

    public final String getHeaderText()
    {
        return headerText;
    }

    public final String getFooterText()
    {
        return footerText;
    }
    public void setStoredIndex(int storedIndex)
    {
        this.storedIndex = storedIndex;
    }
    public final int getStoredIndex()
    {
        return storedIndex;
    }
    /**
     * Determines if the first level is completed.
     */
    public boolean isComplete()
    {
        // Reads level 0, so an empty level array throws ArrayIndexOutOfBoundsException.
        return getLevel(0).isCompleted();
    }
    public final boolean isCompleted()
    {
        return isComplete();
    }
    public void setCachedResult(int cachedResult)
    {
        this.cachedResult = cachedResult;
    }
    public final int getCachedResult()
    {
        return cachedResult;
    }
    /**
     * Clears flag 1 on all levels.
     */
    void resetLevels()
    {
        // Flag 1 is the visited mark that the container's markLevel checks; clearing it lets a new
        // unlock pass visit every level again.
        for (int c = 0; c < levels.length; ++c)
           levels[c].removeFlags(1);
    }

    public final void drawRange(AbstractSink sink, int offset, int count)
    {
        // Levels from offset up to offset+count, exclusive, are handed to the sink by
        // ListenerUtil.notifyRange.
        ListenerUtil.notifyRange(levels, offset, count, sink);
    }
    public final void drawAll(AbstractSink sink)
    {
        // Only the first getCompletedIndex levels are drawn, so a count of 0 sends nothing.
        drawRange(sink, 0, getCompletedIndex());
    }

    //
    // implement RecordSerializer
    //
    private static final int IN_BEGINLEVELS = 589505315;
    /**
     * Record version written ahead of the level entries and matched by the case in readRecord.
     */
    private static final int c_rec_default = 0;
    @Override
    public void writeRecord(DataOutput secure)
    {   
        try
        {
            // Layout: version short, then tag and record pairs, then the sentinel int at which
            // readRecord stops.
            RecordIo.writeShortValue(secure, c_rec_default);
            for(int c=0; c < levels.length; ++ c)
            {
                StructLevel level = levels[c];
                // only levels with progress data are written
                if(level.hasProgressData())
                {
                    // The tag is written so that readRecord can find the level through the level
                    // table's columnOf.
                    secure.writeInt(level.tagCode());
                    RecordIo.writeRecords(level, secure);
                }
            }
            // Terminator that ends the loop in readRecord.
            secure.writeInt(IN_BEGINLEVELS);
        }
        catch(Throwable x)
        {
            // rethrow lets checked exceptions such as IOException pass out unwrapped, even though
            // the method declares no throws clause.
            throw rethrow(x);
        }
    }
    @Override
    public void readRecord(DataInput secure, int dataVersion)
    {
        // level records are keyed by their level tag
        try
        {
            // Any version other than the default reads nothing.
            switch(dataVersion)
            {
                case c_rec_default:
                {
                    GridIndexer indexer = LevelSetContainer.getLevelTable();
                    for(;;)
                    {
                        int levelKey = secure.readInt();
                        if(levelKey == IN_BEGINLEVELS)
                            break;
                        // Only the tag's column selects the level in this set's array; a column
                        // outside the array throws ArrayIndexOutOfBoundsException.
                        int logIndexer = indexer.columnOf(levelKey);
                        StructLevel level = levels[logIndexer];
                        // The level reads its own nested records from the same stream.
                        RecordIo.readRecords(level, secure);
                    }
                }
            }
        }
        catch(Throwable x)
        {
            throw rethrow(x);
        }
    }
    /**
     * Merges from a new save file.
     */
    public void mergeFrom(LevelSet2 newGroup)
    {
        // Only the common prefix of the two arrays is merged; extra levels on either side are left
        // unchanged.
        int minCount = levels.length < newGroup.levels.length ? levels.length : newGroup.levels.length;
        StructLevel levels[] = this.levels;
        StructLevel boardLevels[] = newGroup.levels;
        for(int c =0; c < minCount; ++ c)
        {
            // Each level keeps the larger best grade, and threshold levels also keep the larger
            // peak.
            levels[c].mergeBestFrom(boardLevels[c]);
        }
    }
    /**
     * Moves a level to another position and renumbers the levels in between.
     */
    public void setLevelGrade(int levelIndex, int levelGrade)
    {
        // After the move, every slot between the old and new index holds a different level, so the
        // ids in that range must be renumbered.
        ArrayUtil.moveElement(levels, levelIndex, levelGrade);
        // The set's row in the level table is recovered from the tag of level 0.
        int levelSetIndex = LevelSetContainer.getLevelTable().rowOf(levels[0].tagCode());
        int startIndex = Math.min(levelIndex, levelGrade);
        int n = Math.max(levelIndex, levelGrade);
        n -= startIndex;
        // Example: moving index 5 to index 2 gives startIndex 2 and n 3, so count n + 1 renumbers
        // the four slots 2 to 5.
        LevelSetContainer.updateLevelRanks(levelSetIndex, levels, startIndex, n + 1);
    }

    public final int getTotalGradeCount()
    {
        return totalGradeCount;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Casting to the type variable T lets a checked exception be thrown as if unchecked; the
        // return type exists only so that callers can write throw rethrow(x).
        throw (T) thrown;
    }
}
