package com.nornetor.box2d;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.simulation.Accumulator;
import com.nornetor.c.q.simulation.Connection;
import com.nornetor.c.q.simulation.Effector;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.driver.Trajectory;
import com.nornetor.math.vector.Vector3;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.WorldManifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;
import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.WeldJointDef;

/**
 * A JBox2D world. Contacts go to the config visitor: begin as a Connection, pre-solve as an
 * Effector whose value is the tangent speed, post-solve as an Accumulator of the impulses.
 */
final class Box2DWorld extends Trajectory implements ContactListener {
    /** The contacts that began in the current step. */
    private final java.util.Set<Contact> impacts = new java.util.HashSet<Contact>();


    final World world;
    private final ObjectArray joints = new ObjectArray(8, 16);
    /** Bodies that joined or left while the world was stepping; handled after the step. */
    private final ObjectArray pendingAttach = new ObjectArray(4, 8);
    private final ObjectArray pendingDestroy = new ObjectArray(4, 8);

    private final Connection connection = new Connection();
    private final SolveContact solve = new SolveContact();
    private final ImpulseContact impulse = new ImpulseContact();

    Box2DWorld(int velocityIterations, int positionIterations, Vector3 gravity) {
        super(velocityIterations, positionIterations, gravity);
        world = new World(new Vec2(gravity.x, gravity.y));
        world.setContactListener(this);
    }

    /**
     * True while the world steps; bodies cannot be made or destroyed then.
     */
    boolean isLocked() {
        return world.isLocked();
    }

    void attachLater(Box2DBody body) {
        pendingAttach.add(body);
    }

    void destroyLater(org.jbox2d.dynamics.Body body) {
        body.setUserData(null);
        pendingDestroy.add(body);
    }

    void addJoint(Box2DRevoluteJoint joint) {
        joints.add(joint);
    }

    void removeJoint(Box2DRevoluteJoint joint) {
        joints.remove(joint);
    }

    /**
     * Motors turn back at their limits before each step.
     */
    @Override
    protected void computeStep(int delta, int velocityIterations, int positionIterations) {
        for (int i = 0, n = joints.size(); i < n; i++) {
            ((Box2DRevoluteJoint) joints.get(i)).updateMotor();
        }
        world.step(delta / 1000f, velocityIterations, positionIterations);
        impacts.clear();
        for (int i = 0, n = pendingDestroy.size(); i < n; i++) {
            world.destroyBody((org.jbox2d.dynamics.Body) pendingDestroy.get(i));
        }
        pendingDestroy.clear();
        for (int i = 0, n = pendingAttach.size(); i < n; i++) {
            Box2DBody body = (Box2DBody) pendingAttach.get(i);
            // Only bodies still in this world are made.
            if (body.getListener() == this) {
                body.attachNow(this);
            }
        }
        pendingAttach.clear();
    }

    @Override
    protected void processQueue(ObjectArray bodies) {
        for (org.jbox2d.dynamics.Body b = world.getBodyList(); b != null; b = b.getNext()) {
            if (b.getUserData() instanceof RigidBody) {
                bodies.add(b.getUserData());
            }
        }
    }

    /**
     * Welds the two bodies together where they are now.
     */
    @Override
    public void resolvePair(RigidBody a, RigidBody b) {
        org.jbox2d.dynamics.Body ba = ((Box2DBody) a).body, bb = ((Box2DBody) b).body;
        if (ba != null && bb != null) {
            WeldJointDef def = new WeldJointDef();
            def.initialize(ba, bb, ba.getWorldCenter());
            world.createJoint(def);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The engine objects are forgotten first, so later detaches do not destroy them again.
        Joint j;
        while ((j = world.getJointList()) != null) {
            if (j.getUserData() instanceof Box2DRevoluteJoint) {
                ((Box2DRevoluteJoint) j.getUserData()).forget();
            } else if (j.getUserData() instanceof Box2DPrismaticJoint) {
                ((Box2DPrismaticJoint) j.getUserData()).forget();
            }
            world.destroyJoint(j);
        }
        org.jbox2d.dynamics.Body b;
        while ((b = world.getBodyList()) != null) {
            if (b.getUserData() instanceof Box2DBody) {
                ((Box2DBody) b.getUserData()).body = null;
            }
            world.destroyBody(b);
        }
        joints.clear();
        pendingAttach.clear();
        pendingDestroy.clear();
    }

    private static RigidBody partOf(org.jbox2d.dynamics.Fixture f) {
        Object data = f.getBody().getUserData();
        return data instanceof RigidBody ? (RigidBody) data : null;
    }

    private void pair(Connection c, Contact contact) {
        c.setPair(partOf(contact.getFixtureA()), partOf(contact.getFixtureB()));
    }

    @Override
    public void beginContact(Contact contact) {
        impacts.add(contact);
        if (config != null) {
            pair(connection, contact);
            config.visit(connection);
        }
    }

    @Override
    public void endContact(Contact contact) {
        if (config != null) {
            pair(connection, contact);
            config.leave(connection);
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        if (config != null) {
            pair(solve, contact);
            solve.contact = contact;
            config.visit(solve);
            solve.contact = null;
        }
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse contactImpulse) {
        // Only an impact hurts: the step a contact begins in. Bodies resting on each other go on
        // pushing every step without harm.
        if (config != null && impacts.contains(contact)) {
            pair(impulse, contact);
            impulse.contact = contact;
            impulse.impulse = contactImpulse;
            config.visit(impulse);
            impulse.contact = null;
            impulse.impulse = null;
        }
    }

    private static final class SolveContact extends Effector {
        Contact contact;

        /**
         * Sets the contact's tangent speed, so the surface moves like a belt.
         */
        @Override
        public void apply(float speed) {
            contact.setTangentSpeed(speed);
        }
    }

    private static final class ImpulseContact extends Accumulator {
        Contact contact;
        ContactImpulse impulse;
        private final WorldManifold manifold = new WorldManifold();

        @Override
        public int count() {
            return impulse.count;
        }

        @Override
        public float valueAt(int index) {
            return impulse.normalImpulses[index];
        }

        /**
         * The total normal impulse as a vector along the contact normal.
         */
        @Override
        public void accumulate(Vector3 dest) {
            contact.getWorldManifold(manifold);
            float total = total();
            dest.set(manifold.normal.x * total, manifold.normal.y * total, 0);
        }

        /**
         * The world position of contact point index.
         */
        @Override
        public void accumulateAt(Vector3 dest, int index) {
            contact.getWorldManifold(manifold);
            Vec2 p = manifold.points[index];
            dest.set(p.x, p.y, 0);
        }
    }
}
