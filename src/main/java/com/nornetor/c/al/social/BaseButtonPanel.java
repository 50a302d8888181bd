/*
 * Builds a single page with two text lines, an optional frame image and a row of icon buttons,
 * placed inside a box made from the panel's shadow colour value. The constructor picks a
 * side-by-side or stacked arrangement from the panel's dimensions, sets insets for mirrored panels
 * and sets default text layouts. It also registers the pair 508/50. createPage assembles the nodes
 * from the widget factory and asks subclasses for the extra icon (createIcon) and the frame image
 * (createFrame). After the superclass declines a click, a node at row 508, column 50 collapses the
 * panel.
 */
package com.nornetor.c.al.social;

import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.node.BoxNode;
import com.nornetor.core.scene.node.PanelNode;
import com.nornetor.core.scene.node.TextSeparatorNode;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.LayoutWidget;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

/**
 * A button panel with two lines of text, an optional frame image and
 * a row of icon buttons.
 */
public abstract class BaseButtonPanel extends PagedSwitcher {

	
	/**
	 * Pair set registered in slot 0 by the constructor; subclasses may replace it with their own
	 * filters.
	 */
	private static final PairSet defaultSize = new PairSet(
		new int[] {508, 50}
		);
	
	
	
	private TextLayout normalImage;
	private TextLayout pressedImage;
	private TextLayout disabledImage;
	private ValueFormat normalLabel;
	private ValueFormat pressedLabel;
	/**
	 * Slot 0 values given to the top and bottom text sprites; both start at -1.
	 */
	private int normalFrame = -1, pressedFrame = -1;
	/**
	 * Fraction of the page height used by the text area. The icon row starts at this value, so
	 * with 0.75 the text spans 0 to 0.75 and the icons span 0.75 to 1.
	 */
	private float scale = 0.75f;
	private final boolean withIcon;
	/**
	 * 0 when dimension 0 is at least dimension 1, otherwise 1; this decides whether the frame
	 * image sits beside the text or in a full-width band before it.
	 */
	private int orientation;
	private float insetX;
	private float insetY;


	
	
	public BaseButtonPanel(
		SocialSoundPanel list, int row, int column, Holder h, boolean icon) {
		super(list, row, column, h);
		withIcon = icon;
		if (list.getDimension(0) >=
			list.getDimension(1))
			orientation = 0;
		else orientation = 1;
		setOrigin(list.getHighlightColor(), list.getTintIndex());
		// Mirrored panels shrink the content box by 5% of its width and height on each side;
		// otherwise both insets stay 0.
		if (isMirrored()) {
			insetX = 0.05f;
			insetY = 0.05f;
			}
		setNormalImage(list.getTextLayout(1));
		setPressedImage(list.getTextLayout(DEFAULT_TEXT_LAYOUT));
		setDisabledImage(list.getTextLayout(4));
		setPairs(0, defaultSize);
		}

	@Override
	protected int pageCount() {
		return 0;
		}
	
