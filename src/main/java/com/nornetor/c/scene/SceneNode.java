/*
 * Keeps a tree of scene nodes: each node holds its children in a list that may have empty slots, a
 * parent link, a state with listeners that may veto changes, a local transform (paint) and a world
 * transform (backPaint), a bounds shape, an optional collider Entity and optional RigidBody
 * effects. Linking children through setChildAt, placeChild and detachChildAt keeps the collider
 * tree in step with the node tree and raises flag bits. Later passes use those bits to pick which
 * subtrees to visit: updateTransform for world transforms, updateBounds and addPath for boxes,
 * computeExtent for the next controller deadline, and render and updateChildrenOf for drawing and
 * facing. Flag word 2 carries the dirty bits shared by these passes, and each pass clears its own
 * bits as it goes. Many public methods are plain aliases that hand on to one of these core
 * methods.
 */
package com.nornetor.c.scene;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.scene.node.Displayable;
import com.nornetor.scene.node.Drawable;
import com.nornetor.c.n.anim.AnimChannelList;
import com.nornetor.c.n.anim.AnimFactory;
import com.nornetor.c.n.anim.AnimMapperState;
import com.nornetor.c.n.anim.AnimSampler;
import com.nornetor.c.element.Element;
import com.nornetor.c.element.Elements;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.geometry.SweepCache;
import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.c.q.node.Renderable;
import com.nornetor.c.q.node.ShapeNode;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.iter.TreeWalker;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.core.util.CountingSink;
import com.nornetor.core.util.Filter;
import com.nornetor.core.util.Finishable;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.core.util.Startable;
import com.nornetor.c.visit.CompositeVisitor;
import com.nornetor.core.visit.Visitable;
import com.nornetor.core.graph.GraphTransform;
import com.nornetor.core.scene.SceneObject;
import com.nornetor.c.visit.Visitor;
import com.nornetor.input.event.EventHandler;
import com.nornetor.c.al.scene.DrawableEntity;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.core.state.StateSource;

/**
 * Most walks over children take the backing array and count non-null entries in j, stopping once
 * getNonNullCount of them have been seen, so empty slots are skipped without checking the list
 * size.
 */
