package com.nornetor.core.math.matrix;

import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.Translation;

/**
 * Shared transforms.
 */
public final class Transforms {

    /** The identity; nothing may change it. */
    public static final Transform DEFAULT = new Translation();

    private Transforms() {
    }
}
