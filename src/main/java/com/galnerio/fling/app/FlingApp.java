/*
 * Wires the astro game into the app core: createWorld supplies the AstroLevel world, and getGame
 * builds the campaign over that world with the app's property map, screen manager and effects
 * manager. The sound track comes from AudioAssets and the screen factory from NodeFactory.
 */
package com.galnerio.fling.app;

import com.galnerio.astro.level.AstroLevel;
import com.galnerio.astro.level.CampaignWorld;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundTrack;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.engine.BaseScreenFactory;
import com.nornetor.game.screen.AppCore;
import com.nornetor.game.screen.AudioAssets;

/**
 * The game's top screen: its world is the campaign level world, its game the campaign, its screens
 * come from NodeFactory.
 */
public class FlingApp extends AppCore {

    public FlingApp(GameEngine app) {
        super(app);
    }

    @Override
    public GameWorld createWorld(GameEngine app) {
        return new AstroLevel(app);
    }

    @Override
    public GameManager getGame() {
        // The cast holds only when updatePointers() returns an AstroLevel, such as the one
        // createWorld builds.
        return CampaignWorld.create((AstroLevel) updatePointers(), getAppState().getPropertyMap(), getApp().getScreenManager(), getApp().getEffectsManager());
    }

    @Override
    protected SoundTrack createTrack(AudioMixer ui) {
        return new AudioAssets(ui);
    }

    @Override
    protected BaseScreenFactory createSceneFactory() {
        return new NodeFactory(this);
    }
}
