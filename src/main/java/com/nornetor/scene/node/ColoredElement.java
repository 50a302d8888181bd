package com.nornetor.scene.node;

import com.nornetor.c.n.anim.AnimChannel;
import com.nornetor.c.n.anim.AnimChannelList;
import com.nornetor.c.n.anim.AnimKeyframes;
import com.nornetor.c.n.anim.AnimMapperState;
import com.nornetor.c.n.anim.AnimParams;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * Scene node carrying an ARGB color and a render layer.
 *
 */
public class ColoredElement extends SceneNode implements Paintable {
	private int layer = 0;
	/**
	 * -1 is 0xFFFFFFFF, so a new element starts fully opaque (alpha 255) with all color bits set.
	 */
	protected int color = -1;
	private AnimMapperState effect;
	
	/**
	 * Default initialization.
	 * 
	 * @param aColor initial color of this element
	 */
	public ColoredElement(GameWorld aWorld, int aState, int aDuration, int aColor) {
		super(aWorld, aState, aDuration);
		setMode(1);
		setWord(4, aColor);
	}

	/**
	 * Duplication constructor.
	 * 
	 */
	public ColoredElement(ColoredElement aSrc) {
		super(aSrc);
		color = aSrc.color;
		layer = aSrc.layer;
		effect = (AnimMapperState)ObjectCopier.copyOf(aSrc.effect);
	}
	
	@Override
	protected int defaultWordCount() {
		return 6;
	}

	@Override
	protected int updateState(int aInitialState) {
		int lState = super.updateState(aInitialState);
		// This is checked on every update, so the listener is notified on each update while both
		// conditions hold, not only once. It assumes the controller has a channel at index 0.
		if ((effect != null) && (extent == Integer.MAX_VALUE)) {
			// notify the listener once a clamped alpha curve drives this element
			if (controller.channelAt(0).getCurve().getMode() == 2) {
				effect.getContext().onFinished(this);
			}
		}
		return lState;
	}

	/**
	 * The channel argument is ignored.
	 */
	@Override
	public void paintSize(int aChannel, int aColor) {
		// The new color is always stored; only the notification depends on the change class, and
		// class 2 sends none.
		int lEvent = ColorUtil.classifyChange(color, aColor);
		color = aColor;
		if (lEvent != 2) {
			onColorChanged(lEvent);
		}		
	}
	
	@Override
	public int mapIndex(int aChannel) {
		return color;
	}
	
	/**
	 * Sets the alpha value of this element.
	 * 
	 * @param aAlpha opacity (0..255) 
	 */
	public void setAlpha(int aAlpha) {
		// The RGB bits are kept and alpha goes into the top byte, e.g. color 0xFF336699 with alpha
		// 128 gives 0x80336699. Only the low 8 bits of aAlpha survive the shift, so 256 becomes 0.
		paintSize(0, (color & 0xffffff) | (aAlpha << 24));
	}
	
	/**
	 * The alpha value of this element.
	 */
	@Override
	public final int getDrawState() {
		// The unsigned shift keeps the result in 0..255; with a signed shift 0x80336699 would give
		// -128 instead of 128.
		return color >>> 24;
	}
	
	/**
	 * Called whenever the color of this element changes significantly.
	 * By default does nothing.
	 */
	protected void onColorChanged(int aEvent) {
	}

	/**
	 * Sets the layer this element is supposed to be rendered in.
	 */
	public void setLayer(int aLayer) {
		layer = aLayer;
	}

	/**
	 * The layer this element is supposed to be rendered in.
	 */
	public final int getLayer() {
		return layer;
	}
	
	/**
	 * Sets the state notified when a clamped alpha curve is in effect
	 * and this element has no end time.
	 * 
	 * @see ColoredElement#attachTo
	 */
	public void addListener(AnimMapperState aEffect) {
		effect = aEffect;		
	}

