/*
 * Static helpers for trees of SceneNode: subtree queries, recursive searches, flag propagation up
 * and down the tree, ancestry tests, nearest-sibling distance, alignment-based placement, bounds
 * accumulation, shape hit testing, and grouping of adjacent children. Subtree queries set a shared
 * filter, have Elements.defaultQueue or a caller sink collect with it, then run TreeWalker over
 * the subtree with stateFilter. The filters, resultList and tempFloats are static and reset by
 * each call, so one query's settings and results last only until the next query. Most child loops
 * scan the backing array and stop once getNonNullCount entries have been seen, skipping null
 * slots.
 */
package com.nornetor.c.scene;

import com.nornetor.array.IntArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.element.Elements;
import com.nornetor.c.flags.BitOps;
import com.nornetor.c.flags.FlagApplier;
import com.nornetor.c.iter.TreeWalker;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.DefaultSweepCache;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.geometry.Sphere;
import com.nornetor.c.q.geometry.SweepCache;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.node.ShapeNode;
import com.nornetor.math.vector.Vector3;
import com.nornetor.tag.NameTagMatcher;
import com.nornetor.tag.PresentNameMatcher;
import com.nornetor.tag.TagUtil;
import com.nornetor.core.util.AbstractSink;
import com.nornetor.core.util.Checkable;
import com.nornetor.core.util.CountingSink;
import com.nornetor.core.util.DisposeUtil;
import com.nornetor.core.util.Finishable;
import com.nornetor.core.util.ReadyCheckable;

/**
 * Only static members are declared, and being abstract the class itself is never instantiated.
 */
public abstract class NodeUtils {
   static final String[] STATE_NAMES =
      { "INTERACTION_POINT", "SENTITY_MANAGER", "SENTITY", "GROUP" };

   /**
    * Cursor given to TreeWalker.walk by every findFirstState call.
    */
   public static final EntityCursor stateFilter = new EntityCursor();
   /**
    * Reconfigured with a group and name by each findNamedChild call, so its previous setting does
    * not survive.
    */
   public static final NameTagMatcher nameFilter = new NameTagMatcher();
   /**
    * Filter shared by both collectInputTargets overloads.
    */
   public static final PresentNameMatcher inputFilter =
      new PresentNameMatcher();
   private static final EntityFilter pickList = new EntityFilter();
   public static final FlagApplier hitFilter = new FlagApplier();
   /**
    * Scratch list that indexOfChildAt and childAtIndex clear and refill, so its contents last only
    * until the next such call.
    */
   private static final ObjectArray resultList = new ObjectArray(16);
   /**
    * Payload handed to SweepCache.sweep by hitTestChildren: slot 0 holds the distance, and for a
    * DefaultSweepCache slots 1 to 3 hold a unit direction and zero; it is overwritten for later
    * hits.
    */
   private static final float[] tempFloats = new float[4];

   /**
    * Runs the walk with the shared stateFilter and flushes the sink only afterwards, so anything
    * the sink buffered during the walk is done before the walker's result is returned.
    */
   public static Object findFirstState(SceneNode subtree,
                                       AbstractSink sink) {
      Object result = TreeWalker.walk(sink, stateFilter, subtree);
      sink.flush();
      return result;
   }

   /**
    * Points Elements.positionFilter at (mask, state), lets the default queue collect through it
    * into results, then walks the subtree with that queue; findFirstAt passes null results and
    * uses only the returned object.
    */
   public static Object findStateInRange(SceneNode subtree, int mask,
                                         int state,
                                         ObjectArray results) {
      Elements.positionFilter.setPosition(mask, state);
      Elements.defaultQueue.collect(results, Elements.positionFilter);
      return findFirstState(subtree, Elements.defaultQueue);
   }

   public static SceneNode findFirstAt(SceneNode subtree, int mask,
                                       int state) {
      return (SceneNode) findStateInRange(subtree, mask, state, null);
   }

   /**
    * Collects the matching nodes into the shared resultList, then searches it for src from
    * position 0, so the result is src's position in walk order among those matches.
    */
   public static int indexOfChildAt(SceneNode subtree, SceneNode src,
                                    int mask, int pickFlag) {
      resultList.clear();
      findStateInRange(subtree, mask, pickFlag, resultList);
      return resultList.indexOfFrom(src, 0);
   }

