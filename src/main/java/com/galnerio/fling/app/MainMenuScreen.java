/*
 * Registers the menu and in-game artwork as image rules keyed by a pair of integer codes, then
 * builds scene objects for those codes on request. applyRules runs the add methods, and
 * onBillingReady adds purchase frames once the catalog exists; each cuts TileGrid cells from a
 * resolved texture name into a FrameSet, ConditionSet or TutorialPage and passes it to
 * registerRule. createObject looks those rules up again with findFrameSet or findFirstRule, so a
 * code's registration and its case here must agree on frame count and order. applyPairs loads
 * fontMain and effectsTexture, and transform turns them into fonts and numbered text-layout slots,
 * so applyPairs must have run first. createStyledElement maps integer text tags to icon sprites
 * through resolveFontIndex and createSprite.
 */
package com.galnerio.fling.app;
import com.nornetor.c.al.social.SwitchPanel;


import com.galnerio.astro.level.CampaignWorld;
import com.galnerio.fling.FlingBase;
import com.nornetor.billing.Product;
import com.nornetor.billing.ProductCatalog;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.ui.screens.ScreenItem;
import com.nornetor.engine.GameEngine;
import com.nornetor.c.lookup.ConditionSet;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.core.util.Boxed;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.StrokeSprite;
import com.nornetor.graphics.sprite.TexturedFrameSet;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.n.text.BitmapFont;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.game.ui.StateHolder;
import com.nornetor.audio.cue.AmmoSpec;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.engine.gui.view.element.panel.BaseScreen;
import com.nornetor.audio.cue.panel.ComponentNode;
import com.nornetor.audio.cue.panel.CounterItem;
import com.nornetor.audio.cue.panel.LevelCodes;
import com.nornetor.audio.cue.panel.PanelButtonLayout;
import com.nornetor.engine.gui.view.element.panel.PromoLayout;
import com.nornetor.engine.gui.view.element.panel.TutorialPage;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.scene.group.StarNode;
import com.nornetor.tag.TagUtil;
import com.nornetor.engine.text.StringSeries;
import com.nornetor.c.aj.format.IntFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.array.ObjectArray;
import com.nornetor.engine.widget.base.LayerGroup;
import com.nornetor.ui.list.StyleState;
import com.nornetor.c.al.social.ButtonStyles;
import com.nornetor.c.al.social.CarouselPanel;
import com.nornetor.engine.widget.base.button.IconButton;
import com.nornetor.c.al.social.MoreGamesButton;

public class MainMenuScreen extends BaseScreen {

    /**
     * One row of eleven ascending offsets, from 0 to 690, shared by every counter font that
     * transform builds with FlingBase.createNumberDisplay.
     */
    private static final int[][] sliceOffsets = new int[][] {{0, 62, 114, 182, 258, 332, 402, 477, 547, 617, 690}};
    /**
     * The three static grids are built once for the class and shared by all instances;
     * createSprite picks one by icon-code range: 0 to 99 here, 100 to 199 in altButtonFrames, 200
     * and up in gemFrames.
     */
    private static final TileGrid buttonFrames = new TileGrid(5, 5, 99.5f, 101, 10, 2, 36).subGrid(1024, 512);
    private static final TileGrid altButtonFrames = new TileGrid(5, 207, 99.5f, 101, 5, 3, 36).subGrid(1024, 512);
    private static final TileGrid gemFrames = new TileGrid(0, 0, 100, 100, 10, 2, 36).subGrid(1024, 512);
    /**
     * Set inside transform so the fonts and slots are built only once, and only after applyPairs
     * has loaded fontMain.
     */
    private boolean layoutBuilt;
    /**
     * fontMain and effectsTexture are loaded together in applyPairs; spriteSheetA and spriteSheetB
     * are the sheets createSprite draws icons from.
     */
    private ImageData fontMain, effectsTexture, spriteSheetA, spriteSheetB;
    /**
     * Single-element out parameters that resolveFontIndex writes and createTextLabel reads;
     * createTextLabel resets both before each lookup, so no value carries over between calls.
     */
    private int[] fontIndexOut = new int[1];
    private float[] fontScaleOut = new float[1];

    public MainMenuScreen(final GameEngine engine) {
        super(engine, 40.0f);

        ButtonStyles.install(this);
        setPadding(new Box3(0.2f, 0, 0, 0.8f, 1, 1), 0);
        setPadding(new Box3(0.04f, 0.08f, 0, 0.96f, 0.92f, 1));
    }


    /**
     * Marks both loaded textures persistent in the creator's bank; the fields are assigned in
     * applyPairs, so before that runs the values passed here are null.
     */
    @Override protected void onInit() {
        super.onInit();
        final ResourceBank resources = getCreator();
        resources.setPersistent(fontMain, true);
        resources.setPersistent(effectsTexture, true);
    }

    @Override protected void initStyle(final PropertyMap table) {
        super.initStyle(table);
        table.putInt("listDirectionDefault", 0);
        // Gap values are stored per axis index: 0 and 1 for the edge and group gaps, 0 only for
        // the element gap.
        table.putFloatAt("listElementGapIdeal", 0, 51.2f);

        table.putFloatAt("listEdgeGapIdealMin", 0, 51.2f);
        table.putFloatAt("listEdgeGapIdealMin", 1, 46.079998f);
        table.putFloatAt("listEdgeGapIdealMax", 0, 51.2f);
        table.putFloatAt("listEdgeGapIdealMax", 1, 261.12f);
        table.putFloatAt("buttonGroupEdgeGapIdeal", 0, 51.2f);
        // The second axis gets half the first: 51.2 / 2 = 25.6.
        table.putFloatAt("buttonGroupEdgeGapIdeal", 1, 51.2f / 2.0f);

        table.putInt("colorBackgroundDefault", 0xFF000000);
        // Six ARGB text colours in one array, all fully opaque: white, dark grey, yellow, dark
        // olive and two more dark greys.
        table.putValue("colorTextDefault", new int[] {0xFFFFFFFF, 0xFF444444, 0xFFFFFF00, 0xFF444400, 0xFF444444, 0xFF444444});
        table.putInt("colorTextTitleMinor", 0xFFFFFFFF);
        table.putInt("colorTextTitleTitle", 0xFFFFFFFF);
        table.putInt("colorTextTitleLabel", 0xFFFFFFFF);
        applyLayoutDefaults(table, 0, 0, 0, 0);
    }


