/*
 * A level-set selection scene that adds a sign-in or invite button to its menu when a screen
 * registered under FACEBOOK exists and defines a sign-in subtype. The constructor mixes the fixed
 * layout, and the sign-in pairs when present, into audio buffer 0, and it listens to that screen's
 * manager. onOpen and onClose attach and detach the listener, and the screen's events rebuild the
 * player.
 */
package com.nornetor.audio.cue.panel;
import com.nornetor.audio.cue.Flipper;


import com.nornetor.engine.ScreenFactory;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.game.screen.LevelSetSelectScene;
import com.nornetor.game.screen.MainMenuScene;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.ui.screens.ScreenBase;
import com.nornetor.ui.screens.ScreenEvent;
import com.nornetor.ui.screens.ScreenEventListener;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.SelectableNode;

/**
 * Adds the "sign in" button for Facebook to the main menu.
 * 
 */
public class FacebookSigninPanel extends LevelSetSelectScene
	implements ScreenEventListener {
	private ScreenBase               facebookButton;
	private static final PairSet signinLayout = new PairSet(new int[] { 
		508, 47, 
		542, 0, 
		553, 0 });

	public FacebookSigninPanel(ScreenFactory factory,
			int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		mixAudioBuffer(0, new PairSet(signinLayout));
		// Without that screen, or when its BUTTON_SUBTYPE_SIGNIN value is -1, the panel acts as a
		// plain selection scene.
		ScreenBase spec =
				getEngine().getScreenManager().findScreen
					("FACEBOOK");
		if (spec != null) {
			int signin =
					spec.getPropertyMap().getInt(
							"BUTTON_SUBTYPE_SIGNIN");
			if (signin != -1) {
				PairSet layout = new PairSet(2);
				layout.addPair(508, signin);
				// The pair for button 55 is added only when inviting is enabled.
				if (spec.isInvitingEnabled()) {
					layout.addPair(508, 55);
				}
				mixAudioBuffer(0, layout);
			    spec.getManager().addEventListener(this);
			    facebookButton = spec;
			}
		}
	}

	@Override
	protected void onDispose() {
	    super.onDispose();
	}

	@Override
	protected void styleMenuRoot(ChildManager buttons) {
		super.styleMenuRoot(buttons);
		SelectableNode back =
				MainMenuScene.createVisibleButton(getEngine(), 
						47, getWidgetFactory().getScaledValue(8));
		if (back != null) {
			back.setFlags(2097152);
			buttons.addItem(back);
		}
		if (facebookButton != null) {
			// An inactive screen offers its sign-in button, while an active one offers button 55
			// only when inviting is enabled.
			if (!facebookButton.isActive()) {
				SelectableNode signin = facebookButton.getSignInButton();
				if (signin != null) {
					buttons.addItem(signin);
				}
			} else if (facebookButton.isInvitingEnabled()) {
				buttons.addItem(getWidgetFactory().getButton(55));
			}
		}
	}

	/** The level-set game this panel lists. */
	protected final LevelSetContainer getCueSource() {
		return createPlayer();
	}

	@Override
	protected String getOpenKey() {
		return null;
	}
	
	@Override
	public void onOpen() {
		super.onOpen();
		if (facebookButton != null) {
			facebookButton.getManager().addEventListener(this);
		}
	}
	
	@Override
	public void onClose() {
		super.onClose();
		if (facebookButton != null) {
			facebookButton.getManager().removeEventListener(this);
		}
	}
	
	/**
	 * Changing the level set also rebuilds the player after the base handling.
	 */
	@Override
	protected void onLevelChanged(LevelSetContainer levelSet) {
		super.onLevelChanged(levelSet);
		setUpPlayer();
	}

	/**
	 * Event types 0 to 3 rebuild the player; all others are ignored.
	 */
	@Override
	public void onScreenEvent(ScreenEvent event) {
		switch (event.type) {
		case 0:
		case 1:
		case 2:
		case 3:
			setUpPlayer();
			break;
		default:
			break;
		}
	}
}