   /**
    * Only an index below the number of collected matches is looked up; any larger index yields
    * null.
    */
   public static SceneNode childAtIndex(SceneNode subtree, int index,
                                        int mask, int pickFlag) {
      resultList.clear();
      findStateInRange(subtree, mask, pickFlag, resultList);
      return index < resultList.size() ? (SceneNode) resultList.get(index)
                                       : null;
   }

   /**
    * GridUtils does the matching over the child list, given whether flag 16 is set on node; a
    * returned -1 maps to null, and any other index is resolved through getChildSlot.
    */
   public static SceneNode findChildAtPoint(SceneNode node, int mask,
                                            int pickFlag) {
      int index =
         GridUtils.indexOfMatchIn(node.children, node.hasFlag(16), mask,
                                  pickFlag);
      return index == -1 ? null : node.getChildSlot(index);
   }

   /**
    * Group and name go into the shared nameFilter; the queue collects with no destination list,
    * and the walk returns the first match.
    */
   public static SceneNode findNamedChild(SceneNode subtree, int group,
                                          String name) {
      nameFilter.setTagAndText(group, name);
      Elements.defaultQueue.collect(null, nameFilter);
      return (SceneNode) findFirstState(subtree, Elements.defaultQueue);
   }

   public static SceneNode findChildByName(SceneNode subtree, String name) {
      return findNamedChild(subtree, 0, name);
   }

   /**
    * The walk's return value is ignored; matching nodes reach dest through the queue.
    */
   public static void collectInputTargets(SceneNode subtree,
                                          ObjectArray dest) {
      Elements.defaultQueue.collect(dest, inputFilter);
      findFirstState(subtree, Elements.defaultQueue);
   }

   /**
    * One search per name, in the order of names; names with no match add nothing, so dest can gain
    * fewer entries than names, and a repeated name adds the same node again.
    */
   public static void collectNamedChildren(SceneNode parent, int group,
                                           String[] names,
                                           ObjectArray dest) {
      for (int i = 0; i < names.length; i++) {
         SceneNode child = findNamedChild(parent, group, names[i]);

         if (child != null) {
            dest.add(child);
         }
      }
   }

