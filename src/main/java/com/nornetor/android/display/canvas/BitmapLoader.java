/*
 * Produces BitmapImage objects from byte arrays, pixel arrays, app assets or URLs, all decoded
 * with one shared option set. Resource loading splits on the path. Relative names are decoded at
 * once inside startLoad and reported with state 0. Any other name is first reported with state 1,
 * then queued, and processEntry later loads it and reports state 0 with the result, which may be
 * null.
 */
package com.nornetor.android.display.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornetor.android.resource.asset.AssetUtils;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFactory;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceEntry;

import java.io.InputStream;
import java.net.URL;

import lombok.SneakyThrows;

public class BitmapLoader extends ImageFactory {
    private Context context;
    private BitmapFactory.Options decodeOptions;

    public BitmapLoader(final ResourceBank resourceBank, final Context context) {
        super(resourceBank);
        this.context = context;
        this.decodeOptions = new BitmapFactory.Options();
        // No dithering or density scaling is applied, so decoded bitmaps keep the file's pixel
        // size on any screen, stored as 32-bit ARGB.
        decodeOptions.inDither = false;
        decodeOptions.inScaled = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}
    
    @Override
    protected Object createNode(final int type, final int value, final Object param) {
        switch (type) {
        case 101:
                // Type 101 yields a canvas renderer bound to this factory's controller, and every
                // other type goes to the base factory.
                return new CanvasRenderer(getController());
        }
        return super.createNode(type, value, param);
    }

    @Override
    public ImageData createFromBytes(final byte[] data, final int start, final int end) {
    	Bitmap bitmap = BitmapFactory.decodeByteArray(data, start, end, decodeOptions);
        return new BitmapImage(bitmap, this);
    }

	@Override
	public ImageData createFromPixels(final int[] pixels, final int width, final int height) {
        // Android's createBitmap from a color array needs at least width*height entries and
        // returns an immutable bitmap, so the image gets no flag 16.
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return new BitmapImage(bitmap, this);
	}

    @Override
    public ImageData createImage(final int width, final int height) {
        // A blank bitmap made this way is mutable, so its image can be drawn into through
        // getLoader.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return new BitmapImage(bitmap, this);
    }

    /**
     * Lombok lets checked IOExceptions from opening or reading the stream escape without a throws
     * clause.
     */
    @SneakyThrows
    public BitmapImage loadBitmap(final String path) {
        BitmapImage result = null;
        final InputStream istr;
        final BitmapFactory.Options opts = decodeOptions;
        // Relative paths are read from the app's assets, and anything else is parsed as a URL and
        // fetched over its connection.
        if(PathUtil.isRelative(path)) {
            istr = AssetUtils.openAsset(context, path);
        } else {
            final URL url = new URL(path);
            istr = url == null ? null : url.openConnection().getInputStream();
        }
        if(istr != null) {
            Bitmap bitmap;
            if(opts == null) {
                bitmap = BitmapFactory.decodeStream(istr);
            } else {
                bitmap = BitmapFactory.decodeStream(istr, null, opts);
            }
            istr.close();
            // Android's decodeStream returns null on data it cannot decode, and the method then
            // returns null instead of throwing.
            if(bitmap != null) {
                result = new BitmapImage(bitmap, this);
            }
        }
        return result;
    }

	@Override
	public void startLoad(final ResourceEntry entry) {
		final String name = entry.getName();
		if(PathUtil.isRelative(name)) {
			// The decode runs synchronously on the caller, and its result, possibly null, is
			// reported right away.
			entry.notifyState(0, loadBitmap(name));
		} else {
			// The entry is marked with state 1 before it is queued, so its state changes before
			// processEntry runs the URL load.
			entry.notifyState(1, (Object) null);
			enqueue(entry);
		}
	}
	
	@Override
	protected void processEntry(final ResourceEntry entry) {
		final Object result = loadBitmap(entry.getName());
		entry.notifyState(0, result);
	}

	@Override
	public void continueLoad(final ResourceEntry entry, final Object param) {
		// No data is loaded here, and every call reports state 2 with FALSE.
		entry.notifyState(2, Boolean.FALSE);
	}	 
}
