/*
 * Manages a fixed array of level sets, tracks the current set and level, and maps level tags to
 * set and level pairs through a GridIndexer that is installed as the static factory. refreshSaved
 * clears the visited marks and reruns the unlock pass. That pass starts at level 0 of each set and
 * opens following levels either in array order or through link lists, depending on manager flags.
 * Save records hold every set under its index plus the current set index, and a loaded save is
 * merged in set by set. onSetup records a new peak for threshold levels, collects stats before and
 * after it, and reports the change to the triggers.
 */
package com.nornetor.game.core;

import com.nornetor.game.screen.AppPurchases;
import com.nornetor.array.IntArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.flags.BitOps;
import com.nornetor.c.io.RecordIo;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.property.PropertyMap;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.ui.screens.ScreenManager;
import com.nornetor.core.util.AbstractSink;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.game.level.LevelSetWorld;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Game manager holding a table of level sets, each one with its own levels.
 * Keeps track of the currently selected level set and level.
 */
public abstract class LevelSetContainer extends GameManager implements LevelSetWorld
{
    private final LevelSet2[] levelSets;
    /**
     * Index into levelSets; setCurrentSetIndex resets currentLevelIndex to 0 every time it is
     * called.
     */
    private int currentSetIndex = 0;
    private int currentLevelIndex = 0;

	/** 
	 * Constructs a managed game. 
	 */
	public LevelSetContainer(GameWorld module,
        PropertyMap properties,
        ScreenManager views, 
        Modifier effects[], 
        LevelLabel prizes[], 
        PurchaseManager purchases, 
        LevelSet2[] levelSets)
    {
		super(module, properties, views, effects, prizes, purchases);
        this.levelSets = levelSets;
    }

    public LevelSetContainer(LevelSetContainer src)
    {
        super(src);
        // Each set is copied through ObjectCopier.copyAll; the current indices are carried over,
        // and cachedTopIndex starts at -1, so it is recomputed.
        levelSets = ObjectCopier.copyAll(src.levelSets,
                new LevelSet2[src.levelSets.length]);
        currentSetIndex = src.currentSetIndex;
        currentLevelIndex = src.currentLevelIndex;
    }

    //
    //  support
    //
    public final int getLevelSetCount()
    {
        return levelSets.length;
    }
    /**
     * Cached count from searchLevelIndex(1, 2); -1 means not yet computed. Callers use it as the
     * exclusive end of the range of sets.
     */
    private int cachedTopIndex = -1;
    public final int getLastIndex()
    {
        if(cachedTopIndex == -1)
            cachedTopIndex = searchLevelIndex(1, 2, null);
        return cachedTopIndex;
    }
    public final LevelSet2 getLevelSet(int index)
    {
        return levelSets[index];
    }
    public final LevelSet2 getCurrentLevelSet()
    {
        return levelSets[currentSetIndex];
    }
    public final int searchLevelIndex(int flags, int mask, ObjectArray results)
    {
        // Counts matching level sets over the whole array, and only the count is returned.
        return BitOps.countMatchingHolders(levelSets, flags, mask, 0, levelSets.length, null);
    }
    public final StructLevel getLevel(int levelSetId, int levelId)
    {
        return levelSets[levelSetId].getLevel(levelId);
    }
    public StructLevel getLevelAt(int index)
    {
        // A level tag splits into a row, which is the set index, and a column, which is the
        // level's index within that set.
        GridIndexer indexer = getLevelTable();
        int setId = indexer.rowOf(index);
        int levelId = indexer.columnOf(index);
        return getLevel(setId, levelId);
    }
    public final StructLevel getCurrentLevel()
    {
        return levelSets[currentSetIndex].getLevel(currentLevelIndex);
    }

