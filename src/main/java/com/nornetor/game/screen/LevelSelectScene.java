/*
 * Base for level-selection screens that turn a chosen set index and level index into a pending
 * screen message on the base screen. openLevel checks lives first: with a life manager and zero
 * lives it shows the levelList layer instead of starting a level. Otherwise it updates the
 * container's current indices and dispatches a destination range, which levelCodeFor can wrap with
 * a level code. The levelList widget exists only when a life manager is present; it is built in
 * setUpPlayer and released in releasePlayer.
 */
package com.nornetor.game.screen;

import com.nornetor.c.lookup.PairSet;
import com.nornetor.game.core.LevelSet;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.LifeManager;
import com.nornetor.game.core.StructLevel;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.ui.list.Holder;
import com.nornetor.c.visit.Element;

abstract public class LevelSelectScene extends AppScreen {
	private DualLayer levelList;
	private final int kind = 2, sceneCode = 2015, defaultCode = 0;
	private int pendingCode = -1, pendingFlag;
	
	public LevelSelectScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		// When a life manager is present, the pair (524, 0) is mixed in at slot 0; 524 is also the
		// widget code that setUpPlayer uses for levelList.
		if (getLevelContainer().getLifeManager() != null) {
			PairSet set = new PairSet(new int[] { 524, 0 });
			mixAudioBuffer(0, set);
		}
		setName("ScnLevelSelect");}
	
	public void onOpen() {
		LevelSetContainer container = getLevelContainer();
		
		// A set holding a single level skips selection. If the last result code was 2022 that
		// level is reopened directly, otherwise the screen is reset; super.onOpen runs afterwards
		// in both cases.
		if (container.getCurrentLevelSet().getLevelCount() == 1) {
			BaseScreen app = getBaseScreen();
			
			if (app.getLastResultCode() == 2022)
				openLevel(container.getCurrentLevelSetIndex(), container.getCurrentLevelIndex());
			else
				app.resetScreen();
		}
		
		super.onOpen();
	}
	
	protected void setUpPlayer() {
		super.setUpPlayer();
		LevelSetContainer storage = getLevelContainer();
		
		if (storage.getLifeManager() != null) {
			levelList = (DualLayer)getWidgetFactory().createWidget(524, Holder.fromObject(storage));
			levelList.prepare();
		}
	}
	
	protected void releasePlayer() {
		if (levelList != null) {
			// levelList is detached from the second layer before it is released, so the second
			// layer does not keep pointing at the released widget.
			if (getSecondaryPlayer() == levelList)
				setSecondLayer((DualLayer)null);
			
			levelList.release();
		}
		
		super.releasePlayer();
	}
	
	protected final LevelSet getLevelSet() {
		// Every level accessor below goes through a cast of the base screen to AppCore, either
		// through updatePointers or through getLevel.
		return (LevelSet)((AppCore)getBaseScreen()).updatePointers();
	}
	
	/** The level set records the reordered levels. */
	protected final LevelSet getLevelRecorder() {
		return getLevelSet();
	}
	
	/** Same as getLevelContainer. */
	protected final LevelSetContainer getLevelState() {
		return getLevelContainer();
	}

	protected final LevelSetContainer getLevelContainer() {
		return (LevelSetContainer)((AppCore)getBaseScreen()).getLevel();
	}
	
	protected final LevelSet2 getActiveLevelSet() {
		return getLevelContainer().getCurrentLevelSet();
	}
	
	protected final int getActiveLevelCount() {
		return getActiveLevelSet().getLevelCount();
	}
	
	protected boolean openLevel(int setIndex, int itemIndex) {
		boolean started = true;
		LevelSetContainer container = getLevelContainer();
		LifeManager life = container.getLifeManager();
		
		// Zero lives blocks the start: the method returns false and shows levelList. Without a
		// life manager, no lives check is made.
		if (life != null && life.getLives() == 0) {
			started = false;
			setSecondLayer(levelList);
		} else {
			// Each index is written only when it differs from the current one.
			if (setIndex != container.getCurrentLevelSetIndex())
				container.setCurrentLevelSetIndex(setIndex);
			if (itemIndex != container.getCurrentLevelIndex())
				container.setCurrentLevelIndex(itemIndex);

			BaseScreen app = getBaseScreen();
			PairSet start = null;
			
			if (pendingCode != -1) {
				StructLevel level = container.getCurrentLevel();
				start = level.createStartPairs(level.getTemplate(container.getLevelKey()), getLevelSet().getRecords(), app.getScreenState().getPropertyMap());
			}
			
			if (start != null)
				dispatch(new Range(pendingCode, pendingFlag, 2, ScreenArgs.ofObject(start)));
			else {
				// With the default levelCodeFor, which returns -1, the destination is a plain
				// Range to sceneCode 2015. When a subclass returns a code, the destination is
				// wrapped in a Range for 2038 whose args hold the original destination as source
				// and the code as value.
				int code = levelCodeFor(setIndex, itemIndex);
				
				Range destination = new Range(sceneCode, 0, 1, new ScreenArgs());
				
				if (code != -1) {
					ScreenArgs creator = new ScreenArgs();
					creator.setSource(destination);
					creator.value = new Integer(code);
					
					destination = new Range(2038, 1, creator);
				}
				
				// The routing bits 7 become mode 2 only on a destination that does not already have flag 2.
				if (!destination.hasAnyFlag2(2)) {
					destination.removeFlags(7);
					destination.addFlags(2);
				}
								
				dispatch(destination);
			}
		}
		
		return started;
	}
	
	protected void dispatch(Range dispatch) {
		// Queues the range as the base screen's pending message; subclasses can override this to
		// intercept every dispatch made by openLevel.
		getBaseScreen().setPendingMessage(dispatch);
	}
	
	public void visitAll(Element path, int slot, int offset) {
		// Visits from levelList are handled here: offset 0 clears the second layer, and other
		// offsets from levelList are ignored. All other paths go to the base.
		if (path == levelList) {
			if (offset == 0)
				setSecondLayer((DualLayer)null);
		} else
			super.visitAll(path, slot, offset);
	}
	
	/** @return zero-based index of the level code for the level if appropriate, or -1 if not */
	protected int levelCodeFor(int setIndex, int itemIndex) {
		// Subclasses override this to supply a level code for a set and level pair.
		return -1;
	}
	
	public void onAttach() {
		super.onAttach();
		// levelList is null when there is no life manager, so nothing is dispatched in that case.
		if (levelList != null)
			NodeUtils.dispatchDefault(levelList);
	}
}
