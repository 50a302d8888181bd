/*
 * Int-valued results kept in a property store, plus a cache of LevelCellCounter results, with
 * static helpers that build dotted and underscored keys. recordGame writes the finished count, the
 * level id, a result code and grade-step totals. Additive updates pass through modifiers in
 * updateValue. With a null store every write does nothing and every read gives 0.
 */
package com.nornetor.game.core;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.CellArrayFactory;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.property.PropertyMap;
import com.nornetor.property.PropertyUtils;

public class GameResults {
    public static final String RESULT_KEY = lastLevelKey("RESULT");
    private PropertyMap store;
    private ObjectArray cache;

    public GameResults(PropertyMap store, int initialCapacity) {
        this.store = store;
        // The second argument is twice the initial capacity but at least 16: 4 gives 16, 20 gives
        // 40.
        cache = new ObjectArray(initialCapacity, Math.max(initialCapacity * 2, 16), CellArrayFactory.getInstance());
    }

    protected final PropertyMap getStore() {
        return this.store;
    }

    public void flush() {
        // Empties only the cached results; values in the property store stay.
        cache.clear();
    }

    public static String keyFor(String scope, LevelCell grid) {
        return buildKey(scope, grid.getSetId());
    }

    public static String keyForLevel(String scope, LevelCell grid) {
        return buildKey(scope, grid.getLevelId());
    }

    public static String buildKey(String scope, String id) {
        return PropertyUtils.joinDot(scope, id);
    }

    public static String buildSuffixKey(String scope, String id) {
        return PropertyUtils.joinUnderscore(scope, id);
    }

    public static String scoreGradesKey(String id) {
        return buildKey("NUM_SCORE_GRADES", buildSuffixKey("LEVELSET", id));
    }

    public static String lastLevelKey(String id) {
        return PropertyUtils.joinUnderscore(id, "LAST_LEVEL");
    }

    public void addResult(LevelCellCounter value) {
        this.cache.add(value);
    }

    public final int getResultCount() {
        return this.cache.size();
    }

    public final LevelCellCounter getResult(int index) {
        return (LevelCellCounter) this.cache.get(index);
    }

    public final LevelCellCounter findResult(int xy, int level) {
        // A miss gives -1, which becomes null here rather than an index error.
        int el = GridUtils.indexOfMatchIn(this.cache, true, xy, level);
        return el == -1 ? null : (LevelCellCounter) this.cache.get(el);
    }

    public void recordGame(GameLevel gameLevel, LevelStats prev, LevelStats curr, Modifier[] modifiers, ModifierListener[] listeners) {
        // The -1 makes this an increment of the stored finished count.
        updateValue("NUM_GAME_WORLDS_FINISHED", 1, -1, modifiers, listeners);
        setValue(buildSuffixKey("LEVEL", "INTID"), gameLevel.getLevelSet().tagCode());
        // Last level wins over completion: 2 for the last level, else 1 when the result state is
        // 6, else 0.
        if (gameLevel.isLastLevel()) {
            setValue(RESULT_KEY, 2);
        } else if (gameLevel.getResultState() == 6) {
            setValue(RESULT_KEY, 1);
        } else {
            setValue(RESULT_KEY, 0);
        }

        // curr must be non-null whenever prev is; the stored value becomes curr.stepSum unless a
        // modifier returns more.
        if (prev != null) {
            int diff = curr.stepSum - prev.stepSum;
            updateValue(scoreGradesKey(prev.name), diff, curr.stepSum, modifiers, listeners);
        }
    }

    protected final void setValue(String key, int value) {
        if (this.store != null) {
            this.store.putInt(key, value);
        }
    }

    public final int getValue(String key) {
        return this.store != null ? this.store.getIntOrDefault(key, 0) : 0;
    }

    public final void setIfHigher(String key, int value) {
        // Because a missing key reads as 0, values of 0 or less are never written for a new key.
        if (value > getValue(key)) {
            setValue(key, value);
        }
    }

    protected void setKeyedValue(LevelCell grid, String key, int value) {
        setValue(keyForLevel(key, grid), value);
    }

    protected final void updateValue(String key, int value, int max, Modifier[] modifiers, ModifierListener[] listeners) {
        // -1 means: add the value to the stored one
        if (max == -1) {
            max = getValue(key) + value;
        }
        if (modifiers != null) {
            // Modifiers can only raise the result, never lower it, and each sees the max left by
            // the ones before it.
            for (int i = 0; i < modifiers.length; i++) {
                int newValue = modifiers[i].applyAll(key, value, max, listeners);
                if (newValue > max) {
                    max = newValue;
                }
            }
        }
        if (this.store != null) {
            setValue(key, max);
        }
    }

    protected void updateKeyedValue(LevelCell grid, String key, int value, Modifier[] modifiers, ModifierListener[] listeners) {
        updateValue(keyForLevel(key, grid), value, -1, modifiers, listeners);
    }
}
