/*
 * Builds a banner node that summarises a level set's results on an ammo-fill sprite, whose frame
 * follows the set's index. A label and the set's summed level score are placed as a centred pair.
 * Dual sets add a button layout paired with a step/score count. Other sets add good and bad
 * sprites plus a steps-left message. All sizes come from the fill image's mask, scaled by the
 * factory scale and the fill's own scale.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.game.core.LevelStats;
import com.nornetor.audio.cue.AmmoSpec;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.social.BaseWidget;

public class ResultBanner extends BaseWidget {

	// - - - - - Build - - - - -

	public ResultBanner(GameWorld w) {
		super(w, 508, 15);
	}

	public SceneNode buildBanner(AmmoSpec setSpec, LevelStats ammo, ImageData set, ImageFragment ammoFill, ImageFragment good, ImageFragment bad,
			float w, float fillOffsetX, float fillOffsetY, float statusRowOffsetX, float statusRowOffsetY) {
		WidgetFactory widgets= (WidgetFactory) owner;
		final boolean hasDouble= setSpec.isDual();
		float s= widgets.getAverageScale();
		float sc= s * ammoFill.getScale();
		// Size is the mask's normalised size times the factory scale times the fill scale: s 2,
		// fill scale 0.5 and width 300 give 300.
		float rootWidth= sc * ammoFill.getMask().getNormalizedWidth();
		float rootHeight= sc * ammoFill.getMask().getNormalizedHeight();

		SceneNode result= widgets.createNode(9, false);
		// The totals come from a fresh LevelStats filled by the spec. The ammo argument is read
		// only for the step count in normal mode.
		LevelStats stats= new LevelStats(setSpec.getLevelId());
		setSpec.applyTo(stats);
		result.setAttribute(2, 128);
		// The frame is the set index clamped to the last frame, so index 7 with 5 frames uses
		// frame 4.
		result.setChild(0, widgets.createSprite(set, ammoFill, Math.min(setSpec.getIndex(), ammoFill.getFrameCount() - 1), 1, s));

		TextLayout bannerTextLayout= widgets.getTextLayout(15);
		// The gap between paired nodes is the width of a '0' in the banner font.
		float bannerTextSpace= bannerTextLayout.measureChar('0');
		TextSprite score= widgets.createTextSprite();
		TextSprite starSpacing= widgets.createTextSprite();
		score.setFormatterFontAndSpacing(widgets.createIndexSpec(1935896434), widgets.getTextLayout(14), 36);
		// Both texts are refreshed before alignPair reads their path widths.
		score.refresh();

		starSpacing.setFormatterFontAndSpacing(new TextFormat(Integer.toString(stats.levelSum)), bannerTextLayout, 36);
		starSpacing.refresh();
		alignPair(score, starSpacing, (fillOffsetX * rootWidth), (fillOffsetY * rootHeight), bannerTextSpace);

		// Assign children
		result.setChild(2, score);
		result.setChild(3, starSpacing);
		if(hasDouble) {
			SceneNode buttonLayout= (SceneNode) widgets.getItem(553);
			TextSprite timeLeftSpacing= widgets.createTextSprite();
			buttonLayout.refresh();

			timeLeftSpacing.setFormatterFontAndSpacing(new TextFormat(Integer.toString(stats.stepSum) + "/" + Integer.toString(stats.scoreSum)),
					bannerTextLayout, 36);
			timeLeftSpacing.refresh();
			alignPair(buttonLayout, timeLeftSpacing, (statusRowOffsetX * rootWidth), (statusRowOffsetY * rootHeight), bannerTextSpace);

			// Assign children
			result.setChild(4, buttonLayout);
			result.setChild(5, timeLeftSpacing);
		} else { // Normal mode
			result.setChild(6, widgets.createSimpleSprite(set, good, s));
			result.setChild(7, widgets.createSimpleSprite(set, bad, s));
			TextSprite status= widgets.createTextSprite();
			// Steps left is the step limit minus the steps used, floored at 0: a limit of 20 with
			// 25 used gives 0.
			int timeLeft= setSpec.getStepLimit() - ammo.stepSum;
			if(timeLeft < 0) timeLeft= 0;
			final String msg= widgets.getResources2().getString(1953458031);
			final String timeStr= StringUtil.formatSingle(msg, new Integer(timeLeft));
			status.setFormatterFontAndSpacing(new TextFormat(timeStr), bannerTextLayout, 36);
			status.ensurePaint().setPosition((statusRowOffsetX * rootWidth), (statusRowOffsetY * rootHeight), 0);
			result.setChild(8, status);
		}
		return result;
	}

	/**
	 * Puts a and b side by side on one row, separated by space and centred as a pair on offsetX,
	 * treating each position as the node's centre. For example, with aw 40, bw 20, space 10 and
	 * offsetX 0, centerX is 10. a then goes to -15 (spanning -35..5) and b to 25 (spanning
	 * 15..35).
	 */
	private void alignPair(SceneNode a, SceneNode b, float offsetX, float offsetY, float space) {
		float aw= a.getPath().getWidth();
		float bw= b.getPath().getWidth();
		float centerX= +offsetX + (aw - bw) / 2;
		a.ensurePaint().setPosition(centerX - space / 2 - aw / 2, offsetY, 0);
		b.ensurePaint().setPosition(centerX + space / 2 + bw / 2, offsetY, 0);
	}
}
