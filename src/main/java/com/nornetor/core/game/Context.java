package com.nornetor.core.game;

import com.nornetor.engine.SaveableProfile;
import com.nornetor.property.PropertyMap;

/**
 * What the menu items read from the running screen: its properties and its saved state.
 */
public interface Context {

    PropertyMap getProperties();

    SaveableProfile getScreenState();
}
