/*
 * Represents one set element. read applies the attributes through the superclass and requires
 * setname. It then parses the child resources, checks the closing set tag, and builds the union of
 * their locales. For one locale, toBinary packs an 8-byte preamble, a table of 8-byte chunk
 * headers and the concatenated UTF-8 strings into a single array. ResourceSet wraps this array in
 * a StringTable.
 */
package com.nornetor.resource.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.text.StringUtil;
import com.nornetor.core.util.Supplier;
import com.nornetor.c.aa.bundle.ResourcePaths;
import com.nornetor.xml.XmlDataObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public class ResourceSetXmlData extends XmlDataObject {
	private final static Supplier FACTORY = new ResourceSetXmlDataFactory();
	
	private ObjectArray values;
	private String name;
	private String[] locales;

	/**
	 * Valid only after read has set values.
	 */
	public final int getCount () { return values.size(); };
	public final ResourceXmlData getResource (int index) {
		return (ResourceXmlData) values.get(index);
	}
	
	@Override
	public void read(XmlPullParser parser, Object obj) {
		try {
			super.read(parser, obj);
			// name is filled by applyAttribute while super.read runs, so this check must come
			// after it.
			if (name == null)
			throw new IllegalArgumentException("ResourceSetXmlData(): " +
				"'setname' parameter not defined!");
			values = ResourceXmlData.parse(parser);
			parser.require(XmlPullParser.END_TAG, null, "set");
			// Must run after the children are parsed, because it reads their locales.
			locales = collectLocales();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	protected boolean applyAttribute(String name, String str) {
		boolean success = super.applyAttribute(name, str);
		// setname is handled only when the superclass did not already accept the attribute.
		if ((!success) && name.compareTo("setname") == 0) {
			this.name = str;
			success = true;
		}
		return success;
	}
	
	public static ObjectArray parse(XmlPullParser parser) {
		String pcName = null;
		return XmlDataObject.readChildren(parser, FACTORY, pcName, "set", null, 32, 12);
	}

	public byte[] toBinary(String locale) {
		byte[] outBytes = null;
		try {
			int count = getCount();
			int rcount = 0;
			for (int i = 0; i < count; i++) {
				ResourceXmlData resource = getResource(i);
				ResourceValueXmlData value = resource.indexOfChild(locale);
				if (value != null) {
					rcount++;
				}
			}
			if (rcount > 0) {
				// Example: if three resources have this locale, rcount becomes 4. start is then 8
				// + 8 * 4 = 40, which is just past the 'G','L','O',16 bytes, the int and four
				// chunk headers. The int written next is 32, the size of the header table.
				rcount++; // For the end marker.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);	
				DataOutputStream dos2 = new DataOutputStream(baos2);
				dos.writeByte('G');
				dos.writeByte('L');
				dos.writeByte('O');
				dos.writeByte(16);
	
				// Compute offset for first string.
				int start = 8;
				start += 8 * rcount;
	
				// Write the counts.
				dos.writeInt(rcount * 8);
	
				// Write strings and offsets.
				byte[] input = null;
				for (int i = 0; i < count; i++) {
					ResourceXmlData resource = getResource(i);
					ResourceValueXmlData value = resource.indexOfChild(locale);
					if (value != null) {
						int type = resource.getType();
						// The last argument is an absolute offset into the final array: start plus
						// the string bytes written so far. A binary (type 16) resource writes no
						// data, so its offset equals the next entry's offset.
						writeChunkHeader(dos, resource.tagCode(), type, start + baos2.size());
						switch (type) {
						case 1: {
							input = value.getValue().getBytes("UTF-8");
							break;
						}
						case 16: {
							input = null;
							break;
						}
						}
						if (input != null) {
							dos2.write(input);
						}
					}
				}
				// Write end marker.
				writeChunkHeader(dos, Integer.MIN_VALUE, 0, start + baos2.size());
				
				dos.close();
				dos2.close();
				byte[] bytes1 = baos.toByteArray();
				byte[] bytes2 = baos2.toByteArray();
				outBytes = new byte[bytes1.length + bytes2.length];
				System.arraycopy(bytes1, 0, outBytes, 0, bytes1.length);
				System.arraycopy(bytes2,0, outBytes, bytes1.length, bytes2.length);
			} else {
				outBytes = null;
			}
		} catch (IOException ioe) {
			// Any IOException makes the result null, the same as a locale with no values.
			outBytes = null;
		}
		return outBytes;
	}
	
	private void writeChunkHeader(DataOutputStream dos, int id, int type, int count) {
		try {
			dos.writeInt(id);
			// The type goes in the top 8 bits and the offset in the low 24 bits. For example, type
			// 1 at offset 40 gives 0x01000028. Offsets of 16777216 or more would overlap the type
			// bits.
			int typeAndCount = type << 24 | count;
			dos.writeInt(typeAndCount);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public final String getName() { return name; }

	public final String getBundleName() { return name; }
	
	private String[] collectLocales() {
		// Collects locales across all resources in first-seen order without duplicates, then
		// applies ResourcePaths.moveEmptyFirst to the array.
		ObjectArray availableLocales = new ObjectArray(10,10);
		int lcount = getCount();
		for (int i = 0; i < lcount; i++) {
			ResourceXmlData res = getResource(i);
			String[] supportedLocales = res.getLocales();
			if (supportedLocales != null) {
				for (int k = 0; k < supportedLocales.length; k++) {
					String localeName = supportedLocales[k];
					if (! StringUtil.contains(availableLocales,localeName)) {
						availableLocales.add(localeName);
					}
				}
			}
		}
		String[] output = new String[availableLocales.size()];
		availableLocales.copyTo(output);
		ResourcePaths.moveEmptyFirst(output);
		return output;
	}
	
	public final String[] getLocales() { return locales; }

	// Rethrows any exception without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
