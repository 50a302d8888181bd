package com.nornetor.engine.gui.view.element.panel;

import com.nornetor.array.ObjectArray;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.c.al.social.ActionButton;
import com.nornetor.c.al.social.PlatformLoginButton;
import com.nornetor.c.al.social.SignInButton;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.game.menu.screen.panel.PanelBuilder;
import com.nornetor.core.ui.list.StateWidget;
import com.nornetor.engine.GameEngine;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.ImageFactory;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.property.PropertyMap;
import com.nornetor.render.node.Renderable;
import com.nornetor.resource.ResourceBank;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.StyledItem;
import com.nornetor.ui.screens.ScreenBase;
import com.nornetor.ui.screens.ScreenManager;

/**
 * Base of a game's UI skin: the menu widget factory that GameEngine.createScreen builds (800x480,
 * on the stereo display's render context when there is one), with the hooks a skin overrides:
 * onInit once the resources first start, onBillingReady once the purchase manager exists, and
 * createStyledElement for the element a styled item shows.
 */
public class BaseScreen extends PanelBuilder {
	private final ObjectArray listeners = new ObjectArray(4, 4);
	private boolean initialized;
	private boolean billingReady;

	/**
	 * @param scale the scale given to new rectangles and lines (SceneBuilder.setScale)
	 */
	public BaseScreen(GameEngine engine, float scale) {
		this(engine, factoryOf(engine), scale);
	}

	private BaseScreen(GameEngine engine, ImageFactory factory, float scale) {
		super(engine, factory, viewOf(engine, factory), 800, 480, 0);
		setScale(scale);
	}

	private static ImageFactory factoryOf(GameEngine engine) {
		return engine.getStereoDisplay() == null ? engine.getDisplayDriver().getFactory()
				: engine.getStereoDisplay().getRenderContext();
	}

	private static LayoutView viewOf(GameEngine engine, ImageFactory factory) {
		LayoutView container = (LayoutView)factory.create(105);
		// The stereo path sets the same attributes as GameEngine.createScreen3D.
		if (engine.getStereoDisplay() != null) ((Renderable)container).setAttributes(1, 2);
		return container;
	}

	/**
	 * Runs once, when the resources first start.
	 */
	protected void onInit() {
	}

	/**
	 * Runs once, on the first resource pass after the purchase manager exists.
	 */
	public void onBillingReady(PurchaseManager billing) {
	}

	@Override
	public void applyPairs(ResourceBank resources, PairSet rules) {
		final PurchaseManager billing = getEngine().getEffectsManager();
		if (!billingReady && billing != null) {
			billingReady = true;
			onBillingReady(billing);
		}
		super.applyPairs(resources, rules);
	}

	@Override
	public void transform(ResourceBank target) {
		super.transform(target);
		if (!initialized) {
			initialized = true;
			onInit();
		}
	}

	/**
	 * Puts the scroll bar colours: the bar's two colours and its visible region's two colours.
	 */
	protected void applyLayoutDefaults(PropertyMap table, int bar0, int bar1, int region0, int region1) {
		table.putValue("colorScrollBar", new int[] {bar0, bar1});
		table.putValue("colorScrollBarVisibleRegion", new int[] {region0, region1});
	}

	/**
	 * Adds a game world that listens to this skin; each is added once.
	 */
	protected void addListener(GameWorldScreen listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	/**
	 * Gives the widget the text format and layout of the style.
	 */
	protected void addLayerPart(StateWidget widget, StyleState style) {
		widget.setFormat(style.fontFace);
		widget.setPalette(style.colorScheme);
		widget.setSource(style.value);
	}

	/**
	 * The content the widget shows, with its bounds computed now so that the widget can measure
	 * it before its first layout. The content keeps its own child slots, which the widgets' layout
	 * code reads through getNode().
	 */
	protected SceneNode createFromFrame(SceneNode widget, SceneNode content) {
		content.updateBounds();
		return content;
	}

	/**
	 * Kind 508 that no factory below builds is the plain styled item, showing the element of
	 * createStyledElement; kind 510 is the title text.
	 */
	@Override
	public Object createObject(int kind, int id, Object operand) {
		Object created = super.createObject(kind, id, operand);
		if (created == null && kind == 508) {
			final StyleState state = (StyleState) operand;
			if (state.value instanceof ScreenBase) {
				// A service's sign-in or home button (ScreenBase.findButton gives the service as
				// the style's value): it starts or finishes the service and follows its state.
				final SignInButton button = new SignInButton(this, kind, id, (ScreenBase) state.value);
				button.setContent(createStyledElement(kind, id, state));
				created = button;
			} else if (id == 29 || id == 30) {
				// The games service's leaderboards (29) and achievements (30) items, in the skin's
				// frames: each shows the screen of the first service that posts them (a service
				// shows its achievements on reset), or that service's "sign in" message.
				final ScreenManager screens = getEngine().getScreenManager();
				final ActionButton button = id == 29 ? new ActionButton(this, kind, id) : new ActionButton(this, kind, id) {
					@Override
					protected void onUpdate(int i, int gesture) {
						if (gesture == 2)
							screens.getAchievementScreen(0).reset();
					}
				};
				button.setContent(createFromFrame(null, addSpriteFromNode(findFrameSet(kind, id), getAverageScale())));
				created = button;
			} else if (id == 54) {
				// The share button (GameScene's footer): it asks its screen for a picture to share.
				final PlatformLoginButton button = new PlatformLoginButton(this, kind, id);
				button.setContent(createStyledElement(kind, id, state));
				created = button;
			} else {
				final StyledItem item = new StyledItem(this, kind, id, state);
				item.setElement(createStyledElement(kind, id, state));
				created = item;
			}
		} else if (created == null && kind == 510) {
			// The title a child manager shows (its format view): a text of the title layout.
			final TextSprite title = createTextSprite();
			title.setFormat(null, getSlot(0), 36);
			created = title;
		}
		return created;
	}

	/**
	 * The element a styled item shows: a text of the style's format and layout, or for a style
	 * without a text layout (the bars' buttons) the first frame of the skin's frame set of its
	 * kind.
	 */
	protected SceneNode createStyledElement(int kind, int logicalKind, StyleState state) {
		final FrameSet frames = state.colorScheme == null ? findFrameSet(kind, logicalKind) : null;
		if (frames != null && frames.getFirstFrame() != null) {
			return createFromFrame(null, addSpriteFromNode(frames, getAverageScale()));
		}
		final TextSprite text = createTextSprite();
		text.setFormat(state.fontFace, state.colorScheme, state.fontSize);
		return text;
	}
}
