package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.math.vector.Vector3;

/**
 * Callbacks sent by a Launcher. isActive is true when a projectile is equipped and false when it
 * is unloaded.
 */
public interface LaunchListener
{
    default void onLaunch(Launcher d) { onLauncherChanged(d); }

    default void onAcquire(Launcher d, Actor projectile) { onCollide(d, projectile); }

    void onAttach(Launcher d, Actor projectile, Vector3 vel, float power);

    default void onAttachState(Launcher n, Actor projectile, boolean isActive) { onEvent(n, projectile, isActive); }

    default void onDetachState(Launcher n, Actor projectile, boolean isActive) { setSuspended(n, projectile, isActive); }

    // The forms the listeners implement; each does nothing unless overridden.

    default void onLauncherChanged(Launcher d) {}

    default void onCollide(Launcher d, Actor projectile) {}

    /** The projectile was equipped (true) or unequipped (false). */
    default void onEvent(Launcher n, Actor projectile, boolean isActive) { onHold(n, projectile, isActive); }

    default void onHold(Launcher n, Actor projectile, boolean held) {}

    /** The projectile was suspended (true) or resumed (false). */
    default void setSuspended(Launcher n, Actor projectile, boolean suspended) { onDeselect(n, projectile, suspended); }

    default void onDeselect(Launcher n, Actor projectile, boolean suspended) {}

    /** A grapple started (true) or stopped (false) pulling the projectile, which suspends it. */
    default void grabChanged(Launcher n, Actor projectile, boolean pulling) { setSuspended(n, projectile, pulling); }
}
