package com.nornetor.c.l.effect;

import com.nornetor.tag.Named;

/**
 * Material template, found by name: top is the density a body made of it gets, right how much
 * damage hurts it (0 for indestructible), label the sound name used instead of the name.
 */
public class EntityTemplate implements Named {

    public String name;
    public String label;
    public float left;
    public float top;
    public float right;
    /** 1 pops (an impact and sound 3) and 2 bursts when the object is destroyed. */
    public int layer;
    public int category;
    /** The material variant; "STANDARD" unless another is named. */
    public String variant = "STANDARD";
    private int flags;

    public EntityTemplate(String name, float density, int left, float damageScale, int category) {
        this.name = name;
        this.top = density;
        this.left = left;
        this.right = damageScale;
        this.category = category;
    }

    public EntityTemplate(EntityTemplate source) {
        name = source.name;
        label = source.label;
        left = source.left;
        top = source.top;
        right = source.right;
        layer = source.layer;
        category = source.category;
        variant = source.variant;
        flags = source.flags;
    }

    @Override
    public String getTag() {
        return name;
    }

    /**
     * The sound id: the label, or the name when there is none.
     */
    public final String getId() {
        return label != null ? label : name;
    }

    /**
     * A copy under another name; the label is kept.
     */
    public EntityTemplate withNameOnly(String newName) {
        EntityTemplate t = new EntityTemplate(this);
        t.name = newName;
        return t;
    }

    /**
     * A copy under another name that also takes it as its label.
     */
    public EntityTemplate withName(String newName) {
        EntityTemplate t = withNameOnly(newName);
        t.syncTagToName();
        return t;
    }

    public void syncTagToName() {
        label = name;
    }

    public void addFlags(int bits) {
        flags |= bits;
    }

    /**
     * Moves the values t of the way towards other's: t 0.75 from 2 to 4 gives 3.5.
     */
    public void interpolate(EntityTemplate other, float t) {
        left += (other.left - left) * t;
        top += (other.top - top) * t;
        right += (other.right - right) * t;
    }
}
