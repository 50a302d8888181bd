/*
 * Runs the Box2D-backed physics manager on small scenes. A world body is made with gravity (0,
 * -10), rigid bodies are made from Limit wrappers around sprite shapes, a joint comes from
 * newBehavior, and contacts are reported to a Visitor. Each test attaches its bodies to the world
 * with setListener before stepping. It then calls advance(16) many times and checks positions, the
 * joint value or the contact callbacks.
 */
package com.nornetor.box2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornetor.c.l.effect.RenderBatch;
import com.nornetor.c.l.effect.Sprite;
import com.nornetor.c.q.geometry.Circle;
import com.nornetor.c.q.geometry.Polygon2D;
import com.nornetor.c.q.simulation.Accumulator;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.Connection;
import com.nornetor.c.q.simulation.Effector;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.TargetBehavior;
import com.nornetor.c.q.simulation.Visitor;
import com.nornetor.math.vector.Vector3;

import org.junit.Test;

/** The level world's physics: bodies made by the game's behavior factory, stepped by the world. */
public class PhysicsManagerBox2DJNITest {

    @Test
    public void droppedBallFallsAndRestsOnTheGround() {
        PhysicsManagerBox2DJNI physics = new PhysicsManagerBox2DJNI();
        Body world = physics.newLimitAt(new Vector3(0, -10, 0));
        // The ground polygon spans x from -10 to 10 and y from -1 to 0, so its top surface lies at
        // y = 0.
        Sprite groundShape = new Sprite(new RenderBatch[] {
            new RenderBatch(new Polygon2D(new float[] {-10, -1, 10, -1, 10, 0, -10, 0}), 1, 0.5f, 0) });
        Sprite ballShape = new Sprite(new RenderBatch[] {
            new RenderBatch(new Circle(0, 0, 0.5f), 1, 0.5f, 0.2f) });
        // The second Limit argument is 0 for the ground and 1 for the ball; the closing asserts
        // expect the ground to stay put and the ball to have mass.
        RigidBody ground = physics.createBehaviorFor(new Limit(groundShape, 0));
        RigidBody ball = physics.createBehaviorFor(new Limit(ballShape, 1));
        // Attaching the bodies to the world body is what puts them in the world that advance
        // steps.
        ground.setListener(world);
        ball.setListener(world);
        ball.setPosition(new Vector3(0, 5, 0));

        Vector3 at = new Vector3();
        // After 30 steps the ball must have dropped more than 0.5 from its start at y 5.
        for (int step = 0; step < 30; step++)
            world.advance(16);
        ball.getPosition(at);
        assertTrue("falls under gravity", at.y < 4.5f);

        for (int step = 0; step < 300; step++)
            world.advance(16);
        ball.getPosition(at);
        // A circle of radius 0.5 resting on a surface at y 0 has its centre at 0.5.
        assertEquals("rests on the ground", 0.5f, at.y, 0.05f);
        ground.getPosition(at);
        assertEquals("static ground stays", 0f, at.y, 1e-4f);
        assertTrue("dynamic body has mass", ball.getMass() > 0);
    }

