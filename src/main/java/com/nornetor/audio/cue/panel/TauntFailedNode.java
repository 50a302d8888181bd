/*
 * Retry screen for a failed taunt. It sets its audio keys and channel slots, then queues a taunt
 * sound on the secondary mixer. It fills the value widget with an upper-cased heading and the
 * item-561 sprite, which is animated only when it has more than one frame.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.c.n.anim.AnimChannel;
import com.nornetor.c.n.anim.AnimChannelList;
import com.nornetor.c.n.anim.AnimParams;
import com.nornetor.c.n.anim.AnimVectorChannel;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.screen.GameRetryScene;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;

public class TauntFailedNode extends GameRetryScene {

	// - - - - - Configuration - - - - -

	private static final PairSet KEYS= new PairSet(new int[] {
			542, 0,
			561, 0,
	});

	/**
	 * The slot id is allocated once, when the class is loaded, and used as channel 0's slot.
	 */
	protected static final int DEFAULT_SLOT= allocateId();

	// - - - - - Runtime state - - - - -

	private SpriteRenderer sprite;

	// - - - - - Lifecycle - - - - -

	public TauntFailedNode(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		setAttribute(3, 768);
		mixAudioBuffer(0, KEYS);
		setChannelSlot(0, DEFAULT_SLOT);
		setChannelSlot(1, 0);
		getSecondaryMixer().addEntry(0, 1, "FailedTaunt_0");
	}

	// - - - - - Content - - - - -

	@Override
	protected void addTitleLabel(ChildManager children, ValueWidget valueSupply) {
		final WidgetFactory widgets= getWidgetFactory();
		// The heading is a resource string upper-cased with the default locale.
		final TextFormat heading= widgets.createLabel(widgets.getResources2().getString(1735878260).toUpperCase());
		TextSprite headingSpacing= widgets.createTextSprite();
		headingSpacing.setFormatterFontAndSpacing(heading, widgets.getTextLayout(0), 36);
		valueSupply.attachChild(headingSpacing);
		// Text layout 4 is applied through setValueFromStyle after each attach, both here and in
		// addExtraEntries.
		valueSupply.setValueFromStyle(1, widgets.getTextLayout(4));
	}

	@Override
	protected void addExtraEntries(ValueWidget valueSupply, TextLayout textStyle) {
		final WidgetFactory widgets= getWidgetFactory();
		sprite= (SpriteRenderer) widgets.getItem(561);
		valueSupply.attachChild(sprite);
		// A single-frame sprite stays static. Otherwise, a vector channel of type 10 is loaded
		// with default params and set as its animation.
		if(sprite.getFrameCount() > 1) {
			AnimChannelList animTuple= new AnimChannelList();
			AnimChannel soundTrack= new AnimVectorChannel();
			AnimParams animCB= new AnimParams();
			soundTrack.setType(10);
			soundTrack.startLoad(animCB);
			animTuple.addChannel(soundTrack);
			sprite.setAnimation(animTuple);
		}
		valueSupply.setValueFromStyle(1, widgets.getTextLayout(4));
	}

	/**
	 * Returns null until addExtraEntries has run.
	 */
	protected final SpriteRenderer getSprite() {
		return sprite;
	}
}
