package com.nornetor.audio.cue.panel;
import com.nornetor.scene.node.SceneBuilder;


import com.nornetor.game.ui.StatsPanel;
import com.nornetor.scene.node.SceneBuilder;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.n.text.TextLayout;

/**
 * Tracks the player's progress.
 *
 */
public class PanelButtonLayout extends StatsPanel {

	public PanelButtonLayout(
			SceneBuilder game, int lives, int maxLives, int score, 
			TextLayout levelNum, TextLayout scoreText,
			TextLayout numGames, TextLayout gameCount) {
		super(game, lives, maxLives, score, 
				levelNum, scoreText, numGames, gameCount);
		// levelNum is retained unconditionally and must not be null; the other texts are optional.
		levelNum.retain();
		if (scoreText != null) {
			scoreText.retain();
		}
		if (numGames != null) {
			numGames.retain();
		}
		if (gameCount != null) {
			gameCount.retain();
		}
	}

	/**
     * Creates a collection of statistics for the given layout.
	 * @param game NOT NULL
	 * @param lives the initial count value
	 * @param maxLives the live max
	 * @param score the initial total
	 * @param gamesRemaining if TRUE, then include the game counter
	 * @param fonts the fonts for the text
	 */
	public PanelButtonLayout(SceneBuilder game, int lives,
			int maxLives, int score, boolean gamesRemaining,
			FontManager fonts) {
		// The level number and score use sizes 122.88 and 76.8. The games-remaining pair uses
		// 61.44 and 46.08 and is null when gamesRemaining is false.
		this(game, lives, maxLives, score, 
				fonts.createInstanceAtSize
						(fonts.getFontByName(
								"P2DLTitle"),
						-3, 
						122.88f),
				fonts.createInstanceAtSize
						(fonts.getFontByName(
								"P2DLDefault"),
						-3, 
						76.8f),
				gamesRemaining ? fonts.createInstanceAtSize
						(fonts.getFontByName(
								"P2DLTitle"),
						-3, 
						61.44f) : null,
				gamesRemaining ? fonts.createInstanceAtSize
						(fonts.getFontByName(
								"P2DLDefault"),
						-3, 
						46.079998f) : null);
	}

	public PanelButtonLayout(SceneBuilder game, int lives,
			int maxLives, int score, boolean gamesRemaining) {
		// Fonts come from the render cache of the game.
		this(game, lives, maxLives, score, gamesRemaining,
				game.getRenderCache());
	}

	/** The counter's target value. */
	public final int getValue() {
		return getTarget();
	}

	public final void setValue(int value) {
		setTarget(value);
	}

}
