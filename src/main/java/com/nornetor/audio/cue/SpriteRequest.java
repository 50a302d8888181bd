package com.nornetor.audio.cue;

/**
 * A sprite sheet requested from the resource bank, kept until its frames arrive and are turned
 * into shapes.
 */
public class SpriteRequest {
    public final int id;
    public final String name;
    public final String[] variants;
    public final float scale;
    public final int flags;
    public final int layer;

    public SpriteRequest(int id, String name, String[] variants, float scale, int flags, int layer) {
        this.id = id;
        this.name = name;
        this.variants = variants;
        this.scale = scale;
        this.flags = flags;
        this.layer = layer;
    }
}
