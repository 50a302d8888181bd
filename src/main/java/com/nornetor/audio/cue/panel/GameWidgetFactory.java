package com.nornetor.audio.cue.panel;

import com.nornetor.c.al.social.SocialSoundPanel;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.c.l.effect.TextEmitter;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.Boxed;
import com.nornetor.engine.GameEngine;
import com.nornetor.math.vector.Vector3;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.scene.node.SceneContainer;
import com.nornetor.ui.list.StyleState;

/**
 * Widget factory of the in-game score panels.
 */
public class GameWidgetFactory extends SocialSoundPanel {

	public GameWidgetFactory(GameEngine engine, SceneContainer nodes, LayoutView view, int width, int height, int options) {
		super(engine, nodes, view, width, height, options);
	}

	/**
	 * A new node of the kind, placed in a new container of the parent kind unless that is 0.
	 */
	public final Object createLayout(int kind, int parentKind) {
		return parentKind == 0 ? createWidget(kind, 0) : attachChildAt(kind, parentKind);
	}

	/**
	 * A plain node with the given number of child slots.
	 */
	public final SceneNode getNode(int slotCount) {
		return createGroup(slotCount);
	}

	public final Object createValue(int kind, Boxed value) {
		return create(kind, value);
	}

	/**
	 * Puts the emitter at the position; the strength sets its particle count.
	 */
	public void placeEmitter(BaseEmitter emitter, Vector3 position, float strength) {
		emitter.ensurePaint().setTranslation(position);
		emitter.setCount((int) strength);
	}

	/**
	 * Kind 508 of logical kind 67 is the ammo counter item; the style's value is the ammo it
	 * shows. Logical kind 66 is the level editor's part item, holding the part the same way.
	 */
	@Override
	protected Object createObject(int kind, int id, Object operand) {
		if (kind == 508 && (id == 67 || id == 66)) {
			CounterItem item = new CounterItem(this, kind, id);
			item.setContent(item.createNode());
			item.setSourceNode((SceneNode) ((StyleState) operand).value);
			return item;
		}
		return super.createObject(kind, id, operand);
	}

	/**
	 * Scales the node evenly so that the larger side of its bounds is the width, centred on the
	 * origin.
	 */
	public void attachWithOffset(SceneNode node, float width) {
		Box3 bounds = node.getBounds();
		float size = Math.max(bounds.getWidth(), bounds.getHeight());
		float scale = (size > 0) ? width / size : 1f;
		Transform paint = node.ensurePaint();
		paint.setUniformScale(scale);
		paint.setTranslationXYZ(-bounds.getX() * scale, -bounds.getY() * scale, 0);
	}

	/**
	 * The item (kind 508) of the logical kind holding the node that is the style's value.
	 */
	public SceneNode createPartFromNode(int logicalKind, StyleState state) {
		return (SceneNode) createWith(508, logicalKind, state);
	}

	/**
	 * A new emitter of the level's object category and index.
	 */
	public BaseEmitter createEmitter(GameWorldScreen level, int category, int index) {
		return (BaseEmitter) level.createEmpty(category, index);
	}

	/**
	 * Gives off one particle of the emitter at the position, of the given size.
	 */
	public void burst(BaseEmitter emitter, Vector3 position, float size) {
		emitter.emit(0, position, size);
	}

	/**
	 * Shows the value as a number of the emitter at the position, in the text layout of the slot.
	 */
	public void emitText(TextEmitter emitter, Vector3 position, int layoutSlot, float size, int value) {
		emitter.drawNumber(position, getTextLayout(layoutSlot), size, value);
	}

	/**
	 * The size of one layout unit: the screen's scale against the reference size.
	 */
	public float getUnitSize() {
		return getCombinedScale();
	}

	/**
	 * Scales the node evenly.
	 */
	public void setNodeScale(SceneNode node, float scale) {
		node.ensurePaint().setUniformScale(scale);
	}
}
