/*
 * Abstract level actor that links a level set, a rules object built from the world's audio mixer,
 * per-slot scores and a shared results store, and reports state changes to an optional analytics
 * tracker attached through startLoad. The constructor sizes the score slots, builds rules and
 * progress only when the world has a mixer, and leaves the level in state 0. A round runs
 * beginRound, then state changes through trySetState, which recompute scores and may log them,
 * then finish2 and endRound. stopMotion wipes what a round built up, and each flag bit one method
 * sets is cleared by its partner.
 */
package com.nornetor.game.core;

import com.nornetor.analytics.AnalyticsSession;
import com.nornetor.array.ArrayUtil;
import com.nornetor.audio.AudioMixer;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.visit.Visitor;
import com.nornetor.game.screen.GameScene;

public abstract class GameLevel extends ActorEntity {
    public static final String SAVE_FILE_KEY = PathUtil.resolve("dpsf", "saved_game", null);
    protected AnalyticsSession tracker;
    private int totalScore;
    private int timesPlayed;
    protected String statusLabel = "Initial";
    private final GameResults results;
    private StructLevel levelSet;
    private LevelSetAction rules;
    /**
     * Created together with rules, so it is non-null exactly when rules is.
     */
    private LookupCache progress;
    private int[] cellScores;
    /**
     * Stays -1 until trySetState accepts a state, and stopMotion puts it back to -1.
     */
    private int resultState = -1;
    /**
     * Holds a single slot, so index 0 is the only valid counter index.
     */
    private int[] counters = new int[1];

    @Override
    protected int getPriority() {
        return 4;
    }

    /**
     * getScoreSlots and createRules are called from here, before a subclass's own field
     * initializers run, so overrides must not depend on those fields.
     */
    public GameLevel(GameWorld world, int initialState, StructLevel levels, String status, GameResults results) {
        super(world, 1501, initialState);
        this.levelSet = levels;
        this.results = results;
        if (status != null) {
            setStatusLabel(status);
        }

        int scoreCount = getScoreSlots();
        // With zero or fewer slots cellScores stays null; updateScores and stopMotion skip it, but
        // getCellScore and addCellScore then have no array to use.
        if (scoreCount > 0) {
            cellScores = new int[scoreCount];
        }

        AudioMixer mixer = world.getAudioMixer();
        // Without a mixer, rules and progress stay null, so applyRules, getRuleValue and onStep's
        // rule branch need a world that has a mixer.
        if (mixer != null) {
            rules = createRules(mixer);
            rules.prepare();
            progress = new LookupCache(this);
        }

        // State 0 is the one state onStateEvent never reports to the tracker.
        setState(0);
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        // The destroy event needs a tracker and flag (3, 2), just as state events need (3, 1) and
        // score events (3, 4).
        if (tracker != null && hasAnyFlagAt(3, 2)) {
            tracker.trackEvent("Game", stateName(state) + "-DESTROYED", statusLabel, getStateTime());
        }
        // Clears the (1, 2) flags on the owner pool, the pair setDepth sets on the owner for a
        // positive depth.
        getOwnerPool().clearFlagsAt(1, 2);
        // The sound the level still holds (its looping theme never expires) goes back with it.
        if (progress != null) {
            progress.clear();
        }
    }

    public final GameWorld getHost() {
        return (GameWorld) owner;
    }

    public final StructLevel getLevelSet() {
        return levelSet;
    }

    public final GameResults getResults() {
        return results;
    }

    protected void setStatusLabel(String label) {
        this.statusLabel = label;
    }

    public void onStep(ResourceBank resources, AudioMixer mixer, PairSet tiles) {
        // Rules re-render only when 33554432 is unset and the mixer has active entries of which
        // none is playing; 67108864 is set on every step and cleared again by onLoaded.
        if (!hasAnyFlag(33554432) && mixer.getActiveCount() > 0 && !mixer.isAnyPlaying()) {
            applyRules(rules, tiles);
        }
        addFlags(67108864);
    }

