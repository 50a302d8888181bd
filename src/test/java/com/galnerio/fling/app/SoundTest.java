package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.nornetor.android.audio.MediaPlayerHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sound: the main menu (2004) plays its title tune through a MediaPlayer, which pauses with the
 * activity; the options' music row sets the player's volume (0 mutes it).
 */
@RunWith(StartDriver.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {

    @Test
    public void menuMusicPlaysFollowsTheMusicVolumeAndPausesWithTheActivity() throws Exception {
        StartDriver start = OptionsTest.menu();
        MediaPlayer tune = ((MediaPlayerHandle) start.engine.getResourceBank()
                .findValue("assets:/Audio/Tune_Title.mp3", 0)).getPlayer();
        for (int frames = 0; frames < 200 && !tune.isPlaying(); frames += 10)
            start.idle(10); // the tune starts once the menu has come in
        assertTrue(tune.isPlaying());
        assertEquals(7 / 9f, shadowOf(tune).getLeftVolume(), 1e-4);
        start.run(new String[] {"tap", "383", "348"});
        start.idle(60);
        assertEquals("2010 OptionsScene", start.screen());
        for (int step = 0; step < 3; step++) // music 7 -> 8 -> 9 -> 0
            start.run(new String[] {"tap", "497", "240"});
        assertEquals(0f, shadowOf(tune).getLeftVolume(), 0);
        assertTrue(tune.isPlaying());
        start.controller.pause();
        start.idle(5);
        assertEquals(false, tune.isPlaying());
    }
}
