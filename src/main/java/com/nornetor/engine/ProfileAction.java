/*
 * Base for an executable action bound to one SaveableProfile, which subclasses reach through
 * getProfile.
 */
package com.nornetor.engine;

public abstract class ProfileAction  {
    private final SaveableProfile profile;
    
    public ProfileAction(SaveableProfile p) {
        profile = p;
    }

    protected final SaveableProfile getProfile() {
        return profile;
    }

    public abstract boolean execute();
}
