/*
 * Load rule whose mapper id comes from its rule id through resolveKind: id 3 gives 10, id 9 gives
 * 11, and anything else gives -1.
 */
package com.nornetor.c.n.anim;

/**
 * Rule containing animation load instructions.
 */
public class AnimMapperSimple extends AnimMapperBase { 
	
	public AnimMapperSimple (int contextType, int targetType, int id, String tag, int[] indexes) {
		super(contextType, targetType, id, tag, resolveKind(id), indexes);
	}
	
	
	public static int resolveKind(int id) {
		int type;
		
		switch (id) {
		case 3:
			type = 10;
			break;
			
		case 9:
			type = 11;
			break;
			
		default:
			type = -1;
			break;
		}

		return type;
	}
}
