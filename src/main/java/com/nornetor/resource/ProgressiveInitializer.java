package com.nornetor.resource;

import com.nornetor.engine.AppScreen;

/**
 * A resource initialization entity that is also given a screen.
 */
public interface ProgressiveInitializer extends ResourceInitializer {
    /** Initializes from the given resources and screen. */
    void initializeWithProgress(ResourceBank resources, AppScreen target);
}
