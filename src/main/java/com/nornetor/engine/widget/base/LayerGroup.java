package com.nornetor.engine.widget.base;

import com.nornetor.c.al.social.ButtonGroup;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Button group whose layer bits are set per flag word; the menus' list panels (a service's
 * settings list, kind 518) are such groups.
 */
public abstract class LayerGroup extends ButtonGroup {

    public LayerGroup(WidgetFactory factory, int type, int instanceId, Holder holder) {
        super(factory, type, instanceId, holder);
    }

    public void setLayerFlags(int setIndex, int mask) {
        orFlags(setIndex, mask);
    }
}