public class SceneNode extends Element
                       implements EntityVisitor,
                                  Visitable,
                                  EventHandler,
                                  AnimSampler,
                                  Renderable,
                                  Finishable,
                                  Startable,
                                  SceneObject,
                                  GraphTransform,
                                  StateSource {
    /**
     * One-element out-array that NodeUtils.relationBetween fills in placeRelativeTo; it is static,
     * so every node shares it.
     */
    private static SceneNode[] scratchNodes = new SceneNode[1];
    /**
     * Static scratch objects shared by every node; renderAtDistance uses clipper, tmpList and
     * tmpMatrix, and renderSelf and renderAtDistance use tmpVector.
     */
    private static final SweepCache clipper = new SweepCache();
    private static final ObjectArray tmpList = new ObjectArray(8, 16);
    private static final Filter tmpMatrix = new Filter();
    private static final Vector3 tmpVector = new Vector3();

    /**
     * Set by setMode and read by renderSelf: 2 aims the node at the translation to the root, 1
     * uses the negated third axis, and any other value uses that axis as it is.
     */
    private short renderMode;
    /**
     * Result of the last computeExtent; Integer.MAX_VALUE means no controller in the subtree gave
     * a deadline (see hasExtent).
     */
    protected int extent;
    private int lastState = Integer.MIN_VALUE;
    /**
     * Starts at -1 in the world constructor and changes through the setState overloads.
     */
    protected int state;
    /**
     * Time spent in the current state: setState resets it to 0 and onDepthChanged adds each delta.
     * Children carrying flag 1 use it as their tick in computeExtent.
     */
    private int stateTime;
    /**
     * Holds one Visitor on its own, or a CompositeVisitor once addListener has been given a second
     * one.
     */
    private Visitor listeners;
    protected SceneNode parent;
    protected AnimChannelList controller;
    /**
     * Local transform. backPaint holds the world transform and may be the same object;
     * updateTransform copies into backPaint only when they differ.
     */
    Transform paint;
    protected Transform backPaint;
    /**
     * When set, updateChildrenOf aims this node at the proxy instead of the root it was given. The
     * copy constructor shares it rather than copying it.
     */
    private SceneNode proxy;
    protected ShapeNode bounds;
    protected ObjectArray children;
    /**
     * Hooked into the collider tree of the nearest ancestor that has one (see updateCollider);
     * nodes whose column is 10 skip that linking.
     */
    Entity collider;
    private RigidBody effects;

    /**
     * Deep-copies state, transforms, bounds, children, collider and effects. The copy starts with
     * no parent and no listeners, so it belongs to no tree until a caller adds it.
     */
    public SceneNode(SceneNode toCopy) {
        super(toCopy);
        state = toCopy.state;
        lastState = toCopy.lastState;
        listeners = null;
        parent = null;
        stateTime = toCopy.stateTime;
        controller = (AnimChannelList)ObjectCopier.copyOf(toCopy.controller);
        paint = (Transform)ObjectCopier.copyOf(toCopy.paint);
        // Keeps paint and backPaint as one object when the source shared them, so updateTransform
        // still skips the world copy for the new node.
        if (toCopy.backPaint == toCopy.paint) {
            backPaint = paint;
        } else {
            backPaint = (Transform)ObjectCopier.copyOf(toCopy.backPaint);
        }
        proxy = toCopy.proxy;
        bounds = (ShapeNode)ObjectCopier.copyOf(toCopy.bounds);
        if (toCopy.children != null) {
            ObjectArray other = toCopy.children;
            int count = other.getNonNullCount();
            // The child list is copied for its settings, then emptied, and filled again with
            // copies of the children rather than the originals.
            children = (ObjectArray)other.copy();
            children.nullify();
            if (count > 0) {
                SceneNode[] cells = (SceneNode[])other.getArray();
                for (int i = 0, j = 0; j < count; i++) {
                    SceneNode child = cells[i];
                    if (child == null) {
                        continue;
                    }
                    // A node of column 10 copies only DrawableEntity children and packs them into
                    // the first free slots. Other nodes keep each copy in its source slot.
                    // Example: children in slots 0 and 3 stay in slots 0 and 3 normally, but move
                    // to slots 0 and 1 under column 10 if both are DrawableEntity. j counts every
                    // non-null source child, including skipped ones, so the walk still ends after
                    // all of them.
                    if (column == 10) {
                        if (child instanceof DrawableEntity) {
                            SceneNode copy = (SceneNode)child.copy();
                            // asChild false links the copy without asking this node to redraw
                            // while it is still being built.
                            copy.setParentInternal(this, false);
                            children.set(
                                copy, children.getNonNullCount());
                        }
                    } else {
                        SceneNode copy = (SceneNode)child.copy();
                        copy.setParentInternal(this, false);
                        children.set(copy, i);
                    }
                    j++;
                }
            }
        }
        collider = (Entity)ObjectCopier.copyOf(toCopy.collider);
        if (collider != null) {
            // The copied collider is pointed at this node, not at the source node.
            collider.setParentNode(this);
        }
        if (toCopy.effects == null) {
            effects = null;
        } else {
            effects = (RigidBody)toCopy.effects.copy();
            // The copied effects are attached to this copy, the same way setEffects attaches them.
            effects.attachTo(this);
        }
    }

    public SceneNode(GameWorld owner,
                     int column, int row) {
        super(owner, column, row);
        // -1 marks that no state has been set yet. Flag 1024 is the visibility bit that
        // setVisible, accepts and renderChildren use, so new nodes start visible.
        state = -1;
        addFlags(1024);
        if (this instanceof Drawable) {
            // Nodes that implement Drawable also carry flag 2048.
            addFlags(2048);
        }
    }

    public SceneNode(GameWorld owner, int column) {
        this(owner, column, 0);
    }

    @Override
    public Object copy() {
        return new SceneNode(this);
    }

    public int getTypeId() {
        return 3;
    }

    /**
     * owner is cast, so this holds only for nodes built with a GameWorld owner, as both world
     * constructors require.
     */
    public final GameWorld getRoot() {
        return (GameWorld)owner;
    }

    @Override
    public void finish() {
        // With flag 262144 the node is not destroyed: it leaves its parent and goes into the
        // owner's entity grid, keeping its children and collider. Without the flag it is disposed.
        if (hasAnyFlag(262144)) {
            if (parent != null) {
                parent.removeChild(this);
            }
            ((GameWorld)owner).getEntityGrid().add(this);
        } else {
            dispose();
        }
    }

    @Override
    public void dispose() {
        // Children are finished first and the node then leaves its parent, so the collider
        // unhooking in setParentInternal runs while the collider still exists. The collider is
        // disposed only after super.dispose.
        destroyChildren();
        if (parent != null) {
            parent.removeChild(this);
        }
        super.dispose();
        if (collider != null) {
            collider.dispose();
            collider = null;
        }
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        // The controller is disposed but the field is kept, so hasControllerAttached still reports
        // true afterwards.
        if (controller != null) {
            controller.dispose();
        }
        onRemove();
    }

    /**
     * Runs as the node is disposed; subclasses release what they own here.
     */
    protected void onRemove() {
        onRelease();
    }

    protected void onRelease() {
    }

    public final void destroyChildren() {
        if (children != null) {
            int count = children.getNonNullCount();
            if (count > 0) {
                SceneNode[] cells = (SceneNode[])children.getArray();
                // The walk runs from the last slot down. A child's finish can remove it through
                // removeChildAt; when a stretching list (flag 16) then shifts later slots left,
                // the slots still to be visited keep their indices.
                for (int i = children.getSize() - 1, j = 0; j < count; i--) {
                    SceneNode child = cells[i];
                    if (child == null) {
                        continue;
                    }
                    child.finish();
                    j++;
                }
            }
        }
    }

    @Override
    public void start() {
        // Resets the local transform to identity before the onReset hook runs, so subclasses can
        // set it up again from a known start.
        if (paint != null) {
            paint.resetIdentity();
        }
        onReset();
    }

    protected void onReset() {
    }

    public Object getPayload() {
        return null;
    }

    @Override
    public void setDepth(int value) {
        super.setDepth(value);
        if (collider != null) {
            collider.setDepth(value);
        }
        // Column-10 nodes stop the depth here, after their own collider. Other nodes pass it on
        // only to children that carry flag 1.
        if ((children == null) ||
            (column == 10)) {
            return;
        }
        int count = children.getNonNullCount();
        if (count <= 0) {
            return;
        }
        SceneNode[] cells = (SceneNode[])children.getArray();
        // This walk also stops at the array's length, so it ends even if the non-null count is
        // larger than the entries that can be reached.
        for (int i = 0, j = 0; (j < count) && (i < cells.length); i++) {
            SceneNode child = cells[i];
            if (child == null) {
                continue;
            }
            if (child.hasAnyFlag(1)) {
                child.setDepth(value);
            }
            j++;
        }
    }

    @Override
    protected void onDepthChanged(int delta) {
        // When effects with a listener report a hit against paint, the node is marked with 32768
        // in word 2 and 65536 goes to the parent. These are the bits updateTransform uses to reach
        // this node, without the 131072 that markPaintDirty would add.
        if ((effects != null) &&
            (effects.getListener() != null)) {
            if (effects.collidesWith(paint)) {
                orFlags(2, 32768);
                NodeUtils.fireToSiblings(
                    parent, 2, 65536);
            }
        }
        // Drains pending states. setState clears 4096 on success, so the loop repeats only when
        // onStateChanged raises a new pending state. It also stops when a listener vetoes, so a
        // refused state cannot spin forever.
        while (isDirty()) {
            if (!setState(getPendingState())) {
                break;
            }
        }
        // Added after any state change, so a state entered during this step already counts delta
        // time.
        stateTime += delta;
    }

    /**
     * Listeners may refuse through acceptAll; on a refusal nothing changes and false is returned.
     * The same value passes through like any other, which is how refreshState(int) restarts the
     * time and notifies again.
     */
    public final boolean setState(int value) {
        boolean result = false;
        int state0 = state;
        if ((listeners == null) ||
            listeners.acceptAll(this, state0, value)) {
            state = value;
            stateTime = 0;
            // The pending bit is cleared before the hook runs, so a hook that calls onChildAdded
            // or raises 4096 sets up a follow-on state that onDepthChanged picks up.
            clearFlags(4096);
            onStateChanged(state0, value);
            if (listeners != null) {
                listeners.visitAll(this, state0, value);
            }
            result = true;
        }
        return result;
    }

    /**
     * Each state hook hands on to the next, ending in the empty onStateEvent. A subclass can
     * override any link; one that does not call super cuts off the links after it.
     */
    protected void onStateChanged(int state0, int state1) {
        onStateChange(state0, state1);
    }

    protected void onStateChange(int state0, int state1) {
        applyState(state0, state1);
    }

    protected void applyState(int state0, int state1) {
        onStateEvent(state0, state1);
    }

    protected void onStateEvent(int state0, int state1) {
    }

    public final int getState() {
        return state;
    }

    public boolean isDirty() {
        // Bit 4096 is the pending-state mark; onChildAdded raises it and every setState overload
        // clears it.
        return hasAnyFlag(4096);
    }

    protected int getBaseHeight() {
        return 0;
    }

    /**
     * The number of flag words; nodes use words 0 to 3.
     */
    @Override
    protected int defaultWordCount() {
        return getPriority();
    }

    /**
     * Overriding this changes the word count that defaultWordCount reports.
     */
    protected int getPriority() {
        return 4;
    }

    /**
     * The state that onDepthChanged and refreshState() take while 4096 is set; the base value is
     * 0.
     */
    protected int getPendingState() {
        return 0;
    }

    public final int getStateTime() {
        return stateTime;
    }

    /**
     * Duplicates are not checked, so the same visitor can be added twice; addListenerIfAbsent
     * guards against that. Example: adding A stores A; adding B stores a CompositeVisitor holding
     * A and B; adding C appends C to it.
     */
    public final void addListener(Visitor listener) {
        if (listeners == null) {
            listeners = listener;
        } else {
            CompositeVisitor composite;
            if (!(listeners instanceof CompositeVisitor)) {
                composite = new CompositeVisitor(4, 8);
                composite.add(listeners);
                listeners = composite;
            } else {
                composite = (CompositeVisitor)listeners;
            }
            composite.add(listener);
        }
        // Flag 512 marks that an AnimMapperState is listening.
        if (listener instanceof AnimMapperState) {
            addFlags(512);
        }
    }

    /**
     * The handler is added as a listener; null clears every listener.
     */
    public final void setHandler(Visitor listener) {
        if (listener == null) {
            listeners = null;
        } else {
            addListener(listener);
        }
    }

    /**
     * A composite is not collapsed back to a single listener. Flag 512 is cleared on removing any
     * AnimMapperState, even if another one is still attached.
     */
    public void removeListener(Visitor listener) {
        if (listeners == listener) {
            listeners = null;
        } else if (listeners instanceof CompositeVisitor) {
            ((CompositeVisitor)listeners).remove(listener);
        }
        if (listener instanceof AnimMapperState) {
            clearFlags(512);
        }
    }

    public final boolean hasListener(Visitor listener) {
        // With a composite, membership decides; otherwise only the very same object matches.
        return ((listeners instanceof CompositeVisitor)?
                ((CompositeVisitor)listeners).contains(listener):
                (listener == listeners));
    }

    public final void addListenerIfAbsent(Visitor visitor) {
        if (!hasListener(visitor)) {
            addListener(visitor);
        }
    }

    /**
     * The collider is created lazily from the owner as kind 10. depth is used only when it is
     * created; later calls return the existing one whatever depth they pass.
     */
    public Entity ensureCollider(int depth) {
        if (collider == null) {
            setCollider((Entity)owner.getOrCreate(
                10, depth));
        }
        return collider;
    }

    public Entity getCollider() {
        return ensureCollider(0);
    }

    public Entity findCollider() {
        return buildCollider();
    }

    /**
     * The base node builds none; findCollider returns whatever subclasses build here.
     */
    public Entity buildCollider() {
        return null;
    }

    public void setCollider(Entity value) {
        // The old collider is unhooked from the tree before the swap, and only when there is a
        // parent or it has children of its own. Passing parent as the second argument also moves
        // child colliders back (see updateCollider).
        if ((collider != null) &&
            ((parent != null) ||
             (collider.getChildCount() > 0))) {
            updateCollider(false, parent);
        }
        collider = value;
        if (value == null) {
            return;
        }
        // The new collider is pointed at this node before it is hooked in, so setPaint,
        // setBackPaint and setBounds forward to it from then on.
        value.setParentNode(this);
        if ((parent != null) ||
            (collider.getChildCount() > 0)) {
            updateCollider(true, parent);
        }
    }

    public final Entity getColliderField() {
        return collider;
    }

    @Override
    public boolean accepts(PooledObject node) {
        // Only visible nodes (flag 1024) accept, and then only if flag word 1 matches the object's
        // id.
        return hasAnyFlag(1024) &&
               matchesFlags(1, node.id, 1);
    }

    @Override
    public void onRecycle(PooledObject old) {
    }

    public void refreshState(int tick) {
        // Re-enters the current state, so the state time restarts and the listeners are asked and
        // told again.
        setState(state);
    }

    public void initChildren(int size, int initSize, int blockSize) {
        // initSize sets the starting capacity and blockSize the growth step; a block size of 0
        // makes a fixed list, which addChild treats as full. The factory from createChildList
        // builds the backing array.
        children = new ObjectArray(
            initSize, blockSize,
            createChildList());
        if (size > 0) {
            children.setSize(size);
        }
    }

    public void initChildren(int size, boolean expandable) {
        int inc = capacityFor(size, expandable);
        initChildren(size, size, inc);
    }

    static int capacityFor(int size, boolean expandable) {
        // Examples: (0, true) gives 4, (6, true) gives 6, and (6, false) gives 0.
        // initChildren(size, expandable) passes this as the block size, so a fixed list cannot
        // grow past size.
        int result = size;
        if (expandable) {
            if (result <= 0) {
                result = 4;
            }
        } else {
            result = 0;
        }
        return result;
    }

    protected ArrayFactory createChildList() {
        return EntityArrayFactory.getInstance();
    }

    public SceneNode setChildAt(int row, SceneNode value) {
        // A node without a child list gets one on its first slot write, growing in steps of 4.
        if (children == null) {
            initChildren(0, row + 1, capacityFor(0, true));
        }
        // A null value takes the child out through removeChildAt, with or without shifting
        // according to flag 16.
        if (value == null) {
            return removeChildAt(row);
        }
        if (row > children.capacity()) {
            children.ensureCapacity(row + 1);
        }
        SceneNode result;
        int size = children.getSize();
        // Inside the list the slot is overwritten. Past the end, empty slots pad up to row before
        // the value is appended. Example: size 2 and row 5 adds three nulls, so the value lands in
        // slot 5.
        if (row < size) {
            result = (SceneNode)children.set(value, row);
        } else {
            if (row > size) {
                children.addNulls(row - size);
            }
            children.add(value);
            result = null;
        }
        // The child that was replaced is unlinked first, so its collider leaves the tree before
        // the new child's collider joins.
        if (result != null) {
            result.setParentInternal(null, true);
        }
        // Only the child's parent field is overwritten; a previous parent's list still holds it,
        // so callers detach it first, as linkSiblings does.
        value.setParentInternal(this, true);
        value.markPaintDirty();
        // Bit 256, which updateBehaviorFlags takes as a request to recount, goes to
        // NodeUtils.fireToSiblings so the new child's controller is counted.
        NodeUtils.fireToSiblings(
            this, 0, 256);
        // A child with 8192 or 16384 needs updateChildrenOf to reach it, so 16384 is passed up as
        // well.
        if (value.hasAnyFlag(24576)) {
            NodeUtils.fireToSiblings(
                this, 0, 16384);
        }
        // Flag 32 marks that the node has children; detachChildAt clears it when the last one
        // leaves.
        addFlags(32);
        return result;
    }

    public final void setChildrenAt(int row, SceneNode[] values) {
        for (int i = 0; i < values.length; i++) {
            setChildAt(row + i, values[i]);
        }
    }

    public final int addChild(SceneNode value) {
        // Returns -1 when the list is full and has block size 0. A node without a child list gets
        // a growing one, as on its first slot write.
        if (children == null) {
            initChildren(0, 0, capacityFor(0, true));
        }
        // Flag 32768 keeps the list ordered, so the child goes in by order instead of into the
        // first hole.
        if (hasAnyFlag(32768)) {
            return insertChild(value, true);
        }
        // The first empty slot is reused. Without one, the size grows by one inside the spare
        // capacity, or the child is appended when the list can grow. Example: slots A, null, B
        // give row 1.
        int row = children.indexOfFrom(null, 0);
        int size;
        if (row == -1) {
            size = children.getSize();
            if (children.capacity() > size) {
                children.setSize(size + 1);
                row = size; 
            } else if (children.getBlockSize() > 0) {
                row = children.getSize();
            }
        }
        if (row == -1) {
            return -1;
        }
        setChildAt(row, value);
        return row;
    }

    /**
     * Scans the first count slots, so it relies on the ordered list having no holes. The value
     * goes before the first cell that Elements.compareCells ranks with mode (2 for stretch); if
     * none does, it goes at the end. It returns the index it used.
     */
    private int insertChild(SceneNode value, boolean stretch) {
        SceneNode[] cells = (SceneNode[])children.getArray();
        int mode = (stretch? 2: 1);
        int i = 0, count = children.getNonNullCount();
        for (; i < count; i++) {
            if (Elements.compareCells(cells[i], value) == mode) {
                placeChild(i, value);
                break;
            }
        }
        if (i == count) {
            setChildAt(count, value);
        }
        return i;
    }

    public final void replaceChild(SceneNode item,
                                   SceneNode replacement) {
        // indexOfChild needs a child list, so this is meant for nodes that already have children.
        int index = indexOfChild(item);
        if (replacement == null) {
            removeChildAt(index);
            return;
        }
        // In an ordered list, a replacement that sorts like the item, or one that is the only
        // child, simply takes the slot. Otherwise the item is removed with shifting and the
        // replacement is inserted by order.
        if (!hasAnyFlag(32768) ||
            (children.getNonNullCount() == 1) ||
            Elements.sameCell(item, replacement)) {
            setChildAt(index, replacement);
        } else {
            detachChildAt(index, true);
            insertChild(replacement, true);
        }
    }

    public final int placeChild(int index, SceneNode value) {
        // Inserting a null first shifts the later children up; setChildAt then fills the freed
        // slot with the full linking, flags and redraw.
        children.insert(null, index);
        setChildAt(index, value);
        return index;
    }

    public final SceneNode removeChild(SceneNode value) {
        // Like addChild, a node without a child list has nothing to remove.
        int index = (children == null)? -1: children.indexOfFrom(value, 0);
        return (index == -1)? null: removeChildAt(index);
    }

    public SceneNode detachChildAt(int index, boolean stretch) {
        SceneNode result;
        if (stretch) {
            // Stretching removes the slot and shifts later children left; without it the slot
            // stays as a hole.
            result = (SceneNode)children.removeAt(index);
        } else {
            result = (SceneNode)children.set(null, index);
        }
        if (result != null) {
            result.setParentInternal(null, true);
            if (children.getNonNullCount() == 0) {
                clearFlags(32);
            }
            // Recount is requested only when a child actually left.
            NodeUtils.fireToSiblings(
                this, 0, 256);
        }
        return result;
    }

    public SceneNode removeChildAt(int index) {
        // Flag 16 marks a packed list, which closes the gap; without it the slot stays empty.
        return detachChildAt(index,
            hasAllFlags(16));
    }

    public void addChildren(SceneNode[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                addChild(values[i]);
            }
        }
    }

    public boolean removeAllChildren() {
        if (children == null) {
            return true;
        }
        boolean result = true;
        int count = children.getNonNullCount();
        if (count > 0) {
            SceneNode[] cells = (SceneNode[])children.getArray();
            boolean isArray = hasAllFlags(16);
            // In a packed list each removal shifts the rest left, so i stays at 0. Otherwise i
            // moves on past holes. Example: A, null, B with holes removes at 0, skips 1, then
            // removes at 2. Returns false if any removal found nothing.
            for (int i = 0, j = 0; j < count;) {
                if (cells[i] != null) {
                    SceneNode b = removeChildAt(i);
                    if (b == null) {
                        result = false;
                    }
                    j++;
                }
                i += (isArray? 0: 1);
            }
        }
        return result;
    }

    public final boolean removeChildSlot(int index) {
        SceneNode child = getChildSlot(index);
        if (child == null) {
            return false;
        }
        // The child's dispose removes it from this list through removeChild, so the slot is
        // cleared as well.
        child.dispose();
        return true;
    }

    public final SceneNode getChildSlot(int index) {
        // A slot past the list's capacity has never been written, so it reads as empty.
        return ((children == null || index >= children.capacity())?
                null: (SceneNode)children.get(index));
    }

    /**
     * index counts only non-null children. Example: with slots A, null, B, childAt(1) is B while
     * getChildSlot(1) is null.
     */
    public SceneNode childAt(int index) {
        if (children == null) {
            return null;
        }
        int count = children.getNonNullCount();
        if (count <= 0) {
            return null;
        }
        SceneNode result = null;
        SceneNode[] cells = (SceneNode[])children.getArray();
        for (int i = 0, j = 0; j < count; i++) {
            SceneNode child = cells[i];
            if (child == null) {
                continue;
            }
            if (j == index) {
                result = child;
                break;
            }
            j++;
        }
        return result;
    }

    /**
     * The child in the given slot, or defaultChild when the slot is empty.
     */
    public SceneNode getChild(int index, SceneNode defaultChild) {
        SceneNode child = getChildSlot(index);
        return (child != null)? child: defaultChild;
    }

    /**
     * Like childAt; with backTraverse the index counts back from the last child.
     */
    public SceneNode getChildOrNull(int index, boolean backTraverse) {
        return backTraverse? childAt(getChildCount() - 1 - index): childAt(index);
    }

    public final int indexOfChild(SceneNode value) {
        // Throws if no child list exists yet; hasChild checks for that.
        return children.indexOfFrom(value, 0);
    }

    public final ObjectArray getChildList() {
        return children;
    }

    public final int getChildCount() {
        return (children == null)?
               0: children.getNonNullCount();
    }

    public int getChildCapacity() {
        // Counts slots, holes included, unlike getChildCount.
        return (children == null)? 0: children.getSize();
    }

    public final boolean hasChild(SceneNode value) {
        return (children != null) &&
               (children.indexOfFrom(value, 0) != -1);
    }

    private void setParentInternal(SceneNode value,
                                   boolean asChild) {
        // Column-10 nodes are the colliders' own kind and take no part in collider linking.
        boolean isEntity =
            (column == 10);
        if (parent != null) {
            // The old links are undone before parent changes, because updateCollider finds the
            // ancestor collider through this.parent.
            if (!isEntity) {
                if ((collider != null) &&
                    collider.isFlagged()) {
                    // A flagged collider is detached in mode 2 before it is unhooked.
                    collider.detachWithMode(2);
                }
                updateCollider(false, null);
            }
            if (asChild) {
                // Both the old parent and the new one are asked to redraw when the change comes
                // from list handling.
                parent.requestRedraw();
            }
        }
        parent = value;
        if (parent != null) {
            if (!isEntity) {
                updateCollider(true, null);
            }
            if (asChild) {
                parent.requestRedraw();
            }
        }
    }

    public final SceneNode getParent() {
        return parent;
    }

    private void updateCollider(boolean attach,
                                SceneNode remove) {
        // Finds the nearest collider at or above the parent. With no collider of its own, the node
        // links its children's colliders directly to that ancestor. With its own collider it hangs
        // that under the ancestor; with no ancestor it gathers its children's colliders under its
        // own.
        Entity nodeRoot = collider;
        Entity parentRoot =
            ((parent == null)?
             null: parent.resolveCollider());
        if (nodeRoot == null) {
            // Node has parent collider but none of its own
            if (parentRoot != null) {
                propagateCollider(parentRoot, attach);
            }
        } else if (parentRoot != null) {
            if (attach) {
                parentRoot.addChild(nodeRoot);
                // When the call carries a node (setCollider passes parent), child colliders that
                // sat under the ancestor are moved under this node's new collider.
                if (remove != null) {
                   // Move child colliders from the parent's
                   // collider to this node's collider
                   propagateCollider(parentRoot, false);
                   propagateCollider(nodeRoot, true);
                }
            } else {
                // Remove this node's own collider
                // from parent
                parentRoot.removeChild(nodeRoot);
                // When the call carries a node, child colliders leave the old collider as it is
                // replaced.
                if (remove != null) {
                   propagateCollider(
                       nodeRoot, false);
                }
            }
        } else {
            propagateCollider(nodeRoot, attach);
        }
    }

    /**
     * Walks up until a node with a collider is found; null when no ancestor has one.
     */
    private Entity resolveCollider() {
        Entity result = collider;
        if ((result == null) &&
            (parent != null)) {
            result = parent.resolveCollider();
        }
        return result;
    }

    private void propagateCollider(Entity root,
                                   boolean attach) {
        if (children == null) {
            return;
        }
        int count = children.getNonNullCount();
        if (count <= 0) {
            return;
        }
        SceneNode[] cells = (SceneNode[])children.getArray();
        for (int i = 0, j = 0; j < count; i++) {
            SceneNode child = cells[i];
            if (child == null) {
                continue;
            }
            Entity childCollider = child.collider;
            if (childCollider == null) {
                // A child without a collider is transparent: its own children's colliders link
                // straight to root.
                child.propagateCollider(root, attach);
            } else {
                SceneNode oldParent = childCollider.parent;
                // A collider is added only when it has no parent yet and removed only when it has
                // one, so repeated passes do not double-link or over-remove.
                if (attach) {
                    if (oldParent == null) {
                        root.addChild(childCollider);
                    }
                } else if (oldParent != null) {
                    root.removeChild(childCollider);
                }
            }
            j++;
        }
    }

    @Override
    public boolean readFloats(int dim, float[] value) {
        boolean result;
        // Animation channels are offered to the local transform first; taking one marks paint
        // dirty and asks the parent to redraw.
        result = ((paint == null)? false:
                  AnimFactory.applyVector(paint, dim, value));
        if (result) {
            markPaintDirty();
            if (parent != null) {
                parent.requestRedraw();
            }
            return result;
        }
        switch (dim) {
        // Channel 15 drives visibility: 0.7 shows the node and 0.3 hides it. Any other channel the
        // transform did not take returns false.
        case 15:
            setVisible(value[0] >= 0.5f);
            result = true;
            break;
        }
        return result;
    }

    /**
     * Bit 256 is raised through NodeUtils.fireToSiblings so updateBehaviorFlags recounts
     * controllers.
     */
    public void setController(AnimChannelList value) {
        controller = value;
        NodeUtils.fireToSiblings(
            this, 0, 256);
    }

    public final AnimChannelList getController() {
        return controller;
    }

    protected boolean hasControllerAttached() {
        return (controller != null);
    }

    public boolean updateBehaviorFlags() {
        boolean result = false;
        // Recounts only when 256 is set; otherwise the cached bits 64 (own controller) and 128 (a
        // child has behavior), which together make 192, answer. Every child is visited without
        // stopping early, so each child's own bits are refreshed as well.
        if (hasAnyFlag(256)) {
            clearFlags(256);
            boolean hasController = hasControllerAttached();
            setFlag(64, hasController);
            SceneNode[] cells;
            boolean childHasBehavior = false;
            int count;
            if ((children != null) &&
                ((count = children.getNonNullCount()) > 0)) {
                cells = (SceneNode[])children.getArray();
                for (int i = 0, j = 0; j < count; i++) {
                    SceneNode child = cells[i];
                    if (child == null) {
                        continue;
                    }
                    if (child.updateBehaviorFlags()) {
                        childHasBehavior = true;
                    }
                    j++;
                }
            }
            setFlag(128, childHasBehavior);
            result = (hasController || childHasBehavior);
        } else {
            result = hasAnyFlag(192);
        }
        return result;
    }

    @Override
    public int computeExtent(int tick) {
        int recovery;
        // Takes the smallest deadline in the subtree, starting from Integer.MAX_VALUE. Example:
        // own controller 30 and children 12 and none gives 12. Children with flag 1 run on their
        // own state time rather than the shared tick.
        if (hasAnyFlag(64)) {
            recovery = updateState(tick);
        } else {
            recovery = Integer.MAX_VALUE;
        }
        if (hasAnyFlag(128)) {
            // Bit 128 is set only when the child list had entries at the last recount, so the list
            // is assumed to exist here.
            int count = children.getNonNullCount(),
                value;
            if (count > 0) {
                SceneNode[] cells = (SceneNode[])children.getArray();
                for (int i = 0, j = 0; j < count; i++) {
                    SceneNode b = cells[i];
                    if (b == null) {
                        continue;
                    }
                    if (b.hasAnyFlag(1)) {
                        value = b.computeExtent(b.stateTime);
                    } else {
                        value = b.computeExtent(tick);
                    }
                    if (value < recovery) {
                        recovery = value;
                    }
                    j++;
                }
            }
        }
        extent = recovery;
        return recovery;
    }

    /**
     * updateState, computeLimit and controllerExtent hand on in turn, so subclasses can override
     * any link; the base asks the controller to evaluate at tick.
     */
    protected int updateState(int tick) {
        return computeLimit(tick);
    }

    protected int computeLimit(int tick) {
        return controllerExtent(tick);
    }

    protected int controllerExtent(int tick) {
        return ((controller != null)?
                controller.evaluate(this, tick):
                Integer.MAX_VALUE);
    }

    public final boolean hasExtent() {
        return (extent != Integer.MAX_VALUE);
    }

    public void onChildAdded(SceneNode child) {
        // Raises the pending-state bit, so the next onDepthChanged or refreshState() runs
        // setState(getPendingState()).
        addFlags(4096);
    }

    public void setPaint(Transform value) {
        paint = value;
        // The collider is updated only when it is bound to this node; setBackPaint and setBounds
        // make the same check.
        if ((collider != null) &&
            (collider.getParentNode() == this)) {
            collider.setTransform(value);
        }
    }

    public final Transform getPaint() {
        return paint;
    }

    public final Transform ensurePaint() {
        // Callers that take the transform to change it get it already marked dirty.
        markPaintDirty();
        return paint;
    }

    public void setBackPaint(Transform value) {
        backPaint = value;
        if ((collider != null) &&
            (collider.getParentNode() == this)) {
            collider.setInverseTransform(value);
        }
    }

    public final Transform getBackPaint() {
        return backPaint;
    }

    public final void markPaintDirty() {
        // 163840 is 131072 plus 32768 in word 2: updateTransform reads 32768 to recompute this
        // node's world transform and 131072 to push paint into the effects. 65536 goes to the
        // parent so the walk descends to this node.
        orFlags(2, 163840);
        NodeUtils.fireToSiblings(
            parent, 2, 65536);
    }

    public boolean placeRelativeTo(SceneNode refNode,
                                   Transform result) {
        boolean root = false;
        int flags = NodeUtils.relationBetween(
            this, refNode, scratchNodes);
        // Returns false and leaves result untouched when relationBetween reports no relation.
        if (flags == 0) {
            return root;
        }
        // moveWithinParent(refNode) walks this node's parents up to refNode. In the second case
        // the walk runs from refNode up to this node and the result is negated.
        if (TreeWalker.isFlagA(flags)) {
            moveWithinParent(refNode, result);
        } else if (TreeWalker.isFlagB(flags)) {
            refNode.moveWithinParent(this, result);
            result.negate();
        } else {
            // Otherwise each side is walked up to the shared node in scratchNodes[0], the
            // reference side is negated, and the two are blended. The acquire(1) and release(1)
            // calls pair up around the scratch use.
            Transform scratch =
                result.acquire(1);
            moveWithinParent(scratchNodes[0], scratch);
            refNode.moveWithinParent(scratchNodes[0], result);
            result.negate();
            result.blend(0, scratch);
            result.release(1);
        }
        return true;
    }

    /**
     * Recurses to the top first and blends each paint on the way back down, so the parent's part
     * comes before the child's. Clean paints count as identity and are skipped. Example: with C
     * under B under A and refNode A, the result is B's paint blended with C's.
     */
    private void moveWithinParent(SceneNode refNode,
                                  Transform value) {
        Transform paint0 = paint;
        boolean dirty = ((paint0 == null)?
                         false: !paint0.isClean());
        if (parent != null) {
            if (parent != refNode) {
                parent.moveWithinParent(refNode, value);
                if (dirty) {
                    value.blend(0, paint0);
                }
                return;
            }
            // Reference node is a parent
            if (dirty) {
                value.applyFrom(paint0);
                return;
            }
            value.resetIdentity();
            return;
        }
        if (dirty) {
            value.applyFrom(paint0);
            return;
        }
        value.resetIdentity();
    }

    public void updateTransform(MatrixStack stack,
                                boolean dirty) {
        // A non-clean local paint pushes a copy of the stack top blended with paint, so the
        // children see it as their top; the matching pop comes at the end.
        boolean dirty0 = ((paint == null)?
                          false:  !paint.isClean());
        Transform current;
        if (dirty0) {
            current = stack.pushCopy();
            current.blend(0, paint);
        } else {
            current = null;
        }
        // dirty means something above changed: the world transform is copied from the stack top
        // (skipped when it is the same object as paint), the bounds take it, and the effects
        // receive paint when 131072 was raised.
        if (dirty) {
            if ((backPaint != null) &&
                (backPaint != paint)) {
                Transform start =
                    (current == null)?
                    stack.getCurrent(): current;
                backPaint.applyFrom(start);
            }
            if (bounds != null) {
                bounds.applyPaint(backPaint);
            }
            if ((effects != null) &&
                (effects.getListener() != null)) {
                if (hasAnyFlagAt(2, 131072)) {
                    effects.setPaint(paint);
                }
            }
        }
        // Clears 131072, 65536 and 32768 in word 2 before the children are visited.
        clearFlagsAt(2, 229376);
        if (children != null) {
            int count = children.getNonNullCount();
            if (count > 0) {
                SceneNode[] cells = (SceneNode[])children.getArray();
                for (int i = 0, j = 0; j < count; i++) {
                    SceneNode b = cells[i];
                    if (b == null) {
                        continue;
                    }
                    // A child is visited when its ancestors changed or it carries 32768 or 65536
                    // (98304). A child with only 65536 recomputes nothing itself and only passes
                    // the walk on to its own marked descendants.
                    if (dirty ||
                        b.hasAnyFlagAt(2, 98304)) {
                        b.updateTransform(stack,
                            dirty ||
                            b.hasAnyFlagAt(2, 32768));
                    }
                    j++;
                }
            }
        }
        if (dirty0) {
            stack.pop();
        }
    }

    public Vector3 originRelativeTo(SceneNode node, Vector3 result) {
        Transform value = getPaint();
        // Needs a non-null paint, whose pool supplies the scratch transform; the release at the
        // end balances the acquire.
        Transform scratch = value.acquire(1);
        placeRelativeTo(node, scratch);
        if (result == null) {
            result = new Vector3();
        }
        scratch.addToVector(
            result,
            1);
        value.release(1);
        return result;
    }

    public void setBounds(ShapeNode value) {
        bounds = value;
        if ((collider != null) &&
            (collider.getParentNode() == this)) {
            collider.setShape(value);
        }
        // After a new shape node, requestRedraw passes this node to NodeUtils.bringToFront.
        requestRedraw();
    }

    protected static ShapeNode createBounds() {
        return new ShapeNode();
    }

    public final Box3 getBounds() {
        return getPath();
    }

    public final void requestRedraw() {
        NodeUtils.bringToFront(this);
    }

    @Override
    public final void updateBounds() {
        // Word-2 bit 1 means this node's box needs recomputing: with 4 or 128 (132) it starts from
        // an empty box, otherwise from its current shape, which requires bounds to be set. Bit 2
        // alone means only descendants need work.
        if (hasAnyFlagAt(2, 1)) {
            if (hasAnyFlagAt(2, 132)) {
                addPath(Box3.EMPTY);
            } else {
                addPath(bounds.getShape());
            }
        } else if (hasAnyFlagAt(
            2, 2)) {
            updateChildrenBounds();
        }
    }

    private void updateChildrenBounds() {
        // Bit 2 is cleared before the children are visited. A child with bit 1 recomputes from its
        // own shape; one with bit 2 walks its own children.
        clearFlagsAt(2, 2);
        if ((children == null) ||
            (children.getNonNullCount() <= 0)) {
            return;
        }
        SceneNode[] cells = (SceneNode[])children.getArray();
        int count = children.getNonNullCount();
        for (int i = 0, j = 0; j < count; i++) {
            SceneNode b = cells[i];
            if (b == null) {
                continue;
            }
            if (b.hasAnyFlagAt(2, 1)) {
                b.addPath(b.bounds.getShape());
            } else if (b.hasAnyFlagAt(
                2, 2)) {
                b.updateBounds();
            }
            j++;
        }
    }

    @Override
    public final void addPath(Box3 bounds0) {
        // bounds0 is the box offered by the parent. vCount counts the children; dCount counts the
        // children whose box must wait for this node's result.
        int dCount = 0;
        int vCount =
            (children == null)?
            0: children.getNonNullCount();
        Box3 result;
        Box3 bounds1 = null;
        SceneNode[] cells = null;
        if (bounds0 != null) {
            if (vCount > 0) {
                cells = (SceneNode[])children.getArray();
                for (int i = 0, j = 0; j < vCount; i++) {
                    SceneNode b = cells[i];
                    if (b == null) {
                        continue;
                    }
                    if (b.hasAnyFlagAt(2, 1)) {
                        // Distinguish moved from invisible
                        // child
                        if (b.hasAnyFlagAt(2, 48)) {
                            if (b.hasAnyFlagAt(2, 16)) {
                                dCount++;
                            }
                        } else {
                            b.addPath(bounds0);
                        }
                    } else if (b.hasAnyFlagAt(2, 2)) {
                        b.updateBounds();
                    }
                    j++;
                }
            }
            // Box3.obtain supplies the scratch result, which is recycled at the end only when one
            // was taken.
            result = Box3.obtain();
            boolean expands = hasAnyFlagAt(
                2, 4);
            boolean fits = hasAnyFlagAt(
                2, 128);
            // With bit 4 the node computes its own shape into result; the base chain returns null
            // for no shape.
            if (expands) {
                bounds1 = computeShape(
                    bounds0, result);
            }
            // With bit 128 the node fits its children, but only if some child is not deferred.
            // Without a shape, result starts empty and is kept only when hasVisibleChild finds a
            // visible child. With a shape, it is copied into result and hasVisibleChild is called
            // on it, and the box is kept whatever that returns.
            if (fits) {
                if (vCount - dCount > 0) {
                    onShapeChanged(bounds1);
                    if (bounds1 == null) {
                        result.initExpandToFit();
                        if (hasVisibleChild(result)) {
                            bounds1 = result;
                        }
                    } else {
                        if (bounds1 != result) {
                            result.set(bounds1);
                            bounds1 = result;
                        }
                        hasVisibleChild(bounds1);
                    }
                }
            } else if ((bounds1 == null) && !expands) {
                bounds1 = bounds0;
            }
            // Deferred children (bits 1 and 16, that is 17) are sized against this node's final
            // box. Example: three deferred children, 128 set and no 4: the fit is skipped, bounds1
            // stays null, each child gets addPath(null), and this node's bounds flags are cleared
            // to 0.
            if (dCount > 0) {
                for (int i = 0, j = 0; j < vCount; i++) {
                    SceneNode b = cells[i];
                    if (b == null) {
                        continue;
                    }
                    if (b.hasAllFlagsAt(2, 17)) {
                        b.addPath(bounds1);
                    }
                    j++;
                }
            }
            if ((bounds1 != null) && !fits) {
                onShapeChanged(bounds1);
            }
        } else {
            result = null;
        }
        // With no box the shape node's flags are cleared to 0; otherwise the box replaces its
        // shape and any effects are resized to it.
        if (bounds1 == null) {
            bounds.setFlags(0);
        } else {
            bounds.replaceShape(bounds1);
            if (effects != null) {
                applyEffects();
            }
        }
        if (result != null) {
            Box3.recycle();
        }
        // Bit 1 is cleared last, after the children have been handled.
        clearFlagsAt(2, 1);
    }

    @Override
    public final Box3 getPath() {
        return ((bounds == null)?
                null: bounds.getShape());
    }

    @Override
    public void render(Ray3D ray,
                       CountingSink sink) {
        ShapeNode bounds0 = bounds;
        if (bounds0 == null) {
            return;
        }
        // !(d >= 0) rejects both negative distances and NaN; Float.MAX_VALUE means the ray missed.
        float d = bounds0.measureAt(ray);
        if (!(d >= 0) ||
            (d == Float.MAX_VALUE)) {
            return;
        }
        // Unless word 2 carries 512 or 1024 (1536), children are drawn before the node itself.
        if (!hasAnyFlagAt(2, 1536)) {
            renderChildren(ray, sink);
        }
        if (sink.accepts(this)) {
            visit(ray, d, sink);
        }
    }

    private final void renderChildren(Ray3D ray,
                                      CountingSink sink) {
        if (children == null) {
            return;
        }
        int count = children.getNonNullCount();
        if (count <= 0) {
            return;
        }
        SceneNode[] cells = (SceneNode[])children.getArray();
        // Runs from the last slot to the first, and i steps down on both branches. Only visible
        // children that have bounds are drawn, each through its world transform.
        for (int i = children.getSize() - 1, j = 0; j < count;) {
            SceneNode b = cells[i];
            if (b == null) {
                i--;
                continue;
            }
            if ((b.bounds != null) &&
                b.hasAnyFlag(1024)) {
                RenderUtil.renderWithClip(
                    b, b.backPaint, ray, sink);
            }
            j++;
            i--;
        }
    }

    public void renderAtDistance(Ray3D ray,
                                 float distance,
                                 CountingSink sink) {
        // Word-2 bit 256 draws the node scaled along the Z axis. Bit 512 requires the node to be
        // Displayable and draws its element through the shared clipper.
        if (hasAnyFlagAt(2, 256)) {
            RenderUtil.renderScaled(this, Vector3.UNIT_Z, distance, sink, 0);
        } else if (hasAnyFlagAt(2, 512)) {
            SceneNode target = ((Displayable)this).getElement();
            tmpList.clear();
            clipper.collect(tmpList, tmpMatrix);
            RenderUtil.renderWithClip(target,
                target.getBackPaint(),
                ray, clipper);
            // When tmpList holds entries after the target is drawn, the node is drawn facing back
            // along the ray, at the first distance in the clipper's buffer.
            if (tmpList.getSize() > 0) {
                tmpVector.set(-ray.dirX, -ray.dirY, -ray.dirZ);
                RenderUtil.renderScaled(this, tmpVector, clipper.getBuffer().get(0), sink, 0);
            }
            // The shared clipper is reset so the next call starts empty.
            clipper.reset();
        }
    }

    public float distanceTo(GeometricShape2D shape, Vector3 result) {
        float d = 0;
        Box3 b = getPath();
        // 0 is returned when there is no box or the box is zero. The Rectangle from fromBounds is
        // handed back with recycle once it has been used.
        if ((b != null) &&
            !b.isZero()) {
            Rectangle rectangle = Rectangle.fromBounds(b);
            d = rectangle.distanceTo(shape, result);
            Rectangle.recycle();
        }
        return d;
    }

    public void setVisible(boolean value) {
        // The visibility bit is mirrored on the collider, so hiding a node also hides its
        // collider.
        if (value) {
            addFlags(1024);
            if (collider != null) {
                collider.addFlags(
                    1024);
            }
        } else {
            clearFlags(1024);
            if (collider != null) {
                collider.clearFlags(
                    1024);
            }
        }
    }

    public int getDrawState() {
        return 255;
    }

    public void onAttach() {
    }

    public void updateChildrenOf(SceneNode root) {
        // Flag 8192 turns the node toward the root, or toward proxy when one is set. Flag 16384,
        // which setChildAt raises, lets the walk go down into children; without it the node still
        // turns itself.
        if (hasAnyFlag(8192)) {
            if (proxy == null) {
                renderSelf(root);
            } else {
                renderSelf(proxy);
            }
        }
        if ((children == null) ||
            !hasAnyFlag(16384)) {
            return;
        }
        int count = children.getNonNullCount();
        if (count <= 0) {
            return;
        }
        SceneNode[] cells = (SceneNode[])children.getArray();
        for (int i = 0, j = 0; j < count; i++) {
            SceneNode b = cells[i];
            if (b == null) {
                continue;
            }
            b.updateChildrenOf(root);
            j++;
        }
    }

    /**
     * Picks how renderSelf turns the node: 2 faces the root, 1 looks away along the axis.
     */
    public void setMode(int mode) {
        renderMode = (short)mode;
    }

    public void renderSelf(SceneNode root) {
        // ensurePaint marks the transform dirty, so the next updateTransform picks up the new
        // facing.
        Transform value = ensurePaint();
        Transform scratch = value.acquire(1);
        value.invalidate();
        // The root's placement is measured relative to this node into the scratch transform, whose
        // translation or third axis gives the direction to face, with Y as up.
        root.placeRelativeTo(this, scratch);
        if (renderMode == 2) {
            scratch.getTranslation(tmpVector);
            value.setBasis(
                Vector3.ZERO,
                tmpVector,
                Vector3.UNIT_Y);
        } else {
            ((Matrix4)scratch).extractAxes(
                null, null, tmpVector, 0, false);
            if (renderMode == 1) {
                tmpVector.negate();
            }
            value.setDirection(tmpVector, Vector3.UNIT_Y);
        }
        value.release(1);
    }

    public void applyMotion(ActorEntity actor) {
        // The base passes the actor on to every child; subclasses that react to it override this.
        // setActor, setOwner, attachEntity and attachTo all end here.
        if (children == null) {
            return;
        }
        int count = children.getNonNullCount();
        if (count > 0) {
            SceneNode[] cells = (SceneNode[])children.getArray();
            for (int i = 0, j = 0; j < count; i++) {
                SceneNode b = cells[i];
                if (b == null) {
                    continue;
                }
                b.applyMotion(actor);
                j++;
            }
        }
    }

    public ActorEntity getOwnerRoot() {
        // Returns the top of the tree when it is an ActorEntity (this node itself if it has no
        // parent), otherwise null.
        SceneNode root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return (root instanceof ActorEntity)?
            (ActorEntity)root: null;
    }

    /**
     * storeProperties and loadProperties hand on to the empty writeProperties and readProperties
     * hooks.
     */
    public void storeProperties(PropertyAccess config) {
        writeProperties(config);
    }

    public void loadProperties(PropertyReader config) {
        readProperties(config);
    }

    public void writeProperties(PropertyAccess config) {
    }

    public void readProperties(PropertyReader config) {
    }

    public final String assignName(String namePrefix) {
        boolean found = true;
        String result = getBaseName();
        // Without a base name, names are drawn from the root's nextName until none of the owner
        // actor's children has that name; with no actor the first name is taken. setName stores
        // it, so later calls return it unchanged.
        if (result == null) {
            ActorEntity owner = getOwnerRoot();
            do {
                result = getRoot().nextName(
                    column, row, namePrefix);
                found = ((owner == null)||
                         (NodeUtils.findChildByName(
                             owner, result) == null));
            } while (!found);
            setName(result);
        }
        return result;
    }

    public final String getName() {
        // Reading the name can assign one as a side effect.
        return assignName(null);
    }

    public void onChildrenChanged(ObjectArray store,
                                  int type) {
    }

    public void onChildRemoved(SceneNode child) {
        // A child reporting its removal is taken out through removeChild, which does nothing if
        // the child is not here.
        removeChild(child);
    }

    public int getChildCountValue() {
        return getChildCount();
    }

    public SceneNode getChildNode(int row) {
        return getChildSlot(row);
    }

    public boolean acceptsChild(SceneNode refNode) {
        return false;
    }

    public void onChildrenAdded(SceneNode[] children) {
    }

    public boolean canRemoveChild(SceneNode child) {
        return false;
    }

    public void onChildrenRemoved(SceneNode[] nodes) {
    }

    @Override
    public void visit(SceneNode item) {
        // As a visitor, a node adopts each item it visits as a child.
        addChild(item);
    }

    public final RigidBody getEffects() {
        return effects;
    }

    public void setEffects(RigidBody value) {
        // New effects are attached and sized to the current box at once when one exists; addPath
        // keeps them sized afterwards.
        effects = value;
        if (effects != null) {
            effects.attachTo(this);
            Box3 bounds = getPath();
            if (bounds != null) {
                effects.setBounds(bounds);
            }
        }
    }

    public final void applyEffects() {
        // Word-2 bit 4096 sizes the effects to this node's box and 8192 to its Displayable
        // element's box; with neither set nothing happens.
        if (hasAnyFlagAt(2, 4096)) {
           applyEffect(effects, getPath());
        } else if (hasAnyFlagAt(2, 8192)) {
            SceneNode target = ((Displayable)this).getElement();
            applyEffect(effects, target.getPath());
        }
    }

    protected void applyEffect(RigidBody effects,
                               Box3 value) {
        effects.setBounds(value);
    }

     protected Box3 computeShape(Box3 proposed,
                                 Box3 buffer) {
        // No shape
        return resolveBounds(proposed, buffer);
    }

    /**
     * The shape a subclass computes from the proposed box, in buffer; null for none.
     */
    protected Box3 resolveBounds(Box3 proposed, Box3 buffer) {
        // Each link in this chain returns the next one's result, ending at setLerp, which returns
        // null.
        return computeBounds(proposed, buffer);
    }

    // The same hook under the names the subclasses override; each hands on to the next.

    protected Box3 computeBounds(Box3 proposed, Box3 buffer) {
        return transformBounds(proposed, buffer);
    }

    protected Box3 transformBounds(Box3 proposed, Box3 buffer) {
        return measure(proposed, buffer);
    }

    protected Box3 measure(Box3 proposed, Box3 buffer) {
        return layoutChildren(proposed, buffer);
    }

    protected Box3 layoutChildren(Box3 proposed, Box3 buffer) {
        return fitBounds(proposed, buffer);
    }

    protected Box3 fitBounds(Box3 proposed, Box3 buffer) {
        return getCollisionBounds(proposed, buffer);
    }

    protected Box3 getCollisionBounds(Box3 proposed, Box3 buffer) {
        return setLerp(proposed, buffer);
    }

    protected Box3 setLerp(Box3 proposed, Box3 buffer) {
        return null;
    }

    protected void onShapeChanged(Box3 adjusted) {
        // onShapeChanged, updateBounds(Box3), addListener(Box3), layout and applyLayout hand on in
        // turn to the empty onBounds. updateBounds and addListener overload methods that take no
        // box and a Visitor, so an override must use the Box3 parameter.
        updateBounds(adjusted);
    }

    /**
     * Hooks told of the box this node was given; subclasses lay out their content here.
     */
    protected void updateBounds(Box3 adjusted) {
        addListener(adjusted);
    }

    protected void addListener(Box3 adjusted) {
        layout(adjusted);
    }

    protected void layout(Box3 adjusted) {
        applyLayout(adjusted);
    }

    protected void applyLayout(Box3 adjusted) {
        onBounds(adjusted);
    }

    protected void onBounds(Box3 adjusted) {
    }

    protected boolean hasVisibleChild(Box3 adjusted) {
        // NodeUtils.anyVisibleChild gets the raw array and the non-null count and checks it
        // against adjusted.
        return (children == null)? false:
               NodeUtils.anyVisibleChild(
                   adjusted,
                   (SceneNode[])children.getArray(),
                   children.getNonNullCount());
    }

    // Interface methods under the names the interfaces give them.

    @Override
    public void startLoad(PooledObject po) {
        // startLoad routes to handleEvent, lookup to computeExtent, and release to updateBounds.
        handleEvent(po);
    }

    @Override
    public int lookup(int time) {
        return computeExtent(time);
    }

    @Override
    public void release() {
        updateBounds();
    }

    // Child slots.

    public SceneNode setChild(int index, SceneNode value) {
        return setChildAt(index, value);
    }

    /**
     * Inserts value at index, shifting later children up, and returns it.
     */
    public SceneNode insertChild(int index, SceneNode value) {
        // Public overload beside the private ordered insertChild(SceneNode, boolean); this one
        // always inserts at the given index.
        placeChild(index, value);
        return value;
    }

    /**
     * setLayout and layoutFlags hand on to initChildren and capacityFor.
     */
    public void setLayout(int size, int initSize, int blockSize) {
        initChildren(size, initSize, blockSize);
    }

    static int layoutFlags(int size, boolean expandable) {
        return capacityFor(size, expandable);
    }

    public int addEmitter(SceneNode value) {
        return addChild(value);
    }

    public void addTrigger(AnimChannelList value) {
        setController(value);
    }

    public void setFlagsMasked(int setIndex, int mask) {
        orFlags(setIndex, mask);
    }

    public Entity getColliderAt(int depth) {
        return ensureCollider(depth);
    }

    public final void setStateTime(int value) {
        stateTime = value;
    }

    /**
     * Takes any pending state now; unlike refreshState(int) it neither restarts the state's time
     * nor tells the listeners again.
     */
    public void refreshState() {
        while (isDirty()) {
            if (!setState(getPendingState())) {
                break;
            }
        }
    }

    public void applyStack(MatrixStack stack, boolean dirty) {
        updateTransform(stack, dirty);
    }

    public boolean canHandle(PooledObject event) {
        return accepts(event);
    }

    /**
     * With force the state is stored without asking or telling the listeners.
     */
    public final boolean setState(int value, boolean force) {
        if (!force) {
            return setState(value);
        }
        state = value;
        stateTime = 0;
        clearFlags(4096);
        return true;
    }

    public void setState(int setIndex, int mask, boolean on) {
        // Despite its name, this overload sets or clears flag bits in word setIndex and leaves the
        // state alone.
        setFlagAt(setIndex, mask, on);
    }

    public void onStateChanged(int value) {
        // Runs the change hooks with the current state as both old and new without storing
        // anything.
        onStateChanged(state, value);
    }

    public void applyTransform(MatrixStack stack, boolean dirty) {
        updateTransform(stack, dirty);
    }

    public boolean acceptsEvent(PooledObject event) {
        return accepts(event);
    }

    public void visit(Ray3D ray, float distance, CountingSink sink) {
        renderAtDistance(ray, distance, sink);
    }

    protected int kindCode() {
        // kindCode reports the fixed type id 3.
        return getTypeId();
    }

    public void setTag(String name) {
        setName(name);
    }

    public void setFilter(int setIndex, int mask) {
        // The int overload ORs flag bits; setFilter(Transform) sets the world transform instead.
        orFlags(setIndex, mask);
    }

    /**
     * Told by an element whose effect has run to its end; subclasses react here.
     */
    public void onFinished(SceneNode source) {
    }

    public void setActor(ActorEntity actor) {
        applyMotion(actor);
    }

    public void setOwner(ActorEntity actor) {
        applyMotion(actor);
    }

    public void attachEntity(ActorEntity actor) {
        applyMotion(actor);
    }

    public void attachTo(ActorEntity actor) {
        applyMotion(actor);
    }

    public SceneNode setChildSlot(int index, SceneNode value) {
        return setChildAt(index, value);
    }

    public SceneNode setSlot(int index, SceneNode value) {
        return setChildAt(index, value);
    }

    /**
     * A null value takes the child out and leaves a hole in its slot.
     */
    public SceneNode swapChildAt(int index, SceneNode value) {
        // A non-null value goes through setChildAt, which overwrites the slot or extends the list.
        return (value == null)? detachChildAt(index, false): setChildAt(index, value);
    }

    public void swapChild(SceneNode item, SceneNode replacement) {
        replaceChild(item, replacement);
    }

    public SceneNode getParentNode() {
        return parent;
    }

    public int addPath(SceneNode value) {
        return addChild(value);
    }

    public int appendChild(SceneNode value) {
        return addChild(value);
    }

    public int attachNode(SceneNode value) {
        return addChild(value);
    }

    public void allChildrenAttached() {
        // Finishes every child through destroyChildren, so each is disposed or moved to the entity
        // grid, as finish decides.
        destroyChildren();
    }

    public void replaceChildren(SceneNode[] values) {
        // Children are removed, not disposed, and the slots are then filled from 0; null entries
        // leave holes.
        removeAllChildren();
        setChildrenAt(0, values);
    }

    /**
     * Makes this node, the first of a run of siblings, stand for the run: the children of the
     * other nodes move to it.
     */
    public void linkSiblings(SceneNode[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            SceneNode node = nodes[i];
            if ((node == null) || (node == this)) {
                continue;
            }
            // Each sibling's slots are emptied from last to first without shifting, and each child
            // is added here through addChild, in descending slot order. This node itself is
            // skipped.
            for (int j = node.getChildCapacity() - 1; j >= 0; j--) {
                SceneNode child = node.detachChildAt(j, false);
                if (child != null) {
                    addChild(child);
                }
            }
        }
    }

    /**
     * Appends this node's children to list, so a caller can walk the tree level by level.
     */
    public void sortSubtree(ObjectArray list, int ord) {
        int count = getChildCount();
        // Walks slots through getChildSlot and stops once getChildCount children have been added.
        for (int i = 0, j = 0; j < count; i++) {
            SceneNode child = getChildSlot(i);
            if (child != null) {
                list.add(child);
                j++;
            }
        }
    }

    // Identity: the tag code and the kind pair: the kind (getKind, getType, getGroupId) is the
    // first constructor value, held in column, the variant (getId, getCode, getSubKind) the second.

    public void setId(int id) {
        // setId, setTag(int) and setTagCode all hand the value to setFlags.
        setFlags(id);
    }

    public void setTag(int tag) {
        setFlags(tag);
    }

    public void setTagCode(int tag) {
        setFlags(tag);
    }

    public int getNodeId() {
        return tagCode();
    }

    public int getKey() {
        return tagCode();
    }

    public int getKind() {
        return column;
    }

    public int getType() {
        return column;
    }

    public int getElementType() {
        return column;
    }

    public int getGroupId() {
        return column;
    }

    public int getId() {
        return row;
    }

    public int getCode() {
        return row;
    }

    public int getSubKind() {
        return row;
    }

    public int getSubtype() {
        return row;
    }

    public int getItemId() {
        return row;
    }

    public int getConfigId() {
        return row;
    }

    public String getBaseName() {
        return getTag();
    }

    public boolean sameAs(SceneNode other) {
        return Elements.sameCell(this, other);
    }

    public boolean canMergeWith(SceneNode other) {
        return matchesStyle(other);
    }

    public boolean matchesStyle(SceneNode other) {
        return Elements.sameCell(this, other);
    }

    public boolean isCompatibleWith(SceneNode other) {
        return Elements.sameCell(this, other);
    }

    // Flags.

    public boolean checkFlags(int setIndex, int mask) {
        // The flag methods below forward to Element's flag calls: the tests read word setIndex,
        // setLayer writes word 2, and setOption and setOptions write the default word.
        return hasAnyFlagAt(setIndex, mask);
    }

    public boolean testState(int setIndex, int mask) {
        return hasAnyFlagAt(setIndex, mask);
    }

    public boolean hitTest(int setIndex, int mask) {
        return hasAnyFlagAt(setIndex, mask);
    }

    public void applyFlags(int setIndex, int mask, boolean state) {
        setFlagAt(setIndex, mask, state);
    }

    public void updateFlags(int setIndex, int mask) {
        orFlags(setIndex, mask);
    }

    public void setAttribute(int setIndex, int mask) {
        orFlags(setIndex, mask);
    }

    public void setStyle(int setIndex, int mask) {
        orFlags(setIndex, mask);
    }

    public void setStyleFlags(int setIndex, int mask) {
        orFlags(setIndex, mask);
    }

    public void setFlagMask(int setIndex, int mask) {
        orFlags(setIndex, mask);
    }

    public void setGridSize(int setIndex, int mask) {
        orFlags(setIndex, mask);
    }

    public void setLayer(int mask) {
        orFlags(2, mask);
    }

    public void setShown(boolean value) {
        setVisible(value);
    }

    public void setOption(int mask, boolean on) {
        setFlag(mask, on);
    }

    /**
     * A disabled node carries 256 in flag word 2.
     */
    public void setEnabled(boolean value) {
        // Setting 256 in word 2 also switches renderAtDistance to its scaled drawing.
        setFlagAt(2, 256, !value);
    }

    // Bounds, paint and input.

    public void activate() {
        updateBounds();
    }

    public void refresh() {
        updateBounds();
    }

    public void setBounds(Box3 shape) {
        // A node without a shape node gets a new one first, which also binds it to a collider
        // bound to this node.
        if (bounds == null) {
            setBounds(createBounds());
        }
        bounds.replaceShape(shape);
        requestRedraw();
    }

    public static ShapeNode getDefaultShape() {
        return createBounds();
    }

    public ShapeNode getBoundsNode() {
        return bounds;
    }

    public void setMaterial(ShapeNode value) {
        setBounds(value);
    }

    public Box3 getBox() {
        return getPath();
    }

    public Transform getMatrix() {
        return paint;
    }

    public Transform getLocalTransform() {
        return paint;
    }

    public Transform getPositionNode() {
        // Unlike getMatrix, this marks the transform dirty because it goes through ensurePaint.
        return ensurePaint();
    }

    public Transform getWorldTransform() {
        return backPaint;
    }

    public Transform getWorldMatrix() {
        return backPaint;
    }

    public void setFilter(Transform value) {
        setBackPaint(value);
    }

    public boolean getRelativeTransform(SceneNode refNode, Transform result) {
        return placeRelativeTo(refNode, result);
    }

    public boolean transformInto(SceneNode refNode, Transform result) {
        return placeRelativeTo(refNode, result);
    }

    public boolean applyTransform(SceneNode refNode, Transform result) {
        return placeRelativeTo(refNode, result);
    }

    public Vector3 computeLocal(SceneNode node, Vector3 result) {
        return originRelativeTo(node, result);
    }

    public Vector3 mapPointTo(SceneNode node, Vector3 result) {
        return originRelativeTo(node, result);
    }

    public Entity getBinding() {
        // Creates the collider on first call, through ensureCollider(0).
        return getCollider();
    }

    public void dispatchEvent(PooledObject event) {
        // Events pass through startLoad to the empty handleEvent hook.
        startLoad(event);
    }

    /**
     * Called with each event the node's collider hands on; subclasses react here.
     */
    public void handleEvent(PooledObject event) {
    }

    public void destroy() {
        dispose();
    }

    public void reset() {
        // Children are taken out but not disposed; destroy disposes the node and its children.
        removeAllChildren();
    }

    public void applyProperties(PropertyReader config) {
        loadProperties(config);
    }
}
