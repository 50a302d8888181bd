/*
 * Parses a "frames" XML element into XmlDataFrame objects, each holding one or more
 * DrawRegionReader subframes built on image regions that were parsed earlier, and packs them into
 * an int array. readFrames walks the child tags. A "frame_block" expands into numbered frames
 * through readFrameBlock. A "frame" goes through read(), which either builds one subframe from a
 * regLabel or hands the parser to DrawRegionReader.parseDrawRegions. Each frame's position is its
 * index in the collected list, and encodeFrames writes the frames in the order of the array it is
 * given.
 */
package com.nornetor.graphics.sprite.xml;

import java.io.IOException;

import com.nornetor.array.ObjectArray;
import com.nornetor.tag.TagSearch;
import com.nornetor.xml.XmlDataObject;

import org.xmlpull.v1.XmlPullParser;

/*
 * Reads frame data from XML files and encodes it to a custom int format.
 */
public class XmlDataFrame extends XmlDataObject {
	
	public XmlDataFrame() {
		
	}

	/**
	 * Base-class attributes are tried first, and any other unknown key throws. With a regLabel,
	 * read builds exactly one subframe. Without one, the parser itself goes to parseDrawRegions,
	 * and readFrames then skips its own end-tag read.
	 */
	@Override
	public void read(XmlPullParser xml, Object regions) {
		XmlDataImageRegion[] imgRegs = (XmlDataImageRegion[])regions;
		XmlDataImageRegion imgReg = null;
		final int count = xml.getAttributeCount();
		int transform = 0;
		// -1 is passed on unchanged when no anchor attribute is given, unlike readFrameBlock,
		// whose default is 9.
		int anchor = -1; 
		for (int i = 0; i < count; ++i) {
			final String key = xml.getAttributeName(i);
			final String val = xml.getAttributeValue(i);
			if (this.applyAttribute(key, val)) { // some basic fields &c.
			} else if (key.compareTo("regLabel") == 0) {
				int ri = TagSearch.indexOfNamed(imgRegs, val, 0);
				if (ri != -1) {
					imgReg = imgRegs[ri];
				} else {
					throw new IllegalArgumentException("createFrameData(): Invalid image region label - "+val);
				}
			} else if (key.compareTo("anchor") == 0) {
                anchor = XmlG2DUtil.parseAnchor(val);
            } else if (key.compareTo("transform") == 0) {
            	transform = XmlG2DUtil.parseTransform(val);
			} else { 
				throw new IllegalArgumentException("XmlDataFrame(): Invalid attribute in XML: "+key);
			}
		}
		if (imgReg != null) {
			DrawRegionReader dReg = new DrawRegionReader();
			// The two position arguments are Integer.MIN_VALUE, the same values readFrameBlock
			// passes.
			dReg.applyAttributes(
				imgReg,
				Integer.MIN_VALUE,
				Integer.MIN_VALUE, 
				anchor, 
				transform
			);
			this.setFrame(dReg);
		} else { 
	        this.initFrames(DrawRegionReader.parseDrawRegions(xml, imgRegs));
	    }
	}
	
	/**
	 * Replaces any earlier subframes with a fresh array sized to the list and filled from it.
	 */
	public void initFrames(ObjectArray list) {
		frames = new DrawRegionReader[list.size()];
		list.copyTo(frames);
	}

	public void setFrame(DrawRegionReader dReg) { frames = new DrawRegionReader[] { dReg }; }
	public int getFrameCount() { return frames.length; }
	public DrawRegionReader getFrame(int i) { return frames[i]; } 

	/**
	 * Null until read, initFrames or setFrame runs.
	 */
	private DrawRegionReader[] frames;

	/*********************************************************************
	 * Utility methods - create game data from XML.
	 */

	public static XmlDataFrame[] readFrames(XmlPullParser xml, Object regions) {
		ObjectArray list = new ObjectArray(32,32);
		XmlDataImageRegion[] imgRegs = (XmlDataImageRegion[])regions;
		try {
			// Skips to the first start tag, which must be "frames" or require throws.
			while(xml.nextTag() != XmlPullParser.START_TAG) { }
			xml.require(XmlPullParser.START_TAG, null, "frames");
			while(xml.nextTag() != XmlPullParser.END_TAG) {
				final String tagName = xml.getName();
				boolean shouldParseEndTag = true;
				if (tagName.compareTo("frame_block") == 0) {
					XmlDataFrame[] fds = readFrameBlock(xml, imgRegs);
					// fds is null when the block has no nFrames attribute or a value of zero or
					// less, so nothing is added.
					for (int i = 0; fds != null && i < fds.length; ++i) {
						XmlDataFrame fd = fds[i];
						String label = fd.getTag();
						// Block-generated labels must not match any label already collected.
						if (TagSearch.indexOfNamedIn(list, label, 0) != -1)	{
							throw new IllegalArgumentException("XmlDataFrame.createFromXml(): Duplicate label error: "+label);
						}
						// Position equals the list index, which the encoded output relies on.
						fd.setPosition(list.size());
						list.add(fd);
					}
					shouldParseEndTag = true;
				} else if (tagName.compareTo("frame") == 0) {
					final XmlDataFrame fd = new XmlDataFrame();
					// Read before fd.read, because read may hand the parser on to parseDrawRegions
					// and move it off this start tag.
					final boolean hasRegLabel = (xml.getAttributeValue(null, "regLabel") != null);
					fd.read(xml, regions);
					fd.attachTo(list);
					fd.setPosition(list.size());
					list.add(fd);
					// Parse the end tag here only for a frame given by regLabel.
					shouldParseEndTag = hasRegLabel;
				} else {
					throw new IllegalArgumentException("XmlDataFrame.loadFrameData(): Unknown tag: "+tagName);
				}
				if (shouldParseEndTag) {
					xml.nextTag(); //read end tag
					xml.require(XmlPullParser.END_TAG, null, tagName);
				}
			}
		} catch(Throwable t) {
			// Checked parser or IO exceptions leave unwrapped.
			throw sneakyThrow(t);
		}
		int i = list.size();
		// An empty "frames" element yields null, not a zero-length array.
		XmlDataFrame[] fds = (i > 0) ? new XmlDataFrame[i] : null;
		if (fds != null) {
			list.copyTo(fds);
		}
		return fds;
	}

