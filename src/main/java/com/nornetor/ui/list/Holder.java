/*
 * Boxed container holding a single Object in value; fromObject wraps an object, and orDefault
 * turns null into an empty holder.
 */
package com.nornetor.ui.list;

import com.nornetor.core.util.Boxed;

public class Holder extends Boxed {
		
	public Holder() {}
	public Holder(Boxed copy) {super(copy);}
	@Override
	public Object copy() {
		return new Holder(this);	
	}
	public static Holder fromObject (Object obj) {
		Holder holder = new Holder();
		holder.value = obj;
		return holder;
	}
	
	public static Holder orDefault(Holder holder) {
		holder = holder == null ? new Holder() : holder;
		return holder;
	}
}