    /**
     * The add methods run in sequence, and addMainButtons calls addExtraButtons partway through,
     * so the game-HUD frames are registered between the backdrop and the main icons.
     */
    @Override protected void applyRules() {
        super.applyRules();
        addMainButtons();
        addHudIcons();
        addPauseButtons();
        addScoreMarkers();
        addLevelFailedPanel();
        // Every level set has an intro and an outro story (LevelCodes), so the stories run from
        // set 0's intro to the last set's outro.
        addStoryScreens(LevelCodes.toLevelCode(0, false),
                LevelCodes.toLevelCode(CampaignWorld.getWorldNameCount() - 1, true));
    }

    /**
     * Each grid sits lower on a 1024-wide sheet than the one before: the 635-high backdrop at the
     * top, the four 185-pixel icons starting at 635, and the three HUD icons at 820 (635 + 185).
     * The loading frame sits beside the HUD row at 555.
     */
    protected void addMainButtons() {
        final String UI_ELEMENTS = resolveString("UI/UIElements_0");
        final TileGrid iconGrid = new TileGrid(0, 635, 185, 185, 4, 1, 36);
        final TileGrid iconFrames = iconGrid.subGrid(1024);
        final TileGrid hudIconGrid = new TileGrid(0, 820, 185, 185, 3, 1, 36);
        final TileGrid hudIconFrames = hudIconGrid.subGrid(1024);
        final TileGrid backdropGrid = new TileGrid(0, 0, 1024, 635, 1, 1, 36);
        final TileGrid backdrops = backdropGrid.subGrid(1024);
        final TileGrid loadingGrid = new TileGrid(555, 820, 370, 135, 1, 1, 36);
        final TileGrid loadingFrames = loadingGrid.subGrid(1024);

        // An int array holds code pairs, so one image is registered under both 503/2 and 503/3;
        // transform later reads 503/2's width to size slots 17 and 18.
        registerRule(new FrameSet(new int[] {503, 2, 503, 3}, UI_ELEMENTS,
                new ImageFragment(backdrops, backdropGrid, 0, 1)));
        addExtraButtons();
        // A single icon cell scaled to 85%, whereas the next three register unscaled cells 0 to 2
        // of the same grid.
        registerRule(new FrameSet(508, 54, UI_ELEMENTS,
                new ImageFragment(iconFrames, iconGrid, 0, 1).setScale(0.85f)));
        registerRule(new FrameSet(508, 12, UI_ELEMENTS, iconFrames, iconGrid, 0));
        registerRule(new FrameSet(508, 23, UI_ELEMENTS, iconFrames, iconGrid, 1));
        registerRule(new FrameSet(508, 24, UI_ELEMENTS, iconFrames, iconGrid, 2));
        registerRule(new FrameSet(508, 20, UI_ELEMENTS,
                new ImageFragment(iconFrames, iconGrid, 3, 1).setScale(0.75f)));
        // 508/59 and 508/60 use the same two cells starting at cell 0.
        registerRule(new FrameSet(508, 59, UI_ELEMENTS, hudIconFrames, hudIconGrid, 0, 2));
        registerRule(new FrameSet(508, 60, UI_ELEMENTS, hudIconFrames, hudIconGrid, 0, 2));
        registerRule(new FrameSet(508, 63, UI_ELEMENTS, hudIconFrames, hudIconGrid, 2, 1));
        // Six code pairs share one centred loading frame.
        registerRule(new TexturedFrameSet(new int[] {508, 48, 508, 49,
                508, 53, 508, 50,
                508, 51, 508, 52},
                UI_ELEMENTS, new ImageFragment(loadingFrames, loadingGrid)).withCenterOrigin());
        registerRule(new TexturedFrameSet(new int[] {508, 21, 508, 46},
                UI_ELEMENTS, new ImageFragment(loadingFrames, loadingGrid)).withCenterOrigin());
    }

    /**
     * Everything here comes from one 2048-wide sheet; the helper views register their own frames
     * from the same texture name and size.
     */
    protected void addHudIcons() {
        final String UI_GAME = resolveString("UI/UIElements_1");
        final TileGrid barGrid = new TileGrid(0, 1260, 1833, 305, 1, 1, 36);
        final TileGrid gemGrid = new TileGrid(0, 1565, 400, 400, 1, 1, 36);
        final TileGrid gemFrames = gemGrid.subGrid(2048);
        final TileGrid horseshoeGrid = new TileGrid(1833, 1275, 215, 215, 1, 3, 36);
        final TileGrid horseshoes = horseshoeGrid.subGrid(2048);
        final TileGrid previewGrid = new TileGrid(0, 1970, 55, 50, 2, 1, 36);
        final TileGrid previewFrames = previewGrid.subGrid(2048);

        registerRule(new FrameSet(508, 25, UI_GAME, gemFrames, gemGrid, 0));
        registerRule(new FrameSet(508, 26, UI_GAME, horseshoes, horseshoeGrid, 0));
        registerRule(new FrameSet(508, 28, UI_GAME, horseshoes, horseshoeGrid, 1));
        registerRule(new FrameSet(508, 29, UI_GAME, new ImageFragment(horseshoes, horseshoeGrid, 2, 1).setScale(0.85f)));
        // Frame set 510/1 is what createObject's code 510 turns into a background sprite.
        registerRule(new FrameSet(510, 1, UI_GAME, new ImageFragment(barGrid, 2048)));
        FlingLevelView.addBackground(this, UI_GAME, 2048);
        BonusMeterView.registerFrames(this, UI_GAME, 2048);
        // Frame set 553/0 is drawn by createObject's code 553 at getScale(1).
        registerRule(new FrameSet(553, 0, UI_GAME, previewFrames, previewGrid, 0));
        ReelStripNode.registerSlotDefinitions(this, UI_GAME, 2048);
        CardView.addCardResource(this, UI_GAME, 2048);
        FlingScene.addGameElements(this, "UI/");

    }

