/*
 * Shows a story's content node and slowly pans it sideways. The constructor registers rules for
 * the story and its button and sets two channel slots. createItemNode attaches the story node and
 * a button that carries the params range, or posts the params as a pending message when there is
 * no story node. onDepthChanged starts a secondary mixer entry once, adopts its duration as the
 * fade end, and offsets the content by an eased blend. renderAudio and onClose reset
 * pendingRequest, and onClose also clears audio slot 1.
 */
package com.nornetor.game.screen;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.WidgetFactory;

/**
 *  Story screen.
 */
public class StoryScene extends AppScreen {

    /**
     * Allocated once for the class and used as channel slot 1.
     */
    protected static final int startFrame = allocateId();

    /** Time at which scrolling starts. */
    private int fadeStartTime;

    /** Time at which scrolling ends. */
    private int fadeEndTime;

    /** Storyline ID. */
    private final int storyId;

    private int[] durationOut;
    private int pendingRequest;

    /**
     *  Constructor.
     */
    public StoryScene(ScreenFactory factory, int type, int flags, ScreenArgs args, int storyIntegralId) {
        super(factory, type, flags, args);
        fadeStartTime = 2000;
        fadeEndTime = 8000;
        // One-slot out parameter through which playEntryById returns the entry's duration.
        durationOut = new int[1];
        pendingRequest = 0;

        storyId = storyIntegralId;

        // Add rules.
        PairSet spec = new PairSet(2);
        spec.addPair(539, storyIntegralId);
        spec.addPair(508, 45);
        mixAudioBuffer(0, spec);

        setChannelSlot(0, -2);
        setChannelSlot(1, startFrame);

        setName("ScnStory");
    }

    /**
     *  Return ID of content.
     */
    public final int getStoryId() {
        return storyId;
    }

    /** Same as getStoryId. */
    public final int createPlayer() {
        // Returns the same value as getStoryId.
        return storyId;
    }

    @Override
    public void renderAudio(ResourceBank bank) {
        super.renderAudio(bank);
        pendingRequest = 0;
    }

    @Override
    protected SceneNode createItemNode() {
        WidgetFactory factory;
        ChildManager rootNode;

        factory = getWidgetFactory();
        rootNode = (ChildManager) factory.createItemFrame(511, 1);

        SceneNode entity = (SceneNode) factory.findChildObject(539, storyId, null);
        if (entity == null) {
            getBaseScreen().setPendingMessage(getParams());
        } else {
            rootNode.attachChild(entity);

            Range paramRange = getParams();
            SceneNode storyButton = rootNode.attachItem(45, 1852143732);
            storyButton.getColliderField().setEventTyped(paramRange.getFlags(), paramRange.getMinValue(), paramRange.getMaxValue());
        }

        return rootNode;
    }

    @Override
    protected SceneNode createDefaultNode() {
        return (SceneNode) getWidgetFactory().getOrCreateChild(503, 0);
    }

    @Override
    public void onOpen() {
        super.onOpen();
    }

    @Override
    public void onClose() {
        super.onClose();

        if (pendingRequest != 0) {
            clearAudioSlot(1);
            pendingRequest = 0;
        }
    }

    @Override
    protected void onDepthChanged(int depth) {
        super.onDepthChanged(depth);

        if (!getBaseScreen().hasPendingMessage()) {

            // A request starts only while none is pending. A nonzero result replaces the default
            // fade end of 8000 with the returned duration.
            if (depth > 0 && pendingRequest == 0) {

                pendingRequest = getSecondaryMixer().playEntryById(0, 0, 2, false, durationOut);
                if (pendingRequest != 0) {
                    fadeEndTime = durationOut[0];
                }
            }

            int endTime = fadeEndTime;
            int time = getElapsedTime2();
            float blend = 0;
            // With the defaults 2000 and 8000 and an elapsed time of 5000, the blend is 3000 /
            // 6000 = 0.5 before cosine easing. Before 2000 it stays 0, and after 8000 it is capped
            // at 1.
            if (time >= fadeStartTime) {
                blend = (float) (time - fadeStartTime) / (endTime - fadeStartTime);
                blend = Math.min(blend, 1);
                blend = MathUtil.cosineInterp(0, 1, blend);
            }

            ChildManager rootPlayer = getPlayerSource();
            SceneNode contentNode = rootPlayer.getContent();
            Box3 rootPath = rootPlayer.getBounds();
            Box3 nodePath = contentNode.getBounds();
            // startX is how far the content overhangs the root horizontally, and startY centres it
            // vertically by half the height difference. For example, a root 800 wide and content
            // 1200 wide give an offset of -400 at blend 1.
            float startX = nodePath.getWidth() - rootPath.getWidth();
            float startY = rootPath.getHeight() - nodePath.getHeight();
            startY /= 2;

            contentNode.ensurePaint().offset(blend * -startX, startY, 0);
        }
    }
}
