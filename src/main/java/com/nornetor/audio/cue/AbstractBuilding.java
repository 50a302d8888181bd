/*
 * An abstract game building that owns a set of launchers, tracks the units currently in play,
 * counts hits per grid cell and runs a per-tick state machine that decides when a round launches,
 * idles and ends. The constructor loads level data and an info frame. recordPlayed then builds the
 * child parts through initLayout, which calls createChildNodes, buildLayout, queryLaunchers and
 * sets up the camera track, and it calls setInactive when active, which batches the graphics.
 * Launch events arrive through the LaunchListener methods and are forwarded to a Launcher with the
 * observers list, while onAttached records hits. setDepth advances the launchers, measures idle
 * time and sets launchPending, which finishLaunch consumes to pick outcome state 5 or 6.
 */
package com.nornetor.audio.cue;

import com.nornetor.core.game.play.GameFlow;
import com.nornetor.game.core.GameResults;
import com.nornetor.game.core.LevelCellCounter;
import com.nornetor.game.core.LookupCache;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.engine.game.entity.Emitter;
import com.nornetor.c.l.effect.EntityTemplate;
import com.nornetor.c.l.effect.RotatingEmitter;
import com.nornetor.c.l.effect.SpriteEmitter;
import com.nornetor.c.l.effect.StageNode;
import com.nornetor.c.l.effect.TextEmitter;
import com.nornetor.c.l.effect.TrackList;
import com.nornetor.c.l.effect.ViewMetrics;
import com.nornetor.c.l.c.c.xml.FpLevelXml;
import com.nornetor.c.lookup.CellRegistry;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.al.scene.TouchHandler;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.engine.query.NodeQuery;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.engine.render.RenderFlags;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.render.node.PerspectiveCamera;
import com.nornetor.render.node.RenderContext;
import com.nornetor.c.n.d.effects.particle.ParticleGroup;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.array.IntArray;
import com.nornetor.array.ObjectArray;

