/*
 * Abstract factory and sprite host that creates image nodes by type id and loads png/jpg resources
 * of type 2. Pixel or byte data is turned into ImageData through subclass methods. Loading runs in
 * two steps: startLoad resolves the bank's loader for the entry's type and registers this factory
 * as its callback, then onResult decodes the returned bytes and notifies the entry. applyFilter
 * and newBuffer build derived or byte-backed images.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.array.ArrayUtil;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceEntry;
import com.nornetor.resource.ResourceLoader;
import com.nornetor.resource.ResourceUtil;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.SceneContainer;
import com.nornetor.c.n.anim.AnimTargetNode;

/**
 * A factory for Image data.
 */
public abstract class ImageFactory extends SpriteHost {
	/**
	 * The first entry is what getExtension reports.
	 */
	protected static final String[] FORMATS = { "png", "jpg" };

	protected ImageFactory(ResourceBank bank) {
		super(bank);
	}

	public final ImageContext getController() {
		return (ImageContext)super.controller;
	}

	// Create Element
	@Override
	protected Object createNode(int typeId, int flags, Object arg) {
		Object node = null;
		// Ids 105 and 110 to 116 are built here, and 111 to 114 and 116 take an int read from arg
		// by getIntParam(arg, 0, 0). Every other id goes to the superclass.
		switch (typeId) {
		case 105:
			node = new HitBoxSprite(this);
			break;
		case 110:
			node = new ColoredElement(this, typeId, flags, 0);
			break;
		case 111:
			node = new TileSprite(this, typeId, flags, getIntParam(arg, 0, 0));
			break;
		case 112:
			node = new StrokeSprite(this, typeId, flags, getIntParam(arg, 0, 0));
			break;
		case 113:
			node = new SpriteRenderer(this, typeId, flags, getIntParam(arg, 0, 0));
			break;
		case 114:
			node = new TextSprite(this, typeId, flags, getIntParam(arg, 0, 0));
			break;
		case 115:
			node = new AnimTargetNode(this, typeId, flags);
			break;
		case 116:
			node = new QuadImage(this, typeId, flags, getIntParam(arg, 0, 0));
			break;
		default:
			node = super.createNode(typeId, flags, arg);
			break;
		}
		return node;
	}

	public ImageData applyFilter(ImageData data, int color, int mode) {
		int[] pixels = data.getPixels();
		// The color is made opaque before matching, so 0x00FF00 becomes 0xFF00FF00.
		// ArrayUtil.replace then runs over the whole array with that value as the one to replace.
		int alb = 0xFF000000 | color;
		ArrayUtil.replace(pixels, alb, ColorUtil.scaleChannel(alb, 0, mode), 0, pixels.length);
		ImageData ret = createFromPixels(pixels, data.getWidth(), data.getHeight());
		// The new image carries the source's tag as its name.
		ret.setName(data.getTag());
		return ret;
	}

	public ByteImage newBuffer(int flags) {
		return new ByteImage(this, flags);
	}

	@Override
	public boolean supportsType(int type) {
		// Only type 2 is supported, so getFormats and getExtension return null for any other type.
		return type == 2;
	}

	public final String[] getFormats(int type) {
		return supportsType(type) ? FORMATS : null;
	}

	@Override
	public String getExtension(int type) {
		String[] fmt = getFormats(type);
		return fmt != null ? fmt[0] : null;
	}

	@Override
	public void startLoad(ResourceEntry entry) {
		int type = ResourceUtil.parseResourceType(entry.getType());
		ResourceLoader loader = getBank().requireLoader(type);
		entry.setCallback(type, this);
		loader.startLoad(entry);
	}

	@Override
	public void onResult(ResourceEntry entry, int triggerType, Object result) {
		// Only trigger 0 is handled; a null result still notifies the entry, with null.
		if(triggerType == 0) {
			Object ret = null;
			if(result != null) {
				byte[] data = (byte[])result;
				// The type is fixed at 2, and decode ignores it and forwards straight to
				// createFromBytes.
				int type = 2;
				ret = decode(type, data, 0, data.length);
			}
			entry.notifyState(0, ret);
		}
	}

	// バイナリデータを変換する
	protected final Object decode(int type, byte[] data, int offset, int length) {
		return createFromBytes(data, offset, length);
	}

	@Override
	public void continueLoad(ResourceEntry entry, Object arg) {
		// Continuation is never supported here: it always reports state 2 with FALSE.
		entry.notifyState(2, Boolean.FALSE);
	}

	public abstract ImageData createImage(int width, int height);

	public abstract ImageData createFromBytes(byte[] data, int offset, int length);

	/**
	 * ピクセル配列からイメージを作成します。
	 * @param pixels	int[] 色情報配列
	 * @param width		int イメージの幅
	 * @param height	int イメージの高さ
	 * @return	ImageData
	 */
	public abstract ImageData createFromPixels(int[] pixels, int width, int height);
}
