/*
 * A named shape slot that can host a kinematic body item and a labelled overlay. createOverlay
 * builds the label from the id and colour given to setLabel, so setLabel must come first.
 * initKinematic adds the body item with this slot as its handler. Presses on the body are granted
 * here and flagged, and the next dispatched button event is forced to phase 2.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.core.game.play.ButtonEvent;
import com.nornetor.game.render.draw.TextNode;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.layout.FrameNode;
import com.nornetor.c.ab.tool.NamedShapeBase;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.core.text.style.TextStyles;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Acts as proxy for a kinematic body.
 * @see ChoiceCueSlot
 *
 */
public class KinematicCueSlot extends NamedShapeBase {
	private SelectableNode kinematicBody;
	private SelectableNode dragHandle;
	private boolean pendingSelect;
	/**
	 * String tag and colour of the slot's label; the colour starts as the factory's text colour.
	 */
	private int labelId;
	private int color;
	
	public KinematicCueSlot(WidgetFactory factory, int occurrence,
			int options, SceneContext ctx) {
		super(factory, occurrence, options, ctx);
		setChildType(503, 3);
		// The default colour holds until setLabel replaces it.
		color = factory.getStyle().getInt("colorTextDefault");
    }

	/**
	 * Must be called before the slot is built (update) to show in the label.
	 */
	public void setLabel(int labelId, int color) {
		this.labelId = labelId;
		this.color = color;
	}

	@Override
	protected SceneNode createOverlay() {
    	WidgetFactory factory = getWidgetFactory();
    	ChildManager layout = (ChildManager)factory.createNode(511);
    	TextNode label = factory.createText();
    	FrameNode frame = (FrameNode)getWidgetFactory().createNode(24);
    	frame.setPadding(0, 10.0f, 1, 10.0f);
    	frame.setChildFlag(32, true);
    	layout.setBackground(frame);
    	// labelId is read at this point, so a later setLabel does not change an overlay that is
    	// already built.
    	label.setText(TextStyles.DEFAULT, factory.getString(labelId));
    	label.setColor(0, color);
    	layout.setLabel(label);
    	return layout;
    }

    
    public void initKinematic() {
    	WidgetFactory factory = getWidgetFactory();
    	ChildManager layout = getChildManager();
    	
    	StyleState styles = new StyleState(factory.createNamedKey
    			("Kinematic"));
    	SelectableNode body = getWidgetFactory().createItem(5, 
    			styles);
    	body.setHandler(this);
	    layout.addItem(body);
    	kinematicBody = body;
    }
    		
	@Override
	protected boolean handleEvent(SceneNode node) {
		// The base handler goes first; only the nodes it refuses are checked against the body and
		// the drag handle.
		boolean granted = super.handleEvent(node);
		if (granted == false) {
			if (node == kinematicBody) {
				pendingSelect = true;
				granted = true;
			} else if (node == dragHandle) {
				// The drag handle selects the index it targets.
				setSelectedIndex(dragHandle.getTargetIndex());
				granted = true;
			}
		}
		return granted;
	}
	
	@Override
	protected void dispatch(
			int lifecycleStage, int objectId, Object event) {
		if (pendingSelect) {
			if (event instanceof ButtonEvent) {
				((ButtonEvent)event).phase 
					= 2;
			}
			// Cleared for any event type, so only the one dispatch after a body press is affected.
			pendingSelect = false;
		}
		super.dispatch(lifecycleStage, objectId, 
				event);
	}
}
