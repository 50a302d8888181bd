/*
 * Animates a score tally scene by scene. For each scene with a nonzero cell score, it moves that
 * score step by step into the running progress, then fades the row and moves on to the next scene.
 * onTick drives the sequence using currentLevel, remaining, stepSize and fadeTimer, and the base
 * calls it while in state 101. setProgress restyles the row when the threshold index changes.
 * createItemNode builds one row node with text sprites in child slots 0 to 4, which addListener
 * positions and the tick methods update. An unconsumed event with id 2 either switches to 2040 or
 * returns to the menu state and advances the current level index.
 */
package com.nornetor.game.screen;

import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.ThresholdLevel;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.tag.TagUtil;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.aj.format.StringArrayFormat;
import com.nornetor.c.aj.format.TableFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Counts up the score for each scene in turn
 */
public class ScoreCountScene extends ScoreCounterScene {
	/**
	 * currentLevel is the scene being counted, and it is -1 before counting starts and after the
	 * last scene.
	 */
	private int currentLevel = -1;
	/**
	 * stepSize is the largest amount moved from remaining into progress on one tick.
	 */
	private int stepSize;
	/**
	 * remaining is what is still to be counted for the current scene.
	 */
	private int remaining = Integer.MIN_VALUE;
	/**
	 * fadeTimer holds the milliseconds left in the 1500 ms fade; 0 means counting is in progress.
	 */
	private int fadeTimer = 1500;
	
	public ScoreCountScene(ScreenFactory factory, int type, int flags, ScreenArgs args, String scoreSnd, String finishSnd, String gradeSnd, boolean headerSnd) {
		super(factory, type, flags, args, scoreSnd, finishSnd, gradeSnd, headerSnd);
	}
	
