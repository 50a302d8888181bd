package com.nornetor.graphics.sprite.xml;

import com.nornetor.core.util.Supplier;

/**
 * Creates a new DrawRegionReader on each call for readChildren in parseDrawRegions.
 */
class DrawRegionFactory implements Supplier
{
    @Override
    public Object get()
    {
        return new DrawRegionReader();
    }
}
