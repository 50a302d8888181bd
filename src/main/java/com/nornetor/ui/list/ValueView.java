package com.nornetor.ui.list;

import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.InstanceVisitor;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.aj.format.FloatRangeFormat;
import com.nornetor.c.aj.format.IntFormat;
import com.nornetor.c.aj.format.IntRangeFormat;
import com.nornetor.c.aj.format.ValueFormat;

/**
 * Base for widgets that hold a value model, a text layout and a current position; setSize and
 * getSize read and write that position, not a size.
 */
public abstract class ValueView extends SceneNode implements InstanceVisitor {
	private ValueFormat model;
	private TextLayout renderer;
	/**
	 * Stays -1 until startLoad attaches a model, which resets it to 0.
	 */
	private int position = -1;

	/**
	 * startLoad runs first, so binding always resets the position to 0 before the renderer is
	 * replaced.
	 */
	public final void bind(ValueFormat spec, TextLayout renderer) {
		startLoad(spec);
		onPurchaseEvent(renderer);
	}

	/**
	 * Attach a value specification to this widget and reset the position to 0.
	 * 
	 * @param spec The value specification to use, may be null
	 */
	@Override
	public void startLoad(ValueFormat spec) {
		model = spec;
		setSize(0);
	}
	public final ValueFormat getModel() {
		return model;
	}
	public int getCount() {
		// A null model counts as a single entry, so getFraction returns 0 for it.
		return model == null ? 1 : model.size();
	}
	/**
	 * Set the current position
	 */
	@Override
	public void setSize(int count) {
		position = count;
	}
	@Override
	public final int getSize() {
		return position;
	}
	public final void setChecked(boolean checked) {
		setSize(checked ? 1 : 0);
	}
	public final boolean isActive() {
		// Any nonzero position counts as active, including the initial -1 before a model is
		// attached.
		return getSize() != 0;
	}
	protected final float getFraction(int index) {
		int count = getCount();
		// Maps the index onto 0..1; with 5 entries, index 2 gives 2/4 = 0.5 and index 4 gives 1.0.
		return count == 1 ? 0 : (float)index / (count - 1);
	}
	public void setPositionFromValue(int value) {
		// The model must be an IntRangeFormat, or the cast throws.
		setSize(((IntRangeFormat)model).indexOf(value));
	}
	public final int getValueAt(int position) {
		return ((IntRangeFormat)model).valueAt(position);
	}
	public final int getCurrentValue() {
		return getValueAt(getSize());
	}
	/**
	 * Sets the position from a value: by the range's index of the value for an IntRangeFormat
	 * model, otherwise the value is the position itself.
	 */
	public void setValue(int value) {
		if (model instanceof IntRangeFormat) {
			setPositionFromValue(value);
		} else {
			setSize(value);
		}
	}
	public int getValue() {
		return (model instanceof IntRangeFormat) ? getCurrentValue() : getSize();
	}
	public void setValue(float value) {
		setFromFloat(value);
	}
	public final boolean isChecked() {
		return isActive();
	}
	public void setFromFloat(float value) {
		// The model must be a FloatRangeFormat, or the cast throws.
		setSize(((FloatRangeFormat)model).indexOf(value));
	}
	public final float getFloatAt(int index) {
		return ((FloatRangeFormat)model).valueAt(index);
	}
	public final float getFloat() {
		return getFloatAt(getSize());
	}
	@Override
	public void onAttach() {
		// Preloading happens only if both a model and a renderer are set when the node is
		// attached.
		if (model != null && renderer != null) {
			renderer.getFont().preload(model);
		}
	}
	public ValueView(GameWorld world, int kind, int logicalKind) {
		super(world, kind, logicalKind);
	}
	@Override
	public void onPurchaseEvent(TextLayout renderer) {
		this.renderer = renderer;
	}
	public final TextLayout getRenderer() {
		return renderer;
	}
	protected void bindTo(TextSprite text) {
		if (text != null) {
			final ValueFormat spec = text.getFormatter();
			if (spec != null) {
				// A text sprite with its own formatter replaces both this view's model and its
				// renderer.
				bind(spec, text.getFont());
			} else {
				// Otherwise this view's renderer wins; the sprite's font is used only when none is
				// set, and this view's model, even null, is pushed into the sprite.
				TextLayout renderer = getRenderer();
				if (renderer == null) {
					renderer = text.getFont();
					if (renderer != null) {
						onPurchaseEvent(renderer);
					}
				}
				text.setFormatterAndFont(getModel(), renderer);
			}
		}
	}
	/**
	 * Restore the value from the attached model.  No-op for
	 * models other than {@link IntFormat}.
	 * @return Was the model an {@link IntFormat}?
	 */
	public boolean syncPosition() {
		boolean change;
		// A null model fails instanceof, so it returns false.
		if (model instanceof IntFormat) {
			setValue(((IntFormat)model).getValue());
			change = true;
		} else {
			change = false;
		}
		return change;
	}
}
