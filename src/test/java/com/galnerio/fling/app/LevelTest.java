package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.Launcher;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.game.screen.GameScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * A level opens from the level select (2015); a drag back from the launcher and its release
 * fling the loaded projectile forward, it flies into the blocks and knocks them; once the targets
 * are gone and all is still the level is complete, OK shows the score screen (2039) and Next
 * opens the next level.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {

    @Test
    public void aShotThatClearsTheTargetsCompletesTheLevelAndNextOpensTheNext() throws Exception {
        StartDriver start = OptionsTest.menu();
        start.run(new String[] {"tap", "400", "185"});
        PlayTest.await(start, "2022 ");
        start.idle(60);
        start.run(new String[] {"tap", "700", "100"});
        PlayTest.await(start, "2023 ");
        start.idle(60);
        start.run(new String[] {"tap", "50", "182"});
        PlayTest.await(start, "2015 ");
        start.idle(90);
        AbstractBuilding level = (AbstractBuilding) (Object)
                ((GameScene) start.engine.getContext().getCurrentScene()).getWorldState().getLevel();
        Launcher launcher = level.getLauncher();
        int ammo = launcher.countAmmo();
        SceneNode physics = level.getPrimaryPart();
        SceneNode block = physics.getChildSlot(1);
        float blockX = x(block);

        // The view rests on the launcher (-8, 1); the drag pulls straight back to its left.
        start.run(new String[] {"drag", "400", "320", "340", "322"});
        start.idle(6);
        assertEquals(1, launcher.getFireCount());
        assertEquals(ammo - 1, launcher.countAmmo());
        Actor shot = null;
        for (int i = 0; i < physics.getChildCount(); i++)
            if (physics.getChildSlot(i) != null && physics.getChildSlot(i).getClass().getSimpleName().equals("Trigger"))
                shot = (Actor) physics.getChildSlot(i);
        assertTrue("the projectile flies forward", shot != null && x(shot) > -8);
        start.idle(20);
        assertTrue("the blocks are hit", block.getParent() == null || Math.abs(x(block) - blockX) > 1);

        // The shot comes to rest and goes off; with every target gone and nothing moving the
        // level is complete (6), and the HUD's OK opens the level complete screen.
        for (int i = 0; i < 60 && level.getState2() != 6; i++)
            start.idle(10);
        assertEquals(6, level.getState2());
        start.idle(20);
        start.run(new String[] {"tap", "247", "387"});
        PlayTest.await(start, "2039 ");
        assertTrue(level.getHitCount() >= 2);
        assertEquals(level.getDefinition().getGradeFor(level.getHitCount()), level.getGradeIndex());
        // Next opens the set's next level.
        start.idle(360);
        start.run(new String[] {"tap", "680", "396"});
        PlayTest.await(start, "2015 ");
        assertNotSame(level, ((GameScene) start.engine.getContext().getCurrentScene()).getWorldState().getLevel());
        start.controller.pause().stop().destroy();
    }

    private static float x(SceneNode n) {
        return n.getPaint().getTranslation(0);
    }
}
