/*
 * A level cell with spawn settings. The constructor stores value and id on the cell, range in word
 * 1 and depth in level. mode, scale, count and threshold start as one STANDARD spawn at scale 1
 * with threshold Float.MAX_VALUE.
 */
package com.nornetor.c.l.effect;

import com.nornetor.game.core.LevelCell;
import com.nornetor.math.vector.Vector3;

public class SpawnParams extends LevelCell {

    public Vector3 position;
    public String mode = "STANDARD";
    public float scale = 1;
    public int count = 1;
    public float threshold = Float.MAX_VALUE;
    public int level;
    
    public SpawnParams(int x, int y, int value, int depth, int id, int range) {
        super(x, y);
        setValue(value);
        this.level = depth;
        setId(id);
        setWord(1, range);
    }

    @Override
    protected int defaultWordCount() {
        return 2;
    }
    
}
