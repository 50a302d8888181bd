package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;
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
 * Level 1 of set 1 opens from the level select (2015); a drag back from the launcher and its
 * release fling the loaded projectile forward, it flies into the blocks and knocks them.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {

    @Test
    public void aDragFromTheLauncherFlingsTheProjectileIntoTheBlocks() throws Exception {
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
        float block = x(physics.getChildSlot(1));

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
        assertTrue("the blocks are hit", Math.abs(x(physics.getChildSlot(1)) - block) > 1);
        start.controller.pause().stop().destroy();
    }

    private static float x(SceneNode n) {
        return n.getPaint().getTranslation(0);
    }
}
