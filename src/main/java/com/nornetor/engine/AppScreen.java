package com.nornetor.engine;

import com.nornetor.advert.AdManager;
import com.nornetor.audio.AudioChannel;
import com.nornetor.audio.AudioEngine;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundTrack;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Drawable;
import com.nornetor.scene.node.Panel;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageTarget;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceSetup;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.screens.OrderedList;
import com.nornetor.ui.screens.PendingUpdate;
import com.nornetor.ui.screens.UpdateFilter;
import com.nornetor.c.al.b.events.IndexedEvent;
import com.nornetor.c.al.b.buffers.EventQueue;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.al.scene.TouchHandler;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.array.IntArray;
import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;

/**
 * Application screen that manages its layers, audio channels and navigation.
 */
public class AppScreen
extends ActorEntity
implements ResourceSetup, Visitor,
    ImageTarget, Drawable {
    /** Next id handed out by {@link #allocateId}. */
    private static int nextId = 2;
    /** Channel volume defaults */
    private static final int[] initialSlots = {
        -2, -1, -1, -1
    };
    /**
     * Two slots, 0 and 1, each null until a non-null pair set is merged into it; renderAudio reads
     * the union of both.
     */
    private PairSet[] audioBuffers = new PairSet[2];
    /**
     * Flag group that holds the screen's persistent flags.
     */
    private static final int S_FLAGS = 3;
    /**
     * Indicates that sound has been set up.
     */
    private static final int SS_SETUP = 2;
    /**
     * Number of onDepthChanged() calls so far.
     */
    private int resumeCount;
    /**
     * Private copy of the constructor's args, so later changes to the caller's object do not reach
     * this screen. The copy is shallow: model and source are shared references.
     */
    private final ScreenArgs screenArgs;
    /**
     * Screen type that matches this screen.
     */
    private int screenType = 2002;
    /**
     * Screen flags that match this screen.
     */
    private int screenFlags = 0;
    private final BaseScreen baseScreen;
    private final GameEngine engine;
    /** Channel-buffer volume level */
    private int[] channelVolumes = new int[4];
    /** Secondary audio mixer for the screen. */
    private SoundTrack secondaryMixer;
    /** Channel ids that are stopped while the screen is open */
    private IntArray menuIds;
    /**
     * Counter advanced on each depth change.
     */
    private Counter handler;
    /**
     * Timeout set through setTimeout().
     */
    private int timeout;
    /**
     * Copy of the args' source range; onOpen uses it only to create the handler when none exists
     * yet.
     */
    private Range params;
    /** Time of the last resume, or 0 */
    private long resumedAt;
    /** Previous active time; keep a total for all pause cycles */
    private long activeTime;
    /** Default timeout for screen navigation */
    private int defaultTimeout = 20;
    /**
     * Set by setMotionController only while empty; onDepthChanged clears it after delivering
     * pendingShare, which allows the next request.
     */
    private UpdateFilter listener;
    /**
     * Built by applyTo, delivered and cleared on the next onDepthChanged.
     */
    private PendingUpdate pendingShare;

    /**
     * Create a screen object.
     * @param factory_ screen factory
     * @param type_ screen type
     * @param flags_ screen flags
     * @param args_ arguments object
     */
    public AppScreen(ScreenFactory factory_, int type_, int flags_,
        ScreenArgs args_) {
        super(factory_, type_, flags_);
        // Must be assigned before createPlayer below, which reads the model from this copy.
        screenArgs = (ScreenArgs) args_.copy();
        baseScreen = factory_.applyRules();
        engine = baseScreen.getApp();
        // Read from the caller's args; setParams copies the range again.
        Range source_ = args_.getSource();
        if (source_ != null) {
            setParams(source_);
        }
        // The secondary mixer exists only when the base screen has a sound track, so readers of
        // getSecondaryMixer must allow null.
        SoundTrack base_ = baseScreen.getSoundTrack();
        if (base_ != null) {
            secondaryMixer = new SoundTrack(getAudioMixer(), base_.getName());
            secondaryMixer.reset();
        }
        // Slot 0 starts at -2 (create a volume-1 channel only if the slot is empty); slots 1 to 3
        // start at -1 (left as they are).
        System.arraycopy(initialSlots, 0, channelVolumes, 0, channelVolumes.length);
        setFlags(2, 16);
        // 12049 = 8192+2048+1024+512+256+16+1, so these bits of the flag group start set. Bit 1
        // alone makes the mask-3 test in onClose true.
        setFlags(S_FLAGS, 12049);
        // assign the local event handler
        TouchHandler entity_ = (TouchHandler) getColliderAt(1);
        entity_.setAcceptMask(15359);
        entity_.setModeFlags(-2147483647);
        entity_.setHandler(getWidgetFactory().getDefaultView(), entity_);
        // Gives getTimeout a value before the screen opens.
        setTimeout(defaultTimeout);
        setFlag(2, false);
        resetScreenType();
        // init actors hierarchy with children
        DualLayer child_ = createPlayer();
        // The player must be child 0: getPlayer, setUpPlayer and draw all read it from that
        // index.
        setChild(0, child_);
        // Merges the player's pair sets into audioBuffers, so renderAudio has them before the
        // first open.
        setLayers(child_);
    }

    /**
     * Get the number of used words in this object allocation.
     * @return size
     */
    @Override
    protected int defaultWordCount() {
        return 4;
    }

    /**
    * Dispose this screen object.
    */
    @Override
    public void dispose() {
        // Detach only when setUpPlayer has run, that is, when SS_SETUP is set.
        if (hasAnyFlag(S_FLAGS, SS_SETUP)) {
            releasePlayer();
        }
        super.dispose();
    }

    /**
     * Copy any passed parameters.
     * @return screen arguments
     */
    protected ScreenArgs copyScreenArgs() {
        return (ScreenArgs) screenArgs.copy();
    }

    /**
     * Get the base GameEngine.
     * @return applet
     */
    public final GameEngine getEngine() {
        return engine;
    }

    /**
     * Per-game screen factory.
     * @return pitch
     */
    public final BaseScreen getBaseScreen() {
        return baseScreen;
    }

    /**
     * Prepare the requests in the source audio buffers
     * and send the channel levels to the audio output.
     * @param b_ resource bank
     */
    public void renderAudio(ResourceBank b_) {
        AdManager adManager_ = null;
        int l = 0;
        // The union may be null when both slots are empty. It is replaced by an empty set before
        // prepare and updateEntries use it.
        PairSet cache_ = PairSet.union(audioBuffers);
        adManager_ = getEngine().getAdManager();
        if (adManager_ != null) {
            adManager_.prepareRequests(this);
            adManager_.drawAll(this, cache_);
        }
        if (cache_ == null) {
            cache_ = new PairSet(0, 1);
        }
        if (hasFlag(S_FLAGS, 8192)) {
            getWidgetFactory().prepare(b_, cache_);
        }
        /* send audio levels to the audio output system */
        AudioMixer base_ = getAudioMixer();
        // With "supportAudio" false, the channel levels and both mixers are left untouched.
        if (base_.getConfig().getBoolean("supportAudio")) {
            for (; l < channelVolumes.length; l++) {
                applyAudioSlot(base_, l, channelVolumes[l]);
            }
            SoundTrack switcher_ = getSoundTrack();
            if (switcher_ != null) {
                switcher_.updateEntries(cache_);
            }
            switcher_ = getSecondaryMixer();
            if (switcher_ != null) {
                switcher_.updateEntries(cache_);
            }
        }
    }

    /**
     * Initialize the renderer.
     * @param b_ resource bank
     */
    @Override
    public void initialize(ResourceBank b_) {
        if (hasFlag(S_FLAGS, 8192)) {
            getWidgetFactory().prepare(b_);
        }
        getAudioMixer().prepareAll();
    }

    /**
     * Override to add additional top-level objects.
     * @param b_ resources
     */
    protected void onDraw(ResourceBank b_) {
    }

    /**
     * Apply a value to the given audio slot
     * @param re_ audio mixer
     * @param l slot to update
     * @param v volume; -1 leaves the slot, 0 clears it
     */
    private void applyAudioSlot(AudioMixer re_, int l, int v) {
        // -1 leaves the slot alone; 0 removes its channel.
        if (v != -1) {
            // disable the audio
            if (v == 0) {
                re_.setChannel(l, null);
            }
            else {
                AudioChannel chan_ = re_.getChannel(l);
                // The current channel is kept when it already has volume v, or when v is -2. For
                // example, v=5 on a volume-5 channel keeps it, while v=5 on a volume-3 channel
                // replaces it. v=-2 only fills an empty slot, with volume 1.
                if (chan_ == null || (chan_.getVolume() != v && v != -2)) {
                    if (v == -2) {
                        v = 1;
                    }
                    chan_ = getAudioSlot(l);
                    chan_.setVolume(v);
                    // Slot 1 also takes volume index 1, matching the option createSlot gives it.
                    if (l == 1) {
                        chan_.setVolumeIndex(1);
                    }
                    re_.setChannel(l, chan_);
                }
            }
        }
    }

    /**
     * Set the screen type.
     * @param type_ screen type
     * @param flags_ flags corresponding to type
     */
    protected void setScreenType(int type_, int flags_) {
        screenType = type_;
        screenFlags = flags_;
    }

    /**
     * Restore the normal screen type.
     */
    protected final void resetScreenType() {
        setScreenType(2002, 0);
    }

    /**
     * Get the screen type.
     * @return screen type
     */
    protected final int getScreenType() {
        return screenType;
    }

    /**
     * Get the screen type flags.
     * @return type flags
     */
    protected final int getScreenFlags() {
        return screenFlags;
    }

    /**
     * @return the code this screen was created for
     */
    public final int getResultCode() {
        return getRow();
    }

    /**
     * @return the flags this screen was created with
     */
    public final int getResultExtra() {
        return getColumn();
    }

    /**
     * Base screen is not modal.
     * @return true if modal
     */
    protected boolean isModal() {
        return false;
    }

    /**
     * Open the screen.
     */
    public void onOpen() {
        // Logging uses getType(), not screenType, and needs flag 1 in the app's group 1.
        if (baseScreen.hasFlag(1, 1) && getType() != 2002) {
            String name_ = getTag();
            if (name_ != null) {
                engine.logEvent("/AppScreen.open/" + name_);
            }
        }
        // The handler is created once and survives reopening until onClose clears it.
        if (params != null && handler == null) {
            handler = createHandler(params);
        }
        // setUpPlayer and onStart run only while SS_SETUP is clear, in that order, so onStart
        // sees the player's nodes in place.
        if (!hasFlag(S_FLAGS, SS_SETUP)) {
            setUpPlayer();
            onStart();
        }
        AdManager adManager_ = engine.getAdManager();
        if (adManager_ != null) {
            adManager_.createInstances(this);
        }
        FontManager fonts_ = engine.getFontManager();
        // Dispatch first, so that flushPending handles whatever the dispatch queued.
        NodeUtils.dispatchDefault(this);
        fonts_.flushPending();
        if (hasAnyFlag(S_FLAGS, 8)) {
            engine.getDisplayWidget().setActive(true);
        }
        AudioMixer base_ = getAudioMixer();
        // When any channel is playing, the listed ids are stopped; otherwise the onAudioSetup hook
        // runs instead. onClose restarts the listed ids in both cases.
        if (base_ != null && menuIds != null) {
            if (base_.isAnyPlaying()) {
                int count_ = menuIds.size();
                for (int b = 0; b < count_; b++) {
                    base_.stopChannel(menuIds.get(b));
                }
            }
            else {
                onAudioSetup(base_);
            }
        }
        if (hasFlag(S_FLAGS, 128)) {
            EventQueue eventQueue_ = engine.getInputManager().getEventQueue();
            if (eventQueue_ != null) {
                // Paired with updateCount(0, false) in onClose.
                eventQueue_.updateCount(0, true);
            }
        }
        if (hasFlag(S_FLAGS, 32)) {
            TouchHandler entity_ = getTouchHandler();
            if (entity_ != null) {
                entity_.setMode(1);
            }
        }
        // State 2 while open; onClose sets 0.
        setState(2);
    }

    /**
     * Navigate away from this screen.
     * @param line_ first value passed to the renderer
     * @param count_ second value passed to the renderer
     * @param limit_ third value passed to the renderer
     * @param pending_ fourth value passed to the renderer
     */
    public void onNavigate(int line_, int count_, int limit_,
        int pending_) {
        // Motion is reset and the tree notified before the renderer gets the four values.
        resetMotion();
        NodeUtils.fireToTree(this, 2, 1);
        RenderUtil.drawRect(this, line_, count_, limit_, pending_);
    }

    /**
     * Suspend the screen.
     */
    public final void pauseScreen() {
        onPause();
    }

    /**
     * Called when this screen is paused.
     */
    protected void onPause() {
        // Time is added only after a resume timestamp exists. For example, resumedAt=1000 and a
        // pause at 4000 add 3000. resumedAt is not cleared here; onFocus sets a new one.
        if (resumedAt > 0L) {
            activeTime += System.currentTimeMillis() - resumedAt;
        }
        if (hasAnyFlag(S_FLAGS, 8)) {
            engine.getDisplayWidget().setActive(false);
        }
        // Paired with stopPlaying in onFocusLost.
        getAudioMixer().startAll();
    }

    /**
     * Hide the screen; does nothing.
     */
    public final void onHide() {
    }

    /**
     * Called when the screen regains focus.
     */
    public final void onFocus() {
        boolean notInterrupted_ = false;
        // With flag 4 set, an interrupt (flag 32768) is consumed and restore goes on as usual;
        // without one, stopAudio(false) runs instead of onFocusLost. It never calls goBack.
        if (hasFlag(S_FLAGS, 4)) {
            // if it has an interrupt
            if (hasFlag(S_FLAGS, 32768)) {
                // clear the interrupt
                clearFlags(S_FLAGS, 32768);
            }
            else {
                // not previously interrupted.
                notInterrupted_ = true;
            }
        }
        if (notInterrupted_) {
            stopAudio(false);
        }
        else {
            onFocusLost();
        }
        // Each focus starts a new interval, added to activeTime on the next pause.
        resumedAt = System.currentTimeMillis();
    }

    /**
     * Restore the scene manager and the audio after focus changes.
     */
    protected void onFocusLost() {
        if (hasAnyFlag(S_FLAGS, 8)) {
            engine.getDisplayWidget().setActive(true);
        }
        getAudioMixer().stopPlaying();
    }

    /**
     * Close the screen model.
     */
    public void onClose() {
        AdManager adManager_ = engine.getAdManager();
        if (adManager_ != null) {
            adManager_.showInstances(this);
        }
        // Mask 3 covers SS_SETUP and bit 1; bit 1 is set by default in the constructor.
        if (hasAnyFlag(S_FLAGS, 3)) {
            releasePlayer();
        }
        if (hasAnyFlag(S_FLAGS, 8)) {
            engine.getDisplayWidget().setActive(false);
        }
        AudioMixer base_ = getAudioMixer();
        if (base_ != null && menuIds != null) {
            int count_ = menuIds.size();
            for (int b = 0; b < count_; b++) {
                base_.startChannel(menuIds.get(b));
            }
        }
        if (hasFlag(S_FLAGS, 128)) {
            EventQueue eventQueue_ = engine.getInputManager().getEventQueue();
            if (eventQueue_ != null) {
                eventQueue_.updateCount(0, false);
            }
        }
        // clean up countdown
        if (handler != null) {
            // Cleared so that the next onOpen creates a fresh handler from params.
            setHandler((Counter) null);
        }
        setState(0);
    }

    /**
     * Open this screen again through the application,
     * unless a message is pending.
     * @return whether navigation was started
     */
    protected boolean openAppScreen() {
        // Returns false without pushing while a message is pending.
        boolean rc_ = true;
        BaseScreen app_ = getBaseScreen();
        if (app_.hasPendingMessage()) {
            rc_ = false;
        }
        else {
            // The pushed range carries this screen's type and flags and a fresh copy of its args.
            app_.setPendingMessage(new Range(getResultCode(), getResultExtra(), 1,
                copyScreenArgs()));
        }
        return rc_;
    }

    /**
     * Send an event directly to a client handler.
     * @param node_ object to route
     * @param event_ event to assign
     */
    protected void dispatchEvent(SceneNode node_, int event_) {
        // Bit 1 is always set in the event sent.
        node_.getColliderField().setEvent(event_ | 1
            , getResultCode(), getResultExtra(), copyScreenArgs());
    }

    /**
     * Returns the active time since the first resume.
     * @return time, or 0 if never resumed
     */
    public final int getElapsedTime2() {
        // Example: activeTime 3000 with the last resume 2000 ms ago gives 5000. The int cast wraps
        // above Integer.MAX_VALUE ms.
        return resumedAt == 0L ? 0
            : (int) (activeTime + System.currentTimeMillis() - resumedAt);
    }

    /**
     * Get the layer count of the player.
     * @return layer count, or 0 without player
     */
    protected final int getAudioLevel() {
        DualLayer e_ = getPlayer();
        return e_ == null ? 0 : e_.getLayerCount();
    }

    /**
     * Allocate the buffer at the given index.
     * @param slot index in level
     * @param op pair set to copy, or <code>null</code>
     */
    private final void createAudioBuffer(int slot, PairSet op) {
        // Capacity is at least 8. For example, a source of size 3 gives PairSet(3, 8), and size 12
        // gives PairSet(12, 12).
        if (op == null) {
            audioBuffers[slot] =
                new PairSet(0, 8);
        }
        else {
            int i_ = op.size();
            audioBuffers[slot] =
                new PairSet(i_, Math.max(i_, 8));
            // Copies into a new set, so later merges do not change the caller's set.
            audioBuffers[slot].addAll(op);
        }
    }

    /**
     * Combine the given pair set at the specified index.
     * @param slot index in level
     * @param op pair set with objects
     */
    protected final void mixAudioBuffer(int slot, PairSet op) {
        // A null set is ignored; the first non-null one is copied, and later ones are merged in.
        if (op != null) {
            if (audioBuffers[slot] == null) {
                createAudioBuffer(slot, op);
            }
            else {
                audioBuffers[slot].merge(op);
            }
        }
    }

    /**
     * Take the pair sets of the given layer into both buffers.
     * @param child_ sound layer
     */
    public final void setLayers(DualLayer child_) {
        // Pairs 0 go to slot 0 and pairs 1 to slot 1; a null side is skipped.
        mixAudioBuffer(0,
            child_.getPairs(0));
        mixAudioBuffer(1,
            child_.getPairs(1));
    }

    /**
     * @return widget factory
     */
    public final WidgetFactory getWidgetFactory() {
        return engine.getWidgetFactory();
    }

    /**
     * Register this screen as visitor and set up the player.
     */
    protected void setUpPlayer() {
        // As visitor, this screen gets level-2 events routed to onScreenEvent through visitAll.
        getWidgetFactory().setVisitor((Visitor) this);
        DualLayer player_ = (DualLayer) getChildSlot(0);
        // The player is cleared before the new default and item nodes are set.
        player_.clear();
        player_.setDefaultNode(createDefaultNode());
        player_.setItemNode(createItemNode());
        // Tells dispose and onOpen that setup has run.
        setFlags(S_FLAGS, SS_SETUP);
    }

    /**
     * Called from onOpen() after setUpPlayer().
     */
    protected void onStart() {
    }

    /**
     * Release the player and unregister this screen as visitor.
     */
    protected void releasePlayer() {
        getTouchHandler().setTarget((Entity) null);
        DualLayer player_ = getPlayer();
        if (player_ != null) {
            player_.release();
        }
        WidgetFactory widgets_ = getWidgetFactory();
        // The visitor is cleared only if it is still this screen, so a screen that registered
        // later keeps its registration.
        if (widgets_.getVisitor() == this) {
            widgets_.setVisitor((Visitor) null);
        }
        clearFlags(S_FLAGS, SS_SETUP);
    }

    /**
     * Create the root layer.
     * @return new layer
     */
    private DualLayer createPlayer() {
        // Called from the constructor; depends on screenArgs already being assigned.
        return getWidgetFactory().createLayer(515,
            0, Holder.fromObject(screenArgs.getModel()));
    }

    /**
     * Get the first layer.
     * @return sound layer
     */
    public final DualLayer getPlayer() {
        return (DualLayer) getChildSlot(0);
    }

    /**
     * Set the second layer.
     * @param secondLayer_ second layer, or <code>null</code>
     */
    public void setSecondLayer(DualLayer secondLayer_) {
        DualLayer player_ = getPlayer();
        if (player_ != null) {
            // Without a second layer the player keeps flag 1 and its collider enabled; with one,
            // both are turned off.
            boolean enabled_ = (secondLayer_ == null);
            player_.setFlag(1, enabled_);
            player_.getColliderField().setEnabled(enabled_);
            // The depth is reset only before the first onDepthChanged call.
            if (!enabled_ && resumeCount == 0) {
                player_.setDepth(0);
            }
        }
        setChild(1, secondLayer_);
    }

    /**
     * @return second layer
     */
    public final DualLayer getSecondaryPlayer() {
        return (DualLayer) getChildSlot(1);
    }

    /**
     * Create the default node of the player.
     * @return node
     */
    protected SceneNode createDefaultNode() {
        return (SceneNode) getWidgetFactory().getOrCreate(
            503, 1
            );
    }

    /**
     * @return default node of the player, or <code>null</code>
     */
    public final SceneNode getDefaultNode() {
        DualLayer e_ = getPlayer();
        return (e_ != null) ? e_.getDefaultNode() : null;
    }

    /**
     * Create the item node of the player.
     * @return node, default is <code>null</code>
     */
    protected SceneNode createItemNode() {
        return null;
    }

    /**
     * @return item node of the player, or <code>null</code>
     */
    protected final SceneNode getItemNode() {
        DualLayer e_ = getPlayer();
        return (e_ != null) ? e_.getItemNode() : null;
    }

    /**
     * @return child manager of the player
     */
    public final ChildManager getPlayerSource() {
        if (getPlayer() == null) {
            getPlayer();
        }
        return getPlayer().getChildManager();
    }

    /**
     * @return audio mixer
     */
    protected final AudioMixer getAudioMixer() {
        return engine.getAudioMixer();
    }

    /**
     * Returns the sound track.
     * @return sound track
     */
    protected final SoundTrack getSoundTrack() {
        return baseScreen.getSoundTrack();
    }

    /**
     * @return secondary mixer
     */
    public final SoundTrack getSecondaryMixer() {
        return secondaryMixer;
    }

    /**
     * @param l channel slot
     * @param v volume; -1 leaves the slot, 0 clears it
     */
    protected void setChannelSlot(int l, int v) {
        channelVolumes[l] = v;
    }

    /**
     * Get a channel for the given audio slot.
     * Delegates to {@link #createSlot}.
     * @param l index in level
     * @return sound channel
     */
    protected final AudioChannel getAudioSlot(int l) {
        return createSlot(getAudioMixer().getEngine(), l);
    }

    /**
     * Get a channel for the given audio slot.
     * @param engine_ audio engine
     * @param l index in level
     * @return sound channel
     */
    protected AudioChannel createSlot(AudioEngine engine_, int l) {
        // Channel kind 1 is used only for slots 0 and 2, and only with flag 16; every other case
        // gets kind 0.
        AudioChannel rc_ = engine_.createChannel(hasFlag(S_FLAGS, 16)
            && (l == 0 || l == 2)
            ? 1 : 0);
        // Slot 1 always gets option 32.
        if (l == 1) {
            rc_.setOptions(32);
        }
        return rc_;
    }

    /**
     * Called on open when no channel is playing.
     * @param renderer_ renderer
     */
    protected void onAudioSetup(AudioMixer renderer_) {
    }

    /**
     * Clear the audio slot.
     * @param l index in level
     */
    protected final void clearAudioSlot(int l) {
        getAudioMixer().setChannel(l, null);
    }

    /**
     * Add a channel id that is stopped while the screen is open.
     * @param id_ channel id
     */
    protected void addMenuId(int id_) {
        // Created on the first id added; while null, onOpen and onClose skip the channel loops.
        if (menuIds == null) {
            menuIds = new IntArray(2, 4);
        }
        menuIds.add(id_);
    }

    /**
     * Handle the sound and audio events.
     * @param token_ token
     */
    @Override
    public void startLoad(PooledObject token_) {
        // Only tokens with id 1 are handled, and they must be IndexedEvents for this cast.
        if (token_.id == 1) {
            switch (((IndexedEvent) token_).keyCode) {
                case 65541: {
                    // The payload is claimed only while audio is active.
                    if (getEngine().isAudioActive()) {
                        token_.setPayload(this);
                    }
                    break;
                }
                case -2147483644: {
                    PreferenceSettings pref_ = baseScreen.getScreenState().getStore();
                    // Both volume preferences are set together, to -1 here and to 1 in the next
                    // case.
                    pref_.putInt("SOUND_VOLUME", -1);
                    pref_.putInt("SOUND_VOLUME_BACKGROUND", -1);
                    token_.setPayload(this);
                    break;
                }
                case -2147483643: {
                    PreferenceSettings pref_ = baseScreen.getScreenState().getStore();
                    pref_.putInt("SOUND_VOLUME", 1);
                    pref_.putInt("SOUND_VOLUME_BACKGROUND", 1);
                    token_.setPayload(this);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Handle the event of the given node on this screen.
     * @param node_ scene node
     * @return whether the event was handled
     */
    protected boolean onScreenEvent(SceneNode node_) {
        boolean handled_ = false;
        Entity entity_ = node_.getColliderField();
        if (entity_ != null) {
            // Flags are read from group 3 of the node's collider. Several can match one event, and
            // the result is true if any did.
            if (entity_.hasAnyFlag(3,
                Integer.MIN_VALUE) && isEventConsumed(node_)) {
                handled_ = true;
            }
            if (entity_.hasAnyFlag(3,
                32)) {
                onOptionsOpened();
                handled_ = true;
            }
            if (entity_.hasAnyFlag(3,
                64)) {
                onBackPressed();
                handled_ = true;
            }
            // handle a view navigation
            int type_ = entity_.getFlagGroup(3)
                & 7;
            // The low 3 bits give a navigation type from 1 to 7; 0 means no navigation.
            if (type_ != 0) {
                ScreenArgs args_ = (ScreenArgs) entity_.getArgs();
                if (args_ == null) {
                    // Missing args become empty ones, so openScreen never gets null.
                    args_ = new ScreenArgs();
                }
                int targetType_ = entity_.getTargetType();
                baseScreen.queueMessage(targetType_, type_, args_);
                handled_ = true;
            }
        }
        return handled_;
    }

    /**
     * Return whether the given node's event has been handled.
     * @param node_ scene node
     * @return TRUE if handled
     */
    protected boolean isEventConsumed(SceneNode node_) {
        return false;
    }

    /**
     * Get a node from the child manager, if enabled.
     * @param inst_ child manager
     * @param type_ node type
     * @param l index in level
     * @return node, or <code>null</code>
     */
    protected SelectableNode createSoundEffect(ChildManager inst_,
        int type_, int l) {
        // Gives a node only while flag 256 is set; it is set by default.
        return hasFlag(S_FLAGS, 256) ? inst_.getNode(type_, l) : null;
    }

    /**
     * Get a node of type 6 from the child manager.
     * @param inst_ child manager
     * @param l index in level
     * @return node, or <code>null</code>
     */
    protected final SelectableNode playSoundEffect(ChildManager inst_,
        int l) {
        return createSoundEffect(inst_, 6, l);
    }

    /**
     * Set the selected node's state, or go back.
     * @param update_ TRUE to go back when no node is selected
     * @return TRUE if an operation was performed
     */
    protected boolean stopAudio(boolean update_) {
        ChildManager children_ = getPlayerSource();
        boolean handled_ = false;
        if (children_ instanceof ChildManager) {
            SelectableNode selected_ = children_.getSelectedNode();
            if (selected_ != null) {
                selected_.setState(2);
                handled_ = true;
            }
        }
        // goBack runs only when no node is selected and update_ is true.
        if (!handled_ && update_) {
            getBaseScreen().resetScreen();
            handled_ = true;
        }
        return handled_;
    }

    /**
     * Accept all elements.
     * @param node_ object to accept or refuse to process
     * @param event_ event mask to test
     * @param level_ current level
     * @return always true
     */
    @Override
    public boolean acceptAll(Element node_, int event_, int level_) {
        return true;
    }

    /**
     * Route the event of the node to this screen at level 2.
     * @param node_ visited object
     * @param event_ event mask
     * @param level_ current level
     */
    @Override
    public void visitAll(Element node_, int event_, int level_) {
        // acceptAll accepts every element, so this level test is the only filter.
        if (level_ == 2) {
            onScreenEvent((SceneNode) node_);
        }
    }

    /**
     * @return event manager of the engine
     */
    protected final ResourceBank getInput() {
        return engine.getResourceBank();
    }

    /**
     * @param id_ string id
     * @return localized String corresponding to the given id
     */
    protected final String getString(int id_) {
        return engine.getLocalizedStrings().getText(id_);
    }

    /**
     * Set the screen parameters.
     * @param params_ parameters, or <code>null</code>
     */
    public void setParams(Range params_) {
        if (params_ == null) {
            params = null;
        }
        else {
            // Stores a copy, so later changes to the caller's range do not reach this screen.
            params = (Range) params_.copy();
        }
    }

    /**
     * Returns the screen parameters.
     * @return parameters
     */
    protected final Range getParams() {
        return params;
    }

    /**
     * @param handler_ counter
     */
    public void setHandler(Counter handler_) {
        this.handler = handler_;
    }

    /**
     * @return countdown
     */
    protected final Counter getHandler() {
        return handler;
    }

    /**
     * Create a counter on open.
     * @param p_ screen parameters
     * @return counter, default is <code>null</code>
     */
    protected Counter createHandler(Range p_) {
        return null;
    }

    /**
     * Called for a node event with flag 64.
     */
    protected void onBackPressed() {
    }

    /**
     * Called for a node event with flag 32.
     */
    protected void onOptionsOpened() {
    }

    /**
     * Pass the box to the player.
     * @param b_ box
     */
    @Override
    protected void addListener(Box3 b_) {
        DualLayer e_ = getPlayer();
        if (e_ != null) {
            e_.setBounds(b_);
        }
    }

    /**
     * Update the engine, deliver any pending share and advance the counter.
     * @param depth_ desired view depth
     */
    @Override
    protected void onDepthChanged(int depth_) {
        super.onDepthChanged(depth_);
        // Nodes added or changed since the last layout (a bar's new button) are laid out.
        updateBounds();
        // The engine is not updated on the first call, when resumeCount is still 0.
        if (resumeCount > 0) {
            ResourceBank events_ = getEngine().getResourceBank();
            if (hasFlag(S_FLAGS, 4096)) {
                events_.updateWithFlags(depth_,
                    1);
            }
            else {
                events_.updateWithFlags(depth_,
                    2);
            }
        }
        // The share is delivered once. Clearing both fields lets setMotionController accept a new
        // listener.
        if (pendingShare != null && listener != null) {
            listener.accept(pendingShare);
            pendingShare = null;
            listener = null;
        }
        if (handler != null) {
            handler.advance(depth_);
        }
        // Incremented after the checks above, so the first call sees 0.
        ++resumeCount;
        // Sets the first resume time when onFocus has not set one and the depth is positive.
        if (resumedAt == 0L && depth_ > 0) {
            resumedAt = System.currentTimeMillis();
        }
    }

    /**
     * Send the close event to the node.
     * @param node_ target
     */
    protected void sendCloseCommand(SceneNode node_) {
        node_.getColliderField().setEventTyped(1,
            2001, 0);
    }

    /**
     * Draw both layers.
     * @param canvas_ canvas
     * @param transform_ transform
     * @param level_ level
     */
    @Override
    public void draw(Canvas2 canvas_, Transform transform_, int level_) {
        DualLayer e_ = getPlayer();
        if (e_ != null) {
            e_.draw(canvas_, transform_, level_);
        }
        e_ = (DualLayer) getChildSlot(1);
        if (e_ != null) {
            e_.draw(canvas_, transform_, level_);
        }
    }

    /**
     * Return the object at the given coordinates.
     * @param x coordinate
     * @param y coordinate
     * @return image, or <code>null</code> if none
     */
    public ImageData getObjectAt(int x, int y) {
        Panel panel_ = getEngine().getStereoDisplay().findAt(x, y,
            0);
        ImageData image_ = null;
        if (panel_ != null) {
            // The capture is taken before the panel is released.
            image_ = createImage(panel_);
            panel_.release();
        }
        return image_;
    }

    /**
     * @return current object at the cursor (if any)
     */
    public ImageData getObjectAtCursor() {
        int x_, y_;
        Box3 pos_ = getPath();
        x_ = (int) pos_.getX();
        y_ = (int) pos_.getY();
        // Coordinates are truncated; zero or negative on either axis gives null.
        if (x_ > 0 && y_ > 0) {
            return getObjectAt(x_, y_);
        }
        else {
            return null;
        }
    }

    /**
     * Set the timeout.
     * @param timeout_ frames
     */
    public void setTimeout(int timeout_) {
        timeout = timeout_;
    }

    /**
     * @return the timeout
     */
    public final int getTimeout() {
        return timeout;
    }

    /**
     * Pass the format to the child manager, if enabled.
     * @param tree_ child manager
     * @param event_ format
     */
    protected void updateAudioGraph(ChildManager tree_,
        ValueFormat event_) {
        if (hasFlag(S_FLAGS, 512)) {
            tree_.apply(event_);
        }
    }

    /**
     * Returns the next id.
     * @return id
     */
    protected static int allocateId() {
        // The first call returns 2, then each call returns one more.
        int id_ = nextId;
        ++nextId;
        return id_;
    }

    /**
     * Submit the request from createRequest().
     * @return result count, or 0 without request
     */
    protected final int getResultCount() {
        OrderedList rc_ = createRequest();
        // createRequest by default never returns null, so the request is always submitted.
        return rc_ == null ? 0 : getEngine().getScreenManager().submit(rc_, null);
    }

    /**
     * Create the request list.
     * @return list
     */
    protected OrderedList createRequest() {
        return new OrderedList(2);
    }

    /**
     * Request an image for the given listener.
     * @param listener_ listener
     * @return TRUE if accepted
     */
    public boolean setMotionController(UpdateFilter listener_) {
        boolean rc_ = false;
        // Only one request can be pending: while a listener is set, this returns false without
        // requesting.
        if (listener == null) {
            listener = listener_;
            rc_ = getBaseScreen().tryAcquirePointerHandler((ImageTarget) this);
            if (!rc_) {
                listener = null;
            }
        }
        return rc_;
    }

    /**
     * Build the pending share from the passed frame.
     * @param frame_ result to apply
     */
    @Override
    public void applyTo(ImageData frame_) {
        // Ignored when no listener is waiting.
        if (listener != null) {
            GameEngine engine_ = getEngine();
            PendingUpdate share_ = new PendingUpdate(engine_.getScreenManager());
            share_.key = engine_.getProperties().getString("APP_NAME");
            // A frame that is not cacheable is replaced by its resolved image, and the original is
            // released; the share holds the image that remains.
            if (!frame_.isCacheable()) {
                ImageData source_ = frame_.resolve();
                frame_.release();
                frame_ = source_;
            }
            share_.picture = frame_;
            AppStoreInfo storeInfo_ = getEngine().getFrameLimiter();
            if (storeInfo_ != null) {
                // itemUri stays unset without a frame limiter; getStoreLink itself may return
                // null.
                share_.itemUri = storeInfo_.getStoreLink();
            }
            pendingShare = share_;
        }
    }
}
