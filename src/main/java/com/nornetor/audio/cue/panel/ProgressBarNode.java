/*
 * End-of-level score screen that counts the displayed score up toward the level's total score on
 * each tick, updating a pass tracker and a progress readout, and fires particle emitters as grades
 * are reached. createItemNode builds the root node and records the start score and grade index
 * that onTick and the emitter methods rely on. addListener stacks the slots at fractions of the
 * root's height. When the count reaches the total, the state becomes 102 and a flash node may
 * appear. A 508/42 event moves on to the next level, or to the story screen after the last level.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.ThresholdLevel;
import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.layout.FlexLayout;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.screen.ScoreCounterScene;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.social.CarouselPanel;
import com.nornetor.c.al.social.DualSwitchPanel;
import com.nornetor.core.util.Boxed;

/**
	Root node elements :<br/>
	0= Header (optional)<br/>
	1= Extra (optional)<br/>
	2= Pass tracker<br/>
	3= Progress display<br/>
	4= Progress bar<br/>
	5= Flash (optional, hidden at start)<br/>
	7= Emitter anchor<br/>
 */
public class ProgressBarNode extends ScoreCounterScene {

	// - - - - - Configuration - - - - -

	private static final PairSet KEYS= new PairSet(new int[] {
			543, 0,
			544, 0,
			545, 0,
			546, 0,
	});

	// - - - - - Runtime state (variable) - - - - -

	private int startIndex;
	/**
	 * The grade index from the level; -1 means no emitters are created and ticks stays null.
	 */
	private int endIndex;
	/**
	 * Holds one emitter per grade index 0..endIndex, plus a last one for the flash when slot 5
	 * exists.
	 */
	private BaseEmitter[] ticks;
	/**
	 * Count-up speed in score points per second: at 4000, a 16 ms tick adds 64 points.
	 */
	private int durationMs= 4000;
	/**
	 * Scratch vector reused by bindNode, so placing an emitter allocates no vector.
	 */
	private final Vector3 tempVector= new Vector3();

	// - - - - - Lifecycle - - - - -

	public ProgressBarNode(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		mixAudioBuffer(0, KEYS);
	}

	// - - - - - Content - - - - -

	@Override
	protected SceneNode createItemNode() {
		final GameLevel level= getGameLevel();
		final ThresholdLevel thresholds= getThresholdLevel();
		final GameWidgetFactory gameWidgets= (GameWidgetFactory) getWidgetFactory();
		final ChildManager children= (ChildManager) gameWidgets.createLayout(505, 511);
		final SceneNode result= gameWidgets.getNode(8);
		final SceneNode header= createHeader();
		// Without a header, the top entry goes to child 0 when nothing is selected. Otherwise it
		// goes to the selected child, while the bottom entry and footer go to the last child.
		if(header != null) {
			attachNodes(header, header);
			result.setChild(0, header);
		} else {
			int windowMode= children.getSelected();
			if(windowMode == -1) {
				attachNodes(children.getChild(0), children.getChild(0));
			} else {
				attachNodes(children.getChild(windowMode), children.getChild(children.getLastIndex()));
			}
		}
		SceneNode extra= createExtra();
		if(extra != null) result.setChild(1, extra);

		// The total score is kept here and compared with the peak below to decide whether the
		// flash slot exists.
		startIndex= level.getTotalScore();
		endIndex= level.getGradeIndex();
		final CarouselPanel passTracker= (CarouselPanel) gameWidgets.createValue(543, Boxed.of(new Integer(thresholds.getLimit())));
		result.setChild(2, passTracker);
		result.setChild(3, (SceneNode) gameWidgets.getItem(544));
		int peakScore= thresholds.getPeak();
		// An unset peak (Integer.MIN_VALUE) is shown as 0 on the bar's second label.
		if(peakScore == Integer.MIN_VALUE) peakScore= 0;
		DualSwitchPanel progressBar= (DualSwitchPanel) gameWidgets.getItem(545);
		progressBar.getSecondLabel().setTextInt(peakScore);
		result.setChild(4, progressBar);
		// The flash is added only when the score beats the raw peak, and it stays hidden until
		// checkThreshold shows it. An unset peak of MIN_VALUE is beaten by any score.
		if(startIndex > thresholds.getPeak()) {
			SceneNode flash= (SceneNode) gameWidgets.getItem(546);
			flash.setVisible(false);
			result.setChild(5, flash);
		}
		// One emitter per grade, plus one for the flash
		if(endIndex != -1) {
			// For example, endIndex 2 with a flash gives 2 + 1 + 1 = 4 emitters, with the flash's
			// emitter last.
			int neededCount= endIndex + 1;
			if(result.getChildSlot(5) != null) neededCount++;
			ticks= new BaseEmitter[neededCount];
			for(int i= 0; i < ticks.length; i++) {
				BaseEmitter fx= gameWidgets.createEmitter((GameWorldScreen) level.getScreen(), 20038, 0);
				fx.setAttribute(2, 4);
				fx.setCount(100);
				ticks[i]= fx;
			}
		}
		// Slot 7 is an empty anchor node; emitters are added under it, and their positions are
		// computed in its space.
		result.setChild(7, gameWidgets.createNode(1, true));
		children.setItem(result);
		return children;
	}

