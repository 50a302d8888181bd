package com.nornetor.ui.list;

import com.nornetor.c.scene.SceneNode;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.scene.node.Displayable;

/**
 * The plain menu item (kind 508): shows the element its style gives (child 0) and takes the
 * style's text format and layout as its value model.
 */
public class StyledItem extends SelectableNode implements ItemPolicy, Displayable {

	public StyledItem(WidgetFactory factory, int kind, int logicalKind, StyleState style) {
		super(factory, kind, logicalKind);
		// Hits test the element (flag 512 of word 2, through getElement); the collider exists from
		// the start so that lists can set its key filter.
		// Its box fits its element (flag 128 of word 2), so lists stack items by their text.
		setFlags(2, 512 | 128);
		// A key the collider is filtered to (e.g. back) presses the item.
		getCollider().addFlags(8388608);
		bind(style.fontFace, style.colorScheme);
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	/**
	 * A press (a hit, or a key the collider is filtered to) puts the item in state 2, which its
	 * listeners take as its action; an enabled item gets there through activate, which steps its
	 * frames by one (a value row shows its next value); a disabled item still fires, only its
	 * frames do not step.
	 */
	@Override
	public int getSize(SceneNode item, int index) {
		// The press sound: entry 0 of the app's sound track (UIButton_Press, bound for kind 508).
		((WidgetFactory) getRoot()).getEngine().getBaseScreen().getSoundTrack().play(0);
		if (hasFlag(4194304)) {
			setState(2);
		} else {
			activate(1);
		}
		return 1;
	}

	@Override
	public boolean isSelectable(int index) {
		return true;
	}

	/**
	 * The element the item shows.
	 */
	public void setElement(SceneNode element) {
		setChild(0, element);
	}

	public final SceneNode getElement() {
		return getChildSlot(0);
	}

	/**
	 * A text element shows the item's model at the item's position (a value row its value).
	 */
	@Override
	public void setSize(int count) {
		super.setSize(count);
		if (getElement() instanceof TextSprite) {
			((TextSprite) getElement()).setFormatterAndFont(getModel(), getRenderer());
			((TextSprite) getElement()).setSize(count);
		}
	}

	/**
	 * The target frame becomes the item's position.
	 */
	@Override
	protected void onSelect(int frameIndex) {
		setSelectedIndex(frameIndex);
	}
}
