/*
 * Runs an engine body on a JBox2D body that applyJoint creates in a Box2DWorld, building its
 * fixtures from the config's skeleton frames paired with the body's parts. While no JBox2D body
 * exists, the velocity and angularVelocity fields hold the motion: releaseListener saves into them
 * and applyJoint seeds the next body from them. Joining or leaving a world that is stepping is
 * handed to the world, which finishes it after the step, calling attachNow for bodies that are
 * still in it. Most getters and setters act on the live body when there is one and otherwise fall
 * back to the saved fields, the pose or the config.
 */
package com.nornetor.box2d;

import com.nornetor.c.l.effect.RenderBatch;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Circle;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Polygon2D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.driver.BodyDriver;
import com.nornetor.c.q.simulation.driver.Trajectory;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.math.vector.Vector3;

import org.jbox2d.collision.AABB;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Settings;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

/**
 * A body backed by a JBox2D body, made when it joins a world. The config's skeleton frames are
 * its fixtures: density, friction and restitution come from each frame, the friction scaled by
 * config.scale, the restitution raised to config.offset, and config.enabled makes them sensors.
 */
final class Box2DBody extends BodyDriver {

    /**
     * Null until applyJoint creates it, and null again after releaseListener or the world's
     * dispose, so the methods that touch it check for null first.
     */
    org.jbox2d.dynamics.Body body;
    /**
     * Together with angularVelocity, the motion kept while detached, so a body that leaves a world
     * and rejoins resumes moving as before.
     */
    private final Vec2 velocity = new Vec2();
    private float angularVelocity;

    Box2DBody(Limit limit) {
        super(limit);
    }

    /**
     * Copies the saved velocities but not the body field, so the copy has no JBox2D body until it
     * is attached.
     */
    private Box2DBody(Box2DBody other) {
        super((RigidBody) other);
        velocity.set(other.velocity);
        angularVelocity = other.angularVelocity;
    }

    @Override
    public Object copy() {
        return new Box2DBody(this);
    }

    /**
     * The engine order is 0 static, 1 dynamic, 2 kinematic; JBox2D's enum order differs.
     */
    static BodyType typeOf(int index) {
        // Index 1 and any index other than 0 or 2 give DYNAMIC.
        switch (index) {
            case 0:
                return BodyType.STATIC;
            case 2:
                return BodyType.KINEMATIC;
            default:
                return BodyType.DYNAMIC;
        }
    }

    /**
     * During a step the body is made once the step is over.
     */
    @Override
    protected void attachListener(Body listener) {
        // JBox2D cannot create bodies while it is locked, so the world queues this body and calls
        // attachNow after the step, if the body is still in that world.
        if (((Box2DWorld) listener).isLocked()) {
            ((Box2DWorld) listener).attachLater(this);
        } else {
            applyBody(listener);
        }
    }

    void attachNow(Box2DWorld world) {
        applyBody(world);
    }

    @Override
    protected void releaseListener(Body listener) {
        if (body != null) {
            Box2DWorld world = (Box2DWorld) listener;
            // The velocities are saved before destruction so a later applyJoint can restore them.
            velocity.set(body.getLinearVelocity());
            angularVelocity = body.getAngularVelocity();
            // destroyLater also clears the body's user data, so processQueue no longer reports it
            // during the rest of the step.
            if (world.isLocked()) {
                world.destroyLater(body);
            } else {
                world.world.destroyBody(body);
            }
            // Cleared at once, even when destruction is deferred, so isActive turns false
            // immediately.
            body = null;
        }
    }

    @Override
    protected boolean isActive() {
        return body != null;
    }

