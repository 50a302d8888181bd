/*
 * Game scene for the trajectory level screen. createPlayer attaches layout item 540 to the world
 * and builds fade-in and fade-out command nodes. onDepthChanged then adds these commands to, or
 * removes them from, the player's slot list according to the building's state. Event code 2 cycles
 * every launcher's reload mode, and codes 45, 68 and 69 advance the transition, with 68 first
 * clearing counter 0. On open, a purchased extension sets the launcher's reload mode to 1.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.array.ObjectArray;
import com.nornetor.game.core.GameLevel;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.core.game.effect.cue.CueWorld;
import com.nornetor.audio.cue.Launcher;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.screen.GameScene;
import com.nornetor.game.ui.GameScreen;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.SlotList;
import com.nornetor.ui.list.WidgetFactory;

public class TrajectoryHandler extends GameScene {

	// - - - - - Configuration - - - - -

	private static final PairSet TRAJECTORY_KEYS= new PairSet(new int[] {
			540, -2,
			541, -2,
			552, -2,
			562, -2,

			508, 67,
			508, 45,
			508, 68,
			508, 69,
			519, 0,
	});

	// - - - - - Runtime state - - - - -

	private SelectableNode fadeInCommand;
	private SelectableNode fadeOutCommand;
	/**
	 * Read by onDepthChanged to decide whether the fade commands are swapped.
	 */
	private boolean active= false;

	// - - - - - Lifecycle - - - - -

	public TrajectoryHandler(ScreenFactory app, int kind, int kindFlags, ScreenArgs arguments) {
		super(app, kind, kindFlags, arguments);
		setAttribute(3, 1024);
		mixAudioBuffer(0, TRAJECTORY_KEYS);
		setChannelSlot(1, 0);
	}

	// - - - - - Queries - - - - -

	protected final AbstractBuilding getStatus() {
		return (AbstractBuilding) getWorldState().getBuilding();
	}

	// - - - - - Content - - - - -

	@Override
	protected void createPlayer() {
		super.createPlayer();
		final WidgetFactory widgets= getWidgetFactory();
		final ChildManager children= getPlayerSource();
		GameScreen trajectoryLayout= (GameScreen) widgets.getItem(540);
		CueWorld world= (CueWorld) getWorldState();
		AbstractBuilding level= (AbstractBuilding) world.getBuilding();
		children.findNodeIn(2097152);
		// The selected child gets flags2 9 before the layout is attached to the world and
		// children.
		children.getChild(children.getSelected()).setFlags2(9);
		trajectoryLayout.attach(getWorldState(), children);

		// Both commands share the same name id and differ only in their code, 68 or 69, which
		// isEventConsumed tells apart.
		fadeInCommand= widgets.createNamedNode(68, 1869308281);
		fadeInCommand.getColliderField().setMinValue(Integer.MIN_VALUE);
		fadeOutCommand= widgets.createNamedNode(69, 1869308281);
		fadeOutCommand.getColliderField().setMinValue(Integer.MIN_VALUE);
		attachMenuView(trajectoryLayout);
	}

	// - - - - - Activation - - - - -

	@Override
	public void onOpen() {
		super.onOpen();
		PurchaseManager pm= getEngine().getEffectsManager();
		// The reload mode changes only with an active purchase manager whose catalog shows the
		// extension as purchased.
		if(pm != null && pm.isActive()) {
			if(pm.getCatalog().isPurchased("trajectory_extension")) {
				getStatus().getLauncher().setReloadMode(1);
			}
		}
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	// - - - - - State - - - - -

	@Override
	protected void onDepthChanged(int previousTop) {
		super.onDepthChanged(previousTop);
		AbstractBuilding status= getStatus();
		// Nothing changes while the building has children, and flag 4194304 advances the
		// transition at once.
		if(!status.hasChildren()) {
			if(status.hasFlag(4194304)) {
				advanceTransition();
			} else {
				SlotList slots= getPlayerSource().getSlots();
				final boolean satchelShown= status.getUnits().size() > 0;
				// When the building is ready and either active is false or no units are shown,
				// fade-in is swapped for fade-out. The contains checks keep each command in the
				// list at most once.
				if(status.isReady()) {
					if(!active || !satchelShown) {
						if(slots.contains(fadeInCommand)) slots.remove(fadeInCommand);
						if(!slots.contains(fadeOutCommand)) slots.add(fadeOutCommand);
					}
				} else {
					// When the building is not ready, fade-out is removed only if active is set.
					// Fade-in is added when the building is finished, or when its launcher is out
					// of ammo with no units shown.
					if(slots.contains(fadeOutCommand)) {
						if(active) {
							slots.remove(fadeOutCommand);
						}
					}
					if(status.isFinished()
							|| (status.getLauncher().countAmmo() == 0 && !satchelShown)) {
						if(!slots.contains(fadeInCommand)) slots.add(fadeInCommand);
					}
				}
			}
		}
	}

	// - - - - - Events - - - - -

	@Override
	protected boolean isEventConsumed(SceneNode stateToken) {
		boolean actionOK= super.isEventConsumed(stateToken);
		int code= stateToken.getCode();
		switch(code) {
			case 2:
				// Advance the reload mode of every launcher
				ObjectArray launchers= getStatus().getLaunchers();
				int count= launchers.size();
				for(int i= 0; i < count; i++) {
					Launcher entity= (Launcher) launchers.get(i);
					// The mode read from isFastReload is incremented and wrapped by MathUtil.wrap
					// with bounds 0 and 2.
					int kl= entity.isFastReload();
					kl++;
					kl= MathUtil.wrap(kl, 0, 2);
					entity.setReloadMode(kl);
				}
				actionOK= true;
				break;
			case 45:
			case 68:
			case 69:
				// Code 68 first zeroes counter 0 when it is positive; all three codes then advance
				// the transition.
				if(code == 68) {
					GameLevel level= getStatus();
					if(level.getCounter(0) > 0) level.setCounter(0, 0);
				}
				advanceTransition();
				actionOK= true;
				break;
			// For any other code, the parent's result is returned unchanged.
			default:
				break;
		}
		return actionOK;
	}
}
