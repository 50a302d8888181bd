/*
 * Callbacks for walking connections: one visit overload per connection kind, plus leave.
 */
package com.nornetor.c.q.simulation;

public interface Visitor {
	public void visit(Connection connection);

	public void visit(Accumulator accumulator);
	
	public void visit(Effector effector);

	public void leave(Connection connection);	
}