	/**
	 * The default header is factory item 23 used as a flex layout. Returning null sends the
	 * entries to the children instead.
	 */
	protected SceneNode createHeader() {
		FlexLayout levelPageEntity= (FlexLayout) getWidgetFactory().getItem(23);
		levelPageEntity.setOption(8, true);
		levelPageEntity.setStyle(0, 0.0f, 36);
		return levelPageEntity;
	}

	protected void attachNodes(SceneNode fromPanel, SceneNode toPanel) {
		fromPanel.addChild(createTopEntry());
		toPanel.addChild(createBottomEntry());
		toPanel.addChild(createFooter());
	}

	protected SelectableNode createFooter() {
		final WidgetFactory widgets= getWidgetFactory();
		SelectableNode result= widgets.createItemWithModel(42, widgets.createIndexSpec(1852143732), null);
		result.getColliderField().configure(Integer.MIN_VALUE, 2023, 0);
		return result;
	}

	/**
	 * Hook for subclasses; null leaves slot 1 empty.
	 */
	protected SceneNode createExtra() {
		return null;
	}

	// - - - - - Progress - - - - -

	@Override
	protected void setProgress(int newScore) {
		// After the parent stores the score, slot 3's second label shows it; the node in slot 3
		// must be a DualSwitchPanel for this cast.
		super.setProgress(newScore);
		((DualSwitchPanel) getRootNode().getChildSlot(3)).getSecondLabel().setTextInt(newScore);
	}

	// - - - - - Layout - - - - -

	@Override
	protected void addListener(Box3 orderSpace) {
		final SceneNode root= getRootNode();
		final SceneNode nodeAt0= root.getChildSlot(0);
		final SceneNode nodeAt1= root.getChildSlot(2);
		final SceneNode nodeAt2= root.getChildSlot(3);
		final SceneNode nodeAt3= root.getChildSlot(4);
		final SceneNode nodeAt4= root.getChildSlot(5);
		// Every node shares the root's x and is stacked by fraction of its height: slot 3 at 15%,
		// slot 2 at 43%, slot 4 at 65% and the header at 82.5%. The flash sits at 15% height but
		// three quarters across orderSpace. For example, with y running from 0 to 200, slot 4
		// lands at 130.
		Box3 bbox= root.getPath();
		final float x0= bbox.getX(), y0= bbox.minY, y1= bbox.maxY;
		nodeAt2.ensurePaint().setPosition(x0, MathUtil.lerp(y0, y1, 0.15f), 0);
		nodeAt1.ensurePaint().setPosition(x0, MathUtil.lerp(y0, y1, 0.43f), 0);
		nodeAt3.ensurePaint().setPosition(x0, MathUtil.lerp(y0, y1, 0.65f), 0);
		if(nodeAt0 != null) nodeAt0.ensurePaint().setPosition(x0, MathUtil.lerp(y0, y1, 0.825f), 0);
		if(nodeAt4 != null) nodeAt4.ensurePaint().setPosition(orderSpace.lerpX(0.75f), MathUtil.lerp(y0, y1, 0.15f), 0);
	}

	// - - - - - State - - - - - -