    protected void applyRules(LevelSetAction rules, PairSet tiles) {
        rules.renderLevel(tiles, getLevelSet());
        progress.clear();
    }

    public void onLoaded(ResourceBank resources) {
        clearFlags(67108864);
    }

    public void reset() {
        // Counts the play, resets motion, then enters getStartState, which is 2 ("STATE_ACTIVE")
        // unless overridden.
        recordPlayed();
        resetMotion();
        setState(getStartState());
    }

    protected void recordPlayed() {
        // The same 33554432 flag that blocks rule application in onStep also keeps this play out
        // of the store's counter.
        if (!hasAnyFlag(33554432)) {
            results.getStore().increment("NUM_GAME_WORLDS_PLAYED");
        }
    }

    public final void beginRound() {
        // Sets 2097152, which endRound clears; timesPlayed only grows here and drops to 0 in
        // stopMotion.
        addFlags(2097152);
        timesPlayed++;
        onBeginRound();
    }

    protected void onBeginRound() {

    }

    public final void endRound() {
        clearFlags(2097152);
        onEndRound();
    }

    protected void onEndRound() {

    }

    public final int getRoundCount() {
        return timesPlayed;
    }

    /**
     * Counts rounds begun since the last stopMotion, not the stored NUM_GAME_WORLDS_PLAYED total.
     */
    public final int getPlayCount() {
        return getRoundCount();
    }

    /**
     * Ends the round that beginRound opened when the screen was suspended.
     */
    public final void resume() {
        endRound();
    }

    /**
     * The screen that added itself as a listener on open leaves again on close.
     */
    public void notifyScreen(GameScene screen) {
        if (screen instanceof Visitor) {
            removeListener((Visitor) screen);
        }
    }

    public final GameWorld getScreen() {
        return getHost();
    }

    /**
     * resultState and the change hook update only when setState accepts the state. A rejected state
     * leaves both untouched and returns false.
     */
    protected final boolean trySetState(int state) {
        // addFlags, resultState and the hook run in that order, so onStateChanged already sees the
        // flag and the new result state.
        boolean res = false;
        if (setState(state)) {
            addFlags(16777216);
            this.resultState = state;
            onStateChanged(state);
            res = true;
        }
        return res;
    }

    public final int getResultState() {
        return this.resultState;
    }

    public boolean isCompleted() {
        return false;
    }

    public void onStateChanged(int resultState) {
        // Scores are recomputed before logging, so the logged total matches the new state; nothing
        // is logged for a solved level set.
        updateScores();
        if (tracker != null) {
            if (hasAnyFlagAt(3, 4) && !isSolved()) {
                logScore(resultState, getTotalScore());
            }
        }
    }

    public boolean isIncomplete() {
        // The initial -1 also counts as incomplete, so a fresh level reports incomplete until
        // state 6 is accepted.
        return getResultState() != 6;
    }

    protected void logScore(int resultState, int totalScore) {
        tracker.trackEvent("Game", "Score", this.statusLabel + " " + stateName(resultState), totalScore);
    }

    public final void finish2() {
        // Sets 4194304, which only stopMotion clears, and hands the current state to onFinish.
        addFlags(4194304);
        onFinish(state);
    }

    protected void onFinish(int state) {

    }

    /**
     * Returns the level to pre-round values: scores zeroed, results cache flushed, resultState back to
     * -1, round count back to 0. 20971520 equals 16777216 + 4194304, the flags set by trySetState
     * and finish2.
     */
    @Override
    public void stopMotion() {
        super.stopMotion();
        getOwnerPool().clearFlagsAt(1, 2);
        if (cellScores != null) {
            ArrayUtil.fill(cellScores, 0, 0, cellScores.length);
        }
        totalScore = 0;
        if (results != null) {
            results.flush();
        }
        resultState = -1;
        timesPlayed = 0;
        clearFlags(20971520);
    }

    @Override
    public void setDepth(int depth) {
        // Only a positive depth sets the owner's (1, 2) flags, and only if they are not already
        // set.
        if (depth > 0 && !owner.hasAnyFlagAt(1, 2)) {
            owner.orFlags(1, 2);
        }
        super.setDepth(depth);
    }

