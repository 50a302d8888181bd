/*
 * Single-method visitor whose default accept just forwards to visit2.
 */
package com.nornetor.c.ab.tool;
import com.nornetor.c.scene.SceneNode;

public interface NodeVisitor {
    void visit2(SceneNode source); 

    default void accept(SceneNode source) {
        visit2(source);
    }
}