    protected void addPauseButtons() {
        final String UI_GAME_1 = resolveString("UI/UIElements_2");
        final TileGrid pauseButtonGrid = new TileGrid(0, 0, 280, 280, 3, 2, 36);
        final TileGrid pauseButtonFrames = pauseButtonGrid.subGrid(1024);
        // The largeButtonGrid and optionsIconGrid use a longer constructor form than the others,
        // with two cell-size pairs.
        final TileGrid largeButtonGrid = new TileGrid(0, 560,           185, 180, 185, 185, 5, 2, 10, 36, 0);
        final TileGrid largeButtonFrames = largeButtonGrid.subGrid(1024);
        final TileGrid optionsIconGrid = new TileGrid(560, 375, 185, 180, 185, 185, 2, 1, 36);
        final TileGrid optionsIconFrames = optionsIconGrid.subGrid(1024);

        registerRule(new FrameSet(508, 32, UI_GAME_1, largeButtonFrames, largeButtonGrid, 5));
        registerRule(new FrameSet(508, 58, UI_GAME_1, largeButtonFrames, largeButtonGrid, 8));
        registerRule(new FrameSet(508, 56, UI_GAME_1, optionsIconFrames, optionsIconGrid, 0));
        registerRule(new FrameSet(508, 30, UI_GAME_1, largeButtonFrames, largeButtonGrid, 6));
        // Text drawn on this button is kept inside the central area from 0.125 to 0.875 of its
        // box, using text style 25.
        registerRule(new TexturedFrameSet(508, 13, UI_GAME_1,
                new ImageFragment(optionsIconFrames, optionsIconGrid, 1, 1)).withTextArea(new Box3(0.125f, 0.125f, 0.875f, 0.875f)).withTextStyle(25));
        registerRule(new TexturedFrameSet(new int[]{508, 57,
                                                  508, 55},
                UI_GAME_1, new ImageFragment(largeButtonFrames, largeButtonGrid, 7, 1)).withTextArea(
                        new Box3(0, 0.625f, 1, 0.825f)).withTextStyle(24));

        registerRule(new FrameSet(new int[]{508, 17, 508, 38},
                UI_GAME_1, new ImageFragment(largeButtonFrames, largeButtonGrid, 3, 2)));
        registerRule(new FrameSet(508, 18, UI_GAME_1, largeButtonFrames, largeButtonGrid, 3, 2));
        registerRule(new FrameSet(508, 19, UI_GAME_1, largeButtonFrames, largeButtonGrid, 3, 2));
        // Scaling by the ratio of the two grids' cell heights draws the pause-sheet cell at the
        // same height as the large buttons.
        registerRule(new FrameSet(508, 33, UI_GAME_1, new ImageFragment(pauseButtonFrames, pauseButtonGrid, 3, 1).setScale(largeButtonGrid.getCellHeight() / pauseButtonGrid.getCellHeight())));

        registerRule(new FrameSet(508, 34, UI_GAME_1, pauseButtonFrames, pauseButtonGrid, 1));
        registerRule(new FrameSet(508, 35, UI_GAME_1, largeButtonFrames, largeButtonGrid, 0));
        registerRule(new FrameSet(508, 36, UI_GAME_1, largeButtonFrames, largeButtonGrid, 1));
        registerRule(new FrameSet(508, 37, UI_GAME_1, largeButtonFrames, largeButtonGrid, 2));
        registerRule(new FrameSet(508, 40, UI_GAME_1, pauseButtonFrames, pauseButtonGrid, 1));
        registerRule(new FrameSet(508, 41, UI_GAME_1, pauseButtonFrames, pauseButtonGrid, 2));
        registerRule(new FrameSet(508, 42, UI_GAME_1, pauseButtonFrames, pauseButtonGrid, 0));
        registerRule(new FrameSet(508, 43, UI_GAME_1, pauseButtonFrames, pauseButtonGrid, 1));
        registerRule(new FrameSet(508, 44, UI_GAME_1, largeButtonFrames, largeButtonGrid, 0));
        registerRule(new FrameSet(508, 6, UI_GAME_1, new ImageFragment(pauseButtonFrames, pauseButtonGrid, 4, 1).setScale(0.77f)));
        registerRule(new FrameSet(508, 47, UI_GAME_1, new ImageFragment(largeButtonFrames, largeButtonGrid, 1, 1).setScale(0.85f)));
        registerRule(new FrameSet(508, 22, UI_GAME_1, new ImageFragment(largeButtonFrames, largeButtonGrid, 5, 1).setScale(0.5f)));

        final TileGrid dividerGrid = new TileGrid(1017, 0, 2, 1024, 1, 1, 36);
        final TileGrid dividerFrames = dividerGrid.subGrid(1024);
        final TileGrid scrollThumbGrid = new TileGrid(983, 910, 24, 110, 1, 1, 36);
        final TileGrid scrollThumbFrames = scrollThumbGrid.subGrid(1024);
        // One frame set serves both 560/1 and 560/2 with three fragments: the divider, the scroll
        // thumb with orientation 4, and the plain thumb. createObject's code 560 reads them by
        // index 0, 1 and 2.
        registerRule(new FrameSet(new int[]{560, 1, 560, 2}, new String[]{UI_GAME_1},
                new ImageFragment[]{new ImageFragment(dividerFrames, dividerGrid), new ImageFragment(scrollThumbFrames, scrollThumbGrid).withOrientation(4),
                new ImageFragment(scrollThumbFrames, scrollThumbGrid)}));
    }

    protected void addScoreMarkers() {
        final String SCORE_GRADES = resolveString("UI/ScoreGradeMarker");
        final TileGrid scoreMarkerGrid = new TileGrid(0, 0, 470, 470, 2, 1, 36);
        final TileGrid scoreMarkers = scoreMarkerGrid.subGrid(1024);
        final TileGrid symbolsGrid = new TileGrid(10, 480, 335, 335, 1, 1, 36);
        final TileGrid symbolFrames = symbolsGrid.subGrid(1024);

        // Two fragments, cell 1 then cell 0; with exactly two frames, createObject's code 543
        // builds a CarouselPanel instead of a SwitchPanel.
        registerRule(new FrameSet(543, 0, SCORE_GRADES, new ImageFragment[] {
                new ImageFragment(scoreMarkers, scoreMarkerGrid, 1, 1),
                new ImageFragment(scoreMarkers, scoreMarkerGrid, 0, 1)}));
        registerRule(new FrameSet(546, 0, SCORE_GRADES, symbolFrames, symbolsGrid, 0));
        // This quarter-scale marker is the main frame that createObject's code 548 repeats five
        // times in a StarNode.
        registerRule(new FrameSet(548, 0, SCORE_GRADES, new ImageFragment(scoreMarkers, scoreMarkerGrid, 0, 1).setScale(0.25f)));
    }

