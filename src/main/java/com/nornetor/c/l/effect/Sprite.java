/*
 * Groups render batches that share a root bounding box, a normalized placement rectangle, a clip
 * rectangle, an optional tile grid and a position. applyTransform is the one path that moves
 * frames, bounds, effects, clip and position together; centerOnImage, fitToRect and the scaling
 * constructor each build a transform and pass it there. resize sizes the frames and turns the
 * matrix rectangle into fractions of the new width and height, flipping Y while flipY is true, as
 * it is from the start. Copies duplicate the frames, shapes and grid but share the property table.
 */
package com.nornetor.c.l.effect;

import com.nornetor.tag.Named;
import com.nornetor.core.util.Copyable;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.c.q.geometry.GeometricShape;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Polygon2D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.geometry.ShapeMath;
import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.Translation;
import com.nornetor.c.q.matrix.UniformScaleTransform;
import com.nornetor.graphics.sprite.TileGrid;

import java.util.Hashtable;

/**
 * A set of render batches that share bounds, a placement offset and an optional tile image.
 */
public class Sprite implements Named, Copyable {

    // used by applyTransform function.
    private static final float[] scratchPoint = new float[2];

    private String name;
    private final RenderBatch[] frames;
    private final Rectangle rootFrame;
    private final Rectangle matrix;

    private float width;
    private float height;
    private float posX;
    private float posY;
    private float scaleX = 1;
    private float scaleY = 1;
    private Rectangle clipRect;

    private TileGrid image;
    private Polygon2D effects;
    private boolean flipY = true;
    private boolean ready;

    private Hashtable getProperties;

    public Sprite(Sprite s) {
        // The copy gets the name plus _COPY and the same Hashtable reference; posX, posY and flipY
        // are not copied, so they start at 0, 0 and true.
        this.name = s.name + "_COPY";
        this.getProperties = s.getProperties;
        this.frames = ObjectCopier.copyAll(s.frames, new RenderBatch[s.frames.length]);
        this.effects = (Polygon2D) GeometricShape.copy(s.effects);
        this.ready = s.ready;
        this.rootFrame = Rectangle.copy(s.rootFrame);
        this.scaleX = s.scaleX;
        this.scaleY = s.scaleY;
        this.matrix = Rectangle.copy(s.matrix);
        this.width = s.width;
        this.height = s.height;
        this.image = (TileGrid) ObjectCopier.copyOf(s.image);
        this.clipRect = Rectangle.copy(s.clipRect);
    }

    /**
     * The root frame is expanded to fit all frames.
     *
     * @param frames
     */
    public Sprite(RenderBatch[] frames) {
        // The caller's array is kept, not copied, so later changes to its elements show up here.
        this.frames = frames;
        this.rootFrame = new Rectangle();
        rootFrame.initExpandToFit();
        RenderBatch.computeBounds(rootFrame, this.frames);
        matrix = new Rectangle(rootFrame);
        ready = true;
    }

    /**
     * Copies the source and scales the copy uniformly.
     *
     * @param src
     * @param scale
     */
    protected Sprite(Sprite src, float scale) {
        this(src);

        UniformScaleTransform ust = new UniformScaleTransform();
        ust.setUniformScale(scale);

        // The copy is scaled through applyTransform, so frames, bounds, clip and position all
        // scale together.
        applyTransform(ust);

    }

    @Override
    public Object copy() {
        return new Sprite(this);
    }

    public Sprite scaledCopy(float scale) {
        return new Sprite(this, scale);
    }

    public final Sprite scaled(float scale) {
        return scaledCopy(scale);
    }

