/*
 * Abstract controls panel that offers up to three editable entries for the owning actor: a target
 * toggle, a strength value and a score value. Each entry is listed only when the actor's component
 * has the matching flag. handleEdgeClick writes an entry's value back to the actor, but only for
 * clicks the parent did not already handle.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.audio.cue.Component;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.aj.format.IntRangeFormat;
import com.nornetor.c.aj.format.TableFormat;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

public abstract class StatusWidget extends EntityControlsBase {

	private SelectableNode targetText;
	private SelectableNode strengthText;
	private SelectableNode scoreText;

	public StatusWidget(WidgetFactory f, int kind, int kindFlags, SceneContext context) {
		super(f, kind, kindFlags, context);
	}

	@Override
	public void createContent() {
		super.createContent();
		// Metadata fields
		TagNamer namer= getWidgetFactory().getTagNamer();
		// All three entries are created even when none is listed, so handleEdgeClick can compare
		// against them.
		targetText= createEntry(new TableFormat(namer, "Target: %0", tokens));
		strengthText= createEntry(new IntRangeFormat("Strength: %0", 1, 100, 100));
		scoreText= createEntry(new IntRangeFormat("Score: %0", 0, 10000, 1001));
		Actor owner= getOwnerState();
		// Without an owner actor, no entry is listed.
		if(owner != null) {
			Component spec= (Component) owner.getComponent();
			if(spec.hasFlag(16384)) {
				// The target entry's state is 1 when the actor has flag 33554432, the same bit
				// that setFlagBit writes.
				targetText.setState(owner.hasFlag(33554432) ? 1 : 0);
				addItem(targetText);
			}
			if(spec.hasFlag(8192)) {
				strengthText.setValue((int) owner.getStrength());
				addItem(strengthText);
			}
			if(spec.hasFlag(4096)) {
				scoreText.setValue(owner.getScore());
				addItem(scoreText);
			}
		}
	}

	protected final Actor getOwnerState() {
		return (Actor) getEntity();
	}

	// - - - - - Events - - - - -

	@Override
	protected boolean handleEdgeClick(SceneNode stateToken) {
		boolean actionOK= super.handleEdgeClick(stateToken);
		if(!actionOK) {
			Actor owner= getOwnerState();
			if(stateToken == targetText) {
				setFlagBit(owner, targetText.isChecked());
				actionOK= true;
			} else if(stateToken == strengthText) {
				owner.setStrength(strengthText.getValue());
				actionOK= true;
			} else if(stateToken == scoreText) {
				// The score value is passed to computeDamage rather than stored through a setter.
				owner.computeDamage(scoreText.getValue());
				actionOK= true;
			}
		}
		return actionOK;
	}

	// - - - - - Convenience - - - - -

	protected final SelectableNode getTargetField() {
		return targetText;
	}

	// - - - - - Specialization - - - - -

	protected void setFlagBit(Actor owner, boolean set) {
		owner.setFlag(33554432, set);
	}
}