    protected void addLevelFailedPanel() {
        final String SCOREBOARD_STRING = resolveString("UI/LevelFailed");
        // Cells are 341.3 wide so three fit across the 1024 sheet (3 × 341.3 = 1023.9).
        final TileGrid scoreboardGrid = new TileGrid(0, 0, 341.3f, 512, 3, 2, 36);
        final TileGrid failedFrames = scoreboardGrid.subGrid(1024);
        registerRule(new FrameSet(561, 0, SCOREBOARD_STRING,
                failedFrames, scoreboardGrid));
    }

    // The in-game HUD frames (508/10, 45, 68, 69 and 562/0) are registered with the main buttons.
    protected void addExtraButtons() {
        addGameHudButtons();
    }

    /**
     * Cut from a 512-wide sheet; 508/69 and 508/45 share data-panel cell 1.
     */
    protected void addGameHudButtons() {
        final String HUD_STATS = resolveString("UI/UIElementsGame_1");
        final TileGrid dataPanelGrid = new TileGrid(0, 0, 181, 185, 2, 2, 36);
        final TileGrid dataPanels = dataPanelGrid.subGrid(512);
        final TileGrid overlayGrid = new TileGrid(362, 0, 150, 265, 1, 1, 36);
        final TileGrid overlayFrames = overlayGrid.subGrid(512);
        registerRule(new FrameSet(508, 68, HUD_STATS, dataPanels, dataPanelGrid, 0, 1));
        registerRule(new FrameSet(508, 69, HUD_STATS, dataPanels, dataPanelGrid, 1, 1));
        registerRule(new FrameSet(508, 45, HUD_STATS, dataPanels, dataPanelGrid, 1, 1));
        registerRule(new FrameSet(508, 10, HUD_STATS, dataPanels, dataPanelGrid, 2, 1));
        registerRule(new FrameSet(562, 0, HUD_STATS, new ImageFragment(overlayFrames, overlayGrid, 0, 1).setScale(0.5f)));
    }

    /**
     * Both bounds are inclusive, so count acts as the last story code rather than a number of
     * stories; if offset is greater than count, nothing is registered.
     */
    protected void addStoryScreens(final int offset, final int count) {
        for (int storyIndex=offset; storyIndex <= count; ++storyIndex) {
            final String uiString = "UI/Story_" + storyIndex + "_";
            // Each story becomes a ConditionSet keyed 539/storyIndex over its numbered images;
            // createObject's code 539 lays out that set's enabled images.
            final ConditionSet setElement = new ConditionSet(new int[] {539, storyIndex}, 2,
                    resolveAll(2, StringSeries.numberedStrings(uiString, 0, 4)));
            registerRule(setElement);
        }
    }

    /**
     * As a non-static inner class, each TutorialStep needs an enclosing MainMenuScreen instance to
     * be created.
     */
    public class TutorialStep {
        public int startFrame, endFrame, frameDelay, repeatCount;
        public TutorialStep(final int startFrame, final int endFrame, final int frameDelay, final int repeatCount) {
            this.startFrame = startFrame;
            this.endFrame = endFrame;
            this.frameDelay = frameDelay;
            this.repeatCount = repeatCount;
        }
    }

    /**
     * The listener is added before any page; with an empty steps array it is the only effect.
     */
    protected void addTutorialSteps(final GameWorldScreen listener, final TutorialStep[] steps,
                                    final TileGrid row, final int textureSize, final int rowLength) {
        super.addListener(listener);
        for (int pageIndex=0, stepCount=steps.length; pageIndex < stepCount; ++pageIndex) {
            final TutorialStep step = steps[pageIndex];
            final int startFrame = step.startFrame;
            final int endFrame = step.endFrame;
            // Steps fill a texture row by row: with rowLength 4, step 5 uses cell 5 % 4 = 1 of
            // "UI/Tutorials_1" (5 / 4 = 1). A rowLength of zero throws ArithmeticException.
            final TileGrid foreground = row.cellAt(pageIndex % rowLength, 1);
            final int animFrameDelay = step.frameDelay;
            // Each page image holds rowLength steps
            final String uiString = "UI/Tutorials_" + (pageIndex / rowLength);
            // Each page is registered as 538/pageIndex with its animation range, delay and repeat
            // count.
            final TutorialPage page = new TutorialPage(538, pageIndex, resolveString(uiString),
                    new ImageFragment(foreground, textureSize),
                    startFrame, endFrame, animFrameDelay, step.repeatCount);
            registerRule(page);
        }
    }

    /**
     * Purchase frames can only be registered once the catalog is known, because each product's row
     * and column become its frame-set key.
     */
    @Override public void onBillingReady(final PurchaseManager billing) {
        super.onBillingReady(billing);
        ColorCardsView.registerColorCards(this, "UI/", billing);
        final String purchaseStrings[] = StringSeries.numberedStrings("UI/Purchases_", 0, 2);
        // Two templates cut from a 1024 sheet at 80% scale: blank has 3 × 2 cells of 340 × 425,
        // square has 2 × 2 cells of 425.
        final ImageFragment blank = new ImageFragment(new TileGrid(0, 0, 340, 425, 3, 2, 36), 1024).setScale(0.8f);
        final ImageFragment square = new ImageFragment(new TileGrid(0, 0, 425, 425, 2, 2, 36), 1024).setScale(0.8f);
        final ProductCatalog billingEngine = billing.getCatalog();
        // A SKU the catalog does not return is skipped by addPurchaseItem, so missing products
        // leave no frame.
        addPurchaseItem(billingEngine.findProductBySku("remove_adverts"), purchaseStrings[1], square.withCell(1));
        addPurchaseItem(billingEngine.findProductBySku("trajectory_extension"), purchaseStrings[1], square.withCell(2));
        addPurchaseItem(billingEngine.findProductBySku("skeleton_key_levelset"), purchaseStrings[0], blank.withCell(5));
        addPurchaseItem(billingEngine.findProductBySku("skeleton_key_master"), purchaseStrings[1], square.withCell(0));
        // Each product putProducts adds under "levelset_key_open" takes blank cell i in catalog
        // order, so the first product gets cell 0.
        ObjectArray productList = new ObjectArray(billingEngine.getProductCount(), 0);
        billingEngine.putProducts("levelset_key_open", 1, productList);
        for (int i=0, c=productList.size(); i < c; ++i) {
            addPurchaseItem((Product) productList.get(i), purchaseStrings[0], blank.withCell(i));
        }
        // The 549/0 frame is registered whether or not any product was found.
        registerRule(new FrameSet(549, 0, resolveString(purchaseStrings[1]), square.withCell(3)));
    }

