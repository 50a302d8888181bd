package com.nornetor.graphics.sprite.xml;

import com.nornetor.c.flags.FlagDefinition;
import com.nornetor.core.util.Supplier;
import com.nornetor.array.ObjectArray;
import com.nornetor.xml.ResourceRef;

import org.xmlpull.v1.XmlPullParser;

/*
 * Data from an "image" block - an image reference.
 */
public class XmlDataImageFile extends ResourceRef {
	
	// flag usage
	private static final String EMPTY_NAMES[] = {};
	private static final int EMPTY_INTS[] = {};
	private static final FlagDefinition FLAGS_DESCRIPTOR 
		= new FlagDefinition("flags", EMPTY_NAMES, EMPTY_INTS);

	// create with flag names specified
	public XmlDataImageFile() {
		// Slot 1 holds the flags; encodeImages writes getWord(1) as each record's flags value.
		this.setChild(1, FLAGS_DESCRIPTOR);
	}

	@Override public void read(XmlPullParser xml, Object parameter) {
		super.read(xml, parameter);
		// The fields start at 0, so this rejects an image whose sizeX or sizeY was never set.
		if (width == 0 || height == 0) {
			throw new IllegalArgumentException("XmlDataImageFile.read(): Image dimensions not fully specified for image "+getTag());
		}
	}

	@Override protected boolean applyAttribute(String key, String val) {
		// Base-class keys are tried first; returning false leaves the key unhandled.
		boolean success = super.applyAttribute(key, val);
		if (!success) {
			if (key.compareTo("sizeX") == 0) {
				this.setWidth(Integer.parseInt(val));
				success = true;
			} else if (key.compareTo("sizeY") == 0) {
				this.setHeight(Integer.parseInt(val));
				success = true;
			}
		}
		return success;
	}

	public void setWidth(int w) { width = w; }
	public int getWidth() { return width; }
	public void setHeight(int h) { height = h; }
	public int getHeight() { return height; }

	private int width, height;
	
	/*********************************************************************
	 * Create image file data from a list of XML "image" tags.
	 */

	// factory used when parsing image file data, to create the image data objects
	private static final Supplier FACTORY2 = new ImageFileFactory();

	public static ObjectArray readImageList(XmlPullParser xml) {
		return XmlDataImageFile.readChildren(
			xml, FACTORY2, "images", "image", null, 8, 10
		);
	}

	public static int[] encodeImages(XmlDataImageFile[] imgFiles) {
		final int nFiles = imgFiles.length;
		// Each record holds width, height, flags, path length, then one int per path char.
		// Example: two files with 5-char paths give 4 + 9 + 9 = 22 ints, with offsets ints[2]=4
		// and ints[3]=13.
		int nValues = nFiles + 2; // record offsets + size + marker
		for (int i = 0; i < nFiles; ++i) {
			XmlDataImageFile imf = imgFiles[i];
			nValues += 4 + imf.getPath().length(); // + dimensions + flags + path length
		}
		int ints[] = new int[nValues];
		ints[0] = nFiles;
		ints[1] = -1; // marker
		int pos = 2 + nFiles;
		for (int i = 0; i < nFiles; ++i) {
			XmlDataImageFile imf = imgFiles[i];
			ints[i+2] = pos; // start position of record
			ints[pos+0] = imf.getWidth();
			ints[pos+1] = imf.getHeight();
			ints[pos+2] = imf.getWord(1);
			String path = imf.getPath();
			int len = path.length();
			ints[pos+3] = len;
			for (int j = 0; j < len; ++j) {
				ints[pos+4+j] = path.charAt(j);
			}
			pos += 4+len;
		}
		return ints;
	}

}
