/*
 * Represents one resource element. parseType maps "string" to 1 and "binary" to 16, and leaves
 * other types to the superclass. The name attribute must not be empty, and the value children are
 * parsed into per-locale entries. indexOfChild finds a value by exact locale. getLocales computes
 * the list of distinct locales once, caches it, and rejects duplicates.
 * ResourceSetXmlData.toBinary uses the type and tagCode when it writes chunk headers.
 */
package com.nornetor.resource.xml;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.text.StringUtil;
import com.nornetor.core.util.Supplier;
import com.nornetor.c.aa.bundle.ResourcePaths;
import com.nornetor.tag.TagUtil;
import com.nornetor.xml.XmlDataObject;

import org.xmlpull.v1.XmlPullParser;

public class ResourceXmlData extends XmlDataObject {
	private final static Supplier FACTORY = new ResourceXmlDataFactory();
	private ObjectArray values;
	private String name;
	private String[] locales;
		
	@Override
	public void read(XmlPullParser parser, Object obj) {
		super.read(parser, obj);
		values = ResourceValueXmlData.parse(parser);
	}
	
	@Override
	protected boolean applyAttribute(String name, String str) {
		boolean success = super.applyAttribute(name, str);
		if (! success) {
			if (name.compareTo("id") == 0) {
				// id is accepted but not stored here; the chunk id used by toBinary comes from
				// tagCode().
				success = true;
			} else if (name.compareTo("name") == 0) {
				this.name = str;
				if (this.name.length() == 0) {
					throw new IllegalArgumentException("ResourceXmlData(): Invalid name: ");
				}
				success = true;
			}
		}
		return success;
	}
	
	public static ObjectArray parse(XmlPullParser parser) {
		String pcName = null;
		return XmlDataObject.readChildren(parser, FACTORY, pcName, "resource", null, 1, 8);
	}

	@Override
	public int parseType(String str) {
		int output;
		if (str.compareTo("string") == 0) {
			output = 1;
		} 
		else if (str.compareTo("binary") == 0) {
			output = 16;
		} 
		else {
			output = super.parseType(str);
		}
		return output;
	}
	
	/**
	 * The type parsed from the "type" attribute.
	 */
	public final int getType () {
		return getRow();
	}

	public final int getCount () {
		return values == null ? 0 : values.size();
	}
	
	public final ResourceValueXmlData getValueAt(int index) {
		return (ResourceValueXmlData) values.get(index);
	}
	
	public ResourceValueXmlData indexOfChild(String locale) {
		int count = getCount();
		ResourceValueXmlData value;
		for (int i = 0; i < count; i++) {
			value = getValueAt(i);
			// The match is exact and case-sensitive. After read, locales are never null because
			// ResourceValueXmlData defaults them to the empty string. Only the first value with a
			// matching locale is returned.
			if (value.getLocale().compareTo(locale) == 0) {
				return value;
			}
		}
		return null;
	}
	
	private String[] findSupportedLocales() {
		String[] output = null;
		int count = getCount();
		if (count > 0) {
			ObjectArray localeArray = new ObjectArray(10, 10);
			String localeName;
			for (int i = 0; i < count; i++) {
				localeName = getValueAt(i).getLocale();
				if (localeName != null) {
				// A locale repeated among the values throws IllegalStateException, naming the
				// resource by its tag. This check first runs when ResourceSetXmlData collects
				// locales during read.
				if (StringUtil.contains(localeArray, localeName)) {
					throw new IllegalStateException("ResourceXmlData.findSupportedLocales(): " +
							"Duplicate locale found in resource with ID " + TagUtil.tagToString(tagCode()));
				}
				localeArray.add(localeName);
				}
			}
			count = localeArray.size();
			// A resource with no values returns null, and collectLocales skips it.
			if (count > 0) {
				output = new String[count];
				localeArray.copyTo(output);
				ResourcePaths.moveEmptyFirst(output);
			}
		}
		return output;
	}

	
	public final String[] getLocales() { 
		// The result is cached, so values changed after the first call are not reflected.
		if (locales == null) {
			locales = findSupportedLocales();
		}
		return locales; 
	}
	
}