    /**
     * The key is the product's own row and column, so a purchase frame is found by the same codes
     * the product carries; null products are ignored.
     */
    private void addPurchaseItem(Product product, final String storeString, final ImageFragment frame) {
        if (product != null) {
            registerRule(new FrameSet(product.getRow(), product.getColumn(), resolveString(storeString), frame));
        }
    }

    /**
     * Returns null both when no frame set is registered for the codes and when the set has no
     * frame at imageIndex.
     */
    protected final ImageFragment getFrame(final int buttonCode, final int variant, final int imageIndex) {
        FrameSet frameSet = findFrameSet(buttonCode, variant);
        if (frameSet != null) {
            ImageFragment frame = frameSet.getFrame(imageIndex);
            if (frame != null) return frame;
        }
        return null;
    }

    protected final ImageFragment getDefaultFrame(final int buttonCode, final int variant) {
        return getFrame(buttonCode, variant, 0);
    }

    @Override
    public Object createObject(final int buttonCode, final int variant, final Object definition) {
        Object created = null;
        switch (buttonCode) {
            case 22:
                created = new FlingBody(this, getResources());
                break;
            case 508:
                // For code 508 the definition must be a StyleState; the cast throws
                // ClassCastException otherwise.
                final StyleState buttonData = (StyleState) definition;
                if (variant == 48) {
                    // Variant 48 only sets the colour scheme from slot 8, which transform fills,
                    // and leaves created null, so super builds the object from the changed state.
                    buttonData.colorScheme = getSlot(8);
                } else if (variant == 16) {
                    final FlingLevelView flingLevelView = new FlingLevelView(this);
                    // The content comes from the state's BaseVehicle value and the label formatted
                    // with argument 0; the view is added as a layer part before its path.
                    SceneNode panel = flingLevelView.createContent((BaseVehicle) buttonData.value, buttonData.fontFace.format(0));
                    addLayerPart(flingLevelView, buttonData);
                    flingLevelView.addPath(panel);
                    created = flingLevelView;
                } else if (variant == 15) {
                    final BonusMeterView info = new BonusMeterView(this);
                    final StateHolder statefulData = (StateHolder) buttonData;
                    // For variant 15 the state must also be a StateHolder, whose state is passed
                    // with the AmmoSpec value.
                    SceneNode panel = info.createContent((AmmoSpec) buttonData.value, statefulData.state);
                    addLayerPart(info, buttonData);
                    info.addPath(createFromFrame(info, panel));
                    created = info;
                } else if (variant == 64) {
                    // The swing is given the first consumable from the effects catalog, and its
                    // layout takes its own frame set's source and frames 0 and 1 plus slot 3.
                    final FlingSwing swing = new FlingSwing(this, buttonCode, variant, getEngine().getEffectsManager().getCatalog().getFirstConsumable());
                    final FrameSet bezel = findFrameSet(buttonCode, variant);
                    SceneNode panel = swing.createLayout(bezel.getSource(), bezel.getFrame(0), bezel.getFrame(1), getSlot(3));
                    addLayerPart(swing, buttonData);
                    swing.addPath(createFromFrame(swing, panel));
                    created = swing;
                } else if (variant == 66 || variant == 67) {
                    final SceneNode sourceNode = (SceneNode) buttonData.value;
                    SceneNode rootNode;
                    final CounterItem clock;
                    // FlingScene is assigned to a CounterItem, so both variants share the layer,
                    // path and source-node steps that follow; only the root node's construction
                    // differs.
                    if (variant == 67) {
                        FlingScene flingScene = new FlingScene(this, buttonCode, variant);
                        clock = flingScene;
                        rootNode = flingScene.buildItem(sourceNode);
                    } else {
                        clock = new CounterItem(this, buttonCode, variant);
                        rootNode = clock.createDefaultContent();
                    }
                    addLayerPart(clock, buttonData);
                    clock.addPath(rootNode);
                    clock.setSourceNode(sourceNode);
                    created = clock;
                }
                break;
            case 510:
                // Only variant 1 is built here; other 510 variants fall through to super.
                if (variant == 1) {
                    final SpriteRenderer background = addSpriteFromNode(
                            findFrameSet(buttonCode, variant), getAverageScale());
                    created = background;
                }
                break;
            case 561:
                // The level failed screen's picture (TauntFailedNode), from its frame set.
                created = addSpriteFromNode(findFrameSet(buttonCode, variant), getAverageScale());
                break;
            case 518:
                // 518 and 523 let super build the object and then adjust it: layer flags here, and
                // the pause frame 508/33 for the more-games item.
                final LayerGroup group = (LayerGroup) super.createObject(buttonCode, variant, definition);
                group.setLayerFlags(3, 32);
                created = group;
                break;
            case 523:
                final MoreGamesButton moreGamesItem = (MoreGamesButton) super.createObject(buttonCode, variant, definition);
                moreGamesItem.setItem(508, 33);
                created = moreGamesItem;
                break;
            case 536:
                // The definition for code 536 must be a Product.
                ColorCardsView itemView = new ColorCardsView(this, buttonCode, variant);
                itemView.setContent(itemView.createProductView((Product) definition));
                created = itemView;
                break;
            case 537:
                // The product index defaults to 0 unless the definition is an Integer. The SKU
                // comes from the string table under an indexed tag; if none exists, created stays
                // null and super handles the code.
                int productIndex = 0;
                if (definition instanceof Integer) {
                    productIndex = (Integer) definition;
                }
                final String skuCode = getStrings().getString(TagUtil.indexedTag(1869951024, productIndex));
                if (skuCode != null) {
                    ColorCardsView storeItem = new ColorCardsView(this, buttonCode, variant);
                    storeItem.setContent(storeItem.createLabeledView(productIndex, skuCode));
                    created = storeItem;
                }
                break;
            case 539:
                final ConditionSet frames = findFirstRule(buttonCode, variant);
                if (frames != null) {
                    // Only enabled entries are counted; with none, nothing is built and super
                    // handles the code.
                    final int visibleCount = frames.countEnabled();
                    if (visibleCount > 0) {
                        final SceneNode container = createGroup(visibleCount);
                        created = container;
                        float x = 0;
                        container.setStyleFlags(2, 128);
                        // Pages are laid out side by side, each scaled to an equal share of the width
                        final float slotScale = 3686.4f / visibleCount;
                        for (int pageIndex = 0; pageIndex < visibleCount; ++pageIndex) {
                            final SpriteRenderer page = obtainRenderer();
                            final ImageData segment = frames.imageAt(pageIndex);
                            // pageScale × segment height equals slotScale × getScale(0), so every
                            // page ends at the same height whatever its pixel size. With three
                            // visible pages slotScale is 1228.8, and a 512-high segment gets
                            // pageScale 2.4 × getScale(0).
                            final float pageScale = slotScale / segment.getHeight() * getScale(0);
                            page.drawScaled(segment, 0, pageScale, 9);
                            page.reset();
                            page.ensurePaint().setTranslationXYZ(x, 0, 0);
                            // x advances by each scaled page's width, so the pages sit edge to
                            // edge with no gap; the page is refreshed before its bounds are read.
                            page.refresh();
                            x += page.getBounds().getWidth();
                            container.addChild(page);
                        }
                    }
                }
                break;
            case 540:
                created = new ComponentNode(this, buttonCode, variant);
                break;
            case 541:
                created = new PanelButtonLayout(this, buttonCode, variant, 100, true);
                break;
            case 543:
                // The definition must be a Boxed Integer mode.
                final int mode = (Integer) ((Boxed) definition).value;
                final FrameSet rawImage = findFrameSet(buttonCode, variant);
                // Any other frame count takes the SwitchPanel path, which reads six frames and
                // three named keys.
                if (rawImage.frameCount() == 2) {
                    final CarouselPanel tokenRibbon = new CarouselPanel(this, buttonCode, variant);
                    created = tokenRibbon;
                    final SceneNode hBound = tokenRibbon.build(rawImage.getSource(),
                            rawImage.getFrame(0), rawImage.getFrame(1), null, mode);
                    tokenRibbon.setContent(hBound);
                } else {
                    final SwitchPanel switchPanel = new SwitchPanel(this, buttonCode, variant);
                    final SceneNode choice = switchPanel.createContent(rawImage.getSource(),
                            rawImage.getFrame(0), rawImage.getFrame(1),
                            rawImage.getFrame(2), rawImage.getFrame(3),
                            rawImage.getFrame(4), rawImage.getFrame(5),
                            new ValueFormat[] {createNamedKey("LEVEL PASS"), createNamedKey("BEST HAND"), createNamedKey("LEAST AMMO")}, mode);
                    switchPanel.setContent(choice);
                    created = switchPanel;
                }
                break;
            case 544:
            case 545:
                final SimpleNode sceneElement = new SimpleNode(this, buttonCode, variant);
                created = sceneElement;
                final FontManager fontOps = getRenderCache();
                final IntFormat fontTag;
                final TextLayout textLayout, topTitleLayout;
                // Code 544 uses the larger text sizes (138.24 and 199.68) and code 545 the smaller
                // (61.44 and 107.52), each with its own index spec.
                if (buttonCode == 544) {
                    fontTag = createIndexSpec(1935896434);
                    textLayout = fontOps.createLayout(fontOps.findFont("P2DLDefault"), -4, 138.24f);
                    topTitleLayout = fontOps.createLayout(fontOps.findFont("P2DLTitle"), -4, 199.68f);
                } else {
                    fontTag = createIndexSpec(1935894633);
                    textLayout = fontOps.createLayout(fontOps.findFont("P2DLDefault"), -4, 61.44f);
                    topTitleLayout = fontOps.createLayout(fontOps.findFont("P2DLTitle"), -4, 107.520004f);
                }
                // Both layouts are started before build receives them.
                textLayout.start();
                topTitleLayout.start();
                final FrameSet bar = findFrameSet(buttonCode, variant);
                // A registered frame set is optional: without one the node is built from text
                // alone, with one its source and main frame are added.
                final SceneNode block = bar == null ? sceneElement.build(fontTag, textLayout, topTitleLayout)
                        : sceneElement.build(fontTag, textLayout, topTitleLayout, bar.getSource(), bar.getMainFrame());
                sceneElement.setContent(block);
                break;
            case 546:
                final IconButton gradeCheck = (IconButton) super.createObject(buttonCode, variant, definition);
                // The check icon is rotated by 0.31415927 radians, that is π/10 or 18 degrees.
                gradeCheck.getSprite().ensurePaint().setRotationAxis(1, 0.31415927f, 0, 0, 1.0f);
                created = gradeCheck;
                break;
            case 548:
                final FrameSet hangingSet = findFrameSet(buttonCode, variant);
                // Code 548 has five slots, each holding the same sprite of 548/0's main frame,
                // which addScoreMarkers registers as the quarter-scale marker.
                final StarNode starNode = (StarNode) createNode(23);
                created = starNode;
                starNode.setSlotCount(5, false);
                starNode.setLayout(0, 0f, 36);
                for (int ii=0; ii < 5; ++ii) {
                    starNode.addItem(addSpriteSimple(hangingSet.getSource(), hangingSet.getMainFrame(), getAverageScale()));
                }
                break;
            case 550:
                // The definition for code 550 must be a Boxed ScreenItem.
                final ScreenItem screenItem = (ScreenItem) ((Boxed) definition).value;
                final CardView cardView = new CardView(this, buttonCode, variant, screenItem);
                cardView.setContent(cardView.buildCard());
                created = cardView;
                break;
            case 553:
                final SpriteRenderer star = addSpriteFromNode(findFrameSet(buttonCode, variant), getScale(1));
                created = star;
                break;
            case 560:
                switch (variant) {
                    case 1: {
                        // Variant 1 uses all three fragments of the shared 560 set and stretches
                        // the middle half of the image (0.25 to 0.75); without a middle frame,
                        // stretch mode 0 is set.
                        final FrameSet myFrames = findFrameSet(buttonCode, variant);
                        final ImageFragment left = myFrames.getFrame(0);
                        final ImageFragment middle = myFrames.getFrame(1);
                        final ImageFragment right = myFrames.getFrame(2);
                        final PromoLayout banner = new PromoLayout(this, buttonCode, variant, myFrames.getSource(), left, middle, right);
                        created = banner;
                        banner.setStretchArea(1f / 4, 0, 1 - 1f / 4, 1);
                        if (middle == null) banner.setStretchMode(0);
                        break;
                    }
                    case 2: {
                        // Variant 2 skips the middle fragment and stretches only the first 18% of
                        // the width, with stretch mode 0 if the end frame is missing.
                        final FrameSet myFrames = findFrameSet(buttonCode, variant);
                        final ImageFragment start = myFrames.getFrame(0);
                        final ImageFragment end = myFrames.getFrame(2);
                        final PromoLayout banner = new PromoLayout(this, buttonCode, variant, myFrames.getSource(), start, null, end);
                        created = banner;
                        banner.setStretchArea(0.0f, 0, 0.18f, 1);
                        if (end == null) banner.setStretchMode(0);
                        break;
                    }
                    default: {
                        // Any other 560 variant is a pooled rectangle filled with a
                        // ColorUtil.blend of opaque black and 0.
                        final StrokeSprite fill = getRectPool();
                        created = fill;
                        fill.setColor(0, ColorUtil.blend(0xFF000000, 0, 187));
                        break;
                    }
                }
                break;
            case 563:
                // Code 563 matches the slot definitions ReelStripNode registers in addHudIcons.
                created = new ReelStripNode(this, buttonCode, variant);
                break;
            case 564:
            case 566:
                final SpriteRenderer sprite = addSpriteFromNode(
                        findFrameSet(buttonCode, variant), getAverageScale());
                // Codes 564 and 566 need a Boxed Integer definition that gives the sprite's frame.
                final int flashMode = ((Integer) ((Boxed) definition).value).intValue();
                sprite.setFrame(flashMode);
                created = sprite;
                break;
            case 565:
                final SpriteRenderer menuBackground =
                        addSpriteFromNode(findFrameSet(buttonCode, variant), getAverageScale());
                created = menuBackground;
                break;
        }
        // Reached by every case that built nothing and by every code not listed above.
        if (created == null) created = super.createObject(buttonCode, variant, definition);
        return created;
    }

