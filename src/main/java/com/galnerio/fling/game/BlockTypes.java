/*
 * Name tables for block materials and rope types: two public material arrays and one
 * package-private rope array.
 */
package com.galnerio.fling.game;

import com.nornetor.audio.cue.ObjectTypeNames;

public abstract class BlockTypes extends ObjectTypeNames
{
    public static final String[] woodStoneMaterials = new String[] {
    		"", 
            "WOODLIGHT", "WOODMEDIUM", "WOODHARD", "STONE", 
    };
    
    
    public static final String[] woodStoneLightMaterials = new String[] {
            "", "WOODLIGHT", "STONE", 
    };
    
    
    static final String[] ropeTypes = new String[] {
            "BASIC", "LARGE", "ROPE", 
    };
}