	@Override
	protected void onTick(int dt) {
		super.onTick(dt);
		final GameLevel level= getGameLevel();
		final ThresholdLevel thresholds= getThresholdLevel();
		int nextIndex= level.getTotalScore();
		// The step is durationMs * dt / 1000 on top of the shown value: shown 500 with dt 20 gives
		// 580.
		int nextScore= getProgress() + durationMs * dt / 1000;
		// Once the step reaches the total, the score is clamped to it, the state becomes 102 and
		// the flash check runs with a previous index of 0. Until then, the countdown keeps
		// running.
		if(nextScore >= nextIndex) {
			setState(102);
			checkThreshold(0, nextIndex, thresholds.getPeak());
			nextScore= nextIndex;
		} else {
			consumeCountdown(dt);
		}
		setProgress(nextScore);
		CarouselPanel passTracker=(CarouselPanel) getRootNode().getChildSlot(2);
		// The pass tracker is updated from the same clamped score on every tick.
		passTracker.applyProgress(this, thresholds, nextScore);
	}

	@Override
	public void updateIndex(int next, SceneNode star) {
		super.updateIndex(next, star);
		// Each index update from the parent also fires the emitter for that slot at the star's
		// position.
		bindNode(star, next);
	}

	protected final void bindNode(SceneNode star, int slot) {
		// The star's origin is converted into the anchor's local space, so the emitter appears
		// over the star.
		tempVector.setZero();
		final SceneNode root= getRootNode();
		Vector3 partLocal= star.computeLocal(root.getChildSlot(7), tempVector);
		attachEmitter(root.getChildSlot(7), partLocal, slot);
	}

	protected void attachEmitter(SceneNode starLevel, Vector3 partLocal, int slot) {
		final GameWidgetFactory widgets= (GameWidgetFactory) getWidgetFactory();
		AbstractBuilding scoreReply= (AbstractBuilding) getGameLevel();
		// slot must be below ticks.length, and ticks exists only when endIndex is not -1.
		BaseEmitter countFX= ticks[slot];
		// The third argument is the level's ammo count times ten, so 3 gives 30.
		widgets.placeEmitter(countFX, partLocal, scoreReply.countAmmo() * 10.0F);
		starLevel.addChild(countFX);
		countFX.start();
	}

	protected void checkThreshold(int prevIndex, int nextIndex, int showBonus) {
		SceneNode showNode;
		showNode= getRootNode().getChildSlot(5);
		// The check is skipped when slot 5 is empty or carries flag 1024. Otherwise the flash
		// shows when the peak is unset or lies strictly between the previous and next index. It
		// uses the last emitter, which is the one reserved for the flash.
		if(showNode != null && !showNode.hasFlag(1024)) {
			if(showBonus == Integer.MIN_VALUE || (prevIndex < showBonus && nextIndex > showBonus)) {
				showNode.setVisible(true);
				if(ticks != null) bindNode(showNode, ticks.length-1);
			}
		}
	}

	// - - - - - Events - - - - -

	@Override
	protected boolean isEventConsumed(SceneNode stateToken) {
		boolean rule= super.isEventConsumed(stateToken);
		if(!rule) {
			// Kind 508 with code 42 continues. Before the last level, it switches to screen 2015
			// and advances the level index. On the last level, it switches to 2038 with args
			// carrying source 2022/4 and an outro index.
			if(stateToken.getKind() == 508 && stateToken.getCode() == 42) {
				final LevelSetContainer container= (LevelSetContainer) getManager();
				int nextStateCode, nextIndex= container.getCurrentLevelIndex();
				// With 5 levels, indices 0 to 3 move on, and index 4 ends the set.
				if(nextIndex < container.getCurrentLevelSet().getLevelCount() - 1) {
					nextStateCode= 2015;
					rule= switchTransition(new Range(nextStateCode, 1), true);
					container.setCurrentLevelIndex(nextIndex + 1);
				} else {
					nextStateCode= 2038;
					ScreenArgs nextArgs= new ScreenArgs();
					nextArgs.setSource(new Range(2022, 4));
					nextArgs.value= new Integer(TuneChecker.outroIndex(container.getCurrentLevelSet().getIndex(), true));
					Range nextCode= new Range(nextStateCode, 1, nextArgs);
					rule= switchTransition(nextCode, false);
				}
			}
		}
		return rule;
	}

	// - - - - - Convenience - - - - -

	protected final SceneNode getRootNode() {
		return getPlayerSource().getContent();
	}
}
