/*
 * Filter that accepts only an Entity with a child list that is either flagged (isFlagged) or a
 * TouchHandler.
 */
package com.nornetor.c.al.scene;

import com.nornetor.core.util.Filter;

class ActiveEntityFilter extends Filter {
	@Override
	public boolean accepts (Object object) {
		if (object instanceof Entity) {
			Entity entity = (Entity)object;
			return entity.hasChildren() && (entity.isFlagged() || entity instanceof TouchHandler);
		}
		return false;
	}
}
