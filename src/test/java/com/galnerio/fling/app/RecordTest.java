package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.ThresholdLevel;
import com.nornetor.game.screen.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Records across a restart: a level's best score and the chosen level set (saved_game_0_0), the
 * profile's data (user_0) are written by the game's own save on a screen change and read back at
 * the next start; the store's record (grab, "VALIDATE" first) is written and read back.
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {

    static AppState profile(StartDriver start) {
        return (AppState) start.engine.getBaseScreen().getScreenState();
    }

    @Test
    public void progressProfileAndStoreRecordSurviveARestart() throws Exception {
        // No store app on the device: the store's record is only what the game itself saves.
        StartDriver start = OptionsTest.menu(null);
        LevelSetContainer game = (LevelSetContainer) profile(start).getWorld();
        ((ThresholdLevel) game.getLevel(0, 0)).setPeak(1234);
        game.setCurrentSetIndex(2);
        profile(start).getPropertyMap().putInt("NUM_DIFFICULTIES_COMPLETED", 1);
        assertFalse(start.engine.getEffectsManager().queryRestore());
        assertTrue(start.engine.getEffectsManager().queryPurchases());
        start.run(new String[] {"tap", "383", "348"}); // options and back: the screens save
        start.idle(30);
        start.run(new String[] {"back"});
        start.idle(30);
        start.controller.pause().stop().destroy();

        start = OptionsTest.menu(null);
        game = (LevelSetContainer) profile(start).getWorld();
        assertEquals(1234, ((ThresholdLevel) game.getLevel(0, 0)).getPeak());
        assertEquals(2, game.getCurrentSetIndex());
        assertEquals(1, profile(start).getPropertyMap().getInt("NUM_DIFFICULTIES_COMPLETED"));
        assertTrue(start.engine.getEffectsManager().queryRestore());

        // The store's record is checked when read: a changed byte fails it, and nothing is read.
        java.io.File record = null;
        for (java.io.File f : start.controller.get().getFilesDir().listFiles())
            if (f.getName().startsWith("grab")) record = f;
        byte[] bytes = java.nio.file.Files.readAllBytes(record.toPath());
        bytes[bytes.length / 2] ^= 0x5a;
        java.nio.file.Files.write(record.toPath(), bytes);
        assertFalse(start.engine.getEffectsManager().queryRestore());
    }
}
