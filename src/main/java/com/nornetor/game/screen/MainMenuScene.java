/*
 * Builds the main menu as a header layout holding a play item, a settings or options row, an item
 * gated on the effects manager's catalog, and footer items chosen by engine and screen properties.
 * isEventConsumed handles presses: the play item posts a Range as the base screen's pending
 * message. An item tagged 1936028788 starts and focuses the exitButton layer, and visitAll clears
 * that focus when the layer reports with a third argument of 0. The title tune is queued at
 * construction, and onOpen flags a refresh that the next onDepthChanged with positive depth turns
 * into resume or play.
 */
package com.nornetor.game.screen;

import com.nornetor.analytics.AnalyticsSession;
import com.nornetor.array.IntArray;
import com.nornetor.audio.AudioChannel;
import com.nornetor.audio.AudioEngine;
import com.nornetor.audio.SoundTrack;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.AppStoreInfo;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.ui.screens.OrderedList;
import com.nornetor.ui.screens.PendingUpdate;
import com.nornetor.ui.screens.UpdateFilter;
import com.nornetor.c.visit.Element;

/**
 * Main menu scene
 * 
 * 
 */
public class MainMenuScene extends AppScreen {
    private static final PairSet MENU_LAYOUT = new PairSet(new int[] {
            508, 25, 508, 26, 508, 27, 508, 28, 508, 31,
            508, 32, 508, 17, 508, 18, 508, 19, 508, 55
    });

    protected static final int TITLE_ID = allocateId();

    private boolean needsRefresh;
    private boolean pendingBack;

    private SceneNode exitButton;
    private SelectableNode playButton;
    private int musicId = 0;
    private boolean firstRun = true;
    private boolean defaultStyle = true;

    public MainMenuScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
        super(factory, type, flags, args);
        // A fresh set is filled from the constant, so the shared MENU_LAYOUT itself is not what
        // gets mixed.
        PairSet tags = new PairSet(16, 32);
        tags.addAll((IntArray) MENU_LAYOUT);
        mixAudioBuffer(0, tags);
        mixAudioBuffer(0, SettingsScene.buildRules(getEngine()));
        setScreenType(2037, 0);
        // play the initial sound
        getSecondaryMixer().addEntry(1, 0, "Tune_Title.mp3");
        setChannelSlot(0, -2);
        // Slot 1 carries TITLE_ID, which createSlot recognizes to set channel flags 16 on that
        // track.
        setChannelSlot(1, TITLE_ID);

