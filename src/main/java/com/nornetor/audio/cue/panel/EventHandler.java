/*
 * Screen factory that registers a fixed event pair table at construction and maps screen kind
 * codes to this package's screens. For kinds 2013 and 2038, createScreen adjusts a screen built by
 * the parent factory. For kinds 2015, 2019, 2022, 2023 and 2039, it constructs its own screen
 * type. Every other kind falls through to the parent unchanged.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.audio.SoundTrack;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.audio.cue.AmmoSpec;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.core.screen.scenes.DefaultScreenFactory;
import com.nornetor.game.screen.PurchaseMenuScene;
import com.nornetor.game.screen.StoryScene;

public class EventHandler extends DefaultScreenFactory {

	/**
	 * A flat list read two values at a time as pairs, given to a PairSet for event table 0; its
	 * length must stay even.
	 */
	private static final int[] PAIRS= {
			503, 2,
			503, 3,
			517, 0,
			508, 20,
			508, 23,
			508, 24,
			560, 1,
			560, 2,
	};

	public EventHandler(BaseScreen app) {
		super(app);
		initEventTable(0, new PairSet(PAIRS));
	}

	// - - - - - Construction - - - - -

	@Override
	protected Object createScreen(int kind, int kindFlags, Object args) {
		Object result;
		switch(kind) {
			case 2013:
				result= super.createScreen(kind, kindFlags, args);
				PurchaseMenuScene storeScene= (PurchaseMenuScene) result;
				// The store scene built by the parent gets 512 OR-ed into its flag set 3.
				storeScene.orFlags(3, 512);
				break;
			case 2015:
				result= new TrajectoryHandler(this, kind, kindFlags, (ScreenArgs) args);
				break;
			case 2019:
				result= new TauntFailedNode(this, kind, kindFlags, (ScreenArgs) args);
				break;
			case 2022:
				result= new FacebookSigninPanel(this, kind, kindFlags, (ScreenArgs) args);
				break;
			case 2023:
				// The current level set must be an AmmoSpec, otherwise the cast throws. Its column
				// and row counts lay out the page.
				AmmoSpec spec= (AmmoSpec) ((LevelSetContainer) getApp().getSession().getLevelContainer()).getCurrentLevelSet();
				result= new LevelPageLayer(this, kind, kindFlags, (ScreenArgs) args, spec.getColumnCount(), spec.getRowCount(),
						Float.MAX_VALUE, Float.MAX_VALUE, 0, 0);
				break;
			case 2038:
				StoryScene playerScene= (StoryScene) super.createScreen(kind, kindFlags, args);
				SoundTrack track= playerScene.getSecondaryMixer();
				// The outro check on the scene's player decides which tune goes into entry 1 of
				// the secondary mixer: the outro tune is used instead of the intro tune.
				final boolean outro= TuneChecker.isOutro(playerScene.createPlayer());
				if(!outro) {
					track.addEntry(1, 0, "Tune_Intro.mp3");
				} else {
					track.addEntry(1, 0, "Tune_Outro.mp3");
				}
				result= playerScene;
				break;
			case 2039:
				result= new ProgressBarNode(this, kind, kindFlags, (ScreenArgs) args);
				break;
			default:
				result= super.createScreen(kind, kindFlags, args);
				break;
		}
		return result;
	}
}