    @Override protected SceneNode createStyledElement(final int buttonCode, final int variant, final StyleState state) {
        SceneNode sceneElement = null;
        // Only IntFormat font faces can become icons; createTextLabel returns null for tags
        // without one, and super builds the element instead.
        if (sceneElement == null && state.fontFace instanceof IntFormat) {
            sceneElement = createTextLabel(state.lineStyle, ((IntFormat)state.fontFace).getValue());
        }
        if (sceneElement == null) sceneElement = super.createStyledElement(buttonCode, variant, state);
        return sceneElement;
    }

    @Override public void applyPairs(final ResourceBank bank, PairSet textTable) {
        super.applyPairs(bank, textTable);
        // The null check makes the load happen once; both textures are assigned in the same
        // branch, so effectsTexture is set whenever fontMain is.
        if (fontMain == null) {
            fontMain = (ImageData) bank.loadValueNow(resolveString("Font/FontMain"), 2, 1);
            effectsTexture = (ImageData) bank.loadValueNow(resolveString("Game/Effects"), 2, 1);
        }
    }

    @Override public void transform(final ResourceBank bank) {
        super.transform(bank);
        final FontManager fontOps = getRenderCache();
        // Waits until applyPairs has loaded fontMain, then runs once. Slots 0, 2 and 4 are read
        // for their size mode before being replaced, so they must already be filled.
        if (fontMain != null && !layoutBuilt) {
            layoutBuilt = true;
            final BitmapFont titleFont = FlingFonts.createSmallFont(fontOps, "P2DLTitle", fontMain);
            fontOps.register(titleFont);
            // Only the title font is marked cached; the default font is registered without that
            // flag.
            fontOps.setCached(titleFont.getName(), true);
            putSlot(0, fontOps.createDefaultInstance(titleFont, getSlot(0).getSizeMode()));

            final BitmapFont defaultFont = FlingFonts.createLargeFont(fontOps, "P2DLDefault", fontMain);
            fontOps.register(defaultFont);
            putSlot(2, fontOps.createDefaultInstance(defaultFont, getSlot(2).getSizeMode()));
            putSlot(4, fontOps.createDefaultInstance(defaultFont, getSlot(4).getSizeMode()));

            final BitmapFont counters[] = new BitmapFont[FlingBase.numberLabelCount];
            for (int ff=0; ff < counters.length; ++ff) {
                // Each counter font reads a 128-high band of effectsTexture at 175 + 128 × index:
                // 175 for the first, 303 for the second.
                counters[ff] = FlingBase.createNumberDisplay(fontOps, FlingBase.getNumberLabel(ff), effectsTexture, 1024, 65, ff * 128 + 175, sliceOffsets, 128, 1.0f);
                fontOps.register(counters[ff]);
            }
            // Slot 8, built identically to slot 7, is the colour scheme createObject applies to
            // 508/48.
            putSlot(7, fontOps.createLayout(titleFont, -3, 69.0f));
            putSlot(8, fontOps.createLayout(titleFont, -3, 69.0f));
            FlingScene.updateScore(this, titleFont, defaultFont);
            BonusMeterView.applyBarTiming(this, titleFont, defaultFont);
            FlingLevelView.updateCounter(this, titleFont, defaultFont);
            putSlot(13, fontOps.createLayout(titleFont, -3, 102.0f));

            // Frame set 503/2 must already be registered by addMainButtons; otherwise reading its
            // width throws. A 1000-wide flag would give text sizes of 150 and 110.
            final ImageFragment flagFrame = getDefaultFrame(503, 2);
            final float flagWidth = flagFrame.getLogicalWidth();

            putSlot(17, fontOps.createLayout(titleFont, -3, 0.15f * flagWidth));
            putSlot(18, fontOps.createLayout(defaultFont, -3, flagWidth * 0.11f));

            ColorCardsView.applyColorCardTiming(this, titleFont, defaultFont);
            putSlot(28, fontOps.createLayout(defaultFont, -3, 128.0f));
            putSlot(23, fontOps.createLayout(defaultFont, -3, 76.0f).withScale(0.75f));
            putSlot(24, fontOps.createLayout(defaultFont, -3, 38.0f));
            putSlot(25, fontOps.createLayout(defaultFont, -3, 48.0f).withScale(0.75f));

            final ImageFragment baseImage = getDefaultFrame(542, 0);
            // Slots 26 and 27 are set only if 542/0 has a frame: a third and a sixth of its width.
            if (baseImage != null) {
                final float baseWidth = baseImage.getLogicalWidth();
                putSlot(26, fontOps.createLayout(titleFont, -3, baseWidth / 3));
                putSlot(27, fontOps.createLayout(defaultFont, -3, baseWidth / 6));
            }
        }
    }


