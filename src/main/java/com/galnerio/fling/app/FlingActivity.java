/*
 * Loads the Box2D native library once, when the class is first initialized, and supplies
 * PhysicsManagerBox2DJNI as the behavior factory for app subclasses.
 */
package com.galnerio.fling.app;

import com.nornetor.android.appcore.AppCoreActivityAndroid;
import com.nornetor.box2d.PhysicsManagerBox2DJNI;
import com.nornetor.c.q.simulation.BehaviorFactory;

public abstract class FlingActivity extends AppCoreActivityAndroid
{
    static
    {
        // Runs during class initialization, so the native code is loaded before any instance can
        // call createBehaviorFactory.
        System.loadLibrary("BobWPackage_Box2D_NativeAndroid");
    }


	/**
	 * Returns a new PhysicsManagerBox2DJNI on every call; instances are not shared.
	 */
	@Override
	public BehaviorFactory createBehaviorFactory() {
	    return new PhysicsManagerBox2DJNI();
	}
}
