/*
 * A Visitor that listens to member nodes' state changes and enforces selection rules, treating
 * states 2 and 3 as selected. In kinds other than 2, a member becoming selected deselects all the
 * others. In kind 1 the first member added is selected, and acceptAll limits when a selected
 * member may leave selection. The updating flag marks the group's own deselections, so they pass
 * that check and leave the selected index alone.
 */
package com.nornetor.c.scene;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;

public class SelectionGroup implements Visitor
{
	private int selected;
	/**
	 * Entries into state 2 minus exits from it; setSelectedAt uses state 3, so only changes to 2
	 * made elsewhere move this.
	 */
	private int selectedCount;
	private boolean updating;
	private final int kind;
	private ObjectArray members;
	
	public SelectionGroup(int mode, int initialSize, int growBy)
	{
		this.kind = mode;
		this.members = new ObjectArray(initialSize, growBy);
		setSelectedIndex(-1);
	}

	public final int getKind()
	{
		return kind;
	}
	
	public void add(SceneNode e)
	{
		members.add(e);
		e.addListener(this);
		// In kind 1 the first member is selected, in state 3, as it joins.
		if ((kind == 1) && (size() == 1))
		{
			setSelectedAt(0, true);
		}
	}
	
	protected static boolean isActiveKind(int mask)
	{
		return (mask == 2) || (mask == 3); 		
	}
	
	public final boolean isSelectedAt(int index)
	{
		SceneNode e = entityAt(index);
		int mask = e.getState();
		return isActiveKind(mask);
	}
	
	public void setSelectedAt(int index, boolean selected)
	{
		SceneNode e = entityAt(index);
		int mask = e.getState();
		boolean active = isActiveKind(mask);
		if (selected != active)
		{
			if (selected)
			{
				e.setState(3);
			}
			else
			{
				e.setState(0);
			}
		}
	}

	/**
	 * In kind 1, an active member may leave the active states only while more than one member is
	 * in state 2, or while the group deactivates it in favour of another member.
	 */
	public boolean acceptAll(Element c, int oldState, int newState)
	{
		boolean accepted = true;
		if (kind == 1)
		{
			accepted = isActiveKind(newState);
			if (!accepted)
			{
				// Example: kind 1, one member in state 3, selectedCount 0: a change to state 0 is
				// refused unless the group itself is updating.
				accepted = !isActiveKind(oldState) || (selectedCount > 1) || updating;
			}
		}
		return accepted;
	}
	
	public void visitAll(Element c, int oldState, int newState)
	{
		int i = indexOf((SceneNode)c);
		// Non-members and unchanged states are ignored.
		if ((i == -1) || (oldState == newState))
		{
			return;
		}
		boolean active = isActiveKind(newState);
		if (!updating)
		{
			// Deselections made by the loop below do not move the selected index.
			setSelectedIndex(i);
		}
		if (newState == 2)
		{
			selectedCount ++;
		}
		else if (oldState == 2)
		{
			selectedCount --;
		}
		if (active && (kind != 2)) 
		{
			// Deactivate all but currently active
			int n = size();
			updating = true;
			for (int j = 0; j < n; j ++)
			{
				// Skips the member that just changed and any member not selected.
				if ((j == i) || !isSelectedAt(j))
				{
					continue;
				}
				setSelectedAt(j, false);
			}
			updating = false;
		}
	}
	
	public void setSelectedIndex(int index)
	{
		selected = index;
	}

	public final int size()
	{
		return members.size();
	}

	public void removeAt(int index)
	{
		SceneNode e = (SceneNode)members.removeAt(index);
		e.removeListener(this);
	}
	
	public final SceneNode entityAt(int index)
	{
		return (SceneNode)members.get(index);
	}
	
	public final int indexOf(SceneNode e)
	{
		return members.indexOfFrom(e, 0);
	}
}
