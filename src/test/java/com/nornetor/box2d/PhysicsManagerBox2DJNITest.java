package com.nornetor.box2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornetor.c.l.effect.RenderBatch;
import com.nornetor.c.l.effect.Sprite;
import com.nornetor.c.q.geometry.Circle;
import com.nornetor.c.q.geometry.Polygon2D;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector3;

import org.junit.Test;

/** The level world's physics: bodies made by the game's behavior factory, stepped by the world. */
public class PhysicsManagerBox2DJNITest {

    @Test
    public void droppedBallFallsAndRestsOnTheGround() {
        PhysicsManagerBox2DJNI physics = new PhysicsManagerBox2DJNI();
        Body world = physics.newLimitAt(new Vector3(0, -10, 0));
        Sprite groundShape = new Sprite(new RenderBatch[] {
            new RenderBatch(new Polygon2D(new float[] {-10, -1, 10, -1, 10, 0, -10, 0}), 1, 0.5f, 0) });
        Sprite ballShape = new Sprite(new RenderBatch[] {
            new RenderBatch(new Circle(0, 0, 0.5f), 1, 0.5f, 0.2f) });
        RigidBody ground = physics.createBehaviorFor(new Limit(groundShape, 0));
        RigidBody ball = physics.createBehaviorFor(new Limit(ballShape, 1));
        ground.setListener(world);
        ball.setListener(world);
        ball.setPosition(new Vector3(0, 5, 0));

        Vector3 at = new Vector3();
        for (int step = 0; step < 30; step++)
            world.advance(16);
        ball.getPosition(at);
        assertTrue("falls under gravity", at.y < 4.5f);

        for (int step = 0; step < 300; step++)
            world.advance(16);
        ball.getPosition(at);
        assertEquals("rests on the ground", 0.5f, at.y, 0.05f);
        ground.getPosition(at);
        assertEquals("static ground stays", 0f, at.y, 1e-4f);
        assertTrue("dynamic body has mass", ball.getMass() > 0);
    }
}
