/*
 * Resource loader for type 17 entries that turns saved bytes into GameManager objects and back.
 * transform builds or merges a game from loaded bytes while holding the entry's lock,
 * transformValue snapshots a game for writing, and onResult with id 3 merges two byte versions
 * held in a slot into one snapshot. Each game comes from the GameProvider through newState.
 */
package com.nornetor.game.core;

import com.nornetor.resource.ChainedResourceLoader;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceEntry;
import com.nornetor.resource.ResourceSlot;
import com.nornetor.c.aa.path.PathUtil;

public class GameSerializer extends ChainedResourceLoader {
    private static final String[] keys = new String[]{"gm"};
    private final GameProvider builder;

    public GameSerializer(ResourceBank resources, GameProvider builder) {
        super(resources, keys, 3);
        this.builder = builder;
    }

    @Override
    public boolean supportsType(int type) {
        // Only type 17 is handled; every other type is refused.
        return type == 17;
    }

    @Override
    protected Object transform(Object value, ResourceEntry entry) {
        byte[] data = (byte[]) value;
        Object res;
        if (data == null) {
            res = null;
        } else {
            // The lock on the entry keeps the read of its current value and the merge into it
            // together.
            synchronized (entry) {
                // The entry's current value, if any, is the game the new bytes merge into.
                res = loadState(PathUtil.parentDir(entry.getName()), 17, data, entry.getValue());
            }
        }
        return res;
    }

    /**
     * With no existing state, a game is built from the bytes. Otherwise the existing game absorbs
     * a game built from the bytes.
     */
    protected Object loadState(String path, int type, byte[] data, Object state) {
        GameManager game = (GameManager) state;
        if (game == null) {
            game = newState(data);
        } else {
            game.onSaveLoaded(newState(data));
        }
        return game;
    }

    @Override
    protected Object transformValue(int type, Object value) {
        return ((GameManager) value).snapshotData();
    }

    @Override
    public final void onResult(ResourceEntry entry, int id, Object value) {
        switch (id) {
            case 3:
                ResourceSlot slot = (ResourceSlot) value;
                // The slot's key bytes build the base game, its value bytes are merged into it,
                // and the merged snapshot is stored as the slot's tag.
                GameManager game = newState((byte[]) slot.getKey());
                game.onSaveLoaded(newState((byte[]) slot.getValue()));
                slot.setTag(game.snapshotData());
                return;
            default:
                super.onResult(entry, id, value);
        }
    }

    private GameManager newState(byte[] data) {
        GameManager s = this.builder.getGame();
        // Null bytes return the builder's game without restoring anything into it.
        if (data != null) {
            s.restoreData(data);
        }
        return s;
    }
}
