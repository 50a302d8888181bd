/*
 * Builds a screen around a single DualLayer node that the widget factory creates from two ids and
 * a Holder spec. The constructor registers the id pair as rules through mixAudioBuffer.
 * createPlayer builds the node on first use, adds this screen as its listener and caches it in
 * contentNode. createItemNode starts that cached node and attaches it to a fresh item frame, and
 * releasePlayer drops the cache. When a visit reaches the content node with parentPenultimateId 0,
 * stopAudio runs; it posts the screen's params as a pending message when they exist and otherwise
 * defers to the superclass.
 */
package com.nornetor.game.screen;
import com.nornetor.c.visit.Element;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.ui.list.Holder;

/**
 *  Scene that displays a dual-layer content node.
 */
public class ContentScene extends AppScreen {

    private DualLayer contentNode;
    private final int primaryId;
    private final int secondaryId;
    private final Holder contentSpec;

    public ContentScene(ScreenFactory factory, int type, int flags, ScreenArgs args, int id1, int id2, Holder props) {
        super(factory, type, flags, args);
        setName("ScnScene");

        primaryId = id1;
        secondaryId = id2;
        // Each later call to createContent builds from this stored spec, so a node rebuilt after
        // releasePlayer uses the same props the constructor was given.
        contentSpec = (Holder) props.copy();

        PairSet rules = new PairSet(new int[]{id1, id2});
        mixAudioBuffer(0, rules);

        // The content node is created here and reused by createPlayer until releasePlayer clears
        // it. After that, the next createItemNode builds a fresh node and registers this screen
        // as its listener again.
        setLayers(createPlayer());
    }

    /**
     *  Create or reuse dual-layer.
     */
    protected DualLayer createPlayer() {
        // Because of the null check, one node gets one listener registration; createItemNode and
        // the constructor share the cached node instead of each making their own.
        if (contentNode == null) {
            contentNode = createContent(contentSpec);
            contentNode.addListener(this);
        }
        return contentNode;
    }

    @Override
    protected SceneNode createItemNode() {
        ChildManager rootNode = (ChildManager) getWidgetFactory().createItemFrame(511, 1);

        DualLayer contentItem = createPlayer();
        contentItem.start();
        rootNode.attachNode(contentItem);

        return rootNode;
    }

    /**
     *  Create content display.
     */
    protected DualLayer createContent(Holder props) {
        return getWidgetFactory().createDualLayer(primaryId, secondaryId, props);
    }

    @Override
    protected void releasePlayer() {
        super.releasePlayer();

        // Clearing this after the superclass release makes the next createPlayer call build and
        // register a new node.
        contentNode = null;
    }

    @Override
    public void visitAll(Element next, int parentId, int parentPenultimateId) {
        super.visitAll(next, parentId, parentPenultimateId);

        // Only the cached content node, reached with parentPenultimateId 0, triggers
        // stopAudio(true); every other element gets only the superclass visit.
        if (next == contentNode && parentPenultimateId == 0) {
            stopAudio(true);
        }
    }

    @Override
    protected boolean stopAudio(boolean forward) {
        boolean started;

        Range callbackRange = getParams();
        // With params present, handling goes to the base screen as a pending message and is
        // reported as started without calling the superclass; with null params the superclass
        // result is returned.
        if (callbackRange != null) {
            getBaseScreen().setPendingMessage(callbackRange);
            started = true;
        } else {
            started = super.stopAudio(forward);
        }

        return started;
    }
}
