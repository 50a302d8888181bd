/*
 * Holds an image as a raw byte array laid out in the pixel format given by its type. The array is
 * built empty, copied from caller data, or merged with a separate alpha array. Int pixels are
 * produced on demand through ColorUtil from those bytes. Because the image reports itself as not
 * cacheable, resolve rebuilds a factory image from the converted pixels.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.array.ArrayUtil;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.ColorUtil;

public class ByteImage extends ImageData {
	private byte[] pixels;

	public ByteImage(ImageFactory owner, int type) {
		super(owner, type);
	}

	/**
	 * コピーコンストラクタ
	 * @param src	ByteImage
	 */
	public ByteImage(ByteImage src) {
		super(src);
		this.pixels = (byte[])ArrayUtil.cloneArray(src.pixels);
	}

	@Override
	public Object copy() {
		return new ByteImage(this);
	}

	@Override
	public Canvas2 getLoader() {
		return null;
	}

	protected void setPixels(byte[] pixels) {
		this.pixels = pixels;
		// Every pixel replacement also sets flag 2 on the element.
		addFlags(2);
	}

	@Override
	public byte[] getPixelBytes() {
		return pixels;
	}

	@Override
	public int[] getPixels() {
		return ColorUtil.toInts(getPixelBytes(), getType());
	}

	/**
	 * 実データを設定します。
	 * @param type		int 形式
	 * @param width		int 画像の幅
	 * @param height	int 画像の高さ
	 * @param data		byte[]
	 * @param alpha		byte[] アルファチャンネル、無い場合はnull
	 */
	public void setData(int type, int width, int height, byte[] data, byte[] alpha) {
		byte[] result;
		// Without alpha, a null data array allocates a zeroed buffer of
		// width*height*bytesPerPixel; for example 4x2 at 4 bytes per pixel gives 32 bytes.
		// Otherwise data is copied, so the caller may reuse its array afterwards.
		if(alpha == null) {
			if(data == null) {
				result = new byte[width * height * ColorUtil.bytesPerPixel(type)];
			} else {
				result = new byte[data.length];
				System.arraycopy(data, 0, result, 0, data.length);
			}
		} else {
			result = ColorUtil.mergeAlpha(data, alpha, type);
		}
		setSize(width, height);
		setPixels(result);
		setType(type);
	}

	public void setData(int type, int width, int height, byte[] data) {
		setData(type, width, height, data, null);
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public ImageData resolve() {
		// Conversion goes through getPixels, so the current type decides how the bytes become
		// ints.
		return getImageFactory().createFromPixels(getPixels(), getWidth(), getHeight());
	}
}
