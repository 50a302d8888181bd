/*
 * Builds jointed paths out of node pairs: a section-0 node and its counterpart find each other by
 * swapping START and FINISH in their tags and point at each other through prev. If the owner is
 * not active, the gap between them is bridged by filler nodes joined with target behaviors. During
 * that fill the section-0 node and each filler but the last store the following filler in next,
 * with the spacing as distance, and onDepthChanged destroys that joint once the pair drifts
 * farther apart than threshold times distance. The section id is persisted under sectionID.
 */
package com.nornetor.c.l.effect;

import com.nornetor.array.ObjectArray;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.TargetBehavior;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector2;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.text.StringUtil;

/**
 * A path section linked to its START/FINISH counterpart.
 */
public class PathNode extends Actor {

    private PathNode prev;
    private PathNode next;
    private float distance;
    private float threshold;
    private int sectionId;

    /**
     * mode becomes the section id: 0 pairs from START to FINISH, 2 skips pairing, and any other
     * value pairs from FINISH to START.
     */
    public PathNode(GameEntityFactory factory, int templateClassID, int templateID, int mode, DisplayParams params, SceneNode children) {
        super(factory, templateClassID, templateID, params, null);

        setSectionId(mode);

        addFlags(196608);

        orFlags(2, 640);

        setFlag(1, false);

        if (children != null) {
            attachTo(children);
        }

    }

    public PathNode(PathNode s) {
        super(s);
        // Only the section id is carried over; prev, next, distance and threshold start unset in
        // the copy.
        this.sectionId = s.sectionId;
    }

    @Override
    public Object copy() {
        return new PathNode(this);
    }

    @Override
    public Object getPayload() {
        DisplayParams o = (DisplayParams) super.getPayload();
        // The section id travels in extra as a boxed Integer.
        o.extra = new Integer(sectionId);
        return o;
    }

    private void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public void collectLinked(ObjectArray tail, int pauseIndex) {
        super.collectLinked(tail, pauseIndex);
        // Mode 1 adds the linked counterpart at most once; mode 0 on an untagged section-0 node
        // adds a new counterpart whose tag is the START property with its first START turned into
        // FINISH.
        if (pauseIndex == 1) {
            if (prev != null && !tail.contains(prev)) {
                tail.add(prev);
            }
        } else if (pauseIndex == 0) {
            if (sectionId == 0) {
                getOwner();
                GameEntityFactory w = getWorld();
                if (getTag() == null) {
                    String direction = lookupProperty("START");
                    PathNode complement = w.createPathNode(typeId, 1);
                    complement.setTag(StringUtil.replaceFirst(direction, "START", "FINISH"));
                    tail.add(complement);
                }
            }
        }
    }

    @Override
    protected void setTarget(Body target) {
        super.setTarget(target);

        // Section 2 nodes and nodes that are already paired skip the lookup.
        if (sectionId != 2) {
            if (target != null) {
                if (prev == null) {
                    String source = getTag();

                    String backLinkKey;
                    if (sectionId == 0) {
                        backLinkKey = StringUtil.replaceFirst(source, "START", "FINISH");
                    } else {
                        backLinkKey = StringUtil.replaceFirst(source, "FINISH", "START");
                    }

                    // A missing counterpart leaves prev null, so a later target change tries
                    // again.
                    PathNode backLink = (PathNode) NodeUtils.findChildByName(getOwner().getPrimaryPart(), backLinkKey);
                    if (backLink != null) {
                        linkNext(backLink);
                        if (!getOwner().isActive()) {
                            // The fill always runs from the section-0 node to the other one,
                            // whichever of the two received the target.
                            if (sectionId == 0) {
                                interpolateLinks(this, backLink);
                            } else {
                                interpolateLinks(backLink, this);
                            }
                        }
                    }
                }
            }
        }
    }

    private void linkNext(PathNode backLink) {
        // links both nodes to each other
        this.prev = backLink;
        // With prev set on both nodes, whichever node is targeted second skips pairing, so the
        // fill runs once per pair.
        backLink.prev = this;
    }

    private void setTail(PathNode source, float distance) {
        this.next = source;
        this.distance = distance;
    }

    public final void setThreshold(float rate) {
        this.threshold = rate;
    }