    /**
     * Provides the default level to start a new game from.
     * Uses the cached level of the current level set if there is one,
     * otherwise the current level.
     */
    public StructLevel getStartLevel()
    {
        LevelSet2 levelSet = getCurrentLevelSet();
        int lastIndex = levelSet.getCachedResult();
        // A cached result of -1 means none was stored, so the current level is used.
        return lastIndex != -1 ? levelSet.getLevel(lastIndex) : getCurrentLevel();
    }
    public final int getFinalLevelIndex()
    {
        // Takes the last set within the count from getLastIndex; a count of 0 gives index -1,
        // which throws.
        LevelSet2 lastSet = getLevelSet(getLastIndex()-1);
        ObjectArray results = new ObjectArray(1, 0);
        // Looks for levels matching bits 4 under test bits 1, collecting them into a results array
        // sized for one entry.
        lastSet.searchLevel(4,
            1,
            results);
        // The first match is used; otherwise the level just before the set's completed count is
        // used.
        StructLevel level = results.count() > 0 ?
            (StructLevel)results.first() :
            // give up and simply use the last level of the set
            lastSet.getLevel(lastSet.getCompletedIndex() - 1);
        return level.tagCode();
    }

    /**
     * Finds the index of the last level that has been passed.
     */
    public final int findLastPassedIndex()
    {
        // Walks the sets backwards from the last counted one, and within each set backwards from
        // its completed count, so the first level found with a best grade is the furthest one
        // reached. Returns -1 when no level has a grade.
        for(int c = getLastIndex() - 1; c >= 0; -- c)
        {
            LevelSet2 set = getLevelSet(c);
            for(int l = set.getCompletedIndex()-1; l>=0; -- l)
            {
                StructLevel level = set.getLevel(l);
                if(level.hasBestGrade())
                    return level.tagCode();
            }
        }
        return -1;
    }
    /**
     * Gets level index for next logical level to go to from a given index.
     */
    public final int getNextIndex(int index)
    {
        GridIndexer indexer = getLevelTable();
        int rowId = indexer.rowOf(index);
        int columnId = indexer.columnOf(index);
        
        int nextId = -1;
        // Example: in set 2 with a completed count of 5, column 3 leads to (2, 4). Column 4 leads
        // to (3, 0) only if 3 is below getLastIndex; otherwise the result stays -1.
        if(columnId < getLevelSet(rowId).getCompletedIndex() - 1)
            nextId = indexer.toIndex(rowId, columnId + 1);
        else if(rowId < getLastIndex() - 1)
            nextId = indexer.toIndex(rowId + 1, 0);
        return nextId;
    }

	/**
	 * Builds the session state starting from the last passed level.
	 */
	@Override
	public BaseItem buildSession()
	{
        // -1 from findLastPassedIndex means nothing has been passed, which createState turns into
        // a fresh start.
        return createState(findLastPassedIndex());  
	}
	@Override
	public BaseItem buildLevel(int number)
	{ 
        // The number is a table cell, which fromCell converts to a level index.
        return createState(getLevelTable().fromCell(number));        
	}

    public BaseItem createState(int start)
    {
        // Without flag 512 the start index is used unchanged, even when it is -1.
        if(hasAnyFlag(512))
        {
            // Nothing passed yet, so the game starts at set 0, level 0.
            if(start == -1)
                start = getLevelTable().toIndex(0, 0);
            else 
            {
                // next is -1 when start is the last reachable level, and then the final level
                // index is used. Otherwise the next level is chosen only if its completed flag,
                // which the unlock pass sets, is on.
                int next = getNextIndex(start);
                if(next == -1)
                    // goto last level
                    start = getFinalLevelIndex();
                else if(getLevelAt(next).isCompleted())
                    // pick next level
                    start = next;
            }
        }
        return new IntValue(start);
    }
    //
    //  state
    //
    public final void setCurrentSetIndex(int id)
    {
        // Dirty is set only when the index really changes, but the level index is reset to 0 in
        // either case.
        if(id != currentSetIndex)
            setDirty(true);
        currentSetIndex = id;
        setCurrentLevelIndex(0);
    }
    public final int getCurrentSetIndex()
    {
        return currentSetIndex;
    }
    public final void setCurrentLevelSetIndex(int id)
    {
        setCurrentSetIndex(id);
    }
    public final int getCurrentLevelSetIndex()
    {
        return getCurrentSetIndex();
    }
    /**
     * The table entry used to build a level's display: the difficulty.
     */
    public final int getLevelKey()
    {
        return getDifficulty();
    }
    public final void setCurrentLevelIndex(int id)
    {
        currentLevelIndex = id;
    }
    public final int getCurrentLevelIndex()
    {
        return currentLevelIndex;
    }
    public static GridIndexer getLevelTable()
    {
        // The cast holds because the static block below installs a GridIndexer as the factory.
        return (GridIndexer)factory;
    }
    static {
        // Runs once when the class is initialised, before any static method of this class can call
        // getLevelTable.
        setFactory(new GridIndexer());
    }

