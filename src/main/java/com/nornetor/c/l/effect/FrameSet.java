/*
 * Holds an ordered list of Sprite objects in an ObjectArray, with lookup by index or name, and
 * bulk operations that pass a transform or a size to each sprite in list order. A width, height
 * and label are stored alongside the list.
 */
package com.nornetor.c.l.effect;

import com.nornetor.tag.TagSearch;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.matrix.Transform;

/**
 * An ordered set of sprites with a shared size and label.
 */
public class FrameSet {

    private int width;
    private int height;
    private String label;
    private ObjectArray children;

    public FrameSet(int initialCapacity) {
        children = new ObjectArray(initialCapacity, initialCapacity);
    }

    public void add(Sprite core) {
        Sprite layer = core;
        children.add(layer);
    }

    public final boolean contains(Sprite sprite) {
        return children.contains(sprite);
    }

    public boolean remove(Sprite next) {
        return children.remove(next);
    }

    /**
     * Find a sprite by name.
     *
     * @param name
     * @return
     */
    public final Sprite findByName(String name) {
        // Sprite implements Named and returns its name as the tag, so the search matches names set
        // through setName.
        return (Sprite) TagSearch.findNamedIn(children, name, 0);
    }

    public final Sprite getChild(int index) {
        return (Sprite) children.get(index);
    }

    public final int getCount() {
        return children.size();
    }

    public void applyTransform(Transform t) {
        int i;
        int isize;
        for (i = 0, isize = children.size(); i < isize; ++i) {
            Sprite next = getChild(i);
            next.applyTransform(t);
        }
    }

    /**
     * The set's own size is updated on every call; children are resized only when includeChildren
     * is true, each getting the same width and height, which Sprite.resize then combines with its
     * own position.
     */
    public void resize(int width, int height, boolean includeChildren) {
        this.width = width;
        this.height = height;
        if (includeChildren) {
            for (int i = 0, icount = children.size(); i < icount; ++i) {
                Sprite s = getChild(i);
                s.resize(width, height);
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

}
