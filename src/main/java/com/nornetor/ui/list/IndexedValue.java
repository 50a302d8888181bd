/*
 * Boxed record of an id, a count and a float; copy duplicates all three fields along with the
 * Boxed state.
 */
package com.nornetor.ui.list;

import com.nornetor.core.util.Boxed;

public class IndexedValue extends Boxed {

	public int id;
	public int count;
	public float value2;
	
	public IndexedValue (int id, int nSeen, float value) {
		this.id = id;
		count = nSeen;
		value2 = value;
	}
	public IndexedValue (IndexedValue copy) {
		super(copy);
		id = copy.id;
		count = copy.count;
		value2 = copy.value2;
	}
	@Override
	public Object copy () {
		return new IndexedValue(this);
	}
}
