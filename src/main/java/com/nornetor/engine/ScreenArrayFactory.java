package com.nornetor.engine;

import com.nornetor.array.ArrayFactory;

/**
Factory for allocating screen arrays.
*/
public class ScreenArrayFactory implements ArrayFactory {
	@Override
	public Object[] newArray(int size_) {
		// Typed as AppScreen[], so the result can be cast to that type.
		return new AppScreen[size_];
	}
}