    // Fills the gap between two nodes with evenly spaced nodes joined in a chain.
    private void interpolateLinks(PathNode first, PathNode last) {
        GameEntityFactory w = first.getWorld();
        BuoyantEntity owner = first.getOwner();
        SceneNode table = owner.getPrimaryPart();
        BehaviorFactory bw = owner.getPhysicsWorld();

        Transform ascendingFrom = first.getPaint();
        Transform ascendingTo = last.getPaint();

        // The spacing is the negated shape offset of the first node's body; it is also the tail
        // distance stored for each filler.
        float pitch = -first.getRigidBody().getShape().offset;

        float a1 = ascendingFrom.getComponent(0);
        float v1 = ascendingFrom.getComponent(1);
        float a2 = ascendingTo.getComponent(0);
        float v2 = ascendingTo.getComponent(1);

        float dx = a2 - a1;
        float dy = v2 - v1;
        float distance = Vector2.length(dx, dy);
        // The heading adds a quarter turn (1.5707964, about pi/2) to the atan2Safe result and is
        // set on both end nodes and on every filler.
        float thetaZ = MathUtil.atan2Safe(dx, dy) + 1.5707964f;

        // insert intermediate nodes and link them
        int nodeType = first.getTypeId();
        // At least two segments are used. A gap of 3 with pitch 1 gives count 3 and loopCount 2:
        // step 1 adds one filler at the midpoint (w0 = 1/2), and step 2 joins that filler to last;
        // a gap of 0.5 gives count 2 and joins first straight to last.
        int count = (int) Math.max(2, Math.ceil(distance / pitch));
        int loopCount = count - 1;

        ascendingFrom.setAxisScale(2, thetaZ);

        for (int i = 1; i <= loopCount; ++i) {
            Transform slot;
            PathNode firstSource;

            if (i == loopCount) {
                firstSource = last;
                slot = last.ensurePaint();
            } else {
                PathNode car = w.createPathNode(nodeType, 2);
                firstSource = car;
                slot = car.ensurePaint();
                float w0 = (float) i / (count - 1);

                slot.setTranslationXYZ(w0 * dx + a1, w0 * dy + v1, 0);
                owner.addToPart(table, car);
                first.setTail(car, pitch);
            }
            slot.setAxisScale(2, thetaZ);
            TargetBehavior link = bw.createTargetBehavior(
                    first.getRigidBody(),
                    firstSource.getRigidBody(),
                    0,
                    -pitch,
                    0,
                    0
            );
            link.setReferenceAngle(thetaZ);
            link.setCollideConnected(false);
            link.register();

            first = firstSource;
        }

    }

    @Override
    protected void onDepthChanged(int busyMark) {
        super.onDepthChanged(busyMark);
        if (next != null) {
            if (this.threshold != 0) {
                if (this.state != 1 && next.state != 1) {

                    Transform fromPos = getPaint();
                    Transform nextPos = next.getPaint();

                    float dx = nextPos.getComponent(0) - fromPos.getComponent(0);
                    float dy = nextPos.getComponent(1) - fromPos.getComponent(1);
                    // The limit is threshold times the rest distance, compared squared so no
                    // square root is needed: threshold 2 and distance 0.5 give t2 = 1, so an
                    // offset of (1, 1) with len2 = 2 destroys the joint and clears next.
                    float t = threshold * this.distance;
                    float t2 = t * t;

                    float len2 = (dx * dx + dy * dy);
                    if (len2 > t2) {
                        RigidBody from = getRigidBody();
                        from.findJoint(next.getRigidBody()).destroy();
                        next = null;
                    }
                }
            }
        }
    }

    @Override
    public void saveTo(PropertyAccess o) {
        super.saveTo(o);
        PropertyUtils.putString(o, "sectionID", Integer.toString(sectionId));
    }

    @Override
    public void loadFrom(PropertyReader o) {
        super.loadFrom(o);
        String key = "sectionID";
        // A missing key keeps the current section id; a non-integer value makes Integer.parseInt
        // throw NumberFormatException.
        String s = PropertyUtils.getString(o, key);
        if (s != null) {
            setSectionId(Integer.parseInt(s));
        }
    }

}