   /**
    * Breadth before depth at each level: all direct children are checked with TagUtil.findIdIn
    * first, and only if none matches and andSubtree is set does the search recurse into each child
    * in array order, so a direct child wins over any deeper match.
    */
   public static SceneNode findDescendantById(SceneNode root, int id,
                                              boolean andSubtree) {
      SceneNode result = null;
      ObjectArray children = root.children;

      if (children != null) {
         result = (SceneNode) TagUtil.findIdIn(children, id);

         if ((result == null) && andSubtree) {
            int size = children.getNonNullCount();

            if (size > 0) {
               SceneNode[] array = (SceneNode[]) children.getArray();

               // i walks the backing array while c counts non-null children; the loop ends once
               // all non-null children have been searched or a result is found.
               for (int i = 0, c = 0; (c < size) && (result == null); i++) {
                  SceneNode current = array[i];

                  if (current != null) {
                     result = findDescendantById(current, id, andSubtree);
                     c++;
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Same search order as findDescendantById, with BitOps.findFirstTarget(children, op, x, y) as
    * the per-level test; a null child list gives null.
    */
   public static SceneNode findDescendantByPoint(SceneNode root, int op,
                                                 int x, int y,
                                                 boolean andSubtree) {
      SceneNode result = null;
      ObjectArray children = root.children;

      if (children != null) {
         result = (SceneNode) BitOps.findFirstTarget(children, op, x, y);

         if ((result == null) && andSubtree) {
            int size = children.getNonNullCount();

            if (size > 0) {
               SceneNode[] array = (SceneNode[]) children.getArray();

               for (int i = 0, c = 0; (c < size) && (result == null); i++) {
                  SceneNode current = array[i];

                  if (current != null) {
                     result =
                        findDescendantByPoint(current, op, x, y,
                                              andSubtree);
                     c++;
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Applies updateFlags to start and then to each ancestor up to the root; a null start does
    * nothing.
    */
   public static void fireToSiblings(SceneNode start, int mask, int state) {
      for (; start != null; start = start.parent) {
         start.updateFlags(mask, state);
      }
   }

   /**
    * Updates child and each ancestor up to, but not including, sibling; sibling must be null or an
    * ancestor of child, otherwise the loop walks past the root and dereferences null.
    */
   public static void fireUntilSibling(SceneNode child, int mask, int state,
                                       SceneNode sibling) {
      for (; child != sibling; child = child.parent) {
         child.updateFlags(mask, state);
      }
   }

   /**
    * Pre-order: the node is updated before its children, then each non-null child subtree in array
    * order.
    */
   public static void fireToTree(SceneNode subtree, int mask, int state) {
      subtree.updateFlags(mask, state);

      ObjectArray children = subtree.children;

      if (children != null) {
         int size = children.getNonNullCount();

         if (size > 0) {
            SceneNode[] array = (SceneNode[]) children.getArray();

            for (int i = 0, c = 0; c < size; i++) {
               SceneNode current = array[i];

               if (current != null) {
                  fireToTree(current, mask, state);
                  c++;
               }
            }
         }
      }
   }

   /**
    * Post-order: every child subtree is updated before root, with no early exit, so every node
    * gets applyFlags. A node's result is true when at least one child returned true or, failing
    * that, its own hitTest passes; hitTest runs only when no child succeeded. For example, a leaf
    * whose hitTest passes makes its parent and every ancestor above it true, whatever their own
    * hitTest would say.
    */
   public static boolean updateTreeState(SceneNode root, int mask, int state,
                                         int hitMask, int hitState) {
      boolean result = true;
      ObjectArray children = root.children;
      int childVisitCount = 0;

      if (children != null) {
         int size = children.getNonNullCount();

         if (size > 0) {
            SceneNode[] array = (SceneNode[]) children.getArray();

            for (int i = 0, c = 0; c < size; i++) {
               SceneNode current = array[i];

               if (current != null) {
                  if (updateTreeState(current, mask, state, hitMask,
                                      hitState)) {
                     childVisitCount++;
                  }

                  c++;
               }
            }
         }
      }

      if ((childVisitCount == 0) && !root.hitTest(hitMask, hitState)) {
         result = false;
      }

      root.applyFlags(mask, state, result);

      return result;
   }

   /** Return whether sibling is a proper ancestor of src. */
   public static boolean hasSiblingAfter(SceneNode src, SceneNode sibling) {
      for (SceneNode current = src.parent; current != null;
           current = current.parent) {
         if (current == sibling) {
            return true;
         }
      }

      return false;
   }

   /** Return the root of the hierarchy containing the argument, or the
    * argument itself if it has no parent.
    */
   public static SceneNode lastSibling(SceneNode current) {
      while (current.parent != null) {
         current = current.parent;
      }

      return current;
   }

   /** Return the first ancestor of n1 which is also an ancestor of n2,
    * or null if there is none.
    */
   public static SceneNode firstCommonSibling(SceneNode n1, SceneNode n2) {
      SceneNode result;

      // Candidates are the ancestors of n1, nearest first, each checked against the whole ancestor
      // chain of n2, so the cost grows with the product of both depths; neither n1 nor n2 is ever
      // returned.
      for (result = n1.parent; result !=
                               null; result = result.parent) {
         if (hasSiblingAfter(n2, result)) {
            return result;
         }
      }

      return null;
   }

   /* Return values:
    *   5   n2 is the parent of n1
    *   1   n2 is a further ancestor of n1
    *   10  n1 is the parent of n2
    *   2   n1 is a further ancestor of n2
    *   16  n1 and n2 share an ancestor, stored in common[0] when
    *       common is not null
    *   0   otherwise
    */
   public static int relationBetween(SceneNode n1, SceneNode n2,
                                     SceneNode[] common) {
      // Ancestor checks come first, so 16 is returned only when neither node contains the other;
      // for example, when n1's parent is n2 the result is 5, and when they are two children of one
      // parent, that parent goes into common[0] and 16 is returned.
      if (hasSiblingAfter(n1, n2)) {
         return (n1.parent == n2) ? 5
                                  : 1;
      }

      if (hasSiblingAfter(n2, n1)) {
         return (n2.parent == n1) ? 10
                                  : 2;
      }

      SceneNode cp = firstCommonSibling(n1, n2);

      if (cp != null) {
         if (common != null) {
            common[0] = cp;
         }

         return 16;
      }

      return 0;
   }

   /**
    * A node without a parent has no siblings and gets Float.MAX_VALUE.
    */
   public static float nearestSiblingDistance(SceneNode child, int angle,
                                              CountingSink siblings) {
      return (child.parent != null)
             ? nearestDistanceTo(child.parent, child, angle, siblings)
             : Float.MAX_VALUE;
   }

   /**
    * Measures from node's centre, its paint translation plus its path centre, to the centre of
    * each other non-null child the sink accepts. A candidate counts only if MathUtil.octantOf(dx,
    * -dy) equals quadrant, with the y difference negated first. The sink is visited each time a
    * closer candidate is found, so the last visited node is the nearest. Squared lengths are
    * compared and only the winner is square-rooted: with node at (0, 0) and a candidate at (3, 4),
    * the squared length is 25 and 5 is returned. Float.MAX_VALUE means no candidate was found.
    */
   public static float nearestDistanceTo(SceneNode parent, SceneNode node,
                                         int quadrant,
                                         CountingSink childSink) {
      float length = Float.MAX_VALUE;
      ObjectArray children = parent.children;

      if (children != null) {
         int size = children.getNonNullCount();

         if (size > 0) {
            SceneNode[] array = (SceneNode[]) children.getArray();
            Box3 path = node.getPath();
            Transform paint = node.getPaint();
            float bx = paint.getTranslation(0) + path.centerX();
            float by = paint.getTranslation(1) + path.centerY();

            for (int i = 0, c = 0; c < size; i++) {
               SceneNode current = array[i];

               if (current == null) {
                  continue;
               }

               c++;

               if ((current != node) && childSink.accepts(current)) {
                  Box3 p2 = current.getPath();
                  Transform paint2 = current.getPaint();
                  float cx = paint2.getTranslation(0);
                  float cy = paint2.getTranslation(1);
                  float ax = cx + p2.centerX();
                  float ay = cy + p2.centerY();
                  float dx = ax - bx;
                  float dy = ay - by;
                  float currentLength = (dx * dx) + (dy * dy);

                  if ((MathUtil.octantOf(dx, -dy) == quadrant) &&
                         (currentLength < length)) {
                     childSink.visit(current);
                     length = currentLength;
                  }
               }
            }
         }
      }

      return (length == Float.MAX_VALUE) ? length
                                         : (float) Math.sqrt(length);
   }

   /** Mark the node and its ancestors; from the first ancestor whose
    * state has bit 64 set, that ancestor and all above it get a
    * different mark.
    */
   public static void bringToFront(SceneNode n) {
      // The ancestor that first passes testState(2, 64) receives both updates, 65537 and then
      // 65538, because the inner loop starts at that ancestor.
      n.updateFlags(2, 32769);

      SceneNode parent = n.parent;

      while (parent != null) {
         parent.updateFlags(2, 65537);

         if (!parent.testState(2, 64)) {
            parent = parent.parent;

            continue;
         }

         while (parent != null) {
            parent.updateFlags(2, 65538);
            parent = parent.parent;
         }

         break;
      }
   }

   /**
    * Aligns the child's path box by stats into a temporary box, then sets the child's translation
    * to temp.min + boundsFraction - 2 * box.min on each axis; for example temp.minX 10,
    * boundsFraction.x 5 and box minX 2 give 10 + 5 - 4 = 11. Non-null deltas are added after being
    * adjusted by invertOffsets. Each acquireTemp is paired with a releaseTemp on the same path.
    */
   public static void layoutChildBounds(SceneNode child,
                                        Vector3 boundsFraction, int stats,
                                        Vector3 deltas) {
      Box3 expandBy = child.getPath();
      Box3 temp = Box3.acquireTemp();
      Transform m = child.ensurePaint();

      LayoutUtil.alignBox(expandBy, stats, 0, temp);

      float offsetX =
         temp.minX + boundsFraction.x - (2.0f * expandBy.minX);
      float offsetY =
         temp.minY + boundsFraction.y - (2.0f * expandBy.minY);
      float offsetZ =
         temp.minZ + boundsFraction.z - (2.0f * expandBy.minZ);

      if (deltas != null) {
         Vector3 v = Vector3.acquireTemp();

         invertOffsets(stats, deltas, v);
         offsetX += v.x;
         offsetY += v.y;
         offsetZ += v.z;
         Vector3.releaseTemp();
      }

      m.setTranslationXYZ(offsetX, offsetY, offsetZ);
      Box3.releaseTemp();
   }

   /**
    * The anchor point computed from bounds is passed to layoutChildBounds as its boundsFraction,
    * inside this method's own temporary vector.
    */
   public static void layoutWithBounds(SceneNode node, Box3 bounds,
                                       int stats, Vector3 deltas) {
      Vector3 v = Vector3.acquireTemp();

      computeOffsets(bounds, stats, v);
      layoutChildBounds(node, v, stats, deltas);
      Vector3.releaseTemp();
   }

   /**
    * Picks the anchor on each axis: bit 1 gives minX, else bit 4 gives the x centre, else maxX;
    * bit 8 gives minY, else 0x20 gives the y centre, else maxY; z is always minZ. For a box
    * spanning x 0 to 10 and y 0 to 20, stats 1 | 0x20 gives (0, 10, minZ).
    */
   public static void computeOffsets(Box3 bounds, int stats, Vector3 d) {
      if ((stats & 1) != 0) {
         d.x = bounds.minX;
      } else if ((stats & 4) != 0) {
         d.x = bounds.centerX();
      } else {
         d.x = bounds.maxX;
      }

      if ((stats & 8) != 0) {
         d.y = bounds.minY;
      } else if ((stats & 0x20) != 0) {
         d.y = bounds.centerY();
      } else {
         d.y = bounds.maxY;
      }

      d.z = bounds.minZ;
   }

   /**
    * Maps src to dest according to which x bit (1, 4 or neither) and which y bit (8, 0x20 or
    * neither) are set, with z copied through. For example, stats 1 | 8 copies x and y, stats 0
    * negates both, stats 4 | 0x20 zeroes both, and stats 4 | 8 negates x and zeroes y.
    */
   public static void invertOffsets(int stats, Vector3 src, Vector3 dest) {
      if ((stats & 1) != 0) {
         if ((stats & 8) != 0) {
            dest.x = src.x;
            dest.y = src.y;
         } else if ((stats & 0x20) != 0) {
            dest.x = src.x;
            dest.y = 0.0f;
         } else {
            dest.x = src.x;
            dest.y = -src.y;
         }
      } else if ((stats & 4) != 0) {
         if ((stats & 8) != 0) {
            dest.x = -src.x;
            dest.y = 0.0f;
         } else if ((stats & 0x20) != 0) {
            dest.x = 0.0f;
            dest.y = 0.0f;
         } else {
            dest.x = src.x;
            dest.y = 0.0f;
         }
      } else {
         if ((stats & 8) != 0) {
            dest.x = -src.x;
            dest.y = src.y;
         } else if ((stats & 0x20) != 0) {
            dest.x = -src.x;
            dest.y = 0.0f;
         } else {
            dest.x = -src.x;
            dest.y = -src.y;
         }
      }

      dest.z = src.z;
   }

   /**
    * Each non-null child for which testState(2, 48) is false extends bounds; all children are
    * processed without an early exit, so bounds ends up covering every contributing child. size
    * must not exceed the number of non-null entries in array. A size of 0 or no contributing child
    * returns false and leaves bounds unchanged.
    */
   public static boolean anyVisibleChild(Box3 bounds, SceneNode[] array,
                                         int size) {
      boolean result = false;
      int cnt = 0;

      if (size > 0) {

         for (int i = 0, c = 0; c < size; i++) {
            SceneNode current = array[i];

            if (current != null) {
               if (!current.testState(2, 48)) {
                  if (updateChildInvalidation(bounds, current)) {
                     cnt++;
                  }
               }

               c++;
            }
         }
      }

      result = (cnt > 0);

      return result;
   }

   /**
    * Returns false without touching dest when the node has no bounds node or that node has no
    * shape; true means dest was updated from this node.
    */
   public static boolean updateChildInvalidation(Box3 dest, SceneNode node) {
      Box3 bb = null;
      final ShapeNode bounds = node.bounds;

      if (bounds == null) {
         return false;
      }

      bb = bounds.getShape();

      if (bb == null) {
         return false;
      }

      final Transform paint = node.paint;

      // A missing or clean matrix extends dest by the raw box; otherwise dest is extended by the
      // box transformed by paint.
      if ((paint == null) || paint.isClean()) {
         dest.extendBy(bb);
      } else {
         dest.setTransformedBy(bb, paint);
      }

      return true;
   }

   public static void hitTestChildren(GeometricShape2D x,
                                      ObjectArray children,
                                      CountingSink currentValue, int options) {
      // Bit 1 visits the children that are not hit instead of those hit;
      // bit 2 skips the exact shape test after the bounding sphere test.
      boolean VISIT_UNHIT = (options & 1) != 0;
      boolean BOUNDS_ONLY = (options & 2) != 0;
      int sz = children.size();
      // The temporary rectangle only provides a centre and a radius of half the larger side, so it
      // is released before the loop.
      Rectangle b = Rectangle.acquireTemp();

      b.setEmpty();
      x.expandInto(b);

      float cx = b.centerX();
      float cy = b.centerY();
      // For example, a shape bounded by x 0 to 4 and y 0 to 2 gives centre (2, 1) and radius 2; a
      // child sphere at (5, 1) with radius 1.5 has squared distance 9 < 3.5 * 3.5 = 12.25, so it
      // passes the coarse test.
      float radius = Math.max(b.width(), b.height()) * 0.5f;

      Rectangle.releaseTemp();

      SweepCache distanceCache = null;
      DefaultSweepCache cache = null;

      // A sink that is also a SweepCache receives hits through sweep with a payload; a
      // DefaultSweepCache additionally gets the direction in tempFloats.
      if (currentValue instanceof SweepCache) {
         distanceCache = (SweepCache) currentValue;

         if (distanceCache instanceof DefaultSweepCache) {
            cache = (DefaultSweepCache) distanceCache;
         }
      }

      // This loop runs over size() and skips nulls itself, rather than counting non-null entries
      // like the other loops.
      for (int i = 0; i < sz; i++) {
         SceneNode current = (SceneNode) children.get(i);

         if ((current != null) && currentValue.accepts(current)) {
            // Every child the sink accepts must have a bounds node, since it is dereferenced
            // without a check.
            Sphere bb = current.getBoundsNode().getBounds();

            float dx = bb.centerX - cx;
            float dy = bb.centerY - cy;
            float distanceSquared = ((dx * dx) + (dy * dy));
            float tx = bb.radius + radius;
            SceneNode anchor = null;
            float[] data = null;

            // The exact test runs only for children whose bounding circle overlaps the shape's;
            // BOUNDS_ONLY accepts them as hits on the coarse test alone.
            if (distanceSquared < (tx * tx)) {
               if (BOUNDS_ONLY) {
                  anchor = current;
               } else {
                  Transform workMatrix =
                     current.getBackPaint();
                  // The shape is brought into the child's frame by the negated copy of its back
                  // paint matrix; slot 1 is acquired for that copy and released after the distance
                  // is measured.
                  Transform negative =
                     workMatrix.acquire(1);

                  negative.applyFrom(workMatrix);
                  negative.negate();

                  GeometricShape2D shape =
                     x.getScratchShapeTransformed(negative);
                  float distance = current.distanceTo(shape, null);

                  shape.releaseScratchShape();
                  workMatrix.release(1);

                  // Only a strictly positive distance counts as a hit.
                  if (distance > 0.0f) {
                     if (distanceCache != null) {
                        tempFloats[0] = distance;

                        if (cache != null) {
                           // The direction is the centre offset divided by its length; if the
                           // centres coincide, len is 0 and both components become NaN.
                           float len = (float) Math.sqrt(distanceSquared);

                           tempFloats[1] = dx / len;
                           tempFloats[2] = dy / len;
                           tempFloats[3] = 0.0f;
                        }

                        // For a SweepCache that is not a DefaultSweepCache, only slot 0 is written
                        // here. Hits found with BOUNDS_ONLY reach sweep with null data.
                        data = tempFloats;
                     }

                     anchor = current;
                  }
               }
            }

            // With VISIT_UNHIT, hits are dropped and misses are visited; otherwise misses are
            // dropped and hits are swept or visited.
            if (anchor == null) {
               if (VISIT_UNHIT) {
                  currentValue.visit(current);
               }
            } else if (VISIT_UNHIT == false) {
               if (distanceCache != null) {
                  distanceCache.sweep(anchor, data);
               } else {
                  currentValue.visit(anchor);
               }
            }
         }
      }
   }

   /**
    * Counts checked children; with takeConditional set, a checked ReadyCheckable that is ready is
    * left out. For example, three checked children, one of them a ready ReadyCheckable, give 3
    * without takeConditional and 2 with it. Every non-null element must be a Checkable.
    */
   public static int countEnabledChildren(ObjectArray children,
                                          boolean takeConditional) {
      int c = children.getNonNullCount();
      int result = 0;

      for (int i = 0, z = 0; z < c; i++) {
         Checkable x = (Checkable) children.get(i);

         if (x != null) {
            if (x.isChecked()) {
               if (!takeConditional || ((x instanceof ReadyCheckable) ==
                                 false) ||
                      (((ReadyCheckable) x).isReady() == false)) {
                  result++;
               }
            }

            z++;
         }
      }

      return result;
   }

   /**
    * Calls setEnabled on each non-null child, stopping after the last of them.
    */
   public static void setChildrenFlag(ObjectArray children,
                                      boolean enabled) {
      int c = children.getNonNullCount();

      for (int i = 0, z = 0; z < c; i++) {
         SceneNode x = (SceneNode) children.get(i);

         if (x != null) {
            x.setEnabled(enabled);
            z++;
         }
      }
   }

  /**
   * Uses a fresh disposer and cursor, so the shared stateFilter is not used; unlike
   * findFirstState, no flush follows the walk.
   */
  public static void dispatchDefault(SceneNode node) {
     TreeWalker.walk(new EntityDisposer(), new EntityCursor(), node);
  }

   /**
    * True only when neither node's state equals 1.
    */
   public static boolean bothEnabled(SceneNode n1, SceneNode n2) {
      return (n1.state != 1) &&
             (n2.state != 1);
   }

   public static void sortChildren(ObjectArray children, int ord) {
      int pending = children.size();

      // Children may append further entries; process each new batch
      // until no more are added.
      while (pending > 0) {
         int count = children.size();

         // idx is where the newest batch starts. For example, 3 children that append 2 more while
         // sorting lead to a pass with count 5 and pending 2, covering entries 3 and 4. The loop
         // ends after a pass that appends nothing.
         int idx = count - pending;

         for (int i = 0; i < pending; i++) {
            ((SceneNode) children.get(idx + i)).sortSubtree(children, ord);
         }

         pending = children.size() - count;
      }
   }

   /**
    * Splits the children into runs of neighbours that may merge and returns the run lengths, which
    * sum to the child count. A pair breaks a run when canMergeWith fails or either node has flag
    * 524288. With 4 children where pairs 0-1 and 2-3 merge but 1-2 does not, the result is [2, 2].
    * Fewer than 2 children, or runs all of length 1, give null.
    */
   public static IntArray findRunsOfChildren(SceneNode parent) {
      IntArray result = null;
      int size = parent.getChildCount();

      if (size > 1) {
         IntArray checksums = new IntArray(size, 0);
         int currentSum = 1;

         // Only neighbours are compared, so a run a, b, c needs a to merge with b and b with c,
         // but never compares a with c.
         for (int i = 0; i < (size - 1); i++) {
            SceneNode p1 = parent.getChildSlot(i);
            SceneNode p2 = parent.getChildSlot(i + 1);

            if (!p1.canMergeWith(p2) || p1.hasFlag(524288) ||
                   p2.hasFlag(524288)) {
               checksums.add(currentSum);
               currentSum = 1;
            } else {
               currentSum++;
            }
         }

         checksums.add(currentSum);
         result = (checksums.size() == size) ? null : checksums;
      }

      return result;
   }

   /**
    * r must hold run lengths summing to the child count, as findRunsOfChildren produces; when it
    * has one entry per child, nothing changes. Each run of one child keeps that child. A longer
    * run becomes one node, its first member, linked to all members, with its paint reset to
    * identity, while the other members are passed to DisposeUtil.finishRange. For children a, b, c
    * and d with r = [1, 3], the new children are a and b, with b linked to b, c and d.
    */
   public static void regroupChildren(SceneNode parent, IntArray r) {
      int size = parent.getChildCount();
      int count = r.size();

      if (count != size) {
         SceneNode[] target = new SceneNode[count];

         int idx = 0;

         for (int i = 0; i < count; i++) {
            int cnt = r.get(i);
            SceneNode result = null;

            if (cnt == 1) {
               // Each child is read out with swapChildAt, passing null.
               result = parent.swapChildAt(idx, null);
            } else {
               SceneNode[] nodes = new SceneNode[cnt];

               for (int x = 0; x < cnt; x++) {
                  SceneNode child = parent.swapChildAt(idx + x, null);

                  nodes[x] = child;
               }

               result = nodes[0];
               result.linkSiblings(nodes);

               Transform matrix =
                  result.ensurePaint();

               matrix.resetIdentity();
               // The members handed over start at index 1, so the first member, which stays as the
               // group, is not in that range.
               DisposeUtil.finishRange((Finishable[]) nodes, 1,
                                       nodes.length - 1, false);
            }

            target[i] = result;
            idx += cnt;
         }
         parent.replaceChildren(target);
      }
   }

   // Other names and forms the callers use.

   public static SceneNode findNamed(SceneNode subtree, int group, String name) {
      return findNamedChild(subtree, group, name);
   }

   /** Every node of the subtree, subtree included, in walk order. */
   public static void collectChildren(SceneNode subtree, ObjectArray dest) {
      findStateInRange(subtree, -2, -2, dest);
   }

   /**
    * Here the sink is both collector and walker sink: it collects into its own getTarget() and is
    * flushed after the walk.
    */
   public static void collectInputTargets(SceneNode subtree, CountingSink sink) {
      sink.collect(sink.getTarget(), inputFilter);
      findFirstState(subtree, sink);
   }

   public static void collectTargets(GeometricShape2D x, ObjectArray children,
                                     CountingSink currentValue, int options) {
      hitTestChildren(x, children, currentValue, options);
   }

   public static int countActive(ObjectArray children, boolean takeConditional) {
      return countEnabledChildren(children, takeConditional);
   }

   /** The index of src among the nodes of subtree at (mask, pickFlag). */
   public static int resolveChild(SceneNode subtree, SceneNode src, int mask,
                                  int pickFlag) {
      return indexOfChildAt(subtree, src, mask, pickFlag);
   }

   /** The node at index among the nodes of subtree at (mask, pickFlag). */
   public static SceneNode resolveChild(SceneNode subtree, int index, int mask,
                                        int pickFlag) {
      return childAtIndex(subtree, index, mask, pickFlag);
   }

   /** Keeps in list only the nodes of the given type (row). */
   public static void filterByType(ObjectArray list, int type) {
      // Runs from the end so that removeAt does not shift entries that have not been checked yet;
      // any item that is not a SceneNode is removed as well.
      for (int i = list.size() - 1; i >= 0; i--) {
         Object item = list.get(i);
         if (!(item instanceof SceneNode) || ((SceneNode) item).row() != type) {
            list.removeAt(i);
         }
      }
   }
}