    /**
     * Creates a sprite for an icon code: codes below 100 and below 200 use the two grids
     * of the first sprite sheet, higher codes the grid of the second sheet.
     */
    private SpriteRenderer createSprite(final int fontTag, final int fontIndex, final float scale) {
        ImageData spriteSheet; TileGrid sheetFrames;
        int imageIndex;
        if (fontTag < 100) {
            spriteSheet = spriteSheetA; sheetFrames = buttonFrames;
            // Each range subtracts its base, so code 107 becomes cell 7 of altButtonFrames and
            // code 202 becomes cell 2 of gemFrames.
            imageIndex = fontTag + 0;
        } else if (fontTag < 200) {
            spriteSheet = spriteSheetA; sheetFrames = altButtonFrames;
            imageIndex = fontTag - 100;
        } else {
            spriteSheet = spriteSheetB; sheetFrames = gemFrames;
            imageIndex = fontTag - 200;
        }

        // The size is 204.8 × scale × the average screen scale, so an icon at scale 0.29 comes out
        // 59.392 × getAverageScale().
        return addSprite(spriteSheet,
                sheetFrames.cellAt(imageIndex, 1), 0, fontIndex,
                204.8f * scale * getAverageScale());
    }

    /**
     * Creates an icon sprite for a text tag, or returns null when the tag has no icon.
     * Line style 1 uses the small scale.
     */
    private SpriteRenderer createTextLabel(final int align, final int fontTagOrText) {
        // Line style 1 starts at scale 0.29, any other at 1.0, with frame index 0;
        // resolveFontIndex may overwrite either.
        fontIndexOut[0] = 0; fontScaleOut[0] = align == 1 ? 0.29f : 1.0f;
        int fontTag = resolveFontIndex(fontTagOrText, fontIndexOut, fontScaleOut);
        final SpriteRenderer mark;
        // For example, tag 1735552353 resolves to code 4 at 0.29 and draws cell 4 of buttonFrames;
        // 1684174183 resolves to 114 with the caller's scale, drawing cell 14 of altButtonFrames.
        mark = fontTag == 589505315 ? null : createSprite(fontTag, fontIndexOut[0], fontScaleOut[0]);
        return mark;
    }

