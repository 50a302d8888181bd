/*
 * Supplies a new AnimationReader on each call to get.
 */
package com.nornetor.graphics.sprite.xml;

import com.nornetor.core.util.Supplier;

class AnimationFactory implements Supplier
{
    @Override
    public Object get()
    {
        return new AnimationReader();
    }
}
