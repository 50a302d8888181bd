/*
 * Parses a "regions" XML element into image regions, which are rectangles within parsed image
 * files, and packs them into an int array. readRegions loops over the child tags. A "region" is
 * built from its attributes by the parsing constructor, and a "region_block" splits one image into
 * an equal grid through readRegionBlock. Each region's position is set to its list index.
 * encodeRegions writes a fixed five-int record per region that refers to its image file's
 * position. The image file array must be built first, since labels are resolved against it.
 */
package com.nornetor.graphics.sprite.xml;

import java.io.IOException;

import com.nornetor.array.ObjectArray;
import com.nornetor.tag.TagSearch;
import com.nornetor.xml.XmlDataObject;

import org.xmlpull.v1.XmlPullParser;

public class XmlDataImageRegion extends XmlDataObject {

	public XmlDataImageRegion() {
		super();
	}

	/**
	 * Reads only the attributes of the current start tag and does not advance the parser, so
	 * readRegions consumes the end tag. Numeric fields that are not given stay 0. An unknown
	 * imgLabel throws an IOException, rethrown unchanged.
	 */
	public XmlDataImageRegion(XmlPullParser xml, XmlDataImageFile[] imageData) {
		super();
		try {
			final int count = xml.getAttributeCount();
			for (int i = 0; i < count; ++i) {
				final String key = xml.getAttributeName(i);
				final String val = xml.getAttributeValue(i);
				if (this.applyAttribute(key, val)) { // base class attributes
				} else {
					if (key.compareTo("imgLabel") == 0) {
						int li = TagSearch.indexOfNamed(imageData, val, 0);
						if (li != -1) { 
							this.setImageFile(imageData[li]);
						} else {
							throw new IOException("createImageRegionData(): Invalid image file label - "+val);
						}
					} else if (key.compareTo("posX") == 0) {
						this.setPosX(Integer.parseInt(val));
					} else if (key.compareTo("posY") == 0) {
						this.setPosY(Integer.parseInt(val));
					} else if (key.compareTo("sizeX") == 0) {
						this.setSizeX(Integer.parseInt(val));
					} else if (key.compareTo("sizeY") == 0) {
						this.setSizeY(Integer.parseInt(val));
					} else {
						throw new IllegalArgumentException("XmlDataImageRegion(): Invalid attribute in XML: "+key);
					}
				}
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void setImageFile(XmlDataImageFile group) { this.imageFile = group; }
	public XmlDataImageFile getImageFile() { return this.imageFile; }

	public void setPosX(int x) { this.posX = x; }
	public int getPosX() { return this.posX; }

	public void setPosY(int y) { this.posY = y; }
	public int getPosY() { return this.posY; }

	public void setSizeX(int x) { this.sizeX = x; }
	public int getSizeX() { return sizeX; }

	public void setSizeY(int y) { this.sizeY = y; }
	public int getSizeY() { return sizeY; }

	private XmlDataImageFile imageFile;
	private int posX, sizeX, posY, sizeY;

	/*********************************************************************
	 * Utility methods - create image region data from XML.
	 */

	public static XmlDataImageRegion[] readRegions(XmlPullParser xml, XmlDataImageFile[] imageData) {
		// Stays null when "regions" has no children.
		XmlDataImageRegion[] leafDataArray = null;
		try {
			ObjectArray leafData = new ObjectArray(32,32);
			// Skips to the first start tag, which must be "regions".
			while(xml.nextTag() != XmlPullParser.START_TAG) { }
			xml.require(XmlPullParser.START_TAG, null, "regions");
			while(xml.nextTag() != XmlPullParser.END_TAG) {
				final String tagName = xml.getName();
				if (tagName.compareTo("region_block") == 0) {
					XmlDataImageRegion[] rgs = readRegionBlock(xml, imageData);
					for (int i = 0; i < rgs.length; ++i) {
						XmlDataImageRegion rg = rgs[i];
						String label = rg.getTag();
						// Block-generated labels must not repeat a label already collected.
						if (TagSearch.indexOfNamedIn(leafData, label, 0) != -1) {
							throw new IllegalArgumentException("XmlDataImageRegion.createFromXml(): Duplicate label error: "+label);
						}
						// Position equals the list index, so the order of the encoded records
						// matches it.
						rg.setPosition(leafData.size());
						leafData.add(rg);
					}
				} else if (tagName.compareTo("region") == 0) {
					XmlDataImageRegion rg = new XmlDataImageRegion(xml, imageData);
					rg.attachTo(leafData);
					rg.setPosition(leafData.size());
					leafData.add(rg);
				} else {
					throw new IllegalArgumentException("XmlDataImageRegion.loadImageRegionData(): Unknown tag: "+tagName);
				}
				// Both branches read only attributes, so the end tag of either element is consumed
				// here.
				xml.nextTag(); //read end tag
				xml.require(XmlPullParser.END_TAG, null, tagName);
			}
			int i = leafData.size();
			// An empty list yields null rather than a zero-length array.
			leafDataArray = (i > 0) ? new XmlDataImageRegion[i] : null;
			if (leafDataArray != null) {
				leafData.copyTo(leafDataArray);
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
		return leafDataArray;
	}

	private static XmlDataImageRegion[] readRegionBlock(XmlPullParser xml, XmlDataImageFile[] imageData) {
		XmlDataImageRegion[] leafArray = null;
		try {
			String labelStart = null;
			int nRegionsX=0, nRegionsY=0;
			XmlDataImageFile imgFile = null;
			final int count = xml.getAttributeCount();
			for (int i = 0; i < count; ++i) {
				final String key = xml.getAttributeName(i);
				final String val = xml.getAttributeValue(i);
				if (key.compareTo("labelStart") == 0) {
					labelStart = val;
				} else if (key.compareTo("imgLabel") == 0) {
					int li = TagSearch.indexOfNamed(imageData, val, 0);
					if (li != -1) { 
						imgFile = imageData[li]; 
					} else {
						throw new IOException("createImageRegionDataBlock: Invalid image file label - "+val);
					}
				} else if (key.compareTo("nRegsX") == 0) {
					nRegionsX = Integer.parseInt(val);
				} else if (key.compareTo("nRegsY") == 0) {
					nRegionsY = Integer.parseInt(val);
				} else {
					throw new IllegalArgumentException("XmlDataImageRegion.createBlockFromXml(): Invalid attribute in XML: "+key);
				}
			}
			// nRegsX, nRegsY and imgLabel are preconditions: a zero count makes the division below
			// throw, and a missing imgLabel leaves imgFile null.
			int nRegions = nRegionsX * nRegionsY;
			leafArray = new XmlDataImageRegion[nRegions];
			String baseLabelStart = XmlDataObject.baseName(labelStart);
			int labelNumberStart = parseIndex(labelStart, baseLabelStart);
			int leafData_i = 0;
			// Integer division drops the remainder. Width 100 with nRegsX 3 gives cells 33 wide at
			// x 0, 33 and 66, and column 99 falls in no cell.
			int regSizeX = imgFile.getWidth() / nRegionsX, regSizeY = imgFile.getHeight() / nRegionsY;
			// Cells are numbered row by row. A 2x2 grid whose labels start at 4 gives (0,0)=4,
			// (1,0)=5, (0,1)=6 and (1,1)=7.
			for (int ry = 0; ry < nRegionsY; ++ry) {
				for (int rx = 0; rx < nRegionsX; ++rx) {
					XmlDataImageRegion labelData = new XmlDataImageRegion();
					labelData.setName(baseLabelStart+(labelNumberStart + leafData_i));
					labelData.setImageFile(imgFile);
					labelData.setPosX(regSizeX * rx);
					labelData.setPosY(regSizeY * ry);
					labelData.setSizeX(regSizeX);
					labelData.setSizeY(regSizeY);
					leafArray[leafData_i++] = labelData;
				}
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
		return leafArray;
	}

	public static int[] encodeRegions(XmlDataImageRegion[] imgRegs) {
		int len = imgRegs.length;
		// Layout is [count, -1, then imageFile position, posX, posY, sizeX, sizeY per region].
		// Records have a fixed size, so region k starts at 2+5k and there is no offset table. Two
		// regions give 12 ints.
		int ints[] = new int[2 + len*5]; // length + marker + 5 values per region
		ints[1] = -1;
		ints[0] = len;
		int pos = 2;
		for (int k = 0; k < len; ++k) {
			XmlDataImageRegion imgReg = imgRegs[k];
			// Throws if the region has no image file, which happens when a single "region" tag
			// lacks imgLabel.
			ints[pos+0] = imgReg.getImageFile().getPosition();
			ints[pos+1] = imgReg.getPosX();
			ints[pos+2] = imgReg.getPosY();
			ints[pos+3] = imgReg.getSizeX();
			ints[pos+4] = imgReg.getSizeY();
			pos += 5;
		}
		return ints;
	}

	// Rethrows the original exception unchanged, checked or not.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is erased, so checked exceptions pass through undeclared and unwrapped.
		throw (T) t;
	}

}