    void setTracker(AnalyticsSession tracker) {
        this.tracker = tracker;
    }

    public final void startLoad(AnalyticsSession tracker) {
        setTracker(tracker);
    }

    protected int getStartState() {
        return 2;
    }

    @Override
    protected void onStateEvent(int flags, int toState) {
        super.onStateEvent(flags, toState);
        // State 0 is skipped, and the event carries the time reported by getStateTime.
        if (toState != 0 && tracker != null && hasAnyFlagAt(3, 1)) {
            tracker.trackEvent("Game", stateName(toState), this.statusLabel, getStateTime());
        }
    }

    protected String stateName(int state) {
        String name;
        // The default label sitting above case 6 does not change matching: 6 still gives
        // "STATE_COMPLETED", while 3 gives "Unknown".
        switch (state) {
            case 0:
                name = "STATE_IDLE";
                break;
            case 2:
                name = "STATE_ACTIVE";
                break;
            case 5:
                name = "STATE_FAILED";
                break;
            default:
                name = "Unknown";
                break;
            case 6:
                name = "STATE_COMPLETED";
                break;
        }
        return name;
    }

    public final LevelSetAction getRules() {
        return rules;
    }

    public final LookupCache getProgress() {
        return progress;
    }

    public void startProgress() {
        // Checking rules first also guarantees progress is non-null, since the constructor creates
        // both or neither.
        if (rules != null && rules.orderIndex != -1 && !progress.isValid()) {
            progress.lookupWithToken(3, rules.orderIndex, 2, true, null);
        }
    }

    public final int getRuleValue(int index) {
        // Needs rules, so it is only usable on a level built with a mixer.
        return rules.lookup(index, false, null);
    }

    public int getScoreSlots() {
        return 1;
    }

    public final int getSceneCount() {
        return getScoreSlots();
    }

    public final int getCellScore(int cell) {
        return cellScores[cell];
    }

    public final void addCellScore(int cell, int score) {
        cellScores[cell] += score;
    }

    protected void updateScores() {
        // Runs ArrayUtil.fill over part of the slots, lets subclasses write scores through
        // onScoresUpdated, then caches the sum of all slots in totalScore, which getTotalScore,
        // logScore and getGradeIndex read.
        if (cellScores != null) {
            ArrayUtil.fill(cellScores, 0, 1, cellScores.length - 1);
            onScoresUpdated(cellScores);
            totalScore = ArrayUtil.sum(cellScores, 0, cellScores.length);
        }
    }

    protected void onScoresUpdated(int[] scores) {

    }

    public final int getTotalScore() {
        return totalScore;
    }

    public final int getCaptureCount() {
        return getTotalScore();
    }

    public int getGradeIndex() {
        // Level sets that are not ThresholdLevel give -1.
        return levelSet instanceof ThresholdLevel ? ((ThresholdLevel) levelSet).getThresholdIndex(getTotalScore()) : -1;
    }

    protected boolean isLastLevel() {
        // Example: with a grade count of 3 it returns true once getGradeIndex is 2; a null level
        // set gives false.
        if (levelSet != null) {
            int count = levelSet.getGradeCount();
            // no grades at all, or the best grade has been reached
            if (count == 0 || getGradeIndex() == --count) {
                return true;
            }
        }
        return false;
    }

    public boolean isSolved() {
        // A null level set counts as unsolved; otherwise flag 8 of the level set decides.
        return levelSet == null ? false : levelSet.hasFlag(8);
    }

    public void setCounter(int index, int value) {
        // Any index other than 0 throws ArrayIndexOutOfBoundsException.
        counters[index] = value;
    }

    public final int getCounter(int index) {
        return counters[index];
    }

    public final void decrementCounter(int index) {
        setCounter(index, getCounter(index) - 1);
    }

    /**
     * Called once from the constructor, only when the world has a mixer; the result is prepared at
     * once.
     */
    protected abstract LevelSetAction createRules(AudioMixer audioMixer);
}
