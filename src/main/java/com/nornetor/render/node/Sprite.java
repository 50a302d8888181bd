/*
 * Sprite is a scene node that shows a cropped, optionally flipped region of one image through its
 * own render state. Every image or crop change goes through setImageRegion. It works out the
 * visible span and origin for each axis with computeCropAxis, stores the request in the crop
 * fields, then resets the render state and hands it the texture. readFloats category 20 and
 * setCrop reuse the current image, so an image must already be set before either is used.
 */
package com.nornetor.render.node;

import com.nornetor.c.log.Log2;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.core.ref.References;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Drawable;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.c.n.d.entity.VertexBuffer;

public class Sprite extends Node implements Drawable {
    private boolean repeat;

    private VertexBuffer renderState;

    // Current image and crop region.
    private ImageData image;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    // Scratch buffer for the per-axis crop results.
    private static final int[] clipBuffer = new int[8];

    public Sprite(RenderContext ctx, boolean repeat, ImageData image, SlotNode app) {
        super(ctx, 401);
        this.repeat = repeat;
        this.renderState = ctx.createDefaultStyle();
        // With a null image nothing is cropped and the render state gets no texture until setImage
        // is called.
        if (image != null) setImage(image);
        startLoad(app);
    }

    protected Sprite(RenderContext ctx) {
        this(ctx, false, null, null);
    }

    public Sprite(Sprite rhs) {
        super(rhs);
        this.repeat = rhs.repeat;
        this.image = rhs.image;
        this.cropX = rhs.cropX;
        this.cropY = rhs.cropY;
        this.cropWidth = rhs.cropWidth;
        this.cropHeight = rhs.cropHeight;
        // The image reference is shared with rhs, while renderState takes the result of
        // rhs.renderState.copy().
        this.renderState = (VertexBuffer) rhs.renderState.copy();
    }

    @Override
    public Object copy() {
        return new Sprite(this);
    }

    public SlotNode getAppearance() {
        return renderState.getAppearance();
    }

    public void startLoad(SlotNode newState) {
        SlotNode oldState = renderState.getAppearance();
        newState = (SlotNode) References.replace(this, newState, oldState);
        renderState.setAppearance(newState);
    }

    public void setCrop(int cx, int cy, int w, int h) {
        // Reads the current image, so an image must have been set first.
        setImageRegion(image, cx, cy, w, h);
    }

    public void setImage(ImageData newImage) {
        setImageRegion(newImage, 0, 0,
            newImage.getWidth(), newImage.getHeight());
    }

    private void setImageRegion(ImageData img, int srcX2, int srcY2, int w, int h) {
        boolean xflip, yflip;
        int clipFlags;
        // A negative width or height asks for a flip on that axis; the chosen clipFlags value goes
        // to setTexture along with the crop.
        if ((w < 0) && (h < 0)) {
            // Flipped on x and y
            xflip = true;
            yflip = true;
            clipFlags = 2;
        } else if (w < 0) {
            // Flipped only on x -- mirrored
            xflip = true;
            yflip = false;
            clipFlags = 4;
        } else if (h < 0) {
            // Flipped only on y -- upside down
            xflip = false;
            yflip = true;
            clipFlags = 6;
        } else {
            xflip = false;
            yflip = false;
            clipFlags = 0;
        }
        final int wi = img.getWidth();
        final int hi = img.getHeight();
        computeCropAxis(wi, srcX2, w, xflip, repeat, clipBuffer, 0);
        computeCropAxis(hi, srcY2, h, yflip, repeat, clipBuffer, 4);

        this.image = (ImageData) References.replace(this, img, this.image);
        this.cropX = srcX2;
        this.cropY = srcY2;
        this.cropWidth = w;
        this.cropHeight = h;

        renderState.reset();
        renderState.setTexture(
            img, clipBuffer[2], clipBuffer[6], clipBuffer[3], clipBuffer[7],
            clipFlags, clipBuffer[0], clipBuffer[4], clipBuffer[1], clipBuffer[5],
            9);
    }

    /**
     * Clips one axis of the request to the image. Example with maxdim 100, req2 -10, reqwh 50,
     * unflipped and without repeat: span 50, base -25; the negative origin gives cropbot 10,
     * cropwh 40 and req2 0, then the base becomes -15, giving -15, 40, 0, 40.
     */
    private static void computeCropAxis(int maxdim, int req2, int reqwh, boolean flipped, boolean repeat, int[] arr, int i) {
        int target = 0;
        int cropbot = 0;
        int span = Math.abs(reqwh);
        int cropwh = span;
        int cropbase = -span / 2;
        int cropclip = 0;

        if (req2 < 0) {
            // Move the origin onto the image and shrink the area by the same amount.
            cropbot += 0 - req2;
            cropwh += req2;
            req2 = 0;
        }
        // Example with maxdim 100, req2 80, reqwh 40: target 20 and cropwh 20. With repeat set,
        // the clip becomes 20*100/40 = 50 and the base becomes -20*100/40 = -50.
        if ((req2 + cropwh) > maxdim) {
            // How far out of bounds?
            target += (req2 + cropwh) - maxdim;
            // Clip that many pixels
            cropwh -= target;
        }
        if (cropbot != 0) {
            if (!flipped) {
                cropbase += cropbot;
            }
        }
        if (target != 0) {
            if (flipped) {
                cropbase += target;
            }
        }
        // A zero span with repeat set divides by zero and throws ArithmeticException.
        if (repeat) {
            // Scale to the image size relative to the requested span.
            cropclip =  cropwh * maxdim / span;
            cropbase = (cropbase * maxdim) / span;
        } else {
            cropclip = cropwh;
        }

        arr[i + 0] = cropbase;
        arr[i + 1] = cropclip;
        arr[i + 2] = req2;
        arr[i + 3] = cropwh;
    }

    /**
     * The bounds span -w..w and -h..h, so w and h are half-extents: w 10 gives a box 20 wide
     * centred on the origin.
     */
    public void setSize(int w, int h){
        float left = w * -1.0f;
        float top = h * -1.0f;
        float right = w * 1.0f;
        float bottom = h * 1.0f;

        renderState.reset();
        renderState.setBounds(left, top, right, bottom);
    }

    @Override
    public boolean readFloats(int kategory, float[] values){
        boolean ret = super.readFloats(kategory, values);

        if (ret == false) {

            switch (kategory) {
            case 20:
                // Crop origin, optionally followed by a clamped size
                int cx = (int) (values[0]);
                int cy = (int) (values[1]);
                int cw = image.getWidth();
                int ch = image.getHeight();
                // Without the two extra values the crop covers the full image size. A given size
                // is clamped to ±image size, so negative (flipped) sizes stay allowed.
                if (values.length == 4) {
                    cw = MathUtil.clamp((int) values[2], -cw, cw);
                    ch = MathUtil.clamp((int) values[3], -ch, ch);
                }
                setCrop(cx, cy, cw, ch);
                ret = true;
                break;

            default:
                break;
            }

        }
        return ret;
    }

    @Override
    public void draw(Canvas2 c2, Transform o2cs, int dirty) {
        Log2.warn("SpriteJMES", "draw",
            "Added when VecF3D moved away from arrays.  This code is old and most likely broken!!");
    }

}