	/**
	 * Attaches the given curve to the alpha channel. The channel's
	 * range and offset start at {@code aDateBase}; a clamped curve
	 * ends after its clamp limit, any other curve never ends.
	 * 
	 * @param aCurve The animation curve to attach, or {@code null}.
	 * @param aDateBase Start time of the curve.
	 */
	public void attachTo(AnimKeyframes aCurve, int aDateBase) {
		AnimChannel lChannel = controller.channelAt(0);
		lChannel.setCurve(aCurve);
		if (aCurve != null) {
			AnimChannelList lControl = controller;
			AnimParams lParams = lChannel.getParams();
			// For example, with aDateBase 100 and a clamped curve whose clamp limit is 50, the
			// range is 100..150.
			lParams.setRange(aDateBase, (aCurve.getMode() == 2)
					? (aDateBase + aCurve.getClampLimit()) : Integer.MAX_VALUE);
			lParams.setOffset(0.0F, aDateBase);
			lControl.reset();
			setStateTime(aDateBase);
		}
	}
	
	/**
	 * Attaches the given curve, starting it at the channel list's last key,
	 * or at {@code 0} if there is none.
	 *
	 * @see #attachTo
	 */
	public final void attachToNext(AnimKeyframes aCurve) {
		int lDateBase = controller.getLastKey();
		// Integer.MIN_VALUE marks a list with no key.
		attachTo(aCurve, (lDateBase == Integer.MIN_VALUE) ? 0 : lDateBase);
	}

	/**
	 * Curve of the alpha channel, if any.
	 * 
	 * @return the curve of the alpha channel, or {@code null} if there are no channels.
	 */
	public final AnimKeyframes getTarget() {
		if ((controller == null) || (controller.size() == 0)) {
			return null;
		} else {
			return controller.channelAt(0).getCurve();
		}
	}

	@Override
	public boolean readFloats(int anId, float[] anArray) {
		boolean lPushed = true;
		
		// The superclass gets the first chance, and only ids it rejects are handled here.
		lPushed = super.readFloats(anId, anArray);
		if (!lPushed) {
			switch(anId) {
				case 17 :
					paintSize(0, ColorUtil.fromFloats(1, anArray, 0));
					lPushed = true;
					break;  
	
				case 18 :
					// The RGB comes from the array, and the current alpha byte is ORed back in.
					paintSize(0, ColorUtil.fromFloats(0, anArray, 0) | (color & ~0xffffff));
					lPushed = true;
					break;  
					
				case 19 :
					// The value is scaled from 0..1 and truncated, so 0.5 gives 127.
					setAlpha((int)(anArray[0] * (float)0xFF));
					lPushed = true;
					break;
					
				default :
					lPushed = false;
					break;
			}
		}
		return lPushed;
	}
	
	@Override
	public boolean sameAs(SceneNode aThat) {
		boolean lSame = false;
		
		// The class check comes first so the cast below cannot fail. Both elements must carry the
		// flag, or the result is false.
		if ((getClass() == aThat.getClass()) && hasFlag(3, 4)) {
			if (aThat.hasFlag(3, 4)) {
				ColoredElement lThat = (ColoredElement)aThat;
				lSame = (color == lThat.color);
			}
		}
		return lSame;
	}
	
	@Override
	public boolean matchesStyle(SceneNode aThat) {
		return hasFlag(3, 8) && aThat.hasFlag(3, 8)
				&& (aThat instanceof Paintable) && (color == ((Paintable)aThat).mapIndex(0));
	}

	/**
	 * Hands the element the channel list that animates it.
	 */
	public void attachChannels(AnimChannelList aChannels) {
		setController(aChannels);
	}

	public final void setColorAt(int aChannel, int aColor) {
		paintSize(aChannel, aColor);
	}

	public final void setFlagBits(int aSet, int aBits) {
		orFlags(aSet, aBits);
	}

	/**
	 * Joins this element with the others of a group that share its style, so that they render
	 * as one batch.
	 */
	public void groupWith(ColoredElement[] aGroup) {
		updateAll(aGroup);
	}

	/**
	 * Batches the given elements; by default hands them to bindRenderables.
	 */
	public void updateAll(SceneNode[] aNodes) {
		bindRenderables(aNodes);
	}

	/**
	 * Binds the renderables of a batch; by default does nothing.
	 */
	public void bindRenderables(SceneNode[] aNodes) {
	}

	public ImageData getStyle() {
		return null;
	}
}
