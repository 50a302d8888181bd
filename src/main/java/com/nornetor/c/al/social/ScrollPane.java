/*
 * Wraps a content node in slot 0 and, whenever that content is replaced, looks inside it for a
 * TextSprite to use as scrollBar. Size changes, load formats and text layouts given to the pane
 * are then repeated on that sprite. isVisible always reports false.
 */
package com.nornetor.c.al.social;

import com.nornetor.scene.node.Displayable;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.SimpleValueView;
import com.nornetor.ui.list.WidgetFactory;

public class ScrollPane extends SimpleValueView implements Displayable {

	private TextSprite scrollBar;

	public ScrollPane(WidgetFactory factory, int type, int instanceId) {
		super(factory, type, instanceId);
		orFlags(2, 128);
		setFlag(1, false);
	}

	@Override
	public SceneNode setChildAt(int index, SceneNode node) {
		SceneNode child = super.setChildAt(index, node);
		
		// Only slot 0 affects scrollBar: clearing the content drops it, while new content is
		// searched with findFirstAt and the sprite is attached when one is found.
		if (index == 0) {
			if (node == null) {
				scrollBar = null;
			} else {
				scrollBar = (TextSprite) NodeUtils.findFirstAt(node, 112, -2);
				if (scrollBar != null) {
					attachScrollBar(scrollBar);
				}
			}
		}
		
		return child;
	}
	
	@Override
	public void setSize(int size) {
		super.setSize(size);
		
		if (scrollBar != null) {
			scrollBar.setSize(size);
		}
	}
	
	@Override
	public void startLoad(ValueFormat format) {
		// The sprite starts loading before the pane itself.
		if (scrollBar != null) {
			scrollBar.startLoad(format);
		}
		super.startLoad(format);
	}

	@Override
	public void setTextLayout(TextLayout layout) {
		super.setTextLayout(layout);

		if (scrollBar != null) {
			scrollBar.setTextLayout(layout);
		}
	}
	
	@Override
	public SceneNode getElement() {
		return getContent();
	}

	public void setContent(SceneNode node) {
		setChildAt(0, node);
	}

	@Override
	public final SceneNode getContent() {
		return getChildSlot(0);
	}

	@Override
	public boolean isVisible() {
		return false;
	}
}