    // Maps a text tag to an icon code and may set its frame index and scale; 589505315 means no icon.
    private int resolveFontIndex(final int fontTagOrText, final int[] fontIndexOut, final float[] fontScaleOut) {
        final int NO_FONT = 589505315;
        // Code 114 is the result for the two cases that do not assign fontTag themselves.
        int fontTag = 114;
        switch (fontTagOrText) {
            case 1668247673:
                fontScaleOut[0] = 0.29f;
                fontTag = 202;
                break;
            // The only case that leaves the caller's scale unchanged; every other matched tag
            // forces 0.29 whatever the line style.
            case 1684174183:
                break;
            case 1684368499:
                // The only tag that sets a frame index, here 6.
                fontIndexOut[0] = 6;
                fontScaleOut[0] = 0.29f;
                fontTag = 201;
                break;
            case 1700946540:
            case 1700947829:
                fontScaleOut[0] = 0.29f;
                fontTag = 107;
                break;
            case 1700946995:
                fontScaleOut[0] = 0.29f;
                fontTag = 112;
                break;
            case 1700947042:
            case 1700950891:
                fontScaleOut[0] = 0.29f;
                fontTag = 110;
                break;
            case 1700947046:
            case 1700948073:
                fontScaleOut[0] = 0.29f;
                fontTag = 109;
                break;
            case 1700947814:
            case 1700947820:
                fontScaleOut[0] = 0.29f;
                fontTag = 105;
                break;
            case 1700947826:
            case 1700947827:
                fontScaleOut[0] = 0.29f;
                fontTag = 106;
                break;
            case 1700949858:
            case 1700950124:
                fontScaleOut[0] = 0.29f;
                fontTag = 108;
                break;
            case 1701079412:
                fontScaleOut[0] = 0.29f;
                fontTag = 200;
                break;
            case 1718382712:
                fontScaleOut[0] = 0.29f;
                fontTag = 209;
                break;
            case 1735552353:
            case 1818588780:
                fontScaleOut[0] = 0.29f;
                fontTag = 4;
                break;
            case 1885434740:
                fontScaleOut[0] = 0.29f;
                fontTag = 203;
                break;
            case 1886741089:
                fontScaleOut[0] = 0.29f;
                fontTag = 210;
                break;
            case 1886742127:
                fontScaleOut[0] = 0.29f;
                fontTag = 211;
                break;
            case 1918985017:
                fontScaleOut[0] = 0.29f;
                fontTag = 205;
                break;
            case 1918985075:
                fontScaleOut[0] = 0.29f;
                fontTag = 206;
                break;
            case 1919118393:
                fontScaleOut[0] = 0.29f;
                fontTag = 208;
                break;
            case 1919118451:
                fontScaleOut[0] = 0.29f;
                fontTag = 207;
                break;
            case 1936026738:
            case 1936026739:
                fontScaleOut[0] = 0.29f;
                fontTag = 204;
                break;
            case 1952801640:
                fontScaleOut[0] = 0.29f;
                break;
            // Any unlisted tag yields NO_FONT, which createTextLabel turns into a null sprite.
            default:
                fontTag = NO_FONT;
                break;
        }
        return fontTag;
    }
}