    @Test
    public void revoluteJointLimitHoldsASwingingArm() {
        PhysicsManagerBox2DJNI physics = new PhysicsManagerBox2DJNI();
        Body world = physics.newLimitAt(new Vector3(0, -10, 0));
        RigidBody pin = physics.createBehaviorFor(new Limit(box(0.2f, 0.2f), 0));
        RigidBody arm = physics.createBehaviorFor(new Limit(box(1f, 0.1f), 1));
        pin.setListener(world);
        arm.setListener(world);
        pin.setPosition(new Vector3(0, 5, 0));
        // The arm lies level to the right of the pin, hinged at its left end.
        arm.setPosition(new Vector3(1, 5, 0));
        // The test relies on newBehavior(1) returning a TargetBehavior that takes two parts,
        // anchor points and a range.
        TargetBehavior hinge = (TargetBehavior) physics.newBehavior(1);
        hinge.setPart(0, pin);
        hinge.setPart(1, arm);
        // The anchors are the pin's centre and the point 1 left of the arm's centre; with the arm
        // at (1, 5) both fall on (0, 5), the arm's left end.
        hinge.setPoints(new Vector3(0, 0, 0), new Vector3(-1, 0, 0));
        hinge.setRange(-0.3f, 0.3f);
        // register adds the joint to the world its parts belong to, which getListener then
        // reports.
        hinge.register();
        assertTrue("the joint is in the world", hinge.getListener() == world);

        Vector3 at = new Vector3();
        for (int step = 0; step < 200; step++)
            world.advance(16);
        // Gravity swings the arm down until the lower limit stops it.
        assertEquals(-0.3f, hinge.getValue(), 0.05f);
        arm.getPosition(at);
        // Whatever angle the arm takes, its centre should stay 1 from the hinge at (0, 5).
        assertEquals("the arm stays on its hinge", 1f, Vector3.length(at.x, at.y - 5, 0), 0.05f);
        // Hanging straight down would put the centre at y 4, so staying above 4.6 shows that the
        // limit held it.
        assertTrue("it hangs at the limit, not straight down", at.y > 5 - 0.4f);
    }

    @Test
    public void aContactReachesTheWorldsListenerWithItsImpulse() {
        PhysicsManagerBox2DJNI physics = new PhysicsManagerBox2DJNI();
        Body world = physics.newLimitAt(new Vector3(0, -10, 0));
        // box(10, 0.5) has its top at y 0.5, so the ball, starting at y 3 with radius 0.5, must
        // drop 2 before it touches.
        RigidBody ground = physics.createBehaviorFor(new Limit(box(10f, 0.5f), 0));
        RigidBody ball = physics.createBehaviorFor(new Limit(new Sprite(new RenderBatch[] {
            new RenderBatch(new Circle(0, 0, 0.5f), 1, 0.5f, 0.2f) }), 1));
        ground.setListener(world);
        ball.setListener(world);
        ball.setPosition(new Vector3(0, 3, 0));
        // One-element arrays let the anonymous visitor hand results back to the test, because
        // locals captured by an anonymous class must be final.
        final int[] begun = new int[1];
        final float[] impulse = new float[1];
        final RigidBody[] pair = new RigidBody[2];
        world.setConfig(new Visitor() {
            public void visit(Connection c) { begun[0]++; pair[0] = c.getFirst(); pair[1] = c.getSecond(); }
            // This keeps the largest impulse total seen over all the callbacks, not just the last
            // one.
            public void visit(Accumulator a) { impulse[0] = Math.max(impulse[0], a.total()); }
            public void visit(Effector e) { }
            public void leave(Connection c) { }
        });
        for (int step = 0; step < 20; step++)
            world.advance(16);
        // The test expects 20 steps to be too few for the 2-unit drop, so no contact has begun
        // yet.
        assertEquals("still falling", 0, begun[0]);
        for (int step = 0; step < 100; step++)
            world.advance(16);
        assertTrue("the contact begins", begun[0] >= 1);
        // Either order of the pair is accepted, since the test does not fix which body comes
        // first.
        assertTrue("between the ball and the ground", (pair[0] == ball && pair[1] == ground) || (pair[0] == ground && pair[1] == ball));
        assertTrue("the impact's impulse", impulse[0] > 0);
    }

    /**
     * Builds a rectangle centred on the body's origin, with its corners listed counter-clockwise
     * from the bottom left.
     */
    private static Sprite box(float halfWidth, float halfHeight) {
        return new Sprite(new RenderBatch[] { new RenderBatch(new Polygon2D(new float[] {
            -halfWidth, -halfHeight, halfWidth, -halfHeight, halfWidth, halfHeight, -halfWidth, halfHeight}), 1, 0.5f, 0) });
    }
}
