/*
 * Builds a six-slot panel node for an action or product. A background sprite fixes the panel's
 * size, and the title, optional icon, optional details row, optional activator and footer are then
 * placed relative to that size. The general buildLayout takes every part ready-made. The Product
 * overload creates the activator, title, details label and footer from the product and passes them
 * to it. All offsets are fractions of the panel's width or height, so the same values hold at any
 * scale.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.scene.SwappableEntity;
import com.nornetor.core.scene.layout.LinkNode;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.billing.Product;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;

/**
	Root node has 6 elements :<br/>
	0= Background (sprite)<br/>
 * 1= Title (text)<br/>
 * 2= Icon (sprite, optional)<br/>
 * 3= Details (text, optional)<br/>
 * 4= Activator (optional)<br/>
 * 5= Footer<br/>
 */
public class ActionLayout extends SwappableEntity {

	// - - - - - - Construction - - - - -

	public ActionLayout(WidgetFactory f, int kind, int kindFlags) {
		super(f, kind, kindFlags);
		setOption(1, false);
		setAttribute(2, 128);
	}

	/**
	 * @return Components in order
	 */
	public SceneNode buildLayout(ImageData set, ImageFragment background, ImageData iconSet, ImageFragment icon,
			float w, ValueFormat title, float titleOffsetY,
			float iconOffsetY, SelectableNode activator, float activatorOffsetX, float activatorOffsetY, ValueFormat details, float detailRowOffsetY,
			SelectableNode footer,
			float footerOffsetY) {
		// The owner must be a WidgetFactory, or the cast throws; its average scale sizes the whole
		// panel.
		WidgetFactory widgets= (WidgetFactory) owner;
		float s= widgets.getAverageScale();
		SceneNode result= widgets.createNode(6, false);
		// Width is scaled by the factory scale, and height follows the background image's inverse
		// aspect ratio. For example, w 200 and s 1.5 give 300 wide, and an inverse aspect of 0.5
		// then gives 150 high.
		float rootWidth= w * s;
		float rootHeight= rootWidth * background.getPrimary().getInverseAspectRatio();

		// The box is centred on the origin, so every child offset below is measured from the panel
		// centre.
		Box3 bbox= new Box3();
		bbox.setRect(-rootWidth / 2, -rootHeight / 2, +rootWidth / 2, +rootHeight / 2);

		result.setAttribute(2, 128);
		result.setChild(0, widgets.createSprite(set, background, 0, 1, s));

		// Slot 1 = Title
		TextSprite titleSpacing= widgets.createTextSprite();
		titleSpacing.setFormatterFontAndSpacing(title, widgets.getTextLayout(19), 36);
		// Title y is titleOffsetY times rootHeight: with a panel 150 high, 0.3 puts it 45 units
		// from the centre.
		titleSpacing.ensurePaint().setPosition(0, titleOffsetY * rootHeight, 0);
		result.setChild(1, titleSpacing);

		// Slot 3 = Details
		if(details != null) {
			TextSprite detailSpacing= widgets.createTextSprite();
			detailSpacing.setFormatterFontAndSpacing(details, widgets.getTextLayout(20), 36);
			detailSpacing.setAttribute(2, 16);
			LinkNode row= (LinkNode) widgets.createLinkNode(26, 0);
			row.setAttribute(2, 16);
			// The details row is shifted right by a tenth of the panel width, which is 30 units
			// for a panel 300 wide.
			row.setOffset(0.10f * rootWidth, 0.0f);
			row.setOption(1, false);
			row.setContent(detailSpacing);
			// The row gets the panel box as bounds before its text is placed. The detail offset is
			// turned into a fraction by centerRelative and mapped across the box by lerpY. The
			// text's top edge (its path maxY) is then lined up with that height.
			row.setBounds(bbox);
			detailSpacing.ensurePaint().setPosition(0, bbox.lerpY(centerRelative(detailRowOffsetY)) - detailSpacing.getPath().maxY, 0);
			result.setChild(3, row);
		}

		// Slot 2 = Icon
		if(iconSet != null) {
			SpriteRenderer countSpacing= widgets.createSimpleSprite(iconSet, icon, s);
			countSpacing.ensurePaint().setPosition(0, iconOffsetY * rootHeight, 0);
			result.setChild(2, countSpacing);
		}

		// Slot 4 = Activator
		if(activator != null) {
			// Unlike the other slots, the activator takes both an x and a y offset, as fractions
			// of width and height respectively.
			activator.ensurePaint().setPosition(activatorOffsetX * rootWidth, activatorOffsetY * rootHeight, 0);
			result.setChild(4, activator);
		}

		// Slot 5 = Footer
		footer.ensurePaint().setPosition(0, footerOffsetY * rootHeight, 0);
		result.setChild(5, footer);

		return result;
	}

	// - - - - - Common selections - - - - -

	public SceneNode buildLayout(Product item, ImageData set, ImageFragment background, ImageData iconSet, ImageFragment icon, float w,
			float titleOffsetY, float iconOffsetY, float unitPriceOffsetX,
			float unitPriceOffsetY, float detailRowOffsetY, float footerOffsetY) {
		WidgetFactory tdf= (WidgetFactory) owner;
		// The slot-4 activator is a unit-price item styled from the product. Its collider is
		// configured with the product as the screen argument.
		SelectableNode unitPrice= tdf.createItem(22, StyleState.fromObject(item));

		unitPrice.getColliderField().configure(2, 2045, 0, ScreenArgs.ofObject(item));
		TagNamer namer= tdf.getResources2();
		// The title text comes from item.startLoad and the details text from item.resolvePrice,
		// both wrapped as labels. The footer is a second item styled from the same product.
		return buildLayout(set, background, iconSet, icon, w,
			tdf.createLabel(item.startLoad(namer)),
			titleOffsetY,
			iconOffsetY, unitPrice, unitPriceOffsetX, unitPriceOffsetY, tdf.createLabel(item.resolvePrice(namer)),
			detailRowOffsetY, tdf.createItem(21, StyleState.fromObject(item)), footerOffsetY);
	}

	// Maps an offset from the center to a fraction of the bounds
	private float centerRelative(float offset) {
		// Offset 0 maps to 0.5, the middle; -0.5 and +0.5 map to the two edges, and -0.2 gives
		// 0.3.
		return 0.5F + offset;
	}
}
