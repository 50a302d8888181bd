/*
 * Abstract root for copyable, hashable items, with constructors that keep no state.
 */
package com.nornetor.game.core;

import com.nornetor.core.util.Copyable;
import com.nornetor.core.util.Hasher;

public abstract class BaseItem implements Copyable, Hasher {
    protected BaseItem() {
    }

    protected BaseItem(BaseItem src) {
    }

}
