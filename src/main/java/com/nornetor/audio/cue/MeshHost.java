package com.nornetor.audio.cue;

import com.nornetor.graphics.sprite.SpriteBatch;

/**
 * An owner that a grapple registers its meshes with, so they are drawn in the owner's space.
 */
public interface MeshHost {
    void attachMesh(SpriteBatch mesh);
}
