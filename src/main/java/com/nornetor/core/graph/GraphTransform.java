package com.nornetor.core.graph;

/**
 * The graph node in its role of the transform a shape is built in (the graph node implements it).
 */
public interface GraphTransform {
}
