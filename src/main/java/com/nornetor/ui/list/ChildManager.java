package com.nornetor.ui.list;

import com.nornetor.advert.AdInstance;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.text.format.FormatView;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.al.scene.Entity;

/**
 * Child slots: 2 holds the attached child, 3 the format view, 4 the holder of SlotLists, 5 and 6
 * ads, 0 and 7 set directly.
 */
public abstract class ChildManager extends ContainerWidget {
	
	private int maxRow;
	private int maxCol;
	private int selected;
	private int level;
	protected final WidgetFactory childFactory;
	
	protected ChildManager (WidgetFactory factory, int typeID, int flags) {
		super(factory, typeID, flags);
		childFactory = factory;
		maxRow = 502;
		maxCol = 0;
		selected = -1; 
		setOption(8, false);
	}
	// child slot 4 holds the list of slot lists, created on demand
	protected final SceneNode slotList() {
		SceneNode slotList = getChildSlot(4);
		if (slotList == null) {
			// Created as type 509, the same type SlotList uses, so the casts in slotAt and
			// addToSlot hold.
			slotList = (SlotList)getRoot().create(509);
			setChildSlot(4, slotList);
		}
		return slotList;
	}
	/**
	 * Only appends, never removes. Does nothing when nNeeded is at or below the current count.
	 */
	public void ensureSlots (int nNeeded){
		int nThere = getChildCount2();
		for (int i = nThere; i < nNeeded; i++) {
			appendSlot();
		}
	}
	public SlotList appendSlot() {
		SlotList slot = (SlotList)getRoot().create(509);
		slotList().addChild(slot); 
		return slot;
	}
	public final int getChildCount2() {
		SceneNode slotList = getChildSlot(4);
		// Counts the slot lists the holder has, and 0 before the holder exists.
		return slotList == null ? 0 : slotList.getChildCount();
	}
	public final SlotList slotAt (int index) {
		SceneNode slotList = getChildSlot(4);
		// Null before the first slot is created.
		return slotList == null ? null : (SlotList) slotList.getChildSlot(index);
	}	
	public final SlotList firstSlot() {
		return(slotAt(0));
	}
	public void setSelected(int index) {
		selected = index;
	}
	public final int getSelected () {
		return selected;
	}
	/**
	 * The first node of the selected slot list, the one flagged nodes go to; null without one.
	 */
	public final SelectableNode getSelectedNode () {
		SlotList slotList = (selected == -1) ? null : slotAt(selected);
		return (slotList == null || slotList.getChildCount() == 0) ? null : (SelectableNode) slotList.getChildSlot(0);
	}
	/**
	 * Selects the slot list whose first node carries the flag, or a new one after the slot lists
	 * there are when none does, so the flagged nodes attached later go to it.
	 */
	public final void findNodeIn(int flag) {
		int slot = 0;
		while (slot < getChildCount2() && !(slotAt(slot).getChildCount() > 0 && slotAt(slot).getChildSlot(0).hasFlag(flag))) slot++;
		ensureSlots(slot + 1);
		setSelected(slot);
	}
	protected int selectionFor (SelectableNode node) {
		// Only nodes carrying flag 2097152 go to the selected slot, and only once one is set. All
		// others go to slot 0.
		return (selected != -1) && ((node.hasFlag(2097152))) ? selected : 0;
	}
	/**
	 * No slots gives -1. An unset or positive selection gives 0. Otherwise the result is 1 when a
	 * second slot exists, else -1.
	 */
	public final int resolveSelected() {
		int result = -1;
		int nSlots = getChildCount2();
		if ((nSlots != 0)) {
			if (selected == -1 || selected > 0) {
				result = 0;
			} else if (nSlots <= 1) {
				result = -1;
			} else {
				result = 1;
			}
		}
		return result;
	}
	public void configureSlots (boolean twoColumns, int leftFlags, int rightFlags) {
		int leftSlot = 0;
		int rightSlot = 1;
		// When twoColumns is false the slots swap: slot 1 gets leftFlags and slot 0 gets
		// rightFlags. The right slot becomes selected, so flagged nodes route to it.
		if (!twoColumns) {leftSlot = 1; rightSlot = 0;}
					ensureSlots(2);
					slotAt(leftSlot).setFlags2(leftFlags);
					slotAt(rightSlot).setFlags2(rightFlags);
					setSelected(rightSlot);	
	}
	public void addToSlot(SelectableNode node, int slot) {
		SlotList slotList = slotAt(slot);
		if  (slotList == null) { 
			// Creates every missing slot up to this one. For example, slot 3 on an empty manager
			// creates four slots.
			ensureSlots(slot + 1); 
			slotList = slotAt(slot); 
		}
		// Only the first flagged node put into an empty slot list has its filter mode changed, and
		// only from Integer.MIN_VALUE.
		if (node.hasFlag(2097152) && slotList.getChildCount() == 0) {
			Entity entity = node.getColliderField();
			if (entity != null && entity.getFilterMode() == Integer.MIN_VALUE) {
					
				entity.setFilterMode(65541);
			}
		}
		slotList.setCollider(node);
		
	}
	public final SelectableNode attachNode (SelectableNode node) {
		int slot = selectionFor(node);
		addToSlot(node, slot);
		return node;
	}
	public final SelectableNode createAndAttach (int type, int index) {
		SelectableNode result = ((WidgetFactory)getRoot()).createIndexedItem(type, index);
		// The manager's own items are its footer buttons (back, ok): they take the selected slot.
		result.addFlags(2097152);
		attachNode(result);
		return result;
	}
	public void detachNode (SelectableNode node) {
		// Removes from slot 0 only; a node routed to another slot stays attached.
		SlotList slotList = firstSlot();
		slotList.removeNode(node);
		
	}
	public void setThirdChild(SceneNode node) {
		setChildSlot(3, node);
	}
	/**
	 * A text label takes the place of the format view (slot 3).
	 */
	public final void setLabel(SceneNode label) {
		setThirdChild(label);
	}
	public final SceneNode thirdChild() {
		return getChildSlot(3);
	}
	/**
	 * A null format removes the slot 3 node. Otherwise a type 510 node is created on first use,
	 * reused afterwards, and given the format only if it is a FormatView.
	 */
	public void applyFormat (ValueFormat format) {
		SceneNode node = getChildSlot(3);
		if (format == null) {
			if (node != null) {
				setThirdChild((SceneNode)null);
			}
		} else {
			if (node == null) {
				node = (SceneNode)getRoot().createChild(510, 0);
				setThirdChild(node);
			}
			if (node instanceof FormatView) {
				((FormatView)node).setFormat(format);
			}
		}
	}
	@Override
	public void attachChild (SceneNode node) {
		setChildSlot(2, node);
	}
	public SceneNode secondChild () {
		return getChildSlot(2);
	}
	public LayoutWidget findLayout() {
		return null;
	}
	public void setAd (int adType, AdInstance ad, int timerCount) {
		// 1213 stores into slot 5 and records timerCount as the level. 1210, 1211 and 1212 share
		// slot 6. Other types are ignored.
		if (adType == 1213) {
			setChildSlot(5, ad);
			level = timerCount;
		} else if (adType == 1212 || adType == 1210 || adType == 1211) {
			setChildSlot(6, ad);
		}
	}
	public final void placeAt(int adType, AdInstance ad, int timerCount) {
		setAd(adType, ad, timerCount);
	}
	public final AdInstance getAd(int adType) {
		// 1213 reads slot 5, 1212, 1210 and 1211 read slot 6, and every other type gives null.
		AdInstance ad;
		if (adType == 1213) {
			ad = (AdInstance)getChildSlot(5);
		} else if (adType == 1212 || adType == 1210 || adType == 1211) {
			ad = (AdInstance)getChildSlot(6);
		} else {
			ad = null;
		}
		return ad;
	}
	protected final int getLevel() {return level;}
	public void setSlotZero(SceneNode node) { setChildSlot(0, node); }
	public final SceneNode slotZero() { return getChildSlot	(0); }
	public void setSlotSeven(SceneNode node) { setChildSlot(7, node); }
	public final SceneNode slotSeven() { return getChildSlot(7); }
	public void setMaxSize (int row, int col) {maxRow = row; maxCol = col;}
	public final int getMaxRow() { return maxRow; }
	public final int getMaxCol() { return maxCol; }
	/**
	 * Searches the slot lists in index order, then secondChild. result[0] receives the slot list
	 * that held the node, or null when the node came from secondChild. result[0] is left unchanged
	 * when nothing is found, and result itself may be null.
	 */
	public SelectableNode findSelectable(SlotList[] result) {
		int nSlots = getChildCount2();
		SelectableNode node = null; 
		
		for (int i = 0; i < nSlots; i++) {
			SlotList slotList = slotAt(i);
			node = pickFrom(slotList);
			if (node != null) {
				if (result != null) {result[0] = slotList;}
				break;
			}
		}
		if (node == null) {
			node = pickFrom(secondChild());
			if (node != null) {
				if (result != null) {result[0]= null;}
			}
		}
		return node;
	}
	private SelectableNode pickFrom(SceneNode slotList) {
		// The query with 6 is tried before the one with 10, so a node matching both is returned by
		// the first.
		SelectableNode node = (SelectableNode)NodeUtils.findFirstAt(slotList, 508, 6);
		if (node == null) {
			node = (SelectableNode)NodeUtils.findFirstAt(slotList, 508, 10);
		}
		return node;
	}
	/**
	 * The attached child (slot 2).
	 */
	public SceneNode getContent() {
		return secondChild();
	}
	public LayoutWidget getContentNode() {
		return findLayout();
	}
	/**
	 * A new shape lays out the manager through addListener.
	 */
	@Override
	protected void onShapeChanged(Box3 adjusted) {
		super.onShapeChanged(adjusted);
		addListener(adjusted);
	}
	protected void addListener(Box3 bounds) {
	}
	/**
	 * The node that holds the items: the attached child, as the manager keeps it (getContent).
	 */
	public final SceneNode getRootNode() {
		return getContent();
	}
	public final void addNode(SceneNode node) {
		attachChild(node);
	}
	public final SelectableNode addNode(int type, int index) {
		return createAndAttach(type, index);
	}
	public final SelectableNode getNode(int type, int index) {
		return createAndAttach(type, index);
	}
	public final SelectableNode attachItem(int type, int index) {
		return createAndAttach(type, index);
	}
	public final void addItem(SelectableNode node) {
		attachNode(node);
	}
	public final void addButton(SelectableNode node) {
		// Option buttons take a slot list of their own after the footer's.
		addToSlot(node, 1);
	}
	public final void addTrailing(SelectableNode node) {
		attachNode(node);
	}
	public final void attachFooter(SelectableNode node) {
		attachNode(node);
	}
	public final void restoreChild(SelectableNode node) {
		attachNode(node);
	}
	public final void setHeader(ValueFormat format) {
		applyFormat(format);
	}
	public final void apply(ValueFormat format) {
		applyFormat(format);
	}
	public final void setFormat(ValueFormat format) {
		applyFormat(format);
	}
	public final void setProperty(int row, int col) {
		setMaxSize(row, col);
	}
	/**
	 * The overlay shares slot 6 with the ads of types 1210 to 1212.
	 */
	public final SceneNode getOverlay() {
		return getChildSlot(6);
	}
	public final void setOverlay(SceneNode node) {
		setChildSlot(6, node);
	}
	public final SlotList getSlot(int index) {
		return slotAt(index);
	}
	public final SlotList getChild(int index) {
		return slotAt(index);
	}
	/**
	 * Index of the last slot list, -1 when there is none.
	 */
	public final int getLastIndex() {
		return getChildCount2() - 1;
	}
	public final void setItem(SceneNode node) {
		attachChild(node);
	}
	/**
	 * The node with the id in the slot list at the index; null when either is missing.
	 */
	public final SceneNode findChild(int index, int id) {
		SlotList slot = slotAt(index);
		return slot == null ? null : NodeUtils.findDescendantById(slot, id, false);
	}
	public final SceneNode findChildById(int id) {
		return NodeUtils.findDescendantById(this, id, false);
	}
	public final SlotList getSlots() {
		return firstSlot();
	}
	public final SceneNode getValueWidget() {
		return getContent();
	}
	/**
	 * The background sits in slot 0.
	 */
	public final void setBackground(SceneNode node) {
		setSlotZero(node);
	}
	public final SelectableNode findFirstIn(SlotList[] result) {
		return findSelectable(result);
	}
	public final SelectableNode findFirst() {
		return findSelectable(null);
	} 
}