    @Override
    public void refreshSaved()
    {
        super.refreshSaved();
        // Visited marks must be cleared before updateUnlockState; otherwise markLevel would skip
        // levels that were already marked.
        resetLevelStates();
        updateUnlockState();
    }

    /**
     * Recomputes which levels are open, starting from the accessible level sets.
     */
    protected final void updateUnlockState()
    {
        int setCount = getLevelSetCount();
        // Indices of the sets that are open; a contains check before each insertSorted keeps the
        // list sorted and free of duplicates.
        IntArray unlocked = new IntArray(setCount,0);
        markDefaultAccessible(unlocked);
        boolean isMaster = hasAchievement("skeleton_key_master");
        // Mask bit 1 makes propagateMark open following levels even when the current level has no
        // best grade.
        int mask = isMaster ? 1 : 0;
        // Level 0 of each set is opened only if that set is in the unlocked list, and propagation
        // continues from there. Afterwards isComplete reads level 0's flag 2, so a current set
        // that was not opened falls back to set 0.
        for(int setIndex = 0; setIndex < setCount; ++ setIndex)
            markLevel(setIndex, 0, unlocked.contains(setIndex), mask);
        // make sure the current level set is an open one
        if(!getLevelSet(getCurrentSetIndex()).isComplete())
        {
            // something was a little off in the save state.
            setCurrentSetIndex(0);
        }
    }
    /**
     * Marks all level sets as accessible if the game allows it,
     * otherwise only the first one.
     */
    protected void markDefaultAccessible(IntArray unlocked)
    {
        int c = 0;
        // Flag 256 opens every set; otherwise only set 0 is added.
        if(hasAnyFlag(256))
        {
            int setCount = getLevelSetCount();
            for(; c < setCount; ++ c)
            {
                if(!unlocked.contains(c))
                    unlocked.insertSorted(c);
            }
        }
        else if(!unlocked.contains(0))
            unlocked.insertSorted(0);
    }
    protected void resetLevelStates()
    {
        int count = getLevelSetCount();
        for(int c=0; c < count; ++ c)
            getLevelSet(c).resetLevels();
    }
    public final void drawLevels(AbstractSink sink, int first, int count)
    {
        // Each set from first to first+count, exclusive, reports its completed levels to the sink.
        int finalIndex = first + count;
        for(int c = first; c < finalIndex; ++ c)
            levelSets[c].drawAll(sink);
    }
    @Override
    public final void markRequiredSets(AbstractSink sink, int first, int count)
    {
        drawLevels(sink, first, count);
    }
    public final void fillStats(LevelStats stats, int first, int count)
    {
        // Same pass as drawLevels, with the stats object as the sink.
        drawLevels(stats, first, count);
    }
    public final void accumulateStats(LevelStats stats, int first, int count)
    {
        drawLevels(stats, first, count);
    }
    protected static void applyProgression(LevelSet2 levelSets[],
        int firstIndex, int lastIndex, float firstValue, float lastValue)
    {
        // Running sum of the grade counts of earlier sets that lack flag 1. Sets with flag 1
        // neither get a stored index nor add to the sum.
        int stepSum = 0;
        for(int s = 0; s < lastIndex; ++ s)
        {
            LevelSet2 levelSet = levelSets[s];
            if(!levelSet.hasAnyFlag2(1))
            {
                if(s >= firstIndex)
                {
                    // Example: with firstIndex 1 and lastIndex 5, alpha is 0, 1/3, 2/3 and 1 for s
                    // = 1 to 4. With firstValue 0.5, lastValue 1 and a stepSum of 20 at s = 3,
                    // grade is about 0.833, and the stored index is ceil(16.67) = 17.
                    float alpha = (float)(s - firstIndex)/(lastIndex - firstIndex - 1);
                    float grade = MathUtil.lerp(firstValue, lastValue, alpha);
                    // markReachable compares the total step sum of all sets against this value to
                    // decide whether the set opens.
                    levelSet.setStoredIndex((int)Math.ceil(grade * stepSum));
                }
                stepSum += levelSet.getTotalGradeCount();
            }
        }
    }

