package com.nornetor.core.ui.list;

import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.core.events.InputEvent;
import com.nornetor.core.visual.style.Palette;
import com.nornetor.graphics.sprite.TextSprite;

/**
 * A node whose state is one of a fixed number of states; steps through them on input and shows
 * each state through showState.
 */
public class StateWidget extends SelectableNode {
	private int stateCount = 1;
	private ValueFormat format;
	private Palette palette;
	private Object source;

	public StateWidget(GameWorld world, int column, int row) {
		super(world, column, row);
		// The collider exists from the start, so that screens can bind its events.
		getCollider();
	}

	/**
	 * @param count number of states
	 * @param wrap unused: a step goes through the selectable item's activate
	 */
	protected void initStates(int count, boolean wrap) {
		stateCount = count;
	}

	/**
	 * Hook run once by the constructors of subclasses after initStates.
	 */
	protected void initialize() {
	}

	/**
	 * Sets the starting state without notifying anyone; constructors call this before subclass
	 * fields are set.
	 */
	protected void setDefaultState(int index) {
		state = index;
	}

	public int getStateCount() {
		return stateCount;
	}

	/**
	 * Position of the state in the range, 0 for the first state and 1 for the last.
	 */
	public float getStateFraction(int index) {
		int count = getStateCount();
		return count > 1 ? (float)index / (count - 1) : 0;
	}

	/**
	 * Selects a state on the user's behalf; subclasses may store the choice.
	 */
	public void selectState(int index) {
		setState(index);
	}

	/**
	 * A press or a step by delta: the selectable item's state steps, whose state 2 is its action.
	 */
	protected void changeState(int delta) {
		activate(delta);
	}

	@Override
	protected void onStateChanged(int state0, int state1) {
		super.onStateChanged(state0, state1);
		// The selectable item runs on from its own press steps (3, 2, 4); state 1, which they never
		// pass, is one the widget shows (a product being bought) and holds.
		if (state1 == 1) {
			clearFlags(4096);
		}
		onStateChange(state0, state1);
		// A state set again (a widget showing its model's state anew) is no change to run on.
		if (state0 != state1) {
			onUpdate(mapState(state0), state1);
		}
		showState(state1);
	}

	/**
	 * The index that a state stands for; -1 for none. The state before the first change is -1.
	 */
	protected int mapState(int state) {
		return state;
	}

	protected void onStateChange(int state0, int state1) {
	}

	/**
	 * Shows the given state; runs after every state change.
	 */
	protected void showState(int index) {
	}

	/**
	 * Runs on every state change with the index of the previous state (see mapState) and the new
	 * state.
	 */
	protected void onUpdate(int index, int gesture) {
	}

	protected void attachLabel(TextSprite label) {
		if (format != null) {
			label.setFormat(format);
		}
	}

	public void setFormat(ValueFormat format) {
		this.format = format;
	}

	public final ValueFormat getFormat() {
		return format;
	}

	public void setPalette(Palette palette) {
		this.palette = palette;
	}

	public final Palette getPalette() {
		return palette;
	}

	/** What the widget was made for (its style's boxed value), e.g. the ammo a slot counts. */
	public void setSource(Object source) {
		this.source = source;
	}

	public final Object getSource() {
		return source;
	}

	@Override
	public void handleEvent(PooledObject event) {
		if (event instanceof InputEvent) {
			handleEvent((InputEvent)event);
		}
	}

	public void handleEvent(InputEvent event) {
	}

	protected void playSound(int sound) {
	}

	/**
	 * Runs when the widget is picked with the given frame; state changes do the work here.
	 */
	@Override
	protected void onSelect(int frameIndex) {
	}
}
