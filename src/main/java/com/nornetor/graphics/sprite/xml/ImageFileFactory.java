package com.nornetor.graphics.sprite.xml;

import com.nornetor.core.util.Supplier;

// factory used when parsing image file data, to create the image data objects
class ImageFileFactory implements Supplier {
	/**
	 * Returns a new instance on every call, so parsed images never share one.
	 */
	@Override
	public Object get() { return new XmlDataImageFile(); }
}
