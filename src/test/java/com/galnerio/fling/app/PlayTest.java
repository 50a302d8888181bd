/*
 * Drives the app from launch through Play, the level-set select and a set's level select, checking
 * what each screen shows and that back walks the path in reverse. The cards are found by a
 * recursive search of the scene tree, and their spacing is read from each node's back-paint
 * translation. Each navigation step runs a command and then waits for the expected screen's prefix
 * with await, which LevelTest also uses; the idle frames after each screen change let it come in
 * before it takes a tap.
 */
package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.layout.ListGrid;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.screen.AppCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the main menu opens the level-set select, its sets side by side, locked ones disabled;
 * the first set opens its level select with level 1 open and level 2 locked; back returns step by
 * step to the menu.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

    /**
     * Polls the current screen's name every 10 frames for at most 400 frames (40 checks), so a
     * screen reached after 40 frames is seen on the fifth check.
     */
    static void await(StartDriver start, String screen) throws Exception {
        for (int frames = 0; frames < 400 && !start.screen().startsWith(screen); frames += 10)
            start.idle(10);
        // The assertion message is the screen actually reached, so a timeout reports where the app
        // stopped.
        assertTrue(start.screen(), start.screen().startsWith(screen));
    }

    @Test
    public void playOpensTheLevelSetAndLevelSelectsAndBackReturns() throws Exception {
        StartDriver start = new StartDriver();
        start.launch();
        await(start, "2004 ");
        start.idle(60);
        start.run(new String[] {"tap", "400", "185"});
        await(start, "2022 ReelSpinView");
        start.idle(120);
        LevelSetContainer sets = (LevelSetContainer) ((AppCore) start.engine.getBaseScreen()).getLevel();
        List<SceneNode> cards = find(start.engine.getBaseScreen().getCurrentScene(), BonusMeterView.class, new ArrayList<>());
        assertEquals(sets.getLevelSetCount(), cards.size());
        // For each pair of neighbouring cards, the later one's x must lie at least one card width
        // past the earlier, so the cards neither overlap nor go out of order.
        for (int i = 1; i < cards.size(); i++)
            assertTrue("set " + i + " lies past set " + (i - 1), x(cards.get(i)) - x(cards.get(i - 1))
                    >= cards.get(i).getPath().getWidth());
        int last = cards.size() - 1;
        // Only the two ends are checked: the first set is complete and enabled, and the last is
        // incomplete and disabled.
        assertTrue(sets.getLevelSet(0).isComplete() && !cards.get(0).hasAnyFlag(DISABLED));
        assertTrue(!sets.getLevelSet(last).isComplete() && cards.get(last).hasAnyFlag(DISABLED));
        start.run(new String[] {"tap", "100", "100"});
        await(start, "2023 ");
        start.idle(60);
        SceneNode grid = find(start.engine.getBaseScreen().getCurrentScene(), ListGrid.class, new ArrayList<>()).get(0);
        assertFalse("level 1 open", grid.getChildSlot(0).hasAnyFlag(DISABLED));
        assertTrue("level 2 locked", grid.getChildSlot(1).hasAnyFlag(DISABLED));
        start.run(new String[] {"back"});
        await(start, "2022 ");
        start.idle(60);
        assertFalse("a locked set stays locked", sets.getLevelSet(last).isComplete());
        // The list scrolls: a drag brings the third set (open) and the fourth (locked) in.
        start.run(new String[] {"drag", "700", "240", "100", "240"});
        start.idle(60);
        start.run(new String[] {"tap", "700", "200"});
        start.idle(60);
        assertTrue("the locked fourth set does not open", start.screen().startsWith("2022 "));
        start.run(new String[] {"tap", "262", "200"});
        await(start, "2023 ");
        // Set indices start at 0, so the third set opened by the tap is index 2.
        assertEquals(2, sets.getCurrentSetIndex());
        start.run(new String[] {"back"});
        await(start, "2022 ");
        start.idle(60);
        start.run(new String[] {"back"});
        await(start, "2004 ");
        start.controller.pause().stop().destroy();
    }

    /** The flag of a disabled item (SelectableNode.setEnabled(false)). */
    private static final int DISABLED = 4194304;

    private static float x(SceneNode n) {
        // Reads the x of the back paint rather than the paint used elsewhere, so spacing is
        // measured the way the cards are placed.
        return n.getBackPaint().getTranslation(0);
    }

    /** The nodes of the given class under n, in child order. */
    static List<SceneNode> find(SceneNode n, Class<?> type, List<SceneNode> found) {
        // Pre-order depth-first: a matching node comes before its descendants, and n itself counts
        // if it matches.
        if (type.isInstance(n))
            found.add(n);
        // Goes up to the capacity, not the child count, and skips empty slots, so children after a
        // gap are still reached.
        for (int i = 0; i < n.getChildCapacity(); i++)
            if (n.getChildSlot(i) != null)
                find(n.getChildSlot(i), type, found);
        return found;
    }
}
