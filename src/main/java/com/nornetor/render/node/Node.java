/*
 * Abstract colored scene node with its own reference count, neighbour links, tag, depth and
 * optional depth-sorting data. Being enabled is stored as bit 16 of state word 3, and record 16 of
 * readFloats also maps to it. Child lookups report their result to observers, and color changes
 * are passed up to SortedGroup parents. drawChildren walks the tree recursively when bit 64 of
 * word 3 is set. For each node it may push a combined reference frame, stores the current matrix
 * in the sort data and recurses into each child before popping.
 */
package com.nornetor.render.node;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.engine.math.format.IdentityFormat;
import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.c.q.matrix.ObjectStack;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.UniformScaleTransform;
import com.nornetor.core.observer.ObserverUtil;
import com.nornetor.core.observer.RefCounted;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.c.n.anim.AnimChannel;
import com.nornetor.c.scene.SceneNode;

public abstract class Node extends ColoredElement
  implements RefCounted
{
  protected static final IdentityFormat shaderCache = MathUtil.getProvider();
  /**
   * Stack shared by all Node instances and handed out through getPool.
   */
  private static final ObjectStack pool = new ObjectStack(16);
  float alpha;
  /**
   * Raised by retain and lowered by releaseRef. Being a short, it wraps past 32767.
   */
  private short refCount;
  private Node prev;
  private Node next;
  private int tag;
  private int depth;
  protected DepthSortedIndices transform;

  protected Node(RenderContext container, int poolId, int sceneFlags)
  {
    super(container, poolId, sceneFlags, 0);

    // Nodes start enabled.
    setEnabled(true);

    setColor(6, -1);
  }

  protected Node(RenderContext container, int type) {
    this(container, type, 0);
  }

  protected Node(Node src)
  {
    super(src);

    // A copy takes over the source's count and neighbour links as they are.
    this.refCount = src.refCount;
    this.prev = src.prev;
    this.next = src.next;
    this.tag = src.tag;
    this.depth = src.depth;

    this.transform = DepthSortedIndices.copyOf(src.transform);
  }

  @Override
  protected int defaultWordCount()
  {
    // Overrides the superclass word count with 7.
    return 7;
  }

  @Override
  public void dispose()
  {
    super.dispose();
  }

  @Override
  public final void retain(Object context)
  {
    this.refCount = ((short)(this.refCount + 1));
  }

  @Override
  public void releaseRef(Object context)
  {
    // Releases from an AnimChannel context leave the count unchanged, although a retain from one
    // still raises it.
    if (!(context instanceof AnimChannel))
      this.refCount = ((short)(this.refCount - 1));
  }

  @Override
  public SceneNode getChild(int index, SceneNode defaultChild)
  {
    SceneNode r = super.getChild(index, defaultChild);
    // Observers see the change from defaultChild to whatever the superclass returned.
    ObserverUtil.notifyChildChanged(this, defaultChild, r);
    return r;
  }

  @Override
  public SceneNode getChildOrNull(int index, boolean backTraverse)
  {
    SceneNode r = super.getChildOrNull(index, backTraverse);
    // Only a found child is reported, with null as the previous value.
    if (r != null) {
      ObserverUtil.notifyChildChanged(this, null, r);
    }
    return r;
  }

  @Override
  protected void onColorChanged(int status)
  {
    super.onColorChanged(status);

    // Status 2 is not forwarded, and only a SortedGroup parent is told.
    if ((status != 2) && (this.parent != null))
      if ((this.parent instanceof SortedGroup))
        ((SortedGroup)this.parent).onChildColorChanged(this, status);
  }

  public void setEnabled(boolean enabled)
  {
    // The state is written only when it differs.
    if (enabled != testState(3, 16))
      setState(3, 16, enabled);
  }

  @Override
  public boolean readFloats(int record, float[] values)
  {
    boolean used = super.readFloats(record, values);

    // Record 16 is handled only if the superclass did not use it. For example, 0.5 or more enables
    // the node and 0.4 disables it.
    if (!used) {
      switch (record) { case 16:
        setEnabled(values[0] >= 0.5F);
        used = true;
      }
    }

    return used;
  }

  protected static ObjectStack getPool()
  {
    return pool;
  }

  public final DepthSortedIndices getTransform()
  {
    return this.transform;
  }

  protected void drawChildren(MatrixStack stack, UniformScaleTransform scale)
  {
    if (testState(3, 64) == true) {
      Transform referenceFrame = getPaint();
      if (referenceFrame != null) {
        // A clean frame is not pushed, and clearing referenceFrame keeps the final pop matched to
        // the push.
        if (!referenceFrame.isClean()) {
          stack.pushCopy().combine(0, referenceFrame);
        }
        else
        {
          referenceFrame = null;
        }
      }
      DepthSortedIndices sortInfo = this.transform;
      if (sortInfo != null) {
        Transform prevFrame = stack.getCurrent();
        // The sort key takes the stack top, including any frame pushed above, and then the scale
        // if one is given.
        RotatableTransform sortKey = sortInfo.secondaryBuffer;
        sortKey.set(prevFrame);

        if (scale != null) {
          sortKey.combine(2, scale);
        }
      }

      if (this.children != null) {
        int cnt = this.children.getNonNullCount();
        if (cnt > 0) {
          SceneNode[] nodes = (SceneNode[])this.children.getArray();

          // Stops after cnt non-null children, so null holes in the array are skipped without
          // being counted. Each child must be a Node.
          int drawn = 0; for (int i = 0; drawn < cnt; i++) {
            SceneNode curChild = nodes[i];
            if (curChild != null) {
              ((Node)curChild).drawChildren(stack, scale);

              drawn++;
            }
          }
        }
      }
      // Pops only when a frame was pushed above.
      if (referenceFrame != null)
        stack.pop();
    }
  }
}