    //
    //  implement RecordSerializer
    //
    private static final int ID_LEVELSETS = 589505315;
    @Override
    public void writeRecord(DataOutput output)
    {
        try
        {
            // The base manager's records are written first; this class adds versions 1 and 2.
            super.writeRecord(output);

            // stand alone record for all levelSets
            final int c_rec_lvlsets = 1;
            // Version 1 holds each set's index followed by its records, closed by ID_LEVELSETS.
            RecordIo.writeShortValue(output, c_rec_lvlsets);
            for(int c=0; c < levelSets.length; ++ c)
            {
                output.writeInt(c);
                RecordIo.writeRecords(levelSets[c], output);
            }
            output.writeInt(ID_LEVELSETS);

            final int currLevelSetRec = 2;
            // Version 2 holds only the current set index.
            RecordIo.writeShortValue(output, currLevelSetRec);
            output.writeInt(currentSetIndex);
        }
        catch(Throwable x)
        {
            throw rethrow(x);
        }
    }
    @Override
    public void readRecord(DataInput input, int recordVersion)
    {
        try
        {
            switch(recordVersion)
            {
                case 1:
                    // standalone record for all level sets
                    for(;;)
                    {
                        // Each entry starts with either a set index or the closing sentinel.
                        int recordType = input.readInt();
                        if(recordType == ID_LEVELSETS)
                            break;
                        else if(recordType >= 0 && recordType < levelSets.length)
                            RecordIo.readRecords(levelSets[recordType], input);
                        else
                        {
                            // skip illegal record type
                            LevelSet2 levelSet = (LevelSet2)levelSets[0].copy();
                            // Records under an out-of-range index are still read, into a throwaway
                            // copy of set 0, so the stream stays aligned for the next entry.
                            RecordIo.readRecords(levelSet, input);
                        }
                    }
                    break;
                case 2:
                    // standalone record for current level set
                    int currentSet = input.readInt();
                    // An out-of-range saved index falls back to set 0; the level index is not
                    // touched.
                    if(currentSet < 0 || currentSet >= levelSets.length)
                        currentSet = 0;
                    currentSetIndex = currentSet;
                    break;
                default:
                    // Any other version belongs to the base manager.
                    super.readRecord(input, recordVersion);
            }
        }
        catch(Throwable x)
        {
            throw rethrow(x);
        }
    }
    @Override
    protected GameLevel createLevel(int state)
    {
        // Bit 0 of state selects options -2; otherwise -1 is passed.
        int options = (state & 1) != 0 ? -2 : -1;
        return (GameLevel)owner.createWithDefaultFlags(1501, options, this);
    }

    @Override
    protected void onSetup()
    {
        LevelStats beforeResults = null;
        LevelStats afterResults = null;
        GameLevel level = getLevel();
        // register the result of the level, but only for threshold levels
        if(isTransitionType(level))
        {
            // For levels in transition state, the object returned by getLevelSet is cast to
            // ThresholdLevel.
            final ThresholdLevel task = (ThresholdLevel)level.getLevelSet();
            int sessionPeak = level.getTotalScore();
            int taskPeak = task.getPeak();
            // Only a score above the stored peak changes anything; otherwise both stats stay null.
            if(sessionPeak > taskPeak)
            {
                // The owning set is found from the row of the threshold level's tag.
                final LevelSet2 topSet = getLevelSet(getLevelTable().rowOf(task.tagCode()));
                // get results before the new peak is applied
                beforeResults = new LevelStats(topSet.getName());
                // Stats are taken before and after setPeak, because setPeak can raise the best
                // grade and so change the totals.
                topSet.drawAll(beforeResults);
                task.setPeak(sessionPeak);
                setDirty(true);
                // get results after the new peak is applied
                afterResults = new LevelStats(topSet.getName());
                topSet.drawAll(afterResults);
                // Receives the old peak, the new one and the stats taken after the update.
                applyLevelProgress(task, taskPeak, sessionPeak, afterResults);
            }
        }
        GameResults results = level.getResults();
        // When no new peak was set, the results receive null for both stats.
        if(results != null)
            results.recordGame(level, beforeResults, afterResults, getEffects(), getRules());
    }
    protected boolean isTransitionType(GameLevel level)
    {
        return level.getResultState() == 6;
    }

