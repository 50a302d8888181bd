/*
 * Filter that accepts any object implementing Observer.
 */
package com.nornetor.c.al.scene;

import com.nornetor.core.util.Filter;

class ObserverFilter extends Filter {
	@Override
	public boolean accepts (Object object) {
		return object instanceof Observer;
	}
}
