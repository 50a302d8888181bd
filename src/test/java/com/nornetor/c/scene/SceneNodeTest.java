/*
 * Exercises SceneNode's child list and its separate flag words, along with NodeUtils' search by
 * name and its search for the nearest sibling. Every parent here calls initChildren first;
 * addChild then returns the slot it filled, or -1 when it refuses the child. Removing a child
 * leaves a null slot that the next add reuses. The later tests check that the sibling search steps
 * over such a hole and that addPath updates a child according to the flags it carries.
 */
package com.nornetor.c.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.node.ShapeNode;
import com.nornetor.core.math.transform.Transform2D;
import com.nornetor.core.util.CountingSink;

import org.junit.Test;

/** The scene graph's parent and child rules and the flag words every node carries. */
public class SceneNodeTest {

    static SceneNode node() {
        return new SceneNode(null, 12, 0);
    }

    @Test
    public void childrenKnowTheirParentAndSlot() {
        SceneNode parent = node();
        // Unlike the (1, false) list in aFixedChildListRefusesMoreChildren, this list takes any
        // number of children.
        parent.initChildren(0, true);
        SceneNode a = node(), b = node();
        // addChild returns the slot it filled and sets the child's parent to this node.
        assertEquals(0, parent.addChild(a));
        assertEquals(1, parent.addChild(b));
        assertSame(parent, a.getParent());
        assertSame(b, parent.getChildSlot(1));
        assertEquals(1, parent.indexOfChild(b));
        assertEquals(2, parent.getChildCount());
    }

    @Test
    public void removedChildLeavesAHoleThatTheNextChildFills() {
        SceneNode parent = node();
        parent.initChildren(0, true);
        SceneNode a = node(), b = node(), c = node();
        parent.addChild(a);
        parent.addChild(b);
        assertSame(a, parent.removeChild(a));
        assertNull(a.getParent());
        // Removal nulls the slot rather than shifting b down, so b keeps slot 1.
        assertNull(parent.getChildSlot(0));
        assertSame(b, parent.getChildSlot(1));
        // The next add fills the first hole, slot 0, before it appends anything.
        assertEquals(0, parent.addChild(c));
    }

    @Test
    public void aFixedChildListRefusesMoreChildren() {
        SceneNode parent = node();
        parent.initChildren(1, false);
        assertEquals(0, parent.addChild(node()));
        // The one slot is already taken, so the second add returns -1.
        assertEquals(-1, parent.addChild(node()));
    }

    @Test
    public void flagWordsAreIndependent() {
        SceneNode n = node();
        assertTrue("new nodes are visible", n.hasAnyFlag(1024));
        // orFlags(3, 8) sets bit 8 in word 3 only; the word that hasAnyFlag reads is separate and
        // stays without 8.
        n.orFlags(3, 8);
        assertTrue(n.hasAnyFlagAt(3, 8));
        assertFalse(n.hasAnyFlag(8));
        n.clearFlagsAt(3, 8);
        assertFalse(n.hasAnyFlagAt(3, 8));
        n.setFlag(16, true);
        // setFlag changes a single bit in the word hasAnyFlag reads and leaves bit 1024 set.
        assertTrue(n.hasAllFlags(16 | 1024));
        n.setFlag(16, false);
        assertFalse(n.hasAnyFlag(16));
    }

    @Test
    public void namedChildrenAreCollectedWithTheGivenMatchMode() {
        SceneNode parent = node();
        parent.initChildren(0, true);
        SceneNode trees = node();
        trees.setName("BackgroundTrees");
        parent.addChild(trees);
        ObjectArray found = new ObjectArray(4, 8);
        // Mode 1 matches names that start with the given text.
        NodeUtils.collectNamedChildren(parent, 1, new String[] {"Background"}, found);
        // The one match is "BackgroundTrees", whose name starts with "Background".
        assertEquals(1, found.size());
        assertSame(trees, found.get(0));
    }

    /**
     * Gives a node a Box3(0, 0, 1, 1) bounds shape and a paint transform moved to (x, y); the
     * nearest-sibling search measures between such nodes.
     */
    static SceneNode placed(float x, float y) {
        SceneNode n = node();
        ShapeNode bounds = new ShapeNode();
        bounds.setShape(new Box3(0, 0, 1, 1));
        n.setBounds(bounds);
        Transform2D paint = new Transform2D();
        paint.setTranslationXYZ(x, y, 0);
        n.setPaint(paint);
        return n;
    }

    @Test
    public void theNearestSiblingIsFoundPastAHoleInTheChildren() {
        SceneNode parent = node();
        parent.initChildren(0, true);
        SceneNode from = placed(0, 0), gone = placed(1, 0), right = placed(3, 0);
        parent.addChild(from);
        parent.addChild(gone);
        parent.addChild(right);
        // Removing the middle sibling leaves a null slot between from and right.
        parent.removeChild(gone);
        // The sink records the sibling the search settles on, which getLast reads back.
        CountingSink sink = new CountingSink();
        sink.begin(null, null);
        // Octant 0 lies to the right.
        assertEquals(3f, NodeUtils.nearestSiblingDistance(from, 0, sink), 0.001f);
        assertSame(right, sink.getLast());
    }

    @Test
    public void aChildWithChangedDescendantsIsUpdatedAndAHeldBackSiblingIsLeft() {
        SceneNode parent = placed(0, 0);
        parent.initChildren(0, true);
        SceneNode changed = node(), held = placed(0, 0);
        parent.addChild(changed);
        parent.addChild(held);
        // Sets bit 2 of word 2 on the child that takes the update.
        changed.orFlags(2, 2);
        // 1 asks for a new box and 32 holds the child back from its parent's pass.
        held.orFlags(2, 1 | 32);
        // addPath on the parent clears bit 2 of word 2 on the changed child, but the held-back
        // sibling keeps its bit 1.
        parent.addPath(new Box3(0, 0, 4, 4));
        assertFalse(changed.hasAnyFlagAt(2, 2));
        assertTrue(held.hasAnyFlagAt(2, 1));
    }
}
