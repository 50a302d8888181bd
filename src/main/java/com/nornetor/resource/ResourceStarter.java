package com.nornetor.resource;

/** Interface for asset-based initialization. */
public interface ResourceStarter extends ResourceInitializer {
    /** Binds to the given resources. */
    void attach(ResourceBank resources);
}
