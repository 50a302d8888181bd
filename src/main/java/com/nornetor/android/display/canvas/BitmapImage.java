/*
 * Wraps an Android Bitmap as engine image data. The constructor records the size, and getLoader
 * returns a CanvasRenderer that draws straight into the bitmap's pixels. onDispose recycles the
 * bitmap and drops the reference, so after disposal getBitmap returns null.
 */
package com.nornetor.android.display.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nornetor.graphics.sprite.ImageContext;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFactory;
import com.nornetor.graphics.sprite.PropertyNode;
import com.nornetor.scene.node.Canvas2;

public class BitmapImage extends ImageData {

    public BitmapImage(final Bitmap bitmap, final ImageFactory imageFactory) {
    	super(imageFactory, getFormat(bitmap));
    	this.bitmap = bitmap;
        setSize(bitmap.getWidth(), bitmap.getHeight());
        if(bitmap.isMutable()) {
        	// Only a mutable bitmap gets flag 16; Android's Canvas can wrap only a mutable bitmap,
        	// which getLoader relies on.
        	addFlags(16);
        }
        if(bitmap.hasAlpha()) {
        	addFlags(32);
        }
    }

    @Override
    public void onDispose() {
        super.onDispose();
        if(bitmap != null) {
            // Setting the field to null makes a second dispose skip recycle.
            bitmap.recycle();
            bitmap = null;
        }
    }

    Bitmap bitmap;

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public Canvas2 getLoader() {        
        final ImageContext imageContext = getImageFactory().getController();
		final CanvasRenderer result = new CanvasRenderer(imageContext);
        final Canvas canvas = new Canvas(bitmap);
        // The renderer's frame begins on a Canvas over this bitmap, and its bounds cover the whole
        // image.
        result.beginFrame(new PropertyNode(imageContext, this), canvas);
        result.setBounds(0, 0, width, height);
        return result;
    }

	@Override
	public int[] getPixels() {
		int w = getWidth();
		int h = getHeight();
		int[] tmpImg = new int[w * h];
		// Rows are copied with stride w, so pixel (x, y) lands at y*w+x; a 3x2 image yields 6
		// ints, with (2, 1) at index 5.
		bitmap.getPixels(tmpImg, 0, w, 0, 0, w, h);
		return tmpImg;

	}
    
    static public final int getFormat(final Bitmap bmp) {
    	final Bitmap.Config config = bmp.getConfig();
    	return 1;
    }

}
