package com.nornetor.resource;

/** Interface for supporting resource-based initialization. */
public interface ResourceInitializer {
    /** Initializes from the given resources. */
    void initialize(ResourceBank resources);
}
