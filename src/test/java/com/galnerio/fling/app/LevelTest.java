package com.galnerio.fling.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.Launcher;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.game.screen.GameScene;
import com.nornetor.ui.screens.ScreenBase;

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
        StartDriver start = openFirstLevelOfSecondSet();
        AbstractBuilding level = current(start);
        Launcher launcher = level.getLauncher();
        int ammo = launcher.countAmmo();
        com.nornetor.game.core.StructLevel next = ((com.nornetor.game.core.LevelSetContainer)
                ((com.nornetor.game.screen.AppCore) start.engine.getBaseScreen()).getLevel()).getLevel(1, 1);
        assertFalse("the set's next level starts locked", next.isCompleted());
        SceneNode physics = level.getPrimaryPart();
        SceneNode block = com.nornetor.c.scene.NodeUtils.findChildByName(physics, "Block1");
        float blockX = x(block);

        // The view rests on the launcher (-8, 1); the drag pulls straight back to its left.
        int played = playedEffects(level);
        start.run(new String[] {"drag", "400", "320", "340", "322"});
        start.idle(6);
        assertEquals(1, launcher.getFireCount());
        assertTrue("the launch sounds", playedEffects(level) > played);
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
        for (int i = 0; i < 60 && level.getResultState() != 6; i++)
            start.idle(10);
        assertEquals(6, level.getResultState());
        start.idle(20);
        start.run(new String[] {"tap", "247", "387"});
        PlayTest.await(start, "2039 ");
        assertTrue(level.getHitCount() >= 2);
        assertEquals(level.getDefinition().getGradeFor(level.getHitCount()), level.getGradeIndex());
        assertEquals("the score 2039 counts up to", level.getHitCount(), level.getTotalScore());
        // Next opens the set's next level, which the win has unlocked; a level that starts after
        // a won one shows an interstitial video.
        start.idle(360);
        start.run(new String[] {"tap", "680", "396"});
        PlayTest.await(start, "2015 ");
        assertNotSame(level, current(start));
        assertTrue("the win unlocked it", next.isCompleted());
        assertEquals(1211, AdvertTest.shownFullScreen(start));
        com.nornetor.property.PropertyMap profile = ((com.nornetor.game.screen.AppCore) start.engine.getBaseScreen())
                .getAppState().getPropertyMap();
        // The campaign's death stats, recorded once the round is over, count what the shot and its
        // blast ended: the two astros, and the machine beyond them.
        assertEquals(2, profile.getInt("ASTRO.NUM_DEAD"));
        assertEquals(1, profile.getInt("MACHINE.NUM_DEAD"));
        // Nobody signed in to the games service: the round's achievements and the new best are
        // not posted.
        assertEquals(null, posted(start, "CgkI00000000EAIQGA"));
        assertEquals(null, posted(start, com.galnerio.astro.level.CampaignWorld.getLeaderboardId(1)));
        start.controller.pause().stop().destroy();
    }

    @Test
    public void aRoundWonOverTwoShotsIsGradedOnTheHitsOfBoth() throws Exception {
        StartDriver start = openFirstLevelOfSecondSet();
        AbstractBuilding level = current(start);
        Launcher launcher = level.getLauncher();
        // A pull up and back: the shot knocks most of the blocks, and a target is left.
        start.run(new String[] {"drag", "400", "320", "330", "260"});
        for (int i = 0; i < 60 && launcher.getState() != 101; i++)
            start.idle(10);
        int firstHits = level.getHitCount();
        assertTrue(firstHits > 0);
        start.idle(30);
        start.run(new String[] {"drag", "394", "389", "334", "391"});
        for (int i = 0; i < 60 && level.getResultState() != 6; i++)
            start.idle(10);
        assertEquals(6, level.getResultState());
        assertEquals(2, launcher.getFireCount());
        // The grade counts the hits of both shots, as the level's score does.
        assertTrue(level.getHitCount() > firstHits);
        assertEquals(level.getTotalScore(), level.getHitCount());
        assertEquals(level.getDefinition().getGradeFor(level.getTotalScore()), level.getGradeIndex());
        start.controller.pause().stop().destroy();
    }

    @Test
    public void shotsThatMissEveryTargetFailTheLevelRetryRestartsItAndMenuLeaves() throws Exception {
        StartDriver start = openFirstLevelOfSecondSet();
        AbstractBuilding level = missEveryShot(start);
        // Out of shots with the targets left: the level fails (5) and shows 2019.
        assertEquals(5, level.getResultState());
        // Its Retry and Menu buttons sit below the picture: the page scrolls up to them.
        start.run(new String[] {"drag", "600", "400", "600", "100"});
        start.idle(60);
        start.run(new String[] {"tap", "346", "448"});
        PlayTest.await(start, "2015 ");
        start.idle(90);
        // The missed shots still knocked four blocks, which the level's grades count as its best
        // grade, and the results record that as 2 (GameResults.recordGame); a video needs a
        // recorded result of 1 or more, so the new start shows a video.
        assertEquals(1211, AdvertTest.shownFullScreen(start));
        // The level starts over with a full launcher (missEveryShot checks that none was fired).
        missEveryShot(start);
        start.run(new String[] {"drag", "600", "400", "600", "100"});
        start.idle(60);
        start.run(new String[] {"tap", "486", "448"});
        PlayTest.await(start, "2004 ");
        start.controller.pause().stop().destroy();
    }

    @Test
    public void pauseResumesOffersOptionsRestartsAndExitsToTheMenu() throws Exception {
        StartDriver start = openFirstLevelOfSecondSet();
        // The level's own start tune plays. The campaign's cue sheet (WaveSpawner) names the
        // level's tunes: the start tune after the ground's surface (Green), the theme after the
        // level's kind (Basic; Boss only on a set's boss levels).
        android.media.MediaPlayer tune = ((com.nornetor.android.audio.MediaPlayerHandle) start.engine.getResourceBank()
                .findValue("assets:/Audio/LevelStart_Green.mp3", 0)).getPlayer();
        assertTrue(tune.isPlaying());
        assertTrue(start.engine.getResourceBank().findValue("assets:/Audio/BGTheme_Basic.mp3", 0) != null);
        assertTrue(start.engine.getResourceBank().findValue("assets:/Audio/BGTheme_Boss.mp3", 0) == null);
        start.run(new String[] {"drag", "400", "320", "460", "322"});
        AbstractBuilding level = current(start);
        assertEquals(1, level.getLauncher().getFireCount());
        // The HUD's pause button opens 2016; its first row resumes the same round.
        pause(start);
        start.run(new String[] {"tap", "400", "112"});
        PlayTest.await(start, "2015 ");
        assertEquals(1, level.getLauncher().getFireCount());
        // Options, and back to the pause menu.
        pause(start);
        start.run(new String[] {"tap", "392", "368"});
        PlayTest.await(start, "2010 ");
        start.run(new String[] {"back"});
        PlayTest.await(start, "2016 ");
        start.idle(60);
        // Restart starts the round over with a full launcher.
        start.run(new String[] {"tap", "400", "176"});
        PlayTest.await(start, "2015 ");
        start.idle(60);
        AbstractBuilding restarted = current(start);
        assertEquals(0, restarted.getLauncher().getFireCount());
        assertEquals(4, restarted.getLauncher().countAmmo());
        // Exit leaves for the main menu.
        pause(start);
        start.run(new String[] {"tap", "400", "240"});
        PlayTest.await(start, "2004 ");
        // The level's sound ends with it, and the menu's title tune comes back.
        assertFalse("the level's tune stops with it", tune.isPlaying());
        android.media.MediaPlayer title = ((com.nornetor.android.audio.MediaPlayerHandle) start.engine.getResourceBank()
                .findValue("assets:/Audio/Tune_Title.mp3", 0)).getPlayer();
        for (int frames = 0; frames < 200 && !title.isPlaying(); frames += 10)
            start.idle(10);
        assertTrue(title.isPlaying());
        start.controller.pause().stop().destroy();
    }

    @Test
    public void theCampaignsMachineAndVehiclesStandOnTheirJointsAndSwingTheirArms() throws Exception {
        StartDriver start = openFirstLevelOfSecondSet();
        SceneNode physics = current(start).getPrimaryPart();
        com.galnerio.astro.level.MachineActor machine = null;
        com.galnerio.astro.level.Biped cart = null;
        com.galnerio.astro.level.Striker striker = null;
        Actor arm = null;
        java.util.List<Actor> wheels = new java.util.ArrayList<>();
        for (int i = 0; i < physics.getChildCount(); i++) {
            SceneNode n = physics.getChildSlot(i);
            if (n instanceof com.galnerio.astro.level.MachineActor) machine = (com.galnerio.astro.level.MachineActor) n;
            if (n instanceof com.galnerio.astro.level.Biped) cart = (com.galnerio.astro.level.Biped) n;
            if (n instanceof com.galnerio.astro.level.Striker) striker = (com.galnerio.astro.level.Striker) n;
            if (n instanceof Actor && ((Actor) n).getType() == 20101)
                if (((Actor) n).getLevel() == 16) arm = (Actor) n; else if (x(n) < 19) wheels.add((Actor) n);
        }
        Actor tool = machine.getTool(0);
        com.nornetor.c.q.simulation.TargetBehavior joint = (com.nornetor.c.q.simulation.TargetBehavior)
                machine.getActorBody().findJoint(tool.getActorBody());
        com.nornetor.c.q.simulation.TargetBehavior armJoint = (com.nornetor.c.q.simulation.TargetBehavior)
                striker.getActorBody().findJoint(arm.getActorBody());
        assertEquals(2, wheels.size());
        // The machine's left tool hangs at its joint, half a metre left of the body and 0.45 above
        // it; its motor swings it to and fro between the joint's limits, 0 and 30 degrees. The
        // cart (type 20046, variant 0) stands on its two wheels, each held a metre to its side and
        // half a metre below it. The striker (variant 1) swings its arm on a motor between -90
        // degrees and 0.
        float least = Float.MAX_VALUE, most = -Float.MAX_VALUE;
        float armLeast = Float.MAX_VALUE, armMost = -Float.MAX_VALUE;
        for (int frame = 0; frame < 90; frame++) {
            start.idle(1);
            least = Math.min(least, joint.getAngle());
            most = Math.max(most, joint.getAngle());
            armLeast = Math.min(armLeast, armJoint.getAngle());
            armMost = Math.max(armMost, armJoint.getAngle());
            assertEquals(x(machine) - 0.5f, x(tool), 0.05f);
            assertEquals(y(machine) + 0.45f, y(tool), 0.05f);
            assertEquals(0.75f, y(cart), 0.05f);
            for (Actor wheel : wheels) {
                assertEquals(1f, Math.abs(x(wheel) - x(cart)), 0.05f);
                assertEquals(y(cart) - 0.5f, y(wheel), 0.05f);
            }
        }
        assertTrue(least + " .. " + most, least > -0.05f && most < 0.57f && most - least > 0.3f);
        assertTrue(armLeast + " .. " + armMost, armLeast > -1.62f && armMost < 0.05f && armMost - armLeast > 1f);
        // A vehicle shows its damage once its health is down to three quarters, not before.
        SceneNode body = cart.getMainPart();
        cart.notifyDamage(4, 16, 20);
        assertTrue(body.getChildSlot(3) == null);
        cart.notifyDamage(1, 15, 20);
        assertTrue(body.getChildSlot(3) != null);
        start.controller.pause().stop().destroy();
    }

    @Test
    public void afterTheSignInTheGamesServiceIsPostedTheAchievementsAndBestAWonRoundReaches() throws Exception {
        StartDriver start = OptionsTest.menu();
        ScreenBase games = start.engine.getScreenManager().findScreen("GOOGLE");
        // Back on the menu, the game's own banner links the services: the games service's button
        // opens its page (2048). Its leaderboards and achievements items ask the player to sign
        // in and start nothing; its sign-in button signs the player in, and then they start the
        // service's leaderboards and achievements screens.
        start.run(new String[] {"tap", "383", "348"});
        PlayTest.await(start, "2010 ");
        start.run(new String[] {"back"});
        PlayTest.await(start, "2004 ");
        start.idle(90);
        start.run(new String[] {"tap", "92", "40"});
        PlayTest.await(start, "2048 ");
        assertFalse(games.isActive());
        start.idle(30);
        org.robolectric.shadows.ShadowActivity activity = org.robolectric.Shadows.shadowOf(start.controller.get());
        String[][] items = {{"tap", "375", "200"}, {"tap", "491", "265"}};
        String[] messages = {"Sign in to see leaderboards.", "Sign in to see achievements."};
        String[] screens = {"com.google.android.gms.games.VIEW_LEADERBOARDS", "com.google.android.gms.games.VIEW_ACHIEVEMENTS"};
        for (int i = 0; i < 2; i++) {
            start.run(items[i]);
            assertEquals(messages[i], org.robolectric.Shadows.shadowOf(
                    org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        assertEquals(null, activity.getNextStartedActivity());
        start.run(new String[] {"tap", "400", "375"});
        start.idle(10);
        assertTrue("signed in", games.isActive());
        for (int i = 0; i < 2; i++) {
            start.run(items[i]);
            assertEquals(screens[i], activity.getNextStartedActivityForResult().intent.getAction());
        }
        start.run(new String[] {"back"});
        PlayTest.await(start, "2004 ");
        start.idle(60);
        AbstractBuilding level = current(openFirstLevelOfSecondSet(start));
        start.run(new String[] {"drag", "400", "320", "340", "322"});
        for (int i = 0; i < 60 && level.getResultState() != 6; i++)
            start.idle(10);
        start.idle(20);
        start.run(new String[] {"tap", "247", "387"});
        PlayTest.await(start, "2039 ");
        long best = level.getTotalScore();
        start.idle(360);
        start.run(new String[] {"tap", "680", "396"});
        PlayTest.await(start, "2015 ");
        // Once the round is over its tallies reach the service's achievements (the first: three
        // things ended), and the new best the world's leaderboard (the sum of its levels' bests).
        assertEquals(Long.valueOf(3), posted(start, "CgkI00000000EAIQGA"));
        assertEquals(Long.valueOf(best), posted(start, com.galnerio.astro.level.CampaignWorld.getLeaderboardId(1)));
        start.controller.pause().stop().destroy();
    }

    @Test
    public void theShareButtonStartsTheChooserWithAPictureOfTheLevelAndTheLevelGoesOn() throws Exception {
        // Not signed in to Facebook, the share goes to the chooser: the level's picture, read
        // back from an off-screen surface of the render device (blank here: the GL stand-in draws
        // nothing), its name and its store link.
        StartDriver start = openFirstLevelOfSecondSet();
        start.run(new String[] {"tap", "78", "401"});
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(start.controller.get()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.hasExtra(android.content.Intent.EXTRA_STREAM));
        assertEquals("Fling", send.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
        start.idle(30);
        pause(start);
        start.controller.pause().stop().destroy();
    }

    @Test
    public void aSlotWithNoLevelFileOpensAsABlankLevelThatPauseLeaves() throws Exception {
        // The third set's first slot has no level file: it opens as a blank level, which loads
        // every store of its world; with no launcher of its own it gets an empty one.
        StartDriver start = openFirstLevel(OptionsTest.menu(), new String[] {"drag", "700", "240", "100", "240"},
                new String[] {"tap", "262", "200"});
        AbstractBuilding level = current(start);
        assertEquals(null, level.getDefinition().getShapeNames());
        assertEquals(0, level.getLauncher().countAmmo());
        pause(start);
        start.run(new String[] {"tap", "400", "240"});
        PlayTest.await(start, "2004 ");
        start.controller.pause().stop().destroy();
    }

    @Test
    public void anAmmoWithNoIconKeepsItsSizeOnItsCounter() throws Exception {
        // The launcher's counters are built as the level's slot panel builds them; 20027 has no
        // icon in the counters' table, so the ammo itself is shown.
        StartDriver start = openFirstLevelOfSecondSet();
        SceneNode ammo = new SceneNode(null, 20027, 0);
        ammo.setPaint(new com.nornetor.c.q.matrix.UniformScaleTransform());
        ammo.setBounds(new com.nornetor.c.q.geometry.Box3(0, 0, 0, 10, 10, 0.1f));
        start.engine.getWidgetFactory().createWith(508, 67, com.nornetor.ui.list.StyleState.forNode(ammo));
        assertEquals(1f, ammo.getPaint().getScaleComponent(0), 0f);
        start.controller.pause().stop().destroy();
    }

    /** What the games service was posted under the id, or null. */
    private static Long posted(StartDriver start, String id) throws Exception {
        java.lang.reflect.Field client = com.nornetor.android.games.GamesClient.class.getDeclaredField("apiClient");
        client.setAccessible(true);
        return ((com.google.a.a.a.a_2) client.get(start.engine.getScreenManager().findScreen("GOOGLE"))).b().getSubmitted(id);
    }

    private static StartDriver openFirstLevelOfSecondSet() throws Exception {
        return openFirstLevelOfSecondSet(OptionsTest.menu());
    }

    /** From the main menu: Play, the second set's card, its first level (2015). */
    private static StartDriver openFirstLevelOfSecondSet(StartDriver start) throws Exception {
        return openFirstLevel(start, new String[] {"tap", "700", "100"});
    }

    /** From the main menu: Play, a set's card (the commands that reach it), its first level (2015). */
    private static StartDriver openFirstLevel(StartDriver start, String[]... card) throws Exception {
        start.run(new String[] {"tap", "400", "185"});
        PlayTest.await(start, "2022 ");
        for (String[] command : card) {
            start.idle(60);
            start.run(command);
        }
        PlayTest.await(start, "2023 ");
        start.idle(60);
        start.run(new String[] {"tap", "50", "182"});
        // The set's intro story (2038) shows before its first level, its pages side by side (the
        // content that it scrolls over is as wide as they are together); its button goes on.
        PlayTest.await(start, "2038 ");
        SceneNode story = start.engine.getBaseScreen().getCurrentScene().getPlayerSource().getContent();
        assertEquals(4 * story.getChildSlot(0).getBounds().getWidth(), story.getBounds().getWidth(), 1f);
        start.idle(30);
        start.run(new String[] {"tap", "90", "387"});
        PlayTest.await(start, "2015 ");
        start.idle(90);
        return start;
    }

    /** The HUD's pause button opens the pause menu (2016), which takes taps once it has come in. */
    private static void pause(StartDriver start) throws Exception {
        start.run(new String[] {"tap", "90", "92"});
        PlayTest.await(start, "2016 ");
        start.idle(60);
    }

    /** How many samples the level's sound channels that are SoundPools (its effects) have played. */
    private static int playedEffects(AbstractBuilding level) throws Exception {
        int played = 0;
        for (int i = 0; i < 4; i++) {
            Object channel = level.getSoundPlayer().getChannel(i);
            if (channel instanceof com.nornetor.android.audio.SoundPoolBank) {
                java.lang.reflect.Field pool = channel.getClass().getDeclaredField("soundPool");
                pool.setAccessible(true);
                Object shadow = org.robolectric.shadow.api.Shadow.extract(pool.get(channel));
                java.lang.reflect.Field playbacks = shadow.getClass().getDeclaredField("playedSounds");
                playbacks.setAccessible(true);
                played += ((java.util.List<?>) playbacks.get(shadow)).size();
            }
        }
        return played;
    }

    /** The level the current game screen plays. */
    private static AbstractBuilding current(StartDriver start) {
        return (AbstractBuilding) (Object)
                ((GameScene) start.engine.getBaseScreen().getCurrentScene()).getWorldState().getLevel();
    }

    /**
     * Flings every shot of the level's launcher away from the targets: the first drag pushes
     * forward from the launcher (the shot flies back out of the level), the view then stands
     * higher and the launcher shows lower on the screen.
     */
    private static AbstractBuilding missEveryShot(StartDriver start) throws Exception {
        AbstractBuilding level = current(start);
        Launcher launcher = level.getLauncher();
        assertEquals(0, launcher.getFireCount());
        int shots = launcher.countAmmo();
        start.run(new String[] {"drag", "400", "320", "460", "322"});
        for (int shot = 1; shot < shots; shot++) {
            for (int i = 0; i < 60 && launcher.getState() != 101; i++)
                start.idle(10);
            start.idle(30);
            start.run(new String[] {"drag", "394", "389", "434", "390"});
            assertEquals(shot + 1, launcher.getFireCount());
        }
        PlayTest.await(start, "2019 ");
        return level;
    }

    private static float x(SceneNode n) {
        return n.getPaint().getTranslation(0);
    }

    private static float y(SceneNode n) {
        return n.getPaint().getTranslation(1);
    }
}
