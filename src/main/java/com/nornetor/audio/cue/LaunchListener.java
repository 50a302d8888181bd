package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.math.vector.Vector3;

/**
 * Callbacks sent by a Launcher. isActive is true when a projectile is equipped and false when it
 * is unloaded.
 */
public interface LaunchListener
{
    void onLaunch(Launcher d);

    void onAcquire(Launcher d, Actor projectile);

    void onAttach(Launcher d, Actor projectile, Vector3 vel, float power);

    void onAttachState(Launcher n, Actor projectile, boolean isActive);

    void onDetachState(Launcher n, Actor projectile, boolean isActive);
}