	@Override
	protected SceneNode createPage(int i) {
		WidgetFactory widgets = getWidgetFactory();
		PanelNode panel = (PanelNode) widgets.createById(23);
		LayoutWidget textCenter =
			(LayoutWidget) widgets.createById(502);
		BoxNode text = (BoxNode) widgets.createById(27);
		BoxNode iconHolder =
			(BoxNode) widgets.createById(27);
		panel.setFlag(4, true);
		panel.setFlags(2, 128);
		TextSprite textLabel = widgets.getTextPool();
		textLabel.setFormatterFontAndSpacing(
			normalLabel, normalImage, 36);
		textLabel.setSlotValue(0, normalFrame);
		panel.addChild(textLabel);
		TextSeparatorNode hr =
			(TextSeparatorNode) widgets.createById(28);
		hr.setColor(0, 0, 1, pressedImage.getLineHeight() * 0.5f);
		panel.addChild(hr);
		TextSprite textLabel2 = widgets.getTextPool();
		textLabel2.setFormatterFontAndSpacing(
			pressedLabel, pressedImage, 36);
		textLabel2.setSlotValue(0, pressedFrame);
		panel.addChild(textLabel2);
		// The split ratio is read once and used both as the text box height and as the start of
		// the icon row.
		float h = getSplitRatio();
		LayoutWidget buttonPicture =
			(LayoutWidget) widgets.createById(502);
		PanelNode icons = (PanelNode) widgets.createById(23);
		iconHolder.setFlag(1, false);
		iconHolder.setBounds(0, h, 0, 1, 1, 1);
		iconHolder.setFlags(2, 16);
		icons.setLayout(0, 1.7014117E38f, 9);
		icons.setFlag(2, true);
		SelectableNode imageIcon = createIcon();
		if (imageIcon != null)
			icons.addNode(imageIcon);
		// With withIcon set, a second button built by addItem with 50 follows the subclass icon in
		// the row.
		if (withIcon)
			icons.addNode(
		addItem(50, widgets.createIndexSpec(1818326117), disabledImage));
		buttonPicture.isReady(icons);
		iconHolder.addNode(buttonPicture);
		SpriteRenderer image = createFrame();
		float textX, textY;
		BoxNode frameHolder;
		// With a frame in orientation 0, the frame covers x 0 to 0.425 and y 0 to h, and the text
		// starts at x 0.425. In orientation 1, the frame spans the full width over y 0 to 0.25,
		// and the text covers y 0.25 to h. Without a frame, the text starts at 0,0 and frameHolder
		// is null.
		if (image != null) {
			image.setMode(3);
			image.setFlags(2, 16);
			float wd, ht;
			if (orientation == 0) {
				wd = 0.425f;
				textY = 0;
				textX = 0.425f;
				ht = h;
				}
			else {
				wd = 1f;
				ht = 0.25f;
				textX = 0;
				textY = 0.25f;
				}
			frameHolder = (BoxNode) widgets.createById(27);
			frameHolder.setFlag(1, false);
			frameHolder.setBounds(0, 0, 0, wd, ht, 1);
			frameHolder.setFlags(2, 16);
			frameHolder.setChild(0, image);
			}
		else {
			textX = 0;
			textY = 0;
			frameHolder = null;
			}
		text.setFlag(1, false);
		text.setBounds(textX, textY, 0, 1, h, 1);
		text.setFlags(2, 16);
		text.setChild(0, textCenter);
		textCenter.isReady(panel);
		BoxNode box = (BoxNode) widgets.createById(27);
		Box3 b = new Box3(((SocialSoundPanel) widgets).getShadowColor());
		// Insets are fractions of the box size: a 200-wide box with insetX 0.05 loses 10 units at
		// minX and 10 at maxX.
		float dx = b.getWidth() * insetX;
		float dy = b.getHeight() * insetY;
		b.minX += dx;
		b.minY += dy;
		b.maxX -= dx;
		b.maxY -= dy;
		box.setFlag(3, false);
		box.setBox(b);
		// Slots 0, 1 and 2 hold the frame, text and icons in that order; slot 0 may receive null.
		box.setChild(0, frameHolder);
		box.setChild(1, text);
		box.setChild(2, iconHolder);
		box.setFlags(2, 16);
		SceneNode next = widgets.createLayout(1);
		next.setChild(0, box);
		return next;
		}
	
	public void setNormalImage(TextLayout image) {
		normalImage = image;
		}
	
	public void setPressedImage(TextLayout image) {
		pressedImage = image;
		}
	
	protected void setNormalLabel(ValueFormat layout) {
		normalLabel = layout;
		}

	protected void setPressedLabel(ValueFormat layout) {
		pressedLabel = layout;
		}

	/**
	 * The top text line of a page.
	 */
	protected final void setIcon(ValueFormat layout) {
		setNormalLabel(layout);
		}

	/**
	 * The bottom text line of a page.
	 */
	@Override
	public final void setLabel(ValueFormat layout) {
		setPressedLabel(layout);
		}

	public void setDisabledImage(TextLayout image) {
		disabledImage = image;
		}

	protected final TextLayout getDisabledImage() {
		return disabledImage;
		}

  public final float getSplitRatio() {
		return scale;
		}

	@Override
	protected boolean handleEdgeClick(SceneNode node) {
		// The superclass sees the click first; only if it declines does the 508/50 node collapse
		// the panel and count as handled.
		boolean done = super.handleEdgeClick(node);
		if (!done) {
			if (
				node.getRow() == 508 &&
				node.getColumn() == 50
				) {
				collapse();
				done = true;
				}
			}
		return done;
		}
	
	/**
	 * @return An extra button for the icon row, or null.
	 */
	protected abstract SelectableNode createIcon();

	/**
	 * @return An image to display inside this button, or null.
	 */
	protected abstract SpriteRenderer createFrame();

	

	}