public abstract class AbstractBuilding extends BuoyantEntity implements
        LaunchListener
{
    /**
     * One-element output buffer for the lookup in state 100; being static, every instance shares
     * it.
     */
    private static final int[] scratch = new int[1];

    /**
     * Incremented in onAttached for each non-passive component; graded by getGradeIndex, compared
     * with the threshold in isReady, and read by onLaunch to choose how often cue 16 plays.
     */
    private int hitCount;
    /**
     * Counts accumulate calls for actors carrying flag 33554432 since the last onEnterTarget.
     */
    private int launchCount;
    /**
     * Delay for state 100: set to at least 2000 on the first tick with ticks > 0, then compared
     * with getStateTime.
     */
    private int timer;
    /**
     * Level data found for the definition's id; may be null, and is passed to buildLayout through
     * initLayout.
     */
    private FpLevelXml data;
    /**
     * Info frame built from the definition; its track list and overlay decide whether parts 2 and
     * 8 are created.
     */
    private Frame infoSet;
    /**
     * Null until initLayout fills it from the primary part; getLauncher returns its top element.
     */
    private ObjectArray launchers;
    /**
     * Ticks accumulated while the round is undecided and nothing is busy; reset when busy and on
     * event 101.
     */
    private int idleTicks;
    /**
     * The last non-empty result of findTargets; updateCount recounts its entries.
     */
    private ObjectArray nearbyList;
    /**
     * Returned by getCount; written by findTargets when it finds matches and by updateCount.
     */
    private int targetCount;
    private int lastCount;
    /**
     * Set by setDepth when an idle threshold is reached, and cleared by finishLaunch later in the
     * same setDepth call.
     */
    private boolean launchPending;
    private boolean finished;
    /**
     * Units in play: added when they enter the target, dropped when spawnPart reaches them,
     * cleared on each launch; isBusy treats a non-empty list as busy.
     */
    private ObjectArray units = new ObjectArray(3, 3);
    /**
     * Listeners passed to every Launcher callback; addObserver keeps them free of duplicates.
     */
    private ObjectArray observers = new ObjectArray(4, 4);
    /**
     * Probability of playing cue 16 on a launch once hitCount is above zero.
     */
    private float chance = 0.33f;

    /**
     * Mass threshold in tryAttach that picks sound variant 1 or 2; zoom squared times 10, so zoom
     * 2 gives 40.
     */
    private final float rangeLimit;

    public AbstractBuilding(GameWorldScreen level, int initialState,
            BaseVehicle def, String initialRule, LaunchStatsTracker stats,
            float zoom)
    {
        // Resources load before the children so infoSet and data exist when parts are created
        // later; the collider is cast to TouchHandler, so super must have created one.
        super(level, initialState, def, initialRule, stats, zoom, 9.81f, .05f);
        initResources();
        initChildren(10, false);
        TouchHandler th = (TouchHandler) getCollider();
        th.setPointerMode(true);
        th.getTargets().setThreshold(0.001f);
        // Example: zoom 0.5 gives 1 * 0.25 * 10 = 2.5.
        rangeLimit = 1f * zoom * zoom * 10f;
    }

    private void initResources()
    {
        // Reads the world field, which super has already set when the constructor calls this.
        GameWorldScreen level = world;
        BaseVehicle def = getDefinition();
        FpLevelXml playerData = (FpLevelXml) level.findLevelData(def.getId(),
                false);
        data = playerData;
        // With no level data the definition keeps its current launch sequence and shape names, but
        // infoSet is rebuilt on every call.
        if (playerData != null)
        {
            def.setLaunchSequence(playerData.getTypes());
            def.setShapeNames(playerData.getShapeStoreImageFileNames());
        }
        infoSet = level.createFrame(def);
    }

    @Override
    public void stopMotion()
    {
        // Resources reload right after super so data and infoSet are fresh before the per-round
        // lists are emptied. launchers is cleared without a null check, so initLayout must have
        // run.
        super.stopMotion();
        initResources();

        setParentEntity(null);
        destroyChildren();
        observers.clear();
        launchers.clear();
        units.clear();
        idleTicks = 0;
        nearbyList = null;
        lastCount = 0;
        finished = false;
    }

    public final GameWorldScreen getLevel()
    {
        return world;
    }

    public final Frame getInfo()
    {
        return infoSet;
    }

    protected final SoundCueSheet getSoundCueSheet()
    {
        return (SoundCueSheet) getSoundPlayer();
    }

    public final BaseVehicle getDefinition()
    {
        return getDef();
    }
    
    @Override
    protected ViewMetrics createBody()
    {
        return getDefinition().createMetrics();
    }
    
    @Override
    public final StageNode getAnchorPoint()
    {
        // Part 0 holds the DragScroller that initLayout installs, which is why getFrame can cast
        // it.
        return (StageNode) getPart(0);
    }

    public final DragScroller getFrame()
    {
        return (DragScroller) getAnchorPoint();
    }

    @Override
    public final SceneNode getPrimaryPart()
    {
        // Part layout from createChildNodes: 2 track-list attachment, 3 back decor, 4 back
        // effects, 5 physics and launchers, 6 front decor, 7 front effects, 8 overlay attachment,
        // 9 track markers.
        return getPart(5);
    }

    @Override
    public final SceneNode getSecondaryPart()
    {
        return getPart(2);
    }

    @Override
    public final SceneNode getTertiaryPart()
    {
        return getPart(8);
    }

    public final SceneNode getFrontEffectsNode()
    {
        return getPart(7);
    }

    public void addObserver(LaunchListener listener)
    {
        // A listener already present is ignored, so repeated layouts do not make it hear events
        // twice.
        if (!observers.contains(listener))
        {
            observers.add(listener);
        }
    }

    public void removeObserver(LaunchListener listener)
    {
        // Removing an absent listener does nothing.
        if (observers.contains(listener))
        {
            observers.remove(listener);
        }
    }

    @Override
    public void notifyAttach(Launcher launcher, Actor actor,
            boolean directAttack)
    {
        // The launcher receives the observers so it can notify them itself.
        launcher.notifyAttach(actor, observers, directAttack);
    }

    @Override
    public void notifyDetach(Launcher launcher, Actor actor,
            boolean directAttack)
    {
        launcher.notifyDetach(actor, observers, directAttack);
    }

    @Override
    public void onEnterTarget(Launcher launcher, Actor actor,
            Vector3 position, float slop)
    {
        // The cell's result must be a Tally, as ensureNode and rebuildNodes create for ammo cells;
        // the cast fails for any other counter.
        addUnit(actor);
        ((Tally) getResults().findResult(actor.row(), actor
                .column())).increment();
        launcher.enterTarget(actor, position, slop, observers);
        // launchCount restarts here, and onLaunch reads it with hitCount to decide on cue 16.
        launchCount = 0;
        // State 101 is where setDepth launches once the building turns idle.
        setState(101);
    }

    @Override
    public void onLaunch(Launcher launcher)
    {
        // Units from the previous round are forgotten before the launcher collects targets, and
        // targets are recounted before the cue decision.
        clearUnits();
        launcher.collectTargets(observers);
        refreshTarget();
        // Cue 16 only plays when targets remain and no flagged actor accumulated since entry:
        // always while hitCount is 0, otherwise when the random draw falls below chance, about one
        // time in three.
        if (launchCount == 0 && getCount() > 0)
        {
            if (hitCount == 0 || MathUtil.random() < chance)
            {
                getSoundPlayer().playOnce(16);
            }
        }
        setState(2);
    }

    @Override
    public void onContact(Launcher launcher, Actor actor)
    {
        // A result entry must exist for the cell before the launcher handles the contact.
        ensureNode(actor.row(), actor
                .column());
        launcher.handleContact(actor, observers);
    }

    public void releaseTarget(Actor actor)
    {
        ((Tally) getResults().findResult(actor.row(), actor.column()))
                .decrement();
    }

    protected void addUnit(SceneNode unit)
    {
        units.add(unit);
    }

    private void removeUnitAt(int index)
    {
        units.removeAt(index);
    }

    protected final void removeUnit(SceneNode unit)
    {
        removeUnitAt(units.indexOf(unit));
    }

    protected void clearUnits()
    {
        units.clear();
    }

    protected final boolean hasUnit(SceneNode unit)
    {
        return units.contains(unit);
    }

    public final ObjectArray getUnits()
    {
        return units;
    }

    public final int countActive()
    {
        // Every unit is cast to Actor, so only Actors may be added through addUnit.
        final int count = units.size();
        int active = 0;
        for (int i = 0; i < count; i++)
        {
            active += ((Actor) units.get(i))
                    .isAlive() ? 1 : 0;
        }
        return active;
    }

    /**
     * True while units, travel or effects are still in progress.
     */
    public boolean isBusy()
    {
        // Enabled children under the back effects (part 4) and the front effects (part 7) also
        // count, so lingering effects keep the idle timer at zero in setDepth.
        return units.size() > 0
                || getTravelled() > 0
                || NodeUtils.countEnabledChildren(getPart(4)
                        .getChildList(), true) > 0
                || NodeUtils.countEnabledChildren(getPart(7)
                        .getChildList(), true) > 0;
    }

    @Override
    public void spawnPart(SceneNode container, int index, boolean explosion)
    {
        // A tracked unit that is spawned into parts leaves units first, so it no longer counts as
        // busy.
        int i = units.indexOfFrom(container.getChildSlot(index), 0);
        if (i != -1)
        {
            removeUnitAt(i);
        }
        super.spawnPart(container, index, explosion);
    }

    @Override
    public void save()
    {
        // The definition persists the building's state.
        getDefinition().saveState(this);
    }

    @Override
    public void reset()
    {
        super.reset();
    }

    @Override
    protected void recordPlayed()
    {
        super.recordPlayed();

        // Layout must come before deactivation, because setInactive batches the parts the layout
        // fills; the bounds are applied last.
        final Box3 bounds = initLayout(data);

        configureNode();

        if (isActive())
        {
            setInactive();
        }
        setBounds(bounds);
    }

    @Override
    public void onBeginRound()
    {
        super.onBeginRound();
        // After super, every active launcher is deactivated.
        updateLaunchers();
    }

    protected Box3 initLayout(FpLevelXml data)
    {
        GameWorldScreen level = getWorld();
        RenderContext rc = level.getRenderContext();

        // Parts must exist before buildLayout fills them, and the launchers can only be queried
        // once part 5 is filled.
        createChildNodes();

        Box3 bounds = getDefinition().buildLayout(this, data);

        SceneNode shadows = getPart(2);
        // Parts 2 and 8 exist only when the info frame has a track list or an overlay, hence the
        // null checks.
        if (shadows != null)
        {
            shadows.setEnabled(false);
        }

        shadows = getPart(8);
        if (shadows != null)
        {
            shadows.setEnabled(false);
        }

        launchers = new ObjectArray(1, 1);
        queryLaunchers(launchers);

        Track track = (Track) getTrack();
        SceneNode container = getPart(9);
        // Markers of type 20000 are searched among the children of part 9; the final 1 or 0 tells
        // the start marker from the end marker.
        int startIndex = GridUtils.indexOfMatchIn(container.getChildList(),
                container.hasFlag(16), 20000, 1);
        int endIndex = GridUtils.indexOfMatchIn(container.getChildList(),
                container.hasFlag(16), 20000, 0);
        Rectangle scratch = getScratchRect();
        Vector3 start = new Vector3();
        Vector3 end = new Vector3();

        // With a single marker both ends use it, giving a zero-length segment. With none, start
        // takes the launcher's x and end takes x at 65% across the building's rectangle, and both
        // take y and z from the track's scales.
        if (startIndex != -1)
        {
            computePosition(container.getChildSlot(startIndex), track, start);
        }
        else if (endIndex != -1)
        {
            computePosition(container.getChildSlot(endIndex), track, start);
        }
        else
        {
            start.x = getLauncher().getMatrix().getTranslation(0);
            start.y = track.getScaleX();
            start.z = track.getScaleY();
        }

        if (endIndex != -1)
        {
            computePosition(container.getChildSlot(endIndex), track, end);
        }
        else if (startIndex != -1)
        {
            computePosition(container.getChildSlot(startIndex), track, end);
        }
        else
        {
            end.x = scratch.interpolateX(.65f);
            end.y = track.getScaleX();
            end.z = track.getScaleY();
        }

        track.setSegment(start, end);

        PerspectiveCamera camera = rc.getCamera();
        // The building is parented to the camera so it follows the view.
        camera.setInvertedDepth(true);
        setParentEntity(camera);

        // Layer 20002 becomes listener, observer and part 0; it also serves as the flow in
        // getFlow.
        DragScroller frame = (DragScroller) level.getLayer(20002);
        addListener(frame);
        addObserver(frame);

        int state;
        // Priority order: active subs give 101, else flag 33554432 gives 102, else 103.
        if (hasActiveSubs())
        {
            state = 101;
        }
        else if (hasFlag(33554432))
        {
            state = 102;
        }
        else
        {
            state = 103;
        }

        frame.attachCamera(camera);
        frame.setState(state);
        setChild(0, frame);
        // Needs the launchers queried above, because it collects their ammo cells.
        rebuildNodes();
        return bounds;
    }

    @Override
    protected void setInactive()
    {
        super.setInactive();

        // Decor parts 3 and 6 are regrouped and disposed first.
        cleanNode(getPart(3));
        cleanNode(getPart(6));

        final TrackList defs = getInfo().getTrackList();
        final String[][] groupNames = defs.getItemNames();

        // Each named group of the secondary part becomes its own batch labelled Background;
        // clearing scratch after each group keeps the groups apart.
        if (groupNames != null)
        {
            SceneNode target = getSecondaryPart();
            ObjectArray scratch = new ObjectArray(4, 8);
            for (int i = 0; i < groupNames.length; i++)
            {
                NodeUtils.collectNamedChildren(target, 0, groupNames[i],
                        scratch);
                LayoutUtil.optimizeGfxSubtrees(scratch, Integer.MAX_VALUE,
                        null, 1, "Background");
                scratch.clear();
            }
        }

        int count = defs.getCount();
        SceneNode target = getSecondaryPart();
        for (int i = 0; i < count; i++)
        {
            String id = defs.getEntry(i).getNodeId();
            if (id != null)
            {
                SceneNode entity = NodeUtils.findChildByName(target, id);
                // Track-list nodes flagged 524288 are left as they are.
                if (entity != null && !entity.hasFlag(524288))
                {
                    cleanNode(entity);
                }
            }
        }

        ObjectArray launchers = getLaunchers();
        count = launchers.size();

        // back is reused and cleared per launcher, so two launchers give batches Launcher0Back and
        // Launcher1Back, while all front sprites share one LaunchersFront batch.
        ObjectArray back = new ObjectArray(2, 4);
        ObjectArray front = new ObjectArray(2 * count, 4 * count);

        for (int i = 0; i < count; i++)
        {
            Launcher launcher = (Launcher) launchers.get(i);

            launcher.addBackSprites(back);
            LayoutUtil.optimizeGfxSubtrees(back, Integer.MAX_VALUE,
                    null, 1, "Launcher" + i + "Back");
            back.clear();

            launcher.addFrontSprites(front);
        }

        LayoutUtil.optimizeGfxSubtrees(front, Integer.MAX_VALUE, null, 1,
                "LaunchersFront");

        SceneNode launcherParent = getPart(5);

        LayoutUtil.optimizeGfxTree(launcherParent, Integer.MAX_VALUE,
                new PairSet(new int[]
                { 20100, -2, 20101, -2 }),
                1, null);

        // The launcher part is optimized, then merged, then event 2 is fired through its tree.
        LayoutUtil.mergeGfxTree(launcherParent);

        NodeUtils.fireToTree(launcherParent, 2, 8);

        LayoutUtil.optimizeGfxTree(getPart(4),
                Integer.MAX_VALUE, null, 1, "EffectsBack");
        LayoutUtil.optimizeGfxTree(getFrontEffectsNode(),
                Integer.MAX_VALUE, null, 1, "EffectsFront");
    }

    private void computePosition(SceneNode prop, Track track, Vector3 dest)
    {
        Transform entity = prop.getMatrix();
        Box3 bounds = prop.getBounds();

        // x and y are the node's translation plus the centre of its bounds; z is the camera depth
        // that fits the bounds' size at the track's peak.
        dest.x = entity.getTranslation(0) + bounds.getCenterX();
        dest.y = entity.getTranslation(1) + bounds.getCenterY();
        dest.z = PerspectiveCamera.depthFor(
                bounds.getSize(), track.getPeak());
    }

    protected void createChildNodes()
    {
        GameWorldScreen level = getWorld();
        Frame playerData = getInfo();
        // When the building carries flag 268435456, each layer below also gets flag 32768.
        int flags = (hasFlag(268435456) ? 32768
                : 0);
        SceneNode entity;

        if (playerData.getTrackList() != null)
        {
            // Parts 2 and 8 are made only when the frame has a track list or an overlay, so they
            // can stay null.
            setChild(2, (SceneNode) level.createAttachment(1502,
                    this));
        }

        if (playerData.getOverlay() != null)
        {
            setChild(8, (SceneNode) level.createAttachment(1503,
                    this));
        }

        entity = level.createEntity(16, true);
        entity.setName("Physics");
        entity.addFlags(flags | 0x10 | 0x20000 | 0x10000);
        entity.start();
        setChild(5, entity);

        setChild(3, createNamedNode("DecorBack"));
        setChild(6, createNamedNode("DecorFront"));

        entity = level.createEntity(8, true);
        entity.addFlags(flags | 0x10);
        setChild(4, entity);

        entity = level.createEntity(16, true);
        entity.addFlags(flags | 0x10);
        setChild(7, entity);

        entity = level.createEntity(16, true);
        // The marker part is disabled unless render flag 1 is on.
        if (!RenderFlags.isEnabled(1))
        {
            entity.setEnabled(false);
        }
        entity.setName("Tech");
        entity.addFlags(229392);
        setChild(9, entity);
    }

    private SceneNode createNamedNode(String name)
    {
        SceneNode node = getWorld().createEntity(32, true);
        node.setName(name);
        node.addFlags(196608);
        return node;
    }

    private void cleanNode(SceneNode container)
    {
        if (container != null)
        {
            // Runs of children are regrouped before the children are disposed; a null container is
            // ignored.
            IntArray ranges = NodeUtils.findRunsOfChildren(container);

            if (ranges != null)
            {
                NodeUtils.regroupChildren(container, ranges);
            }

            LayoutUtil.disposeChildren(container);
        }
    }

    // //////////////////////////////////////////////////////
    //
    // Launch control
    //
    // ///////////////////////////////////////////////////////

    public int queryLaunchers(ObjectArray matches)
    {
        SceneNode container = getPrimaryPart();
        // Appends children of part 5 matching type 20015 to matches and returns their count.
        return GridUtils.collectMatchesIn(container.getChildList(),
                container.hasFlag(16),
                20015, -2, matches);
    }

    public final ObjectArray getLaunchers()
    {
        return launchers;
    }

    public final Launcher getLauncher()
    {
        // Null when there are no launchers, yet setDepth, isReady, finishLaunch and countAmmo
        // dereference it without a check, so they need at least one launcher.
        return ((launchers != null) && (launchers.size() != 0)) ? (Launcher) launchers
                .top()
                : null;
    }

    public final Launcher getActiveLauncher()
    {
        return getLauncher();
    }

    public void updateLaunchers()
    {
        ObjectArray launchers = getLaunchers();
        final int count = launchers.size();

        for (int i = 0; i < count; i++)
        {
            Launcher launcher = (Launcher) launchers.get(i);
            if (launcher.isActive())
            {
                launcher.setInactive();
            }
        }
    }

    public int findNodes(int container, PairSet groupAndType, ObjectArray matches)
    {
        // container is a part index, not a node.
        SceneNode parent = getPart(container);
        return GridUtils.collectByShapeIn(parent.getChildList(),
                parent.hasFlag(16),
                groupAndType, matches);
    }

    protected int findTargets()
    {
        ObjectArray matches = new ObjectArray(16, 16);
        SceneNode container = getPrimaryPart();
        // Collects the primary part's children carrying flag 33554432 in world space. Only a
        // non-empty result replaces the list and counts, so after 3 matches a later search finding
        // 0 leaves targetCount at 3 until updateCount runs.
        int count = NodeQuery.collectFlagged(container.getChildList(), 33554432,
                1, 0, container.getWorldMatrix(), matches);
        if (count > 0)
        {
            nearbyList = matches;
            lastCount = count;
            targetCount = count;
        }
        return count;
    }

    protected final int updateCount()
    {
        int count = 0;
        // Counts entries whose state is not 1, so 4 entries with one in state 1 give 3. With no
        // list, targetCount stays as it is and 0 is returned.
        if (nearbyList != null)
        {
            final int length = nearbyList.size();
            for (int i = 0; i < length; i++)
            {
                SceneNode entity = (SceneNode) nearbyList
                        .get(i);
                count += ((entity.getState() != 1) ? 1 : 0);
            }
            targetCount = count;
        }
        return count;
    }

    protected final int getCount()
    {
        return targetCount;
    }

    // //////////////////////////////////////////////////////
    //
    // Run time
    //
    // ///////////////////////////////////////////////////////

    protected void configureNode()
    {
        GameWorldScreen level = getLevel();
        // The created entity is not kept; rules are applied with the pair (-2, -2).
        level.createEntity(8, true);
        level.applyRules(new PairSet(new int[]
        { -2, -2 }));
    }

    @Override
    protected int getStartState()
    {
        // The state machine begins in state 100, the timed delay in setDepth.
        return 100;
    }

    @Override
    protected void onStateEvent(final int state, final int event)
    {
        super.onStateEvent(state, event);

        switch (event)
        {
        case 101:
            // Entering state 101 restarts the idle timer.
            idleTicks = 0;
            break;

        case 104:
        {
            // On entering 104, the front-effects emitter 20040 is disabled if one exists.
            final SpriteEmitter target = (SpriteEmitter) createTarget(
                    20040, 0, true);
            if (target != null)
            {
                target.setEnabled(false);
            }
            break;
        }
        }
    }

    @Override
    public void setDepth(final int ticks)
    {
        super.setDepth(ticks);
        // The launchers keep out of their part's depth pass (GuidedLauncher clears flag 1), so
        // the building moves them.
        if (launchers != null)
        {
            for (int i = 0; i < launchers.size(); i++)
            {
                ((Launcher) launchers.get(i)).setDepth(ticks);
            }
        }

        // With children present, only the launchers advance on this tick.
        if (hasChildren())
        {
            return;
        }

        boolean idle = false;

        if (state != 0)
        {
            // The rectangle is borrowed and must be released after use.
            Rectangle bounds = Rectangle.obtain(getPath());
            updateVisibility(getPrimaryPart(), bounds, 3);
            Rectangle.release();
        }

        Launcher launcher = getActiveLauncher();

        // Idle time only accumulates while the round is undecided (-1).
        if (getSubState() == -1)
        {
            if (isBusy())
            {
                idle = false;
                idleTicks = 0;
            }
            else
            {
                // A launcher without an ammo list never turns idle.
                idle = (launcher.getAmmoList() != null);

                if (idle)
                {
                    final int ammoCount = launcher.countAmmo();
                    // Thresholds: 500 ticks with ammo left, 7000 when out of ammo, not ready and
                    // motions still active, otherwise 4000. At 16 ticks a call, ammo left means a
                    // launch after 32 idle calls.
                    idleTicks += ticks;

                    if (ammoCount > 0)
                    {
                        idle = (idleTicks >= 500);
                    }
                    else if (!isReady() && (getMotionController().getActiveCount() > 0))
                    {
                        idle = (idleTicks >= 7000);
                    }
                    else
                    {
                        idle = (idleTicks >= 4000);
                    }

                    if (idle)
                    {
                        launchPending = true;
                    }
                }
            }
        }

        switch (state)
        {
        case 100:
            if (ticks > 0)
            {
                // On the first tick with ticks > 0 the timer becomes 2000; later ticks move to
                // state 2 once the state time reaches it.
                if (timer == 0)
                {
                    if (getLookup().lookupById(
                            19,
                            2, false, scratch) != 0)
                    {

                    }
                    if (timer < 2000)
                    {
                        timer = 2000;
                    }
                }
                else if (getStateTime() >= timer)
                {
                    setState(2);
                }
            }
            break;

        case 101:
            if (idle)
            {
                onLaunch(launcher);
            }
            break;

        case 102:
            // State 102 goes to 104 when lookup (20, 3) returns 0, otherwise to 103, which waits
            // until the lookup is no longer pending.
            if (getLookup()
                    .lookupById(
                            20,
                            3,
                            false, null) == 0)
            {
                setState(104);
                break;
            }
            setState(103);
            break;

        case 103:
            if (!getLookup().isPending())
            {
                setState(104);
            }
            break;

        case 104:
        {
            if (getStateTime() >= 2000)
            {
            }
            break;
        }
        }

        // A pending launch resolves on the tick it was set: finishLaunch picks the result state,
        // then 5 calls finish2 and 6 moves to state 102.
        if (launchPending)
        {
            finishLaunch();
            switch (getSubState())
            {
            case 5:
                finish2();
                break;

            case 6:
                setState(102);
                break;
            }
        }

        if (ticks > 0)
        {
            // On every tick with ticks > 0, an idle cache whose type is not 20 starts lookup 21.
            final LookupCache cache = getLookup();
            if (!cache.isPending())
            {
                final int type = cache.getType();
                if (type != 20)
                {
                    cache.lookupById(21,
                            2, true, null);
                }
            }
        }
    }

    protected boolean hasTargets(Launcher launcher)
    {
        return getCount() > 0;
    }

    protected int getCurrentCount()
    {
        return getHitCount();
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public boolean isReady()
    {
        // All four must hold: not finished, at least one shot fired, no targets left, and hits at
        // or above threshold 0; for example fire count 2, count 0, hits 5 and threshold 4 make it
        // ready.
        return !isFinished()
                && (getLauncher().getFireCount() > 0)
                && (getCount() == 0)
                && (getCurrentCount() >= getDefinition()
                        .getThreshold(0));
    }

    @Override
    public final int getGradeIndex()
    {
        return getDefinition().getGradeFor(
                getHitCount());
    }

    protected void finishLaunch()
    {
        // Targets are refreshed first so isReady sees the current count; the result of isCompleted
        // is discarded.
        refreshTarget();
        if ((getLauncher().countAmmo() == 0) || canFinish())
        {
            isCompleted();
        }
        launchPending = false;
    }

    protected boolean canFinish()
    {
        return isReady();
    }

    @Override
    public boolean isCompleted()
    {
        // Ready gives result state 6, otherwise 5, matching the cases setDepth handles after
        // finishLaunch.
        return isReady() ? setStateFor(6)
                : setStateFor(5);
    }

    @Override
    public boolean isIncomplete()
    {
        // True once the launcher has fired at least once.
        return getLauncher().getFireCount() > 0;
    }

    // //////////////////////////////////////////////////////
    //
    // Events
    //
    // ///////////////////////////////////////////////////////

    @Override
    protected void accumulate(Actor entity, float elapsedSeconds)
    {
        super.accumulate(entity, elapsedSeconds);

        // The flag-33554432 tally that onLaunch reads.
        if (entity.hasFlag(33554432))
        {
            launchCount++;
        }
    }

    @Override
    protected void onAttached(Actor child)
    {
        super.onAttached(child);

        Component comp = (Component) child.getComponent();

        // Components with bit 2048 get no effects. Layer 2 gets an explosive burst. Bit 256 picks
        // fireHeavy when bit 512 is set and fireBurst otherwise, with bit 1024 deciding whether it
        // explodes. Layer 1 or bit 128 gets impact 20034 and sound 3.
        if (!comp.testFlags(0, 2048))
        {
            EntityTemplate def = child.getStats();
            if (def.layer == 2)
            {
                fireBurst(child, true, 1);
            }
            else
            {
                if (comp.testFlags(0, 256))
                {
                    boolean update = comp.testFlags(0, 1024);
                    if (comp.testFlags(0, 512))
                    {
                        fireHeavy(child, update, 1);
                    }
                    else
                    {
                        fireBurst(child, update, 1);
                    }
                }
                else if ((def.layer == 1)
                        || comp.testFlags(0, 128))
                {
                    spawnImpact(child, null, child.getBounds()
                            .getSize(), 20034, 0, null);
                    getSoundPlayer().play(3, -1,
                            3);
                }
            }
            tryAttach(child);
        }

        // Unlike onEnterTarget, a missing result is tolerated here.
        LevelCellCounter results = getResults()
                .findResult(
                        child.row(), child.column());
        if (results != null)
        {
            results.markHit();
        }

        // The target count is updated on every attach, passive or not.
        updateCount();

        if (!comp.isPassive())
        {
            hitCount++;
            // The level's score (score slot 0, its capture count) counts the same hits that
            // getGradeIndex grades, so the recorded best grade agrees with the one shown.
            addCellScore(0, 1);
        }

        // With flag 134217728 the target list is collected again as well.
        if (hasFlag(134217728))
        {
            refreshTarget();
        }
    }

    @Override
    protected void applyDamage(Actor child, int damage)
    {
        super.applyDamage(child, damage);
        Transform entity = child.getMatrix();
        // Shows the damage number at the child's x and y.
        spawnEffect(damage, entity.getTranslation(0), entity.getTranslation(1));
    }

    public TextEmitter spawnEffect(int text, float x, float y)
    {
        GameWorldScreen level = getLevel();
        TextEmitter cell = (TextEmitter) createTarget(
                20032, 0, true);

        // The font index is capped at 4, since the +1 and -1 cancel, so numbers of any larger size
        // share the last font.
        TextLayout font = level.getFont(Math.min(
                MathUtil.logBase(text, 10), 4) + 1 - 1);

        // Borrowed vector, released once the number is drawn.
        Vector3 scratch = Vector3.obtain();
        scratch.set(x, y, 0);
        cell.drawNumber(scratch, font, 1, text);
        Vector3.release();
        return cell;
    }

    // //////////////////////////////////////////////////////
    //
    // Launch control
    //
    // ///////////////////////////////////////////////////////

    protected ParticleGroup createNode(int index, int count, int routingType,
            boolean reuseIfActive)
    {
        ParticleGroup target = (ParticleGroup) world.createParticleGroup(
                index, count);
        // Bits 3/64 are set only when reuse is asked for; 2048 in word 2 is set after the 2180
        // clear so it ends up set, and rebuild must precede commit.
        target.setRouting(routingType);

        if (reuseIfActive)
        {
            target.setBits(3, 64);
        }

        target.clearBits(2, 2180);

        target.setBits(2, 2048);
        target.rebuild();
        target.commit();

        return target;
    }

    public void fireBurst(Actor child, boolean isExplosive, float gradeRatio)
    {
        // Example: radius 10 and grade 1 give impact 15, visual range 60, an outer radius of 90
        // (impact * 6), and a force of diameter * 200.
        float impact = computeDamage(1.5f, gradeRatio);
        float range = computeRange(impact);
        Vector3 p0 = child.getComponent().position;
        spawnImpact(child, p0, range, 20035, 0,
                null);

        if (isExplosive)
        {
            fireBurstAt(getPart(5).getChildList(), child, p0, impact,
                    impact * 6f,
                    getDiameter() * 200f * gradeRatio, 0, 2.5f);
        }

        // Grade ratios of 1 or less play sound 8, higher ones sound 9.
        if (gradeRatio <= 1)
        {
            getSoundPlayer().play(8, -1,
                    3);
        }
        else
        {
            getSoundPlayer().play(9, -1,
                    3);
        }
    }

    public void fireHeavy(Actor child, boolean isExplosive, float gradeRatio)
    {
        GameWorldScreen level = (GameWorldScreen) getOwnerPool();
        // The burst radius here is half the child's box size times the grade, and the outer radius
        // adds half the world unit size; only the visual range follows computeDamage at 0.99.
        float impact2 = child.getViewMetrics().getBox()
                .getSize() * .5f * gradeRatio;
        float impact = computeDamage(.99f, gradeRatio);
        float range = computeRange(impact);
        Vector3 p1 = child.getComponent().position;
        spawnImpact(child, p1, range, 20035, 0,
                null);
        if (isExplosive)
        {
            fireBurstAt(getPart(5).getChildList(), child, p1, impact2,
                    impact2 + level
                            .getUnitSize() * .5f, getDiameter() * 200f * gradeRatio, -1, 2.5f);
        }
        getSoundPlayer().play(10, -1,
                3);
    }

    protected float computeDamage(float ratio, float gradeRatio)
    {
        // Scales the building radius; subclasses can override this and computeRange to change
        // every burst.
        return getRadius() * ratio * gradeRatio;
    }

    protected float computeRange(float impact)
    {
        return impact * 4;
    }

    public boolean tryAttach(Actor child)
    {
        boolean result = true;
        EntityTemplate def = child.getStats();
        String id = def.getId();
        // Only templates with a sprite index get a rotating emitter at the child's pose; otherwise
        // nothing changes and false is returned.
        if (getLevel().getSpriteIndex(id) != -1)
        {
            Box3 bounds = child.getBounds();
            Transform entity = child.getMatrix();
            final float x = entity.getTranslation(0);
            final float y = entity.getTranslation(1);
            final float z = entity.getTranslation(2);
            final float angle = entity.getRotation(2);
            GameWorldScreen level = getLevel();
            RotatingEmitter target = (RotatingEmitter) createTarget(
                    20033, level.getSpriteIndex(id),
                    true);
            Track track = (Track) getTrack();
            target.fire(bounds, level.toScreenBounds(bounds), x, y,
                    z, angle, track.getRange());

            final float d = child.getViewMetrics().getMass();
            final int i = getSoundCueSheet().findSound(def.name,
                    (d < rangeLimit) ? 1 : 2);
            if (i != -1)
            {
                child.getSoundManager().setSlot(2, i);
            }
        }
        else
        {
            result = false;
        }

        return result;
    }

    // //////////////////////////////////////////////////////
    //
    // Emitters
    //
    // ///////////////////////////////////////////////////////

    @Override
    public BaseEmitter createTarget(int emitType, int emitParameter,
            boolean update)
    {
        BaseEmitter emitter;
        SceneNode parent;

        // update true searches the front effects (part 7), false the back effects (part 4); the
        // result can be null, as onStateEvent checks.
        if (update)
        {
            parent = getPart(7);
            emitter = (BaseEmitter) NodeUtils.findChildAtPoint(parent,
                    emitType, emitParameter);
        }
        else
        {
            parent = getPart(4);
            emitter = (BaseEmitter) NodeUtils.findChildAtPoint(parent,
                    emitType, emitParameter);
        }
        return emitter;
    }

    protected void rebuildNodes()
    {
        GameWorldScreen level = getLevel();
        PairSet locations = getDef().getLocations(0);
        final int locationCount = locations.size();
        CellRegistry scene = level.getCellRegistry();
        GameResults results = getResults();

        ObjectArray collection = getLaunchers();
        final int count = collection.size();
        // The ammo cells of all launchers are merged and sorted, and each gets a Tally.
        PairSet cells = new PairSet(16, 16);

        for (int i = 0; i < count; i++)
        {
            PairSet ammoList = ((Launcher) collection.get(i))
                    .getAmmoList();
            if (ammoList != null)
            {
                cells.addAll(GridUtils.copyPairs(ammoList));
            }
        }
        cells.sort();

        final int cellCount = cells.size();
        for (int i = 0; i < cellCount; i++)
        {
            ensureNode(cells.keyAt(i), cells
                    .valueAt(i));
        }

        // Cells from definition location set 0 get a plain LevelCellCounter only when still
        // absent, so the Tallies made above are kept.
        for (int i = 0; i < locationCount; i++)
        {
            int row = locations.keyAt(i);
            int column = locations.valueAt(i);

            if (results.findResult(row, column) == null)
            {
                Component surface = (Component) scene.get(
                        row, column);
                if (surface != null)
                {
                    results.addResult(new LevelCellCounter(surface));
                }
            }
        }
    }

    protected void ensureNode(int row, int column)
    {
        GameResults results = getResults();

        // An existing entry is left as is, so repeated calls are harmless.
        if (results.findResult(row, column) == null)
        {
            CellRegistry scene = getLevel().getCellRegistry();
            Component surface = (Component) scene.get(
                    row, column);
            Tally entry = new Tally(surface);
            results.addResult(entry);
        }
    }

    // - - - - - Names the launcher, the screen and the panels use - - - - -

    /** The editor swapped a part: the new one takes the old one's place in its container. */
    public void onReplace(SceneNode oldPart, SceneNode newPart)
    {
        // The old part must have a parent node.
        oldPart.getParentNode().replaceChild(oldPart, newPart);
    }

    /** The level's view scroller (layer 20002), whose flow the ammo panel moves on. */
    public final GameFlow getFlow()
    {
        // The same layer that initLayout places at part 0.
        return (DragScroller) getLevel().getLayer(20002);
    }

    public final int getHitCount()
    {
        return hitCount;
    }

    /** The world unit size the building was made with. */
    public final float getScale()
    {
        return getRadius();
    }

    public final float getUnitScale()
    {
        // Same value as getScale.
        return getRadius();
    }

    /** The view metrics, built by createBody from the definition; a Track in this game. */
    public final ViewMetrics getTrack()
    {
        return getMetrics();
    }

    public final Track getCameraSettings()
    {
        // Assumes createBody produced a Track.
        return (Track) getMetrics();
    }

    public final Rectangle getRectangle()
    {
        return getBodyPart();
    }

    /** A fired projectile joins the given part and this world. */
    public void onContact(SceneNode part, Actor child)
    {
        // Unlike onAttached, this only adds the child to the part.
        addToPart(part, child);
    }

    public final int countAmmo()
    {
        // Requires at least one launcher.
        return getLauncher().countAmmo();
    }

    /** Unloads the launcher and loads the selected ammo again. */
    public void reloadAmmo()
    {
        // Goes through the launcher's reset.
        getLauncher().reset();
    }

    /**
     * A grapple started or stopped pulling a component: the observers hear it after the component.
     */
    public void onComponentGrabbed(Launcher launcher, Actor component, boolean pulling)
    {
        // Listeners hear the change in the order they were added.
        final int count = observers.size();
        for (int i = 0; i < count; i++)
        {
            ((LaunchListener) observers.get(i)).grabChanged(launcher, component, pulling);
        }
    }

    public final GameWorldScreen getWorld()
    {
        return getLevel();
    }

    /** Part 4 holds the back effects and part 7 the front effects. */
    public final SceneNode getLayerNode(int index)
    {
        return getPart(index);
    }

    /** As a listener, a projectile leaving a launcher enters the target. */
    @Override
    public void onAttach(Launcher launcher, Actor actor, Vector3 position, float slop)
    {
        // Runs the same path as a projectile entering the target.
        onEnterTarget(launcher, actor, position, slop);
    }

    /** Collects the targets near the primary part again. */
    protected final void refreshTarget()
    {
        findTargets();
    }

    /** The building's rectangle. */
    protected final Rectangle getScratchRect()
    {
        return getBodyPart();
    }

    protected final boolean setStateFor(int state)
    {
        // Returns whether trySetState accepted the state.
        return trySetState(state);
    }

    /** -1 while the round is undecided. */
    protected final int getSubState()
    {
        return getResultState();
    }

    protected final LookupCache getLookup()
    {
        return getProgress();
    }

    // - - - - - Names the panels use - - - - -

    /** Cue 20, the level-complete jingle. */
    public final int playCompleteSound()
    {
        // Returns the playSound result.
        return playSound(20);
    }

    /** -1 while the round is undecided; the panels accept picks only then. */
    public final int getSecondaryChild()
    {
        return getResultState();
    }

    /** Drops any pointer the building is tracking. */
    public final void resetInput()
    {
        ((TouchHandler) getColliderField()).resetPointers();
    }

    /** Ammo left in the given launcher, 0 when there is no such launcher. */
    public final int countUnits(int index)
    {
        // An index past the end gives 0.
        return (launchers != null && index < launchers.size())
                ? ((Launcher) launchers.get(index)).countAmmo() : 0;
    }

    /** Unloads the given launcher. */
    public final void clearLauncher(int index)
    {
        // An out-of-range index is ignored.
        if (launchers != null && index < launchers.size())
        {
            ((Launcher) launchers.get(index)).unloadAmmo();
        }
    }

    /** An actor joins the part and this world; any other node is only added under it. */
    public void attachChild(SceneNode part, SceneNode child)
    {
        if (child instanceof Actor)
        {
            attachPartTo(part, (Actor) child);
        }
        else
        {
            part.addChild(child);
        }
    }
}
