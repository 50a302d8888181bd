package com.nornetor.c.al.social;

import com.nornetor.billing.Product;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.widget.base.button.IconButton;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.StrokeSprite;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.scene.node.SceneContainer;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.IndexedValue;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;

/**
 * The widget factory of the menus: holds the colour curve ids that ButtonStyles installs, and the
 * anchor and button boxes that the button groups and panels read.
 */
public class SocialSoundPanel extends WidgetFactory {
	/**
	 * Curve ids of the text button colours (four-letter tags, 'ctx0' to 'ctx5' and 'ctt0').
	 */
	public static final int buttonUpId = 1668577328, buttonUpAction = 1668577329,
		buttonUpImageFrame = 1668577330, buttonUpAlphaFrame = 1668577331,
		buttonUpAlphaValue = 1668577332, buttonDownValue = 1668577333, title = 1668576304;
	/**
	 * Curve ids of the scroll bar colours ('csb0' to 'csb2') and its visible region ('csv0' to 'csv2').
	 */
	public static final int soundButtonId = 1668506160, soundButtonAction = 1668506161,
		soundButtonDescription = 1668506162, socialVisualId = 1668511280,
		socialVisualAction = 1668511281, socialVisualDescription = 1668511282;

	private final int options;
	private Box3 highlightColor = new Box3(0, 0, 1, 1);
	private int tintIndex = -1;
	private Box3 shadowColor = new Box3(0, 0, 1, 1);

	public SocialSoundPanel(GameEngine engine, SceneContainer nodes, LayoutView view, int width, int height, int options) {
		super(engine, nodes, view, width, height);
		this.options = options;
	}

	public static WidgetFactory create(GameEngine engine, SceneContainer nodes, LayoutView view, int width, int height, int options) {
		return new SocialSoundPanel(engine, nodes, view, width, height, options);
	}

	/**
	 * Sets the anchor box of the button groups and the index of the child anchored to it.
	 */
	public void setPadding(Box3 anchor, int index) {
		highlightColor = Box3.copyOf(anchor);
		tintIndex = index;
	}

	/**
	 * Sets the box that the buttons' frames fill.
	 */
	public void setPadding(Box3 buttonBox) {
		shadowColor = Box3.copyOf(buttonBox);
	}

	public final Box3 getHighlightColor() {
		return highlightColor;
	}

	public final int getTintIndex() {
		return tintIndex;
	}

	public final Box3 getShadowColor() {
		return shadowColor;
	}

	/**
	 * The menu widgets by kind. The list kinds take their spec (IndexedValue: mode, direction, gap)
	 * and the item frames their flags (the style's itemFrameFlags when none is given); the dual
	 * layers take their Holder.
	 */
	@Override
	protected Object createObject(int kind, int id, Object operand) {
		Object instance;
		switch (kind) {
		case 500:
			instance = new SliderHandle(this);
			break;
		case 501:
			instance = new Spacer(this);
			break;
		case 502:
			instance = new SplitPane(this, id);
			break;
		case 503: {
			// The screen backdrop: the frame set registered for the kind once its image is loaded,
			// or else a fill of the style's background colour.
			FrameSet backdrop = findFrameSet(kind, id);
			if (backdrop != null && backdrop.getImage() != null) {
				instance = addSpriteFromNode(backdrop, getAverageScale());
			} else {
				StrokeSprite fill = getRectPool();
				fill.setColor(0, getStyle().getInt("colorBackgroundDefault"));
				instance = fill;
			}
			break;
		}
		case 505:
			instance = new ScrollingCounter(this);
			break;
		case 506: {
			int direction = getStyle().getInt("listDirectionDefault");
			IndexedValue spec = (operand != null) ? (IndexedValue) operand
					: new IndexedValue(0, direction, getScaledDimension("listElementGapIdeal", direction));
			instance = new BackgroundPanel(this, id, spec.id, spec.count, spec.value2);
			break;
		}
		case 508:
			// Logical kind 21 is a product's purchase item (the cards' footer, the product page's
			// icon): it requests the purchase and shows the product's state, in the cards' slot 21
			// text.
			if (id == 21) {
				Product product = (Product) ((StyleState) operand).value;
				NumericInputField field = new NumericInputField(this, kind, id, getEngine().getEffectsManager(), product);
				TextSprite label = createTextSprite();
				label.setFormat(null, getTextLayout(21), 36);
				field.setFormat(NumericInputField.createFormat(this, product));
				field.setContent(label);
				instance = field;
			} else {
				instance = super.createObject(kind, id, operand);
			}
			break;
		case 509:
			instance = new ProgressIndicator2(this);
			break;
		case 511:
			instance = new StackPanel(this, kind, id, intAt(operand, 0, getStyle().getInt("itemFrameFlags")));
			break;
		case 515:
			instance = new ButtonGroup(this, kind, id, Holder.orDefault((Holder) operand));
			break;
		case 518:
			instance = new SettingsMenuItem(this, kind, id, Holder.orDefault((Holder) operand));
			break;
		case 520:
			instance = new RateAppItem(this, kind, id, Holder.orDefault((Holder) operand));
			break;
		case 521:
			instance = new TextLabelItem(this, kind, id, Holder.orDefault((Holder) operand));
			break;
		case 522:
			instance = new LinkButton(this, kind, id, Holder.orDefault((Holder) operand));
			break;
		case 523:
			instance = new MoreGamesButton(this, kind, id, Holder.orDefault((Holder) operand));
			break;
		case 546: {
			// The icon is the first frame of the skin's frame set of the kind.
			final IconButton button = new IconButton(this, kind, id);
			final FrameSet icon = findFrameSet(kind, id);
			if (icon != null) {
				button.setChild(0, addSpriteFromNode(icon, getAverageScale()));
			}
			instance = button;
			break;
		}
		default:
			instance = super.createObject(kind, id, operand);
			break;
		}
		return instance;
	}
}
