/*
 * Abstract subclass of NavigationKeys that adds no members of its own.
 */
package com.nornetor.game.screen;

import com.nornetor.ui.list.NavigationKeys;

public abstract class ScreenBase extends NavigationKeys {}
