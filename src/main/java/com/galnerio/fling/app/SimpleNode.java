/*
 * Adds nothing to the dual switch panel; the constructor only forwards the world, type and
 * variant.
 */
package com.galnerio.fling.app;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.al.social.DualSwitchPanel;

public class SimpleNode extends DualSwitchPanel {
    public SimpleNode( GameWorld _world, int _type, int _variant ) {
        super( _world, _type, _variant );
    }
}