    /**
     * Reports a new level result to the triggers.
     * The level's lookup name receives the new peak, the level set header
     * receives the level sum of the new stats, and the level set footer
     * receives the table cell of the level.
     */
    protected void applyLevelProgress(ThresholdLevel task,
        int lastPeak,
        int taskPeak,
        LevelStats nowStats)
    {
        // Levels with flag 32 report nothing; the same flag also keeps them out of sumGradeCounts.
        if(!task.hasAnyFlag2(32))
        {
            LevelListener2 listeners[] = getTriggers();
            if(listeners != null)
            {
                final int lastIndex = task.tagCode();
                LevelListener2 listener = null;
                final GridIndexer indexer = getLevelTable();
                final LevelSet2 topSet = getLevelSet(indexer.rowOf(lastIndex));
                final String lookupName = task.getLookupName();
                final String headerLoc = topSet.getHeaderText();
                final String footerLoc = topSet.getFooterText();
                LevelLabel lookupText = null;
                // Each label is looked up once and only when its name is set; the footer label
                // also needs the level's table cell.
                if(lookupName != null)
                    lookupText = findObject(lookupName);
                LevelLabel headerText = null;
                if(headerLoc != null)
                    headerText = findObject(headerLoc);
                LevelLabel finalText = null;
                int finalIndex = Integer.MIN_VALUE;
                if(footerLoc != null)
                {
                    finalText = findObject(footerLoc);
                    finalIndex = indexer.toCell(lastIndex);
                }
                // Each trigger receives up to three results: the new peak, the level sum after the
                // update and the level's cell.
                for(int l = 0; l < listeners.length; ++ l)
                {
                    listener = listeners[l];
                    if(lookupText != null)
                        listener.onLevelResult(lookupText, taskPeak);
                    if(headerText != null)
                        listener.onLevelResult(headerText, nowStats.levelSum);
                    if(finalText != null)
                        listener.onLevelResult(finalText, finalIndex);
                }
            }
         }
    }

    @Override
    public void onSaveLoaded(GameManager newSave)
    {
        super.onSaveLoaded(newSave);
        LevelSetContainer newGame = (LevelSetContainer)newSave;
        // Only sets present in both games are merged.
        int minCount = levelSets.length < newGame.levelSets.length ? 
            levelSets.length : newGame.levelSets.length;
        for(int c = 0; c < minCount; ++ c)
        {
            levelSets[c].mergeFrom(newGame.levelSets[c]);
        }
    }

    //
    // unlock control
    //

