/*
 * Builds the level list of the current set and drives a small state machine from item events.
 * While inactive, an item event opens that level. While active, a cursor node is shown, the first
 * event holds a pending tag, and the second records a result from both tags. The result goes to
 * the recorder and the container, and then the items are rebuilt. setActive toggles the cursor,
 * rebuilds the items and resets the machine. createRoot, createList, createItem and getTitle are
 * override points, as GridScene uses.
 */
package com.nornetor.game.screen;

import com.nornetor.game.core.GridIndexer;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.core.StructLevel;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

// list screen for the levels of the current level set.
// while active, a cursor node is shown and item events do not open levels.

public class ListScene extends LevelSelectScene {
	
	/**
	 * Values of state3: idle opens levels, key up waits for a first pick, and key down waits for
	 * the second.
	 */
	private static final int EVENT_IDLE = 0;
	private static final int EVENT_KEY_UP = 1;
	private static final int EVENT_KEY_DOWN = 2;
	
	/**
	 * Filled from createList's out parameter in createItemNode. refreshItems and getChild read
	 * it, so it must be set before setActive runs.
	 */
	private SceneNode content;
	private boolean active;
	private SelectableNode cursor;
	private int state3;
	/**
	 * Tag of the first pick while the second is awaited; -1 means no pick is held.
	 */
	private int pendingIndex;
	
	public ListScene(ScreenFactory factory, int type, 
			int flags, ScreenArgs args) {
		super(factory, type, flags, args);
	}
	
	@Override
	protected void setUpPlayer() {
		super.setUpPlayer();
		// The scene starts with the cursor hidden, and this call also builds the items for the
		// first time.
		setActive(false);
	}

	@Override
	protected SceneNode createItemNode() {
		LevelSet2 ls = getLevelState().getCurrentLevelSet();
		int numItems = ls.getLevelCount();
		ChildManager root = createRoot(getWidgetFactory());
		
		String title = getTitle(ls);
		if (title != null) {
			updateAudioGraph(root, 
				new TextFormat(title));
		}
		
		EntityVisitor[] out = new EntityVisitor[1];
		root.attachChild(createList(out, numItems));
		// Items go into the node from the out slot, which need not be the node attached to the
		// root.
		content = (SceneNode)out[0];
		styleRoot(root);
		
		return root;
	}
	
	protected String getTitle(LevelSet2 ls) {
		return ls.getTitle();
	}
	
	protected ChildManager createRoot(WidgetFactory wf) {
		return (ChildManager)wf.createWidget(511, 1);
	}
	
	protected SceneNode createList(EntityVisitor[] out, int numItems) {
		return getWidgetFactory().createGroupWithAnchor(out, numItems);
	}
	
	protected void styleRoot(ChildManager root) {
		playSoundEffect(root, 
			1650549611).getColliderField().setFlags(4);
	}
	
	protected SceneNode createItem(int itemNumber, StructLevel target, SceneNode content) {
		if (content instanceof ItemWidget) {
			// With an ItemWidget container, the item is looked up by level name rather than
			// created.
			return ((ItemWidget)content).findByName(target.getName());
		} else {
			WidgetFactory wf = getWidgetFactory();
			return wf.createItemWithModel(
				0,
				new TextFormat(target.getName()),
				wf.getFont(9));
		}
	}
	
	protected void appendItem(SceneNode content, SceneNode target) {
		content.appendChild(target);
	}
	
	protected final SceneNode getChild(int index) {
		return content.getChildSlot(index);
	}
	
	protected void refreshItems() {
		SceneNode content = this.content;
		
		// allChildrenAttached is called only when the container already has children, as on a
		// rebuild.
		if (content.getChildCount() > 0) {
			content.allChildrenAttached();
		}
		
		LevelSet2 ls = getLevelState().getCurrentLevelSet();
		int cnt = ls.getLevelCount();
		for (int i = 0; i < cnt; i++) {
			StructLevel target = ls.getLevel(i);
			SceneNode content2 = createItem(i, target, content);
			
			// Each item carries its level's tag code, which isEventConsumed reads as the pick
			// index.
			content2.setTag(target.tagCode());
			if (! target.isCompleted()) {
				if (content2 instanceof SelectableNode) {
					((SelectableNode)content2).setEnabled(false);
				}
			} else {
				content2.getColliderField().setFlags(Integer.MIN_VALUE);
			}
			
			appendItem(content, content2);
		}
	}
	
	protected void setActive(boolean active) {
		this.active = active;
		
		ChildManager root = getPlayerSource();
		if (active) {
			// The cursor is created and tagged once; later toggles restore or remove that same
			// node.
			if (this.cursor == null) {
				this.cursor = root.addNode(
					5,
					1668247673);
				
				this.cursor.getColliderField().setFlags(Integer.MIN_VALUE);
				this.cursor.setTag(1668247673);
			} else {
				root.restoreChild(this.cursor);
			}
		} else if (this.cursor != null) {
			root.removeChild(this.cursor);
		}
		
		// Items are rebuilt on every toggle, and any half-made pick is dropped by the reset that
		// follows.
		refreshItems();
		
		state3 = active ? EVENT_KEY_UP : EVENT_IDLE;
		pendingIndex = -1;
	}
	
	@Override
	protected boolean isEventConsumed(SceneNode source) {
		boolean ret = super.isEventConsumed(source);
		
		if (! ret) {
			final int noughtIndex = source.tagCode();
			
			switch (this.state3) {
			case EVENT_IDLE:
				if (! active) {
					LevelSetContainer play = getLevelState();
					LevelSet2 ls = play.getLevelSet(
						play.getCurrentSetIndex());
					// The grade passed to openLevel is the sum of grades up to the picked tag
					// within the current set.
					final int noughtGrade = ls.sumGradesUpTo(
						noughtIndex);
					// Levels open only while inactive. With the cursor shown, item events are
					// handled by the pick states instead.
					openLevel(ls.getId(), noughtGrade);
				}
				break;
				
			case EVENT_KEY_UP:
				this.pendingIndex = noughtIndex;
				this.state3 = EVENT_KEY_DOWN;
				break;
				
			case EVENT_KEY_DOWN:
				// If the first pick carried tag -1, nothing is recorded and the machine just
				// resets.
				if (this.pendingIndex != -1) {
					LevelSetContainer play = getLevelState();
					GridIndexer indexer = 
						LevelSetContainer.getLevelTable();
					
					final int ls = play.getCurrentSetIndex();
					// Level and grade both come from columnOf on the shared table: the level from
					// the pending tag, the grade from this event's tag.
					final int level = indexer.columnOf(
						this.pendingIndex);
					final int grade = indexer.columnOf(
						noughtIndex);
					
					// The result is stored in both places before refreshItems, so the rebuild
					// reads the container after the update.
					getLevelRecorder().recordResult(ls, level, grade);
					play.setLevelResult(ls, level, grade);
					refreshItems();
				}
				state3 = active ? EVENT_KEY_UP : EVENT_IDLE;
				pendingIndex = -1;
				break;
			}
			// Every event the base class left unconsumed is marked consumed here, in every state.
			ret = true;
		}
		
		return ret;
	}
}
