package com.nornetor.core.scene;

import com.nornetor.c.q.matrix.Transform;

/**
 * A scene object whose paint can be fetched and marked for update (the graph node implements it).
 */
public interface SceneObject {

    Transform ensurePaint();
}