    public Sprite fitToRect(Rectangle r, boolean allowOverdraw) {
        Sprite copy = this;
        Rectangle hr = getRootFrame();
        // Without allowOverdraw, the fit happens only when ShapeMath.adjustAspect returns true;
        // otherwise this same sprite comes back unchanged. A fitted result is always a new copy,
        // and this sprite is left untouched.
        boolean doit = allowOverdraw ? true : ShapeMath.adjustAspect(hr, r);
        if (doit) {
            copy = (Sprite) copy();
            copy.fitToRect(r);
        }
        return copy;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public final String getTag() {
        return name;
    }

    public final String getName() {
        return name;
    }

    public void setProperties(Hashtable table) {
        this.getProperties = table;
    }

    final Hashtable getPropertyMap() {
        return getProperties;
    }

    public final String getProperty(String key) {
        String s = null;
        // Returns null when there is no table or the key is absent; a non-String value fails the
        // cast.
        if (getProperties != null) {
            if (getProperties.containsKey(key)) {
                s = (String) getProperties.get(key);
            }
        }
        return s;
    }

    public void setImage(TileGrid im) {
        this.image = im;
    }

    public final TileGrid getImage() {
        return image;
    }

    public final TileGrid getGrid() {
        return image;
    }

    public final RenderBatch getFrame(int frame) {
        return frames[frame];
    }

    public final int getFrameCount() {
        return frames.length;
    }

    public final Rectangle getRootFrame() {
        return this.rootFrame;
    }

    public final void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    public final float getX() {
        return posX;
    }

    public final float getY() {
        return posY;
    }

    public final void resize(float width, float height) {
        this.width = width;
        this.height = height;
        // The position acts as a fraction of the size: width 200 with posX 0.5 gives an offsetX of
        // 100 for every frame and for the clip.
        float offsetX = width * posX;
        float offsetY = height * posY;
        for (int i = 0; i < frames.length; ++i) {
            RenderBatch f = frames[i];
            f.resize(width, height, offsetX, offsetY);
        }
        if (image != null) {
            if (image.getSingleLineFlag() == 1) {
                float left = image.cellLeft(0) - offsetX;
                float top = image.cellTop(0) - offsetY;
                // The clip is the first cell moved back by the offset, and the grid is then
                // rebuilt at the new integer size.
                clipRect = new Rectangle(left, top, left + image.cellWidth, top + image.cellHeight);
                if (flipY) {
                    float bot = height - (clipRect.maxY + (2 * offsetY));
                    float top2 = height - (clipRect.minY + (2 * offsetY));
                    clipRect.minY = bot;
                    clipRect.maxY = top2;
                }
                image = new TileGrid(image, (int) width, (int) height);
            }
        }

        matrix.translate(offsetX, offsetY, 0);
        if (flipY) {
            // Y bounds are mirrored inside the height before the scale by 1/width and 1/height
            // turns them into fractions; each call works on the current matrix, so repeated calls
            // apply on top of earlier ones.
            matrix.minY = height - matrix.minY;
            matrix.maxY = height - matrix.maxY;

        }

        matrix.scale(1f / width, 1f / height);

    }

    public final Rectangle getMatrix() {
        return matrix;
    }

    public final Rectangle getClipRect() {
        return clipRect;
    }

    /**
     * Writes the bounds of an image cell into result, swapping top and bottom when flipped.
     *
     * @param cellIndex
     * @param result
     */
    public final void fillFrameRect(int cellIndex, Rectangle result) {
        if (flipY) {
            // image must be set; with flipY, the bottom edge is passed where the top edge goes.
            result.set(image.cellX(cellIndex), image.cellBottom(cellIndex), image.cellRight(cellIndex), image.cellY(cellIndex));
        } else {
            result.set(image.cellX(cellIndex), image.cellY(cellIndex), image.cellRight(cellIndex), image.cellBottom(cellIndex));
        }
    }

    public final GeometricShape2D[] getFrameHandles() {
        GeometricShape2D[] result = new GeometricShape2D[frames.length];
        for (int i = 0, icount = result.length; i < icount; ++i) {
            result[i] = frames[i].getMesh();
        }
        return result;
    }

    public void applyTransform(Transform transform) {
        for (int i = 0; i < frames.length; ++i) {
            RenderBatch frame = frames[i];
            frame.applyTransform(transform);
        }

        if (effects != null) {
            effects.transform(transform);
        }

        rootFrame.transform(transform);
        rootFrame.normalize();

        if (clipRect != null) {
            clipRect.transform(transform);
            clipRect.normalize();
        }

        scratchPoint[0] = posX;
        scratchPoint[1] = posY;

        // The position goes through the shared scratch array because transformVertices works on
        // float arrays.
        transform.transformVertices(scratchPoint, 0, 1, 1, 2);
        posX = scratchPoint[0];
        posY = scratchPoint[1];

        scaleX *= transform.getScaleComponent(0);
        scaleY *= transform.getScaleComponent(1);
        // When the transform reports support for flag 0, the matrix is flipped on axis 0 and the
        // tile grid is replaced by its flipped form.
        if (transform.isSupported(0)) {
            matrix.flip(0);
            if (image != null) {
                image = image.flipped();
            }
        }
    }

    /**
     * Moves the root frame's center to the origin, then offsets by half an image cell.
     */
    public void centerOnImage() {
        Rectangle r = getRootFrame();

        Translation m = new Translation();
        m.setTranslationXYZ(-r.centerX(), -r.centerY(), 0);
        applyTransform(m);

        TileGrid g = getImage();
        // This step needs an image: a root frame spanning 10 to 30 in x first moves by -20, then
        // by half a cell width.
        applyTransform(g.createTranslation(g.getCellWidth() / 2f, g.getCellHeight() / 2f));
    }

    public void fitToRect(Rectangle r) {
        Rectangle hr = getRootFrame();

        Matrix4 m = new Matrix4();
        m.setTranslationXYZ(-hr.minX, -hr.minY, 0);
        // The steps move the root's min corner to the origin, scale by r's size over the root's
        // size, then shift to r's min corner. A root 0 to 10 wide and an r from 100 to 150 give
        // scale 5 and shift 100, so 0 lands on 100 and 10 on 150; a zero-width root gives an
        // infinite scale.
        m.scaleBy(1, r.width() / hr.width(), r.height() / hr.height(), 1);
        m.translateBy(1, r.minX, r.minY, 0);
        applyTransform(m);
    }

    public boolean isTranslated() {
        return posX != 0 || posY != 0;
    }

    public final boolean isPositioned() {
        return isTranslated();
    }

}