    /**
     * Makes the JBox2D body in the trajectory's world, or rebuilds its fixtures if it exists.
     */
    @Override
    protected void applyJoint(Trajectory trajectory) {
        // Does nothing without a world or while it steps, so neither the body nor its fixtures
        // change then.
        if (trajectory == null || ((Box2DWorld) trajectory).isLocked()) {
            return;
        }
        if (body == null) {
            BodyDef def = new BodyDef();
            def.type = typeOf(config.index);
            def.userData = this;
            def.linearVelocity.set(velocity);
            def.angularVelocity = angularVelocity;
            // The start pose comes from the scene node's paint: translations 0 and 1 give the
            // position and axis scale 2 gives the angle; otherwise BodyDef's defaults are kept.
            if (userData instanceof SceneNode && ((SceneNode) userData).getPaint() != null) {
                Transform paint = ((SceneNode) userData).getPaint();
                def.position.set(paint.getTranslation(0), paint.getTranslation(1));
                def.angle = paint.getAxisScale(2);
            }
            body = ((Box2DWorld) trajectory).world.createBody(def);
        } else {
            // An existing body has all its fixtures removed first, so the rebuilt set matches the
            // current parts.
            while (body.getFixtureList() != null) {
                body.destroyFixture(body.getFixtureList());
            }
        }
        // Frame i goes with part i.
        for (int i = 0, n = countParts(); i < n; i++) {
            addFixtures(config.skeleton.getFrame(i), getPart(i));
        }
        // An explicit limit is the body's mass; the shape areas only spread it.
        if (config.index == 1 && config.limitValue != Float.MAX_VALUE && body.getMass() > 0) {
            MassData mass = new MassData();
            body.getMassData(mass);
            // For example, fixtures giving mass 2 and a limit of 5 give a ratio of 2.5, so the
            // inertia is also scaled by 2.5. Only dynamic bodies (index 1) whose fixtures have a
            // positive mass are rescaled.
            float ratio = config.limitValue / mass.mass;
            mass.mass = config.limitValue;
            mass.I *= ratio;
            body.setMassData(mass);
        }
    }

    private void addFixtures(RenderBatch frame, GeometricShape2D part) {
        FixtureDef def = new FixtureDef();
        // Without an explicit limit, lowerFlag is the template's density.
        def.density = frame.getDensity() * (config.limitValue == Float.MAX_VALUE ? config.lowerFlag : 1);
        def.friction = frame.getFriction() * config.scale;
        // The offset is a floor: a frame restitution of 0.2 with an offset of 0.5 gives 0.5.
        def.restitution = Math.max(frame.getRestitution(), config.offset);
        def.isSensor = config.enabled;
        if (part instanceof Circle) {
            Circle c = (Circle) part;
            CircleShape shape = new CircleShape();
            shape.m_p.set(c.centerX, c.centerY);
            shape.m_radius = c.radius;
            addFixture(def, shape);
        } else if (part instanceof Rectangle) {
            Rectangle r = (Rectangle) part;
            PolygonShape shape = new PolygonShape();
            // setAsBox takes half extents, centred on the rectangle with no rotation.
            shape.setAsBox(r.width() / 2, r.height() / 2, new Vec2(r.centerX(), r.centerY()), 0);
            addFixture(def, shape);
        } else if (part instanceof Polygon2D) {
            float[] points = part.getVertices();
            int count = part.getVertexCount();
            // Convex outlines with more vertices than JBox2D allows go in as a fan of pieces.
            for (int start = 1; start + 1 < count; start += Settings.maxPolygonVertices - 2) {
                // With a limit of 8 vertices and 10 points, the start at 1 gives points 0 and 1
                // through 7, and the start at 7 gives 0, 7, 8 and 9. Each piece begins at the
                // shared point 0 and reuses the previous piece's last point. Fewer than 3 points
                // make no piece.
                int pieceCount = Math.min(Settings.maxPolygonVertices - 1, count - start) + 1;
                Vec2[] vertices = new Vec2[pieceCount];
                vertices[0] = new Vec2(points[0], points[1]);
                for (int k = 1; k < pieceCount; k++) {
                    int v = start + k - 1;
                    // The points are interleaved x and y.
                    vertices[k] = new Vec2(points[v * 2], points[v * 2 + 1]);
                }
                PolygonShape shape = new PolygonShape();
                shape.set(vertices, pieceCount);
                addFixture(def, shape);
            }
        }
    }

    private void addFixture(FixtureDef def, Shape shape) {
        // The same def is reused for every piece of a part; only its shape changes.
        def.shape = shape;
        body.createFixture(def);
    }

    @Override
    protected boolean stepAllowed(float linearLimit, float angularLimit) {
        // Moving means above either limit: with limits of 0.1 and 0.1, a speed of 0.05 and no spin
        // gives false, and so does a sleeping or missing body.
        return body != null && body.isAwake()
                && (body.getLinearVelocity().length() > linearLimit || Math.abs(body.getAngularVelocity()) > angularLimit);
    }

    /**
     * Stores x, y and the angle.
     */
    @Override
    public void storePosition(Vector3 pos) {
        if (body != null) {
            // The angle travels in z, which restorePosition reads back.
            pos.set(body.getPosition().x, body.getPosition().y, body.getAngle());
        }
    }

