package com.nornetor.game.level;

import com.nornetor.game.core.GameResults;

/**
 * Keys of the values GameResults records in the profile's property map.
 */
public final class RecordKeys {
    /**
     * Result of the last game: 2 for the best grade, 1 for a completed level, 0 otherwise.
     */
    public static final String STATUS = GameResults.RESULT_KEY;

    private RecordKeys() {
    }

    /**
     * The key under which GameResults stores a scoped value, e.g. "LEVEL_INTID".
     */
    public static String key(String scope, String id) {
        return GameResults.buildSuffixKey(scope, id);
    }
}