    public void setLevelResult(int levelSetId, int levelId, int resultGrade)
    {
        // resultGrade is passed as the target position of the move, and the ids in between are
        // renumbered.
        levelSets[levelSetId].setLevelGrade(levelId, resultGrade);
    }
    /**
     * Sets the level ids of a slice of levels from their position
     * in the level table.
     * startIndex is the index of the first level in the array,
     * and count is the slice count.
     */
    public static void updateLevelRanks(int setId, StructLevel levels[], int startIndex, int count)
    {
        GridIndexer indexer = getLevelTable();
        int finalIndex = startIndex + count;
        // Ids are rebuilt from setId and the array slot, so each level's tag follows its current
        // slot.
        for(int c=startIndex; c < finalIndex; c++)
            levels[c].setLevelId(indexer.toIndex(setId, c));
    }
    /**
     * Creates the PairSet display table of a level.
     * Only the visible entries are kept.
     */
    public PairSet createLevelDisplay(StructLevel level, boolean overview)
    {
        // Entries are built for the current difficulty and then filtered; filterVisible returns
        // null when it keeps no entry.
        PairSet levelDisplay = level.createDisplay(getDifficulty());
        // The overview passes a null map, so no eligibility test runs; the detail view passes the
        // configuration.
        levelDisplay = level.filterVisible(levelDisplay, getHost().getPool(),
            overview ? null :
                // only level detail uses the configuration.
                getConfig()
        );
        return levelDisplay;
    }
    //------------------------------------------------------------
    /**
     * Builds the list of level set indices that are accessible.
     */
    protected void markAccessible(IntArray unlocked)
    {
        // Either master achievement opens every set; otherwise each set needs its own numbered key
        // achievement.
        final boolean isMaster = hasAchievement("skeleton_key_master") ||  
            hasAchievement("skeleton_key_levelset");
        final int setCount = getLevelSetCount();
        for(int c = 0; c < setCount; ++ c)
        {
            if(isMaster || hasAchievement(
                AppPurchases.numberedKey("levelset_key_open", c)))
            {
                if(!unlocked.contains(c))
                    unlocked.insertSorted(c);
            }
        }
    }
    protected void markReachable(IntArray unlocked)
    {
        // Stats are summed over all sets once, then sets are opened in order until one's stored
        // index exceeds the total step sum. Later sets stay closed even when their own stored
        // index is lower.
        LevelStats result = new LevelStats(null);
        int limit = getLevelSetCount();
        drawLevels(result, 0, limit);
        for(int c = 0; c < limit; ++ c)
        {
            LevelSet2 levelSet = getLevelSet(c);
            if(result.stepSum < levelSet.getStoredIndex())
                break;
            if(!unlocked.contains(c))
                unlocked.insertSorted(c);
        }
    }

    /**
     * Transforms the level Id in a string representation.
     */
    public String describeLevel(StructLevel level, int offset)
    {
        GridIndexer indexer = getLevelTable();
        int levelTag = level.tagCode();
        // Example: a tag at row 0, column 2 with offset 1 gives "LevelSet:1 Level:3".
        return "LevelSet:" + (indexer.rowOf(levelTag) + offset) +
            " Level:" + (indexer.columnOf(levelTag) + offset);
    }

    /**
     * Sets the open state of a single level once and
     * propagates it to the following levels.
     */
    private void markLevel(int levelSetId, int levelIndex,
                               boolean unlock,
                               int levelFlags)
    {
        // A level is processed if it has not been visited, or if this path opens it and it is
        // still locked. The visited flag stops cycles among linked levels, while a level left
        // locked can still be opened by a later path.
        final StructLevel level = getLevel(levelSetId, levelIndex);
        if(!level.hasAnyFlag2(1) ||
                unlock && !level.isCompleted())
        {
            level.addFlags(1);
            // Flag 2, the completed flag, serves here as the open state.
            level.setCompleted(unlock);
            propagateMark(level, levelSetId, levelIndex, unlock, levelFlags);
        }
    }

    protected void propagateMark(StructLevel level,
        int levelSetId, int levelIndex,
        boolean unlock, int levelFlags)
    {
        // Following levels open only if this level is open and it either has a best grade or mask
        // bit 1 is set.
        boolean master = unlock && (level.hasBestGrade() || (levelFlags & 1) != 0);
        // Flag 64 follows the link lists instead of array order.
        if(hasAnyFlag(64))
        {
            // linked mode: continue with the levels linked to this one
            if(level.linkedLevels != null)
            {
                for(int c=0; c < level.linkedLevels.length; ++ c)
                {
                    // Linked entries are level tags, which the table splits into a set and a
                    // level.
                    int linkedIndex = level.linkedLevels[c];
                    GridIndexer indexer = getLevelTable();
                    markLevel(indexer.rowOf(linkedIndex),
                        indexer.columnOf(linkedIndex),
                        master, levelFlags);
                }
            }
        }
        else if(levelIndex < levelSets[levelSetId].getLevelCount()-1)
            markLevel(levelSetId, levelIndex + 1, master, levelFlags);
        else if(hasAnyFlag(128) && levelSetId < levelSets.length - 1)
        {
            // With flag 128, the end of one set continues into level 0 of the next set.
            markLevel(levelSetId + 1, 0, master, levelFlags);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Casting to T throws a checked exception as if it were unchecked; the return type only
        // lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}
