package com.nornetor.audio.cue.panel;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.NodeFactory;
import com.nornetor.ui.list.WidgetFactory;

public class CounterItem extends NodeFactory {

	/**
	 * The count above which the label is shown; 0 disables this check.
	 */
	private static int maxCount;
	/**
	 * One buffer is shared by every CounterItem, and each label refresh clears and rewrites it.
	 */
	private static final StringBuffer labelBuffer =
			new StringBuffer(4);

	/** The count shown in the label. */
	private int count;

	/** The active state of this node */
	private boolean active;

	/** The scale change per tick; 0 when no animation runs. */
	private float animStep;

	public CounterItem(GameWorld context, int matte,
			int style)
	{
		super(context, matte, style);
	}

	/** Create a frame holding the specified item, background and label. */
	public SceneNode createItem(SceneNode control, SceneNode base, TextSprite field,
			float xOffset, float yOffset)
	{
		WidgetFactory factory = (WidgetFactory) getRoot();
		SceneNode root = factory.createFrame(4);
		root.setFlags(2, 1408);
		if (control != null) {
			root.setChild(0, control);
		}
		// The background and label are placed only when a label is given, and both use the same
		// offset.
		if (field != null) {
			if (base != null) {
				base.ensurePaint().setTranslationXYZ(xOffset, yOffset, 0);
				root.setChild(2, base);
			}
			field.ensurePaint().setTranslationXYZ(xOffset, yOffset, 0);
			root.setChild(3, field);
		}
		return root;
	}

	public SceneNode createDefaultItem() {
		return createItem(null, null, null, 0, 0);
	}

	@Override
	public SceneNode createNode() {
		return createDefaultItem();
	}

	public final SceneNode createDefaultContent() {
		return createDefaultItem();
	}

	/** The source node becomes the item in slot 1. */
	public void setSourceNode(SceneNode source) {
		addItem(source);
	}

	public void addItem(SceneNode item) {
		getElement().setChild(1, item);
		// Only the first add raises the count from 0 to 1. Later adds replace slot 1 without
		// counting.
		if (count == 0) {
			increment();
		}
	}

	/**
	 * @return the item in slot 1
	 */
	@Override
	public final SceneNode getItem() {
		return getElement().getChildSlot(1);
	}
	
	public void increment() {
		++count;
		if (getLabel() != null) {
			refreshLabel();
		}
	}

	public int decrement() {
		--count;
		if (getLabel() != null) {
			refreshLabel();
		}
		return count;
	}
	
	/** Get the current count */
	public final int getCount2() {
		return count;
	}

	public final int getCount() {
		return getCount2();
	}
	
	private void refreshLabel() {
		TextSprite field = getLabel();
		labelBuffer.setLength(0);
		labelBuffer.append(count);
		field.setTextBuffer(labelBuffer);
		// With maxCount 3, a count of 4 shows the label and slot 2 and fires 524288 once, while a
		// count of 3 hides them. When maxCount is 0, only the text changes.
		if (maxCount != 0) {
			if (count <= maxCount) {
				if (field.hasState(1024)) {
					field.setEnabled(false);
					getElement().getChildSlot(2).setEnabled(false);
				}
			} else if (!field.hasState(1024)) {
				field.setEnabled(true);
				getElement().getChildSlot(2).setEnabled(true);
				NodeUtils.fireToTree(this,
						0, 524288);
			}
		}
	}

	/** Get the label in slot 3. */
	protected TextSprite getLabel() {
		return (TextSprite) getElement().getChildSlot(3);
	}

	/**
	 * Set the active state of this node.
	 * 
	 * @param animating when true, the scale is reset to its maximum
	 * before the animation
	 */
	public void setActive(boolean enable, boolean animating) {
		if (enable != active) {
			active = enable;
			// At 0.015 per tick, going from 1.0 to 1.3 takes 20 ticks.
			if (enable)
				animStep = 0.014999998F;
			else
				animStep = -0.014999998F;
			if (animating) {
				Transform paint = ensurePaint();
				// x and y jump to 1.3 while the component-2 scale is kept.
				float yscale = paint.getScaleComponent(2);
				paint.setScale(1.3F, 1.3F, yscale);
			}
		}
	}

	public final void setSelected(boolean selected, boolean animating) {
		setActive(selected, animating);
	}

	/** Steps the scale animation between 1.0 and 1.3. */
	@Override
	protected void onDepthChanged(int newState) {
		super.onDepthChanged(newState);
		Transform paint = getPaint();
		float xscaleGoal = paint.getScaleComponent(0);
		if (animStep != 0) {
			xscaleGoal += animStep;
			// Growth clamps at 1.3 but keeps animStep, so it redraws every tick. Shrinking stops
			// at 1.0 and clears animStep.
			if (xscaleGoal >= 1.3F) {
				xscaleGoal = 1.3F;
			} else if (xscaleGoal <= 1.0F) {
				xscaleGoal = 1.0F;
				animStep = 0;
			}
			ensurePaint().setScale(xscaleGoal, xscaleGoal, paint.getScaleComponent(2));
			getParent().requestRedraw();			
		}
	}
}
