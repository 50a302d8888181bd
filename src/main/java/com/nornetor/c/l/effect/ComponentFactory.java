/*
 * Holds the name tables that GameEntityFactory.initEventTable registers in its dictionary, and
 * turns a component type string into a new action component.
 */
package com.nornetor.c.l.effect;

import com.nornetor.game.core.LevelListener;

abstract public class ComponentFactory extends LevelListener {

    /**
     * Position is the index, so the null entries leave slots 2 and 7 without a name while the
     * later names keep their indices.
     */
    static final String[] typeNames = new String[] {
        /* 0 */ "FOCUS_MARKER",
        /* 1 */ "NULL",
        null,
        /* 3 */ "PATH",
        /* 4 */ "JOINT",
        /* 5 */ "PARTICLE_EMITTER",
        /* 6 */ "ATTACHMENT_BACK",
        null,
        /* 8 */ "CHAIN"
    };
    
    static final String[] frontNames = new String[] {
        "ENTITY_BASIC_FRONT", "ATTACHMENT_FRONT"
    };
    
    static final String[] jointNames = new String[] {
        "REVOLUTE", "PRISMATIC", "DECOR"
    };
    

    /**
     * Matching is exact and case-sensitive. Any other string returns null, and a null type throws
     * NullPointerException from equals.
     */
    static public ComponentBase createComponent(String type) {
        ComponentBase component = null;
        if (type.equals("PATH_FOLLOW")) {
            component = new PathFollowAction();
        } else if (type.equals("ROTATE")) {
            component = new RotateAction();
        }
        return component;
    }

}