	private static XmlDataFrame[] readFrameBlock(XmlPullParser xml, XmlDataImageRegion[] imgRegs) {
		XmlDataFrame[] frames = null;
		try {
			String labelStart = null, regLabelStart = null;
			// The default anchor 9 is left (1) OR top (8) from XmlG2DUtil.
			int nFrames = 0, anchor = 9, transform = 0;
			final int count = xml.getAttributeCount();
			for (int i = 0; i < count; ++i) {
				final String key = xml.getAttributeName(i);
				final String val = xml.getAttributeValue(i);
				if (key.compareTo("labelStart") == 0) { labelStart = val; }
				else if (key.compareTo("nFrames") == 0) { nFrames = Integer.parseInt(val); }
				else if (key.compareTo("regLabelStart") == 0) {	regLabelStart = val; } 
				else if (key.compareTo("anchor") == 0) { 
			        anchor = XmlG2DUtil.parseAnchor(val); 
			    }
				else if (key.compareTo("transform") == 0) { 
					transform = XmlG2DUtil.parseTransform(val); 
				}
				else {
					throw new IllegalArgumentException("XmlDataFrame.createBlockFromXml(): Invalid attribute in XML: "+key);
				}
			}
			if (nFrames > 0) {
				frames = new XmlDataFrame[nFrames];
				// Frame i is named baseLabel followed by iLabel+i and uses region baseRegLabel
				// followed by iRegLabel+i. For example, nFrames 3 with start indices 0 and 5 gives
				// frames base0 to base2 over regions base5 to base7.
				String baseLabel = XmlDataObject.baseName(labelStart);
				String baseRegLabel = XmlDataObject.baseName(regLabelStart);
				int iLabel = parseIndex(labelStart, baseLabel);
				int iRegLabel = parseIndex(regLabelStart, baseRegLabel);
				for (int i = 0; i < nFrames; ++i) {
					XmlDataFrame fd = new XmlDataFrame();
					fd.setName(baseLabel+(iLabel+i));
					String regLabel = baseRegLabel+(iRegLabel+i);
					int ri = TagSearch.indexOfNamed(imgRegs, regLabel, 0);
					if (ri != -1) { 
						XmlDataImageRegion imgReg = imgRegs[ri];
						DrawRegionReader drb = new DrawRegionReader();
				        drb.applyAttributes(
				        		imgReg, 
				        		Integer.MIN_VALUE,
				        		Integer.MIN_VALUE,
				        		anchor,
				        		transform
				        );
				        fd.setFrame(drb);
						frames[i] = fd; 
					} else {
						// A missing region aborts the whole block. sneakyThrow rethrows the
						// IOException as is.
						throw new IOException("createFrameDataBlock(): Invalid image region label - "+regLabel);
					}
				}
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
		return frames;
	}

	/**
	 * Layout is [frame count, one record offset per frame, records]. Each record is [subframe
	 * count, then region position, anchor, x, y per subframe]. Two frames with 1 and 2 subframes
	 * give 3+5+9=17 ints, ints[1]=3 and ints[2]=8.
	 */
	public static int[] encodeFrames(XmlDataFrame[] dataFrames) {
		final int nFrames = dataFrames.length;
		int nValues = nFrames + 1; // frame record positions + size count
		for (int i = 0; i < nFrames; ++i) { // size of frame records
			nValues += 1 + 4*dataFrames[i].getFrameCount(); // + list size; pos, anchor, offset x, offset y
		}
		int ints[] = new int[nValues];
		ints[0] = nFrames; // number of frame records
		int pos = 1 + nFrames; // first record position
		for (int i = 0; i < nFrames; ++i) { // write record offsets, frame data
			XmlDataFrame df = dataFrames[i];
			ints[i+1] = pos; // frame record start position
			final int nSubframes = df.getFrameCount();
			ints[pos+0] = nSubframes; // subframe count
			pos += 1;
			for (int fi = 0; fi < nSubframes; ++fi) {
				DrawRegionReader fr = df.getFrame(fi);
				ints[pos+0] = fr.getRegion().getPosition();
				ints[pos+1] = fr.getAnchor();
				ints[pos+2] = fr.getDrawPosX();
				ints[pos+3] = fr.getDrawPosY();
				pos += 4;
			}
		}
		return ints;
	}

	// Rethrows the original exception unchanged, checked or not.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is erased, so the compiler accepts rethrowing a checked exception undeclared. The
		// return type only lets callers write "throw sneakyThrow(t)".
		throw (T) t;
	}
	
}
