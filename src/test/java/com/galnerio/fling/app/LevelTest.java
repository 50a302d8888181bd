package com.galnerio.fling.app;

import static org.junit.Assert.assertTrue;

import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.game.screen.GameScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the start, a level cell of the level select opens the level: the game screen with the
 * level's launcher loaded with ammo.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {

    private static void await(StartDriver start, String screen) throws Exception {
        for (int frames = 0; frames < 400 && !start.screen().startsWith(screen); frames += 10)
            start.idle(10);
        assertTrue(start.screen(), start.screen().startsWith(screen));
    }

    @Test
    public void aLevelCellOpensTheLevel() throws Exception {
        StartDriver start = new StartDriver();
        start.launch();
        await(start, "2004 ");
        start.run(new String[] {"tap", "400", "185"});
        await(start, "2022 ");
        start.idle(120);
        start.run(new String[] {"tap", "100", "100"});
        await(start, "2023 ");
        start.idle(60);
        start.run(new String[] {"tap", "50", "182"});
        await(start, "2015 ");
        start.idle(60);
        GameScene scene = (GameScene) start.engine.getContext().getCurrentScene();
        AbstractBuilding level = (AbstractBuilding) scene.getWorldState().getLevel();
        assertTrue(level.getLauncher().countAmmo() > 0);
        start.controller.pause().stop().destroy();
    }
}
