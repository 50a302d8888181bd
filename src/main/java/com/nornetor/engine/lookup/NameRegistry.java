package com.nornetor.engine.lookup;

import com.nornetor.c.lookup.NameDictionary;

/**
 * The name dictionary of a level.
 */
public class NameRegistry extends NameDictionary {
}