    @Override
    public void restorePosition(Vector3 pos) {
        if (body != null) {
            body.setTransform(new Vec2(pos.x, pos.y), pos.z);
        }
    }

    /**
     * Moves the body to the node's translation and axis 2 angle.
     */
    @Override
    public void applyNode(Transform node) {
        if (body != null && node != null) {
            body.setTransform(new Vec2(node.getTranslation(0), node.getTranslation(1)), node.getAxisScale(2));
            // Waking the body lets a sleeping body respond to the new transform.
            body.setAwake(true);
        }
    }

    /**
     * Writes the body's position and angle to the node, keeping its z.
     */
    @Override
    public boolean tryApplyNode(Transform node) {
        if (body == null || node == null) {
            return false;
        }
        Vec2 p = body.getPosition();
        float angle = body.getAngle();
        // Exact comparison: false means the node already matches, so there is nothing to write.
        if (p.x == node.getTranslation(0) && p.y == node.getTranslation(1) && angle == node.getAxisScale(2)) {
            return false;
        }
        node.setTranslationXYZ(p.x, p.y, node.getTranslation(2));
        node.setAxisScale(2, angle);
        return true;
    }

    private AABB bounds() {
        AABB box = null;
        for (Fixture f = body.getFixtureList(); f != null; f = f.getNext()) {
            // Child 0 covers circle and polygon fixtures, which have one child each.
            AABB b = f.getAABB(0);
            if (box == null) {
                box = new AABB(b);
            } else {
                box.combine(b);
            }
        }
        // Null when the body has no fixtures.
        return box;
    }

    @Override
    public float getUpperBound() {
        AABB box = body == null ? null : bounds();
        // Falls back to the pose's bounds when there is no body or no fixture.
        return box == null ? getPose().maxY : box.upperBound.y;
    }

    @Override
    public float getLowerBound() {
        AABB box = body == null ? null : bounds();
        return box == null ? getPose().minY : box.lowerBound.y;
    }

    @Override
    public void setPositionVector(Vector3 pos) {
        if (body != null) {
            // Only the position moves; the current angle is kept.
            body.setTransform(new Vec2(pos.x, pos.y), body.getAngle());
            body.setAwake(true);
        }
    }

    /**
     * The velocity to move with.
     */
    @Override
    public void setTargetVector(Vector3 move) {
        // Stored even without a body, so the next applyJoint starts the body with this velocity.
        velocity.set(move.x, move.y);
        if (body != null) {
            body.setLinearVelocity(velocity);
            body.setAwake(true);
        }
    }

    @Override
    public void getPosition(Vector3 out) {
        if (body != null) {
            out.set(body.getPosition().x, body.getPosition().y, 0);
        }
    }

    @Override
    public void getVelocity(Vector3 out) {
        // Without a body this is the stored velocity.
        Vec2 v = body != null ? body.getLinearVelocity() : velocity;
        out.set(v.x, v.y, 0);
    }

    @Override
    public void setVelocity(Vector3 v) {
        setTargetVector(v);
    }

    @Override
    public void addVelocity(Vector3 dv) {
        Vec2 v = body != null ? body.getLinearVelocity() : velocity;
        // The sum is also stored: a live velocity of (1, 0) plus (0, 2) leaves (1, 2) in the
        // field.
        velocity.set(v.x + dv.x, v.y + dv.y);
        if (body != null) {
            body.setLinearVelocity(velocity);
            body.setAwake(true);
        }
    }

    @Override
    public void applyForce(Vector3 force) {
        if (body != null) {
            // Applied at the centre of mass, so it adds no spin. It is ignored without a body.
            body.applyForceToCenter(new Vec2(force.x, force.y));
        }
    }

    /**
     * Before the body exists, the mass is the one the config gives.
     */
    @Override
    public float getMass() {
        return body != null ? body.getMass() : getMinLimit();
    }

    @Override
    public float getInertia() {
        // Zero until the body exists.
        return body != null ? body.getInertia() : 0;
    }

    @Override
    public void setSpeed(float speed) {
        // Stored for a body made later, as with setTargetVector.
        angularVelocity = speed;
        if (body != null) {
            body.setAngularVelocity(speed);
            body.setAwake(true);
        }
    }

    @Override
    public float getSpeed() {
        return body != null ? body.getAngularVelocity() : angularVelocity;
    }
}