	public ScoreCountScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		this(factory, type, flags, args, "ScoreCount", "ScoreCountFinish", "ScoreCountGrade", false);
	}
	
	/** Set the scene so that it starts counting after a short delay */
	public void onOpen() {
		super.onOpen();
		// State 100 waits until the state time exceeds the base threshold of 200, after which
		// state 101 starts the ticks.
		setState(100);
	}
	
	protected SceneNode createItemNode() {
		AppCore app = (AppCore)getBaseScreen();
		WidgetFactory wf = getWidgetFactory();
		ChildManager myList = (ChildManager)wf.createList(511, 1);
				
		SceneNode item = wf.createNode(12);
		TextLayout baseTop = wf.getTextLayout(0);
		TextLayout leftBase = wf.getTextLayout(1);
		TextLayout leftTop = wf.getTextLayout(8);

		item.setFlag(5, false);
		myList.attachChild(item);
		
		GameLevel level = getGameLevel();
		ThresholdLevel tl = getThresholdLevel();

		TextSprite caption = wf.createTextSprite();
		TextSprite counter = wf.createTextSprite();
		TextSprite index = wf.createTextSprite();
		TextSprite levelCounter = wf.createTextSprite();
		
		// The threshold text built from countFormat is shown only when there is more than one
		// threshold, in slot 4.
		TableFormat countFormat = new TableFormat(getWidgetFactory().getFormatContext(), getString(1735549284), 
			1735536688,
			tl.getThresholdCount());

		// Last item is the capture count
		int numScenes = level.getSceneCount();
		int captureLimit = tl.getCaptureLimit();
		// labels holds one string per scene plus one extra entry at index numScenes. With 3
		// scenes, indices 0 to 2 name the scenes and index 3 holds the capture text.
		StringArrayFormat labels = new StringArrayFormat(numScenes + 1);
		for (int i = 0; i < numScenes; i++)
			labels.setItem(i, getString(TagUtil.setTagSuffix(1651454000, i)));
		
		// The capture text falls back to a plain string when there is no limit (MIN_VALUE) or when
		// the capture count exceeds the limit; otherwise the limit is formatted into a template.
		if (captureLimit == Integer.MIN_VALUE || level.getCaptureCount() > captureLimit)
			labels.setItem(numScenes, getString(1852990819));
		else
			labels.setItem(numScenes, StringUtil.formatSingle(getString(1668441443), new Integer(captureLimit)));

		// The slot layout used throughout is: 0 caption, 1 progress digits, 2 scene label, 3
		// per-scene counter, and 4 the optional threshold text.
		caption.setFormat(wf.getText(1953461091), leftBase, 12);
		item.setChildSlot(0, caption);
	
		counter.setFormat(ValueFormat.DIGITS, baseTop, 12);
		item.setChildSlot(1, counter);
		
		if (tl.getThresholdCount() > 1) {
			TextSprite counterMax = wf.createTextSprite();
			counterMax.setFormat(countFormat, leftTop, 12);
			item.setChildSlot(4, counterMax);
		}
		
		index.setFormat(labels, leftBase, 12);
		item.setChildSlot(2, index);

		levelCounter.setFormat(ValueFormat.DIGITS, baseTop, 12);
		item.setChildSlot(3, levelCounter);
		
		myList.findChild(2, 1869308281).getBinding().setMinValue(Integer.MIN_VALUE);

		return myList;
	}
	
	protected void setUpPlayer() {
		super.setUpPlayer();
		// Scene 0 is always started, even when its score is zero; the skip-zero search only
		// applies to the scenes that follow.
		startLevel(0);
		setProgress(0);
	}
	
	protected final SceneNode getLayout() {
		ChildManager itemHolder = getPlayerSource();	
		// Returns the row node made in createItemNode, or null when there is no player source.
		return itemHolder != null ? itemHolder.getContent() : null;
	}

	/** Place the items in a row */
	protected void addListener(Box3 bounds) {
		SceneNode item = getLayout();
		Box3 click = item.getPath();
		TextSprite counterCaption = (TextSprite)item.getChildSlot(0);
		TextSprite caption = (TextSprite)item.getChildSlot(1);
		TextSprite maxText = (TextSprite)item.getChildSlot(4);
		TextSprite countText = (TextSprite)item.getChildSlot(2);
		TextSprite counterText = (TextSprite)item.getChildSlot(3);
		
		float w1 = counterCaption.getPath().getWidth();
		float w2 = caption.getPath().getWidth();
		float wCrd = maxText == null ? 0 : maxText.getPath().getWidth();
		float wCt = countText.getPath().getWidth();
		float wCtr = counterText.getPath().getWidth();

		// The width left over after all five text widths is split into thirds, with slot 4
		// counting as 0 when absent. Two of these gaps are used: one before the label, and one
		// between the counter and the caption. For example, a width of 400 with text widths
		// totalling 250 gives a gap of 50.
		float gap = (click.getWidth() - (wCrd + (wCt + wCtr + w1 + w2))) / 3;
		float baseLine = click.getZ();
		float x = click.minX;
		float y;
		
		// The running position starts at the gap and advances by each text width in order: label,
		// counter, then slots 0, 1 and 4. It is passed as the second setPosition argument, while
		// the first stays at minX.
		y = gap;
		countText.ensurePaint().setPosition(x, y, baseLine);
		y += wCt;
		counterText.ensurePaint().setPosition(x, y, baseLine);
		y += wCtr + gap;
		counterCaption.ensurePaint().setPosition(x, y, baseLine);
		y += w1;
		caption.ensurePaint().setPosition(x, y, baseLine);
		if (maxText != null)
			maxText.ensurePaint().setPosition(x, y + w2, baseLine);
	}
	
	/** update the sound counter */
	protected void onTick(int deltaMs) {
		super.onTick(deltaMs);
		
		if (currentLevel != -1) {
			SceneNode item = getLayout();
			TextSprite countText = (TextSprite)item.getChildSlot(2);
			TextSprite counterText = (TextSprite)item.getChildSlot(3);
			int opacity;

			if (fadeTimer == 0) {
				// Each tick moves at most stepSize from remaining into progress. A score of 450
				// gives a stepSize of 22, so after 20 ticks 10 remain, and the 21st tick moves the
				// last 10.
				int stepped = remaining < stepSize ? remaining : stepSize;
				setRemaining(remaining - stepped);
				setProgress(stepped + getProgress());
				// Once the scene is fully counted, MIN_VALUE resets the count sound, finish entry
				// 2 plays, and the 1500 ms fade starts on the following ticks.
				if (remaining == 0) {
					fadeTimer = 1500;
					consumeCountdown(Integer.MIN_VALUE);
					getSecondaryMixer().playEntryDefault(2);
				} else if (deltaMs > 0)
					consumeCountdown(deltaMs);
					
				opacity = 255;
			} else {
				fadeTimer -= deltaMs;
				// Opacity falls linearly during the fade; with 750 ms left it is 255 * 750 / 1500
				// = 127.
				if (fadeTimer > 0)
					opacity = 255 * fadeTimer / 1500;
				else {
					GameLevel level = getGameLevel();
					int levelCount = level.getSceneCount();
					int next = currentLevel;
					// Scenes with a zero cell score are skipped. The empty loop body leaves next
					// at the first nonzero scene or at levelCount.
					while (++next < levelCount && level.getCellScore(next) == 0)
						;
					if (next < levelCount)
						startLevel(next);
					else {
						// Past the last scene, -1 stops further ticks, and levelCount selects the
						// extra last entry of the format built in createItemNode.
						currentLevel = -1;
						countText.setSize(levelCount);
						counterText.setText(" ");
						getSecondaryMixer().playEntryDefault(2);
					}
					opacity = 255;
				}
			}
			// Both sprites receive the opacity worked out above: 255 while counting or right after
			// a switch, and lower during the fade.
			countText.formatValue(opacity);
			counterText.formatValue(opacity);
		}
	}
	
	/** Give the sequence the values necessary for the level */
	private void startLevel(int level) {
		int score = getGameLevel().getCellScore(level);
		SceneNode item = getLayout();
		TextSprite countText = (TextSprite)item.getChildSlot(2);
		countText.setSize(level);
		currentLevel = level;
		// stepSize is a twentieth of the score, with a minimum of 1. Setting fadeTimer to 0 makes
		// counting begin on the next tick.
		stepSize = Math.max(1, score / 20);
		fadeTimer = 0;
		setRemaining(score);
	}
	
	private void setRemaining(int value) {
		SceneNode item = getLayout();
		TextSprite counterText = (TextSprite)item.getChildSlot(3);
		counterText.setTextInt(value);
		remaining = value;
	}
	
	/** Maps a threshold index to the text style. Returns -1 by default */
	protected int mapLevelToRow(int completed) {
		// Subclasses can map a threshold index to a style row; the value returned here is passed
		// straight to setStyle.
		return -1;
	}
	
	protected void setProgress(int value) {
		super.setProgress(value);
		SceneNode item = getLayout();
		TextSprite caption = (TextSprite)item.getChildSlot(0);
		TextSprite counterCaption = (TextSprite)item.getChildSlot(1);
		TextSprite countText = (TextSprite)item.getChildSlot(4);
		int r = -1;
		
		// Without the threshold sprite, r stays -1 and only the progress digits change. With it,
		// the threshold index of the new total picks the style row.
		if (countText != null) {
			ThresholdLevel tl = getThresholdLevel();
			int t = getIndex();
			int capture = tl.getThresholdIndex(value);
			r = mapLevelToRow(capture);
			
			// restyle when the threshold changes
			if (capture != t) {
				// updateIndex stores the new index and plays the matching grade sound in the base.
				updateIndex(capture, null);
				countText.setSize(capture);
				countText.setStyle(0, r);
			}
		}
		
		caption.setStyle(0, r);
		counterCaption.setTextInt(value);
		counterCaption.setStyle(0, r);
	}
	
	/** Close the screen */
	public void onClose() {
		// The engine's named value is cleared before the base close runs.
		getEngine().getTimerPool().set(null, null);
		super.onClose();
	}
	
	protected boolean isEventConsumed(SceneNode event) {
		boolean consumed = super.isEventConsumed(event);
		
		// For event id 2, a level with feature 4 switches to 2040 with the second switchTransition
		// argument false. Any other level returns to the menu state, and the current level index
		// moves forward unless it is already the last one.
		if (!consumed && event.getId() == 2) {
			AppCore main = (AppCore)getBaseScreen();
			LevelSetContainer levels = (LevelSetContainer)getGameData();

			if (levels.getCurrentLevel().hasFeature(4))
				consumed = switchTransition(new Range(2040, 1), false);
			else {
				consumed = switchTransition(new Range(main.getMenuState(), 4), true);
				LevelSet2 currentLevelList = levels.getCurrentLevelSet();
				int currentLevelIndex = levels.getCurrentLevelIndex();

				if (currentLevelIndex < currentLevelList.getLevelCount() - 1)
					levels.setCurrentLevelIndex(currentLevelIndex + 1);
			}
		}
		
		return consumed;
	}
}
