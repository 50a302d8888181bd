package com.nornetor.box2d;

import com.nornetor.c.q.simulation.Behavior;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.driver.Sampler;
import com.nornetor.math.vector.Vector3;

/**
 * Physics manager that runs the simulation on JBox2D: worlds, bodies and joints are made here.
 */
public class PhysicsManagerBox2DJNI extends Sampler {

    /** Box2D's usual velocity and position iterations per step. */
    private static final int VELOCITY_ITERATIONS = 8;
    private static final int POSITION_ITERATIONS = 3;

    public PhysicsManagerBox2DJNI() {
        super(VELOCITY_ITERATIONS, POSITION_ITERATIONS);
    }

    @Override
    public RigidBody createBehaviorFor(Limit limit) {
        return new Box2DBody(limit);
    }

    /**
     * Type 1 is a revolute joint, type 0 a prismatic one.
     */
    @Override
    public Behavior newBehavior(int type) {
        return type == 1 ? (Behavior) new Box2DRevoluteJoint() : new Box2DPrismaticJoint();
    }

    /**
     * A world stepped with the given iteration counts, pulled by the given gravity.
     */
    @Override
    public Body newLimit(int velocityIterations, int positionIterations, Vector3 gravity) {
        return new Box2DWorld(velocityIterations, positionIterations, gravity);
    }
}
