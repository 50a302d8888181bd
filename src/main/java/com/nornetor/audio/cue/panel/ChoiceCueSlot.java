/*
 * Extends the kinematic slot with a choice among shape variants. Each visited counter item adds
 * its label shape's first variant to a buffer, and the first variant of an added node picks the
 * selected choice. That choice is stored in the level's properties when a label key is set. Then
 * every named group of the level has its child shapes renamed from whichever listed choice they
 * carry to the selected one. Visits must come before addNode, since the buffer is the list of
 * choices.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.core.lookup.PairSetUtils;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.NodeFactory;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.scene.shape.Shape;
import com.nornetor.scene.shape.ShapeHolder;
import com.nornetor.scene.shape.ShapeRegistry;
import com.nornetor.c.text.StringUtil;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.array.ObjectArray;

/**
 * Adds a way to select from multiple options.
 *
 */
public class ChoiceCueSlot extends KinematicCueSlot {
	/**
	 * Grows as nodes are visited, and its order fixes the choice indices.
	 */
	private ObjectArray choiceBuffer;
	private PairSet layoutData;
	private String labelKey;
	
	public ChoiceCueSlot(WidgetFactory factory, int occurrence,
			int options, SceneContext ctx) {
		super(factory, occurrence, options, ctx);
		choiceBuffer = new ObjectArray(8, 16);
    }
		
	@Override
	public void visit(    
            SceneNode  node) {
		super.visit(node);
		Shape view =
				((ShapeHolder)((CounterItem)node).
					getLabel()).getShape();
		choiceBuffer.add(view.getVariant(0));
	}
	
	@Override
	protected void addNode(NodeFactory holder) {
		Shape view =
				((ShapeHolder)holder.getElement()).getShape();
		
		/* Swap every shape to the selected variant */
		String[] choices =
				new String[choiceBuffer.size()];
		choiceBuffer.copyTo(choices);
		String selection = view.getVariant(0);
		// The position of the added node's variant in the collected list, which the swap uses as
		// its target.
		int selectedIndex = StringUtil.indexOf(choices, 
				selection);
		
		AbstractBuilding level = 
				(AbstractBuilding)getContainer().getOwnerRoot();
		if (labelKey != null) {
			level.getDefinition().getProperties()
					.putValue(labelKey, (Object)choices[selectedIndex]);
		}
	
		int countNames = countNames();
		for (int ix = 0; ix < countNames; ix++) {
			SceneNode scene = NodeUtils.findNamedChild(level, 0, 
				nameAt(ix));
			ObjectArray in = scene.getChildList();
			if (in != null) {
				ObjectArray filtered = in;
				// With layout data only the matching children are swapped; otherwise the whole
				// child list is.
				if (layoutData != null) {
					filtered = new ObjectArray(in.size());
					PairSetUtils.collectMatching(in, 
						scene.hasFlag(16), 
						layoutData, filtered);
				}
				if (filtered.getNonNullCount() > 0) {
					applyVariantSwap(
							((com.nornetor.audio.cue.GameWorldScreen) level.getScreen()).getShapeManager(),
							filtered, choices, selectedIndex);
				}
			}
		}
	}

    private void applyVariantSwap(
    		ShapeRegistry factory, ObjectArray nodes,
    		String[] choices, int selectedIndex) {
    	int count = nodes.size();
    	for (int ix = 0; ix < count; ix++) {
    		Object node = nodes.get(ix);
    		if (node instanceof ShapeHolder) {
            	ShapeHolder painter = (ShapeHolder)node;
            	Shape surface = painter.getShape();
            	if (surface != null) {
            		int matched = surface.indexOfVariant(choices);
            		// Skips shapes that carry none of the choices and shapes that already show the
            		// selected one.
            		if (matched != -1 && matched != selectedIndex) {
	                	surface = factory.getRenamedShape(surface, 
	            			choices[matched], choices[selectedIndex]);
                    	// The renamed shape is loaded into the holder in place of the old one.
                    	painter.startLoad(surface);
                	}
            	}
            }
        }
	}
}
