/*
 * Base for a uniform binding: a fixed location, an optional enable hook and a required update.
 */
package com.nornetor.b.a.a.a.a.texture;

public abstract class UniformBinding
{
    public final int location;

    public UniformBinding(int loc)
    {
        this.location = loc;
    }

    public void enable()
    {
    }

    public abstract void update();
}
