/*
 * Chained loader for resource type 3. The text it receives is turned into bytes and parsed as a
 * sprite sheet, which becomes an array of FrameSheet animations. parse builds the packed short
 * store and measures the strings in its array 0 against the entry's folder. The result is written
 * into the store as an offset before every sheet is loaded. When SpriteSheetLoader.load returns
 * null, the result is null.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.packing.ShortArrayStore;
import com.nornetor.resource.ChainedResourceLoader;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceEntry;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.graphics.sprite.xml.SpriteSheetLoader;
import com.nornetor.xml.XmlConstants;

public class TextImageLoader	extends ChainedResourceLoader {
	public TextImageLoader(ResourceBank owner) {
		super(owner, XmlConstants.TAG_NAMES, 1);
	}

	@Override
	public boolean supportsType(int type) {
		return type == 3;
	}

	/**
	 * XML文字列解析を行う
	 */
	@Override
	protected Object transform(Object obj, ResourceEntry entry) {
		byte[] src = ((String)obj).getBytes();
		return src == null ? null : parse(PathUtil.parentDir(entry.getName()), 3, src);
	}

	protected Object parse(String dir, int type, byte[] data) {
		SpriteSheetLoader loader = SpriteSheetLoader.load(data);
		FrameSheet[] animations = null;
		if(loader != null) {
			ShortArrayStore options = loader.build();
			int widthLimit = LayoutUtil.measureStrings(bank, dir, options.getShorts(0), 1);
			// This must run before loadAll, which hands array 1, whose slot 1 is written here, to
			// the shared ShapeGroup.
			FrameSheet.setOffset(options, widthLimit);
			animations = FrameSheet.loadAll(options);
		}
		return animations;
	}
}
