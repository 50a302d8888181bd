package com.nornetor.c.q.matrix;

public class PooledStack extends MatrixStack {

	private final int type;
	
	public PooledStack(int vectorType, int limit) {
		// The type is stored before initialize, because each createElement call passes it to
		// Tint.create.
		type = vectorType;
		initialize(limit);
	}

	protected Transform createElement() {
		return Tint.create(type);
	}
	
}