        // set the screen state
        setName("ScnMainMenu");
    }

    @Override
    protected void releasePlayer() {
        // Focus is cleared before the exit layer is disposed, so the overlay no longer points at
        // it.
        setFocusedButton((SceneNode) null);
        if (exitButton != null) {
            exitButton.dispose();
        }
        super.releasePlayer();
    }

    /**
     * Modal only the first time this is queried.
     */
    @Override
    protected boolean isModal() {
        boolean modal = false;
        // One-shot: the first call returns true and clears firstRun, so every later call returns
        // false.
        if (firstRun) {
            modal = true;
            firstRun = false;
        }
        return modal;
    }

    /**
     * @param pending
     */
    protected void setPendingBack(boolean pending) {
        pendingBack = pending;
    }

    /**
     * Reset the app scene if pending back.
     */
    @Override
    public void initialize(ResourceBank b_) {
        if (pendingBack) {
            // getBaseScreen() must be an AppCore, or the cast throws ClassCastException.
            AppCore app = (AppCore) getBaseScreen();
            app.ensureLevel();
        }
        super.initialize(b_);
    }

    /**
     * Create the menu. - Layout has buttons and footer UI geometry.
     */
    @Override
    protected SceneNode createItemNode() {
        WidgetFactory factory = getWidgetFactory();
        ChildManager layout = (ChildManager) factory.attachChild(506, 0, 511, 1);
        SceneNode labels = layout.getContent();
        TextLayout font = factory.getTextLayout(9);
        updateAudioGraph(layout, factory.createTagKey(1634759785));
        // Rows are visited in this order: play, then the settings or options items, then the
        // footer.
        addPlayButton(labels, font);
        addSettingsRow(labels, font);
        addFooterButtons(layout);
        return layout;
    }

    protected void addPlayButton(EntityVisitor layout, TextLayout font) {
        layout.visit(createPlayButton(font));
    }

    protected void addSettingsRow(EntityVisitor layout, TextLayout font) {
        PropertyMap props = getBaseScreen().getProperties();
        WidgetFactory factory = getWidgetFactory();
        // With SETTINGS_SCREEN_ENABLED only the createExitButton item is added; otherwise item 27
        // with action 2008 is added, plus options or audio controls from addOptionsRow.
        if (props.getBoolean("SETTINGS_SCREEN_ENABLED")) {
            layout.visit(createExitButton(font));
        } else {
            SceneNode next = factory.createItemWithValue(27, 1751477360, font);
            next.getCollider().setAction(2, 2008, 0);
            layout.visit(next);
            addOptionsRow(layout, font, getWidgetFactory(), props, getResultCode());
        }
        // Item 28 follows in both cases, but only when createVisibleButton returns non-null.
        SelectableNode btn = createVisibleButton(getEngine(), 28, font);
        if (btn != null) {
            layout.visit(btn);
        }
    }

    protected final SelectableNode createPlayButton(TextLayout font) {
        WidgetFactory factory = getWidgetFactory();
        SelectableNode button = factory.createItemWithValue(25, 1886151033, font);
        // A mode is set here, not an action, so the press is handled in isEventConsumed by
        // comparing with playButton.
        button.getCollider().setMode(Integer.MIN_VALUE);
        // The reference is kept so isEventConsumed can match by identity; a second call replaces
        // it.
        playButton = button;
        return playButton;
    }

    protected SelectableNode createExitButton(TextLayout font) {
        WidgetFactory factory = getWidgetFactory();
        SelectableNode button = factory.createItemWithValue(26, 1936028788, font);
        // With defaultStyle the press goes through the tag code to isEventConsumed; otherwise the
        // collider posts action 2011 directly.
        if (defaultStyle) {
            button.getCollider().setMode(Integer.MIN_VALUE);
            button.setTagCode(1936028788);
            // exitButton is assigned only here, so it stays null when this branch never runs.
            // releasePlayer checks for null; isEventConsumed uses it only after seeing the tag
            // code set alongside it.
            exitButton = createPlayer();
        } else {
            button.getCollider().setAction(2, 2011, 0);
        }
        return button;
    }

    /**
     * Add either the options button or the audio controls.
     * 
     * @param layout
     * @param font
     * @param factory
     * @param props
     * @param extId
     */
    public static void addOptionsRow(EntityVisitor layout, TextLayout font, WidgetFactory factory,
            PropertyMap props, int extId) {
        // OPTIONS_SCREEN_ENABLED wins over AUDIO_ENABLED; with both false, nothing is added.
        if (props.getBoolean("OPTIONS_SCREEN_ENABLED")) {
            SceneNode btn = factory
                    .createItemWithValue(31, 1869640809, font);
            btn.getCollider().setAction(2, 2010, 0);
            layout.visit(btn);
        } else if (props.getBoolean("AUDIO_ENABLED")) {
            // sound options { [ AUDIO ] or [ VOLUME ][ MUTE ] }
            if (props.getBoolean("AUDIO_CONTROL_SINGLE")) {
                // A single control adds item 38 when extId is 2016 and item 17 otherwise; the
                // split form adds items 18 and 19.
                layout.visit(extId == 2016 ? factory.createEmptyItem(38)
                        : factory.createEmptyItem(17));
            } else {
                layout.visit(factory.createEmptyItem(18));
                layout.visit(factory.createEmptyItem(19));
            }
        }
    }

    /**
     * 
     * @param g
     * @param target
     * @param font
     * @return the button or null
     */
    public static SelectableNode createVisibleButton(GameEngine g, int target, TextLayout font) {
        SelectableNode next = null;
        PurchaseManager ef = g.getEffectsManager();
        // Returns null when there is no effects manager, the catalog has no products, or VISIBLE
        // is false, so callers must check.
        if (ef != null && ef.getCatalog().getProductCount() > 0) {
            PropertyMap props = ef.getPropertyMap();
            if (props.getBoolean("VISIBLE")) {
                next = g.getWidgetFactory().createItemWithValue(target, 1886745187, font);
                next.getCollider().setAction(2, 2013, 0);
            }
        }
        return next;
    }

    /**
     * Add the footer buttons.
     * 
     * @param layout
     */
    protected void addFooterButtons(ChildManager layout) {
        GameEngine engine = getEngine();
        PropertyMap props = engine.getProperties();
        // Gated on the engine's EXIT_APP_ENABLED, while the footer bits below come from the base
        // screen's properties.
        if (props.getBoolean("EXIT_APP_ENABLED")) {
            playSoundEffect(layout, 1650549611);
        }
        int footer = getBaseScreen().getProperties().getInt("MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS");
        // Bit 0x10 adds item 55 only if at least one screen passes the filter, and bit 0x20 adds
        // item 54 only if there are results. E.g. flags 0x30 with no results add only item 55.
        if ((footer & 0x10) != 0
                && getEngine().getScreenManager().countScreensFiltered(null, 0) > 0) {
            layout.addTrailing(getWidgetFactory().createEmptyItem(55));
        }
        // attach the results (if any) button
        if (((footer & 0x20) != 0) && getResultCount() > 0) {
            layout.addTrailing(getWidgetFactory().createEmptyItem(54));
        }

    }

    @Override
    protected SelectableNode createSoundEffect(ChildManager layout, int lastChild, int id) {
        SelectableNode e = super.createSoundEffect(layout, lastChild, id);
        // The superclass may return null, so the action is set only on a real item.
        if (e != null) {
            e.getCollider().setAction(2, 2014, 0);
        }
        return e;
    }

    protected SceneNode createPlayer() {
        WidgetFactory factory = getWidgetFactory();
        return factory.createLayer(517, 0, new Holder());
    }

    /**
     * Resets the analytics count when over its limit and the screen type, and
     * requests a music refresh.
     */
    @Override
    public void onOpen() {
        super.onOpen();
        AnalyticsSession an = getEngine().getAnalytics();
        // The analytics session may be null; its count is reset only when it reports being over
        // its limit.
        if (an != null && an.isOverLimit()) {
            an.resetCount();
        }
        resetScreenType();
        // Read by the next onDepthChanged with positive depth, which starts or resumes the music
        // once.
        needsRefresh = true;
    }

    /**
     * Events from the exit player only clear the focused button when the
     * third argument is 0; everything else goes to the super class.
     */
    @Override
    public void visitAll(Element id, int f, int g) {
        // Events from the exit layer never reach the superclass, whatever g is.
        if (id == exitButton) {
            if (g == 0) {
                setFocusedButton((SceneNode) null);
            }
        } else
            super.visitAll(id, f, g);
    }

    /**
     * Determine if the event is consumed by the play button or a tag code
     * handler.
     */
    @Override
    protected boolean isEventConsumed(SceneNode id) {
        // The superclass gets the first chance; the play and tag-code handling run only when it
        // did not consume the event.
        boolean consumed = super.isEventConsumed(id);

        if (!consumed) {
            // test if play is selected
            if (id == playButton) {
                // The press counts as consumed even when isExitAllowed refuses, so it never falls
                // through.
                if (isExitAllowed()) {
                    pushNextScene();
                }
                consumed = true;
            } else {
                switch (id.tagCode()) {
                // Tag 1000 stays unconsumed, like any unknown tag.
                case 1000: {
                    break;
                }
                case 1936028788: {
                    consumed = true;
                    // The layer starts only when nothing is focused, so repeat presses while it
                    // shows are consumed without restarting it.
                    if (getFocusedButton() == null) {
                        exitButton.start();
                        setFocusedButton(exitButton);
                    }
                    break;
                }
                default: {
                }
                }
            }
        }
        return consumed;
    }

    protected boolean isExitAllowed() {
        return true;
    }

    protected boolean pushNextScene() {
        BaseScreen app = getBaseScreen();
        boolean next = false;
        // Posts Range(2022, 2) only when no message is pending and returns false otherwise, so a
        // second press before handling adds nothing.
        if (!app.hasPendingMessage()) {
            next = true;
            Range ev = new Range(2022, 2);
            app.setPendingMessage(ev);
        }
        return next;
    }

    /**
     * 
     * @param id
     */
    protected void setFocusedButton(SceneNode id) {
        // Focus is stored as the player source's overlay, the same place getFocusedButton reads.
        getPlayerSource().setOverlay(id);
    }

    protected final SceneNode getFocusedButton() {
        return getPlayerSource().getOverlay();
    }

    /**
     * Sets channel flags on the title track.
     */
    @Override
    protected AudioChannel createSlot(AudioEngine g, int trackId) {
        AudioChannel slot = super.createSlot(g, trackId);
        if (trackId == TITLE_ID) {
            slot.setChannelFlags(16);
        }
        return slot;
    }

    @Override
    protected void onDepthChanged(int depth) {
        super.onDepthChanged(depth);
        if (depth > 0) {
            if (needsRefresh) {
                SoundTrack hdr = getSecondaryMixer();

                // A saved id is resumed first; if resume yields 0, or no id was saved, a new play
                // starts. E.g. resume returning 0 leads straight to play.
                if (musicId != 0) {
                    musicId = hdr.resume(0, musicId);
                }
                if (musicId == 0) {
                    musicId = hdr.play(0, true, null);
                }
                // Cleared so later depth changes don't restart the track until onOpen sets the
                // flag again.
                needsRefresh = false;
            }
        }
    }

    @Override
    protected OrderedList createRequest() {
        return new OrderedList(4);
    }

    /**
     * 
     * @param listener
     *            the queue for pending messages
     * @return true if an update entry was added
     */
    @Override
    public boolean setMotionController(UpdateFilter listener) {
        // True whenever store info exists. Exactly one update is added in that case, with the same
        // title string used in createItemNode.
        boolean added = false;
        GameEngine engine = getEngine();
        AppStoreInfo info = engine.getFrameLimiter();
        if (info != null) {
            PendingUpdate update = new PendingUpdate(engine.getScreenManager());
            update.key = getString(1634759785);
            update.itemUri = info.getStoreLink();
            listener.accept(update);
            added = true;
        }
        return added;
    }

}
